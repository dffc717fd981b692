/*
 * Lists the community boards for the user id passed as fuid, and opens CommunityThread with the
 * tapped board. onCreate reads the id, starts the request right away (before the view exists) and
 * registers a receiver for the follow-change broadcast. onCreateView shows the progress dialog and
 * binds items to a WeibaListAdapter. A successful reply is parsed into responseData, and
 * RefreshListRunnable, posted to uiHandler, rebuilds items and the empty view. A failure reaches
 * the handler as message 4 instead.
 */
package cn.selbelor.bhrw.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.cookie.Cookie;

/***
 * 广场——社区——全部
 * 
 */
public class TotalFragment extends Fragment implements AdapterView.OnItemClickListener {

	ListView listView = null;
	WeibaListAdapter listAdapter;
	LinearLayout emptyLayout;
	TextView emptyView;
	private SharedPreferences preferences = null;
	ArrayList<ForumItem> items = new ArrayList<ForumItem>();

	private FollowChangeReceiver followReceiver = null;

	JSONArray responseData;
	MyProgressDialog progressDialog;
	private String userId = "";

	/**
	 * param1 is stored as "fuid"; "param2" is always null.
	 */
	public static TotalFragment newInstance(String param1, String param2) {
		TotalFragment fragment = new TotalFragment();
		Bundle args = new Bundle();
		args.putString("fuid", param1);
		args.putString("param2", null);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 加载微吧数据
	 * 
	 */
	final void loadData() {
		// userId is read when the call is made; onCreate sets it from the arguments first.
		ApiClient.getInstance().getWeibaList(userId, new LoadWeibaListCallback(this));
	}

	/**
	 * Created along with the fragment, so its messages and posted runnables run on the thread that
	 * built the fragment.
	 */
	Handler uiHandler = new TotalFragmentHandler(this);

	/**
	 * 隐藏进度条
	 */
	static void dismissProgress(TotalFragment fragment) {
		// The field is nulled after dismissal, so a second call does nothing.
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	/**
	 * 解析返回数据并刷新列表
	 */
	static void parseResponse(TotalFragment fragment, String response) {
		try {
			// items is emptied here and refilled only in RefreshListRunnable, so each load
			// rebuilds the list instead of appending to it.
			fragment.responseData = JSON.parseObject(response).getJSONArray("data");
			if (fragment.items != null) {
				fragment.items.clear();
			}
			fragment.uiHandler.post(new RefreshListRunnable(fragment));
		} catch (JSONException e) {
			// A body without a readable data array lands here and takes the same path as a failed
			// request.
			fragment.uiHandler.sendEmptyMessage(4);
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// This needs the arguments that newInstance sets.
		userId = getArguments().getString("fuid");
		loadData();
		followReceiver = new FollowChangeReceiver(this);
		IntentFilter ift = new IntentFilter();
		ift.addAction("cn.selbelor.bhrw.FOLLOW_CHANGE");
		// The receiver stays registered for the fragment's whole life, and onDestroy unregisters
		// it.
		getActivity().registerReceiver(followReceiver, ift);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		userId = getArguments().getString("fuid");
		View view = inflater.inflate(R.layout.weiba_community_total, container, false);
		emptyLayout = (LinearLayout) view.findViewById(R.id.weibalistEmptyView);
		emptyView = (TextView) view.findViewById(R.id.weibalistEmpty_text_tv);
		listView = (ListView) view.findViewById(R.id.list_view);
		
			// The dialog is dismissed by RefreshListRunnable or by message 4.
			if (progressDialog == null) {
				progressDialog = MyProgressDialog.createDialog(getActivity());
			}
			progressDialog.show();
			
			preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			
			listAdapter = new WeibaListAdapter(getActivity(), items, userId, 1);
			listView.setAdapter(listAdapter);
			listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			Intent intent = new Intent(getActivity(), CommunityThread.class);
			Bundle bundle = new Bundle();
			// A position beyond the adapter's items throws IndexOutOfBoundsException, which only
			// shows a toast.
			ForumItem item = listAdapter.getForumItem(position);
			bundle.putString("fuid", userId);
			bundle.putSerializable("item", item);
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (IndexOutOfBoundsException e) {
			Toast.makeText(getActivity(), "error", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TotalFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TotalFragment");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		getActivity().unregisterReceiver(followReceiver);
	}


	/** The boards arrived: parseResponse reads them; a failure goes to the handler as 4. */
	static class LoadWeibaListCallback implements ResponseCallback {
		private final TotalFragment fragment;

		LoadWeibaListCallback(TotalFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Both the status and the code are checked, and parseResponse then reads the data
			// array from the same body.
			if (status == ApiClient.STATUS_OK && JSON.parseObject(body).getIntValue("code") == 1) {
				parseResponse(fragment, body);
			} else {
				fragment.uiHandler.sendEmptyMessage(4);
			}
		}
	}

	/** Fills the list from responseData; the empty view shows when there is no board. */
	static class RefreshListRunnable implements Runnable {
		private final TotalFragment fragment;

		RefreshListRunnable(TotalFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			// responseData must be set before this runs; parseResponse sets it before posting this
			// runnable.
			for (int i = 0; i < fragment.responseData.size(); i++) {
				fragment.items.add(ForumItem.of(fragment.responseData.getJSONObject(i)));
			}
			fragment.listAdapter.notifyDataSetChanged();
			fragment.emptyLayout.setVisibility(fragment.items.isEmpty() ? View.VISIBLE : View.GONE);
			dismissProgress(fragment);
		}
	}

	/** 4: the boards could not be loaded. */
	static class TotalFragmentHandler extends Handler {
		private final TotalFragment fragment;

		TotalFragmentHandler(TotalFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				dismissProgress(fragment);
				// The empty layout doubles as the error view, with its text replaced.
				fragment.emptyView.setText("社区加载失败，请稍后再试");
				fragment.emptyLayout.setVisibility(View.VISIBLE);
			}
		}
	}
}
