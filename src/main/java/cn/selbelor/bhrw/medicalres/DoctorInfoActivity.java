/*
 * Shows one doctor's details above a paged list of evaluations and lets the user add an
 * evaluation. The doctor id arrives as the key_id extra; loadDetail and loadDiscuss run separate
 * requests whose callbacks post to one handler. The handler tells the two apart by msg.obj. A
 * detail message fills the header views and stores the name in doctorTitle. An empty message
 * redraws the evaluation list, shows the hint when the list has no rows and sets load-more from
 * msg.what. The right button opens the evaluation screen for a result, and result 87 reloads both
 * the detail and page 1.
 */
package cn.selbelor.bhrw.medicalres;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

/**
 * 医生信息界面
 */
public class DoctorInfoActivity extends BaseActivity implements
		XListViewListener {
	XListView listView;
	ImageView avatarImage;
	TextView nameText;
	TextView hospitalText;
	TextView departmentText;
	TextView titleText;
	TextView emptyHintText;
	RatingBar ratingBar;
	DoctorInfoAdapter infoAdapter;

	/**
	 * Next evaluation page to request; each loadDiscuss(pageIndex++) uses it and leaves it one
	 * higher.
	 */
	int pageIndex = 1;
	int pageCount;
	String doctorId;
	com.alibaba.fastjson.JSONArray discussList = null;
	com.alibaba.fastjson.JSONArray unusedList = null;
	MyProgressDialog progressDialog;

	/**
	 * Filled by the detail response and sent to the evaluation screen as its doctor extra; it
	 * stays null until that response arrives.
	 */
	String doctorTitle;

	Handler handler = new DoctorInfoHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 87 comes from EvaluationDoctorActivity after a sent evaluation. The hint is
		// hidden, the old rows are cleared and paging is reset, then both requests run again: page
		// 1 is requested and pageIndex becomes 2.
		if (resultCode == 87) {
			emptyHintText.setVisibility(View.GONE);
			pageIndex = 1;
			if (discussList != null) {
				discussList.clear();
			}
			loadDetail();
			loadDiscuss(pageIndex++);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_doctor_info);

		// The dialog is dismissed by the first list message, not by the detail message, which
		// returns early.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();

		doctorId = getIntent().getStringExtra("key_id");

		setLeftIcon(R.drawable.back_btn_selector);
		setCentermTitle(R.string.title_doctor_info);
		setRightText(R.string.send_text);

		listView = (XListView) findViewById(R.id.doctor_info_list_xListView);

		// Only load-more is on here; pull-to-refresh is off.
		listView.setPullRefreshEnable(false);

		listView.setPullLoadEnable(true);

		listView.setXListViewListener(this);

		View headerView = LayoutInflater.from(this).inflate(
				R.layout.doctor_info_list_item_header, null);

		nameText = (TextView) headerView.findViewById(R.id.name_text);
		hospitalText = (TextView) headerView.findViewById(R.id.hospital_text);
		departmentText = (TextView) headerView
				.findViewById(R.id.department_text);
		titleText = (TextView) headerView.findViewById(R.id.title_text);
		avatarImage = (ImageView) headerView.findViewById(R.id.avatar_img);
		// Looked up in the activity layout, not in the header view like the other fields.
		emptyHintText = (TextView) findViewById(R.id.empty_hint_text);
		ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar);

		listView.addHeaderView(headerView);

		infoAdapter = new DoctorInfoAdapter(this);

		listView.setAdapter(infoAdapter);

		// Created before loadDiscuss so its callback has a list to fill.
		discussList = new com.alibaba.fastjson.JSONArray();

		loadDetail();
		loadDiscuss(pageIndex++);

		setRightBtnClickedListener(new DoctorInfoRightBtnListener(this));
		setLeftBtnClickedListener(new DoctorInfoLeftBtnListener(this));

	}

	private void loadDetail() {
		ApiClient.getInstance().requestDetail("doctor", "getDetail", doctorId,
				new DoctorDetailCallback(this));
	}

	private void loadDiscuss(int index) {

		ApiClient.getInstance().getDiscussList("doctor", "getdiscuz", doctorId, index,
				new DiscussListCallback(this, index));

	}

	static void dismissProgressDialog(DoctorInfoActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	public void onLoadMore() {
		loadDiscuss(pageIndex++);
	}

	@Override
	public void onRefresh() {
		// Clears the rows and restarts paging at page 1; the detail is not reloaded.
		if (discussList != null) {
			discussList.clear();
		}

		pageIndex = 1;
		loadDiscuss(pageIndex++);
	}


	/** The evaluations, newest first. */
	static class DoctorInfoAdapter extends BaseAdapter {
		private final DoctorInfoActivity activity;

		DoctorInfoAdapter(DoctorInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Count is 0 while discussList is null, which keeps the adapter usable when it is set
			// before the list is created.
			return activity.discussList == null ? 0 : activity.discussList.size();
		}

		@Override
		public Object getItem(int position) {
			return activity.discussList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(R.layout.medical_list_item, parent, false);
			// Each row is one evaluation object; the title is uname, two spaces, the label 评分 and
			// a space, then score, and the detail line is content.
			JSONObject row = activity.discussList.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(row.getString("uname")
					+ "  评分 " + row.getString("score"));
			((TextView) convertView.findViewById(R.id.item_detail)).setText(row.getString("content"));
			return convertView;
		}
	}

	/** msg.obj is the doctor for the header; otherwise msg.what is 1 while more pages remain. */
	static class DoctorInfoHandler extends Handler {
		private final DoctorInfoActivity activity;

		DoctorInfoHandler(DoctorInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Detail messages carry the doctor object, while list messages from sendEmptyMessage
			// have a null obj. A detail response with no data object also arrives with a null obj
			// and is handled as a list update.
			if (msg.obj != null) {
				JSONObject doctor = (JSONObject) msg.obj;
				activity.doctorTitle = doctor.getString("doctor_name");
				activity.nameText.setText(activity.doctorTitle);
				activity.hospitalText.setText(doctor.getString("hospital_name"));
				activity.departmentText.setText(doctor.getString("keshi_name"));
				activity.titleText.setText(doctor.getString("zhicheng"));
				activity.ratingBar.setRating(doctor.getFloatValue("score"));
				// The avatar is loaded only when its URL is non-empty; otherwise the layout's
				// image stays.
				if (doctor.getString("avatar").length() > 0)
					ImageLoader.getInstance().displayImage(doctor.getString("avatar"), activity.avatarImage);
				return;
			}
			activity.infoAdapter.notifyDataSetChanged();
			// Checked after the redraw, so the hint appears whenever the list is empty, for
			// example for a doctor with no evaluations.
			activity.emptyHintText.setVisibility(activity.discussList.isEmpty() ? View.VISIBLE : View.GONE);
			activity.listView.setPullLoadEnable(msg.what == 1);
			activity.listView.stopLoadMore();
			dismissProgressDialog(activity);
		}
	}

	static class DoctorDetailCallback implements ResponseCallback {
		private final DoctorInfoActivity activity;

		DoctorDetailCallback(DoctorInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			// Posted only for status 1 and code 1; otherwise the header keeps its layout text.
			if (json != null && json.getIntValue("code") == 1)
				activity.handler.obtainMessage(0, json.getJSONObject("data")).sendToTarget();
		}
	}

	static class DiscussListCallback implements ResponseCallback {
		private final DoctorInfoActivity activity;
		private final int page;

		DiscussListCallback(DoctorInfoActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// page is the number captured when the request was made.
			boolean more = ProviderListAdapter.addPage(status, body, activity.discussList, page);
			activity.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}

	/** Evaluates the doctor; a sent evaluation comes back as result 87. */
	static class DoctorInfoRightBtnListener implements View.OnClickListener {
		private final DoctorInfoActivity activity;

		DoctorInfoRightBtnListener(DoctorInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Request code 87 matches the result code that onActivityResult checks.
			activity.startActivityForResult(new Intent(activity, EvaluationDoctorActivity.class)
					.putExtra("doctor", activity.doctorTitle).putExtra("key_id", activity.doctorId), 87);
		}
	}

	static class DoctorInfoLeftBtnListener implements View.OnClickListener {
		private final DoctorInfoActivity activity;

		DoctorInfoLeftBtnListener(DoctorInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
