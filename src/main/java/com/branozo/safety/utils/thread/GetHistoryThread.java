/*
 * Runs a looper thread that fetches history records on request and hands the parsed result to
 * HistoryActivity. run prepares a Looper and creates handler, so getHandler returns null until the
 * started thread has reached that point. Callers send get_info with a Map holding "start" and
 * "type", or quit to end the loop. Each get_info builds a history_query request and parses the
 * reply into bean. It then posts info_succeeded with that bean, which is null when there was no
 * reply, to the activity's handler.
 */
package com.branozo.safety.utils.thread;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branozo.safety.android.R;
import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.center.HistoryActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.ResolveUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 历史记录view线程
 * */
public class GetHistoryThread extends Thread{
	/**结果集*/
	public JsonBean bean;
	/**
	 * 接收查询请求的Handler
	 * */
	private Handler handler = null;
	/** 获取当前线程所对象的handler */
	public Handler getHandler() {
		return handler;
	}
	
	private HistoryActivity activity;
	
	//全部参数构造器
	public GetHistoryThread(HistoryActivity activity)  {
		this.activity = activity;
	}
	
	public void run() {
		Looper.prepare();
		// Created without a Looper argument, the Handler binds to the Looper just prepared on this
		// thread, so handleMessage and the network call run here and not on the UI thread.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message message) {
				switch (message.what) {
				case R.id.get_info:
					Map<String, Object> map = (Map<String, Object>)message.obj;
					// The map must hold an Integer under "start" and a String under "type". A
					// missing "start" unboxes null and throws.
					getcodeInfo((Integer)map.get("start"),(String)map.get("type"));
					break;
				case R.id.quit:
					// Quitting ends Looper.loop, so run returns and the thread finishes; messages
					// sent afterwards are not handled.
					Looper.myLooper().quit();
					break;
				}
			}
		};
		Looper.loop();
	}
	
	
	private void getcodeInfo(int start,String type){
		Map<String, Object> map = new HashMap<String, Object>();
		// Cleared first so a request with no reply sends null instead of the previous result.
		bean = null;
		
		map.put("opt", "history_query");
		map.put("imei", StartActivity.imei);
		map.put("system", "android");
		map.put("start", start);
		map.put("type", type);
		String par = ResolveUtil.getJsonStr(map);
		String url = FileUtil.getString("URL_request")+"device?json="+par;
		String message = new ConnectUtil().getCodeInfo(url);
		
		if (message != null) {
			bean = (JsonBean)ResolveUtil.resolve(message, JsonBean.class);
		}
		getInfo(bean);
	}
	
	/**将查询结果发送给历史记录界面*/
	private void getInfo(JsonBean bean){
		// The message targets the activity's handler, with what set to info_succeeded and obj set
		// to the bean.
		Message message = Message.obtain(activity.getHandler(),R.id.info_succeeded,bean);
		message.sendToTarget();
	}
	
}
