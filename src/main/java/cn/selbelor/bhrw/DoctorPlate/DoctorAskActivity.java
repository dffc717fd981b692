package cn.selbelor.bhrw.DoctorPlate;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.json.data.JsonList;

/**
 * Lists the doctor questions for the "weiba_id" extra, one page at a time through XListView.
 */
public class DoctorAskActivity extends BaseActivity implements AdapterView.OnItemClickListener, XListViewListener{
	
	XListView listView;
	DoctorAdapter listAdapter;
	JsonList problemData;
	JsonList doctorData;
	LinearLayout emptyLayout;
	private String weibaId; 
	Context context;
	int page,pageTotal;
	MyProgressDialog progressDialog= null;
	
	/**
	 * Static so callbacks can close the dialog. The field is nulled, so a second call does
	 * nothing.
	 */
	static void dismissProgress(DoctorAskActivity activity){
		if(activity.progressDialog != null){
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_doctor_ask);
		this.setCentermTitle(R.string.doc_no_ask_question);		
		this.setLeftIcon(R.drawable.back);
		this.setLeftBtnClickedListener(new BackClickListener(this));
		
		// The dialog is shown before the first page loads and stays up until a callback dismisses
		// it.
		if(progressDialog == null){
			progressDialog = MyProgressDialog.createDialog( this );
		}
		progressDialog.show();
		
		//初始化微吧id
		weibaId = getIntent().getStringExtra("weiba_id");
		
		// page always holds the next page to request: loadPage(page++) fetches the current value
		// and then advances it.
		page = 1;
		emptyLayout = (LinearLayout)findViewById(R.id.empty);
		listView = (XListView)findViewById(R.id.doc_ask_list);
		problemData = new JsonList();	
		
		listView.setPullLoadEnable(true);
		// Pull-to-refresh is off, so onRefresh only has to stop the indicator.
		listView.setPullRefreshEnable(false);
		listAdapter =  new DoctorAdapter(context, problemData);
		listView.setAdapter(listAdapter);		
		loadPage(page++);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent();
		intent.setClass(context, MyProblemActivity.class);
		// The row position indexes problemData directly.
		intent.putExtra("doc_name", problemData.getObject(arg2).getString("doctor_name"));
		intent.putExtra("weiba_id", weibaId);
		startActivity(intent);
	}
	
	Handler handler = new AskHandler(this);

	@Override
	public void onRefresh() {
		listView.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		if(problemData != null){
			// The rows are cleared before the next page is requested, so the list only ever holds
			// the latest page.
			problemData.clear();
		}		
		loadPage(page++);
	}
	
	private void loadPage(int p){
		ApiClient.getInstance().loadDoctorQuestions(weibaId, p, new PageCallback(this,p));		
	}
}
