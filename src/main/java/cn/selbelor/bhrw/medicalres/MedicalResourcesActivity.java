/*
 * Fetches a page address from the server and shows that page in a WebView with JavaScript enabled.
 * onCreate shows a cancelable loading dialog and calls requestResources. ResourcesCallback takes
 * data.url from a code-1 reply and posts it, or null, to handler. handleMessage either loads the
 * page, leaving the dialog to onPageFinished, or closes the dialog and shows a failure toast. The
 * hardware back key and the header back button both step back through the WebView history before
 * leaving.
 */
package cn.selbelor.bhrw.medicalres;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.List;

import org.apache.http.cookie.Cookie;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.util.ApiClient;
import cn.selbelor.bhrw.util.ResponseCallback;

public class MedicalResourcesActivity extends BaseActivity{
	
	static final String TAG = MedicalResourcesActivity.class.getSimpleName(); 
	WebView webView = null;
	ProgressBar progressBar = null;
	ProgressDialog loadingDialog;
	boolean pageLoaded = false;
	
	Handler handler = new ResourcesHandler(this);

	/**
	 * Enables JavaScript, loads the address and attaches both clients. The web client is the part
	 * that closes the loading dialog.
	 */
	static void loadPage(MedicalResourcesActivity activity, String url) {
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
        
		// The last argument makes the dialog cancelable, so the user can dismiss it with back
		// before the reply comes; the fourth makes it indeterminate.
		loadingDialog = ProgressDialog.show(this, null, "数据加载中", true, true);
		ApiClient.getInstance().requestResources(new ResourcesCallback(this));
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page history first; the activity handles it only when there is nowhere to
        // go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
        	webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	/** Takes the page address from the reply (msg.obj), or tells that there is none. */
	static class ResourcesHandler extends Handler {
		private final MedicalResourcesActivity activity;

		ResourcesHandler(MedicalResourcesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				loadPage(activity, (String) msg.obj);
			} else {
				activity.loadingDialog.dismiss();
				Toast.makeText(activity, "数据加载失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class ResourcesCallback implements ResponseCallback {
		private final MedicalResourcesActivity activity;

		ResourcesCallback(MedicalResourcesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void execute(int status, String body, List<Cookie> cookies) {
			// A status of 1 and a code of 1 give data.url; any other reply posts null, which the
			// handler treats as a failure.
			JSONObject json = status == 1 ? JSON.parseObject(body) : null;
			String url = json != null && json.getIntValue("code") == 1
					? json.getJSONObject("data").getString("url") : null;
			activity.handler.obtainMessage(0, url).sendToTarget();
		}
	}

	/** Opens links in place and closes the loading dialog once a page is shown. */
	static class ResourcesWebViewClient extends WebViewClient {
		private final MedicalResourcesActivity activity;

		ResourcesWebViewClient(MedicalResourcesActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads in this same WebView; returning true tells it the load is already
			// handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs for every finished page, including followed links; dismissing a dialog that is
			// already closed has no effect.
			activity.pageLoaded = true;
			activity.loadingDialog.dismiss();
		}
	}

	static class ResourcesChromeClient extends WebChromeClient {
		private final MedicalResourcesActivity activity;

		ResourcesChromeClient(MedicalResourcesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			activity.progressBar.setProgress(newProgress);
			// The bar shows only while a page is loading; at 100 it is hidden.
			activity.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	static class ResourcesBackListener implements View.OnClickListener {
		private final MedicalResourcesActivity activity;

		ResourcesBackListener(MedicalResourcesActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same history-first rule as the hardware back key.
			if (activity.webView.canGoBack())
				activity.webView.goBack();
			else
				activity.finish();
		}
	}
}
