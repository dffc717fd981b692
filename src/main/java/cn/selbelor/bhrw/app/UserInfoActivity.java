/*
 * Shows one user's card for the uid passed in the intent and lets the viewer follow, message or
 * browse that user. onCreate binds the views and requests the card; UserCardCallback stores the
 * reply's data object, the follow state and one doctor group per record in the "weiba" array, then
 * sends message 1 so UserInfoHandler fills the views and gives the expandable list a
 * DoctorGroupAdapter, which reads those same fields. Follow and unfollow replies set followState,
 * send message 2, which only relabels the button, and broadcast a follow change. A progress dialog
 * covers each request until its callback runs.
 */
package cn.selbelor.bhrw.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.customview.CustomExpandableListView;
import cn.selbelor.bhrw.message.TalkActitivity;
import cn.selbelor.bhrw.message.TalkhistoryActitivity;
import cn.selbelor.bhrw.self.PostCountActivity;
import cn.selbelor.bhrw.self.ReplyCountActivity;
import cn.selbelor.bhrw.self.bean.Doctor;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/**
 * Acts as the click listener for its own buttons and rows, dispatched by view id in onClick.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	RoundImageView avatarView;
	private TextView nameView;
	TextView genderView;
	TextView ageView;
	TextView hospitalView;
	TextView postCountView;
	TextView replyCountView;
	TextView fansCountView;
	Button followButton;
	private LinearLayout postLayout;
	private LinearLayout talkHistoryLayout;
	private LinearLayout replyLayout;
	private LinearLayout talkLayout;
	CustomExpandableListView doctorListView;
	
	private Button talkButton;
	private Button shareButton;
	
	UserInfoPresenter presenter;

	/**
	 * Read from the intent extra "uid" and passed on as "fuid" or "from_uid" to the screens it
	 * opens.
	 */
	String uid;
	/**
	 * The reply's data object; null until the first card arrives, and read by both the handler and
	 * the adapter.
	 */
	JSONObject json;
	ArrayList<String> medicineList;

	MyProgressDialog progressDialog;
	/**
	 * 0 makes a tap follow and any other value unfollow; the button shows the unfollow label only
	 * for 1.
	 */
	int followState;

	/**
	 * One inner list per record, each holding a single Doctor; group positions line up with the
	 * json "weiba" array.
	 */
	List<List<Doctor>> doctorGroups = new ArrayList<List<Doctor>>();
	/**
	 * Start from the intent extras and are replaced by the card's values; the talk screens receive
	 * them.
	 */
	private String userImage;
	private String userName;

	Context context;
	private boolean loading = false;

	DisplayImageOptions userManager;
	ImageLoader imageLoader;


	// Builds a Doctor from the "doctor" object and joins the "medicine" names with commas
	Doctor parseDoctor(JSONObject doctorJson) {
		Doctor doctor = new Doctor();
		JSONArray medicines = doctorJson.getJSONArray("medicine");
		String medicineString;
		// For medicines A, B and C this yields "A,B,C"; an absent array gives an empty string.
		if (medicines != null) {
			medicineString = "";
			for (int index = 0; index < medicines.size(); index++) {
				if (index == 0) {
					medicineString = medicines.getJSONObject(index).getString("medicine_name");
				} else {
					medicineString = medicineString + "," + medicines.getJSONObject(index).getString("medicine_name");
				}
			}
		} else {
			medicineString = "";
		}
		// Each record must carry a "doctor" object, read here for date, hospital and doctor name.
		doctor.setCtime(doctorJson.getJSONObject("doctor").getLongValue("ctime"));
		doctor.setHospital_name(doctorJson.getJSONObject("doctor").getString("hospital_name"));
		doctor.setDoctor_name(doctorJson.getJSONObject("doctor").getString("doctor_name"));
		doctor.setMedicineString(medicineString);
		return doctor;
	}

	private void showProgressDialog() {
		// Reuses an existing dialog; after a dismiss the field is null, so the next show creates a
		// fresh one.
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);
		}
		progressDialog.show();
	}

	void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ll_usercard_post:
			intent.setClass(context, PostCountActivity.class);
			intent.putExtra("fuid", uid);
			startActivity(intent);
			break;
		case R.id.ll_usercard_replyed:
			intent.setClass(context, ReplyCountActivity.class);
			intent.putExtra("fuid", uid);
			startActivity(intent);
			break;
		case R.id.usercard_talkhistory_layout:
			intent.setClass(context, TalkhistoryActitivity.class);
			intent.putExtra("fuid", uid);
			intent.putExtra("user_img", userImage);
			intent.putExtra("user_name",userName);
			intent.putExtra("createDate", 0);
			startActivity(intent);		
			break;
		case R.id.usercard_talk_layout:
			intent.setClass(context,TalkActitivity.class);
			intent.putExtra("from_uid", uid);
			intent.putExtra("user_img", userImage);
			intent.putExtra("user_name", userName);
			startActivity(intent);		
			break;
		case R.id.usercard_follow_layout:
			// The dialog stays up until the follow or unfollow callback dismisses it.
			showProgressDialog();
			if (followState == 0) {
				ApiClient.getInstance().follow(uid,
						new FollowCallback(this));
			} else {
				ApiClient.getInstance().unfollow(uid,
						new UnfollowCallback(this));
			}
			break;
		case R.id.usercard_share_layout:
			Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		case R.id.ll_usercard_followed:
			Toast.makeText(context, "暂未开放，敬请期待！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_activity);
		this.context = this;
		this.userManager = ConfigHolder.getDisplayOptions();
		this.imageLoader = ImageLoader.getInstance();
		// getExtras must not be null, so callers must start this screen with extras.
		this.userImage = getIntent().getExtras().getString("user_img");
		this.userName = getIntent().getExtras().getString("user_name");
		setLeftIcon(R.drawable.ic_left_back);

		ageView = (TextView) findViewById(R.id.tv_userinfo_age);
		nameView = (TextView) findViewById(R.id.tv_userinfo_name);
		genderView = (TextView) findViewById(R.id.tv_userinfo_gender);
		hospitalView = (TextView) findViewById(R.id.tv_userinfo_hospital);
		avatarView = (RoundImageView) findViewById(R.id.iv_userinfo_avatar);
				
		postCountView = (TextView) findViewById(R.id.tv_usercard_post_count);
		replyCountView = (TextView) findViewById(R.id.tv_usercard_replyed_count);
		fansCountView = (TextView) findViewById(R.id.tv_usercard_followed_count);
		postLayout = (LinearLayout) findViewById(R.id.ll_usercard_followed);
		talkHistoryLayout = (LinearLayout) findViewById(R.id.usercard_talkhistory_layout);
		talkButton = (Button) findViewById(R.id.usercard_talk_layout);
		followButton = (Button) findViewById(R.id.usercard_follow_layout);
		shareButton = (Button) findViewById(R.id.usercard_share_layout);
		replyLayout = (LinearLayout) findViewById(R.id.ll_usercard_replyed);
		talkLayout = (LinearLayout) findViewById(R.id.ll_usercard_post);

		doctorListView = (CustomExpandableListView) findViewById(R.id.user_doctor);
		
		uid = getIntent().getStringExtra("uid");

		talkButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		talkLayout.setOnClickListener(this);
		talkHistoryLayout.setOnClickListener(this);

		// The dialog shows until UserCardCallback runs, which dismisses it first on every outcome.
		showProgressDialog();
		ApiClient.getInstance().requestUserInfo(uid,
				new UserCardCallback(this));		
		setLeftBtnClickedListener(new BackClickListener(this));
	}

	/**
	 * Built with the activity, so it runs on the thread that constructs it; callbacks post here to
	 * change the views.
	 */
	Handler handler = new UserInfoHandler(this);

	/** Not used yet. */
	static class UserInfoPresenter {
	}

	/** The card: the person, the counts, the disease records with their doctors and medicines. */
	static class UserCardCallback implements ResponseCallback {
		final UserInfoActivity activity;

		UserCardCallback(UserInfoActivity activity) {
			this.activity = activity;
		}

		/**
		 * Dismisses first so a failed reply does not leave the dialog showing.
		 */
		public void execute(int status, String body, List<Cookie> cookies) {
			activity.dismissProgressDialog();
			JSONObject reply = null;
			try {
				// A body that does not parse leaves reply null, which the check below treats as a
				// failure.
				reply = JSON.parseObject(body);
			} catch (Exception e) {
			}
			if (status != ApiClient.STATUS_OK || reply == null || reply.getIntValue("code") != 1) {
				Toast.makeText(activity, R.string.social_load_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			activity.json = reply.getJSONObject("data");
			activity.followState = activity.json.getIntValue("follow_state");
			activity.medicineList = new ArrayList<String>();
			// Cleared so a repeated reply does not stack duplicate groups onto the old ones.
			activity.doctorGroups.clear();
			// The data object must contain a "weiba" array; each element becomes its own group
			// with one Doctor and one medicine entry.
			JSONArray weiba = activity.json.getJSONArray("weiba");
			for (int i = 0; i < weiba.size(); i++) {
				List<Doctor> doctors = new ArrayList<Doctor>();
				Doctor doctor = activity.parseDoctor(weiba.getJSONObject(i));
				doctors.add(doctor);
				activity.medicineList.add(doctor.getMedicineString());
				activity.doctorGroups.add(doctors);
			}
			activity.handler.sendEmptyMessage(1);
		}
	}

	/** 1 shows the card; 2 shows the follow state. */
	static class UserInfoHandler extends Handler {
		final UserInfoActivity activity;

		UserInfoHandler(UserInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			UserInfoActivity a = activity;
			// Runs for every message, so both the card and a follow change relabel the button.
			a.followButton.setText(a.followState == 1 ? R.string.social_unfollow : R.string.social_follow);
			// Message 2 stops here, leaving the rest of the card untouched.
			if (msg.what != 1)
				return;
			JSONObject person = a.json.getJSONObject("person");
			a.userName = person.getString("uname");
			a.userImage = person.getString("avatar");
			a.setCenterTitle(a.userName);
			a.nameView.setText(a.userName);
			// Sex "1" shows the male label, any other value the female one.
			a.genderView.setText("1".equals(person.getString("sex")) ? "男" : "女");
			a.ageView.setText(person.getString("birthday") + "岁");
			JSONArray weiba = a.json.getJSONArray("weiba");
			// The first record's hospital_name is shown when there is a record; with none, the
			// person's weiba_name.
			a.hospitalView.setText(weiba.size() > 0 ? weiba.getJSONObject(0).getString("hospital_name")
					: person.getString("weiba_name"));
			a.postCountView.setText(a.json.getString("count"));
			a.replyCountView.setText(a.json.getString("reply_count"));
			a.fansCountView.setText(a.json.getJSONObject("people").getString("fans"));
			// Without an avatar URL the view keeps whatever image the layout gives it.
			if (a.userImage != null && a.userImage.length() > 0)
				a.imageLoader.displayImage(a.userImage, a.avatarView, a.userManager);
			// A fresh adapter per card message, reading doctorGroups and json at draw time.
			a.doctorListView.setAdapter(new DoctorGroupAdapter(a));
		}
	}

	/** A group per disease record, its doctor and medicines as the child. */
	static class DoctorGroupAdapter extends BaseExpandableListAdapter {
		final UserInfoActivity activity;

		DoctorGroupAdapter(UserInfoActivity activity) {
			this.activity = activity;
		}

		public int getGroupCount() {
			return activity.doctorGroups.size();
		}

		public int getChildrenCount(int group) {
			// Always 1, as UserCardCallback builds the groups.
			return activity.doctorGroups.get(group).size();
		}

		public Object getGroup(int group) {
			// Reads the title from json by the same index, relying on doctorGroups and the weiba
			// array having the same order and length.
			return activity.json.getJSONArray("weiba").getJSONObject(group).getString("weiba_name");
		}

		public Object getChild(int group, int child) {
			return activity.doctorGroups.get(group).get(child);
		}

		public long getGroupId(int group) {
			return group;
		}

		public long getChildId(int group, int child) {
			return child;
		}

		/**
		 * Ids are plain positions, which change when the data is rebuilt.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public View getGroupView(int group, boolean expanded, View convertView, ViewGroup parent) {
			TextView view = new TextView(activity);
			// Padding values are raw pixels, not dp.
			view.setPadding(48, 16, 16, 16);
			view.setText((String) getGroup(group));
			return view;
		}

		public View getChildView(int group, int child, boolean last, View convertView, ViewGroup parent) {
			Doctor doctor = activity.doctorGroups.get(group).get(child);
			TextView view = new TextView(activity);
			view.setPadding(64, 8, 16, 8);
			// Two lines: doctor and hospital, then the comma-joined medicines.
			view.setText(doctor.getDoctor_name() + "  " + doctor.getHospital_name() + "\n"
					+ doctor.getMedicineString());
			return view;
		}

		public boolean isChildSelectable(int group, int child) {
			return false;
		}
	}

	/** Follow and unfollow: on success the state flips and the user lists are told. */
	static class FollowCallback implements ResponseCallback {
		final UserInfoActivity activity;
		/**
		 * The followState set on success: 1 after follow, 0 after unfollow through
		 * UnfollowCallback.
		 */
		final int state;

		FollowCallback(UserInfoActivity activity) {
			this(activity, 1);
		}

		FollowCallback(UserInfoActivity activity, int state) {
			this.activity = activity;
			this.state = state;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			activity.dismissProgressDialog();
			JSONObject reply = null;
			try {
				reply = JSON.parseObject(body);
			} catch (Exception e) {
			}
			if (status != ApiClient.STATUS_OK || reply == null || reply.getIntValue("code") != 1) {
				// Shows the server's msg when the body parsed, otherwise the generic load-failure
				// text.
				Toast.makeText(activity, reply == null ? activity.getString(R.string.social_load_fail)
						: reply.getString("msg"), Toast.LENGTH_SHORT).show();
				return;
			}
			activity.followState = state;
			activity.handler.sendEmptyMessage(2);
			// Broadcast only on success, after the state is stored.
			activity.sendBroadcast(new Intent("cn.selbelor.bhrw.FRIENDE_FOLLOW_CHANGE"));
		}
	}

	/**
	 * Same handling as FollowCallback, with 0 as the state stored on success.
	 */
	static class UnfollowCallback extends FollowCallback {
		UnfollowCallback(UserInfoActivity activity) {
			super(activity, 0);
		}
	}

	/**
	 * Wired to the title bar's left button in onCreate; it closes this screen.
	 */
	static class BackClickListener implements View.OnClickListener {
		final UserInfoActivity activity;

		BackClickListener(UserInfoActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
