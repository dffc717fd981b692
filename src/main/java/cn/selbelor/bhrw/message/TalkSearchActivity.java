/*
 * Searches the chat history with one user: past keywords are kept newest first as one
 * comma-separated string in SharedPreferences and listed through SearchHistoryAdapter, and a
 * footer button erases them. Searching, or tapping a kept keyword, starts TalkSearchResultActivity
 * with the keyword and the "from_uid", "user_img" and "user_name" extras this screen received.
 */
package cn.selbelor.bhrw.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selbelor.bhrw.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TalkSearchActivity extends Activity implements View.OnClickListener {

	private ImageView backButton;
	
	SearchHistoryAdapter searchAdapter;
	TextView searchButton;
	EditText searchEdit;
	ImageView clearButton;
	private ListView resultList;
	
	String userImg;
	
	/**
	 * LIST_NAME and PREF_NAME hold the same string, and SearchHistoryAdapter repeats it and "," as
	 * literals, so all of them must change together.
	 */
	static final String LIST_NAME = "talk_search_history";
	/**
	 * The separator of the stored history; a keyword that itself contains a comma is read back as
	 * several keywords.
	 */
	static final String BLANK = ",";
	static final String PREF_NAME = "talk_search_history";
	private Button moreButton;
	
	String fromUid;
	String userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.talk_search);
		fromUid=getIntent().getExtras().getString("from_uid");
		userImg=getIntent().getExtras().getString("user_img");
		userName=getIntent().getExtras().getString("user_name");
		backButton = (ImageView) findViewById(R.id.talk_search_back);
		searchEdit = (EditText) findViewById(R.id.edit_search);
		searchButton = (TextView) findViewById(R.id.btn_search);
		resultList = (ListView) findViewById(R.id.result_list);
		clearButton = (ImageView) findViewById(R.id.iv_clear_edit);
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);

		// At most 10 keywords are listed.
		searchAdapter = new SearchHistoryAdapter(this, 10, this);
		LayoutInflater inflater = getLayoutInflater();
		View footerView = inflater.inflate(R.layout.searchfooter, null);
		moreButton = (Button) footerView.findViewById(R.id.btn_delsearch);
		// The footer is added before setAdapter, which older ListView versions require.
		resultList.addFooterView(footerView);

		resultList.setAdapter(searchAdapter);
		moreButton.setOnClickListener(this);
		// The clear button is shown only when some history was loaded.
		if(searchAdapter.items.size()==0){
			moreButton.setVisibility(View.GONE);
		}else{
			moreButton.setVisibility(View.VISIBLE);
			
		}
		resultList.setOnItemClickListener(new SearchItemClickListener(this));
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_search_back:
			 finish();
			break;
		case R.id.iv_clear_edit:
			searchEdit.setText("");
			break;
		case R.id.btn_search:
			// This save runs even for blank text, which saveSearchHistory ignores; for a non-blank
			// keyword the second save finds it already first and leaves the order unchanged.
			saveSearchHistory();
			searchAdapter.refresh();
			if (!"".equals(searchEdit.getText().toString().trim())) {

				saveSearchHistory();
				searchAdapter.refresh();
				
				Intent intent=new Intent(this,TalkSearchResultActivity.class);
				// The result screen gets the untrimmed text, while the history keeps the trimmed
				// keyword.
				intent.putExtra("keyword", searchEdit.getText().toString());
				intent.putExtra("from_uid", fromUid);
				intent.putExtra("user_img", userImg);
				intent.putExtra("user_name", userName);
				startActivity(intent);
				
			} else {
				Toast.makeText(this, "请输入关键字！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_delsearch:
			searchAdapter.clear();
			moreButton.setVisibility(View.GONE);
			break;

		}
	}
	
	/**
	 * Moves the keyword to the front, dropping its earlier copy; with "b,a," stored, saving "a"
	 * gives "a,b,". From an empty store, split yields one empty entry, so the first save writes
	 * "rec,,", and the adapter skips the empty entry. The list has no length limit here; only the
	 * adapter caps what is shown.
	 */
	private void saveSearchHistory() {
		String record = searchEdit.getText().toString().trim();
		if (record.length() > 0) {
			SharedPreferences sp = getSharedPreferences(PREF_NAME,
					Context.MODE_PRIVATE);

			String longhistory = sp.getString(LIST_NAME, "");
			String[] tmpHistory = longhistory.split(BLANK);
			ArrayList<String> history = new ArrayList<String>(
					Arrays.asList(tmpHistory));
			if (history.size() > 0) {
				for (int i = 0; i < history.size(); i++) {
					if (record.equals(history.get(i))) {
						history.remove(i);
						break;
					}
				}
				history.add(0, record);
			}
			if (history.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < history.size(); i++) {
					builder.append(history.get(i) + BLANK);
				}
				sp.edit().putString(LIST_NAME, builder.toString()).commit();
			} else {
				sp.edit().putString(LIST_NAME, record + BLANK).commit();
			}
		}

	}
	
	/** The kept keywords, newest first, at most limit of them until all are asked for. */
	static class SearchHistoryAdapter extends BaseAdapter {
		final TalkSearchActivity activity;
		final int limit;
		final View.OnClickListener listener;
		public List<String> items = new ArrayList<String>();
		boolean showAll;

		SearchHistoryAdapter(TalkSearchActivity activity, int limit, View.OnClickListener listener) {
			this.activity = activity;
			this.limit = limit;
			this.listener = listener;
			refresh();
		}

		/**
		 * Rereads the whole history from preferences and skips empty entries, such as the one left
		 * by the first save.
		 */
		void refresh() {
			items.clear();
			for (String keyword : activity.getSharedPreferences("talk_search_history", Context.MODE_PRIVATE).getString("talk_search_history", "").split(","))
				if (keyword.length() > 0)
					items.add(keyword);
			notifyDataSetChanged();
		}

		void clear() {
			// Clears the entire preference file, not just the history key.
			activity.getSharedPreferences("talk_search_history", Context.MODE_PRIVATE).edit().clear().commit();
			refresh();
		}

		public int getCount() {
			// With 15 kept keywords and limit 10, only the first 10 are listed.
			return showAll ? items.size() : Math.min(limit, items.size());
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: LayoutInflater.from(activity).inflate(R.layout.search_history_item, null);
			((TextView) view.findViewById(R.id.textview)).setText(items.get(position));
			return view;
		}
	}

	/** Searches this conversation for the tapped keyword. */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		final TalkSearchActivity activity;

		SearchItemClickListener(TalkSearchActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer sits at the position equal to getCount, so a tap on it is ignored here.
			if (position >= activity.searchAdapter.getCount())
				return;
			Intent intent = new Intent(activity, TalkSearchResultActivity.class);
			intent.putExtra("keyword", activity.searchAdapter.items.get(position));
			intent.putExtra("from_uid", activity.fromUid);
			intent.putExtra("user_img", activity.userImg);
			intent.putExtra("user_name", activity.userName);
			activity.startActivity(intent);
		}
	}

	/** The clear button shows only while there is text. */
	static class SearchTextWatcher implements TextWatcher {
		final TalkSearchActivity activity;

		SearchTextWatcher(TalkSearchActivity activity) {
			this.activity = activity;
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	}
}
