package cn.selbelor.bhrw.interest;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DisplayOptionsUtil;
import cn.selbelor.bhrw.widget.RefreshListener;
import cn.selbelor.bhrw.widget.XListView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class InterestcontentListActivity extends Activity implements View.OnClickListener, RefreshListener {
	TextView countView;
	private ImageButton backButton;
	private ImageButton moreButton;
	private Button titleButton;
	TextView joinButton;
	
	private int weibaIdValue = 0;
	private ArrayList<String> names = null;
	private HashMap<String, Integer> indexMap = null;
	

	 
	List contentList=new ArrayList();

	private int page = 1;

	
	XListView listView;
	Context activity;
	 d_2 dataManager;
	 f_2 imageLoader;
	 
	 ListViewAdapter adapter;
	 JSONArray jsonArray;
	 
	 String weibaId;
	 private String weibaName="";
	 String status="";
	/**
	 * The intent must carry "weibaid" as a decimal integer string and must carry "status". A
	 * missing status throws at equals(), and a non-numeric id throws at parseInt().
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.CustomNoBackgroundActivityDialog);
		page = 1;
		
		// A custom title must be requested before setContentView. setFeatureInt below can only
		// fill it after the content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.interestcontent_list_activity);
		
		dataManager=DisplayOptionsUtil.getDefaultOptions();
		imageLoader=f_2.a();
		 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_login_title);
		backButton=(ImageButton)findViewById(R.id.backBtn);
		joinButton=(TextView)findViewById(R.id.joinBtn);
		adapter=new ListViewAdapter(contentList);
		listView=(XListView)findViewById(2131100197);
		listView.setAdapter(adapter);
		listView.setRefreshListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		backButton.setOnClickListener(new FragmentLeftClickListener(this));
		joinButton.setOnClickListener(new AnswerDeleteListener(this));
		listView.setOnItemClickListener(new AnswerUploadCallback(this));
		
		activity=this;
		weibaId=getIntent().getStringExtra("weibaid");
		 weibaName=getIntent().getStringExtra("weibaname");
		 status=getIntent().getStringExtra("status");
		 
		 // Only "1" shows the joined state. Any other value shows the join prompt.
		 if(status.equals("1")){
			 joinButton.setText("已加入");
			 joinButton.setTextColor(getResources().getColor(
		                R.color.weiba_nondetail_focuson_button_text_color));
			 joinButton.setBackgroundResource(R.drawable.detail_focuson_button);
		 }else{
			 joinButton.setText("+加入");
	            joinButton.setTextColor(getResources().getColor(
	                    R.color.main_title_bar_titlebar_txt));
	            joinButton.setBackgroundResource(R.drawable.detail_focuson_button);
		 }
	
		titleButton=(Button)findViewById(R.id.titlebar_centertitle);
    titleButton.setText(weibaName);
		weibaIdValue = Integer.parseInt(weibaId);
		
		
		moreButton = (ImageButton) findViewById(R.id.agency_titlebar_righttitle);
		moreButton.setOnClickListener(new MoreButtonClickListener(this));
		
		// Each kind of load gets its own listener class (initial, refresh, load-more), so results
		// can be told apart.
		ApiClient.getInstance().getGroupPosts(weibaId,page, new InitialLoadListener(this));
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View view) {
		
	}
	private Html.ImageGetter imageGetter = new AnswerRecordCallback(this);
	
	 Handler handler=new AnswerUploadListener(this);
	/**
	 * A pull-to-refresh starts again from page 1.
	 */
	@Override
	public void onRefresh() {
		page = 1;
		ApiClient.getInstance().getGroupPosts(weibaId,page, new RefreshLoadListener(this));
		
	}
	/**
	 * page is raised before the request, so it always holds the last page asked for. After the
	 * first load it is 1, so the first load-more asks for page 2.
	 */
	@Override
	public void onLoadMore() {
		page++;
		ApiClient.getInstance().getGroupPosts(weibaId,page, new LoadMoreListener(this));
		
	}

}
