/*
 * Shows a web page whose address comes from the launching intent's "url" extra, in a WebView
 * driven by WebViewHelper, and sends the toolbar buttons and the back key on to MainActivity or
 * ScannerActivity. onCreate reads the url and the display width first, because initView hands both
 * to the helper while it wires the buttons, registers this activity as a JavaScript object and
 * loads the page. Back walks the WebView's history before leaving. Every exit clears the WebView
 * cache and finishes this activity.
 */
package com.branozo.safety.module.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.utils.WebViewHelper;

public class WebViewActivity extends Activity implements OnClickListener {

	private static final String TAG = "WebViewActivity";

	/**
	 * Name of the JavaScript object under which initView registers this activity in the WebView.
	 */
	private static final String JS_FUNCTION = "android";

	private WebViewHelper helper;
	private Button btnHome;
	private Button btnMore;
	private Button btnBack;
	private Button btnCenter;
	private WebView webView;
	private String url;
	/**
	 * Display width in pixels, read in onCreate before initView and passed to the WebViewHelper
	 * constructor.
	 */
	private int width;
	private PhoneModel phoneModel;

	public WebViewActivity() {
		this.phoneModel = PhoneModel.getInstance(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);
		Log.v(TAG, "activity list size is: " + ActivityList.getList().size());

		setContentView(R.layout.center_web);
		// With no extras, url stays null, and that null is what helper.loadUrl receives.
		if(getIntent().getExtras() != null){
		url = getIntent().getExtras().getString("url");
		}

		// This must happen before initView, which builds the helper from width.
		Display display = getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		btnHome = (Button) findViewById(R.id.btn_home);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnCenter = (Button) findViewById(R.id.btn_center);

		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.msg_webview);
		// An object added here is seen by pages loaded afterwards, so it has to come before
		// helper.loadUrl below.
		webView.addJavascriptInterface(this, JS_FUNCTION);
		helper = new WebViewHelper(this, webView, width);
		
		// Clearing before the first load makes the page come from the network rather than from
		// earlier cached files.
		clearCache();
		helper.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			clearCache();
			// to main home page;
			Intent hIntent = new Intent();
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			break;

		case R.id.btn_more:
			clearCache();
			Intent mIntent = new Intent();
			Bundle bundle = new Bundle();
			mIntent.setClass(this, MainActivity.class);
			// The "activity" extra set to "2" is what sets this trip to MainActivity apart from
			// btn_home, which sends no extra, and toCenter, which sends "1".
			bundle.putString("activity", "2");
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btn_back:
			// The back button steps through the page history first and leaves for MainActivity
			// only when no earlier page exists.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				toHome();
			}
			break;

		case R.id.btn_center:
			toCenter();
			break;
		}
	}

	public void clearCache() {
		webView.clearCache(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key goes back in page history only while the network is available;
		// when offline or with no history it leaves for MainActivity, and other keys get default
		// handling.
		if (phoneModel.isNetworkAvailable() && keyCode == KeyEvent.KEYCODE_BACK
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			toHome();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Clears the WebView's cache and history, passes comId to ScannerActivity in a "comId" extra,
	 * then finishes. FLAG_ACTIVITY_CLEAR_TOP brings forward an existing ScannerActivity in the
	 * task and closes the activities above it, instead of stacking a new one.
	 */
	public void toScan(String comId) {
		webView.clearCache(true);
		webView.clearHistory();
		Intent sIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comId", comId);
		sIntent.putExtras(bundle);
		sIntent.setClass(this, ScannerActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		finish();
	}

	/**
	 * Used by both back paths once no page history is left, and opens MainActivity with no extras.
	 */
	private void toHome() {
		webView.clearCache(true);
		Intent gIntent = new Intent();
		gIntent.setClass(this, MainActivity.class);
		startActivity(gIntent);
		finish();
	}

	/**
	 * Same as toHome, except that it sets the "activity" extra to "1".
	 */
	private void toCenter() {
		webView.clearCache(true);
		Intent gIntent = new Intent();
		Bundle bundle = new Bundle();
		gIntent.setClass(this, MainActivity.class);
		bundle.putString("activity", "1");
		gIntent.putExtras(bundle);
		startActivity(gIntent);
		finish();
	}

}
