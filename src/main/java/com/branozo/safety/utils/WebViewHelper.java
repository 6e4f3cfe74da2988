/*
 * Wraps a WebView and sets it up: JavaScript on, initial scale from the given width, network
 * images held back until the page finishes, and cache used before the network. Its client shows a
 * progress dialog when a page starts and closes it on finish or error. URLs that begin with the
 * configured site prefix load inside the view; any other URL goes to an external viewer. On a load
 * error it returns to MainActivity when no network is available and otherwise shows a bundled
 * error page.
 */
package com.branozo.safety.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;

/**
 * WebView帮助类
 */
public class WebViewHelper {

	private Context context;
	private WebView webView;
	private int width;
	// 网络错误标记
	public static boolean isNetwork = true;
	private PhoneModel phoneModel;
	private ProgressDialog progressDialog;

	/**
	 * Leaves webView unset, so loadUrl works only after the three-argument constructor.
	 */
	public WebViewHelper() {
		super();
	}

	public WebViewHelper(Context context, WebView webView, int width) {
		super();
		this.context = context;
		this.webView = webView;
		this.width = width;
		this.phoneModel = PhoneModel.getInstance(context);
		// 设置WebView属性
		init();
	}

	/**
	 * 初始化浏览器
	 */
	private void init() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Scale is a tenth of the width, in percent: width 720 gives setInitialScale(72).
		double pwidth = width * 0.1;
		webView.setInitialScale((int) (pwidth));
		// 页面加载完成前不加载网络图片
		webView.getSettings().setBlockNetworkImage(true);
		// 缓存模式
		webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		webView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				initDialog();
				super.onPageStarted(view, url, favicon);
			}
			
			public void onPageFinished(WebView view, String url) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Images blocked during loading are released once the page is done.
				webView.getSettings().setBlockNetworkImage(false);
				// 禁止当系统页面放大缩小
				if (!isSysPage(url)) {
					webView.getSettings().setBuiltInZoomControls(true);
					webView.getSettings().setSupportZoom(true);
				} else {
					webView.getSettings().setBuiltInZoomControls(false);
					webView.getSettings().setSupportZoom(false);
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Pages of the app's own site load here, where they can call the activity; any other
				// page opens in the browser.
				if (isSysPage(url)) {
					view.loadUrl(url);
				} else {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// Returning true means the WebView does no loading of its own beyond what the
				// branch above started.
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				if(progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				if (!WebViewHelper.this.phoneModel.isNetworkAvailable()) {
					// 回到首页
					toHome();
				} else {
					// The network is up, so the error page is shown and cached content cleared, so
					// a cached copy is not served again.
					loadUrl("file:///android_asset/error.html");
					webView.clearCache(true);
				}
			}
		});
	}
	 
	private void toHome() {  
		Intent hIntent = new Intent();
		hIntent.setClass(context, MainActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("netWork", "1");
		hIntent.putExtras(bundle);
		context.startActivity(hIntent);
		((Activity)context).finish();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	// 检查是否系统页面
	private boolean isSysPage(String url) {
		// Compares against the prefix from FileUtil.getString("URL_request"); a null URL counts as
		// outside the site.
		return url != null && url.startsWith(FileUtil.getString("URL_request"));
	}
	
	private void initDialog() {
		// Closes a dialog still showing from an earlier page start, so back-to-back loads do not
		// stack dialogs.
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = ProgressDialog.show(this.context, null, 
				this.context.getString(R.string.handle_msg));
		progressDialog.setCancelable(true);
	}
}
