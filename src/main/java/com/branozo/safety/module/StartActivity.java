/*
 * Shows a splash screen for one second while a background thread fetches update info and the
 * device id into static fields, and then opens MainActivity. The timer and the thread run
 * independently, so updateMap and imei may still be null when MainActivity starts. updateMap stays
 * null when no network is available.
 */
package com.branozo.safety.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;

import com.branozo.safety.android.R;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.PhoneModel;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends Activity {

	private ConnectUtil cutil = ConnectUtil.getInstance();// 调用远程接口工具类
	PhoneModel pmodel = PhoneModel.getInstance(this);

	/**
	 * Static so that other screens can read the values filled in by GetUpdateThread.
	 */
	public static Map<String, String> updateMap;
	public static String imei;

	GestureDetector mGestureDetector;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		GetUpdateThread gutThread = new GetUpdateThread();
		gutThread.start();

		// 启动画面
		this.setContentView(R.layout.start);

		// 自动跳转到主界面
		final Timer t = new Timer();
		// The task runs once on the Timer's own thread after 1000 ms. Calling cancel at its end
		// stops that thread.
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// Creates the branozo folder on external storage if it is absent. mkdir makes
				// only one level and its result is ignored. Then MainActivity opens and the splash
				// closes.
				File appFolder = new File(Environment
						.getExternalStorageDirectory().getPath()
						+ "/branozo");

				if(!appFolder.exists()){
					appFolder.mkdir();
				}				

				Intent i = new Intent();
				i.setClass(StartActivity.this, MainActivity.class);
				startActivity(i);
				StartActivity.this.finish();
				t.cancel();
			}
		}, 1000);


	}

	/**
	 * Requests update info only when a network is available, using the base URL stored under
	 * "URL_request" followed by "index?system=android". The device id is read in either case.
	 */
	private class GetUpdateThread extends Thread {

		@Override
		public void run() {
			if (pmodel.isNetworkAvailable()) {
				updateMap = cutil.getUpdateInfo(FileUtil.getString("URL_request")
						+ "index?system=android", true);
			}

			TelephonyManager tm = (TelephonyManager) StartActivity.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();

		}

	}

}
