/*
 * Search entry page: the user types a keyword or taps a past one, the keyword goes into the
 * history, and SearchResultActivity opens with it. History lives in the private preferences file
 * search_history, under a key of the same name. It is stored as one comma-joined string, newest
 * first, with each entry followed by a comma. saveSearchHistory writes that string, and
 * SearchHistoryAdapter reads it back, showing at most 10 non-empty entries. The clear button and
 * hint are shown only while the list has items.
 */
package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.content.Intent;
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
import cn.selbelor.bhrw.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchThreadActivity extends BaseActivity implements View.OnClickListener{
	SearchHistoryAdapter historyAdapter;
	ImageView clearIcon;
	TextView rightLabel;
	EditText searchInput;
	private ListView historyList;
	private Button clearHistoryButton;
	private TextView historyHint;

	// Puts the entered keyword at the front of the comma-separated search history
	static void saveSearchHistory(SearchThreadActivity activity) {
		String keyword = activity.searchInput.getText().toString().trim();
		if (keyword.length() > 0) {
			SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
			// split drops trailing empty pieces, so "b,a," gives [b, a]. An empty store gives one
			// empty string, which is saved as a blank entry that refresh() skips.
			String[] items = preferences.getString("search_history", "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(items));
			if (history.size() > 0) {
				// An existing copy is removed so the keyword appears once. Example: "b,a," with
				// keyword a becomes [a, b] and is saved as "a,b,".
				for (int index = 0; index < history.size(); index++) {
					if (keyword.equals(history.get(index))) {
						history.remove(index);
						break;
					}
				}
				history.add(0, keyword);
			}
			// The whole list is written back untrimmed; only the adapter limits how many entries
			// are shown.
			if (history.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (int index = 0; index < history.size(); index++) {
					builder.append(history.get(index) + ",");
				}
				// commit writes synchronously, so a refresh() right after sees the new value.
				preferences.edit().putString("search_history", builder.toString()).commit();
				return;
			}
			preferences.edit().putString("search_history", keyword + ",").commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_topic);
		View view=getLayoutInflater().inflate(R.layout.search_text,null);
		setCenterCustomView(view);
		searchInput=(EditText)view.findViewById(R.id.et_search);
		clearIcon=(ImageView)view.findViewById(R.id.iv_clear);
		setLeftIcon(R.drawable.back_icon);
		setRightText("搜索");
		setLeftBtnClickedListener(new HistoryBackClick(this));
		setRightBtnClickedListener(new HistorySearchClick(this));
		historyAdapter=new SearchHistoryAdapter(this,10,this);
		historyList=(ListView)findViewById(R.id.lv_history);
		historyList.setAdapter(historyAdapter);
		rightLabel=getRightText();
        clearHistoryButton=(Button)findViewById(R.id.btn_clear);
        historyHint=(TextView)findViewById(R.id.tv_history_hint);
        clearIcon.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        // The clear button and hint show only when the history already has entries.
        if (historyAdapter.items.size()==0) {
        	clearHistoryButton.setVisibility(View.GONE);
        	historyHint.setVisibility(View.GONE);
		}else {
			clearHistoryButton.setVisibility(View.VISIBLE);
        	historyHint.setVisibility(View.VISIBLE);
		}
        historyList.setOnItemClickListener(new HistoryItemClick(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_clear:
			// Removes the stored history and empties the list.
			historyAdapter.clearHistory();
			clearHistoryButton.setVisibility(View.GONE);
        	historyHint.setVisibility(View.GONE);
			break;
		case R.id.iv_clear:
			searchInput.setText("");
		default:
			break;
		}
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("SearchThreadActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("SearchThreadActivity");
		MobclickAgent.onResume(this);
	}


	/** The past keywords, newest first, at most max of them. */
	static class SearchHistoryAdapter extends BaseAdapter {
		private final Context context;
		private final int max;
		public List<String> items = new ArrayList<String>();

		SearchHistoryAdapter(Context context, int max, View.OnClickListener listener) {
			this.context = context;
			this.max = max;
			// The list is read only here and in refresh(), so refresh() must be called after the
			// store changes.
			refresh();
		}

		/** Reads the history again. */
		void refresh() {
			items.clear();
			String saved = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)
					.getString("search_history", "");
			for (String keyword : saved.split(",")) {
				// Empty pieces are skipped, and adding stops once max entries are held, so only
				// the newest max keywords show.
				if (keyword.length() > 0 && items.size() < max) {
					items.add(keyword);
				}
			}
			notifyDataSetChanged();
		}

		void clearHistory() {
			context.getSharedPreferences("search_history", Context.MODE_PRIVATE).edit()
					.remove("search_history").commit();
			refresh();
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = new TextView(context);
			row.setPadding(20, 20, 20, 20);
			row.setText(items.get(position));
			return row;
		}
	}

	/** Searches the keyword typed: it goes into the history and the results open. */
	static class HistorySearchClick implements View.OnClickListener {
		private final SearchThreadActivity activity;

		HistorySearchClick(SearchThreadActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			search(activity);
		}

		static void search(SearchThreadActivity activity) {
			// Reads the field itself, so a tap on a history row goes through the same path as the
			// search button.
			String keyword = activity.searchInput.getText().toString().trim();
			if (keyword.length() == 0) {
				Toast.makeText(activity, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			saveSearchHistory(activity);
			// Reloads so the keyword just searched shows first.
			activity.historyAdapter.refresh();
			activity.clearHistoryButton.setVisibility(View.VISIBLE);
			activity.historyHint.setVisibility(View.VISIBLE);
			activity.startActivity(new Intent(activity, SearchResultActivity.class).putExtra("keyword", keyword));
		}
	}

	/** A past keyword is searched again. */
	static class HistoryItemClick implements AdapterView.OnItemClickListener {
		private final SearchThreadActivity activity;

		HistoryItemClick(SearchThreadActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Setting the text also fires the watcher, so the clear icon appears.
			activity.searchInput.setText(activity.historyAdapter.items.get(position));
			HistorySearchClick.search(activity);
		}
	}

	static class HistoryBackClick implements View.OnClickListener {
		private final SearchThreadActivity activity;

		HistoryBackClick(SearchThreadActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The clear icon shows only while there is text. */
	static class SearchTextWatcher implements TextWatcher {
		private final SearchThreadActivity activity;

		SearchTextWatcher(SearchThreadActivity activity) {
			this.activity = activity;
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void afterTextChanged(Editable s) {
			// Also runs when the clear icon empties the field, which hides the icon again.
			activity.clearIcon.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
