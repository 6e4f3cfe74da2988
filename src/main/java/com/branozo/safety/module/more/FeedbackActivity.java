/*
 * Collects a contact entry and a feedback message and sends them to the server, with buttons that
 * lead back to MainActivity. saveMsg turns away a message that ConnectUtil.isNull flags and shows
 * a toast. Otherwise it Base64-encodes the message, builds a query URL from the stored
 * "URL_request" base, StartActivity's IMEI and both URL-encoded fields, and fetches it on a worker
 * thread. On the UI thread the reply is read as JSON: a true "state" clears both fields, and any
 * other result, including an empty reply, shows a failure toast.
 */
package com.branozo.safety.module.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.ResolveUtil;

import org.apache.commons.net.util.Base64;

import java.net.URLEncoder;

public class FeedbackActivity extends Activity implements OnClickListener {

	private TextView text;
	private TextView text2;
	private Button btnSave;
	private Button btnBack;
	private RadioButton btnHome;
	private RadioButton btnMore;
	private RadioButton btnCenter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
		ActivityList.addList(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// The first back press goes to MainActivity with "activity" set to "1", the same as
			// the center and back buttons.
			toCenter();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_home:
			// to main home page;
			Intent hIntent = new Intent();
			hIntent.setClass(this, MainActivity.class);
			startActivity(hIntent);
			finish();
			break;

		case R.id.btn_more:
			Intent mIntent = new Intent();
			Bundle bundle = new Bundle();
			mIntent.setClass(this, MainActivity.class);
			// Only this button sends "activity" as "2"; btn_home sends no extra at all.
			bundle.putString("activity", "2");
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			finish();
			break;

		case R.id.btn_center:
			toCenter();
			break;

		case R.id.btn_back:
			toCenter();
			break;

		case R.id.msg_save:
			saveMsg();
			break;
		}
	}

	private void initView() {
		text = (TextView) findViewById(R.id.input_edit);
		text2 = (TextView) findViewById(R.id.input_edit2);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnSave = (Button) findViewById(R.id.msg_save);
		btnHome = (RadioButton) findViewById(R.id.btn_home);
		btnMore = (RadioButton) findViewById(R.id.btn_more);
		btnCenter = (RadioButton) findViewById(R.id.btn_center);

		btnHome.setOnClickListener(this);
		btnMore.setOnClickListener(this);
		btnCenter.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSave.setOnClickListener(this);

	}

	private void toCenter() {
		Intent gIntent = new Intent();
		Bundle bundle = new Bundle();
		gIntent.setClass(this, MainActivity.class);
		bundle.putString("activity", "1");
		gIntent.putExtras(bundle);
		startActivity(gIntent);
		finish();
	}

	private void saveMsg() {
		// text2 holds the message body and text holds the contact entry. Only the body is checked
		// before sending, so an empty contact entry is still sent.
		String content = text2.getText().toString();
		if (ConnectUtil.isNull(content)) {
			Toast.makeText(FeedbackActivity.this, R.string.feedback_info,
					Toast.LENGTH_SHORT).show();
		} else {
			// getBytes uses the platform default charset, and false asks commons-net for output
			// without line breaks. Base64 output can contain '+', '/' and '=', so it is
			// URL-encoded again below: "hi" becomes "aGk=" and then "aGk%3D".
			content =  Base64.encodeBase64String(content.getBytes(), false);
			// URLEncoder.encode without a charset argument uses the platform default encoding,
			// both for the contact entry and for the Base64 body.
			final String url = FileUtil.getString("URL_request") + "feedback?opt=toSave"
					+ "&imei=" + StartActivity.imei + "&contactway="
					+ URLEncoder.encode(text.getText().toString()) + "&content=" + URLEncoder.encode(content);
			// The request runs off the main thread; its answer is shown back on it.
			new Thread() {
				public void run() {
					ConnectUtil cutil = new ConnectUtil();
					// message is final so that the UI-thread Runnable below can capture it.
					final String message = cutil.getCodeInfo(url);
					runOnUiThread(new Runnable() {
						public void run() {
							if (!ConnectUtil.isNull(message)) {
								// Success depends on the boolean "state" node alone. The fields
								// are cleared only on success, so after a failed send the user's
								// text stays for another try.
								boolean state = ResolveUtil.getJsonNode(message, "state")
										.getBooleanValue();
								if (state) {
									Toast.makeText(FeedbackActivity.this,
											R.string.feedback_true, Toast.LENGTH_SHORT).show();
									text.setText("");
									text2.setText("");
								} else {
									Toast.makeText(FeedbackActivity.this,
											R.string.feedback_false, Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(FeedbackActivity.this, R.string.feedback_false,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}
	}

}
