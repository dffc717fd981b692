package cn.selbelor.bhrw.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.selbelor.bhrw.widget.RoundImageView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile card for one user. The launching intent must carry extras, including "uid", "user_img"
 * and "user_name".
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

	String uid;
	com.a.a.e json;
	ArrayList<String> medicineList;

	MyProgressDialog progressDialog;
	int followState;

	List<List<Doctor>> doctorGroups = new ArrayList<List<Doctor>>();
	private String userImage;
	private String userName;

	Context context;
	private boolean loading = false;

	d_2 userManager;
	f_2 imageLoader;


	// Builds a Doctor from the "doctor" object and joins the "medicine" names with commas
	Doctor parseDoctor(com.a.a.e doctorJson) {
		Doctor doctor = new Doctor();
		com.a.a.b_2 medicines = doctorJson.d("medicine");
		String medicineString;
		if (medicines != null) {
			medicineString = "";
			// Names are joined in array order: two entries "A" and "B" give "A,B". An empty or
			// absent array gives "".
			for (int index = 0; index < medicines.size(); index++) {
				if (index == 0) {
					medicineString = medicines.a(index).i("medicine_name");
				} else {
					medicineString = medicineString + "," + medicines.a(index).i("medicine_name");
				}
			}
		} else {
			medicineString = "";
		}
		doctor.setCtime(doctorJson.c("doctor").g("ctime"));
		doctor.setHospital_name(doctorJson.c("doctor").i("hospital_name"));
		doctor.setDoctor_name(doctorJson.c("doctor").i("doctor_name"));
		doctor.setMedicineString(medicineString);
		return doctor;
	}

	/**
	 * Reuses one dialog while it exists. dismissProgressDialog clears the reference, so the next
	 * call here creates a fresh dialog.
	 */
	private void showProgressDialog() {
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
			intent.setClass(context, ReplyCountActivity.class);
			intent.putExtra("fuid", uid);
			startActivity(intent);
			break;
		case R.id.ll_usercard_replyed:
			intent.setClass(context, PostCountActivity.class);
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
			startActivity(intent);		
			break;
		case R.id.usercard_follow_layout:
			// The progress dialog is shown before either request is sent.
			showProgressDialog();
			// followState 0 sends a follow request. Any other value sends an unfollow request.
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
		this.userManager = ConfigHolder.getOptions();
		this.imageLoader = f_2.a();
		// getExtras() returns null when the intent has no extras, so starting this activity
		// without extras throws NullPointerException here.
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
		postLayout = (LinearLayout) findViewById(2131100116);
		talkHistoryLayout = (LinearLayout) findViewById(R.id.usercard_talkhistory_layout);
		talkButton = (Button) findViewById(R.id.usercard_talk_layout);
		followButton = (Button) findViewById(R.id.usercard_follow_layout);
		shareButton = (Button) findViewById(R.id.usercard_share_layout);
		replyLayout = (LinearLayout) findViewById(R.id.ll_usercard_replyed);
		talkLayout = (LinearLayout) findViewById(R.id.ll_usercard_post);

		doctorListView = (CustomExpandableListView) findViewById(R.id.user_doctor);
		
		// uid is read from the intent, and a null value goes unchanged into the request and into
		// every "fuid" extra.
		uid = getIntent().getStringExtra("uid");

		talkButton.setOnClickListener(this);
		followButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		replyLayout.setOnClickListener(this);
		talkLayout.setOnClickListener(this);
		talkHistoryLayout.setOnClickListener(this);

		// The dialog is shown before the card request starts.
		showProgressDialog();
		ApiClient.getInstance().requestUserCard(uid,
				new UserCardCallback(this));		
		setLeftBtnClickedListener(new BackClickListener(this));
	}

	/**
	 * This field initializer runs at construction, before onCreate.
	 */
	Handler handler = new UserInfoHandler(this);
}
