/*
 * Shows one medicine, chosen by the key_id extra, with two tabs: an info table filled from a
 * detail request, and a paged comment list. onCreate wires the views and asks only for the detail.
 * The first switch to the comment tab asks for page 1. Every request's callback posts a message to
 * handler, and handleMessage updates the views and closes the progress dialog. discussList is
 * shared: the comment callback passes it to ProviderListAdapter.addPage, DiscussAdapter reads it,
 * and onRefresh or a 152 result clears it and resets pageIndex before reloading.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

public class MedicalInfoActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, RatingBar.OnRatingBarChangeListener, XListViewListener {

	TextView medicineName;
	TextView manufacturer;
	RatingBar effectRating;
	RatingBar sideEffectRating;
	RatingBar priceRating;
	private RadioGroup tabGroup;
	private TextView effectLabel;
	private TextView sideEffectLabel;
	private TextView priceLabel;

	TextView medicineNameDetail;
	TextView manufacturerDetail;
	TextView storageInfo;
	TextView usageInfo;
	TextView discussCountView;
	TextView compositionInfo;

	private TableLayout infoTable;
	private LinearLayout commentLayout;
	XListView commentList;

	MyProgressDialog progressDialog;
	/**
	 * Read from the key_id extra in onCreate, then sent with every detail and comment request and
	 * passed on to the evaluation screen.
	 */
	String medicineId;
	/**
	 * Null until showDetail runs, because it is filled from the medicine_name field of the detail
	 * reply.
	 */
	String medicineTitle;
	DiscussAdapter commentAdapter;
	JSONObject detailData;
	JSONArray discussList;
	JSONArray spareList;
	/**
	 * Next comment page to request. Callers pass pageIndex++, so the request gets the current
	 * value and the field moves on: from 1, the call asks for page 1 and leaves 2. A value of 1
	 * means no page has been asked for since the last reset.
	 */
	int pageIndex = 1;
	int unusedState;

	ImageView favoriteIcon;

	/**
	 * Created with the activity, so it is bound to the looper of the thread that builds it; the
	 * response callbacks reach the views only through it.
	 */
	Handler handler = new MedicalInfoHandler(this);

	/**
	 * The reply goes to MedicalDetailCallback, which posts the data object to handler, and
	 * handleMessage hands it to showDetail.
	 */
	private void loadDetail() {
		ApiClient.getInstance().requestDetail("medicine", "getDetail", medicineId,
				new MedicalDetailCallback(this));
	}

	/**
	 * The callback keeps pageNo and passes it with the reply and discussList to addPage.
	 */
	private void loadComments(int pageNo) {
		ApiClient.getInstance().getDiscussList("medicine", "getdiscuz", medicineId, pageNo,
				new MedicalDiscussCallback(this, pageNo));
	}

	// fills the views from the loaded detail data
	static void showDetail(MedicalInfoActivity activity) {
		// The icon is only ever shown here, never hidden, so once isatt was 1 it stays visible
		// after later reloads.
		if (activity.detailData.getIntValue("isatt") == 1) {
			activity.favoriteIcon.setVisibility(View.VISIBLE);
		}
		// Kept in a field because the evaluation screen is opened with this name.
		activity.medicineTitle = activity.detailData.getString("medicine_name");
		activity.medicineName.setText(activity.medicineTitle);
		activity.manufacturer.setText(activity.detailData.getString("scqy"));
		// getFloatValue gives 0 for a missing key, so a missing score leaves the bar empty.
		activity.effectRating.setRating(activity.detailData.getFloatValue("effect"));
		activity.sideEffectRating.setRating(activity.detailData.getFloatValue("side_effect"));
		activity.priceRating.setRating(activity.detailData.getFloatValue("price"));
		activity.medicineNameDetail.setText(activity.detailData.getString("medicine_name"));
		activity.manufacturerDetail.setText(activity.detailData.getString("scqy"));
		activity.storageInfo.setText(activity.detailData.getString("gxzz"));
		activity.usageInfo.setText(activity.detailData.getString("yfyl"));
		activity.compositionInfo.setText(activity.detailData.getString("hxcf"));
	}

	/**
	 * Nulls the field after dismissing, so the detail path and the comment path can both call it
	 * and only the first call closes the dialog.
	 */
	static void dismissProgress(MedicalInfoActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, not requestCode; on 152 both the detail and page 1 of
		// the comments are loaded again.
		if (resultCode == 152) {
			// Reset before the reload so page 1 is requested and pageIndex ends at 2, which also
			// keeps onCheckedChanged from loading page 1 a second time.
			pageIndex = 1;
			// Stays hidden until handleMessage sets the new count from the comment reply.
			discussCountView.setVisibility(View.GONE);
			if (discussList != null)
				discussList.clear();
            
			loadDetail();
			
			loadComments(pageIndex++);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {

		case R.id.tab_info:
			
			infoTable.setVisibility(View.VISIBLE);
			commentLayout.setVisibility(View.GONE);
			break;

		case R.id.tab_comment:

			infoTable.setVisibility(View.GONE);
			commentLayout.setVisibility(View.VISIBLE);
			
			// 第一次进入评论界面，加载数据
			if (pageIndex == 1)
				loadComments(pageIndex++);
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_info);

		// progressDialog is null on a new activity, so a dialog is created here; the first reply
		// closes it through dismissProgress.
		if (progressDialog == null)
			progressDialog = MyProgressDialog.createDialog(MedicalInfoActivity.this);
		progressDialog.show();
		medicineId = getIntent().getStringExtra("key_id");

		setLeftIcon(R.drawable.header__back_icon);
		setCentermTitle(R.string.med_common_title);
		setRightText(R.string.phone_btn);

		favoriteIcon = (ImageView) findViewById(R.id.favorite_pic);
		medicineName = (TextView) findViewById(R.id.med_name);
		manufacturer = (TextView) findViewById(R.id.manufacturer);

		effectRating = (RatingBar) findViewById(R.id.effectRatingBar);

		sideEffectRating = (RatingBar) findViewById(R.id.sideEffectBar);
		priceRating = (RatingBar) findViewById(R.id.priceBar);
		tabGroup = (RadioGroup) findViewById(R.id.radioGroupTabs);

		effectLabel = (TextView) findViewById(R.id.efficacy_rate);
		sideEffectLabel = (TextView) findViewById(R.id.side_effect_rate);
		priceLabel = (TextView) findViewById(R.id.price_rate);

		medicineNameDetail = (TextView) findViewById(R.id.med_name_detail);
		manufacturerDetail = (TextView) findViewById(R.id.manufacturer_detail);
		storageInfo = (TextView) findViewById(R.id.med_storage_info);
		usageInfo = (TextView) findViewById(R.id.med_usage_info);
		discussCountView = (TextView) findViewById(R.id.comment_num);
		compositionInfo = (TextView) findViewById(R.id.med_composition_info);

		commentList = (XListView) findViewById(R.id.comment_list);
		// Both pull actions start off. handleMessage turns load-more on only when a comment reply
		// posts what 1.
		commentList.setPullRefreshEnable(false);
		commentList.setPullLoadEnable(false);
		commentList.setXListViewListener(this);

		// getCount copes with the still-null discussList, so the adapter can be attached before
		// the array is created below.
		commentAdapter = new DiscussAdapter(this);
		commentList.setAdapter(commentAdapter);

		infoTable = (TableLayout) findViewById(R.id.info_table);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);

		tabGroup.setOnCheckedChangeListener(this);

		effectRating.setOnRatingBarChangeListener(this);
		sideEffectRating.setOnRatingBarChangeListener(this);
		priceRating.setOnRatingBarChangeListener(this);

		// Created before any comment request, so every callback gets a non-null array to pass to
		// addPage.
		discussList = new JSONArray();
		// Only the detail is requested at start; comments wait for the comment tab.
		loadDetail();

		setLeftBtnClickedListener(new MedicalInfoBackListener(this));

		setRightBtnClickedListener(new MedicalInfoRightListener(this));
	}

	@Override
	public void onLoadMore() {
		// pageIndex already points one past the last requested page, so this asks for the next
		// one.
		loadComments(pageIndex++);
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {

		switch (ratingBar.getId()) {
		case R.id.effectRatingBar:

			// All three bars use the same bands: up to 2 gives the low label, (2, 4) the middle
			// label, and 4 or more the top label. For example, 0 or 2.0 is low, 3.5 is middle, and
			// 4.0 is top.
			if (rating <= 2) {
				effectLabel.setText("效果很差");
			} else if (rating > 2 && rating < 4) {
				effectLabel.setText("效果一般");
			} else {
				effectLabel.setText("效果很好");
			}
			break;

		case R.id.sideEffectBar:

			if (rating <= 2) {
				sideEffectLabel.setText("副作用很大");
			} else if (rating > 2 && rating < 4) {
				sideEffectLabel.setText("副作用一般");
			} else {
				sideEffectLabel.setText("副作用很小");
			}
			break;

		case R.id.priceBar:

			if (rating <= 2) {
				priceLabel.setText("价格不合理");
			} else if (rating > 2 && rating < 4) {
				priceLabel.setText("价格一般");
			} else {
				priceLabel.setText("价格合理");
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Same reset as a returned evaluation, but only the comments are reloaded, not the detail.
		pageIndex = 1;
		if (discussList != null)
			discussList.clear();
		
		loadComments(pageIndex++);
	}


	/** The evaluations, newest first. */
	static class DiscussAdapter extends BaseAdapter {
		private final MedicalInfoActivity activity;

		DiscussAdapter(MedicalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// Reads the activity's current array on every call, so clearing or growing it shows
			// after notifyDataSetChanged.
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
			// Inflates only when no recycled row is given; otherwise the old row's two text views
			// are overwritten.
			if (convertView == null)
				convertView = LayoutInflater.from(activity).inflate(R.layout.medical_list_item, parent, false);
			// Each row is read as a JSON object with uname, effect, side_effect, price and
			// content. A missing score is concatenated as the text null.
			JSONObject row = activity.discussList.getJSONObject(position);
			((TextView) convertView.findViewById(R.id.item_title)).setText(row.getString("uname")
					+ "  效果 " + row.getString("effect") + "  副作用 " + row.getString("side_effect")
					+ "  价格 " + row.getString("price"));
			((TextView) convertView.findViewById(R.id.item_detail)).setText(row.getString("content"));
			return convertView;
		}
	}

	/** msg.obj is the medicine's detail; otherwise msg.what is 1 while more comments remain. */
	static class MedicalInfoHandler extends Handler {
		private final MedicalInfoActivity activity;

		MedicalInfoHandler(MedicalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A detail message carries the data object in obj, while comment messages leave obj
			// unset, so a null obj selects the comment branch.
			if (msg.obj != null) {
				activity.detailData = (JSONObject) msg.obj;
				showDetail(activity);
			} else {
				// arg1 is the count field of the comment reply, or 0 when the status was not 1.
				activity.discussCountView.setText("共" + msg.arg1 + "条评论");
				activity.discussCountView.setVisibility(View.VISIBLE);
				activity.commentAdapter.notifyDataSetChanged();
				// Load-more stays on only while the last page reply posted what 1; stopLoadMore
				// ends the pending load either way.
				activity.commentList.setPullLoadEnable(msg.what == 1);
				activity.commentList.stopLoadMore();
			}
			// Runs for every message, detail or comment; after the first, dismissProgress finds
			// the field null and does nothing.
			dismissProgress(activity);
		}
	}

	static class MedicalDetailCallback implements ResponseCallback {
		private final MedicalInfoActivity activity;

		MedicalDetailCallback(MedicalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only a status of 1 is parsed. Any other status, or a code other than 1, skips the
			// handler and just closes the dialog.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			if (json != null && json.getIntValue("code") == 1)
				activity.handler.obtainMessage(0, json.getJSONObject("data")).sendToTarget();
			else
				dismissProgress(activity);
		}
	}

	static class MedicalDiscussCallback implements ResponseCallback {
		private final MedicalInfoActivity activity;
		private final int page;

		MedicalDiscussCallback(MedicalInfoActivity activity, int page) {
			this.activity = activity;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Passes the reply, the shared list and this request's page number to addPage; its
			// boolean result becomes msg.what.
			boolean more = ProviderListAdapter.addPage(status, body, activity.discussList, page);
			// The body is parsed again here only to read the total comment count; a status other
			// than 1 gives 0.
			int count = status == 1 ? JSON.parseObject(body).getIntValue("count") : 0;
			// obj stays null, which is how handleMessage tells this message from a detail message.
			activity.handler.obtainMessage(more ? 1 : 0, count, 0).sendToTarget();
		}
	}

	/** Evaluates the medicine; a sent evaluation comes back as result 152. */
	static class MedicalInfoRightListener implements View.OnClickListener {
		private final MedicalInfoActivity activity;

		MedicalInfoRightListener(MedicalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes the name and id to the evaluation screen, using 152 as the request code, the
			// same number onActivityResult expects as the result code.
			activity.startActivityForResult(new Intent(activity, EvaluationMedicalActivity.class)
					.putExtra("medical_name", activity.medicineTitle).putExtra("key_id", activity.medicineId), 152);
		}
	}

	static class MedicalInfoBackListener implements View.OnClickListener {
		private final MedicalInfoActivity activity;

		MedicalInfoBackListener(MedicalInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
