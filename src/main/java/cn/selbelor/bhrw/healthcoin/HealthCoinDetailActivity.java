/*
 * Shows one coin task opened from HealthTaskFragment. Its title, coins earned and progress come
 * from the extras, and a page from the server's domain, chosen by the int "type" extra, explains
 * the task. Count and allcount arrive as strings and are parsed here, so both must hold integers.
 */
package cn.selbelor.bhrw.healthcoin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;

import com.umeng.analytics.MobclickAgent;

/**
 * 健康币
 */
public class HealthCoinDetailActivity extends BaseActivity implements NavigationCallback {
	
	private int type = 0;
	private TextView progressText;
	private TextView coinText;

	private ImageView iconView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin_detail);
		setLeftIcon(R.drawable.selector_back_btn);
		setLeftBtnClickedListener(new CoinDetailBackListener(this));


		
		Bundle exras = getIntent().getExtras();
		final String strTitle = exras.getString("title");
		final String strCount = exras.getString("count");
		final String strAllCount = exras.getString("allcount");
		final String strTotal = exras.getString("total");
		setCenterTitle(strTitle);
		TextView titleText = (TextView)findViewById(R.id.coin_detail_title);
		progressText = (TextView)findViewById(R.id.coin_detail_texttotal);
		coinText = (TextView)findViewById(R.id.coin_detail_total);
		iconView = (ImageView)findViewById(R.id.coin_detail_icon);
		coinText.setText("+"+strTotal);
		// The number of tasks left: with allcount "5" and count "3" this is 2, and the line reads
		// 完成情况3/5（还有2项待完成）. A missing or non-numeric value makes Integer.valueOf throw.
		int remain = Integer.valueOf(strAllCount) - Integer.valueOf(strCount);
		progressText.setText("完成情况"+strCount+"/"+strAllCount+"（还有"+remain+"项待完成）");
		titleText.setText(strTitle);
		type = getIntent().getExtras().getInt("type");
		// Scripts and file access are off for the loaded page; built-in zoom controls are on.
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		// Types 1 to 5 match the ones HealthTaskFragment sends. Any other value, including 0 when
		// the extra is missing, loads no page and leaves the icon unset.
		switch (type) {
		case 1:
			webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_wanshan.html");
			iconView.setBackgroundResource(R.drawable.healthcoin_personal);
			break;
		case 2:
			webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_sign.html");
			iconView.setBackgroundResource(R.drawable.healthcoin_everydaysign);
			break;
		case 3:
			webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_hudong.html");
			iconView.setBackgroundResource(R.drawable.healthcoin_interaction);
			break;
		case 4:
			webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_tools.html");
			iconView.setBackgroundResource(R.drawable.healthcoin_tools);
			break;
		case 5:
			webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_tuijian.html");
			iconView.setBackgroundResource(R.drawable.healthcoin_recommend);
			break;
		}
		

	}
	
	/**
	 * Required by NavigationCallback; the position is ignored.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}
	
	@Override
	public void onPause() {		
		MobclickAgent.onPageEnd("HealthCoinDetailActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("HealthCoinDetailActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/** The title bar's back button. */
	static class CoinDetailBackListener implements View.OnClickListener {
		private final HealthCoinDetailActivity activity;

		CoinDetailBackListener(HealthCoinDetailActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
