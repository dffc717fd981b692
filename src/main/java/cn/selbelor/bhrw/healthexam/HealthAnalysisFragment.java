/*
 * Shows the health-analysis entries from the intervene string array, each row a text with its
 * measure icon, and opens the matching analysis screen on tap. HealthAnalysisAdapter reads the
 * fragment's items on demand. The click listener passes the tapped position to the started
 * activity as key_measure_type.
 */
package cn.selbelor.bhrw.healthexam;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;

public class HealthAnalysisFragment extends Fragment {

	private ListView listView = null;
	
	String[] items = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_analysis, container, false);
		listView = (ListView)view.findViewById(R.id.healthAnalysisLv);
		// The adapter is set before items is loaded. getCount returns 0 while items is null and
		// reads the array once it is assigned below.
		HealthAnalysisAdapter adapter = new HealthAnalysisAdapter(this, getActivity());
		listView.setAdapter(adapter);
		items = getResources().getStringArray(R.array.intervene);
		listView.setOnItemClickListener(new HealthAnalysisItemClickListener(this));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** The analysis entries, each with its measure's icon; items is read when the list asks. */
	static class HealthAnalysisAdapter extends BaseAdapter {
		/** The measure code (ColorUtil.coloredImages) of each entry. */
		private static final int[] MEASURES = { 0, 1, 2, 3, 4, 5, 6, 7, 11, 10, 9 };
		private final HealthAnalysisFragment fragment;
		private final Context context;

		HealthAnalysisAdapter(HealthAnalysisFragment fragment, Context context) {
			this.fragment = fragment;
			this.context = context;
		}

		@Override
		public int getCount() {
			return fragment.items == null ? 0 : fragment.items.length;
		}

		@Override
		public Object getItem(int position) {
			return fragment.items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row this adapter builds is a bare TextView, so a recycled view can be cast;
			// all styling is applied again each time.
			TextView row = convertView != null ? (TextView) convertView : new TextView(context);
			row.setPadding(24, 24, 24, 24);
			row.setCompoundDrawablePadding(24);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setTextColor(Color.BLACK);
			// The position picks a code from MEASURES, and that code picks the icon: position 8
			// uses coloredImages[11]. The intervene array can have at most 11 entries, one per
			// MEASURES slot.
			row.setCompoundDrawablesWithIntrinsicBounds(ColorUtil.coloredImages[MEASURES[position]], 0, 0, 0);
			row.setText(fragment.items[position]);
			return row;
		}
	}

	/** Opens the analysis of entry position: the body fluid screen for 2, the trend screen otherwise. */
	static class HealthAnalysisItemClickListener implements AdapterView.OnItemClickListener {
		private final HealthAnalysisFragment fragment;

		HealthAnalysisItemClickListener(HealthAnalysisFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// key_measure_type gets the list position, not the MEASURES code: position 8 sends 8,
			// though its icon uses code 11.
			Class<?> screen = position == 2 ? BodyFluidAnalysisActivity.class : HealthAnalysisActivity.class;
			fragment.startActivity(new Intent(fragment.getActivity(), screen).putExtra("key_measure_type", position));
		}
	}
}
