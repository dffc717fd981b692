/*
 * Shows the coin rules as a page loaded from coin_rule.html on the server's domain, with a back
 * button that closes the screen; HealthTaskFragment's rule link opens it.
 */
package cn.selbelor.bhrw.healthcoin;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;

import com.umeng.analytics.MobclickAgent;

public class HealthCoinruleActivity extends BaseActivity implements NavigationCallback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coinrule);
		setLeftIcon(R.drawable.selector_back_btn);
		setLeftBtnClickedListener(new CoinRuleBackListener(this));
		setCenterTitle("积分规则说明");
		WebView webView = (WebView) findViewById(R.id.web_view);
		// Scripts and file access are off for the loaded page; built-in zoom is on.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(ApiClient.getDomain(this) + "/addons/theme/stv1/coin_rule.html");
		

	}
	
	/**
	 * Required by NavigationCallback; the position is ignored.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}

	/**
	 * Analytics page tracking brackets the visible time: it starts on resume and ends on pause.
	 */
	@Override
	public void onPause() {		
		MobclickAgent.onPageEnd("HealthCoinruleActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		MobclickAgent.onPageStart("HealthCoinruleActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/** The title bar's back button. */
	static class CoinRuleBackListener implements View.OnClickListener {
		private final HealthCoinruleActivity activity;

		CoinRuleBackListener(HealthCoinruleActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
