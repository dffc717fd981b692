package cn.selbelor.bhrw.app;

/**
 * A screen that the navigation drawer can tell which item was picked.
 */
public interface NavigationCallback {
	void onNavigationDrawerItemSelected(int position);
}
