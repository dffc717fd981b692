package cn.selbelor.bhrw.interest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DisplayOptionsUtil;

import com.c.a.b.d_2;
import com.c.a.b.f_2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Shows the user's interest groups. The list is fetched in onCreate and again in every onResume,
 * so a first start sends two requests with different callbacks.
 */
public class InterestListActivity extends BaseActivity{
	ListViewAdapter adapter;
	List interestList = new ArrayList();
	Context context;
	 private ListView listView;
	 d_2 dataManager;
	 f_2 imageLoader;
	 
	 JSONArray interestArray;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interest_list); 
		setLeftIcon(R.drawable.title_reply);
		context=this;
		dataManager=DisplayOptionsUtil.getDefaultOptions();
		imageLoader=f_2.a();
		listView=(ListView)findViewById(R.id.list);
		// The adapter is built over interestList itself, so this list instance is the one the
		// adapter reads.
		adapter=new ListViewAdapter(interestList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AnswerRightClickListener(this));
		setCenterTitle("兴趣小组");
		setLeftBtnClickedListener(new AnswerVoiceClickListener(this));
        	// The user id is turned into a string by appending an empty string.
        	ApiClient.getInstance().getInterestGroups(ApiClient.getInstance().getUserId()+"", new AnswerRecordTask(this));
	}

    @Override
    protected void onResume() {
    	ApiClient.getInstance().getInterestGroups(ApiClient.getInstance().getUserId()+"", new AnswerPlayClickListener(this));
       super.onResume();
	}
  
	Handler handler = new AnswerLeftClickListener(this);

	
}
