/*
 * Shows the static about layout. On the back key or the layout's back button it opens MoreActivity
 * and finishes itself, so the user returns to the More screen.
 */
package com.branozo.safety.module.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;

public class AboutActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.abouus);
		ActivityList.addList(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event navigates. Repeats from a held key fall through to the default
		// handler, so one press does not start MoreActivity several times.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent s = new Intent();
			s.setClass(AboutActivity.this, MoreActivity.class);
			startActivity(s);
			finish();
			// Returning false after finishing leaves the event unconsumed; the navigation has
			// already happened.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			Intent s = new Intent();
			s.setClass(AboutActivity.this, MoreActivity.class);
			startActivity(s);
			finish();
			break;

		default:
			break;
		}
	}

}
