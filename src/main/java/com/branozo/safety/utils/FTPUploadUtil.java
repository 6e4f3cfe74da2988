/*
 * Uploads one local file over FTP when run. Host, account, path and port come from a remote
 * key=value config file read through ConnectUtil.ReadUrl. The outcome is posted to a Handler,
 * which shows a toast and dismisses the progress dialog. After a successful store, the remote name
 * goes into imagelist if its extension is "jpg" and into videolist otherwise. The Handler belongs
 * to the Looper of the thread that constructs the object, so the UI work happens there, not on the
 * thread running run().
 */
package com.branozo.safety.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.branozo.safety.android.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class FTPUploadUtil implements Runnable {
	private static final int UPLOAD_SUCCEED = 1;
	private static final int UPLOAD_FAIL = 2;
	private static final String FileNameUrl = "config/uploadUrl.txt";
	private static final String URL_REQ = "URL_request";
	public ArrayList<String> imagelist = new ArrayList<String>();
	public ArrayList<String> videolist = new ArrayList<String>();
	private String tempValue;
	private String tempFileName;
	private Context context;
	private ProgressDialog progressDialog;

	public FTPUploadUtil() {

	}

	/**
	 * tempvalue is the local file path to read; tempfilename is the name the file gets on the
	 * server.
	 */
	public FTPUploadUtil(String tempvalue, String tempfilename, Context context,
			ProgressDialog progressDialog) {

		this.context = context;
		this.tempValue = tempvalue;
		this.tempFileName = tempfilename;
		this.progressDialog = progressDialog;
	}

	@Override
	public void run() {
		String value = this.tempValue;
		String fileName = this.tempFileName;
		FTPClient ftpClient = new FTPClient();
		String uploadPort = "";
		String hostname = "", username = "", password = "", uploadpath = "";
		ConnectUtil ftputil = ConnectUtil.getInstance();
		FileInputStream fis = null;
		try {
			// ReadUrl returns its cached map once filled, so the config is normally downloaded
			// only once.
			Map<String, String> map = ftputil.ReadUrl(FileUtil
					.getString(URL_REQ) + FileNameUrl);
			hostname = map.get("uploadHostName");
			username = map.get("uploadUserName");
			password = map.get("uploadPassword");
			uploadpath = map.get("uploadPath");
			uploadPort = map.get("uploadPort");
			// A missing or non-numeric port throws here and takes the failure path.
			int port = Integer.parseInt(uploadPort);

			ftpClient.connect(hostname, port);
			// A refused login becomes an exception so the single catch reports UPLOAD_FAIL.
			if (!ftpClient.login(username, password)) {
				throw new IOException("login refused");
			}
			fis = new FileInputStream(value);
			ftpClient.setBufferSize(1024);
			// The control channel uses GBK, so non-ASCII file names are sent in that encoding.
			ftpClient.setControlEncoding("GBK");
			// 设置文件类型（二进制）
			ftpClient.changeWorkingDirectory(uploadpath);
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

			if (!ftpClient.storeFile(uploadpath + "/" + fileName, fis)) {
				throw new IOException("store refused");
			}
			Message message = new Message();
			message.what = UPLOAD_SUCCEED;
			handler.sendMessage(message);
			// The check is case-sensitive: "a.jpg" goes to imagelist, while "a.JPG", ".jpg" and
			// "clip" go to videolist.
			if (fileName.lastIndexOf(".") > 0
					&& fileName.substring(fileName.lastIndexOf(".") + 1,
							fileName.length()).equals("jpg")) {
				imagelist.add(fileName);
			} else
				videolist.add(fileName);
		} catch (Exception e) {
			Message message = new Message();
			message.what = UPLOAD_FAIL;
			handler.sendMessage(message);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				// Runs on every path, including when connect or login failed.
				ftpClient.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case UPLOAD_SUCCEED:
				Toast.makeText(context, R.string.upload_ok_msg,
						Toast.LENGTH_SHORT).show();
				// The dialog is dismissed only if it is still showing, so a dialog already closed
				// elsewhere is left alone.
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				break;
			case UPLOAD_FAIL:
				Toast.makeText(context, R.string.upload_error_msg,
						Toast.LENGTH_SHORT).show();
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			default:
				break;
			}

		}

	};
}
