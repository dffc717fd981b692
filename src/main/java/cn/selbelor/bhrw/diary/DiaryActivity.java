/*
 * Hosts two diary lists under one title bar. A radio pair in the centre switches between the
 * shared latest diaries and the user's own, and the right icon opens a blank editor. Each radio's
 * checked listener restyles both buttons and calls showFragment. showFragment keeps at most one of
 * the two fragments attached, always in the same container. It finds them again by tag, so a
 * re-created activity reuses what the fragment manager kept.
 */
package cn.selbelor.bhrw.diary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;

public class DiaryActivity extends BaseActivity {
	private final static String TAG = DiaryActivity.class.getSimpleName();

	RadioButton latestRadio  = null;
	RadioButton myRadio  = null;
	private LatestDiaryFragment latestFragment = null;
	private MyDiaryFragment myFragment = null;
	
	/**
	 * Both tagged fragments are detached first. The chosen one is then attached again, or created
	 * and added with replace when the manager holds none. Index 0 shows the latest list, and so
	 * does any index other than 1. commitAllowingStateLoss lets a switch go through even after the
	 * state has been saved, where commit would throw.
	 */
	protected final void showFragment(int index) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		latestFragment = (LatestDiaryFragment) fm
				.findFragmentByTag("mLatestDiaryFragment");
		myFragment = (MyDiaryFragment) fm
				.findFragmentByTag("mMyDiaryFragment");


        if (latestFragment != null) {
			ft.detach(latestFragment);
		}
		if (myFragment != null) {
			ft.detach(myFragment);
		}

		switch (index) {
		case 0:

			if (latestFragment == null) {
				latestFragment = new LatestDiaryFragment();
				ft.replace(R.id.latest_fragment, latestFragment,
						"mLatestDiaryFragment");
			} else {
				ft.attach(latestFragment);
			}

			break;
		case 1:
			if (myFragment == null) {
				myFragment = new MyDiaryFragment();
				ft.replace(R.id.latest_fragment, myFragment, "mMyDiaryFragment");
			} else {
				ft.attach(myFragment);
			}

			break;
		default:
			if (latestFragment == null) {
				latestFragment = new LatestDiaryFragment();
				ft.replace(R.id.latest_fragment, latestFragment,
						"mLatestDiaryFragment");
			} else {
				ft.attach(latestFragment);
			}
			break;
		}

		ft.commitAllowingStateLoss();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary);
		
		enableBackButton();
		
		View titleBar = LayoutInflater.from(this).inflate(R.layout.widget_diary_title_bar,null);
		RadioGroup groupLayout = (RadioGroup) titleBar;
		setCenterCustomView(titleBar);
		
		latestRadio   = (RadioButton) groupLayout.findViewById(R.id.latest_radio);
		latestRadio.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					latestRadio.setTextColor(getResources().getColor(android.R.color.white));
					latestRadio.setBackgroundResource(R.drawable.selected_bg_sm);
					
					myRadio.setTextColor(getResources().getColor(android.R.color.primary_text_light));
					myRadio.setBackgroundResource(R.drawable.normal_bg_sm);
					
					showFragment(0);
				} 
			}
		});
		// myRadio has to be found before latestRadio is checked. Checking runs the listener above,
		// which restyles myRadio and shows fragment 0.
		myRadio       = (RadioButton) groupLayout.findViewById(R.id.my_diary_radio);
		latestRadio.setChecked(true);

        // This listener is set after the initial check, so creation shows only the latest list and
        // never builds the user's list.
        myRadio.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					myRadio.setTextColor(getResources().getColor(android.R.color.white));
					myRadio.setBackgroundResource(R.drawable.selected_bg_sm);
					
					latestRadio.setTextColor(getResources().getColor(android.R.color.primary_text_light));
					latestRadio.setBackgroundResource(R.drawable.normal_bg_sm);
					
					showFragment(1);
				} 
			}
		});
		
		setRightIcon(R.drawable.bottom_sec_2);
		// The editor is started with no extras, so it holds no diary id and saves a new diary with
		// operation "add".
		setRightBtnClickedListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiaryActivity.this,DiaryEditorActivity.class);
				startActivity(intent);
			}
		});
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}


	
}
