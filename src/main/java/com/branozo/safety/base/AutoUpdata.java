/*
 * Checks a server-supplied version number against the locally stored one and, when it is newer,
 * offers an update dialog; a forced update leaves only "download" or "exit the app". update()
 * stores the server fields and, unless an automatic check already ran today, posts
 * GETRESPONSEOFUPDATE to the handler, which picks the dialog. Accepting starts downFile() on a
 * worker thread that writes the package to external storage and reports failures back through
 * handler messages. update() then posts the install step, which copies a preferences file out and
 * opens the package installer. The flags isAuto and isForce, the progress dialog pBar and
 * tempApkFilePath are shared between these steps and threads.
 */
package com.branozo.safety.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.HttpUtils;
import com.branozo.safety.utils.PhoneModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class AutoUpdata {

	/**
	 * The handler compares force against this value, so force must be non-null there; isUpdate()
	 * returns false first when it is null.
	 */
	private static final String FORCE_TYPE = "0";// 强制更新

	/**
	 * Message codes handled by the handler below: one asks for the update decision, the others
	 * report download failures.
	 */
	protected static final int GETRESPONSEOFUPDATE = 0x100;
	protected static final int NO_SDCARD = 0x101;
	protected static final int SDCARD_FULL = 0x110;
	protected static final int DOWNLOAD_FAILED = 0x111;
	private String url;// 存放下载地址
	private static final String VERSION_NO = "version";
	private ProgressDialog pBar;
	private Activity context;
	private String version;
	/**
	 * Version read from FileUtil under the "version" key; both this and version are parsed as
	 * longs in isUpdate().
	 */
	private String CUR_VERSION_SEQ;
	private String force;
	private String updateContent;
	String result;
	/**
	 * Set once the forced dialog opens, so the error dialogs' confirm button restarts the update
	 * flow rather than just closing.
	 */
	private boolean isForce = false;
	/**
	 * Only downType 1 sets this to false, and nothing sets it back, so an instance used once for a
	 * manual check stays manual.
	 */
	private boolean isAuto = true;
	private SharedPreferences dateInfo;
	private String nowDate;
	private PhoneModel phoneModel;

	public AutoUpdata(Activity context) {
		this.context = context;
		phoneModel = PhoneModel.getInstance(context);
	}

	public void update(String nversion, String nurl, String nforce,
			String nupdateContent, int downType) {
		this.version = nversion;
		this.url = nurl;
		this.force = nforce;
		this.updateContent = nupdateContent;
		// An automatic check that already offered an update today is skipped entirely.
		if (!isUpdateInOneDay(downType)) {
			showNewVersionAndInstallAuto();
		}
	}

	/**
	 * @param downType
	 *            0:自动更新 1:手动更新
	 * @return 自动更新时今天是否已检查过
	 */
	private boolean isUpdateInOneDay(int downType) {
		boolean isToday = false;
		// Any value other than 1 is treated as automatic.
		if (downType == 1) {
			isAuto = false;
		} else {
			Calendar c = Calendar.getInstance();
			String y = String.valueOf(c.get(Calendar.YEAR));
			// Calendar.MONTH is zero-based, so the string serves only as a same-day key compared
			// with one written by this same code.
			String m = String.valueOf(c.get(Calendar.MONTH));
			String d = String.valueOf(c.get(Calendar.DATE));
			nowDate = (y + "-" + m + "-" + d).trim();
			Log.v("update time:", nowDate);
			// dateInfo is loaded only on the automatic path; the handler writes to it only when
			// isAuto is true, so it is set whenever it is used.
			dateInfo = context.getSharedPreferences("dateInfo",
					Context.MODE_PRIVATE);
			String date = dateInfo.getString("date", "");
			if (nowDate.equals(date)) {
				isToday = true;
			}
		}
		return isToday;
	}

	protected void showNewVersionAndInstallAuto() {

		// 读取当前版本号

		CUR_VERSION_SEQ = FileUtil.getString(VERSION_NO);
		// Automatic checks skip the network test, while manual ones show a toast and stop when no
		// network is available.
		if (isAuto) {
			getServiceMsg();
		} else {
			if (!phoneModel.isNetworkAvailable()) {
				Toast.makeText(
						context,
						context.getString(R.string.msg_no_network),
						Toast.LENGTH_LONG).show();
			} else {
				getServiceMsg();
			}
		}
	}

	/**
	 * Sending a message instead of deciding here runs the decision on the looper of the thread
	 * that created the handler.
	 */
	private void getServiceMsg() {
		Message message = new Message();
		message.what = GETRESPONSEOFUPDATE;
		handler.sendMessage(message);
	}

	private void isNewVersionDialog() {
		Toast.makeText(context,
				context.getString(R.string.msg_is_new_version),
				Toast.LENGTH_SHORT).show();
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETRESPONSEOFUPDATE:
				if (isUpdate()) {
					if (force.equals(FORCE_TYPE)) {
						openForceAlertDialog();
					} else {
						// 更新时间
						if (isAuto) {
							// The date is saved only when a non-forced update is offered, so days
							// with no newer version, or with a forced one, keep being checked.
							SharedPreferences.Editor editor = dateInfo.edit();
							editor.putString("date", nowDate);
							editor.commit();
						}
						openNotForceAlertDialog();
					}
				} else {
					// Only a manual check tells the user the app is already current.
					if (!isAuto)
						isNewVersionDialog();
				}
				break;
			case NO_SDCARD:
				// pBar was shown when the user accepted the download, so each failure closes it
				// before showing the error.
				pBar.cancel();
				displayFrameworkBugMessage(context
						.getString(R.string.msg_insertcard));
				break;
			case DOWNLOAD_FAILED:
				pBar.cancel();
				displayFrameworkBugMessage(context
						.getString(R.string.msg_faildown));

				break;
			case SDCARD_FULL:
				pBar.cancel();
				displayFrameworkBugMessage(context
						.getString(R.string.msg_sdcard_full));
				break;
			}
			super.handleMessage(msg);
		}
	};

	private File tempApkFilePath;

	private boolean isMemoryAvailable(File updateDir) {
		StatFs stat = new StatFs(updateDir.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long sdcardSpace = availableBlocks * blockSize;
		// The threshold is 5 MiB; for example 1000 free blocks of 4096 bytes give 4,096,000 bytes,
		// which is below it and counts as full.
		if (sdcardSpace < 5242880) {
			return false;
		} else {
			return true;
		}
	}

	private void displayFrameworkBugMessage(String message) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setMessage(message);
		alert.setPositiveButton(context.getString(R.string.alert_button_confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// For a forced update, confirming re-reads the version and reopens the
						// forced dialog, so an error can't be used to skip it.
						if (isForce) {
							showNewVersionAndInstallAuto();
						}
					}
				});
		alert.show();
	}

	/**
	 * Returns false when any input is missing; otherwise it compares numerically, e.g. "12"
	 * against stored "11" gives true, while equal values give false.
	 */
	private boolean isUpdate() {
		if (version == null || force == null || version.equals("")
				|| CUR_VERSION_SEQ == null || CUR_VERSION_SEQ.equals("")) {
			return false;
		} else {
			long lversion = Long.parseLong(version);
			long lCUR_VERSION_SEQ = Long.parseLong(CUR_VERSION_SEQ);
			if (lversion > lCUR_VERSION_SEQ) {
				return true;
			} else {
				return false;
			}
		}
	}

	private void update() {
		// Called from the download thread, so the dialog cancel and activity start are posted to
		// the handler's thread.
		handler.post(new Runnable() {
			public void run() {
				try {
					// The certification preferences file is copied to the app's external files dir
					// before installing; if the copy fails, only the progress dialog is closed and
					// the install still goes ahead.
					File certificationFile = new File("data/data/"
							+ context.getPackageName()
							+ "/shared_prefs/certification.xml");
					File outCertificationFile = new File(
							context.getExternalFilesDir(null), context
									.getPackageName() + "certification.xml");
					FileUtil.copyFile(certificationFile, outCertificationFile);
				} catch (Exception e) {
					pBar.cancel();
				}
				pBar.cancel();
				// Hands the downloaded package to the system installer through a file URI with the
				// package-archive MIME type.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(tempApkFilePath),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		});
	}

	private void downFile() {
		new Thread() {
			public void run() {
				FileOutputStream fos = null;
				InputStream is = null;
				String filename = "branozo.apk";
				try {
					is = HttpUtils.getHttpClient()
							.getInputStream(url);
					if (Environment.getExternalStorageDirectory() != null
							&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
						File updateDir = Environment
								.getExternalStorageDirectory();
						if (isMemoryAvailable(updateDir)) {
							tempApkFilePath = new File(updateDir, filename);
						} else {

							Message message = new Message();
							message.what = SDCARD_FULL;
							handler.sendMessage(message);
							return;
						}
					} else {
						Message message = new Message();
						message.what = NO_SDCARD;
						handler.sendMessage(message);
						return;
					}

					// Any file left by an earlier download is removed, so the new one starts
					// empty.
					if (tempApkFilePath.exists()) {
						tempApkFilePath.delete();
					}
					if (!tempApkFilePath.exists())
						tempApkFilePath.createNewFile();
					fos = new FileOutputStream(tempApkFilePath);
					// 读取大文件
					byte[] buffer = new byte[1024];
					int len;
					// Copies in 1 KB chunks until read() returns -1 at end of stream.
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					// Install is started only after the whole stream has been copied.
					update();
				} catch (Exception e) {
					// Any exception in opening, creating or writing the file ends here and reports
					// DOWNLOAD_FAILED.
					Message message = new Message();
					message.what = DOWNLOAD_FAILED;
					handler.sendMessage(message);
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	private void openForceAlertDialog() {
		this.isForce = true;
		AlertDialog.Builder forceAlertDialog = new AlertDialog.Builder(context);
		forceAlertDialog.setTitle(context
				.getString(R.string.msg_update_alert_title));
		forceAlertDialog.setMessage(updateContent);

		forceAlertDialog.setPositiveButton(context.getString(R.string.alert_button_yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 显示下载对话框
						pBar = ProgressDialog.show(context,
								context.getString(R.string.msg_download), context
										.getString(R.string.msg_update_download_message),
								true);

						downFile();
					}
				});
		forceAlertDialog.setNegativeButton(context.getString(R.string.alert_button_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// Declining a forced update finishes every non-null activity in
						// ActivityList, then ends the process.
						for (int i = 0; i < ActivityList.getList().size(); i++) {
							if (null != ActivityList.getList().get(i)) {
								ActivityList.getList().get(i).finish();
							}
							
						}
						ActivityManager am = (ActivityManager) context
								.getSystemService(Context.ACTIVITY_SERVICE);
						am.restartPackage(context.getPackageName());
						System.exit(0);
						context.finish();
					}
				});
		// The back key exits the app instead of dismissing the dialog; returning false leaves
		// other keys to default handling.
		forceAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					ActivityManager am = (ActivityManager) context
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.restartPackage(context.getPackageName());
					// As with No: a forced update can't be passed by.
					ActivityList.clearActivity();
					System.exit(0);
				}
				return false;
			}
		});
		forceAlertDialog.show();
	}

	private void openNotForceAlertDialog() {
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle(context.getString(R.string.msg_update_alert_title));
		ab.setMessage(updateContent);
		ab.setPositiveButton(context.getString(R.string.alert_button_yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 显示下载对话框
						pBar = ProgressDialog.show(context,
								context.getString(R.string.msg_download), context
										.getString(R.string.msg_update_download_message),
								true);
						downFile();
					}
				});
		// "No" only dismisses; for automatic checks the date was already saved, so the offer won't
		// repeat today.
		ab.setNegativeButton(context.getString(R.string.alert_button_no),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		ab.show();
	}
}
