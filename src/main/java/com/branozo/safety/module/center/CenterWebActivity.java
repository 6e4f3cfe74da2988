/*
 * Shows a web page in a WebView under a bar of four buttons, and hands this activity to page
 * scripts under the name "android" so the page can call its public methods: toScan, insertRecords,
 * call, sendCard, webUrl and getVideo. The launching intent supplies the page url and an "ishome"
 * code. onResume uses that code to pick which bar button looks selected, and toCenter uses it to
 * pick where to go when leaving. Back walks the page history while the network is up and otherwise
 * leaves through toCenter; exits clear the web cache and finish this activity.
 */
package com.branozo.safety.module.center;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.VideoActivity;
import com.branozo.safety.module.home.ScanBuyActivity;
import com.branozo.safety.module.home.ScannerActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.utils.WebViewHelper;

public class CenterWebActivity extends Activity implements View.OnClickListener{
	private final static String TAG = "CenterWebActivity";
	/**
	 * Page scripts reach this activity through this object name.
	 */
	private final static String JS_FUNCTION = "android";
	private WebView webView;
	private Button btnHome, btnMore, btnBack, btnCenter;
	/**
	 * Used only for the network check in onKeyDown.
	 */
	private PhoneModel phoneModel = PhoneModel.getInstance(this);
	private String imei;
	/**
	 * ishome "1" marks the home button as selected, while "2" and "3" choose the target in
	 * toCenter; url is the page address taken from the intent.
	 */
	private String ishome, url;
	private WebViewHelper helper;
	/**
	 * Screen width in pixels, read in onCreate before initView because WebViewHelper is built with
	 * it.
	 */
	private int width;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);
		Log.v(TAG, "activity list size is: " + ActivityList.getList().size());
		setContentView(R.layout.center_web);
		// Taken from a static field on StartActivity and appended to the page URL.
		this.imei = StartActivity.imei;
		// With no extras, url and ishome stay null, and toCenter then takes its default
		// MainActivity route.
		if (getIntent().getExtras() != null) {
			Bundle bundle = getIntent().getExtras();
			url = bundle.getString("url");
			this.ishome = bundle.getString("ishome");
		}
		Display display = this.getWindowManager().getDefaultDisplay();  
		width = display.getWidth();
		//初始化界面
		initView();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (ishome != null) {
			// Only "1" changes the bar: home gets the selected icon and background, and center is
			// reset to its plain icon with no background.
			if (ishome.equals("1")) {
				btnCenter.setBackgroundResource(0);
				btnHome.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sel_menu_home, 0, 0);
				btnHome.setBackgroundResource(R.drawable.but_select);
				btnCenter.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_menu_center, 0, 0);
			}
		}
	}
	
	/**
	 * 初始化界面
	 */
	private void initView(){
		btnHome = (Button)findViewById(R.id.btn_home);
		btnMore = (Button)findViewById(R.id.btn_more);
		btnBack = (Button)findViewById(R.id.btn_back);
		btnCenter = (Button)findViewById(R.id.btn_center);
		
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		
		webView = (WebView)findViewById(R.id.msg_webview);
		// Every public method of this activity becomes callable from the page's scripts.
		webView.addJavascriptInterface(this, JS_FUNCTION);
		
		helper = new WebViewHelper(this, webView, width);
		// The cache is cleared before the first load so the page is fetched again.
		clearCache();
		// The extra parameters begin with "&", so url is expected to carry its own "?" query
		// already; for example "p?id=5" with imei "123" loads "p?id=5&system=android&imei=123".
		helper.loadUrl(url + "&system=android" +"&imei=" + imei);

		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btn_home:// 首页
			clearCache();
			intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			finish();
			break;
		// Same target as home, but with activity "2" in the extras for MainActivity to read.
		case R.id.btn_more:// 更多
			clearCache();
			intent = new Intent();
			Bundle bundle = new Bundle();
			intent.setClass(this, MainActivity.class);
			bundle.putString("activity", "2");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_back:// 返回
			// The button behaves like the back key when the network is up, but it does not check
			// the network first.
			if(webView.canGoBack()) {
				webView.goBack();
			} else {
				toCenter(true);
			}
			break;
		case R.id.btn_center:// 个人中心
			// isback false means the default route always adds activity "1".
			toCenter(false);
			break;
		}
	}
	
	/**
	 * 清除webview的缓存
	 */
	public void clearCache(){
		webView.clearCache(true);
	}

	/**
	 * 实现返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Stays true when the web view steps back, so the key counts as handled.
		boolean flag = true;
		//网络不可用时,返回键直接回到个人中心
		if (phoneModel.isNetworkAvailable()){
			if(keyCode==KeyEvent.KEYCODE_BACK){  
				if(webView.canGoBack()){  
					webView.goBack();  
				} else {
					toCenter(true);
					// Returns false once this activity has been finished and left.
					flag = false;
				}
	        }else {
	        	flag = super.onKeyDown(keyCode, event);
	        }
		}else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				toCenter(true);
				flag = false;
			}else {
				flag = super.onKeyDown(keyCode, event);
			}
		}
		return flag;
	}

	/**
	 * 去扫描页面
	 */
	public void toScan(String comId){
		webView.clearCache(true);
		// Unlike the other exits, the page history is cleared as well.
		webView.clearHistory();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("comId", comId);
		intent.putExtras(bundle);
		intent.setClass(this, ScannerActivity.class);
		// If a ScannerActivity is already in the task, the activities above it are closed.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 去个人中心
	 */
	private void toCenter(boolean isback){
		webView.clearCache(true);
    	Intent intent = new Intent();
    	// Example: ishome "2" opens HistoryActivity and forwards the launching intent's
    	// "ishistory" extra; "3" opens ScanBuyActivity; any other value opens MainActivity.
    	if(!ConnectUtil.isNull(ishome) && ishome.equals("2")) {
    		intent.setClass(this, HistoryActivity.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("ishistory", getIntent().getExtras().getString("ishistory"));
    		intent.putExtras(bundle);
    	} else if(!ConnectUtil.isNull(ishome) && ishome.equals("3")) {
    		intent.setClass(this, ScanBuyActivity.class);
		} else {
			intent.setClass(this, com.branozo.safety.module.MainActivity.class);
			// activity "1" is added when ishome is empty (as ConnectUtil.isNull judges) and the
			// exit comes from back, or whenever the center button was pressed; for example, ishome
			// "1" with back sends no extra.
			if(ConnectUtil.isNull(ishome) && isback) {
				Bundle bundle = new Bundle();
	    		bundle.putString("activity", "1");
	    		intent.putExtras(bundle);
			} else if (!isback) {
				Bundle bundle = new Bundle();
	    		bundle.putString("activity", "1");
	    		intent.putExtras(bundle);
			}
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * 导入到手机通讯录
	 */
	public void insertRecords(String name, String phoneNo){
		try {
			//先从通讯录中查询此号码是否存在，不存在则添加
			ContentResolver cr = this.getContentResolver();
			// The query looks in the old Contacts.People provider for rows whose number equals
			// phoneNo.
			Cursor people = cr.query(Contacts.People.CONTENT_URI,null,"number = ?", new String[]{phoneNo},null);
			if(!people.moveToFirst()){
				addCall(name, phoneNo);
			}
			people.close();
			// The toast is shown whether the contact was added or already existed.
			Toast.makeText(this, name + " " + this.getString(R.string.msg_toast_importmessage), Toast.LENGTH_LONG).show();
		} catch (Exception e) {
			// Any exception is printed and swallowed, so no toast appears in that case.
			e.printStackTrace();
		} 
	}
	
	/**
	 * 添加新联系人
	 */
	private void addCall(String name, String phoneNo){
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, name);
		// The person row is inserted first, and its returned URI is extended with the phones
		// directory so the number is attached to that person.
		Uri uri = this.getContentResolver().insert(Contacts.People.CONTENT_URI, values);
		uri = Uri.withAppendedPath(uri, Contacts.People.Phones.CONTENT_DIRECTORY); 
		// The values are cleared so the name is not sent again with the phone row.
		values.clear();
		values.put(Contacts.People.Phones.TYPE, Contacts.People.TYPE_MOBILE);
		values.put(Contacts.People.NUMBER, phoneNo);
		this.getContentResolver().insert(uri, values);
	}
	
	/**
	 * 拨打电话
	 * @param tel
	 */
	public void call(String tel){
		Uri uri = Uri.parse("tel:" + tel);
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(it);
	}
	
	/**
	 * 发送短信
	 * @param phoneNo
	 */
	public void sendCard(String phoneNo){
		Uri uri = Uri.parse("smsto:" + phoneNo);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The message screen opens with an empty body.
		intent.putExtra("sms_body", "");
		startActivity(intent);
	}
	
	/**
	 * 访问Url
	 * @param url
	 */
	public void webUrl(String url){
		Uri uri = Uri.parse(url);
		// Whichever installed app handles the URI's scheme opens it.
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	
	/**
	 * Opens VideoActivity and passes url under the key "path".
	 */
	public void getVideo(String url, int size) {
		Intent intent =new Intent();
		intent.setClass(CenterWebActivity.this, VideoActivity.class);
		Bundle bundle =new Bundle();
		bundle.putString("path",url);
		intent.putExtras(bundle);
		startActivity(intent);
	}
}
