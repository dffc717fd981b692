/*
 * Runs a list menu inside a DrawerLayout for a host activity that must implement MessageHost and
 * must call setUp once this fragment's view exists. onCreate restores the selected row from the
 * saved bundle and reads whether the user has ever opened the drawer. onCreateView builds the list
 * and registers a receiver whose broadcasts redraw the rows; onDestroy removes it. A tapped row is
 * checked, the drawer closes and the activity class the adapter gives for that position starts.
 */
package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.setting.SettingsManager;

import com.umeng.analytics.MobclickAgent;

public class NavigationDrawerFragment extends Fragment {

	/**
	 * Created in onCreateView; toggleDrawer and the login receiver both call it, so they need the
	 * view to have been made first.
	 */
	NavigationAdapter adapter;
	
	/**
	 * Null until setUp; onConfigurationChanged and onOptionsItemSelected use it unchecked, so
	 * setUp must come before them.
	 */
	ActionBarDrawerToggle drawerToggle;

	boolean userLearnedDrawer;

	/**
	 * Restored in onCreate and written in onSaveInstanceState under the same bundle key.
	 */
	private int currentPosition = 0;

	private boolean fromSavedInstanceState;

	/**
	 * The drawer pane that every open, close and state check acts on; null until setUp looks it up
	 * in the activity.
	 */
	private View fragmentContainerView;

	private MessageHost callbacks;

	private DrawerLayout drawerLayout;

	private ListView drawerListView;

	Context context;

	SettingsManager settings;

	public NavigationDrawerFragment() {
	}

	/**
	 * onCreate calls this before the list and drawer exist, hence the null checks; that first call
	 * only stores the position.
	 */
	final void selectItem(int position) {
		currentPosition = position;
		if (drawerListView != null)
			drawerListView.setItemChecked(position, true);
		if (drawerLayout != null)
			drawerLayout.closeDrawer(fragmentContainerView);
		if (callbacks != null) {
		}
	}

	public final void setUp(int fragmentId, DrawerLayout drawerLayout) {
		fragmentContainerView = getActivity().findViewById(R.id.fl_fragment_container);
		this.drawerLayout = drawerLayout;
		drawerLayout.setDrawerShadow(R.drawable.activity_horizontal_margin, GravityCompat.START);
		drawerToggle = new NavigationDrawerToggle(this, getActivity(), drawerLayout, R.drawable.ic_drawer, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);
		// Opens by itself only when the flag is unset and this is not a recreation: a first launch
		// has the flag false and no bundle, so it opens; after a rotation onCreate saw a bundle,
		// so it stays shut.
		if ((!userLearnedDrawer) && (!fromSavedInstanceState))
			drawerLayout.openDrawer(fragmentContainerView);
		drawerLayout.post(new SyncStateRunnable(this));
		// From here the toggle receives open and close events, which is how the learned flag gets
		// stored.
		drawerLayout.setDrawerListener(drawerToggle);
	}

	
	public final boolean isDrawerOpen() {
		if ((drawerLayout != null)
				&& (drawerLayout.isDrawerOpen(fragmentContainerView)))
			return true;

		return false;
	}

	public final void toggleDrawer() {
		if (drawerLayout != null) {
			if (drawerLayout.isDrawerOpen(fragmentContainerView)) {
				drawerLayout.closeDrawer(fragmentContainerView);
			} else {
				// Rows are redrawn before each opening, as well as on the login broadcasts.
				adapter.notifyDataSetChanged();
				drawerLayout.openDrawer(fragmentContainerView);
			}
		}
	}

	public final void closeDrawer() {
		if (drawerLayout != null)
			drawerLayout.closeDrawer(fragmentContainerView);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Needed for this fragment to receive onOptionsItemSelected, where the toggle handles the
		// home button.
		setHasOptionsMenu(true);
	}

	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		try
		{
			// A host that is not a MessageHost fails here at attach time rather than later.
			this.callbacks = (MessageHost)activity;
			return;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The same key NavigationDrawerToggle sets to true, kept in the default shared
		// preferences.
		userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
		if (savedInstanceState != null)
		{
			currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
			fromSavedInstanceState = true;
		}
		selectItem(currentPosition);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		drawerListView = ((ListView)inflater.inflate(R.layout.listitem_flatmenu, container, false));
		drawerListView.setOnItemClickListener(new DrawerMenuClickListener(this, (byte) 0));
		context = getActivity();
		adapter = new NavigationAdapter(getActivity());
		drawerListView.setAdapter(this.adapter);
		// A ListView keeps only one click listener, so this replaces the one
		// set above.
		drawerListView.setOnItemClickListener(new DrawerMenuClickListener(this, (byte) 0));

		helper = new UserSession(this.context);
		// Any of the three actions below makes the adapter redraw; the receiver is registered on
		// the activity and removed in onDestroy.
		loginStateReceiver = new LoginStateReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_STATE");
		filter.addAction("cn.selbelor.bhrw.app.CLOSEDIALOG");
		this.context.registerReceiver(this.loginStateReceiver, filter);

		return this.drawerListView;
	}

	private LoginStateReceiver loginStateReceiver;
	private UserSession helper;

	public void onDestroy()
	{
		getActivity().unregisterReceiver(this.loginStateReceiver);
		super.onDestroy();
	}

	public void onDetach()
	{
		super.onDetach();
		callbacks = null;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("NavigationDrawerFragment");
	}

	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("NavigationDrawerFragment");
	}

	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("selected_navigation_drawer_position", currentPosition);
	}

	/** Opens the screen of the chosen row and closes the drawer. */
	static class DrawerMenuClickListener implements AdapterView.OnItemClickListener {
		final NavigationDrawerFragment fragment;

		DrawerMenuClickListener(NavigationDrawerFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		/**
		 * getItem must return an activity Class for every position or the cast fails; the drawer
		 * is closed before the new screen starts.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			fragment.selectItem(position);
			fragment.startActivity(new Intent(fragment.getActivity(),
					(Class<?>) fragment.adapter.getItem(position)));
		}
	}

	/** Once the user has opened the drawer, it no longer opens by itself at the start. */
	static class NavigationDrawerToggle extends ActionBarDrawerToggle {
		final NavigationDrawerFragment fragment;

		NavigationDrawerToggle(NavigationDrawerFragment fragment, Activity activity,
				DrawerLayout layout, int image, int openText, int closeText) {
			super(activity, layout, image, openText, closeText);
			this.fragment = fragment;
		}

		@Override
		public void onDrawerOpened(View drawerView) {
			super.onDrawerOpened(drawerView);
			// Writes the flag only on the first opening; the activity check skips the write once
			// the fragment is detached.
			if (!fragment.userLearnedDrawer && fragment.getActivity() != null) {
				fragment.userLearnedDrawer = true;
				PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
						.putBoolean("navigation_drawer_learned", true).commit();
			}
		}
	}

	static class SyncStateRunnable implements Runnable {
		final NavigationDrawerFragment fragment;

		SyncStateRunnable(NavigationDrawerFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			fragment.drawerToggle.syncState();
		}
	}

	/** Shows the rows again when the login or the user changes. */
	static class LoginStateReceiver extends BroadcastReceiver {
		final NavigationDrawerFragment fragment;

		LoginStateReceiver(NavigationDrawerFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered without a handler, so this runs on the main thread and the adapter can
			// redraw directly.
			fragment.adapter.notifyDataSetChanged();
		}
	}
}
