/*
 * Lists the user's own diaries in an expandable list with one group per month and every group
 * expanded. loadPage sends a request whose MyDiaryResponseHandler adds the page to
 * MyDiaryListAdapter and advances page, then posts to MyDiaryHandler, which dismisses the progress
 * dialog and refreshes the list. MyDiaryScrollListener asks for the next page when the list's end
 * is visible and nothing is loading. Each resume clears the groups and starts again from page 0,
 * and a tapped diary opens the editor for changing.
 */
package cn.selbelor.bhrw.diary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class MyDiaryFragment extends Fragment {

	final static String TAG  = MyDiaryFragment.class.getSimpleName();
	
	private View rootView = null;
	MyDiaryListAdapter adapter = null;
	/**
	 * The next page to load. It becomes -1 once the last page has arrived.
	 */
	int page = 0;
	boolean loading = false;
	/**
	 * The request whose answer counts. Answers reaching any other handler are ignored.
	 */
	MyDiaryResponseHandler request = null;
	
	MyProgressDialog progressDialog;
	
	Handler handler = new MyDiaryHandler(this);
	/**
	 * A page below 0 means the last page has come, so nothing more loads.
	 * The progress dialog appears only while the list is empty.
	 */
	final void loadPage(int page){
		if(page>=0){
			loading = true;
			if (adapter.getGroupCount()<=0) {
				if(progressDialog==null){
					progressDialog = MyProgressDialog.createDialog(getActivity());
				}
				progressDialog.show();
			}
			request = new MyDiaryResponseHandler(this);
			ApiClient.getInstance().getMyDiaries(page, request);
		}
	}
	
	final void dismissProgress(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	public final void refreshList(){
		adapter.notifyDataSetChanged();
		
		// Groups are expanded again after each change, because an ExpandableListView shows new
		// groups collapsed.
		for (int i=0; i<adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	private ExpandableListView  listView = null;
	LayoutInflater inflater = null;
	JSONArray diaryList = new JSONArray();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		rootView =  this.inflater.inflate(R.layout.diary_store_fragment, null) ;
		adapter = new MyDiaryListAdapter(this,getActivity(),this.inflater);
		
		listView = (ExpandableListView) rootView.findViewById(R.id.my_diary_list);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		// The adapter is still empty here. refreshList expands groups as data arrives.
		for (int i=0; i<adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		listView.setOnScrollListener(new MyDiaryScrollListener(this));

		return rootView;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent backIntent) {
		if (requestCode==100&& backIntent !=null && !TextUtils.isEmpty(backIntent.getStringExtra("result_data"))){
			String result = backIntent.getStringExtra("result_data");
			JSONObject.parseObject(result);
			
		}
		super.onActivityResult(requestCode, resultCode, backIntent);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		// Every resume starts over from an empty list at page 0. A request still in flight is
		// dropped and a new one is made.
		if (adapter!=null) {
			adapter.clearData();
			page = 0 ;
			loading = false;
			request = null;
			adapter.notifyDataSetChanged();
		}
		
		if (!loading) {
			loadPage(page);
		}
		
		refreshList();
		
		super.onResume();
	}

	/**
	 * My diaries grouped by month, newest first. A diary opens in the editor (request 100), where
	 * it can be changed.
	 */
	static class MyDiaryListAdapter extends BaseExpandableListAdapter {
		private final MyDiaryFragment fragment;
		private final Context context;
		private final LayoutInflater inflater;
		private final List<String> months = new ArrayList<String>();
		private final Map<String, List<JSONObject>> diaries = new HashMap<String, List<JSONObject>>();

		MyDiaryListAdapter(MyDiaryFragment fragment, Context context, LayoutInflater inflater) {
			this.fragment = fragment;
			this.context = context;
			this.inflater = inflater;
		}

		final void addData(JSONArray page) {
			for (int i = 0; i < page.size(); i++) {
				JSONObject diary = page.getJSONObject(i);
				// Diaries are grouped by the month of ctime, keyed as "yyyy年MM月". Groups appear in
				// the order their first diary arrives, and each group keeps its diaries in arrival
				// order. Example: a page with two diaries from one month followed by one from the
				// month before makes two groups, holding two diaries and one.
				String month = DateFormatUtil.formatDate(new Date(diary.getLongValue("ctime")), "yyyy年MM月");
				if (!diaries.containsKey(month)) {
					months.add(month);
					diaries.put(month, new ArrayList<JSONObject>());
				}
				diaries.get(month).add(diary);
			}
		}

		final void clearData() {
			months.clear();
			diaries.clear();
		}

		/**
		 * The editor for a diary: the text with its pictures and recordings as <<<name>>> (the
		 * stored body has them as <img src="name"/>) when it may be changed, else the stored HTML.
		 */
		static Intent editorIntent(Context context, JSONObject diary, boolean editable) {
			String content = diary.getString("content");
			if (editable) {
				// Example: hi<img src="a.png"/> becomes hi&lt;&lt;&lt;a.png&gt;&gt;&gt;, which
				// fromHtml decodes to hi<<<a.png>>> while dropping any other tags.
				content = Html.fromHtml(content.replaceAll("<img src=\"([^\"]+)\"\\s*/?>",
						"&lt;&lt;&lt;$1&gt;&gt;&gt;")).toString();
			}
			// user_id carries the writer, so the editor fetches missing media from that user's
			// files.
			return new Intent(context, DiaryEditorActivity.class).putExtra("id", diary.getIntValue("id"))
					.putExtra("content", content).putExtra("user_name", diary.getJSONObject("user").getString("uname"))
					.putExtra("date", diary.getLongValue("ctime")).putExtra("editable", editable ? 1 : 0)
					.putExtra("is_checked", diary.getIntValue("is_share") == 1)
					.putExtra("user_id", diary.getString("uid"));
		}

		public int getGroupCount() {
			return months.size();
		}

		public int getChildrenCount(int groupPosition) {
			return diaries.get(months.get(groupPosition)).size();
		}

		public Object getGroup(int groupPosition) {
			return months.get(groupPosition);
		}

		public Object getChild(int groupPosition, int childPosition) {
			return diaries.get(months.get(groupPosition)).get(childPosition);
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.diary_month_item, parent, false);
			((TextView) view.findViewById(R.id.diary_month)).setText(months.get(groupPosition));
			return view;
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View view = convertView != null ? convertView : inflater.inflate(R.layout.diary_item, parent, false);
			final JSONObject diary = (JSONObject) getChild(groupPosition, childPosition);
			((TextView) view.findViewById(R.id.diary_item_time)).setText(
					DateFormatUtil.formatDate(new Date(diary.getLongValue("ctime")), "dd日 HH:mm"));
			((TextView) view.findViewById(R.id.diary_item_content)).setText(
					ParseEmojiMsgUtil.getExpressionString(context, Html.fromHtml(diary.getString("content"))));
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Request 100 returns to onActivityResult with the saved message under
					// result_data.
					fragment.startActivityForResult(editorIntent(context, diary, true), 100);
				}
			});
			return view;
		}
	}

	/** A page of my diaries: into the groups; the next page, or none after the last (pagenum). */
	static class MyDiaryResponseHandler implements ResponseCallback {
		private final MyDiaryFragment fragment;

		MyDiaryResponseHandler(MyDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// After a resume has replaced request, an older answer is dropped and leaves loading
			// as the newer request set it.
			if (fragment.request != this) {
				return;
			}
			fragment.loading = false;
			JSONObject json = status == ApiClient.STATUS_OK ? JSONObject.parseObject(body) : null;
			// On failure, page keeps its value so the next scroll to the end asks for it again.
			// Once page is -1, further answers add nothing.
			if (json != null && json.getIntValue("code") == 1 && fragment.page >= 0) {
				fragment.adapter.addData(json.getJSONArray("data"));
				// pagenum is the page count. Example: with pagenum 3, page 1 becomes 2, and page 2
				// becomes -1 because 3 is not below 3.
				fragment.page = fragment.page + 1 < json.getIntValue("pagenum") ? fragment.page + 1 : -1;
			}
			// Sent on failure too, so the dialog closes and the list refreshes either way.
			fragment.handler.sendEmptyMessage(0);
		}
	}

	/** Shows what came and ends the wait. */
	static class MyDiaryHandler extends Handler {
		private final MyDiaryFragment fragment;

		MyDiaryHandler(MyDiaryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			fragment.dismissProgress();
			// The refresh is skipped when the fragment's view is gone.
			if (fragment.adapter != null && fragment.getView() != null) {
				fragment.refreshList();
			}
		}
	}

	/** At the end of the list the next page loads. */
	static class MyDiaryScrollListener implements AbsListView.OnScrollListener {
		private final MyDiaryFragment fragment;

		MyDiaryScrollListener(MyDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// totalItemCount counts both group and child rows. loading blocks a second request for
			// the same page, and loadPage itself ignores page -1.
			if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && !fragment.loading) {
				fragment.loadPage(fragment.page);
			}
		}
	}
}
