/*
 * Shows one group's posts in a pull-to-refresh list, with a button to join or leave the group and
 * one to write a new post. The group's id, name and join status arrive as intent extras. Each page
 * request is sent with a callback; its subclasses only set the message kind. The callback parses
 * the posts and renders their HTML on a new thread, loading inline pictures through imageGetter.
 * It then hands posts and rendered text to handler on the main thread, which replaces or appends
 * rows in contentList and jsonArray, keeping their indexes aligned, and steps page back when a
 * load-more brings nothing.
 */
package cn.selbelor.bhrw.interest;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.community.ShowThreadPageActivity;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestcontentListActivity extends Activity implements View.OnClickListener, XListViewListener {
	TextView countView;
	private ImageButton backButton;
	private ImageButton moreButton;
	private Button titleButton;
	TextView joinButton;
	
	/**
	 * Parsed from the weibaid extra in onCreate; every page, join, leave and new-post request uses
	 * it.
	 */
	private int weibaIdValue = 0;
	private ArrayList<String> names = null;
	private HashMap<String, Integer> indexMap = null;
	

	 
	/**
	 * One row view per post, in the same order as jsonArray.
	 */
	List contentList=new ArrayList();

	/**
	 * Number of the last page asked for, starting at 1; onRefresh resets it and onLoadMore raises
	 * it before requesting.
	 */
	private int page = 1;

	
	XListView listView;
	Context activity;
	 DisplayImageOptions dataManager;
	 ImageLoader imageLoader;
	 
	 ListViewAdapter adapter;
	 /**
	  * Every post shown so far; the click listener reads it by list position minus one.
	  */
	 JSONArray jsonArray;
	 
	 String weibaId;
	 private String weibaName="";
	 String status="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme and requestWindowFeature have to come before setContentView, and setFeatureInt
		// for the custom title after it, because window features cannot be requested once content
		// is set.
		setTheme(R.style.CustomNoBackgroundActivityDialog);
		page = 1;
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.interestcontent_list_activity);
		
		dataManager=ConfigHolder.getDisplayOptions();
		imageLoader=ImageLoader.getInstance();
		 
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.user_login_title);
		backButton=(ImageButton)findViewById(R.id.backBtn);
		joinButton=(TextView)findViewById(R.id.joinBtn);
		adapter=new ListViewAdapter(contentList);
		listView=(XListView)findViewById(R.id.interest_content_list);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(true);
		backButton.setOnClickListener(new FragmentLeftClickListener(this));
		joinButton.setOnClickListener(new AnswerDeleteListener(this));
		listView.setOnItemClickListener(new AnswerUploadCallback(this));
		
		activity=this;
		weibaId=getIntent().getStringExtra("weibaid");
		 weibaName=getIntent().getStringExtra("weibaname");
		 status=getIntent().getStringExtra("status");
		 
		 // Only "1" shows the joined label and colour; any other value offers to join. Both
		 // branches use the same background.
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
		// The weibaid extra must be a decimal integer string, because parseInt throws otherwise.
		weibaIdValue = Integer.parseInt(weibaId);
		
		
		moreButton = (ImageButton) findViewById(R.id.agency_titlebar_righttitle);
		moreButton.setOnClickListener(new MoreButtonClickListener(this));
		
		// The first page uses the LOADED kind, so its rows replace any that exist.
		ApiClient.getInstance().getThreadList(weibaIdValue, page, 0, "", "", new InitialLoadListener(this));
		
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onClick(View view) {
		
	}
	/**
	 * Used by the worker threads in the load callbacks, so getDrawable's blocking network reads
	 * run off the main thread.
	 */
	private Html.ImageGetter imageGetter = new AnswerRecordCallback(this);
	
	 /**
	  * Created while the activity is constructed on the main thread, so messages sent from the
	  * worker threads are handled on the main thread.
	  */
	 Handler handler=new AnswerUploadListener(this);
	@Override
	public void onRefresh() {
		// A refresh asks for page 1 again, and its REFRESHED message replaces the rows rather than
		// appending to them.
		page = 1;
		ApiClient.getInstance().getThreadList(weibaIdValue, page, 0, "", "", new RefreshLoadListener(this));
		
	}
	@Override
	public void onLoadMore() {
		// Raised before the request; if the page fails or comes back empty, the handler lowers it
		// again. For example, from page 3 a load-more asks for 4; if 4 is empty, page returns to 3
		// and the next load-more asks for 4 again.
		page++;
		ApiClient.getInstance().getThreadList(weibaIdValue, page, 0, "", "", new LoadMoreListener(this));
		
	}

	/** The title bar's back button. */
	static class FragmentLeftClickListener implements View.OnClickListener {
		private final InterestcontentListActivity activity;

		FragmentLeftClickListener(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** Joins the group, or leaves it when the user is in it. */
	static class AnswerDeleteListener implements View.OnClickListener {
		private final InterestcontentListActivity activity;

		AnswerDeleteListener(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The direction is fixed from status at click time; status changes only after the
			// server confirms, so a failed request leaves the button and status as they were.
			final boolean join = !"1".equals(activity.status);
			ResponseCallback done = new ResponseCallback() {
				public void execute(int status, String body, List<Cookie> cookies) {
					JSONObject json = null;
					try {
						// A non-OK status skips parsing, and a parse failure is logged and leaves
						// json null; both cases show the generic network message.
						json = status == ApiClient.STATUS_OK ? new JSONObject(body) : null;
					} catch (JSONException e) {
						Log.e("InterestcontentList", "join: " + body, e);
					}
					// Code 1 means success; any other code shows the server's msg text.
					if (json == null || json.optInt("code") != 1) {
						Toast.makeText(activity, json == null ? activity.getString(R.string.prompt_connect_net_fail_hint)
								: json.optString("msg"), Toast.LENGTH_SHORT).show();
						return;
					}
					// Uses the same "1"/other rule as the intent extra, so the next click reverses
					// the action.
					activity.status = join ? "1" : "0";
					activity.joinButton.setText(join ? "已加入" : "+加入");
					activity.joinButton.setTextColor(activity.getResources().getColor(join
							? R.color.weiba_nondetail_focuson_button_text_color : R.color.main_title_bar_titlebar_txt));
				}
			};
			if (join) {
				ApiClient.getInstance().follow(activity.weibaIdValue, done);
			} else {
				ApiClient.getInstance().unfollow(activity.weibaIdValue, done);
			}
		}
	}

	/** Opens a post (the list's first row is the pull header). */
	static class AnswerUploadCallback implements AdapterView.OnItemClickListener {
		private final InterestcontentListActivity activity;

		AnswerUploadCallback(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// For example, position 1 maps to jsonArray index 0, the first post.
			JSONObject post = activity.jsonArray.optJSONObject(position - 1);
			activity.startActivity(new Intent(activity, ShowThreadPageActivity.class)
					.putExtra("thread_id", post.optInt("post_id")).putExtra("weiba_id", post.optInt("weiba_id"))
					.putExtra("top", post.optInt("top")).putExtra("digest", post.optInt("digest"))
					.putExtra("reply_count", post.optInt("reply_count")));
		}
	}

	/** The title bar's right button: a new post in this group. */
	static class MoreButtonClickListener implements View.OnClickListener {
		private final InterestcontentListActivity activity;

		MoreButtonClickListener(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.startActivity(new Intent(activity, PostingActivity.class).putExtra("weiba_id", activity.weibaIdValue));
		}
	}

	/**
	 * A page of the group's posts ({code, data:[{post_id, weiba_id, title, content, uname,
	 * post_time, reply_count...}]}). Their HTML is read off the main thread (the pictures are
	 * fetched); the handler then shows them: the first load and a refresh in place of the rows, a
	 * load-more after them.
	 */
	static class InitialLoadListener implements ResponseCallback {
		final InterestcontentListActivity activity;
		private final int what;

		InitialLoadListener(InterestcontentListActivity activity) {
			// The default message kind, used by the first load in onCreate.
			this(activity, AnswerUploadListener.LOADED);
		}

		InitialLoadListener(InterestcontentListActivity activity, int what) {
			this.activity = activity;
			this.what = what;
		}

		public void execute(final int status, final String body, List<Cookie> cookies) {
			// A fresh thread on every response, because Html.fromHtml calls imageGetter, which
			// downloads pictures synchronously.
			new Thread() {
				public void run() {
					JSONArray posts = null;
					List<Spanned> contents = new ArrayList<Spanned>();
					try {
						// On a non-OK status, posts stays null and contents stays empty, and the
						// handler then shows the network failure toast.
						posts = status == ApiClient.STATUS_OK ? new JSONObject(body).getJSONArray("data") : null;
						for (int i = 0; posts != null && i < posts.length(); i++) {
							// contents[i] is the rendered text of posts[i]; the handler relies on
							// this pairing.
							contents.add(Html.fromHtml(posts.getJSONObject(i).optString("content"), activity.imageGetter, null));
						}
					} catch (JSONException e) {
						Log.e("InterestcontentList", "posts: " + body, e);
						// A JSONException partway through drops the whole page, so a partial page
						// is never shown.
						posts = null;
					}
					// Packs posts and contents into a two-element array; the handler unpacks them
					// by index 0 and 1 in that order.
					activity.handler.obtainMessage(what, new Object[] { posts, contents }).sendToTarget();
				}
			}.start();
		}
	}

	static class RefreshLoadListener extends InitialLoadListener {
		RefreshLoadListener(InterestcontentListActivity activity) {
			super(activity, AnswerUploadListener.REFRESHED);
		}
	}

	static class LoadMoreListener extends InitialLoadListener {
		LoadMoreListener(InterestcontentListActivity activity) {
			super(activity, AnswerUploadListener.MORE_LOADED);
		}
	}

	/** A picture of a post: fetched from its address, at most the screen's width. */
	static class AnswerRecordCallback implements Html.ImageGetter {
		private final InterestcontentListActivity activity;

		AnswerRecordCallback(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		public Drawable getDrawable(String source) {
			try {
				// Blocking network read; it runs on the loader thread, not the main one.
				InputStream in = new URL(source).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				// Data that cannot be decoded as an image gives no drawable.
				if (bitmap == null) {
					return null;
				}
				Drawable d = new BitmapDrawable(activity.getResources(), bitmap);
				// Width is capped at the screen width and height scales by the same ratio: a
				// 1600×1200 picture on a 1080-pixel screen gets bounds 1080×810 (1200×1080/1600).
				// Math.max keeps a zero width from dividing by zero.
				int width = Math.min(bitmap.getWidth(), activity.getResources().getDisplayMetrics().widthPixels);
				d.setBounds(0, 0, width, bitmap.getHeight() * width / Math.max(bitmap.getWidth(), 1));
				return d;
			} catch (IOException e) {
				Log.w("InterestcontentList", "picture " + source, e);
				return null;
			}
		}
	}

	/** Shows a page of posts as rows; an empty load-more is asked for again by the next one. */
	static class AnswerUploadListener extends Handler {
		/**
		 * Message kinds sent by the load callbacks; LOADED stops neither the header nor the footer
		 * animation.
		 */
		static final int LOADED = 1;
		static final int REFRESHED = 2;
		static final int MORE_LOADED = 3;
		private final InterestcontentListActivity activity;

		AnswerUploadListener(InterestcontentListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONArray posts = (JSONArray) ((Object[]) msg.obj)[0];
			List<?> contents = (List<?>) ((Object[]) msg.obj)[1];
			// The header or footer animation is stopped before the failure check, so a failed
			// refresh or load-more still ends it.
			if (msg.what == REFRESHED) {
				activity.listView.stopRefresh();
			} else if (msg.what == MORE_LOADED) {
				activity.listView.stopLoadMore();
				// A failed load-more also steps page back, just like an empty one.
				if (posts == null || posts.length() == 0) {
					activity.page--;
				}
			}
			// On failure, the rows already shown stay.
			if (posts == null) {
				Toast.makeText(activity, R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			// LOADED and REFRESHED start fresh; MORE_LOADED appends unless nothing has been loaded
			// yet.
			if (msg.what != MORE_LOADED || activity.jsonArray == null) {
				activity.jsonArray = new JSONArray();
				activity.contentList.clear();
			}
			for (int i = 0; i < posts.length(); i++) {
				JSONObject post = posts.optJSONObject(i);
				// Each post goes into jsonArray in the same order as its row goes into
				// contentList, which keeps click positions aligned.
				activity.jsonArray.put(post);
				View row = LayoutInflater.from(activity).inflate(R.layout.interest_post_item, null);
				((TextView) row.findViewById(R.id.post_title)).setText(post.optString("title"));
				((TextView) row.findViewById(R.id.post_content)).setText(
						ParseEmojiMsgUtil.getExpressionString(activity, (Spanned) contents.get(i)));
				((TextView) row.findViewById(R.id.post_user)).setText(post.optString("uname"));
				((TextView) row.findViewById(R.id.post_time)).setText(
						DateFormatUtil.formatDate(new Date(post.optLong("post_time") * 1000)));
				activity.contentList.add(row);
			}
			activity.adapter.notifyDataSetChanged();
		}
	}
}
