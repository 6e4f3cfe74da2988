/*
 * Hosts the first tab: the buttons open the camera scanner, the scan-to-buy page or the history
 * page, or open a system picker for a saved picture whose QR code is then decoded here. On
 * creation it reads the device identifier into a static field when that field is empty and stores
 * it in private preferences. It then sizes the web view container by screen density and shows an
 * update prompt when StartActivity left update data. A decoded picture becomes an info query URL,
 * carrying the code, the device id and the shared GPS coordinates, which CenterWebActivity loads.
 */
package com.branozo.safety.module.home;

import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.branozo.decode.decoding.RGBLuminanceSource;
import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.base.AutoUpdata;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.center.HistoryActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.PhoneModel;
import com.branozo.safety.utils.thread.GetGPSThread;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;

/**该页面为网购防伪第一个tab 【防伪】
 */
public class HomeActivity extends ActivityGroup implements View.OnClickListener {
	/**
	 * Used by onKeyDown to check network availability before stepping back in the web view's
	 * history.
	 */
	private PhoneModel phoneModel=PhoneModel.getInstance(this);

	private String url;
	/**
	 * Shared across the process; onKeyDown reads it to decide whether a back press should go back
	 * in its page history.
	 */
	public static WebView webView;
	private Button btn_fw,btn_bar,btn_buy,btn_code,btn_history;
	private RelativeLayout rl;
	private SharedPreferences userInfo;
	private LinearLayout ll;
	/**
	 * Static, so the device lookup in onCreate runs again only while this is null or empty, and
	 * skips later instances once a non-empty id is held.
	 */
	private static String imei;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//添加进activityList 当有退出命令时可实现退出应用
		ActivityList.addList(HomeActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// The id is stored under "imei" in the "UserInfo" preferences; commit writes it
		// synchronously before the view is built.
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
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**初始化
	 */
	private void initView(){
		DisplayMetrics metric = new DisplayMetrics();   
		 getWindowManager().getDefaultDisplay().getMetrics(metric);    
		 int dpi = metric.densityDpi;     
		 btn_fw=(Button) findViewById(R.id.btn_fw);
		 btn_bar=(Button) findViewById(R.id.btn_bar);
	     btn_buy= (Button) findViewById(R.id.btn_buy);
	     btn_code=(Button) findViewById(R.id.btn_code);
	     btn_history=(Button) findViewById(R.id.btn_history);
	     rl=(RelativeLayout) findViewById(R.id.index_webview);
	     ll=(LinearLayout) findViewById(R.id.linear_topbar);
	     RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams) rl.getLayoutParams();
	     // Widths are in pixels. Example: a 240 dpi screen takes the second branch and gets a 480
	     // px container; 320 to 479 dpi gives 720 px plus 12 px top padding on the top bar; 480
	     // dpi and above keep the layout's width and only pad the top bar by 16 px.
	     if(dpi<=180){
	     	lp.width=320;
	     }else if(dpi>180&&dpi<320){
	    	lp.width=480;
	     }else if(dpi>=320&&dpi<480){
	    	 lp.width=720;
	    	 ll.setPadding(0, 12,0,0);
	     }else{
	    	 ll.setPadding(0, 16,0,0);
		 }
	     rl.setLayoutParams(lp);
	     btn_fw.setOnClickListener(this);
	     btn_bar.setOnClickListener(this);
	     btn_code.setOnClickListener(this);
	     btn_buy.setOnClickListener(this);
		 btn_history.setOnClickListener(this);
		 // StartActivity leaves this static map holding the update check result; the four keys are
		 // passed to AutoUpdata only when the map has entries.
		 Map<String,String> map=StartActivity.updateMap;
		 if(map!=null&&!map.isEmpty()){
			mUpdata(map.get("version"), map.get("downurl"),map.get("force"),map.get("updateContent"));
		 }
	}
	
	
	/**调用二维码扫描界面
	 */
	public void toScan(){
		Intent sIntent=new Intent();
		sIntent.setClass(this, ScannerActivity.class);
		// Each navigation method starts its target and then finishes this activity, so it is not
		// kept behind the new screen.
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		finish();
	}
	public void toScanBuy(){
		Intent sIntent=new Intent();
		sIntent.setClass(this, ScanBuyActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		finish();
	}
	/**防伪历史
	 */
	private void toHistory(){
		Intent sIntent=new Intent();
		sIntent.setClass(this, HistoryActivity.class);
		sIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(sIntent);
		finish();
	}

	/**更新调用方法*/
	public void mUpdata(String version,String url,String force,String updateContent){
		new AutoUpdata(HomeActivity.this).update(version,url,force,updateContent,0);
	}
	
	@Override
	public void onClick(View v) {
		// The fw and bar buttons both open the same scanner.
		switch (v.getId()) {
		case R.id.btn_history:
			toHistory();
			break;
		case R.id.btn_fw:
			toScan();
			break;
		case R.id.btn_bar:
			toScan();
			break;
		case R.id.btn_code:
			//调用本地内存卡上的图片进行识别
			selectFile();
			break;
		case R.id.btn_buy:
			toScanBuy();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//退回键可显示的情况
		if(phoneModel.isNetworkAvailable() && keyCode == KeyEvent.KEYCODE_BACK&& webView.canGoBack()){
            MainActivity.toHome();
            webView.goBack();
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK){
			if(url!=null&&!url.equals("")){
				toScanBuy();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**调用本地文件****************************************************************************************************/
	/**调用本地的图片文件进行解码
	 */
	public void selectFile() { 
		  Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	      //设置文件类型为图片，即仅显示图片文件。
	      intent.addCategory(Intent.CATEGORY_OPENABLE);
	      intent.setType("image/*");
	      intent.putExtra("return-data", true); 
	      
	      // Request code 2 is the case onActivityResult matches to decode the chosen picture.
	      startActivityForResult(intent, 2);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than RESULT_OK, such as a cancelled picker, and other request codes fall
		// through with no effect.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2:

				// 查看返回的路径是否合法；

				Uri uri = data.getData();// 返回Uri

				if (uri != null) {
					Result resultString;
					Bitmap cameraBitmap;
					try {
						Display display = getWindowManager().getDefaultDisplay();
						// The picture's size is read first, and one with more pixels than the screen
						// is refused before it is decoded, leaving the bitmap null. Example: a
						// 1080x1920 screen allows 2,073,600 pixels, so a 3000x4000 photo
						// (12,000,000) is refused.
						BitmapFactory.Options bounds = new BitmapFactory.Options();
						bounds.inJustDecodeBounds = true;
						// The bounds pass consumes the stream, so a second stream is opened for
						// the full decode.
						InputStream in = getContentResolver().openInputStream(Uri.parse(uri.toString()));
						BitmapFactory.decodeStream(in, null, bounds);
						in.close();
						in = getContentResolver().openInputStream(Uri.parse(uri.toString()));
						cameraBitmap = bounds.outWidth * bounds.outHeight > display.getHeight() * display.getWidth()
								? null : BitmapFactory.decodeStream(in);
						in.close();
						
						Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
						// Tells the reader to interpret the code's bytes as UTF-8 text.
						hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
						
						// A null bitmap means the stream was not a decodable image or was too large.
						if (cameraBitmap == null) {
							Toast.makeText(this, R.string.decode_image_error, Toast.LENGTH_SHORT).show();
						} else {
							RGBLuminanceSource source = new RGBLuminanceSource(
									cameraBitmap);
							BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
									source));
							QRCodeReader reader = new QRCodeReader();
							// When no QR code is found, decode throws instead of returning null,
							// so that case reaches the catch below and shows decode_image_error.
							resultString = reader.decode(bitmap, hints);

							// 处理返回的结果
							if (resultString != null) {
								toInfoActivity(resultString);
							} else {
								Toast.makeText(this, R.string.decode_error, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Exception e) {
						// Covers a picture that cannot be opened or read as well as any failure
						// inside the decoder.
						Toast.makeText(this, R.string.decode_image_error, Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	}
	
	/**调用info页面，匹配请求类型为二维码方式
	 */
	private void toInfoActivity(Result result) {
		// Type 0 marks a scanned or picture code, as opposed to 1 for typed codes; the text is
		// URL-encoded, so "a b&c" is sent as "a+b%26c". The id comes from StartActivity.imei, not
		// this class's field, and the coordinates are whatever GetGPSThread holds right now.
		String url = FileUtil.getString("URL_request") + "info?"
		+ "code=" + URLEncoder.encode(result.getText())
		+ "&type=" + "0"
		+ "&imei=" +StartActivity.imei
		+ "&codeType=" + "QRCODE"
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
	}
}
