package cn.selbelor.bhrw.medicalres;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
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
	 * Next discussion page to request; loadDiscuss(pageIndex++) sends the current value and then
	 * advances it.
	 */
	int pageIndex = 1;
	int pageCount;
	String doctorId;
	com.a.a.b_2 discussList = null;
	com.a.a.b_2 unusedList = null;
	MyProgressDialog progressDialog;

	String doctorTitle;

	Handler handler = new DoctorInfoHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 87 reloads the whole screen: both the doctor detail and the first page of
		// discussions.
		if (resultCode == 87) {
			// Hide the empty hint before reloading so it does not linger while the new data is
			// fetched.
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

		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();

		doctorId = getIntent().getStringExtra("key_id");

		setLeftIcon(R.drawable.back_btn_selector);
		setCentermTitle(R.string.title_doctor_info);
		setRightText(R.string.send_text);

		listView = (XListView) findViewById(R.id.doctor_info_list_xListView);

		// Only load-more is enabled; a full reload comes through the 87 result instead of a pull.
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
		// Unlike the other header fields, this view is looked up in the activity layout, not in
		// headerView.
		emptyHintText = (TextView) findViewById(R.id.empty_hint_text);
		ratingBar = (RatingBar) headerView.findViewById(R.id.ratingBar);

		// The header is added before setAdapter, so list positions include it.
		listView.addHeaderView(headerView);

		infoAdapter = new DoctorInfoAdapter(this);

		listView.setAdapter(infoAdapter);

		discussList = new com.a.a.b_2();

		loadDetail();
		loadDiscuss(pageIndex++);

		setRightBtnClickedListener(new DoctorInfoRightBtnListener(this));
		setLeftBtnClickedListener(new DoctorInfoLeftBtnListener(this));

	}

	private void loadDetail() {
		ApiClient.getInstance().getDetail("doctor", "getDetail", doctorId,
				new DoctorDetailCallback(this));
	}

	/**
	 * Each callback is given the page index it requested.
	 */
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
		// Cleared before the request, so refreshed rows replace the old ones instead of being
		// appended.
		if (discussList != null) {
			discussList.clear();
		}

		pageIndex = 1;
		loadDiscuss(pageIndex++);
	}

}
