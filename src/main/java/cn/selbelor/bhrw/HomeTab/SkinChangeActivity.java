package cn.selbelor.bhrw.HomeTab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

public class SkinChangeActivity extends BaseActivity {

	private ListView skinList;

	/**
	 * Stays -1 when the saved skin matches none of skinIds.
	 */
	int selectedIndex = -1;

	int[] skinIds = new int[] { R.drawable.skin_blue,
			R.drawable.skin_green, R.drawable.skin_default,
			R.drawable.skin_red };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.skinlist);
		setLeftIcon(R.drawable.back_btn_bg);
		setCentermTitle(R.string.change_skin);
		skinList = (ListView) findViewById(R.id.skinList);
		// Finds the position of the saved skin in skinIds. The first match wins.
		for (int i = 0; i < skinIds.length; i++) {
			new SkinPrefs();
			if (SkinPrefs.getSkinResId(this) == skinIds[i]) {
				selectedIndex = i;
				break;
			}
		}
		SkinAdapter adapter = new SkinAdapter(this);
		skinList.setAdapter(adapter);
		skinList.setOnItemClickListener(new TabItemClickListener(this, adapter));
		setLeftBtnClickedListener(new LeftBtnClickListener(this));
	}

	/** One row a skin, the saved one ticked. */
	static class SkinAdapter extends BaseAdapter {
		private final SkinChangeActivity activity;

		SkinAdapter(SkinChangeActivity activity) {
			this.activity = activity;
		}

		public int getCount() {
			return activity.skinIds.length;
		}

		public Object getItem(int position) {
			return activity.skinIds[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.skin_item, parent, false);
			}
			((ImageView) convertView.findViewById(R.id.skin_item_image)).setImageResource(activity.skinIds[position]);
			((RadioButton) convertView.findViewById(R.id.skin_item_check)).setChecked(position == activity.selectedIndex);
			return convertView;
		}
	}

	/** The chosen skin goes back to the index tab (result 6, extra "skinid"), which saves it. */
	static class TabItemClickListener implements AdapterView.OnItemClickListener {
		private final SkinChangeActivity activity;
		private final SkinAdapter adapter;

		TabItemClickListener(SkinChangeActivity activity, SkinAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.selectedIndex = position;
			adapter.notifyDataSetChanged();
			activity.setResult(6, new Intent().putExtra("skinid", activity.skinIds[position]));
			activity.finish();
		}
	}

	static class LeftBtnClickListener implements View.OnClickListener {
		private final SkinChangeActivity activity;

		LeftBtnClickListener(SkinChangeActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
