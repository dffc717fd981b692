package cn.selbelor.bhrw.healthcoin;

import android.os.Bundle;
import android.webkit.WebView;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.app.NavigationCallback;
import cn.selbelor.bhrw.common.BaseActivity;

import com.umeng.b.g_2;

/**
 * Shows the coin rules page in a WebView with JavaScript and file access turned off.
 */
public class HealthCoinruleActivity extends BaseActivity implements NavigationCallback{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coinrule);
		setLeftIcon(R.drawable.selector_back_btn);
		setLeftBtnClickedListener(new CoinRuleBackListener(this));
		setCenterTitle("积分规则说明");
		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setAllowFileAccess(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl("http://www.healthcoin.example/addons/theme/stv1/coin_rule.html");
		

	}
	
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}

	@Override
	public void onPause() {		
		g_2.b("HealthCoinruleActivity");
		g_2.a(this);
		super.onPause();
	}
	 
	@Override
	protected void onResume() {
		g_2.a("HealthCoinruleActivity");
		g_2.b(this);
		super.onResume();
	}

}
