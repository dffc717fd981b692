/*
 * Shows a paged list of the replies posted by the user whose id arrives in the "fuid" extra, and
 * opens the replied-to thread on a tap. onCreate and onLoadMore pass m_currentPage to LoadList and
 * then advance it. LoadList fetches that page through ApiClient and posts the result to m_handler,
 * which appends the rows to mArr, refreshes Radapter, updates the load-more state and closes the
 * progress dialog. Unlike a plain failure count, the page number is stepped back only when a
 * load-more was in progress. m_totalPage and refesh_time are set from page 1 alone.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

import com.jsonlib.core.JsonArray;
import com.jsonlib.core.JsonObject;
import com.jsonlib.core.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class ReplyCountActivity extends BaseActivity implements
		OnItemClickListener,XListViewListener
{

	Context	mContext;
	XListView mylist;
	JsonArray mArr;
	Radapter radapter;
	int m_currentPage = 1;
	int m_totalPage;
	private String fuid;
	int refesh_time;
	JsonArray tmpArray;
	private MyProgressDialog m_pd;
	
	Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			// Any message other than 1 during a load-more steps the counter back, so the next pull
			// repeats the failed page. A failure outside a load-more keeps the advanced number.
			if (msg.what != 1 && mylist.isPullLoading()){
				m_currentPage--;
			}
			switch (msg.what)
			{
			case 1:
				 tmpArray =(JsonArray) msg.obj; 
				mArr.addAll(tmpArray);
				radapter.notifyDataSetChanged();
				// After page 1 the counter sits at 2. Load-more is turned on only if that response
				// gave a nonzero page total.
				if (m_currentPage == 2 && m_totalPage != 0){
					mylist.setPullLoadEnable(true);
				}
				break;
			case 2:
				Toast.makeText(mContext,
						R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				Toast.makeText(mContext,R.string.prompt_post_content_fail_hint,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// With a total of 3, loading page 3 leaves the counter at 4, and 4 > 3 turns load-more
			// off. Loading page 2 leaves it at 3, which only stops the spinner.
			if (mylist.isPullLoading()){
                if(m_currentPage>m_totalPage){
                	mylist.setPullLoadEnable(false);
                }else{
                mylist.stopLoadMore();
                }
            }
            if(mylist.isPullRefreshing()){
            	mylist.stopRefresh();
            }
			stopMyprogressDialog();
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.topic_listview);
		mContext = this;
		fuid = getIntent().getStringExtra("fuid");
		setLeftIcon(R.drawable.public_icon_back);
		setCenterTitle("我回复的帖子");
		setLeftBtnClickedListener(new OnClickListener(){
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mylist = (XListView) findViewById(R.id.topic_list);
		mylist.setPullLoadEnable(false);
		mylist.setPullRefreshEnable(false);
		mylist.setXListViewListener(this);
		mylist.setOnItemClickListener(this);
		radapter = new Radapter();
		mylist.setAdapter(radapter);
		mArr = new JsonArray();
		LoadList(m_currentPage++);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Positions are one ahead of mArr indexes, so position 1 reads entry 0. Its post_id
		// becomes "thread_id" for ShowThreadPageActivity.
		JsonObject obj = mArr.getJsonObject(position-1);
		Intent intent = new Intent();
        intent.setClass(mContext, ShowThreadPageActivity.class);
        intent.putExtra("thread_id", obj.getInt("post_id"));
        intent.putExtra("weiba_id", obj.getInt("weiba_id"));
        intent.putExtra("top", obj.getInt("top"));
        intent.putExtra("digest",obj.getInt("digest"));
        intent.putExtra("reply_count", obj.getInt("reply_count"));
        startActivity(intent);;
	}
	
	/**
	 * The progress dialog opens before the request, and the handler closes it on every message. A
	 * what of 1 carries the parsed "data" array; any other what arrives as an empty message.
	 */
	private void LoadList(final int page){
		startMyprogressDialog();
		 ApiClient.getInstance().getUserReplies(fuid, page, new ResponseCallback()
		{
			
			@Override
			public void execute(int what, String result, List<Cookie> cookies)
			{
				if(what == 1){
					JsonObject object = JsonParser.parse(result);
					JsonArray arr = object.getJsonArray("data");
					Log.e("arr", arr.toString());
					// Only page 1 carries the totals kept here: "pagenum" into m_totalPage and
					// "time" into refesh_time.
					if (page == 1)
					{
						m_totalPage = object.getInt("pagenum");
						refesh_time =object.optInt("time");
					}
					Message msg = m_handler.obtainMessage();
					msg.obj = arr;
					msg.what = what; 
					m_handler.sendMessage(msg);
				}else{
					m_handler.sendEmptyMessage(what);
				}
			}
		});
	}

	
	class Radapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return mArr == null ? 0 : mArr.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{

			// A recycled row reuses the ViewHolder stored in its tag, so views are looked up only
			// on first inflation.
			ViewHolder vh = null;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.reply_list_item, null);
				vh.jinghua = (ImageView) convertView.findViewById(R.id.jinghua);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.content = (TextView) convertView.findViewById(R.id.content);
				vh.weiba_name = (TextView) convertView.findViewById(R.id.weibaname);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			JsonObject object = mArr.getJsonObject(position);
			// Both branches set the visibility because recycled rows keep the last row's state.
			if (object.optInt("digest") == 1)
			{
				vh.jinghua.setVisibility(View.VISIBLE);
			}else{
				vh.jinghua.setVisibility(View.GONE);
			}
			vh.title.setText(object.getString("title"));
			// post_time is multiplied by 1000, so 1500000000 seconds becomes 1500000000000 ms for
			// TimeFormatter.
			long mils = object.getLong("post_time")*1000;
			String timeStr = TimeFormatter.format(mils);
			vh.time.setText(timeStr);
			vh.weiba_name.setText("["+object.getString("weiba_name")+"]");
			// This row shows the reply text, where the post list shows a reply count.
			vh.content.setText(object.getString("reply"));
			return convertView;
		}
	}
	
	static class ViewHolder
	{
		ImageView jinghua;
		TextView title;
		TextView time;
		TextView content;
		TextView weiba_name;
	}
	
	private void startMyprogressDialog()
	{
		// An open dialog is reused. The stop method nulls m_pd, so later loads create a new one.
		if (m_pd == null)
		{
			m_pd = MyProgressDialog.createDialog(this);
			m_pd.setMessage("正在加载中...");
		}
		m_pd.show();
	}

	final void stopMyprogressDialog()
	{
		if (m_pd != null)
		{
			m_pd.dismiss();
			m_pd = null;
		}
	}

	@Override
	public void onRefresh()
	{
		// Refresh is disabled in onCreate; this only clears the indicator.
		mylist.stopRefresh();
	}

	@Override
	public void onLoadMore()
	{
		// The counter advances at once, so the handler's step-back is what lets a failed page be
		// fetched again.
		LoadList(m_currentPage++);
		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// This name must match the one passed in onResume so the analytics library pairs this
		// screen's start and end.
		MobclickAgent.onPageEnd("ReplyCountActivity"); 
		MobclickAgent.onPause(this);
	}


	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("ReplyCountActivity"); 
		MobclickAgent.onResume(this);
	}


}
