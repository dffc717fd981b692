package cn.selbelor.bhrw.HomeTab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.CollectCountActivity;
import cn.selbelor.bhrw.self.SelfActivity;
import cn.selbelor.bhrw.setting.LoginActivity;
import cn.selbelor.bhrw.setting.SettingActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.AppConfig;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Mine tab, showing the user's name, avatar and detail, with links to the account, favourites and
 * settings screens.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	private String param;
	private View rootView;
	private LinearLayout settingLayout, selfLayout, infoLayout, collectLayout;
	RoundImageView avatarView;
	private TextView nameText, detailText;
	private LinearLayout accountLayout;
	private ImageView vipBadge;
	private Intent intent;
	private BaseActivity activity;
	UserSession userInfo;
	DisplayImageOptions imageOptions;
	ImageLoader imageLoader;
	private MineReceiver loginReceiver = null;

	public static MineFragment newInstance(String param) {
		MineFragment fragment = new MineFragment();
		Bundle args = new Bundle();
		args.putString("param1", param);
		fragment.setArguments(args);
		return fragment;
	}

	public MineFragment() {

	}

	/**
	 * This does anything only while logged in. Each field is overwritten only when the session
	 * value is non-empty, so an empty value leaves the current text or image in place. It needs
	 * the views and imageLoader from onCreateView.
	 */
	final void refreshUserInfo() {
		userInfo = new UserSession(getActivity());
		String name = userInfo.getUserName();
		String detail = userInfo.getDetail();
		String avatar = userInfo.getAvatarUrl();
		if (ApiClient.getInstance().isLoggedIn()) {
			if (!TextUtils.isEmpty(name)) {
				nameText.setText(name);
			}
			if (!TextUtils.isEmpty(avatar)) {
				imageLoader.displayImage(avatar, avatarView, imageOptions);
			}
			if (!TextUtils.isEmpty(detail)) {
				detailText.setText(detail);
			}
		}
	}

	/**
	 * A case that breaks falls through to the login toast below, and a case that returns skips it.
	 * Tapping the account row while logged out opens LoginActivity and also shows the toast.
	 * Tapping favourites while logged out shows only the toast. The info row and the avatar reach
	 * default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mineAccountLayout:
			if (ApiClient.getInstance().isLoggedIn()) {
				intent = new Intent();
				intent.setClass(getActivity(), SelfActivity.class);
				startActivity(intent);
			} else {
				getActivity().startActivity(
						new Intent(getActivity(), LoginActivity.class));
				break;
			}
			return;
		case R.id.mineCollectLayout:
			if (ApiClient.getInstance().isLoggedIn()) {
				intent = new Intent();
				intent.setClass(getActivity(), CollectCountActivity.class);
				startActivity(intent);
			} else {
				break;
			}
			return;
		case R.id.mineSettingLayout:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			return;
		default:
			return;
		}

		Toast.makeText(getActivity(), "抱歉！您还未登陆，请先登陆！", Toast.LENGTH_SHORT)
				.show();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param = getArguments().getString("param1");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.frag_self, container, false);
		accountLayout = (LinearLayout) rootView
				.findViewById(R.id.mineAccountLayout);

		accountLayout.setOnClickListener(this);

		vipBadge = (ImageView) rootView.findViewById(R.id.mineVipBadge);
		// The badge is shown only when latestVersionCode exceeds versionCode. INVISIBLE rather
		// than GONE keeps the space it takes in the layout.
		if (Integer.valueOf(AppConfig.latestVersionCode) > AppConfig.versionCode) {
			vipBadge.setVisibility(View.VISIBLE);
		} else {
			vipBadge.setVisibility(View.INVISIBLE);
		}

		activity = (BaseActivity) getActivity();
		activity.clearRightBtn();
		activity.setCenterTitle(R.string.self);

		imageOptions = ConfigHolder.getDisplayOptions();
		imageLoader = ImageLoader.getInstance();
		// This looks up the same id as accountLayout, so the listener set later is the same one
		// again.
		selfLayout = (LinearLayout) rootView
				.findViewById(R.id.mineAccountLayout);

		infoLayout = (LinearLayout) rootView.findViewById(R.id.mineInfoLayout);

		collectLayout = (LinearLayout) rootView
				.findViewById(R.id.mineCollectLayout);
		settingLayout = (LinearLayout) rootView
				.findViewById(R.id.mineSettingLayout);

		avatarView = (RoundImageView) rootView
				.findViewById(R.id.mineAvatarImageImgView);

		nameText = (TextView) rootView.findViewById(R.id.mineNameTxt);
		detailText = (TextView) rootView.findViewById(R.id.mineVipTagTxt);

		selfLayout.setOnClickListener(this);
		infoLayout.setOnClickListener(this);
		collectLayout.setOnClickListener(this);
		avatarView.setOnClickListener(this);
		settingLayout.setOnClickListener(this);

		// This must run after the views, imageOptions and imageLoader above are assigned.
		refreshUserInfo();
		loginReceiver = new MineReceiver(this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.PICCHANGE");
		// The receiver is registered on the activity, and onDestroy unregisters it from that same
		// activity.
		getActivity().registerReceiver(loginReceiver, filter);
		return rootView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// loginReceiver stays null if onCreateView never ran.
		if (loginReceiver != null) {
			getActivity().unregisterReceiver(loginReceiver);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.Fragment#onHiddenChanged(boolean)
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// The activity hides and shows tabs, so the title bar is restored here instead of in
		// onCreateView.
		if (!hidden) {
			activity.clearRightBtn();
			activity.setCenterTitle(R.string.self);
		}
	}


	/** A login or a new avatar shows the session's user; a logout shows the login prompt again. */
	static class MineReceiver extends BroadcastReceiver {
		private final MineFragment fragment;

		MineReceiver(MineFragment fragment, byte unused) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ApiClient.getInstance().isLoggedIn()) {
				fragment.refreshUserInfo();
			} else {
				fragment.nameText.setText(R.string.login_regist_onClick);
				fragment.detailText.setText("");
				fragment.avatarView.setImageResource(R.drawable.default_avatar);
			}
		}
	}
}
