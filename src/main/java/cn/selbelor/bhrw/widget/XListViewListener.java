package cn.selbelor.bhrw.widget;

/**
 * What an XListView asks of its screen: a pull down past the header asks for fresh data, a pull up
 * at the end (or a tap on the footer) for the next page.
 */
public interface XListViewListener {
	void onRefresh();

	void onLoadMore();
}
