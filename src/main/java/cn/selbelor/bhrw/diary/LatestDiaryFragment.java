/*
 * Shows the newest shared diaries of all users in a pull-to-refresh list that pages on demand.
 * loadPage asks the server for a page, and LatestDiaryResponseHandler merges the answer into
 * diaryList, the JSON array LatestDiaryAdapter also wraps. showDiaries then rebuilds one row view
 * per diary into viewList, which ListViewAdapter displays. Rows whose text holds pictures are
 * decoded on a DiaryContentLoader thread through LatestDiaryImageGetter, which downloads missing
 * pictures. After a pause or stop, onResume reloads from page 0 behind a progress dialog.
 */
package cn.selbelor.bhrw.diary;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.AppDirectory;
import cn.selbelor.bhrw.app.UserInfoActivity;
import cn.selbelor.bhrw.common.DataSyncService;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.util.ImageUtils;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.RoundImageView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class LatestDiaryFragment extends Fragment implements XListViewListener{

	final static String TAG  = LatestDiaryFragment.class.getSimpleName();
	ListViewAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private MyProgressDialog progressDialog;
	
	XListView listView = null;
	private LatestDiaryAdapter diaryAdapter = null;
	JSONArray diaryList = new JSONArray();
	/**
	 * The next page to ask for. It is -1 before any answer, and loadPage and the response check
	 * both read that as 0.
	 */
	int page = -1;
	private boolean paused = false;
	
	/**
	 * Row views built by showDiaries. The same list object is the ListViewAdapter's data, so
	 * clearing and refilling it here changes what the list shows after notifyDataSetChanged.
	 */
	private List viewList = new ArrayList();
	
	
	
	Handler handler = new LatestDiaryHandler(this);
	

	
	private void loadPage(int page){
		LatestDiaryResponseHandler callback = new LatestDiaryResponseHandler(this);
		// The page is recorded so the answer can be matched against the current page. Example:
		// before the first answer page is -1, so requested is 0, which equals max(-1, 0).
		callback.requested = Math.max(page, 0);
		ApiClient.getInstance().getLatestDiaries(page,1,callback);
	}
	
	final void dismissProgress(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

		
	/**
	 * Each call rebuilds every row from the start, not only new ones, and dismisses the progress
	 * dialog even when diaries is empty. Text with an img tag is decoded on a thread, and other
	 * text is decoded directly. The diary JSON is kept as the avatar's tag, which both click
	 * listeners read.
	 */
	public final void showDiaries(final JSONArray diaries){
		
		viewList.clear();
		
		if (diaries.size()>0) {
			for (int i= 0 ; i<diaries.size();i++) {
				View view  = LayoutInflater.from(getActivity()).inflate(R.layout.self_main_item, null); 
				  
				TextView          nameTextView        = (TextView) view.findViewById(R.id.tv_person_name);  
				TextView          contentTextView     = (TextView) view.findViewById(R.id.tv_mood_msg); 
				TextView          dateTextView        = (TextView) view.findViewById(R.id.tv_time); 
				RoundImageView    headImageView       = (RoundImageView)view.findViewById(R.id.my_head); 
				
				headImageView.setOnClickListener(new AvatarClickListener(this));
				
				JSONObject diaryJson = diaries.getJSONObject(i);

                JSONObject userJson = diaryJson.getJSONObject("user");

                String content = "";
	            content  = diaryJson.getString("content");

	            if (content.contains("<img")){
	            	new DiaryContentLoader(this, diaryJson, contentTextView).start() ;
				} else {
					contentTextView.setText(ParseEmojiMsgUtil.getExpressionString(getActivity(), Html.fromHtml(content)));
				}
	            
	            headImageView.setTag(diaryJson);
				nameTextView.setText(userJson.getString("uname"));
				String headImgPath = userJson.getString("avatar");
				imageLoader.displayImage(headImgPath, headImageView, displayOptions);
				
				long date = diaryJson.getLongValue("ctime") ;
				dateTextView.setText(DateFormatUtil.formatDate(new Date(date)));
				
				viewList.add(view);
			}
		}
		dismissProgress() ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.alldiarylist, null);
		
		imageLoader = ImageLoader.getInstance();
		displayOptions = ConfigHolder.getDisplayOptions();
		
		View layout = rootView ;
		Integer.parseInt(new UserSession(getActivity()).getUserType()) ; 
		
		listView = (XListView) layout.findViewById(R.id.diary_list);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		listView.setOnItemClickListener(new LatestDiaryItemClickListener(this));
		
		diaryAdapter = new LatestDiaryAdapter(getActivity(),diaryList);
		
		// The data is still empty here, so this only clears the rows and dismisses any dialog
		// before the adapter is set. The first page comes from loadPage(0).
		showDiaries(diaryList);
		adapter = new ListViewAdapter(viewList);
		listView.setAdapter(adapter);
		loadPage(0);
		
		return rootView;
	}
	@Override
	public void onDestroy() {
		paused = false;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		paused = false;
		super.onDestroyView();
	}

	@Override
	public void onLoadMore() {
		// The footer stops after 3.1 s whether or not the answer has come.
		handler.sendEmptyMessageDelayed(4098, 3100);
		loadPage(page);
	}

	@Override
	public void onPause() {
		// Also set in onStop, so any pause, with or without a stop, makes onResume reload page 0 and
		// show the progress dialog.
		paused = true;
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Resetting page to 0 makes any answer for a later page stale. The old rows stay visible
		// until page 0 arrives.
		refreshList.clear();
		diaryList.clear();
		page = 0;
		
		loadPage(page);
		handler.sendEmptyMessageDelayed(4097, 3100);
	}

	@Override
	public void onResume() {
		 if (paused) {
			if(diaryAdapter!=null){
				// diaryAdapter wraps this same diaryList, so clearData empties the fragment's data
				// as well.
				diaryAdapter.clearData();
				page  = 0 ;
				diaryAdapter.notifyDataSetChanged();
			}
			
			page = 0;
			loadPage(page);
			
			if(progressDialog==null){
				progressDialog = MyProgressDialog.createDialog(getActivity());
			}
			
			progressDialog.show();
			paused = false;
		}
		super.onResume();
	}

	@Override
	public void onStop() {
		// The data arrays are emptied so the next resume starts clean.
		paused = true;
		refreshList.clear();
		diaryList.clear();
		super.onStop();
	}

	private View rootView = null;
	JSONArray  refreshList = new JSONArray();
	
	 /**
	  * Passed to Html.fromHtml by DiaryContentLoader, so it runs on that thread.
	  */
	 Html.ImageGetter imageGetter = new LatestDiaryImageGetter(this);

	/** 4097 ends a pull-down, 4098 a load-more. */
	static class LatestDiaryHandler extends Handler {
		private final LatestDiaryFragment fragment;

		LatestDiaryHandler(LatestDiaryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Nothing happens before the list view exists.
			if (fragment.listView == null) {
				return;
			}
			if (msg.what == 4097) {
				fragment.listView.stopRefresh();
			} else if (msg.what == 4098) {
				fragment.listView.stopLoadMore();
			}
		}
	}

	/**
	 * A page of shared diaries: page 0 in place of those shown, later pages after them; page then
	 * names the next page to ask for (the same one again when this one was empty).
	 */
	static class LatestDiaryResponseHandler implements ResponseCallback {
		private final LatestDiaryFragment fragment;
		int requested;

		LatestDiaryResponseHandler(LatestDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public void execute(int status, String body, List<Cookie> cookies) {
			// Answers that arrive after the fragment has left its activity are dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			JSONObject json = status == ApiClient.STATUS_OK ? JSONObject.parseObject(body) : null;
			// A failed request or a code other than 1 dismisses the dialog and shows the network
			// hint. page is left unchanged.
			if (json == null || json.getIntValue("code") != 1) {
				fragment.dismissProgress();
				Toast.makeText(fragment.getActivity(), R.string.prompt_connect_net_fail_hint, Toast.LENGTH_SHORT).show();
				return;
			}
			// An answer for a page other than the current one is dropped without touching the
			// list. Example: a load of page 3 still running when a refresh sets page to 0 is
			// ignored.
			if (requested != Math.max(fragment.page, 0)) {
				return;
			}
			if (requested == 0) {
				fragment.diaryList.clear();
			}
			JSONArray data = json.getJSONArray("data");
			fragment.diaryList.addAll(data);
			// Example: a request for page 2 that returns three diaries sets page to 3. An empty
			// answer leaves it at 2, so the next load-more asks again.
			fragment.page = data.isEmpty() ? requested : requested + 1;
			fragment.showDiaries(fragment.diaryList);
			fragment.adapter.notifyDataSetChanged();
		}
	}

	/** Opens a diary: one of mine may be changed, another's is only read. */
	static class LatestDiaryItemClickListener implements AdapterView.OnItemClickListener {
		private final LatestDiaryFragment fragment;

		LatestDiaryItemClickListener(LatestDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's avatar tag holds its diary. mine compares the diary's uid with the session
			// user, and only the user's own diaries open as editable.
			JSONObject diary = (JSONObject) view.findViewById(R.id.my_head).getTag();
			boolean mine = diary.getString("uid").equals(new UserSession(fragment.getActivity()).getUserId());
			fragment.startActivity(MyDiaryFragment.MyDiaryListAdapter.editorIntent(fragment.getActivity(), diary, mine));
		}
	}

	/** The avatar opens the writer's card. */
	static class AvatarClickListener implements View.OnClickListener {
		private final LatestDiaryFragment fragment;

		AvatarClickListener(LatestDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public void onClick(View v) {
			JSONObject diary = (JSONObject) v.getTag();
			JSONObject user = diary.getJSONObject("user");
			fragment.startActivity(new Intent(fragment.getActivity(), UserInfoActivity.class)
					.putExtra("uid", diary.getString("uid")).putExtra("user_name", user.getString("uname"))
					.putExtra("user_img", user.getString("avatar")));
		}
	}

	/** Reads a diary's HTML off the main thread (its pictures are fetched), then shows it with its emoji. */
	static class DiaryContentLoader extends Thread {
		private final LatestDiaryFragment fragment;
		final JSONObject diary;
		private final TextView textView;

		DiaryContentLoader(LatestDiaryFragment fragment, JSONObject diary, TextView textView) {
			this.fragment = fragment;
			this.diary = diary;
			this.textView = textView;
		}

		@Override
		public void run() {
			// Html.fromHtml calls the image getter for each img and may download, so this runs off
			// the main thread. The result is posted to run on the TextView's thread.
			final Spanned content = Html.fromHtml(diary.getString("content"), fragment.imageGetter, null);
			textView.post(new Runnable() {
				public void run() {
					textView.setText(ParseEmojiMsgUtil.getExpressionString(textView.getContext(), content));
				}
			});
		}
	}

	/**
	 * A picture of a diary (src is its file name): the copy in the app's folder, else the writer's
	 * file from the server, kept there. Called on a DiaryContentLoader, which names the writer.
	 */
	static class LatestDiaryImageGetter implements Html.ImageGetter {
		private final LatestDiaryFragment fragment;

		LatestDiaryImageGetter(LatestDiaryFragment fragment) {
			this.fragment = fragment;
		}

		public Drawable getDrawable(String source) {
			File file = new File(AppDirectory.getImageDir() + source);
			// A src whose canonical path falls outside the image folder, such as one starting with
			// ../, gets no picture and no download.
			if (!isInImageDir(file)) {
				return null;
			}
			// Downloads happen only on a DiaryContentLoader, whose diary supplies the writer's
			// uid; elsewhere a missing file is only read locally. A downloaded copy stays in the
			// folder for later.
			if (!file.exists() && Thread.currentThread() instanceof DiaryContentLoader) {
				try {
					InputStream in = DataSyncService.getImageStream(
							((DiaryContentLoader) Thread.currentThread()).diary.getString("uid"), source);
					if (in != null) {
						ImageUtils.copy(in, new FileOutputStream(file));
					}
				} catch (IOException e) {
					Log.w(TAG, "diary picture " + source, e);
				}
			}
			Bitmap bitmap = ImageUtils.decodeBitmap(file.getAbsolutePath());
			if (bitmap == null) {
				return null;
			}
			// No drawable is made once the fragment has left its activity.
			Context context = fragment.getActivity();
			if (context == null) {
				return null;
			}
			Drawable d = new BitmapDrawable(context.getResources(), bitmap);
			d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return d;
		}

		private static boolean isInImageDir(File file) {
			try {
				String dir = new File(String.valueOf(AppDirectory.getImageDir())).getCanonicalPath();
				// The trailing separator keeps a sibling folder whose name starts the same way,
				// such as images2 beside images, from passing.
				return file.getCanonicalPath().startsWith(dir + File.separator);
			} catch (IOException e) {
				return false;
			}
		}
	}

	/** The diaries as data; the list shows the rows built by showDiaries instead. */
	static class LatestDiaryAdapter extends BaseAdapter {
		private final JSONArray diaries;

		LatestDiaryAdapter(Context context, JSONArray diaries) {
			this.diaries = diaries;
		}

		final void clearData() {
			diaries.clear();
		}

		public int getCount() {
			return diaries.size();
		}

		public Object getItem(int position) {
			return diaries.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return convertView;
		}
	}
}
