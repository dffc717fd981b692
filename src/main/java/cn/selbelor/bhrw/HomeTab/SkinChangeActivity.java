package cn.selbelor.bhrw.HomeTab;

import android.os.Bundle;
import android.widget.ListView;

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
}
