package cn.selbelor.bhrw.diary;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.community.ParseEmojiMsgUtil;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.self.ListViewAdapter;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ConfigHolder;
import cn.selbelor.bhrw.util.DateFormatUtil;
import cn.selbelor.bhrw.widget.RoundImageView;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

import com.c.a.b.d_2;
import com.c.a.b.f_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LatestDiaryFragment extends Fragment implements XListViewListener{

	final static String TAG  = LatestDiaryFragment.class.getSimpleName();
	ListViewAdapter adapter;
	private f_2 imageLoader;
	private d_2 displayOptions;
	private MyProgressDialog progressDialog;
	
	XListView listView = null;
	private LatestDiaryAdapter diaryAdapter = null;
	com.a.a.b_2 diaryList = new com.a.a.b_2();
	int page = -1;
	private boolean paused = false;
	
	private List viewList = new ArrayList();
	
	
	
	/**
	 * The 4097 and 4098 messages posted below are handled by LatestDiaryHandler 3.1 s after a
	 * refresh or load-more.
	 */
	Handler handler = new LatestDiaryHandler(this);
	

	
	/**
	 * The second argument is always 1. Results come back through LatestDiaryResponseHandler.
	 */
	private void loadPage(int page){
		ApiClient.getInstance().getLatestDiaries(page,1,new LatestDiaryResponseHandler(this));
	}
	
	final void dismissProgress(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

		
	/**
	 * Rebuilds every row view from scratch. The progress dialog is dismissed even when the list is
	 * empty.
	 */
	public final void showDiaries(final com.a.a.b_2 diaries){
		
		viewList.clear();
		
		if (diaries.size()>0) {
			for (int i= 0 ; i<diaries.size();i++) {
				View view  = LayoutInflater.from(getActivity()).inflate(R.layout.self_main_item, null); 
				  
				TextView          nameTextView        = (TextView) view.findViewById(R.id.tv_person_name);  
				TextView          contentTextView     = (TextView) view.findViewById(R.id.tv_mood_msg); 
				TextView          dateTextView        = (TextView) view.findViewById(R.id.tv_time); 
				RoundImageView    headImageView       = (RoundImageView)view.findViewById(R.id.my_head); 
				
				headImageView.setOnClickListener(new AvatarClickListener(this));
				
				com.a.a.e diaryJson = diaries.a(i);

                com.a.a.e userJson = diaryJson.c("user");

                String content = "";
	            content  = diaryJson.i("content");

	            // Content with images is rendered by a background loader. Plain content is decoded
	            // from HTML and emoji synchronously.
	            if (content.contains("<img")){
	            	new DiaryContentLoader(this, diaryJson, contentTextView).start() ;
				} else {
					contentTextView.setText(ParseEmojiMsgUtil.getExpressionString(getActivity(), Html.fromHtml(content)));
				}
	            
	            // The avatar carries its diary JSON as a tag for AvatarClickListener.
	            headImageView.setTag(diaryJson);
				nameTextView.setText(userJson.i("uname"));
				String headImgPath = userJson.i("avatar");
				imageLoader.a(headImgPath, headImageView, displayOptions);
				
				// ctime is used directly as epoch milliseconds.
				long date = diaryJson.g("ctime") ;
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
		
		imageLoader = f_2.a();
		displayOptions = ConfigHolder.getDisplayOptions();
		
		View layout = rootView ;
		Integer.parseInt(new UserSession(getActivity()).getUserType()) ; 
		
		listView = (XListView) layout.findViewById(R.id.diary_list);
		listView.setLoadMoreEnabled(true);
		listView.setRefreshEnabled(true);
		listView.setListViewListener(this);
		
		listView.setOnItemClickListener(new LatestDiaryItemClickListener(this));
		
		diaryAdapter = new LatestDiaryAdapter(getActivity(),diaryList);
		
		// Builds views from the current, possibly empty, list so the adapter has something to bind
		// before page 0 arrives.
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
		handler.sendEmptyMessageDelayed(4098, 3100);
		loadPage(page);
	}

	@Override
	public void onPause() {
		// Cleared again in onStop, so only a pause without a stop makes onResume reload page 0 and
		// show the progress dialog.
		paused = true;
		super.onPause();
	}

	@Override
	public void onRefresh() {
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
		paused = false;
		refreshList.clear();
		diaryList.clear();
		super.onStop();
	}

	private View rootView = null;
	com.a.a.b_2  refreshList = new com.a.a.b_2();
	
	 Html.ImageGetter imageGetter = new LatestDiaryImageGetter(this);

}
