/*
 * Looks up, on a background thread, the application list for one scanned code and publishes the
 * result through static fields. The constructor stores the code and computes appType with
 * ConnectUtil.getCodeType. run then acts only for a QRCODE with appType 1: it trims the code,
 * sends a codeapp_query request, and stores the list in codeAppList when state is true, or a
 * one-element list "0" when no reply comes back. Because these fields are static, each new
 * instance overwrites the values left by the previous one.
 */
package com.branozo.safety.utils.thread;

import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.ResolveUtil;

import java.util.ArrayList;
import java.util.List;

public class GetCodeAppThread extends Thread {

	/**条码*/
	public static String code; 
	/**码格式 */
	private String codeType;
	/**码应用VO*/
	public static List<String> codeAppList;
	/**应用类型*/
	public static int appType = -1;
	
	public static boolean state = false;
	
	public GetCodeAppThread(String code,String codetype){
		GetCodeAppThread.code = code;
		this.codeType = codetype;
		GetCodeAppThread.appType =ConnectUtil.getCodeType(code, "0");
	}


	public void run() {
		getcodeAppInfo();
	}
	/**获取单个码的应用信息，结果存入codeAppList*/
	private void getcodeAppInfo(){
		if(this.codeType.equals("QRCODE")&&GetCodeAppThread.appType == 1){
			// Keeps the text after the first '?', so "a?ABC_12345" becomes "ABC_12345". A code
			// with no '?' has no index 1 here and throws.
			code = code.split("\\?")[1];
			String[] codeNum = code.split("\\_");
			if(codeNum.length>1){
				// When the code contains '_', its last three characters are dropped, so
				// "ABC_12345" becomes "ABC_12".
				code = code.substring(0, code.length()-3);
			}
			String par = "{\"system\":\"android\",\"opt\":\"codeapp_query\",\"id\":\"" +code+"\",\"imei\":\""+StartActivity.imei+"\"}";
			
			String url = FileUtil.getString("URL_request")+"device?json=" + par;
			
			String message = new ConnectUtil().getCodeInfo(url);
			if (!ConnectUtil.isNull(message)) {
				// 将 JSON 字符串解析为对象
				JsonBean json = (JsonBean) ResolveUtil.resolve(message,
						JsonBean.class);
				// A false state leaves codeAppList as it was from the previous lookup.
				state = json.getState();
				if(state){
					codeAppList = json.getCodeApplist();
				}
			} else {
				codeAppList = new ArrayList<String>();
				codeAppList.add("0");
			}
		}
	}
}
