package cn.selbelor.bhrw.message;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.city.UserListAdapter;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.self.bean.MessageBean;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class FriendFragment extends Fragment implements
		OnCheckedChangeListener, XListViewListener {

	private static final String TAG = FriendFragment.class.getSimpleName();
	/** View of FriendFind */
	ListView listView;
	/** View of all */
	private View rootView = null;

	private XListView xListView = null;

	private UserListAdapter cityHelper = null;

	private int loadCount = 0;

	private Map<String, TextView> textViews = new HashMap<String, TextView>();
	c.b.a.a_2 imageLoader;
	List items;
	List friends = new ArrayList();
	Timer timer;
	ListViewAdapter adapter;
	private UserListReceiver receiver;
	private boolean loaded = false;
	JSONArray userArray = new JSONArray();

	
	private List<String> stringList;
	private List<List<MessageBean>> messageGroups;
	private List<List<Integer>> iconGroups;
	MyProgressDialog progressDialog;

	/** List update handler */
	Handler handler = new FriendListHandler(this);

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(FriendFragment fragment) {
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
			fragment.progressDialog = null;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.message_fragment_chat, null);
		EditText searchInput = (EditText) rootView.findViewById(R.id.text);
		searchInput.setOnClickListener(new FriendSearchClickListener(this));
		Intent intent = new Intent();
		intent.setAction("cn.selbelor.bhrw.app.SENDMESSAGE");
		intent.putExtra("messagecontent","{\"type\":"+ "\"userlist"+"\",\"siteuid\":\""+ApiClient.getInstance().getSiteUid()+"\"}");
		
		getActivity().sendBroadcast(intent);
		
		 if (progressDialog == null) {
	            progressDialog = MyProgressDialog.createDialog(getActivity());
	           if(timer!=null){
	        	   timer.cancel();
	           }
	           timer = new Timer();
	            TimerTask timerTask = new DialogTimeoutTask(this);
	            timer.schedule(timerTask, 5000);
	        }
         progressDialog.show();
         
		receiver = new UserListReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("user_list");
		intentFilter.addAction("loginsuccessful");
		getActivity().registerReceiver(receiver, intentFilter);
		listView = (ListView)rootView.findViewById(R.id.peoplelistView);
		
		
		messageGroups = new ArrayList<List<MessageBean>>();
		stringList = new ArrayList<String>();
		// 准备图标数据
		List<Integer> icons = new ArrayList<Integer>();
		icons.add(R.drawable.testportrait);
		icons.add(R.drawable.testportrait);
		icons.add(R.drawable.testportrait);
		iconGroups = new ArrayList<List<Integer>>();
		iconGroups.add(icons);
		iconGroups.add(icons);
		iconGroups.add(icons);
		// 为ListView设置点击事件
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				try {
					Intent intent = new Intent(getActivity(), ChatActivity.class);

					TextView userName = (TextView) view
							.findViewById(R.id.user_name);
					Bundle bundle = new Bundle();

					bundle.putString("inditel", (String) userName.getText());

					intent.putExtras(bundle);
					startActivity(intent);

				} catch (Exception e) {

				}

			}
		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
	
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		super.onDestroyView();
	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int arg1) {

	}

	@Override
	public void onRefresh() {
		handler.sendEmptyMessageDelayed(4097, 3100L);
	}

	@Override
	public void onLoadMore() {
		handler.sendEmptyMessageDelayed(4098, 3100L);
	}

}
