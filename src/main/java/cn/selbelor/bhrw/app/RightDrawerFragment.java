package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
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
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.umeng.b.g_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Right-side drawer fragment. The host activity must implement RightDrawerCallbacks.
 */
public class RightDrawerFragment extends Fragment {
	 private ActionBarDrawerToggle drawerToggle;
	 private RightDrawerCallbacks callbacks;
	 private DrawerLayout drawerLayout;
	 private View drawerView;
	 private boolean userLearnedDrawer;
	 private boolean fromSavedInstanceState;
	 private int currentPosition = 0;
	 private List items = new ArrayList();
	 Context context;
	 LinearLayout container;
	 List list;
	 List rightItems = new ArrayList();
	 String badgeCount = "0";

	 Handler handler = new RightDrawerHandler(this);

	public final void toggleDrawer()
	{
	    // Does nothing while drawerLayout is null.
	    if (drawerLayout != null)
	    {
	      if (drawerLayout.isDrawerOpen(drawerView))
	        drawerLayout.closeDrawer(drawerView);
	      else
	        drawerLayout.openDrawer(drawerView);
	    }
	}
	 
	 public void onActivityCreated(Bundle paramBundle)
	 {
		 super.onActivityCreated(paramBundle);
		 setHasOptionsMenu(true);
	 }
		
	 public void onAttach(Activity paramActivity)
	 {
		 super.onAttach(paramActivity);
		 try
		 {
		      callbacks = (RightDrawerCallbacks)paramActivity;
		      return;
		 }
		 catch (ClassCastException localClassCastException)
		 {
			 throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		 }
	}
		
	public void onConfigurationChanged(Configuration paramConfiguration)
	{
	    super.onConfigurationChanged(paramConfiguration);
	    // Null-checked because drawerToggle may not be assigned when the configuration changes.
	    if (drawerToggle != null)
	      drawerToggle.onConfigurationChanged(paramConfiguration);
	}

	public void onCreate(Bundle paramBundle)
	{
	    super.onCreate(paramBundle);
	    this.userManager = ConfigHolder.getOptions();
	    this.imageLoader = f_2.a();
	    // Same preference key as NavigationDrawerFragment, so both drawers share one learned flag.
	    userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned",false);
	    helper = new UserSession(getActivity());
	    // The saved position is restored only on recreation. A fresh start keeps 0.
	    if (paramBundle != null)
	    {
	      currentPosition = paramBundle.getInt("selected_navigation_drawer_position");
	      fromSavedInstanceState = true;
	    }
	    selectItem(currentPosition);
	}
		
	public void onCreateOptionsMenu(Menu paramMenu, MenuInflater paramMenuInflater)
	{
	    // The global menu is added only while this drawer is open and drawerLayout is set.
	    if ((drawerLayout != null) && (isDrawerOpen()))
	      paramMenuInflater.inflate(R.menu.global, paramMenu);
	    super.onCreateOptionsMenu(paramMenu, paramMenuInflater);
	}
	
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
	{
	    View view = paramLayoutInflater.inflate(R.layout.rightitem_flatmenu, paramViewGroup, false);
	    container = (LinearLayout)view.findViewById(R.id.fl_rightitem_flatmenu);
	    this.context = getActivity();
	    // The current user is requested here only when the client reports a login. The view is
	    // returned either way.
	    if (ApiClient.getInstance().isLoggedIn()){
	    	ApiClient.getInstance().requestCurrentUser(new UserInfoLoadCallback(this));
	    	new NavigationAdapter(getActivity());
	    }
	    return view;
	  }

	    View.OnClickListener itemClickListener = new RightItemClickListener(this);

	    View.OnClickListener moreClickListener = new RightMoreClickListener(this);
	    
	    UserSession helper;
		
		d_2 userManager;
	    f_2 imageLoader;
		
	    TextView nameView;
		ImageView avatarView;

	 public void onDetach()
	 {
		 super.onDetach();
		 callbacks = null;
	 }
		
	 public boolean onOptionsItemSelected(MenuItem paramMenuItem)
	 {
	    // Null-checked so menu presses still reach the superclass when no toggle exists.
	    if (drawerToggle != null && drawerToggle.onOptionsItemSelected(paramMenuItem))
	      return true;
	    return super.onOptionsItemSelected(paramMenuItem);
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
	    g_2.b("RightDrawerFragment");
	 }
	
	 public void onResume()
	 {
	    super.onResume();
	    g_2.a("RightDrawerFragment");        
	    
	    // Runs on every resume, even without the login check made in onCreateView.
	    ApiClient.getInstance().requestCurrentUser(new UserInfoRefreshCallback(this));
	 }
		
	 public void onSaveInstanceState(Bundle paramBundle)
	 {
	    super.onSaveInstanceState(paramBundle);
	    paramBundle.putInt("selected_navigation_drawer_position", currentPosition);
	 }
		
	 /**
	  * Records the position for onSaveInstanceState and closes the drawer only if drawerLayout is
	  * set.
	  */
	 private void selectItem(int paramInt)
	 {
	    currentPosition = paramInt;
	    if (drawerLayout != null)
	      drawerLayout.closeDrawer(drawerView);
	    if (callbacks != null)
	    	;
	 }
}
