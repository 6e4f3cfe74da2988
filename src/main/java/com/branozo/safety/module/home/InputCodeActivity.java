/*
 * Lets the user type a code by hand and sends it as an info query to CenterWebActivity; three
 * navigation buttons lead to MainActivity tabs or HomeActivity. The field accepts only digit keys.
 * A code longer than 13 characters is sent as a QR code, anything shorter as a barcode. After
 * launching the query it resets the shared GPS coordinates to 0.0.
 */
package com.branozo.safety.module.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.thread.GetGPSThread;

/**功能:本地输入码查询
 **/
public class InputCodeActivity extends Activity implements View.OnClickListener {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_code);
		initView();
	}
	
	private Button btnHome,btnMore,btnShopping;
    private Button btn_input;
    private EditText et_input;

    //限定输入类型
	private NumberKeyListener listener=new NumberKeyListener() {  
            
        public int getInputType() {  
            return InputType.TYPE_CLASS_PHONE;  
        }  
        protected char[] getAcceptedChars() {  
            char[] numberChars={'1','2','3','4','5','6','7','8','9','0'};
            return numberChars;  
        }  
    };

    
    private void initView(){
    	 et_input=(EditText) findViewById(R.id.input_edit);
    	 btn_input=(Button) findViewById(R.id.btn_query_code);
    	 btnHome = (Button) findViewById(R.id.btn_home);
    	 btnMore = (Button) findViewById(R.id.btn_more);
	     btnShopping = (Button) findViewById(R.id.btn_center);
		
    	 //NumberKeyListener的作用限输入内容
    	et_input.setKeyListener(listener);
		  
    	btn_input.setOnClickListener(this);
    	btnHome.setOnClickListener(this);
    	btnMore.setOnClickListener(this);
    	btnShopping.setOnClickListener(this);
    	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_more:
			Intent gIntent=new Intent();
			Bundle bundle=new Bundle();
			gIntent.setClass(this, MainActivity.class);
			// Passes "2" under "activity", the same value the scanner and scan-buy pages send for
			// their more button; the center button sends "1".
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
			Intent hIntent=new Intent();
			hIntent.setClass(this, HomeActivity.class);
			startActivity(hIntent);
			finish();
			break;
		case R.id.btn_query_code:
			String code = et_input.getText().toString();
			// getText().toString() never yields null here, so only the empty case shows the toast.
			if(code==null||"".equals(code)){
				Toast.makeText(this, R.string.msg_input_code_null,
						Toast.LENGTH_LONG).show();
			}else{
				String codeType;
				// Example: a 13-digit code such as "6901234567892" is sent as BARCODE, while a
				// 14-digit code is sent as QRCODE.
				if (code.length()>13) {
					codeType="QRCODE";
				}else{
					codeType="BARCODE";
				}
				// Type 1 marks a typed code; unlike the scan paths the code is appended without
				// URL encoding, and the key listener limits typed input to digits.
				String url =FileUtil.getString("URL_request") + "info?"
						+"code=" + code 
						+"&type=" + "1"  
						+"&imei=" + StartActivity.imei   
						+"&codeType=" + codeType 
						+"&system=" + "android"
						+"&longitude=" + GetGPSThread.longitude
						+"&latitude=" + GetGPSThread.latitude;
				Bundle bundle1=new Bundle();
				Intent intent1=new Intent();
				intent1.setClass(this, CenterWebActivity.class);
				bundle1.putString("url", url);
				bundle1.putString("ishome", "1");
				intent1.putExtras(bundle1);
				startActivity(intent1);
				finish();
				// Cleared after the URL is built so a later query takes a fresh fix;
				// ScannerActivity refills them only when the latitude is 0.0.
				GetGPSThread.latitude=0.0;
				GetGPSThread.longitude=0.0;
			}
			break;
		default:
			break;
		}
	}  
}
