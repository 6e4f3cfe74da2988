/*
 * Shows a grid whose items come from GridViewAdapter, adds itself to the shared ActivityList on
 * creation, and swallows the back key so this screen is not closed by it.
 */
package com.branozo.safety.module.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.view.GridViewAdapter;

public class CenterActivity extends Activity implements View.OnClickListener {

	private GridView gv;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityList.addList(this);
		setContentView(R.layout.center);
		
		gv=(GridView) findViewById(R.id.gv_apps);
		
		// The adapter is handed this activity as its context; the grid has nothing to show until
		// the adapter is set.
		gv.setAdapter(new GridViewAdapter(this));
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	//实现返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns false without reaching super, so the activity's own back handling never
		// runs and the screen stays open; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? false : super.onKeyDown(keyCode, event);
	}

}
