/*
 * Opens the url extra in a WebView with JavaScript and zoom turned on. Followed links stay inside
 * the WebView, and a progress dialog shows from each page start until that page finishes or fails.
 * The back key steps back through the page history before it finishes the activity, while the
 * title bar's left button finishes at once.
 */
package cn.selbelor.bhrw.community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.selbelor.bhrw.R;
import cn.selbelor.bhrw.common.BaseActivity;
import cn.selbelor.bhrw.common.MyProgressDialog;

/**
 * 超链接浏览
 * 
 */
public class WebViewActivity extends BaseActivity {

	/**
	 * 网页控件
	 */
	private WebView webView;
	/**
	 * 链接地址
	 */
	private String url;
	MyProgressDialog progressDialog;

	/**
	 * 显示进度条
	 */
	static void showProgress(WebViewActivity activity) {
		// The dialog is reused while it exists, so repeated page starts do not stack dialogs.
		if (activity.progressDialog == null) {
			activity.progressDialog = MyProgressDialog.createDialog(activity);
		}
		activity.progressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	static void dismissProgress(WebViewActivity activity) {
		if (activity.progressDialog != null) {
			activity.progressDialog.dismiss();
			activity.progressDialog = null;
		}
	}
	
	/**
	 * 初始化设置
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_webview);
		this.setLeftIcon(R.drawable.return_btn);
		this.setCenterTitle("超链接浏览");

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		webView = (WebView) this.findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);// 允许Webview读取文件数据
		// File access is on, but pages loaded from file URLs may not read other files or other
		// origins.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setBuiltInZoomControls(true);// 准许支持缩放

		webView.loadUrl(url);
		webView.setWebViewClient(new MyWebViewClient(this));
		this.setLeftBtnClickedListener(new MyLeftBtnClickListener(this));
	}

	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the page history and finishes the activity once none is left. Returning false
		// lets other keys pass on.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面

			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		return false;
	}


	/** Links open here; the progress dialog shows while a page loads. */
	static class MyWebViewClient extends WebViewClient {
		private final WebViewActivity activity;

		MyWebViewClient(WebViewActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link in this WebView instead of handing it to another
			// app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress(activity);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			dismissProgress(activity);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// An error closes the dialog too.
			dismissProgress(activity);
		}
	}

	static class MyLeftBtnClickListener implements View.OnClickListener {
		private final WebViewActivity activity;

		MyLeftBtnClickListener(WebViewActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}
}
