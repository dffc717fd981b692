/*
 * Lists the doctors asked about in one weiba, a page at a time, and opens MyProblemActivity for a
 * tapped row. onCreate shows the progress dialog and asks for page 1. Each request gets a
 * PageCallback that remembers its page, adds the reply's "data" rows to problemData and posts to
 * handler. handler then refreshes the list, the empty view and the load-more footer, and closes
 * the dialog. page holds the number of the next page to ask for, because loadPage is called with
 * page++.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.json.data.JsonList;
import com.jsonlib.core.JsonObject;
import com.jsonlib.core.JsonParser;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class DoctorAskActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListViewListener{
	
	XListView listView;
	DoctorAdapter listAdapter;
	JsonList problemData;
	JsonList doctorData;
	LinearLayout emptyLayout;
	private String weibaId; 
	Context context;
	/**
	 * pageTotal is the "pagenum" value from the last good reply; it is compared with page to
	 * decide whether more can load.
	 */
	int page,pageTotal;
	MyProgressDialog progressDialog= null;
	
	/**
	 * Closes the dialog and drops it, so a second call does nothing.
	 */
	static void dismissProgress(DoctorAskActivity activity){
		if(activity.progressDialog != null){
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_doctor_ask);
		this.setCentermTitle(R.string.doc_no_ask_question);		
		this.setLeftIcon(R.drawable.back);
		this.setLeftBtnClickedListener(new BackClickListener(this));
		
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog( this );
		}
		progressDialog.show();
		
		//初始化微吧id
		weibaId = getIntent().getStringExtra("weiba_id");
		
		page = 1;
		emptyLayout = (LinearLayout)findViewById(R.id.empty);
		listView = (XListView)findViewById(R.id.doc_ask_list);
		problemData = new JsonList();	
		
		listView.setPullLoadEnable(true);
		// Only pulling up to load more is used; pull-to-refresh is off, and onRefresh just ends
		// it.
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		listAdapter =  new DoctorAdapter(context, problemData);
		listView.setAdapter(listAdapter);		
		// Requests page 1 and leaves page at 2.
		loadPage(page++);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(context, MyProblemActivity.class);
		// The list's own header comes first, so positions are shifted by the header count.
		arg2 -= listView.getHeaderViewsCount();
		intent.putExtra("doc_name", problemData.getObject(arg2).getString("doctor_name"));
		intent.putExtra("doctor_id", problemData.getObject(arg2).getString("doctor_id"));
		intent.putExtra("weiba_id", weibaId);
		startActivity(intent);
	}
	
	/**
	 * Built with the activity on the main thread, so handleMessage runs there whichever thread
	 * posts to it.
	 */
	Handler handler = new AskHandler(this);

	@Override
	public void onRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if(problemData != null){
			// The rows are cleared before the next page is requested, so the list only ever holds
			// the latest page. The list is told at once, before its next layout.
			problemData.clear();
			listAdapter.notifyDataSetChanged();
		}		
		loadPage(page++);
	}
	
	private void loadPage(int p){
		ApiClient.getInstance().loadDoctorQuestions(weibaId, p, new PageCallback(this,p));		
	}

	/** A row per doctor: the name, then the hospital, the department and the questions asked. */
	static class DoctorAdapter extends BaseAdapter {
		private final Context context;
		private final JsonList doctors;

		DoctorAdapter(Context context, JsonList doctors) {
			this.context = context;
			this.doctors = doctors;
		}

		@Override
		public int getCount() {
			return doctors.size();
		}

		@Override
		public Object getItem(int position) {
			return doctors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then reused through convertView; only the two texts are
			// set again.
			if (convertView == null)
				convertView = LayoutInflater.from(context).inflate(R.layout.medical_list_item, parent, false);
			JsonObject doctor = doctors.getObject(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(doctor.getString("doctor_name"));
			((TextView) convertView.findViewById(R.id.item_detail)).setText(doctor.getString("hospital_name")
					+ " " + doctor.getString("keshi_name") + "  提问 " + doctor.getString("question_count"));
			return convertView;
		}
	}

	/** Shows the loaded page, or the empty view when there is nothing. */
	static class AskHandler extends Handler {
		private final DoctorAskActivity activity;

		AskHandler(DoctorAskActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Load-more stays on while page is within pagenum. With pagenum 3, page is 3 after
			// page 2 is requested and the footer stays. Once page 3 is requested, page is 4 and
			// the footer turns off.
			activity.listAdapter.notifyDataSetChanged();
			activity.emptyLayout.setVisibility(activity.problemData.isEmpty() ? View.VISIBLE : View.GONE);
			activity.listView.setPullLoadEnable(activity.page <= activity.pageTotal);
			activity.listView.stopLoadMore();
			dismissProgress(activity);
		}
	}

	static class PageCallback implements ResponseCallback {
		private final DoctorAskActivity activity;
		private final int page;

		PageCallback(DoctorAskActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only a reply with status 1 is parsed; a bad status or a code other than 1 both take
			// the failure branch.
			JsonObject json = status == 1 ? JsonParser.parse(body) : null;
			if (json != null && json.optInt("code") == 1) {
				activity.problemData.addAll(json.getJsonArray("data"));
				activity.pageTotal = json.optInt("pagenum");
			} else if (activity.page == page + 1) {
				// A page that failed is asked for again by the next load-more.
				activity.page = page;
			}
			// Sent in both cases, so the footer and the dialog are reset after every reply.
			activity.handler.sendEmptyMessage(page);
		}
	}
}
