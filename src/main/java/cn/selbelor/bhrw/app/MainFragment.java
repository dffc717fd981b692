package cn.selbelor.bhrw.app;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.SickDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.widget.RoundImageView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.umeng.b.g_2;

import java.util.List;

/**
 * Shows the current user's avatar and name. It refreshes on login-state, current-user and
 * picture-change broadcasts.
 */
public class MainFragment extends Fragment implements View.OnClickListener {

	String picUrl;
	TextView nameView;
	RoundImageView avatarView;
	private LinearLayout profileLayout;
	SickDialog sickDialog;
	String tag = "";
	f_2 imageLoader;
	com.a.a.b_2 loader;
	UserSession rightManager;
	List items;
	d_2 userManager;

	Handler handler = new ProfileHandler(this);

	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";

	/**
	 * Returns a new instance of this fragment; the stored section number is always 1.
	 */
	public static MainFragment newInstance(int sectionNumber) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be MainActivity or this cast throws ClassCastException. The stored
		// argument is always 1, so the host title becomes the reminders string.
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

		setTargetFragment(null, -1);
		// Inflate the layout for this fragment

		View rootView = inflater.inflate(R.layout.activity_self, container,
				false);
		avatarView = (RoundImageView) rootView.findViewById(R.id.avatar);
		nameView = (TextView) rootView.findViewById(R.id.name);

		profileLayout = (LinearLayout) rootView.findViewById(R.id.profile);

		rightManager = new UserSession(this.getActivity());

		userManager = ConfigHolder.getOptions();
		imageLoader = f_2.a();

		avatarView.setOnClickListener(new AvatarClickListener(this));
		profileLayout.setOnClickListener(new ProfileClickListener(this));
		// The receiver is registered on the host activity, so onDestroy must unregister it through
		// that same activity.
		receiver = new ProfileReceiver(MainFragment.this, (byte) 0);
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.selbelor.bhrw.app.LOGIN_STATE_CHANGE_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.CURRENTUSER_ACTION");
		filter.addAction("cn.selbelor.bhrw.app.PICCHANGE");
		getActivity().registerReceiver(receiver, filter);

		// User info is fetched each time the view is created. loadUserInfo issues the same request
		// with a different listener for later refreshes.
		ApiClient.getInstance().fetchUserInfo(new ProfileLoadListener(this));

		return rootView;
	}

	private ProfileReceiver receiver;

	public final void loadUserInfo() {
		ApiClient.getInstance().fetchUserInfo(new UserInfoRequestListener(this));
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

		// getActivity() is dereferenced here, so this relies on the fragment still having its host
		// when destroyed.
		getActivity().unregisterReceiver(receiver);

	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onResume under the name "MainFragment".
		g_2.b("MainFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		g_2.a("MainFragment");
	}
}
