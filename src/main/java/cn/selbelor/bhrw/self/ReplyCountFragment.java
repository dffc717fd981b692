/*
 * Shows the replies of the user whose id ApiClient.getUid returns as a paged list, in the
 * container PostFragment switches to under the tag replyCountFragment. LoadList asks ApiClient for
 * one page of replies and hands the parsed data array, or the bare failure code, to m_handler.
 * handleMessage appends rows to mArr, refreshes Radapter and settles the list's load-more state.
 * It leaves the title bar alone, so the radio group set up by PostFragment stays in place. Tapping
 * a row opens ShowThreadPageActivity with that row's post_id as thread_id.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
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

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ReplyCountFragment extends Fragment implements OnItemClickListener,XListViewListener{

	Context mContext;
	private View mRootView = null;
	 private String fuid;
 	 /**
 	  * Set from the first page's time field.
 	  */
 	 int refesh_time;
 	 /**
 	  * Next page to request, kept one ahead of the page being loaded by the post-increment in each
 	  * LoadList call.
 	  */
 	 int m_currentPage = 1;
	 int m_totalPage;
	 JSONArray mArr;
	 JSONArray tmpArray;
	 XListView mylist;
	 Radapter radapter;
	 private MyProgressDialog m_pd;
 
	 
     /**
      * what 1 carries the page's data array; failures arrive as empty messages with only their
      * code, so no page number comes back.
      */
     Handler m_handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tmpArray = (JSONArray) msg.obj;
				mArr.addAll(tmpArray);				
				radapter.notifyDataSetChanged();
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
			if (mylist.isPullLoading()) {
				// Only a failed load-more rolls the counter back: loading page 3 left it at 4, and
				// the failure returns it to 3 for the next try. A failure outside a load-more
				// leaves it unchanged.
				if (msg.what != 1) {
					m_currentPage--;
				}
				// With m_totalPage 3, a successful page 3 leaves the counter at 4, which turns
				// load-more off.
				if (m_currentPage > m_totalPage) {
					mylist.setPullLoadEnable(false);
				} else {
					mylist.stopLoadMore();
				}
			}
			if (mylist.isPullRefreshing()) {
				mylist.stopRefresh();
			}
			
			// Runs for every message, so each request's dialog closes on success or failure.
			stopMyprogressDialog();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  mContext = getActivity(); 
		  this.m_currentPage=1;
		 mRootView = inflater.inflate(R.layout.fragment_normal_list, null);
	        mContext = getActivity();
	        // User id sent with every page request.
	        fuid=String.valueOf(ApiClient.getInstance().getUid());
			mylist = (XListView)mRootView.findViewById(R.id.mylist_normal);
			mylist.setPullLoadEnable(false);
	        mylist.setPullRefreshEnable(false);
			mylist.setXListViewListener(this);
			mylist.setOnItemClickListener(this);
			radapter = new Radapter();
			mylist.setAdapter(radapter);
			mArr = new JSONArray();
			// Requests page 1 and leaves m_currentPage at 2, the value handleMessage checks before
			// enabling load-more.
			LoadList(m_currentPage++);
		    return mRootView;
	}


	private void LoadList(final int page) {
		startMyprogressDialog();
		ApiClient.getInstance().getUserReplies(fuid,page,new ResponseCallback() {
			public void execute(int what, String msg,
					List<Cookie> cookies) {
				
				if (what == 1) {
					JSONObject resdic = JSON.parseObject(msg);
					//解析帖子  
					JSONArray res = resdic.getJSONArray("data");
					Log.e("arr",res.toString());
					// Only page 1's response sets the page count and refesh_time.
					if (page == 1) {
						m_totalPage = resdic.getInteger("pagenum");
						refesh_time = resdic.getIntValue("time");						
					}					
					Message m = m_handler.obtainMessage();
					m.obj = res;
					m.what = what;
					m_handler.sendMessage(m);
				}else{
					// No data is attached, so mArr keeps its rows.
					m_handler.sendEmptyMessage(what);
				}
			}
    	     });
}
		
		      private void startMyprogressDialog() {
					if (m_pd == null) {
						m_pd = MyProgressDialog.createDialog(getActivity());
						m_pd.setMessage("正在加载中...");
					}
					m_pd.show();
				}

				/**
				 * Dropping the reference makes the next startMyprogressDialog build a new dialog.
				 */
				final void stopMyprogressDialog() {
					if (m_pd != null) {
						m_pd.dismiss();
						m_pd = null;
					}
				}
		
		

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// List positions run one ahead of mArr: position 1 opens mArr[0].
			JSONObject obj = mArr.getJSONObject(position - 1);
			Intent intent = new Intent();
			intent.setClass(mContext, ShowThreadPageActivity.class);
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
			// Requests the page in m_currentPage and advances it; handleMessage rolls it back only
			// for a failed load-more.
			LoadList(m_currentPage++);				
			
		}

		class Radapter extends BaseAdapter {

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
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(
							R.layout.post_list_replycount_item, null);
					holder.jinghua = (ImageView) convertView.findViewById(R.id.jinghua_iv);
					holder.title = (TextView) convertView.findViewById(R.id.list_mypost_title);
					holder.time = (TextView) convertView.findViewById(R.id.list_mypost_time);
					// The reply text goes into the view with id time, separate from
					// list_mypost_time, which shows the date.
					holder.content = (TextView) convertView.findViewById(R.id.time);
					holder.weiba_name = (TextView) convertView.findViewById(R.id.list_mypost_weibaName);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				JSONObject tZixunlist = mArr.getJSONObject(position);
				
				int digest = tZixunlist.getIntValue("digest");	
				// digest equal to 1 shows the marker image; any other value hides it, clearing it
				// on recycled rows too.
				if(digest==1){
					holder.jinghua.setVisibility(View.VISIBLE);
					
				}else{						
					holder.jinghua.setVisibility(View.GONE);
				}
				holder.title.setText(tZixunlist.getString("title"));
				// Multiplied by 1000L in long arithmetic: 1,500,000,000 becomes 1,500,000,000,000
				// with no int overflow.
				long post_time = tZixunlist.getLongValue("post_time")*1000L;
				String time = TimeFormatter.format(post_time);
				holder.time.setText(time);
				holder.weiba_name.setText("["+tZixunlist.getString("weiba_name")+"]");
				holder.content.setText(tZixunlist.getString("reply"));
				return convertView;
			}

		}
		
		static class ViewHolder {
			ImageView jinghua;
			TextView content;
			TextView title;
			TextView time;
			TextView weiba_name;
		}
}
