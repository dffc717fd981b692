package cn.selbelor.bhrw.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;

import com.c.a.b.d_2;
import com.c.a.b.f_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NotificaitonActivity extends BaseActivity {
	ImageView backButton;

	private ListView listView;
	List notifications;
	List items = new ArrayList();
	ListViewAdapter adapter;
	Context context;
	d_2 options;
	f_2 instance;
	MyProgressDialog progressDialog;
	Handler handler = new NotificationHandler(this);
	JSONArray jsonArray;

	/** Dismisses and releases the progress dialog. */
	static void stopProgressDialog(NotificaitonActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		listView = (ListView) findViewById(R.id.web_share_list);
		context = this;
		options = ConfigHolder.getOptions();
		instance = f_2.a();
		setCenterTitle("消息");
		adapter = new ListViewAdapter(items);
		listView.setAdapter(adapter);
		if (progressDialog == null) {
			progressDialog = MyProgressDialog.createDialog(this);

		}
		progressDialog.show();
		listView.setOnItemClickListener(new NotificationItemClickListener(this));
		
		setLeftIcon(R.drawable.back);

		setLeftBtnClickedListener(new NotificationBackListener(this));
		ApiClient.getInstance().requestNotifications(new NotificationCallback(this));
	
	}

}
