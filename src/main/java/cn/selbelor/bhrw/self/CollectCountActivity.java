/*
 * Shows the user's collected threads as a paged list backed by one growing JSONArray. onCreate
 * requests page 1 and onLoadMore requests each later page. Each request's callback sends either
 * the parsed "data" array (what 1) or its non-success code to m_handler. The handler appends rows,
 * shows a toast for codes 2 and 3, settles the list's load-more footer and closes the progress
 * dialog. Tapping a row opens the thread page with ids and counts taken from that row.
 */
package cn.selbelor.bhrw.self;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class CollectCountActivity extends BaseActivity implements AdapterView.OnItemClickListener,XListViewListener {
	XListView mylist;
	/**
	 * Set only from page 1's "pagenum"; once m_currentPage passes it, load-more is switched off.
	 */
	int m_totalPage;
	/**
	 * The next page to request; each LoadList call post-increments it, so after onCreate it is 2.
	 */
	int m_currentPage = 1;
	private MyProgressDialog m_pd;
	int refesh_time;
	Cadapter cadapter;
	/**
	 * Every loaded row in arrival order; the adapter draws from it and onItemClick indexes into
	 * it.
	 */
	JSONArray mArr;
	JSONArray tmpArray;
	Context mContext;
	/**
	 * Messages use the callback's ret as what: 1 carries the new rows, and any other code only
	 * shows a toast (2 or 3) before the footer and dialog cleanup below.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				tmpArray = (JSONArray) msg.obj;
				mArr.addAll(tmpArray);
				cadapter.notifyDataSetChanged();
				// m_currentPage is already 2 once page 1 arrives, so this enables load-more after
				// the first page, and only when the server reported a non-zero page count.
				if (m_currentPage == 2 && m_totalPage != 0) {
					mylist.setPullLoadEnable(true);
				}
				break;

			case 2:
				Toast.makeText(mContext,
						R.string.thread_collect_exit,
						Toast.LENGTH_SHORT).show();
				break;
			case 3://网络异常
				Toast.makeText(mContext,
						R.string.network_throw,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
			// Example with 3 pages: a successful load of page 3 leaves m_currentPage at 4, which
			// is past 3, so the footer is disabled; after page 2 it is 3 and loading just stops.
			if (mylist.isPullLoading()) {
				// A failed page is asked for again by the next load.
				if (msg.what != 1) {
					m_currentPage--;
				}
				if (m_currentPage > m_totalPage) {
					mylist.setPullLoadEnable(false);
				} else {
					mylist.stopLoadMore();
				}
			}
			if (mylist.isPullRefreshing()) {
				mylist.stopRefresh();
			}
			stopMyprogressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xlist_view);
		mContext = this;
		setCenterTitle("\u6211\u6536\u85cf\u7684\u5e16\u5b50");
		setLeftIcon(R.drawable.ic_back);
		setLeftBtnClickedListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mylist = (XListView) findViewById(R.id.xlistmain);
		mylist.setPullLoadEnable(false);
		mylist.setPullRefreshEnable(false);
		mylist.setXListViewListener(this);
		mylist.setOnItemClickListener(this);
		cadapter = new Cadapter();
		mylist.setAdapter(cadapter);
		mArr = new JSONArray();
		// Post-increment asks for page 1 and leaves 2 as the next page.
		LoadList(m_currentPage++);
	}

	/**
	 * The callback never touches views; it hands results to m_handler, which does all the list and
	 * dialog updates.
	 */
	private void LoadList(final int page) {
		startMyprogressDialog();
		ApiClient.getInstance().getCollectList(page,
				new ResponseCallback() {

					@Override
					public void execute(int ret, String result,
							List<Cookie> cookies) {
						if (ret == 1) {//请求成功
							JSONObject resultData = JSON.parseObject(result);
							JSONArray arr = resultData.getJSONArray("data");
							Log.e("arr", arr.toString());
							// The page count and time are read only from page 1's response; later
							// pages do not update them.
							if (page == 1) {
								m_totalPage = resultData.getInteger("pagenum");
								refesh_time = resultData.getIntValue("time");
							}
							Message msg = m_handler.obtainMessage();
							msg.obj = arr;
							msg.what = ret;
							m_handler.sendMessage(msg);
						} else {
							// Any code other than 1 is forwarded as is, so the handler still stops
							// the loading footer and the dialog even for codes it has no toast
							// for.
							m_handler.sendEmptyMessage(ret);
						}
					}
				});
	}

	class Cadapter extends BaseAdapter {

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
		public View getView(int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Rows are recycled: the holder is built once per inflated view and reused through the
			// tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.collect_list_item, null);
				viewHolder.jinghua = (ImageView) convertView
						.findViewById(R.id.iv_jinghua);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.author = (TextView) convertView.findViewById(R.id.tv_loucengzhu);
				viewHolder.weiba_name=(TextView)convertView.findViewById(R.id.tv_weiba_name);
				viewHolder.sex_image=(ImageView)convertView.findViewById(R.id.iv_nan_nv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			final JSONObject detail = mArr.getJSONObject(arg0);
			//具体内容数据赋值
			if (detail.getIntValue("digest") == 1) {
				viewHolder.jinghua.setVisibility(View.VISIBLE);
			} else {
				viewHolder.jinghua.setVisibility(View.GONE);
			}
			viewHolder.title.setText(detail.getString("title"));
			// The stored value is scaled by 1000 in long arithmetic before formatting.
			String timeText = TimeFormatter.format(detail.getLongValue("post_time")*1000L);
			viewHolder.time.setText(timeText);
			viewHolder.weiba_name.setText("[" + detail.getString("weiba_name")+"]");
			viewHolder.author.setText(detail.getString("uname"));

			// A missing "sex" reads as 0 through getIntValue, so it shows the woman icon, like
			// every value other than 1.
			if (detail.getIntValue("sex") == 1) {
				viewHolder.sex_image.setBackgroundResource(R.drawable.icon_male);
			} else {
				viewHolder.sex_image.setBackgroundResource(R.drawable.icon_woman);
			}
			return convertView;
		}
	}

	
	static class ViewHolder {
		TextView title;
		TextView time;
		ImageView jinghua;
		TextView weiba_name;
		TextView author;
		ImageView sex_image;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The position is shifted down by one before indexing mArr, so list position 1 maps to the
		// first row.
		JSONObject item=mArr.getJSONObject(position-1);
		Intent mIntent=new Intent();
		mIntent.setClass(mContext, ShowThreadPageActivity.class);
		mIntent.putExtra("thread_id", item.getInteger("post_id"));
		mIntent.putExtra("weiba_id",item.getInteger("weiba_id"));
		mIntent.putExtra("top", item.getInteger("top"));
		mIntent.putExtra("digest", item.getInteger("digest"));
		mIntent.putExtra("reply_count", item.getInteger("reply_count"));
		startActivity(mIntent);
	}

	/**
	 * The dialog is created lazily and is discarded by stopMyprogressDialog, so each load shows a
	 * fresh one.
	 */
	private void startMyprogressDialog() {
		if (m_pd == null) {
			m_pd = MyProgressDialog.createDialog(this);
			m_pd.setMessage("\u6b63\u5728\u52a0\u8f7d\u4e2d...");
		}
		m_pd.show();
	}

	/**
	 * Safe to call when no dialog exists; the handler calls it after every message.
	 */
	final void stopMyprogressDialog() {
		if (m_pd != null) {
			m_pd.dismiss();
			m_pd = null;
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh is disabled in onCreate; this only closes the header and reloads
		// nothing.
		mylist.stopRefresh();
	}

	@Override
	public void onLoadMore() {
		// Requests the next page; if it fails, the handler steps m_currentPage back so the same
		// page is asked for again.
		LoadList(m_currentPage++);
	}
	//友盟统计
	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one in onResume so the analytics start and end calls pair
		// up.
		MobclickAgent.onPageEnd("CollectCountActivity");
		MobclickAgent.onPause(this);
	}
	
	//友盟统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CollectCountActivity");
		MobclickAgent.onResume(this);
	}

}
