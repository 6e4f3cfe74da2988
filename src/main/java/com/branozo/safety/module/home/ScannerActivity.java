/*
 * Camera scanning screen built on the capture activity it extends. A location client is created
 * and started before the parent's onCreate. An optional "comId" extra decides whether decoded
 * text, received by handleDecodeForWeb, becomes an express delivery query or an info query. For an
 * info query, when the shared GPS latitude is 0.0, it copies the inherited latitude and longitude,
 * builds the URL, launches CenterWebActivity and then resets the shared coordinates. Its buttons
 * lead to MainActivity tabs or to InputCodeActivity.
 */
package com.branozo.safety.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.baidu.location.LocationClient;
import com.branozo.decode.decoding.CaptureActivity;
import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.thread.GetGPSThread;

import java.net.URLEncoder;

/**该页面为二维码扫描界面
 */
public class ScannerActivity extends CaptureActivity  implements View.OnClickListener{

	private Button btnHome,btnMore,btnCenter,btn_input_code;
	/**
	 * Stays null unless the launching intent's extras carry "comId"; when set, it routes every
	 * decoded code to expressHandle.
	 */
	private String comId;
	
	@Override
	  public void onCreate(Bundle icicle) {
		// mLocClient and setLocationOption are inherited; the client is built, configured and
		// started before super.onCreate runs.
		mLocClient = new LocationClient(this);
		//设置定位模式
		setLocationOption();
		mLocClient.start();
		super.onCreate(icicle);
		//接收二维码不同类型判断的参数
		if(getIntent().getExtras()!=null){
			comId=getIntent().getExtras().getString("comId");
		}
		initView();
	}
	
	protected void onResume() {
		super.onResume();
		// initView has already run in onCreate, so btnHome is set by the time this runs.
		btnHome.setBackgroundResource(R.drawable.nav_index2_select);
	};
	
	protected void handleDecodeForWeb(String resultString,String codeType) {
 		if(comId!=null){//用于快递物流查询用途
			expressHandle(resultString);
		}else{//用于防伪查询
			// A latitude of 0.0 counts as no fix. If the inherited latitude is also 0.0, the code
			// pauses 6 ms and then copies the values anyway, so the query can still carry 0.0.
			if(GetGPSThread.latitude==0.0){
				if (latitude==0.0) {//用手机内部进行获取
					try {
						Thread.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GetGPSThread.latitude=latitude;
				GetGPSThread.longitude=longitude;
			}
			infoHandle(codeType,resultString);
		}
	}
	
	
	/**调用info页面
	 */
	private void infoHandle(String codeType,String resultString) {
		// Type 0 marks a scanned code; codeType comes from the caller and the text is URL-encoded.
		String url = FileUtil.getString("URL_request") + "info?"
		+ "code=" + URLEncoder.encode(resultString)
		+ "&type=" + "0"
		+ "&imei=" + StartActivity.imei
		+ "&codeType=" + codeType
		+ "&system=" + "android"
		+ "&longitude=" + GetGPSThread.longitude
		+ "&latitude=" + GetGPSThread.latitude;
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				intent.setClass(this,CenterWebActivity.class);
				bundle.putString("url", url);
				bundle.putString("ishome", "1");
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				//清空
				GetGPSThread.latitude=0.0;
				GetGPSThread.longitude=0.0;
	}
	
	
	/**用于快递物流查询
	 */
	private void expressHandle(String resultString) {
		Bundle bundle=new Bundle();
		Intent intent =new Intent();
		intent.setClass(this, CenterWebActivity.class);
		// comId is appended as given, while the scanned number is URL-encoded; no "ishome" extra
		// is set on this path.
		String url=FileUtil.getString("URL_request")+"outsideAPI?opt=queryExpressDelivery"+"&comId="+comId+"&numId="+URLEncoder.encode(resultString);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	/**初始化
	 */
	private void initView() {
		btnHome=(Button) findViewById(R.id.btn_home);
		btnMore=(Button) findViewById(R.id.btn_more);
		btnCenter=(Button) findViewById(R.id.btn_center);
		
		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		// 本地输入码查询
		btn_input_code=(Button) findViewById(R.id.btn_input_code);
		btn_input_code.setOnClickListener(this);
	}
	
	/**返回键仅返回主页
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent hIntent = new Intent();
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// finish only schedules closing, so the coordinate copy below still runs and fills
		// GetGPSThread before InputCodeActivity builds its URL.
		case R.id.btn_input_code:
			Intent intInput=new Intent();
			intInput.setClass(this, InputCodeActivity.class);
			startActivity(intInput);
			finish();
			if(GetGPSThread.latitude==0.0){
				if (latitude==0.0) {//用手机内部进行获取
					try {
						Thread.sleep(6);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				GetGPSThread.latitude=latitude;
				GetGPSThread.longitude=longitude;
			}
			break;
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
			Intent intent = new Intent();
			Bundle bundle2 = new Bundle();
			intent.setClass(this,MainActivity.class);
			bundle2.putString("activity", "1");
			intent.putExtras(bundle2);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_home:
			// The home button starts MainActivity without extras, as the back key does.
			Intent hIntent=new Intent();
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			break;
		}
	}
	
}
