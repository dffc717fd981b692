/*
 * Fills the right drawer with the signed-in user's avatar, name and a "more" row, fetched through
 * ApiClient. The profile is requested in onCreateView when logged in and again on every onResume;
 * UserInfoRefreshCallback parses the reply and passes its data object to RightDrawerHandler, which
 * builds the three rows the first time and afterwards only updates name and avatar. Avatar and
 * name open SelfActivity, "more" opens SettingActivity. onActivityCreated finds the drawer layout,
 * after which the drawer can be toggled and the global menu shown while it is open.
 */
package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.SettingActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

/**
 * Right-side drawer fragment. The host activity must implement DrawerHost.
 */
public class RightDrawerFragment extends Fragment {
	 private ActionBarDrawerToggle drawerToggle;
	 private DrawerHost callbacks;
	 private DrawerLayout drawerLayout;
	 private View drawerView;
	 private boolean userLearnedDrawer;
	 private boolean fromSavedInstanceState;
	 private int currentPosition = 0;
	 private List items = new ArrayList();
	 /**
	  * Set in onCreateView; the handler builds its views with it.
	  */
	 Context context;
	 /**
	  * Null until onCreateView; the handler drops replies that arrive before it is set.
	  */
	 LinearLayout container;
	 List list;
	 List rightItems = new ArrayList();
	 String badgeCount = "0";

	 /**
	  * A Handler made with no Looper binds to the constructing thread's Looper;
	  * UserInfoRefreshCallback posts here instead of touching views itself.
	  */
	 Handler handler = new RightDrawerHandler(this);

	public final void toggleDrawer()
	{
	    if (drawerLayout != null)
	    {
	      if (drawerLayout.isDrawerOpen(drawerView))
	        drawerLayout.closeDrawer(drawerView);
	      else
	        drawerLayout.openDrawer(drawerView);
	    }
	}
	 
	 public void onActivityCreated(Bundle savedInstanceState)
	 {
		 super.onActivityCreated(savedInstanceState);
		 setHasOptionsMenu(true);
		 // The drawer is this fragment's own view, in the host's drawer layout.
		 drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
		 // getView returns the view made by onCreateView, so this lookup must come after it, as
		 // onActivityCreated does.
		 drawerView = getView();
	 }
		
	 public void onAttach(Activity activity)
	 {
		 super.onAttach(activity);
		 try
		 {
		      callbacks = (DrawerHost)activity;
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
	    if (drawerToggle != null)
	      drawerToggle.onConfigurationChanged(newConfig);
	}

	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Display options for the image loader, used when the avatar is shown.
	    this.userManager = ConfigHolder.getDisplayOptions();
	    this.imageLoader = ImageLoader.getInstance();
	    userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned",false);
	    helper = new UserSession(getActivity());
	    if (savedInstanceState != null)
	    {
	      currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
	      fromSavedInstanceState = true;
	    }
	    // drawerLayout is still null here, so this only records the position.
	    selectItem(currentPosition);
	}
		
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
	    if ((drawerLayout != null) && (isDrawerOpen()))
	      inflater.inflate(R.menu.global, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View view = inflater.inflate(R.layout.rightitem_flatmenu, container, false);
	    this.container = (LinearLayout)view.findViewById(R.id.fl_rightitem_flatmenu);
	    this.context = getActivity();
	    // A view made while logged out starts empty; the onResume request can still fill it, since
	    // that one does not check the login.
	    if (ApiClient.getInstance().isLoggedIn()){
	    	ApiClient.getInstance().getUserInfo(new UserInfoRefreshCallback(this));
	    	new NavigationAdapter(getActivity());
	    }
	    return view;
	  }

	    /**
	     * Shared by the avatar and name views the handler creates.
	     */
	    View.OnClickListener itemClickListener = new RightItemClickListener(this);

	    View.OnClickListener moreClickListener = new RightMoreClickListener(this);
	    
	    UserSession helper;
		
		DisplayImageOptions userManager;
	    ImageLoader imageLoader;
		
	    /**
	     * Null until the first reply; it also marks whether the handler has built the rows yet.
	     */
	    TextView nameView;
		ImageView avatarView;

	 public void onDetach()
	 {
		 super.onDetach();
		 callbacks = null;
	 }
		
	 public boolean onOptionsItemSelected(MenuItem item)
	 {
	    if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
	      return true;
	    return super.onOptionsItemSelected(item);
	 }
		
	 private boolean isDrawerOpen()
	 {
	    if ((drawerLayout != null) && (drawerLayout.isDrawerOpen(drawerView)))
	      return true;
	    return false;
	 }

	
	 public void onPause()
	 {
	    super.onPause();
	    MobclickAgent.onPageEnd("RightDrawerFragment");
	 }
	
	 public void onResume()
	 {
	    super.onResume();
	    MobclickAgent.onPageStart("RightDrawerFragment");        
	    
	    // Each resume fetches again so name and avatar follow profile changes; a repeated reply
	    // only rewrites the same views.
	    ApiClient.getInstance().getUserInfo(new UserInfoRefreshCallback(this));
	 }
		
	 public void onSaveInstanceState(Bundle outState)
	 {
	    super.onSaveInstanceState(outState);
	    outState.putInt("selected_navigation_drawer_position", currentPosition);
	 }
		
	 private void selectItem(int position)
	 {
	    currentPosition = position;
	    // Null before onActivityCreated, as on the call from onCreate.
	    if (drawerLayout != null)
	      drawerLayout.closeDrawer(drawerView);
	    if (callbacks != null)
	    	;
	 }

	/** Puts the user of a profile reply (msg.obj, its data) in the drawer, above the "more" row. */
	static class RightDrawerHandler extends Handler {
		final RightDrawerFragment fragment;

		RightDrawerHandler(RightDrawerFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			RightDrawerFragment f = fragment;
			// A reply before onCreateView has nowhere to go and is dropped.
			if (f.container == null)
				return;
			// Builds the three rows once; later messages go straight to the update below.
			if (f.nameView == null) {
				// 64 dp to pixels: at density 2.0 the avatar is 128 by 128 px; the int cast
				// truncates, so 1.33 gives 85.
				int size = (int) (64 * f.context.getResources().getDisplayMetrics().density);
				f.avatarView = new ImageView(f.context);
				f.nameView = new TextView(f.context);
				TextView more = new TextView(f.context);
				more.setText(R.string.right_drawer_more);
				f.avatarView.setOnClickListener(f.itemClickListener);
				f.nameView.setOnClickListener(f.itemClickListener);
				more.setOnClickListener(f.moreClickListener);
				f.container.addView(f.avatarView, new LinearLayout.LayoutParams(size, size));
				f.container.addView(f.nameView);
				f.container.addView(more);
			}
			JSONObject user = (JSONObject) msg.obj;
			// optString does not throw on a missing key, so a partial profile still shows.
			f.nameView.setText(user.optString("uname"));
			// The image loads asynchronously into avatarView with the shared display options.
			f.imageLoader.displayImage(user.optString("avatar"), f.avatarView, f.userManager);
		}
	}

	/** Hands the user of a successful profile reply to the handler. */
	static class UserInfoRefreshCallback implements ResponseCallback {
		final RightDrawerFragment fragment;

		UserInfoRefreshCallback(RightDrawerFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Both the transport status and the body's code must equal 1; a body that does not parse,
		 * or lacks a data object, throws and is dropped, leaving the drawer as it was.
		 */
		public void execute(int status, String body, List<Cookie> cookies) {
			try {
				JSONObject json = new JSONObject(body);
				// Message what 1 with the data object as obj; sendToTarget queues it on the
				// handler's thread.
				if (status == 1 && json.optInt("code") == 1)
					fragment.handler.obtainMessage(1, json.getJSONObject("data")).sendToTarget();
			} catch (Exception e) {
			}
		}
	}

	/** The user's avatar or name opens the user's own page. */
	static class RightItemClickListener implements View.OnClickListener {
		final RightDrawerFragment fragment;

		RightItemClickListener(RightDrawerFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), SelfActivity.class));
		}
	}

	/** "More" opens the settings. */
	static class RightMoreClickListener implements View.OnClickListener {
		final RightDrawerFragment fragment;

		RightMoreClickListener(RightDrawerFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			fragment.startActivity(new Intent(fragment.getActivity(), SettingActivity.class));
		}
	}
}
