/*
 * Collects static helpers for an Android client: a network check, device and URL tests, text
 * formatting of JsonBean fields into display strings, and intents that play a video, open SMS or
 * the dialer, or add a contact. Only isNetworkAvailable needs the Context, held by the single
 * instance from getInstance; the rest are static and take a Context where they start activities.
 * The show* methods build plain strings for the caller to display, and ToDBC normalizes product
 * text before showInfo and showInfo2 embed it.
 */
package com.branozo.safety.utils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Settings;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.bean.JsonBean;
import com.branozo.safety.module.VideoActivity;

public class PhoneModel {

	private Context context;
	private static PhoneModel pmodel;
	final private static String HTTP = "http://";
	private static String model = Build.MODEL;

	public String getModel() {
		return model;
	}

	/**
	 * Creates the instance on the first call only, so the first caller's Context is kept and later
	 * Context arguments are ignored.
	 */
	public static PhoneModel getInstance(Context context) {
		if (pmodel == null) {
			pmodel = new PhoneModel(context);
		}
		return pmodel;
	}

	private PhoneModel(Context context) {
		this.context = context;
	}

	/**
	 * Returns false only for a device whose Build.MODEL matches this one string, ignoring case.
	 */
	public static boolean isCanAutoFocus() {
		return !model.equalsIgnoreCase("HTC Bee");
	}

	// 网络是否可用
	public boolean isNetworkAvailable() {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports itself available; with no active
		// network the null check returns false.
		return cManager.getActiveNetworkInfo() != null && cManager
				.getActiveNetworkInfo().isAvailable();
	}

	// 链接网络设置页面
	public void networkAlertDialog(final Context context) {
		// Uses the Context passed in rather than the stored one, so the dialog attaches to the
		// caller's screen; the negative button only closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.lose_network_title));
		builder.setMessage(R.string.lose_network);
		builder.setPositiveButton(
				context.getString(R.string.network_button_yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialoginterface, int i) {
						Intent intent = new Intent(
								Settings.ACTION_WIRELESS_SETTINGS);
						context.startActivity(intent);
					}
				});
		builder.setNegativeButton(context.getString(R.string.network_button_no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.show();
	}

	public static boolean isWebsite(String webStr) {
		boolean flag = false;
		if (webStr != null && webStr.length() > 10) {
			if (webStr.substring(0, 7).equals(HTTP)) {
				if (webStr.indexOf(".") > -1) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public static String ToDBC(String input) {
		String output = "";
		if (input != null && !input.equals("")) {
			char[] c = input.toCharArray();
			for (int i = 0; i < c.length; i++) {
				// Code 12288 becomes 32, a space; codes 65281 to 65374 shift down by 65248, e.g.
				// 65281 becomes 33.
				if (c[i] == 12288) {
					c[i] = (char) 32;
					continue;
				}
				if (c[i] > 65280 && c[i] < 65375) {
					c[i] = (char) (c[i] - 65248);
				}
			}
			// Indents the start and every line after a newline with the same two-character prefix;
			// null or empty input returns "" with no prefix.
			output = "　　" + new String(c).replaceAll("\n", "\n　　");
		}
		return output;
	}

	public static String showInfo(JsonBean bean) {
		String info = "";
		info = ToDBC(bean.getProductInfor()) + "\n";
		if (!ConnectUtil.isNull(bean.getName())) {
			// Puts the name before the product text, while phone, email and website are appended
			// after it; the website line has no trailing newline.
			info = "　　名称：" + bean.getName() + "\n" + info;
		}
		if (!ConnectUtil.isNull(bean.getTel())) {
			info += "公司总机：" + bean.getTel() + "\n";
		}
		if (!ConnectUtil.isNull(bean.getPhoneNo())) {
			info += "商务手机：" + bean.getPhoneNo() + "\n";
		}
		if (!ConnectUtil.isNull(bean.getEmail())) {
			info += "邮箱地址：" + bean.getEmail() + "\n";
		}
		if (!ConnectUtil.isNull(bean.getWebsite())) {
			info += "网　　址：" + bean.getWebsite();
		}
		return info;
	}

	public static String showInfo2(JsonBean bean) {
		String info = "";
		info = ToDBC(bean.getProductInfor()) + "\n";
		if (!ConnectUtil.isNull(bean.getProductName())) {
			// When a product name exists, this replaces the earlier value entirely, rebuilding it
			// from the trimmed name and product info, so that info appears once.
			info = ToDBC("名称："+bean.getProductName().trim()+"\n"+(bean.getProductInfor() == null ? "" : bean.getProductInfor().trim()));
		}
		if (!ConnectUtil.isNull(bean.getWebsite())) {
			info += "网址：" + bean.getWebsite();
		}
		return info;
	}
	public static String showBarcodeInfo(JsonBean bean,String title){
		// Text for a barcode that is registered, naming the enterprise from getEntName.
		String info= title+"\n"+
		 "　产品条形码："+bean.getCode()+
		 "\n　验证结果：经验证，以上产品条形码已在中国物品编码中心登记注册，登记企业为：" + bean.getEntName();
		return info;
	}
	public static String showBarcode(JsonBean bean,String title){
		// Same layout as showBarcodeInfo, but with the message for a barcode that is not
		// registered.
		String info= title+"\n"+
		 "　产品条形码："+bean.getCode()+
		 "\n　验证结果：经验证，以上产品条形码没有在中国物品编码中心登记注册，请确认条形码编号是否有误，如需了解详情可拨打中国物品编码中心全国统一咨询服务热线：4007000690";
		return info;
	}

	public static String showBarcodeInfo2(JsonBean bean,String title){
		String info = title+"\n"+"　企业名称："+bean.getEntName();
		if(!ConnectUtil.isNull(bean.getProductInfor())){
			// The productInfor field is shown under the enterprise-address label here.
			info+="\n　企业地址："+bean.getProductInfor();
		}
		if(!ConnectUtil.isNull(bean.getProductName())){
			info+="\n　产品名称："+bean.getProductName();
		}
		return info;
	}
	public static String showBarcodeInfo3(JsonBean bean,String title){
		// Fixed reference text after the title; the bean's fields are not read.
		String info = title+
			"\n　中国物品编码中心网址： www.ancc.org.cn"+
			"\n　中国商品信息服务平台：www.gds.org.cn"+
			"\n　注：如需了解更多详情可拨打中国物品编码中心全国统一咨询服务热线：4007000690";
		return info;
	}
	
	
	// 播放视频
	public static void playVideo(JsonBean bean, Context context) {
		// Does nothing when the bean has no video; otherwise VideoActivity receives the path under
		// the "path" extra.
		if (bean.getVideo() != null) {
			// 跳转播放视频页面
			Intent intent = new Intent();
			intent.setClass(context, VideoActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("path", bean.getVideo());
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	// 发送短信
	public static void sendMMS(String phoneNo, Context context) {
		Uri uri = Uri.parse("smsto:" + phoneNo);
		// Opens the SMS composer addressed to phoneNo with an empty body; nothing is sent.
		Intent it = new Intent(Intent.ACTION_SENDTO, uri);
		it.putExtra("sms_body", "");
		context.startActivity(it);
	}

	// 打电话
	public static void call(String tel, Context context) {
		Uri uri = Uri.parse("tel:" + tel);
		// ACTION_DIAL only fills in the dialer, and the user still places the call.
		Intent it = new Intent(Intent.ACTION_DIAL, uri);
		context.startActivity(it);
	}

	// 添加联系人到手机通讯录
	public static void addCall(String name, String phoneNo, Context context) {
		ContentValues values = new ContentValues();
		values.put(Contacts.People.NAME, name);
		// The person row must be inserted first, since the phone row is written under the URI this
		// insert returns.
		Uri uri = context.getContentResolver().insert(
				Contacts.People.CONTENT_URI, values);
		Uri numberUri = Uri.withAppendedPath(uri,
				Contacts.People.Phones.CONTENT_DIRECTORY);
		values.clear();
		values.put(Contacts.People.Phones.TYPE,
				Contacts.People.Phones.TYPE_MOBILE);
		values.put(Contacts.People.NUMBER, phoneNo);
		context.getContentResolver().insert(numberUri, values);
		// Shown after both inserts with no check of their results.
		Toast.makeText(context, "添加成功！", Toast.LENGTH_LONG).show();
	}

	public static boolean moreTel(JsonBean bean) {
		// True only when both the mobile number and the company line are non-null and non-empty.
		return bean.getPhoneNo() != null && !bean.getPhoneNo().equals("")
				&& bean.getTel() != null && !bean.getTel().equals("");
	}

	public static boolean isphone(JsonBean bean) {
		return bean.getPhoneNo() != null && !bean.getPhoneNo().equals("");
	}

	public static boolean istel(JsonBean bean) {
		return bean.getTel() != null && !bean.getTel().equals("");
	}
}
