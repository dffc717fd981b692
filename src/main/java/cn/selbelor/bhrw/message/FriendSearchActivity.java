/*
 * Search screen for finding users by name, with a history of past keywords. Keywords are kept in
 * SharedPreferences "friend_search_history" as one comma-joined string, newest first;
 * saveSearchHistory writes it and SearchHistoryAdapter2 reads it back, showing at most ten until
 * the footer's more button asks for all. Pressing search or tapping a history row opens
 * FriendSearchResultActivity with the keyword and the caller name received in the "activity"
 * extra.
 */
package cn.selbelor.bhrw.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class FriendSearchActivity extends Activity implements OnClickListener {

    private ImageView backButton;
    EditText searchInput;
    TextView searchButton;
    private ListView resultList;
    ImageView clearButton;
    SearchHistoryAdapter2 historyAdapter;
    private Button moreButton;
    private String activityName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Name of the screen that opened this one; passed on unchanged to the result screen.
        this.activityName=(getIntent()).getStringExtra("activity");
        setContentView(R.layout.activity_search);
        
        backButton = (ImageView) this.findViewById(R.id.searchback);
        searchInput = (EditText) this.findViewById(R.id.searchinput);
        searchButton = (TextView) this.findViewById(R.id.searchbutton);
        resultList = (ListView) this.findViewById(R.id.searchCommodityList);
        clearButton = (ImageView) this.findViewById(R.id.searchinputclean);
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener((OnClickListener) this);
        // The constructor already loads the stored history, so items is filled for the visibility
        // check below; 10 is the row limit before showAll.
        historyAdapter = new SearchHistoryAdapter2(this, 10, this);
        LayoutInflater inflater = getLayoutInflater();
        View footer = inflater.inflate(R.layout.search_history_footer, null);
        moreButton = (Button) footer.findViewById(R.id.historymore);
        // Added before setAdapter, which older Android releases require for footer views.
        resultList.addFooterView(footer);// 添加底部
        resultList.setAdapter(historyAdapter);
        moreButton.setOnClickListener(this);
        
        
        // With no saved keywords there is nothing more to reveal, so the footer button is hidden.
        if(historyAdapter.items.size()==0){
        	moreButton.setVisibility(View.GONE);
        }else{
        	moreButton.setVisibility(View.VISIBLE);
        }
       
        OnItemClickListener onItemClickListener = new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The keyword is taken from the tapped row's textview rather than from the
                // adapter.
                TextView tv = (TextView) v.findViewById(R.id.textview);
                String text = tv.getText().toString();
                Intent intent = new Intent(FriendSearchActivity.this, FriendSearchResultActivity.class);
            	intent.putExtra("activity", activityName);
                intent.putExtra("keyword", text);
                startActivity(intent);
            }
        };
        resultList.setOnItemClickListener(onItemClickListener);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Editable editable = searchInput.getText();
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }
        });
        
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchback:
                finish();
                break;
            // saveSearchHistory ignores blank input, so for an empty field these calls write
            // nothing and the toast is all that happens.
            case R.id.searchbutton:
                saveSearchHistory();
                historyAdapter.reload();
                if(searchInput.getText().toString().trim().length() > 0){
                saveSearchHistory();
                historyAdapter.reload();
                Intent intent = new Intent(FriendSearchActivity.this, FriendSearchResultActivity.class);
                intent.putExtra("activity", activityName);
                // The untrimmed text is sent as the keyword, while history stores the trimmed one.
                intent.putExtra("keyword", searchInput.getText().toString());
                startActivity(intent);
                }else{
                	Toast.makeText(FriendSearchActivity.this, "请输入关键字！", Toast.LENGTH_SHORT).show();
                }
                
             
                
                break;
            case R.id.searchinputclean:
                searchInput.setText("");
                break;
           
            // Once every keyword is shown the button has nothing left to reveal, so it is hidden.
            case R.id.historymore:
                historyAdapter.showAll();
                moreButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    // 保存查询记录
    private void saveSearchHistory() {
        // Moves the keyword to the front, removing an earlier copy, and writes each entry followed
        // by a comma. Example: stored "b,a," and input "a" split to [b, a]; a is removed and
        // inserted at 0, giving "a,b,". No upper bound on the number kept.
        String text = searchInput.getText().toString().trim();
        if (text.length() > 0) {
            SharedPreferences preferences = getSharedPreferences("friend_search_history", Context.MODE_PRIVATE);
            String longHistory = preferences.getString("friend_search_history", "");
            // split drops trailing empty strings, so the trailing comma adds no blank entry; an
            // empty stored string yields [""], whose empty piece reload skips.
            String[] tmpHistory = longHistory.split(",");
            ArrayList<String> history = new ArrayList<String>(Arrays.asList(tmpHistory));
            if (history.size() > 0) {
                int i = 0;
                for (i = 0; i < history.size(); i++) {
                    if (text.equals(history.get(i))) {
                        history.remove(i);
                        break;
                    }
                }
                history.add(0, text);
            }
            if (history.size() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < history.size(); i++) {
                    stringBuilder.append(history.get(i) + ",");
                }
                // commit returns after the write, so the reload called right after reads the new
                // string.
                preferences.edit().putString("friend_search_history", stringBuilder.toString()).commit();
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(text + ",");

                preferences.edit().putString("friend_search_history", stringBuilder.toString()).commit();

            }

        }
    }

   
	/** The kept keywords, newest first, at most limit of them until all are asked for. */
	static class SearchHistoryAdapter2 extends BaseAdapter {
		final FriendSearchActivity activity;
		final int limit;
		final View.OnClickListener listener;
		public List<String> items = new ArrayList<String>();
		boolean showAll;

		SearchHistoryAdapter2(FriendSearchActivity activity, int limit, View.OnClickListener listener) {
			this.activity = activity;
			this.limit = limit;
			this.listener = listener;
			reload();
		}

		/**
		 * Re-reads the stored string on every call, skipping empty pieces, and notifies the list
		 * so it redraws.
		 */
		void reload() {
			items.clear();
			for (String keyword : activity.getSharedPreferences("friend_search_history", Context.MODE_PRIVATE).getString("friend_search_history", "").split(","))
				if (keyword.length() > 0)
					items.add(keyword);
			notifyDataSetChanged();
		}

		void showAll() {
			showAll = true;
			notifyDataSetChanged();
		}

		public int getCount() {
			// Example: with 15 keywords this is 10 until showAll, then 15; with 3 keywords it is 3
			// either way.
			return showAll ? items.size() : Math.min(limit, items.size());
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled view when one is offered; every row has the same layout.
			View view = convertView != null ? convertView
					: LayoutInflater.from(activity).inflate(R.layout.search_history_item, null);
			((TextView) view.findViewById(R.id.textview)).setText(items.get(position));
			return view;
		}
	}
}
