/*
 * Hosts three fragments in R.id.tab_content and switches between them from a popup under the
 * title. onCreate adds the order fragment as the first content and records its tag in currentTab.
 * Clicking the title shows TabPopupWindow, which is built once and reused. Checking one of its
 * radio buttons calls switchTab, which shows an existing fragment by tag or adds a new one and
 * hides the current one; then the title takes the button's text and the popup closes. Fragments
 * are only hidden, never removed, so each keeps its state between switches.
 */
package cn.selbelor.bhrw.medicalres;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

public class MedicalResourceActivity extends BaseActivity implements View.OnClickListener{
	
    TextView titleView;
    TabPopupWindow popupWindow;
    
    /**
     * Tag of the fragment now shown; switchTab uses it to find the fragment to hide.
     */
    String currentTab;
    private Context context;
    
	/**
	 * navigation tab(radio group) check listener
	 */
	RadioGroup.OnCheckedChangeListener tabCheckListener = new TabCheckedListener(this);

	// shows the fragment tagged "tag", creating it first if needed, and hides the current one
	static void switchTab(MedicalResourceActivity activity, String tag) {
		// Choosing the tab that is already shown changes nothing.
		if (tag != activity.currentTab) {
			Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(activity.currentTab);
			// A tag added before is shown again with its state intact. The order fragment is added
			// in onCreate, so only hospital and doctor ever need creating here.
			if (activity.getSupportFragmentManager().findFragmentByTag(tag) != null) {
				Fragment target = activity.getSupportFragmentManager().findFragmentByTag(tag);
				activity.getSupportFragmentManager().beginTransaction().show(target).hide(fragment).commit();
			} else if (tag == "hospital") {
				HospitalConcernFragment hospital = HospitalConcernFragment.newInstance("hospital");
				activity.getSupportFragmentManager().beginTransaction().add(R.id.tab_content, hospital, tag)
						.hide(fragment).commit();
			} else if (tag == "doctor") {
				DoctorConcernFragment doctor = DoctorConcernFragment.newInstance("doctor");
				activity.getSupportFragmentManager().beginTransaction().add(R.id.tab_content, doctor, tag)
						.hide(fragment).commit();
			}
			activity.currentTab = tag;
		}
	}
    
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.title_text:
			// Created on the first click and reused, so its radio group keeps the last checked
			// tab.
			if (popupWindow == null)
				popupWindow = new TabPopupWindow(this, tabCheckListener);
			
			popupWindow.show(titleView);
			break;
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_resource_tab);
		context = this;
		
		// back and right button icons
		setLeftIcon(R.drawable.header__back_icon);
		setRightIcon(R.drawable.header_nav_icon);
		
		// center title click listener
		View centerView = getLayoutInflater().inflate(R.layout.center_title_view, null);
		titleView = (TextView)centerView.findViewById(R.id.title_text);
		setCenterCustomView(centerView);
		titleView.setOnClickListener(this);
		
		setLeftBtnClickedListener(new ResourceTabBackListener(this));
		
		// load MedicalOrderFragment as default content
		if (findViewById(R.id.tab_content) != null) {
			MedicalOrderFragment order = MedicalOrderFragment.newInstance("order");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.tab_content, order, "order").commit();
            currentTab = "order";
		}
	}

	/** The title's popup: a radio button per tab. */
	static class TabPopupWindow extends PopupWindow {
		TabPopupWindow(MedicalResourceActivity activity, RadioGroup.OnCheckedChangeListener listener) {
			// Sized to its content. The inflated root must be a RadioGroup, as the cast below
			// needs, and the true flag makes the popup focusable.
			super(activity.getLayoutInflater().inflate(R.layout.medical_tab_popup, null),
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			((RadioGroup) getContentView()).setOnCheckedChangeListener(listener);
		}

		void show(View anchor) {
			// Drops down under the anchor, which is the title text here.
			showAsDropDown(anchor);
		}
	}

	static class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
		private final MedicalResourceActivity activity;

		TabCheckedListener(MedicalResourceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// switchTab compares tags by reference, so the literals are passed.
			if (checkedId == R.id.radio_hospital)
				switchTab(activity, "hospital");
			else if (checkedId == R.id.radio_doctor)
				switchTab(activity, "doctor");
			else
				switchTab(activity, "order");
			// The title shows the checked button's own text, so it always names the tab just
			// chosen.
			activity.titleView.setText(((RadioButton) group.findViewById(checkedId)).getText());
			// popupWindow is set before this listener can run, because the listener is only
			// attached to that popup's radio group.
			activity.popupWindow.dismiss();
		}
	}

	static class ResourceTabBackListener implements View.OnClickListener {
		private final MedicalResourceActivity activity;

		ResourceTabBackListener(MedicalResourceActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
