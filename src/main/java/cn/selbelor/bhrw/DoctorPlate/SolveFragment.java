/*
 * Shows a fragment's question list for the fixed status "2", with a collapsible topic filter in
 * the list header, and pages through ApiClient.loadProblems. onCreateView builds the list and
 * header, shows the progress dialog and requests page 1. SolveLoadCallback appends each successful
 * page to questions, builds the filter on the first successful reply, and posts 1 or 0 to
 * SolveHandler. SolveHandler then refreshes the rows and the load-more state and dismisses the
 * dialog. A RefreshReceiver registered for action "101" restarts the list from page 1 on each
 * broadcast, and onDestroy unregisters it.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.MyExpandListView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

public class SolveFragment extends Fragment implements ExpandableListView.OnChildClickListener, XListViewListener {
	private String doctorId;
	/**
	 * Registered in onCreateView and unregistered in onDestroy through getActivity().
	 */
	private RefreshReceiver receiver;
	private String weibaId;
	private View rootView;
	
	//-----------------------Topic-----------------//
	ArrayList<TopicItem> topicItems;
	List<String> groupTitles; 
	List<ArrayList<TopicItem>> childGroups;
	ExpandAdapter expandAdapter;
	MyExpandListView topicListView;
	
	//-----------------------Problem-----------------//
	JSONArray questions;         
	JSONArray questionCache; 
	XListView listView;
	View headerView;
	ListAdapter2 listAdapter;   
	Handler handler = new SolveHandler(this);
	String topicName = null;
	/**
	 * Sent unchanged with every request.
	 */
	private String status = "2";
	/**
	 * Next page to request. Each loadPage(pageNo++) sends the current value and then advances it.
	 */
	int pageNo = 1;
	/**
	 * Counts successful replies. The topic filter is built only while this is 0.
	 */
	int loadCount = 0;
	
	
	 /**
	  * Only onCreateView shows the dialog, and dismissProgress nulls it. Loads started later by a
	  * topic pick, a broadcast or load-more therefore show no dialog.
	  */
	 MyProgressDialog progressDialog = null;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2 (not stored).
	 * @return A new instance of fragment SolveFragment.
	 */
	public static SolveFragment newInstance(String param1, String param2) {
		SolveFragment fragment = new SolveFragment();
		Bundle args = new Bundle();
		// Only param1 reaches the arguments, and nothing in this class reads the arguments back.
		args.putString("param1", param1);
		args.putString("param2", null);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	
	
	
	
	private void loadPage(int pageNo) 
	{
		// Each request gets its own SolveLoadCallback, which appends the reply and signals
		// SolveHandler.
		ApiClient.getInstance().loadProblems(weibaId, doctorId, status, pageNo, new SolveLoadCallback(this));
	}

	void dismissProgress()
	{
		if(progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	// Builds the topic filter: the group title and the selectable topics
	void buildTopics(JSONArray topics)
	{
		// topicItems lists 全部留言 and then every server topic in order. kindItems, the one visible
		// group, omits the current selection, and it holds 全部留言 only when topicName is set.
		groupTitles = new ArrayList<String>();
		childGroups = new ArrayList<ArrayList<TopicItem>>();
		topicItems = new ArrayList<TopicItem>();
		ArrayList<TopicItem> kindItems = new ArrayList<TopicItem>();
		topicItems.add(new TopicItem("全部留言", ""));
		if(topicName == null)
		{
			groupTitles.add("全部留言");
		}
		else
		{
			groupTitles.add(topicName);
		}
		if(topicName != null)
		{
			kindItems.add(new TopicItem("全部留言", ""));
		}
		// Example: with topics A and B and topicName null, the title is 全部留言 and the children are
		// A and B. equals against null is false, so no topic is skipped.
		for(int i = 0; i < topics.size(); ++i)
		{
			if(!topics.getJSONObject(i).getString("topic_name").equals(topicName))
			{
				kindItems.add(new TopicItem(topics.getJSONObject(i).getString("topic_name"), topics.getJSONObject(i).getString("Id")));
			}
			topicItems.add(new TopicItem(topics.getJSONObject(i).getString("topic_name"), topics.getJSONObject(i).getString("Id")));
		}
		childGroups.add(kindItems);
	}

	/**
	 * Clears the rows and restarts at page 1. The receiver RefreshReceiver calls this on every broadcast it
	 * receives.
	 */
	public final void refresh()
	{
		// questions is cleared in place because listAdapter was built on this same array.
		questions.clear();
		pageNo = 1;
		this.loadPage(pageNo++);
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
        
		// The clicked name is matched back into topicItems, since the visible children omit the
		// current choice and their positions differ. The first equal name wins.
		String topicName = childGroups.get(groupPosition).get(childPosition).getName();
		for(int i = 0; i < topicItems.size(); ++i)
		{
			if(topicName.equals(topicItems.get(i).getName()))
			{
				topicListView.collapseGroup(0);
				// The new children are topicItems minus the chosen entry, so 全部留言 returns as a
				// choice once any topic is picked. For example, picking A from 全部留言, A, B leaves
				// 全部留言, B.
				ArrayList<TopicItem> kindItems = new ArrayList<TopicItem>();
				kindItems.addAll(topicItems);
				doctorId = kindItems.get(i).getId();
				kindItems.remove(i);
				
				groupTitles.clear();
				childGroups.clear();
				groupTitles.add(topicName);
				childGroups.add(kindItems);
				expandAdapter.setData(childGroups, groupTitles);
				// Paging restarts: page 1 is requested and pageNo becomes 2.
				pageNo = 1;
				this.questions.clear();
				this.loadPage(pageNo++);
				break;
			}		
		}
	    return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// weibaId comes from the ApiClient singleton, not from the fragment arguments.
		weibaId = ApiClient.getInstance().getWeibaId();	
        
        rootView = inflater.inflate(R.layout.fragment_solve,container,false);	
        listView = (XListView)rootView.findViewById(R.id.problem_list);
		if(progressDialog == null)
			{
				progressDialog = MyProgressDialog.createDialog(this.getActivity());
			}
			progressDialog.show();
	        // Created before the adapter, so ListAdapter2 and this fragment share the one array.
	        questions = new JSONArray();
	        headerView = this.getActivity().getLayoutInflater().inflate(R.layout.taplistview, null);
		    listAdapter = new ListAdapter2(this.getActivity(),questions);
		    listView.addHeaderView(headerView);
		    listView.setAdapter(listAdapter);
	        listView.setXListViewListener(SolveFragment.this);
	        loadPage(pageNo++);
	        this.topicListView = (MyExpandListView)headerView.findViewById(R.id.topic_index);
	        this.topicListView.setGroupIndicator(null);
	        this.topicListView.setOnChildClickListener(this);
	        
	        // Group taps go to SolveGroupClickListener, which toggles the group itself and
	        // consumes the tap.
	        this.topicListView.setOnGroupClickListener(new SolveGroupClickListener(this));
			
	        receiver = new RefreshReceiver(this);
	        IntentFilter intentFilter = new IntentFilter();
	        // Any broadcast with action "101" reaches RefreshReceiver, which calls refresh().
	        intentFilter.addAction("101");
	        this.getActivity().registerReceiver(receiver, intentFilter);
	        
	        return rootView;
	   }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView. It needs getActivity() to return the
		// activity that registered the receiver.
		this.getActivity().unregisterReceiver(receiver);
	}
	@Override
	public void onRefresh() {
		// Pull-to-refresh only hides its indicator. Reloads come from the broadcast instead.
		listView.stopRefresh();
	}



	@Override
	public void onLoadMore() {
		// pageNo already names the next page, so this requests it and advances pageNo again.
		this.loadPage(pageNo++);
	}


	/** Expands or collapses the topic filter; the click is consumed. */
	static class SolveGroupClickListener implements ExpandableListView.OnGroupClickListener {
		private final SolveFragment fragment;

		SolveGroupClickListener(SolveFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (parent.isGroupExpanded(groupPosition))
				parent.collapseGroup(groupPosition);
			else
				parent.expandGroup(groupPosition);
			// Returning true stops the default group handling, so the toggle above is the only
			// one.
			return true;
		}
	}

	public static class RefreshReceiver extends BroadcastReceiver {

		/**
		 * Kept for as long as the receiver stays registered, so broadcasts reach this fragment
		 * until onDestroy.
		 */
		final SolveFragment fragment;
		
		public RefreshReceiver(SolveFragment fragment)
		{
			this.fragment = fragment;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			fragment.refresh();
		}

	}

	/** Shows the loaded questions; msg.what is 1 while more pages remain. */
	static class SolveHandler extends Handler {
		private final SolveFragment fragment;

		SolveHandler(SolveFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.listAdapter.notifyDataSetChanged();
			// Pull-to-load stays enabled only while SolveLoadCallback reported pages left.
			fragment.listView.setPullLoadEnable(msg.what == 1);
			fragment.listView.stopLoadMore();
			fragment.dismissProgress();
		}
	}

	/** Takes a page of questions; the first reply also builds the topic filter. */
	static class SolveLoadCallback implements ResponseCallback {
		private final SolveFragment fragment;

		SolveLoadCallback(SolveFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only status 1 is parsed. Anything else leaves json null and ends with message 0.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			boolean more = false;
			if (json != null && json.getIntValue("code") == 1) {
				JSONObject data = json.getJSONObject("data");
				// Increments only on success, so the filter is built from the first successful
				// reply.
				if (fragment.loadCount++ == 0) {
					fragment.buildTopics(data.getJSONArray("topics"));
					fragment.expandAdapter = new ExpandAdapter(fragment.getActivity());
					fragment.expandAdapter.setData(fragment.childGroups, fragment.groupTitles);
					fragment.topicListView.setAdapter(fragment.expandAdapter);
				}
				fragment.questionCache = data.getJSONArray("list");
				fragment.questions.addAll(fragment.questionCache);
				// Example: after page 2 is loaded, pageNo is 3. With pagenum 2 this is false, and
				// load-more is turned off.
				more = fragment.pageNo <= json.getIntValue("pagenum");
			}
			// Sent on failure as well, so the dialog and load-more indicator are always cleared.
			fragment.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}
}
