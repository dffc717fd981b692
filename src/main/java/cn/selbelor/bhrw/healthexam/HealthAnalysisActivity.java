package cn.selbelor.bhrw.healthexam;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

/**
 * The analysis of one measure (key_measure_type, TendencyFragment's codes 0 to 10): its trend and a
 * suggestion. Body fluid has its own screen, BodyFluidAnalysisActivity.
 */
public class HealthAnalysisActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	private int measureType = 0;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			Fragment page = buttonView.getId() == R.id.radioTendency ? TendencyFragment.newInstance(measureType)
					: SuggestFragment.newInstance(measureType, 0);
			getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, page).commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_analysis);
		measureType = getIntent().getIntExtra("key_measure_type", 0);
		findViewById(R.id.radioDetails).setVisibility(View.GONE);
		findViewById(R.id.modeGroup).setVisibility(View.GONE);
		RadioButton tendencyButton = (RadioButton) findViewById(R.id.radioTendency);
		tendencyButton.setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.radioSuggest)).setOnCheckedChangeListener(this);
		tendencyButton.setChecked(true);
		enableBackButton();
		setCenterTitle(getResources().getStringArray(R.array.intervene)[measureType]);
	}

	/** The advice for a measure. */
	public static class SuggestFragment extends Fragment {
		public static SuggestFragment newInstance(int measureType, int suggestType) {
			SuggestFragment fragment = new SuggestFragment();
			Bundle args = new Bundle();
			args.putInt("measure_type", measureType);
			args.putInt("suggest_type", suggestType);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView view = new TextView(getActivity());
			view.setPadding(32, 32, 32, 32);
			view.setTextSize(16);
			view.setText(getResources().getStringArray(R.array.suggestions)[getArguments().getInt("measure_type")]);
			return view;
		}
	}
}
