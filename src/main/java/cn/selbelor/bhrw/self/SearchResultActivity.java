/*
 * Shows paged search results for the "keyword" extra within the "type" extra. On a tap, it
 * broadcasts the chosen item's keyid and displayed name so another screen can add it. InitUI reads
 * the extras, sets up the list and loads page 1. LoadOrderList requests a page through ApiClient
 * and forwards its "data" array to m_handler, which appends it to mJsonArray, passes the array to
 * MedicalresAdapter.refresh and manages load-more. mCurrentPage names the next page to fetch; it
 * advances on each request and steps back on messages 2 and 3.
 */
package cn.selbelor.bhrw.self;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.medicalres.MedicalOrderFragment;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.jsonlib.core.JsonArray;
import com.jsonlib.core.JsonObject;
import com.jsonlib.core.JsonParser;

import java.util.List;

import org.apache.http.cookie.Cookie;

public class SearchResultActivity extends BaseActivity implements
		OnItemClickListener,XListViewListener
{
	
	/**
	 * The next page to fetch, starting at 1; each LoadOrderList call site passes it and then
	 * increments it.
	 */
	int mCurrentPage = 1;
	TextView res_text;
	XListView res_list;
	MedicalresAdapter mAdapter;
	JsonArray mJsonArray;
	/**
	 * The page total from page 1's "pagenum"; it stays 0 until then.
	 */
	int m_totalPage;
	JsonArray tempArray;
	private String keyword;
	private String type;
	private String weibaid;

	Handler m_handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1:
				tempArray = (JsonArray) msg.obj;
				mJsonArray.addAll(tempArray);
				mAdapter.refresh(mJsonArray);
				// The not-found text appears only when no page has added any rows.
				if (mJsonArray == null || mJsonArray.size() == 0 ){
					res_text.setText("抱歉！没有找到相关的搜索结果！");
				}
				// Checked only after the first page. Load-more is enabled when the next page number
				// is within the total.
				if (mCurrentPage == 2 && m_totalPage != 0){
				   if(m_totalPage>=mCurrentPage){
					res_list.setPullLoadEnable(true);
				   }
				}
				break;
			case 2:
				mCurrentPage--;
				Toast.makeText(
						SearchResultActivity.this,
						R.string.prompt_connect_net_fail_hint,
						Toast.LENGTH_SHORT)
						.show();
				break;
			case 3:
				mCurrentPage--;
				Toast.makeText(
						SearchResultActivity.this,
						R.string.prompt_post_content_fail_hint,
						Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(SearchResultActivity.this, "添加药品成功！", Toast.LENGTH_SHORT).show();
				break;
			}
			// With a total of 2, loading page 2 leaves mCurrentPage at 3, and 3 > 2 disables
			// load-more. Otherwise only the spinner stops.
			if (res_list.isPullLoading())
			{
				if (mCurrentPage > m_totalPage)
				{
					res_list.setPullLoadEnable(false);
				}else{
					res_list.stopLoadMore();
				}
			}
			if(res_list.isPullRefreshing()){
				res_list.stopRefresh();
			}
		};
	};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult_layout);
        InitUI();
	}
	
	private void InitUI(){
		keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getStringExtra("type");
        weibaid = getIntent().getStringExtra("weibaid");
        String activity = getIntent().getStringExtra("activity");
        setCenterTitle(keyword);
        setLeftIcon(R.drawable.public_icon_back);
        res_text = (TextView) findViewById(R.id.pop_icon_text);
        // The label is changed to "名称" unless the "activity" extra equals MedicalOrderFragment's
        // simple class name.
        if(!activity.equals(MedicalOrderFragment.class.getSimpleName())){
        	res_text.setText("名称");
        }
        res_list = (XListView)findViewById(R.id.popwin_list);
        res_list.setPullLoadEnable(false);
        // Pull-to-refresh is shown, but onRefresh only ends the indicator without reloading.
        res_list.setPullRefreshEnable(true);
        res_list.setXListViewListener(this);
        res_list.setOnItemClickListener(this);
        mAdapter = new MedicalresAdapter(this,mJsonArray);
        res_list.setAdapter(mAdapter);
        mJsonArray = new JsonArray();
        LoadOrderList(mCurrentPage++);
        setLeftBtnClickedListener(new OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
	
	/**
	 * A what other than 1 goes to the handler as an empty message. A what of 1 reaches it with
	 * data only when the body's "code" is 1; any other code sends nothing.
	 */
	private void LoadOrderList(final int page){
		ApiClient.getInstance().requestList(type, "getlist", "", "",keyword, page,new ResponseCallback()
		{
			
			@Override
			public void execute(int what, String result, List<Cookie> cookies)
			{
				if (what == 1)
				{
					JsonObject object = JsonParser.parse(result);
					Log.e("object--->", object.toString());
					if (object.optInt("code") == 1)
					{
						// Only page 1 sets the page total.
						if (page == 1){
							m_totalPage = object.optInt("pagenum"); 
						}
						Message msg = m_handler.obtainMessage();
						JsonArray add = object.getJsonArray("data");
						msg.obj =  add;
						msg.what = what; 
						m_handler.sendMessage(msg);
					}
				} else
				{
					m_handler.sendEmptyMessage(what);
				}
				
				
			}
		});
	}

	
	@SuppressWarnings("deprecation")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) 
	{   
		Intent intent = new Intent();
		// A medicine tap marks the row's button and broadcasts ADDMEDICAL, and the screen stays
		// open for more picks. Any other type broadcasts ADDDOCTOR and then closes.
		if(type.equals("medicine")){
			ImageView add = (ImageView) view.findViewById(R.id.handle_btn);
			add.setImageResource(R.drawable.add_out_drug);
			TextView mTextView = (TextView) view.findViewById(R.id.itemTextView);
			// List positions are one ahead of mJsonArray indexes, so position 1 reads entry 0. The
			// name comes from the row's text rather than the JSON.
			String medicineid = mJsonArray.getJsonObject(position-1).getString("keyid");
			intent.setAction("cn.selbelor.bhrw.app.ADDMEDICAL");
			intent.putExtra("medicineid", medicineid);
			intent.putExtra("medicinename", mTextView.getText().toString());
			sendBroadcast(intent);
		}else{
			ImageView add = (ImageView) view.findViewById(R.id.handle_btn);
			add.setImageResource(R.drawable.add_out_drug);
			TextView mTextView = (TextView) view.findViewById(R.id.itemTextView);
			String doctorid = mJsonArray.getJsonObject(position-1).getString("keyid");
			intent.setAction("cn.selbelor.bhrw.app.ADDDOCTOR");
			intent.putExtra("doctorid", doctorid);
			intent.putExtra("doctorname", mTextView.getText().toString());
			sendBroadcast(intent);
			finish();
		}
	}

	@Override
	public void onRefresh()
	{
		// Nothing is reloaded here; the refresh indicator is just stopped.
		res_list.stopRefresh();
	}

	@Override
	public void onLoadMore()
	{
		// The counter advances before the reply arrives; the handler's failure cases step it back
		// so the same page is retried.
		LoadOrderList(mCurrentPage++);
	}
	
}
