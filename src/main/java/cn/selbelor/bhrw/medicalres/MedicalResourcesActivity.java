package cn.selbelor.bhrw.medicalres;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;

public class MedicalResourcesActivity extends BaseActivity{
	
	static final String TAG = MedicalResourcesActivity.class.getSimpleName(); 
	WebView webView = null;
	ProgressBar progressBar = null;
	ProgressDialog loadingDialog;
	boolean pageLoaded = false;
	
	Handler handler = new ResourcesHandler(this);

	static void loadPage(MedicalResourcesActivity activity, String url) {
		// JavaScript is switched on before the page starts loading.
		activity.webView.getSettings().setJavaScriptEnabled(true);
		activity.webView.loadUrl(url);
		activity.webView.setWebViewClient(new ResourcesWebViewClient(activity));
		activity.webView.setWebChromeClient(new ResourcesChromeClient(activity));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.medical_resource);
		webView = (WebView)findViewById(R.id.web_view);
		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		
		setCenterTitle(R.string.medical_resource_title);
		enableBackButton();
		
		setLeftBtnClickedListener(new ResourcesBackListener(this));
        
		// Indeterminate and cancelable, so back can dismiss the dialog while the resources request
		// is still running.
		loadingDialog = ProgressDialog.show(this, null, "数据加载中", true, true);
		ApiClient.getInstance().requestResources(new ResourcesCallback(this));
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. The activity handles it only when there is no page
        // to return to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
