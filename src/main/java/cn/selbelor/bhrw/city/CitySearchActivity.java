/*
 * Takes a keyword and opens CitySearchResultActivity for it. Recent keywords are kept in the
 * preferences file "city_search_history", under the key of the same name, as one comma-joined
 * string with the newest first. SearchHistoryAdapter re-reads that string on each refresh and
 * shows up to ten entries, with a footer button that wipes the file. Tapping an entry searches it
 * again, and SearchTextWatcher shows the clear-text button only while there is input.
 */
package cn.selbelor.bhrw.city;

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

public class CitySearchActivity extends Activity implements View.OnClickListener
{

	private ImageView	backButton;
	EditText			searchInput;
	TextView			searchButton;
	private ListView		historyList;
	SearchHistoryAdapter historyAdapter;
	private Button		clearHistoryButton;
	ImageView			clearButton;

	
	/**
	 * Moves the trimmed keyword to the front of the stored list, dropping its older copy, and
	 * writes the list back with a comma after each entry. Stored "b,a," plus "a" splits to [b, a],
	 * becomes [a, b] and is saved as "a,b,". With nothing stored, split gives one empty piece, so
	 * "x" is saved as "x,,", and refresh skips the empty piece.
	 */
	private void saveSearchHistory()
	   {
	 	  String text=searchInput.getText().toString().trim();
	 	  if(text.length()>0)
	 	  {
	 		  SharedPreferences sharedPreferences=getSharedPreferences("city_search_history", Context.MODE_PRIVATE);
	 		  String oldItems=sharedPreferences.getString("city_search_history","");
	 		  String[] dv=oldItems.split(",");
	 		  ArrayList<String> data=new ArrayList<String>(Arrays.asList(dv));
	 		  if(data.size()>0)
	 		  {
	 			  for(int i=0;i<data.size();i++)
	 			  {
	 				  if(text.equals(data.get(i)))
	 				  {
	 					  data.remove(i);
	 					  break;
	 				  }
	 			  }
	 			  data.add(0,text);
	 		  }
	 		
	 		if(data.size()>0)
	 		{
	 			StringBuilder sb=new StringBuilder();
	 			for(int i=0;i<data.size();i++)
	 			{
	 				sb.append(new StringBuilder(String.valueOf(data.get(i))).append(",").toString());
	 			}
	 			sharedPreferences.edit().putString("city_search_history", sb.toString()).commit();
	 		}
	 		  else
	 			  {
	 			  sharedPreferences.edit().putString("city_search_history", new StringBuilder(String.valueOf(text)).append(",").toString()).commit();
	 			  }
	 	  }
	   }
	 
	
    public void onClick(View v)
    {
    	
    	switch(v.getId())
    	{
    	case R.id.back_icon:
    		finish();
    	    break;
    	// The query goes out as typed, untrimmed, though history stores it trimmed. An empty or
    	// blank field only shows a toast.
    	case R.id.tv_searc:
    	  saveSearchHistory();
		  historyAdapter.refresh();
	    	if (!searchInput.getText().toString().trim().equals(""))
			{
	    		saveSearchHistory();
	    		historyAdapter.refresh();
				Intent intent = new Intent(CitySearchActivity.this,
						CitySearchResultActivity.class);
				intent.putExtra("keyword", searchInput.getText().toString());
				startActivity(intent);

			} else
			{
				Toast.makeText(CitySearchActivity.this, "请输入关键字！",
						Toast.LENGTH_SHORT).show();
			}
	    	
    	    break;
    	case R.id.et_clear:
    		searchInput.setText("");
    	    break;
    	case R.id.clear_search_his:
    		// Empties the whole preference file and hides the footer; onCreate shows the footer
    		// again only if it finds entries.
    		historyAdapter.clearHistory();
    		clearHistoryButton.setVisibility(View.GONE);
    		break;
    	}
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.users_search);
        backButton=(ImageView)findViewById(R.id.back_icon);
        searchInput=(EditText)findViewById(R.id.et_keyword);
        searchButton=(TextView)findViewById(R.id.tv_searc);
        historyList=(ListView)findViewById(R.id.lv_his_list);
        clearButton=(ImageView)findViewById(R.id.et_clear);
        
        backButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The adapter reads the stored history as it is built, so items is ready for the footer
        // check below.
        historyAdapter=new SearchHistoryAdapter(this,10,this);
       
        LayoutInflater inflater=getLayoutInflater();
        View footerView=inflater.inflate(R.layout.history_view, null);
        clearHistoryButton=(Button)footerView.findViewById(R.id.clear_search_his);
        
        
        // The footer is added before setAdapter and sits after the history rows, at position
        // getCount().
        historyList.addFooterView(footerView);
        historyList.setAdapter(historyAdapter);
        clearHistoryButton.setOnClickListener(this);
        if(historyAdapter.items.size()==0)
		   {
		      clearHistoryButton.setVisibility(View.GONE);
		   }
		   else{
			   clearHistoryButton.setVisibility(View.VISIBLE);
		   }
        
        historyList.setOnItemClickListener(new SearchItemClickListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
      
     
    }
    

  
   
   
	/** The kept keywords, newest first, at most limit of them. */
	static class SearchHistoryAdapter extends BaseAdapter {
		final CitySearchActivity activity;
		final int limit;
		final View.OnClickListener listener;
		public List<String> items = new ArrayList<String>();

		SearchHistoryAdapter(CitySearchActivity activity, int limit, View.OnClickListener listener) {
			this.activity = activity;
			this.limit = limit;
			this.listener = listener;
			refresh();
		}

		/**
		 * Rebuilds items from the stored string, skipping the empty pieces left by the trailing
		 * commas.
		 */
		void refresh() {
			items.clear();
			for (String keyword : activity.getSharedPreferences("city_search_history", Context.MODE_PRIVATE)
					.getString("city_search_history", "").split(","))
				if (keyword.length() > 0)
					items.add(keyword);
			notifyDataSetChanged();
		}

		void clearHistory() {
			activity.getSharedPreferences("city_search_history", Context.MODE_PRIVATE).edit().clear().commit();
			refresh();
		}

		/**
		 * Shows at most limit rows, so 12 stored keywords give 10 rows while items holds all 12.
		 */
		public int getCount() {
			return Math.min(limit, items.size());
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the list offers one.
			View view = convertView != null ? convertView
					: LayoutInflater.from(activity).inflate(R.layout.search_history_item, null);
			((TextView) view.findViewById(R.id.textview)).setText(items.get(position));
			return view;
		}
	}

	/** Searches again for the tapped keyword. */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		final CitySearchActivity activity;

		SearchItemClickListener(CitySearchActivity activity) {
			this.activity = activity;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions from getCount() on belong to the footer, not to a keyword.
			if (position >= activity.historyAdapter.getCount())
				return;
			Intent intent = new Intent(activity, CitySearchResultActivity.class);
			intent.putExtra("keyword", activity.historyAdapter.items.get(position));
			activity.startActivity(intent);
		}
	}

	/** The clear button shows only while there is text. */
	static class SearchTextWatcher implements TextWatcher {
		final CitySearchActivity activity;

		SearchTextWatcher(CitySearchActivity activity) {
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
