/*
 * Shows a doctor's questions with a collapsible topic filter in the list header, and loads the
 * questions page by page through ApiClient.loadMyProblems. onCreate wires the views and requests
 * page 1. Each LoadCallback reply appends its page to the shared questions array, builds the topic
 * filter on the first successful reply, and posts 1 or 0 to the handler for whether more pages
 * remain. A topic pick, a return from the question editor and a pull to load more all call
 * loadPage(pageNo++), and every reset sets pageNo to 1 first, so pageNo always names the next page
 * to fetch. The filter state lives in topicItems, groupTitles and childGroups; buildTopics fills
 * them and onChildClick rewrites them.
 */
package cn.selbelor.bhrw.DoctorPlate;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.MyExpandListView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.cookie.Cookie;

import java.util.ArrayList;
import java.util.List;

public class MyProblemActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, XListViewListener {
	/**
	 * Created lazily by showProgress and set back to null by dismissProgress, so each show after a
	 * dismiss builds a new dialog.
	 */
	MyProgressDialog progressDialog = null;
	/**
	 * Next page to request. Each loadPage(pageNo++) sends the current value and then advances it,
	 * so after the first request it is 2.
	 */
	int pageNo = 1;
	/**
	 * Counts successful replies only. LoadCallback builds the topic filter while this is still 0,
	 * so later pages keep the filter the user has changed.
	 */
	int loadCount = 0;
	
	private String doctorId;
	private Button submitButton;
	private String weibaId;
	/**
	 * Topic sent with each request. onChildClick replaces it with the id that buildTopics paired
	 * with the chosen name.
	 */
	private String topicId;
	private View headerView;
	
	//-----------------------Topic-----------------//
	ArrayList<TopicItem> topicItems;
	/**
	 * Holds one title, the current selection, which is the header of the single group in
	 * childGroups.
	 */
	List<String> groupTitles; 
	/**
	 * Holds a single group whose children are every choice except the current one.
	 */
	List<ArrayList<TopicItem>> childGroups;
	ExpandAdapter expandAdapter;
	MyExpandListView topicListView;
	
	//-----------------------Problem-----------------//
	JSONArray questions;         
	/**
	 * Holds only the most recent page's list, while questions accumulates all pages.
	 */
	JSONArray questionCache; 
	XListView listView;    
	QuestionAdapter listAdapter;   
	/**
	 * LoadCallback sends it 1 when more pages remain and 0 otherwise, including on failure.
	 */
	Handler handler = new ProblemHandler(this);
	/**
	 * Topic name from the launching intent. A null value means nothing was chosen, and buildTopics
	 * then shows 全部留言 as the title.
	 */
	String topicName = null;
	
	
	 final void showProgress()
	 {
		 if(progressDialog == null)
		 {
			 progressDialog = MyProgressDialog.createDialog(this);
		 }
		 progressDialog.show();
	 }
	 void dismissProgress()
	 {
		 if(progressDialog != null)
		 {
			 progressDialog.dismiss();
			 progressDialog = null;
		 }
	 }
	 // Builds the topic filter: the group title and the selectable topics
	 void buildTopics(JSONArray topics)
	 {
		 // topicItems keeps every choice in a fixed order: 全部留言, then each server topic, then 其他,
		 // whatever is selected. kindItems is the visible list, which leaves out the current
		 // selection.
		 groupTitles = new ArrayList<String>();
		 childGroups = new ArrayList<ArrayList<TopicItem>>();
		 topicItems = new ArrayList<TopicItem>();
		 ArrayList<TopicItem> kindItems = new ArrayList<TopicItem>();
		 topicItems.add(new TopicItem("全部留言", ""));
		 if(topicName == null)
		 {
			 groupTitles.add("全部留言");
		 }
		 else
		 {
			 groupTitles.add(topicName);
		 }
		 // 全部留言 is offered as a child only when a topic is already selected, since without one it
		 // is the current choice.
		 if(topicName != null)
		 {
			 kindItems.add(new TopicItem("全部留言", ""));
		 }
		 // Example: with topics A (id 5) and B (id 7) and topicName "A", the title is A, the
		 // children are 全部留言, B, 其他, and topicItems is 全部留言, A, B, 其他. With topicName null, the
		 // children are A, B, 其他.
		 for(int i = 0; i < topics.size(); ++i)
		 {
			 // equals against a null topicName is false, so with no selection every server topic
			 // becomes a child.
			 if(!topics.getJSONObject(i).getString("topic_name").equals(topicName))
			 {
				 kindItems.add(new TopicItem(topics.getJSONObject(i).getString("topic_name"), topics.getJSONObject(i).getString("Id")));
			 }
			 topicItems.add(new TopicItem(topics.getJSONObject(i).getString("topic_name"), topics.getJSONObject(i).getString("Id")));
		 }
		 kindItems.add(new TopicItem("其他", "0"));
		 topicItems.add(new TopicItem("其他", "0"));
		 childGroups.add(kindItems);
	 }
	 public final void loadPage(int pageNo) 
		{
			// The caller passes pageNo before incrementing it. LoadCallback later compares the
			// advanced pageNo with the reply's page count.
			ApiClient.getInstance().loadMyProblems(weibaId, doctorId, status, topicId, pageNo, new LoadCallback(this));
		}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	 
			// 123 is the request code onClick uses to open EditProblemActivity. Whatever
			// resultCode comes back, the list is rebuilt from page 1.
			if(requestCode == 123)
			{
				this.pageNo = 1;
				// questions is cleared in place rather than replaced, because QuestionAdapter
				// holds the same JSONArray object.
				this.questions.clear();
				this.loadPage(pageNo++);
			}
	 
		
		}
	   
	   
		String status;
		
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
	        
			// The clicked name, not its position, is matched back into topicItems, because the
			// visible children omit the current choice and so their positions differ. With
			// duplicate names the first match wins.
			String topicName = childGroups.get(groupPosition).get(childPosition).getName();
			for(int i = 0; i < topicItems.size(); ++i)
			{
				if(topicName.equals(topicItems.get(i).getName()))
				{
					this.showProgress();
					topicListView.collapseGroup(0);
					// The new children are a copy of topicItems without the chosen entry. For
					// example, picking B from 全部留言, A, B, 其他 leaves 全部留言, A, 其他 and sets topicId
					// to B's id.
					ArrayList<TopicItem> kindItems = new ArrayList<TopicItem>();
					kindItems.addAll(topicItems);
					topicId = kindItems.get(i).getId();
					kindItems.remove(i);
					
					groupTitles.clear();
					childGroups.clear();
					groupTitles.add(topicName);
					childGroups.add(kindItems);
					expandAdapter.setData(childGroups, groupTitles);
					// Paging restarts for the new topic: page 1 is requested and pageNo becomes 2.
					pageNo = 1;
					this.questions.clear();
					this.loadPage(pageNo++);
					break;
				 }		
			}
		    return false;
			
		}
	 @Override
	public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.btn_add:
			 // Without a login, only a toast is shown and the editor is not opened.
			 if(!ApiClient.getInstance().isLoggedIn())
			 {
				  Toast.makeText(this, "抱歉！您还未登陆，请先登陆！", Toast.LENGTH_SHORT).show();	
				  break;
			 }			 
			 Intent intent = new Intent(this,EditProblemActivity.class);
			 intent.putExtra("doctor_id", doctorId);
			 intent.putExtra("weiba_id", weibaId);
			 // Request code 123 is the value onActivityResult checks before reloading the list.
			 this.startActivityForResult(intent, 123);
			 break;
			 
			 default:
				 break;
			 
		 }
		
	}
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
       
        setLeftIcon(R.drawable.selector_back_icon);
        Intent intent =this.getIntent();
        String topic_name = intent.getStringExtra("doc_name");
        topicName = intent.getStringExtra("topic_name");
        // The chosen topic's id comes with its name, so the first page is of that topic alone.
        topicId = intent.getStringExtra("topic_id");
        weibaId = intent.getStringExtra("weiba_id");
        doctorId = intent.getStringExtra("doctor_id");
        setCenterTitle(topic_name);
        setRightText("只看我");
        setLeftBtnClickedListener(new BackClickListener(this));
        setRightBtnClickedListener(new RightClickListener(this));        
        
        this.showProgress(); 
        submitButton  = (Button) this.findViewById(R.id.btn_add);
        submitButton.setOnClickListener(this);
        // Created once and handed to QuestionAdapter. Later code only clears this array and
        // appends to it, never reassigns it.
        questions = new JSONArray();
        headerView = this.getLayoutInflater().inflate(R.layout.taplistview, null);
        
        
   		listView = (XListView)this.findViewById(R.id.list_index);
   		listView.setXListViewListener(MyProblemActivity.this);
   		listView.setPullLoadEnable(true);
   		// The user id is read once here, so rows are marked against the user who was stored when
   		// the activity was created.
   		listAdapter = new QuestionAdapter(this, questions,new UserSession(this).getUserId());
   		listView.addHeaderView(headerView);
   		listView.setAdapter(listAdapter);
   		
   		this.loadPage(pageNo++);
        //-----------------------topic------------------------//
        
        topicListView = (MyExpandListView)headerView.findViewById(R.id.topic_index);
        topicListView.setGroupIndicator(null);       
        topicListView.setOnChildClickListener(this);
            
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh only hides its indicator; nothing is reloaded.
		listView.stopRefresh();
		
	}

	@Override
	public void onLoadMore() {
		// pageNo already names the next page, so this requests that page and advances pageNo
		// again.
		this.loadPage(pageNo++);
		
	}


	/** The doctor's questions; the user's own are marked. */
	static class QuestionAdapter extends BaseAdapter {
		private final MyProblemActivity activity;
		/**
		 * Same array object that the activity clears and appends to, so new pages need no setter
		 * here.
		 */
		private final JSONArray questions;
		private final String userId;

		QuestionAdapter(MyProblemActivity activity, JSONArray questions, String userId) {
			this.activity = activity;
			this.questions = questions;
			this.userId = userId;
		}

		@Override
		public int getCount() {
			return questions.size();
		}

		@Override
		public Object getItem(int position) {
			return questions.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			JSONObject q = questions.getJSONObject(position);
			// ListAdapter2.bind builds or reuses the row; this adapter only adds the ownership
			// marker.
			View row = ListAdapter2.bind(activity, convertView, parent, q);
			// When the question's uid equals the stored user id, （我的提问） is appended to the title
			// text.
			if (userId.equals(q.getString("uid")))
				((TextView) row.findViewById(R.id.item_title)).append("（我的提问）");
			return row;
		}
	}

	/** Takes a page of questions; the first reply also builds the topic filter. */
	static class LoadCallback implements ResponseCallback {
		private final MyProblemActivity activity;

		LoadCallback(MyProblemActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// Only transport status 1 is parsed. Any other status leaves json null, so the reply
			// counts as failed.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			boolean more = false;
			if (json != null && json.getIntValue("code") == 1) {
				JSONObject data = json.getJSONObject("data");
				// loadCount rises only inside this success branch, so the filter is built on the
				// first successful reply even if earlier ones failed.
				if (activity.loadCount++ == 0) {
					activity.buildTopics(data.getJSONArray("topics"));
					activity.expandAdapter = new ExpandAdapter(activity);
					activity.expandAdapter.setData(activity.childGroups, activity.groupTitles);
					// The topic list gets its adapter only here, so it shows no choices until a
					// reply succeeds.
					activity.topicListView.setAdapter(activity.expandAdapter);
				}
				activity.questionCache = data.getJSONArray("list");
				activity.questions.addAll(activity.questionCache);
				// pageNo was already advanced past the page just loaded. After page 1 it is 2, so
				// pagenum 3 gives true and pagenum 1 gives false, which disables load-more.
				more = activity.pageNo <= json.getIntValue("pagenum");
			}
			// Sent on failure too, with 0, so the handler runs for every reply.
			activity.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}
}
