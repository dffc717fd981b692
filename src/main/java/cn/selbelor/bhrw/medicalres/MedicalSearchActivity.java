/*
 * Search screen with a medicine tab and a doctor tab, each keeping its own keyword history in
 * SharedPreferences. The caller's activity extra picks the starting tab. historyKey names both the
 * preference file and the key inside it, and each tab switch changes historyKey, slides the
 * indicator and rebuilds the history list through setupList. A search saves the trimmed keyword to
 * the front of the current history and opens SearchResultActivity with the keyword and a type of
 * medicine or doctor. Tapping a history item fills the box and runs the search as if the button
 * were clicked.
 */
package cn.selbelor.bhrw.medicalres;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.selbelor.bhrw.R;

public class MedicalSearchActivity extends Activity implements View.OnClickListener{
	
	/**
	 * search type tabs
	 */
	private TextView medicineTab;
    private TextView doctorTab;
    private ImageView tabIndicator;
    
    // tab indicator's image width
    private int indicatorWidth;
    
    // offset that centers the indicator image in half of the screen
    private int indicatorOffset;
    
	private ImageView backButton;
	TextView searchButton;
	ImageView clearButton;
	EditText keywordInput;
	
	private ListView historyList;
	
	SearchHistoryAdapter historyAdapter;
	private Button clearHistoryButton;
	/**
	 * Both the preference file name and the key inside it; its value also tells which tab is
	 * active.
	 */
	private String historyKey;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_search);
		
		// determine target of entry
		String callerQuery = getIntent().getStringExtra("activity");
		
		// set active tab
		medicineTab = (TextView) findViewById(R.id.medicine_search );
        doctorTab = (TextView) findViewById(R.id.doctor_search);
        
        tabIndicator = (ImageView) findViewById(R.id.tab_indicator);
        // The indicator view is set to half the screen width below, and its image sits inside it
        // at indicatorOffset.
        final ViewGroup.LayoutParams layoutParams = tabIndicator.getLayoutParams();
        
        // Initialize image offset
        indicatorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.tab_indicator_line).getWidth();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        
        int screenWidth = dm.widthPixels;
        
        layoutParams.width = screenWidth / 2;
        tabIndicator.setLayoutParams(layoutParams);
        
        // Centres the line image in one half of the screen: a 1080-pixel screen and a 120-pixel
        // image give (540 - 120) / 2 = 210.
        indicatorOffset = (screenWidth/2 - indicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset, 0);
        //设置图片动画初始位置
        tabIndicator.setImageMatrix(matrix);
        
        // Only a caller naming MedicalOrderFragment starts on the medicine tab; any other value
        // starts on doctor.
        if (callerQuery.equals(MedicalOrderFragment.class.getSimpleName())) {
        		highlightTab(R.id.medicine_search);
        		historyKey = "medical_search_history";
        }else {
			highlightTab(R.id.doctor_search);
			
			// Slides the indicator by twice the offset toward the right. fillAfter keeps it there
			// after the animation, and with no duration set the move is immediate.
			Animation animation = new TranslateAnimation(0, indicatorOffset * 2, 0, 0);
		    animation.setFillAfter(true);
		    tabIndicator.startAnimation(animation);
		    
        	historyKey = "doctor_search_history";
        }

		backButton = (ImageView)findViewById(R.id.search_back);
		keywordInput = (EditText)findViewById(R.id.input_search_keyword);
		searchButton = (TextView)findViewById(R.id.do_search);
		historyList = (ListView)findViewById(R.id.medical_history);
		clearButton = (ImageView)findViewById(R.id.clear_keyword_btn);

		// The footer holds the clear-history button and sits after the last history row.
		footerView = getLayoutInflater().inflate(R.layout.history_footer, null);
		clearHistoryButton = (Button) footerView.findViewById(R.id.clear_history);
		
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		
		medicineTab.setOnClickListener(this);
		doctorTab.setOnClickListener(this);
		
		// Added before setupList calls setAdapter, which older ListView versions require for
		// footers.
		historyList.addFooterView(footerView);
		
		setupList();
	}
	
	private void setupList() {
		// A new adapter on every call reads the history stored under the current historyKey and
		// shows at most 10 items.
		historyAdapter = new SearchHistoryAdapter(this, 10, historyKey, this);
		
		historyList.setAdapter(historyAdapter);
		clearHistoryButton.setOnClickListener(this);
		// The clear button shows only when the current tab has history to clear.
		if (historyAdapter.historyItems.size() == 0) {
			clearHistoryButton.setVisibility(View.GONE);
		}else {
			clearHistoryButton.setVisibility(View.VISIBLE);
		}
		
		historyList.setOnItemClickListener(new HistoryItemClickListener(this));

		keywordInput.addTextChangedListener(new KeywordWatcher(this));
	}
	
	/**
	 * 高亮顶部所选项
	 * @param id
	 */
	private void highlightTab(int id) {
		switch (id) {
		case R.id.medicine_search:
			medicineTab.setTextColor(Color.parseColor("#197fef"));
			doctorTab.setTextColor(Color.parseColor("#666666"));
			break;
			
		case R.id.doctor_search:
			medicineTab.setTextColor(Color.parseColor("#666666"));
			doctorTab.setTextColor(Color.parseColor("#197fef"));
			break;
		}
	}
	
	private void saveSearchKeyword() {
		
		String keyword = keywordInput.getText().toString().trim();
		// Blank input is not saved.
		if (keyword.length() > 0) {
			SharedPreferences sp = getSharedPreferences(historyKey, MODE_PRIVATE);
			String savedHistory = sp.getString(historyKey, "");
			
			// The history is one comma-joined string, newest first. split drops trailing empty
			// strings, so "a,b," gives [a, b], while an empty store gives one empty item.
			List<String> items = new ArrayList<String>(Arrays.asList(savedHistory.split(",")));
			if (items.size() > 0) {
				// Removes an earlier copy so the keyword appears only once, then puts it first:
				// "a,b,c," with keyword b becomes "b,a,c,".
				for (int i = 0; i < items.size(); i++) {
					if (keyword.equals(items.get(i))) {
						items.remove(i);
						break;
					}
				}
				
				items.add(0, keyword);
			}
			if (items.size() > 0) {
				StringBuilder joinedItems = new StringBuilder();
				for (int i = 0; i < items.size(); i++) {
					// Every item, including the empty leftover from an empty store, is written
					// with a trailing comma; refresh skips empty items when it reads them back.
					joinedItems.append(items.get(i) + ",");
				}
				// Nothing is capped here; only the adapter limits how many items are shown.
				sp.edit().putString(historyKey, joinedItems.toString()).commit();
			}
		}
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
		case R.id.search_back:
			finish();
			break;
			
		case R.id.medicine_search:
			// Does nothing when the medicine tab is already active.
			if (!historyKey.equals("medical_search_history")) {
				// Start point of the slide back: 2 × 210 + 120 = 540 with the numbers above, about
				// half the screen width.
				int one = indicatorOffset * 2 + indicatorWidth;
				highlightTab(R.id.medicine_search);
				historyKey = "medical_search_history";
				
				Animation anim = new TranslateAnimation(one, 0, 0, 0);
				anim.setFillAfter(true);
				anim.setDuration(100);
				tabIndicator.startAnimation(anim);
				setupList();
			}
			break;
			
		case R.id.doctor_search:
			if (historyKey.equals("doctor_search_history")) return;
			
			// Same value as in the medicine case; the slide runs from indicatorOffset to this
			// point.
			int item = indicatorOffset * 2 + indicatorWidth;
			
			historyKey = "doctor_search_history";
			
			highlightTab(R.id.doctor_search);
			Animation animation = new TranslateAnimation(indicatorOffset, item, 0, 0);
		    animation.setFillAfter(true);
		    animation.setDuration(100);
		    tabIndicator.startAnimation(animation);
		    setupList();
			break;
			
		case R.id.clear_keyword_btn:
			keywordInput.setText("");
			break;
			
		case R.id.do_search:
			
			saveSearchKeyword();
			historyAdapter.refresh();
			// saveSearchKeyword skips blank input, so on this branch an empty box only brings up
			// the toast.
			if (keywordInput.getText().toString().trim().length() == 0) {
				Toast.makeText(this, "请输入关键字！", Toast.LENGTH_SHORT).show();
			}else {
				saveSearchKeyword();
				historyAdapter.refresh();
				Intent intent = new Intent(this, SearchResultActivity.class);
				intent.putExtra("keyword", keywordInput.getText().toString());
				// The type extra tells SearchResultActivity which list to request and which detail
				// screen a row opens.
				if (historyKey == "medical_search_history")
					intent.putExtra("type", "medicine");
				else
					intent.putExtra("type", "doctor");
				startActivity(intent);
			}
			break;
			
		case R.id.clear_history:
			// Removes the stored key and reloads the list, which is now empty.
			historyAdapter.clearHistory();
			clearHistoryButton.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * The search history of one tab, newest first, at most max items: preferences named after the
	 * key hold it under the same key, as saveSearchKeyword writes it.
	 */
	static class SearchHistoryAdapter extends BaseAdapter {
		private final Activity activity;
		private final int max;
		private final String key;
		List<String> historyItems = new ArrayList<String>();

		SearchHistoryAdapter(Activity activity, int max, String key, View.OnClickListener listener) {
			this.activity = activity;
			this.max = max;
			this.key = key;
			// Loads the history while it is being built, so a new adapter already holds the items.
			refresh();
		}

		void refresh() {
			historyItems.clear();
			// Skips empty pieces and stops adding once max is reached: with max 10, only the 10
			// newest entries show.
			for (String item : activity.getSharedPreferences(key, MODE_PRIVATE).getString(key, "").split(",")) {
				if (item.length() > 0 && historyItems.size() < max)
					historyItems.add(item);
			}
			notifyDataSetChanged();
		}

		void clearHistory() {
			// commit writes before returning, so the refresh right after reads the emptied value.
			activity.getSharedPreferences(key, MODE_PRIVATE).edit().remove(key).commit();
			refresh();
		}

		@Override
		public int getCount() {
			return historyItems.size();
		}

		@Override
		public Object getItem(int position) {
			return historyItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled TextView row when one is given; otherwise it inflates the
			// platform's one-line layout.
			TextView row = convertView == null ? (TextView) activity.getLayoutInflater().inflate(
					android.R.layout.simple_list_item_1, parent, false) : (TextView) convertView;
			row.setText(historyItems.get(position));
			return row;
		}
	}

	/** Searches a history item again, as if typed. */
	static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final MedicalSearchActivity activity;

		HistoryItemClickListener(MedicalSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Ignores taps on the footer, whose position equals the item count.
			if (position < activity.historyAdapter.historyItems.size()) {
				activity.keywordInput.setText(activity.historyAdapter.historyItems.get(position));
				// Takes the same path as the search button, so this keyword also moves to the
				// front of the history.
				activity.onClick(activity.searchButton);
			}
		}
	}

	/** The clear button shows only while there is a keyword. */
	static class KeywordWatcher implements TextWatcher {
		private final MedicalSearchActivity activity;

		KeywordWatcher(MedicalSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
