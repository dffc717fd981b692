/*
 * Shows the user's avatar and name as a card on the main screen. onCreateView inflates the card,
 * registers ProfileReceiver for the login, user and picture broadcasts and asks ApiClient for the
 * user's profile. UserInfoRequestListener parses the reply and, on success, posts the profile's
 * data object to ProfileHandler, which sets the name and loads the avatar through ImageLoader. A
 * tap on the avatar or on the profile row opens SelfActivity, or LoginActivity when nobody is
 * logged in. The receiver is unregistered in onDestroy.
 */
package cn.selbelor.bhrw.app;

import android.app.Activity;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.self.SickDialog;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.alibaba.fastjson.JSONArray;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {

	String picUrl;
	TextView nameView;
	RoundImageView avatarView;
	private LinearLayout profileLayout;
	SickDialog sickDialog;
	String tag = "";
	ImageLoader imageLoader;
	JSONArray loader;
	UserSession rightManager;
	List items;
	DisplayImageOptions userManager;

	/**
	 * A Handler made with no arguments is bound to the looper of the thread that builds the
	 * fragment, so replies from the network callback are applied there.
	 */
	Handler handler = new ProfileHandler(this);

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment; the stored section number is always 1.
	 */
	public static MainFragment newInstance(int sectionNumber) {
		// The sectionNumber argument is ignored; the stored value is always 1.
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast makes this fragment usable only inside MainActivity; any other host throws
		// ClassCastException.
		super.onAttach(activity);
		((MainActivity) activity).restoreSectionTitle(getArguments().getInt(
				ARG_SECTION_NUMBER));
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Clears any target fragment; -1 is the request code passed with the null target.
		setTargetFragment(null, -1);
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.activity_self, container,
				false);
		avatarView = (RoundImageView) rootView.findViewById(R.id.avatar);
		nameView = (TextView) rootView.findViewById(R.id.name);

		profileLayout = (LinearLayout) rootView.findViewById(R.id.profile);

		rightManager = new UserSession(this.getActivity());

		userManager = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();

		avatarView.setOnClickListener(new ProfileClickListener(this));
		profileLayout.setOnClickListener(new ProfileClickListener(this));
		receiver = new ProfileReceiver(MainFragment.this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.PICCHANGE");
		getActivity().registerReceiver(receiver, filter);

		// User info is fetched each time the view is created. loadUserInfo issues the same request
		// for later refreshes.
		ApiClient.getInstance().getUserInfo(new UserInfoRequestListener(this));

		return rootView;
	}

	private ProfileReceiver receiver;

	/**
	 * The refresh path, used by ProfileReceiver; it issues the same request as onCreateView.
	 */
	public final void loadUserInfo() {
		ApiClient.getInstance().getUserInfo(new UserInfoRequestListener(this));
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		getActivity().unregisterReceiver(receiver);

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MainFragment");
	}

	/** Puts the user of a profile reply (msg.obj, its data) on the card. */
	static class ProfileHandler extends Handler {
		final MainFragment fragment;

		ProfileHandler(MainFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject user = (JSONObject) msg.obj;
			// optString gives "" for a missing key, so the name is blanked rather than left
			// unchanged.
			fragment.nameView.setText(user.optString("uname"));
			fragment.picUrl = user.optString("avatar");
			fragment.imageLoader.displayImage(fragment.picUrl, fragment.avatarView,
					fragment.userManager);
		}
	}

	/** Opens the user's own page, or the login while nobody is logged in. */
	static class ProfileClickListener implements View.OnClickListener {
		final MainFragment fragment;

		ProfileClickListener(MainFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			// Checked at tap time, so a login made after the view was created is taken into
			// account.
			boolean in = ApiClient.getInstance().isLoggedIn();
			fragment.startActivity(new Intent(fragment.getActivity(),
					in ? SelfActivity.class : LoginActivity.class));
		}
	}

	/** Reloads the card when the user, the login or the picture changes. */
	static class ProfileReceiver extends BroadcastReceiver {
		final MainFragment fragment;

		ProfileReceiver(MainFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			fragment.loadUserInfo();
		}
	}

	/** Hands the user of a successful profile reply to the handler. */
	static class UserInfoRequestListener implements ResponseCallback {
		final MainFragment fragment;

		UserInfoRequestListener(MainFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * Both the status and the body's "code" must be 1. A null or malformed body, or a missing
		 * "data" object, throws inside the try and is swallowed, leaving the card unchanged.
		 */
		public void execute(int status, String body, List<Cookie> cookies) {
			try {
				JSONObject json = new JSONObject(body);
				if (status == 1 && json.optInt("code") == 1)
					fragment.handler.obtainMessage(1, json.getJSONObject("data")).sendToTarget();
			} catch (Exception e) {
			}
		}
	}
}
