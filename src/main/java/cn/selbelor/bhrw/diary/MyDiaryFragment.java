package cn.selbelor.bhrw.diary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.util.ApiClient;

public class MyDiaryFragment extends Fragment {

	final static String TAG  = MyDiaryFragment.class.getSimpleName();
	
	private View rootView = null;
	MyDiaryListAdapter adapter = null;
	int page = 0;
	boolean loading = false;
	
	MyProgressDialog progressDialog;
	
	Handler handler = new MyDiaryHandler(this);
	/**
	 * The guard checks the field page, not the argument, so nothing loads unless the field is 0.
	 * The progress dialog appears only while the list is empty.
	 */
	final void loadPage(int page){
		if(this.page==0){
			loading = true;
			if (adapter.getGroupCount()<=0) {
				if(progressDialog==null){
					progressDialog = MyProgressDialog.createDialog(getActivity());
				}
				progressDialog.show();
			}
			ApiClient.getInstance().getMyDiaries(page, new MyDiaryResponseHandler(this));
		}
	}
	
	final void dismissProgress(){
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Groups must be expanded again after each data change, because expansion is set per group
	 * index.
	 */
	public final void refreshList(){
		adapter.notifyDataSetChanged();
		
		for (int i=0; i<adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}
	}
	private ExpandableListView  listView = null;
	LayoutInflater inflater = null;
	com.a.a.b_2 diaryList = new com.a.a.b_2();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		this.inflater = inflater;
		rootView =  this.inflater.inflate(R.layout.diary_store_fragment, null) ;
		adapter = new MyDiaryListAdapter(this,getActivity(),this.inflater);
		
		listView = (ExpandableListView) rootView.findViewById(R.id.my_diary_list);
		listView.setAdapter(adapter);
		// Null hides the default expand arrow.
		listView.setGroupIndicator(null);
		for (int i=0; i<adapter.getGroupCount(); i++) {
			listView.expandGroup(i);
		}

		listView.setOnScrollListener(new MyDiaryScrollListener(this));

		return rootView;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent backIntent) {
		// Acts only on request 100 with a non-empty "result_data"; the result code is not checked.
		if (requestCode==100&& backIntent !=null && !TextUtils.isEmpty(backIntent.getStringExtra("result_data"))){
			String result = backIntent.getStringExtra("result_data");
			com.a.a.e.a(result);
			
		}
		super.onActivityResult(requestCode, resultCode, backIntent);
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onResume() {
		// Every resume starts over from an empty list at page 0. A new request is made only if
		// none is marked loading.
		if (adapter!=null) {
			adapter.clearData();
			page = 0 ;
			adapter.notifyDataSetChanged();
		}
		
		if (!loading) {
			loadPage(page);
		}
		
		refreshList();
		
		super.onResume();
	}
}
