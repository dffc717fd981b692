package cn.selbelor.bhrw.community;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;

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
		// Blank or whitespace-only input is never stored.
		String keyword = activity.searchInput.getText().toString().trim();
		if (keyword.length() > 0) {
			SharedPreferences preferences = activity.getSharedPreferences("search_history", Context.MODE_PRIVATE);
			// History is stored as "a,b,". split drops trailing empty strings, but an empty stored
			// value gives [""]. The first save therefore writes "kw,,", which later splits back to
			// ["kw"].
			String[] items = preferences.getString("search_history", "").split(",");
			ArrayList<String> history = new ArrayList<String>(Arrays.asList(items));
			if (history.size() > 0) {
				// Only the first equal entry is removed, so a repeated keyword moves to the front.
				// For example, "a,b," searched with b becomes "b,a,".
				for (int index = 0; index < history.size(); index++) {
					if (keyword.equals(history.get(index))) {
						history.remove(index);
						break;
					}
				}
				history.add(0, keyword);
			}
			if (history.size() > 0) {
				StringBuilder builder = new StringBuilder();
				for (int index = 0; index < history.size(); index++) {
					builder.append(history.get(index) + ",");
				}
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
        // The clear button and hint appear only when history already has entries at creation.
        // onClick hides them again after clearing.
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
			historyAdapter.clearHistory();
			clearHistoryButton.setVisibility(View.GONE);
        	historyHint.setVisibility(View.GONE);
			break;
		case R.id.iv_clear:
			// Falls through to default, which does nothing more.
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

}
