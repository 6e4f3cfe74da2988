/*
 * Tests of StartActivity, the splash screen. It shows the app name, starts MainActivity and
 * finishes, and it creates the branozo folder on external storage. Beside this it reads the update
 * info and the device id on other threads. When the device is offline, no update info is fetched.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;

import org.junit.Test;

import java.io.File;

public class StartTest extends AppCase {

	@Test
	public void splashReadsUpdateAndDeviceThenOpensMain() throws Exception {
		// The field is static, so it is reset so the wait below sees the value from this start
		// rather than one left by an earlier test.
		StartActivity.imei = null;
		StartActivity start = open(StartActivity.class);
		ViewGroup splash = (ViewGroup) ((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(app.getString(R.string.app_name), ((TextView) splash.getChildAt(0)).getText().toString());
		Intent main = nextStarted();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The splash's timer thread starts MainActivity, then finishes; the device thread runs beside it.
		assertTrue(waitFor(start::isFinishing));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "branozo").isDirectory());
		assertEquals("1", waitFor(() -> StartActivity.updateMap).get("version"));
		assertEquals(IMEI, waitFor(() -> StartActivity.imei));
	}

	@Test
	public void offlineStartFetchesNoUpdate() throws Exception {
		offline();
		open(StartActivity.class);
		nextStarted();
		assertNull(StartActivity.updateMap);
	}
}
