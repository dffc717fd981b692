/*
 * Shows a paged list of the posts of the user whose id arrives in the "fuid" intent extra, and
 * opens a thread page when a row is tapped. onCreate and onLoadMore pass m_currentPage to LoadList
 * and then advance it. LoadList asks ApiClient for that page and sends the result to m_handler as
 * a Message. The handler appends the rows to mArr, refreshes PCadapter, closes the progress dialog
 * and decides whether load-more stays on. m_currentPage therefore names the next page to fetch,
 * and m_totalPage is read only from the first page's response.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class PostCountActivity extends BaseActivity implements
		OnItemClickListener,XListViewListener
{

	Context	mContext;
	XListView mylist;
	/**
	 * Every row loaded so far, in page order; PCadapter reads it by position, and pages are only
	 * ever appended to it.
	 */
	JsonArray mArr;
	PCadapter pCadapter;
	/**
	 * The next page to request, starting at 1; each call site passes the current value and then
	 * increments it.
	 */
	int m_currentPage = 1;
	/**
	 * The total page count from page 1's "pagenum" field; it stays 0 until that page arrives,
	 * which keeps load-more off.
	 */
	int m_totalPage;
	private String fuid;
	JsonArray tmpArray;
	private MyProgressDialog m_pd;
	/**
	 * Created on the main thread, so list and adapter changes happen here. A what of 1 carries a
	 * page array, and 2 and 3 show their toast and step the page back, so it is asked for again.
	 */
	Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				tmpArray =(JsonArray) msg.obj; 
				mArr.addAll(tmpArray);
				pCadapter.notifyDataSetChanged();
				if (m_currentPage == 2 && m_totalPage != 0)
				{
					mylist.setPullLoadEnable(true);
				}
				break;
			case 2:
				m_currentPage--;
				Toast.makeText(mContext,
						R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				m_currentPage--;
				Toast.makeText(mContext,R.string.prompt_post_content_fail_hint,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// With a total of 2, page 1 leaves m_currentPage at 2 and turns load-more on. Loading
			// page 2 moves it to 3, which exceeds 2, so load-more is switched off instead of only
			// having its spinner stopped.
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
		setCenterTitle("我发表的帖子");
		setLeftBtnClickedListener(new OnClickListener()
		{
			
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
		pCadapter = new PCadapter();
		mylist.setAdapter(pCadapter);
		mArr = new JsonArray();
		LoadList(m_currentPage++);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// List positions run one ahead of mArr indexes, so position 1 opens entry 0. The row's
		// post_id goes out as "thread_id", together with its weiba_id, top, digest and
		// reply_count.
		JsonObject obj = mArr.getJsonObject(position-1);
		Intent intent = new Intent();
        intent.setClass(mContext, ShowThreadPageActivity.class);
        intent.putExtra("thread_id", obj.getInt("post_id"));
        intent.putExtra("weiba_id", obj.getInt("weiba_id"));
        intent.putExtra("top", obj.getInt("top"));
        intent.putExtra("digest",obj.getInt("digest"));
        intent.putExtra("reply_count", obj.getInt("reply_count"));
        startActivity(intent);
	}
	
	/**
	 * Shows the dialog and then requests one page. On a what of 1, the body's "data" array is
	 * forwarded with that same what. Any other what is sent as an empty message, which is how the
	 * handler's failure cases are reached.
	 */
	private void LoadList(final int page){
		startMyprogressDialog();
		ApiClient.getInstance().getUserPosts(fuid, page, new ResponseCallback()
		{
			
			@Override
			public void execute(int what, String result, List<Cookie> cookies)
			{
				if(what == 1){
					JsonObject object = JsonParser.parse(result);
					JsonArray arr = object.getJsonArray("data");
					// Only the first page's response sets the page total.
					if (page == 1)
					{
						m_totalPage = object.getInt("pagenum");
						object.optInt("time");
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

	
	class PCadapter extends BaseAdapter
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

			// A recycled row carries its ViewHolder in its tag, so findViewById runs only when a
			// row is first inflated.
			ViewHolder vh = null;
			if (convertView == null)
			{
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.topic_list_item, null);
				vh.jinghua = (ImageView) convertView.findViewById(R.id.jinghua);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.time = (TextView) convertView.findViewById(R.id.time);
				vh.weiba_name = (TextView) convertView.findViewById(R.id.weibaname);
				vh.info_count = (TextView) convertView.findViewById(R.id.info_count);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			JsonObject object = mArr.getJsonObject(position);
			// The visibility is set in both branches because a recycled row still carries the
			// previous row's state.
			if (object.optInt("digest") == 1)
			{
				vh.jinghua.setVisibility(View.VISIBLE);
			}else{
				vh.jinghua.setVisibility(View.GONE);
			}
			vh.title.setText(object.getString("title"));
			// post_time is treated as seconds and scaled to milliseconds for TimeFormatter, so
			// 1500000000 becomes 1500000000000.
			long mils = object.getLong("post_time")*1000;
			String timeStr = TimeFormatter.format(mils);
			vh.time.setText(timeStr);
			vh.weiba_name.setText("["+object.getString("weiba_name")+"]");
			vh.info_count.setText(object.getString("reply_count"));
			return convertView;
		}
	}
	
	static class ViewHolder
	{
		ImageView jinghua;
		TextView title;
		TextView time;
		TextView weiba_name;
		TextView info_count;
	}
	
	private void startMyprogressDialog()
	{
		// An existing dialog is reused. stopMyprogressDialog clears m_pd, so the next load builds
		// a new one.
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
		// Pull-to-refresh is disabled in onCreate, so this only ends the refresh indicator and
		// reloads nothing.
		mylist.stopRefresh();
	}

	@Override
	public void onLoadMore()
	{
		// The page is advanced at once, before any reply arrives, so a second pull asks for the
		// page after it.
		LoadList(m_currentPage++);
		
	}
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		// The page name here must match the one in onResume so the analytics library can pair the
		// start and end of this screen.
		MobclickAgent.onPageEnd("PostCountActivity"); 
		MobclickAgent.onPause(this);
	}


	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("PostCountActivity"); 
		MobclickAgent.onResume(this);
	}

}
