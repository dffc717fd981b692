/*
 * Shows the posts of the user whose id ApiClient.getUid returns as a paged list. A radio group it
 * places in the host activity's title bar switches the container between itself and
 * ReplyCountFragment. LoadList asks ApiClient for one page, and the callback hands the parsed data
 * array or the failure code to m_handler. handleMessage appends rows to mArr, refreshes PCadapter
 * and settles the list's load-more state. m_currentPage holds the next page to request: each
 * LoadList call uses its post-incremented value, and a failure rolls it back. Tapping a row opens
 * ShowThreadPageActivity for that post.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.community.TimeFormatter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class PostFragment extends Fragment implements  OnItemClickListener,OnCheckedChangeListener,XListViewListener {

	/**
	 * Looked up by tag in onCheckedChanged; it may be this instance or another PostFragment held
	 * by the fragment manager.
	 */
	private PostFragment postFragment;
	private ReplyCountFragment replyCountFragment;
	Context mContext;
	private View mRootView = null;
	
		 private String fuid;
	 	 /**
	 	  * Next page to request; starts at 1, and handleMessage compares it with 2 to tell that
	 	  * the first page's result has arrived.
	 	  */
	 	 int m_currentPage = 1;
		 /**
		  * Page count taken from the first page's pagenum field; only page 1 sets it.
		  */
		 int m_totalPage;
		 /**
		  * Rows from every loaded page, in load order; PCadapter and onItemClick read from it.
		  */
		 JSONArray mArr;
		 JSONArray tmpArray;
		 XListView mylist;
		 PCadapter pCadapter;
		 private MyProgressDialog m_pd;
		 private FragmentTransaction transaction;
	     /**
	      * Receives LoadList results: what 1 carries the page's data array in obj, while 2 and 3
	      * are failure codes with the failed page in arg1. Any other code skips the switch but
	      * still runs the rollback and the list updates below.
	      */
	     Handler m_handler = new Handler() {
			
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					tmpArray = (JSONArray) msg.obj;
					mArr.addAll(tmpArray);				
					pCadapter.notifyDataSetChanged();
					// m_currentPage is 2 only right after page 1 arrives, so load-more is switched
					// on once, and not at all when the server reports zero pages.
					if (m_currentPage == 2 && m_totalPage != 0) {
						mylist.setPullLoadEnable(true);
					}
					break;
				case 2:
					Toast.makeText(mContext,R.string.alert_weibainfo_null , Toast.LENGTH_SHORT).show();
					break;
				case 3:
					Toast.makeText(mContext,R.string.alert_weiba_null , Toast.LENGTH_SHORT).show();
					break;
				}
				// A failed page is requested again by the next load.
				if (msg.what != 1) {
					// Example: a load-more for page 3 leaves m_currentPage at 4; if it fails, arg1
					// sets it back to 3.
					m_currentPage = msg.arg1;
				}
				if (mylist.isPullLoading()) {
					// Once the next page is past the last one, load-more is turned off; with
					// m_totalPage 3, finishing page 3 leaves m_currentPage at 4 and disables it.
					if (m_currentPage > m_totalPage) {
						mylist.setPullLoadEnable(false);
					} else {
						mylist.stopLoadMore();
					}
				}
				if (mylist.isPullRefreshing()) {
					mylist.stopRefresh();
				}
				
				// Runs for every message, so the dialog each LoadList opens is closed whether the
				// request succeeded or failed.
				stopMyprogressDialog();
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			  mContext = getActivity(); 
			  this.m_currentPage=1;
			  // Configures the host activity's title bar before inflating; it casts the activity
			  // to BaseActivity, so this fragment needs a BaseActivity host.
			  setupViews();
			 mRootView = inflater.inflate(R.layout.fragment_normal_list, null);
		        mContext = getActivity();
		        // User id sent with every page request.
		        fuid=String.valueOf(ApiClient.getInstance().getUid());
				mylist = (XListView)mRootView.findViewById(R.id.mylist_normal);
				// Load-more stays off until handleMessage sees the first page; pull-to-refresh is
				// off, and onRefresh only stops the indicator.
				mylist.setPullLoadEnable(false);
				mylist.setPullRefreshEnable(false);
				mylist.setXListViewListener(this);
				mylist.setOnItemClickListener(this);
				pCadapter = new PCadapter();
				mylist.setAdapter(pCadapter);
				// mArr must exist before the first result reaches handleMessage, which appends to
				// it; getCount returns 0 while it is null.
				mArr = new JSONArray();
				// Requests page 1 and leaves m_currentPage at 2.
				LoadList(m_currentPage++);
			    return mRootView;
		}
		
		/**
		 * page is final so the callback can tell whether this was page 1 and, on failure, report
		 * which page to retry.
		 */
		private void LoadList(final int page) {
			startMyprogressDialog();
			ApiClient.getInstance().getUserPosts(fuid,page,new ResponseCallback() {
				public void execute(int what, String msg,
						List<Cookie> cookies) {
					
					if (what == 1) {
						JSONObject resdic = JSON.parseObject(msg);
						//解析帖子  
						JSONArray res = resdic.getJSONArray("data");
						if (page == 1) {
							// Only the first response sets the page count; later pages keep that
							// value.
							m_totalPage = resdic.getInteger("pagenum");
							resdic.getIntValue("time");						
						}					
						// Results go through m_handler so mArr, the adapter and the list change
						// only inside handleMessage.
						Message m = m_handler.obtainMessage();
						m.obj = res;
						m.what = what;
						m_handler.sendMessage(m);
					}else{
						// Failure codes reach the handler with only the page number, so mArr stays as it was.
						m_handler.sendMessage(m_handler.obtainMessage(what, page, 0));
					}
				}
	    	     });
		}
		  
		        /**
		         * Replaces the host title bar's buttons: the left one finishes the activity, and
		         * the center shows a newly inflated radio group whose checks reach
		         * onCheckedChanged on this instance.
		         */
		        private void setupViews() {
		        	((BaseActivity)getActivity()).clearLeftBtn();
		    		((BaseActivity)getActivity()).clearRightBtn();
		    		((BaseActivity)getActivity()).setLeftIcon(R.drawable.selector_share);
		    		((BaseActivity)getActivity()).setLeftBtnClickedListener(new OnClickListener(){
		    			@Override
		    			public void onClick(View iv) {
		    				getActivity().finish();
		    			}
		    		});
		    		RadioGroup rGroup= (RadioGroup) LayoutInflater
		    				.from(getActivity()).inflate(
		    						cn.selbelor.bhrw.R.layout.titel_replycount_radiogroup, null);
		    	 	((BaseActivity)getActivity()).setCenterCustomView(rGroup);
		    	 	
		    		rGroup.setOnCheckedChangeListener(this);
		            
				
			}

		
				/**
				 * Creates the dialog only when none is held; stopMyprogressDialog drops it, so
				 * each load after a stop builds a new one.
				 */
				private void startMyprogressDialog() {
					if (m_pd == null) {
						m_pd = MyProgressDialog.createDialog(getActivity());
						m_pd.setMessage("正在加载中...");
					}
					m_pd.show();
				}

				final void stopMyprogressDialog() {
					if (m_pd != null) {
						m_pd.dismiss();
						m_pd = null;
					}
					
		      }

			/**
			 * Detaches both tagged fragments the manager holds, then attaches the chosen one, or
			 * creates it with replace under its tag if the manager has none. Both branches commit
			 * the same transaction; a checkedId matching neither button leaves it uncommitted.
			 */
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
				transaction = getActivity().getSupportFragmentManager().beginTransaction();
				postFragment =(PostFragment)getActivity().getSupportFragmentManager().findFragmentByTag("postFragment");
				if(postFragment!=null){
					transaction.detach(postFragment);
				}
				replyCountFragment =(ReplyCountFragment)getActivity().getSupportFragmentManager().findFragmentByTag("replyCountFragment");
				if(replyCountFragment!=null){
					transaction.detach(replyCountFragment);
				}
				
				switch (checkedId) {
				case R.id.replyPost_btn:
					if(postFragment!=null){
						transaction.attach(postFragment);
					}else{
						 postFragment = new PostFragment();
						 transaction.replace(R.id.container, postFragment,"postFragment");
					}
					transaction.commit();
					break;
				 case R.id.replyCount_btn:
					 if(replyCountFragment!=null){
							transaction.attach(replyCountFragment);
						}else{
							replyCountFragment = new ReplyCountFragment();
						    transaction.replace(R.id.container, replyCountFragment,"replyCountFragment");	
						}
						transaction.commit();
					 break;
				}
			
				
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of mArr indexes: position 1 reads mArr[0].
				JSONObject obj = mArr.getJSONObject(position - 1);
				Intent intent = new Intent();
				intent.setClass(mContext, ShowThreadPageActivity.class);
		        // post_id is sent under the thread_id key; the other extras keep their field
		        // names.
		        intent.putExtra("thread_id",obj.getInteger("post_id"));
		        intent.putExtra("weiba_id",obj.getInteger("weiba_id"));
		        intent.putExtra("top",obj.getInteger("top"));
		        intent.putExtra("digest",obj.getInteger("digest"));
		        intent.putExtra("reply_count",obj.getInteger("reply_count")); 
				 startActivity(intent);
				
			}

			@Override
			public void onRefresh() {
				//刷新结束调用
		        mylist.stopRefresh();
				
			}

			@Override
			public void onLoadMore() {
				// Requests the page in m_currentPage and advances it; handleMessage rolls it back
				// if the request fails.
				LoadList(m_currentPage++);				
			}

			/**
			 * One row per entry in mArr; rows are built from the JSON objects directly rather than
			 * through getItem.
			 */
			class PCadapter extends BaseAdapter {

				@Override
				public int getCount() {
					return mArr == null ? 0 : mArr.size();
				}

				@Override
				public Object getItem(int arg0) {
					return null;
				}

				@Override
				public long getItemId(int arg0) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup arg2) {
					ViewHolder holder;
					// A new row view caches its child views in a ViewHolder tag; recycled rows
					// reuse them.
					if (convertView == null) {
						holder = new ViewHolder();
						convertView = getActivity().getLayoutInflater().inflate(
								R.layout.post_list_persernal_item, null);
						holder.jinghua = (ImageView) convertView.findViewById(R.id.jinghua_iv);
						holder.title = (TextView) convertView.findViewById(R.id.list_mypost_title);
						holder.time = (TextView) convertView.findViewById(R.id.list_mypost_time);
						holder.weiba_name = (TextView) convertView.findViewById(R.id.list_mypost_weibaName);
						holder.info_count = (TextView) convertView.findViewById(R.id.list_mypost_count);
						convertView.setTag(holder);
					} else {
						holder = (ViewHolder) convertView.getTag();
					}
					JSONObject tZixunlist = mArr.getJSONObject(position);
					
					int digest = tZixunlist.getIntValue("digest");	
					// digest equal to 1 shows the marker image; any other value, including a
					// missing field read as 0, hides it, which also clears it on recycled rows.
					if(digest==1){
						holder.jinghua.setVisibility(View.VISIBLE);
						
					}else{						
						holder.jinghua.setVisibility(View.GONE);
					}
					holder.title.setText(tZixunlist.getString("title"));
					// Multiplied by 1000L in long arithmetic, so 1,500,000,000 gives
					// 1,500,000,000,000 without int overflow.
					long post_time = tZixunlist.getLongValue("post_time")*1000L;
					String time = TimeFormatter.format(post_time);
					holder.time.setText(time);
					holder.weiba_name.setText("["+tZixunlist.getString("weiba_name")+"]");
					holder.info_count.setText(tZixunlist.getString("reply_count"));
					return convertView;
				}

			}
			
			static class ViewHolder {
				ImageView jinghua;
				TextView title;
				TextView info_count;
				TextView time;
				TextView weiba_name;
			}

				@Override
				public void onPause() {

					// Reports page end under the name PostFragment; the host activity reports its
					// own page name and the session pause.
					MobclickAgent.onPageEnd("PostFragment");
					super.onPause();
				}

				@Override
				public void onResume() {
					MobclickAgent.onPageStart("PostFragment");
					super.onResume();
				}
}
