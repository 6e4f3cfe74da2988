/*
 * Convenience-payment page with two images: one opens the camera scanner, the other opens a fixed
 * item list in CenterWebActivity when the network is up, or shows a network dialog otherwise. The
 * navigation buttons and the back key lead to MainActivity, with "activity" set to "2" for more
 * and "1" for center. Like HomeActivity it reads the device id into its own static field when
 * empty and stores it in the same preferences key.
 */
package com.branozo.safety.module.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.PhoneModel;

/**该页面为防伪联盟的第三界面 【便捷支付】
 */
public class ScanBuyActivity extends Activity implements View.OnClickListener {

	private PhoneModel phoneModel;
	private ImageView scanBuy,linkBuy;
	private Button btnHome,btnMore,btnCenter,btnBack;
	/**
	 * Separate from HomeActivity's static field, though both write the same "imei" key in
	 * "UserInfo".
	 */
	private static String imei;
	private SharedPreferences userInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered in ActivityList so an exit command can close this page too.
		ActivityList.addList(ScanBuyActivity.this);
		setContentView(R.layout.scan_buy);
		if (imei == null||imei.equals("")) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei =tm.getDeviceId();
            //保存
            userInfo=getSharedPreferences("UserInfo", Context.MODE_PRIVATE); 
    		SharedPreferences.Editor editor = userInfo.edit();
            editor.putString("imei", imei);
    		editor.commit();
        }
		initView();
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**初始化
	 */
	private void initView(){
		// toView depends on this, so initView has to run before any click; onCreate calls it.
		phoneModel=PhoneModel.getInstance(this);
		btnHome = (Button) findViewById(R.id.btn_home);
		btnBack = (Button) findViewById(R.id.btn_back);
		scanBuy = (ImageView) findViewById(R.id.scan_buy);
		linkBuy = (ImageView) findViewById(R.id.link_buy);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnCenter = (Button) findViewById(R.id.btn_center);
		
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		//图片响应事件
		scanBuy.setOnClickListener(this);
		linkBuy.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			Intent gIntent=new Intent();
			Bundle bundle=new Bundle();
			gIntent.setClass(this, MainActivity.class);
			bundle.putString("activity", "2");
			gIntent.putExtras(bundle);
			startActivity(gIntent);
			finish();
			break;
		case R.id.btn_center:
			toCenter();
			break;
		case R.id.btn_home:
			Intent hIntent=new Intent();
			// The home and back buttons both start MainActivity without extras.
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			break;
		case R.id.btn_back:
			Intent bIntent=new Intent();
			bIntent.setClass(this, MainActivity.class);
			startActivity(bIntent);
			finish();
			break;
			
		case R.id.link_buy:
			// The int 6 is concatenated as text, so the URL ends with
			// "brandMsg?opt=items&typeId=6".
			String url2=FileUtil.getString("URL_request")+"brandMsg?opt=items&typeId="+6;
			toView(url2);
			break;
		case R.id.scan_buy:
			toScan();
			break;
		default:
			break;
		}
	}
	
	private void toView(String url){
		// Without a network the dialog is shown and this page stays open; otherwise the page is
		// finished after launch.
		boolean isNetwork=phoneModel.isNetworkAvailable();
		if(isNetwork==false){
			phoneModel.networkAlertDialog(this);
		}else{
			Bundle bundle = new Bundle();
			Intent intent = new Intent();
			intent.setClass(this,CenterWebActivity.class);
			bundle.putString("url", url);
			//向CenterWebActivity中传值
			bundle.putString("ishome", "3");
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
		}
	}

	/**实现返回功能
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back press opens MainActivity and finishes this page, then returns false,
		// reporting the key as not handled.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent hIntent=new Intent();
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**跳转到扫描二维码界面
	 */
	public void toScan(){
		Intent sIntent=new Intent();
		sIntent.setClass(this, ScannerActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		finish();
	}
	
	/**跳转到我的避假界面   【MainActivtiy】
	 */
	private void toCenter() {
		Intent gIntent=new Intent();
		Bundle bundle=new Bundle();
		gIntent.setClass(this, MainActivity.class);
		bundle.putString("activity", "1");
		gIntent.putExtras(bundle);
		startActivity(gIntent);
		finish();
	}
}
