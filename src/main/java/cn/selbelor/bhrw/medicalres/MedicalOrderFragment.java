/*
 * Lists medicines for the current weibaId in a paged XListView. onCreateView builds the list,
 * takes the weiba id and name from UserSession and requests page 1. Every reply goes through
 * MedicalListCallback into ProviderListAdapter.addPage with resultList, and the more-pages flag is
 * posted to handler. handleMessage then refreshes the adapter, toggles load-more and closes the
 * progress dialog. Tapping the title opens ChooseDisActivity, whose 1086 result swaps weibaId and
 * restarts paging; tapping a row opens MedicalInfoActivity for its keyid.
 */
package cn.selbelor.bhrw.medicalres;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;
import cn.selbelor.bhrw.right.UserSession;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;
import cn.selbelor.bhrw.widget.XListView;
import cn.selbelor.bhrw.widget.XListViewListener;

public class MedicalOrderFragment extends Fragment implements AdapterView.OnItemClickListener, XListViewListener {

    /**
     * Sent with every list request. It starts from the session and is replaced by the weiba_id of
     * a 1086 result.
     */
    private String weibaId;

    private UserSession userSession;
    
    private View rootView;
    private LinearLayout filterLayout;
    private TextView titleView;
    
    XListView listView;
    ProviderListAdapter listAdapter;
    /**
     * Next page to request. Every call site passes pageIndex++, so from 1 the request is for page
     * 1 and the field becomes 2.
     */
    int pageIndex = 1;
    JSONArray resultList;
    JSONArray backupList;
    MyProgressDialog progressDialog = null;
    int sortIndex;
    Handler handler = new MedicalOrderHandler(this);
    
    public static MedicalOrderFragment newInstance(String weibaId) {
        MedicalOrderFragment fragment = new MedicalOrderFragment();
        Bundle args = new Bundle();
        args.putString("param1", weibaId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only weibaId and the page number vary between calls; the callback keeps pageNo for addPage.
     */
    private void loadList(int pageNo) {
    	ApiClient.getInstance().requestList("medicine", "getlist", weibaId, "", "", pageNo,
        		new MedicalListCallback(this, pageNo));
    }

    /**
     * Nulls the field after dismissing, so later replies find no dialog and skip this.
     */
    static void dismissProgress(MedicalOrderFragment fragment) {
    	if (fragment.progressDialog != null) {
    		fragment.progressDialog.dismiss();
    		fragment.progressDialog = null;
    	}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only the result code is checked. A 1086 result supplies both the new filter id and the
    	// title text.
    	if (resultCode == 1086) {
    		weibaId = data.getStringExtra("weiba_id");
    		titleView.setText(data.getStringExtra("weiba_name"));
    		// Reset and clear before the reload, so page 1 is requested into an empty list and
    		// pageIndex ends at 2.
    		pageIndex = 1;
    		if (resultList != null)
    			resultList.clear();
			loadList(pageIndex++);
    	}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.medical_fragment, container, false);
        
        // The field is null on a new fragment, so a dialog is created and shown until the first
        // reply.
        if (progressDialog == null)
			progressDialog = MyProgressDialog.createDialog(getActivity());
		progressDialog.show();
        
        titleView = (TextView)rootView.findViewById(R.id.center_title);
        filterLayout = (LinearLayout)rootView.findViewById(R.id.title_layout);
        
        listView = (XListView)rootView.findViewById(R.id.order_list);
        // The pull-refresh gesture is enabled, but onRefresh only ends it. Load-more waits for the
        // first reply's flag.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);
        // handleMessage passes resultList to the adapter's refresh on every reply, so the adapter
        // is given the current list each time.
        listAdapter = new ProviderListAdapter(getActivity(), resultList);
        
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_item, null);
        // Added as not selectable, so taps on the header do not count as item clicks.
        listView.addHeaderView(headerView, null, false);
        
        listView.setAdapter(listAdapter);
        
    	userSession = new UserSession(getActivity());
    	weibaId = userSession.getWeibaId();
    	
    	titleView.setText(userSession.getWeibaName());
    	
    	// Created before the first request, so the callback always passes a non-null array to
    	// addPage.
    	resultList = new JSONArray();
        loadList(pageIndex++);
    	
        ((BaseActivity) getActivity()).setRightBtnClickedListener(new OrderRightListener(this));
        
        filterLayout.setOnClickListener(new OrderTitleListener(this));
        return rootView;
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent medicalIndo = new Intent(getActivity(), MedicalInfoActivity.class);
		
		// offset for the list's header views
		position = position - 2;
		// Skips taps on the headers and positions past the end: position 2 becomes row 0 and opens
		// that row's keyid.
		if (position >= 0 && resultList.size() > position)
		{
			JSONObject obj = resultList.getJSONObject(position);
			medicalIndo.putExtra("key_id", obj.getString("keyid"));
			startActivity(medicalIndo);
		}
	}
	
	@Override
	public void onRefresh() {
		
		// No reload happens; the pull gesture is simply ended.
		listView.stopRefresh();
	}

    @Override
    public void onLoadMore() {
    	loadList(pageIndex++);
    }
	

	/** Shows the loaded rows; msg.what is 1 while more pages remain. */
	static class MedicalOrderHandler extends Handler {
		private final MedicalOrderFragment fragment;

		MedicalOrderHandler(MedicalOrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message carries no data; the list is read straight from the fragment.
			fragment.listAdapter.refresh(fragment.resultList);
			fragment.listView.setPullLoadEnable(msg.what == 1);
			fragment.listView.stopLoadMore();
			dismissProgress(fragment);
		}
	}

	static class MedicalListCallback implements ResponseCallback {
		private final MedicalOrderFragment fragment;
		private final int page;

		MedicalListCallback(MedicalOrderFragment fragment, int page) {
			this.fragment = fragment;
			this.page = page;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			boolean more = ProviderListAdapter.addPage(status, body, fragment.resultList, page);
			// what is 1 when addPage reports more pages, otherwise 0.
			fragment.handler.sendEmptyMessage(more ? 1 : 0);
		}
	}

	/** Picks another disease; the fragment itself takes the 1086 result. */
	static class OrderTitleListener implements View.OnClickListener {
		private final MedicalOrderFragment fragment;

		OrderTitleListener(MedicalOrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Started from the fragment so its own onActivityResult gets the answer. Request code
			// 13 is never checked there.
			fragment.startActivityForResult(new Intent(fragment.getActivity(), ChooseDisActivity.class), 13);
		}
	}

	static class OrderRightListener implements View.OnClickListener {
		private final MedicalOrderFragment fragment;

		OrderRightListener(MedicalOrderFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// The simple class name tells MedicalSearchActivity to open on the medicine tab with
			// the medicine history.
			fragment.startActivity(new Intent(fragment.getActivity(), MedicalSearchActivity.class)
					.putExtra("activity", MedicalOrderFragment.class.getSimpleName()));
		}
	}
}
