/*
 * Tests of the update flow. Before each test an update with version "2" is on offer, external
 * storage is mounted and has room; afterwards the offer is set back to version "1" and "force" to
 * "1". A manual check is a tap on the first item of the More list. An automatic check fetches the
 * update info on the test thread, stores it where StartActivity keeps it and opens MainActivity.
 * Dialogs, toasts and started activities are then read through Robolectric shadows to check the
 * download, the installer intent, the forced-exit path and each error message.
 */
package com.branozo.safety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.branozo.safety.android.R;
import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class UpdateTest extends AppCase {

	@Before
	public void newerVersionOnOffer() {
		server.update.put("version", "2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 4096 total, free and available blocks are enough room for the download; one test lowers
		// them to 100 to fill the card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 4096, 4096);
	}

	@After
	public void currentVersionOnOffer() {
		server.update.put("version", "1");
		// Restored because the forced-update test sets "force" to "0".
		server.update.put("force", "1");
	}

	/** The update item of the More list, as a user taps it. */
	private void manualUpdate() throws Exception {
		// Both are cleared so that toast() and answer() can only see what this tap brings.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		MainActivity main = open(MainActivity.class);
		Activity more = ((ActivityGroup) main).getLocalActivityManager().getActivity(app.getString(R.string.menu_more));
		ListView list = (ListView) more.findViewById(R.id.list4);
		// The tap is sent with the view the adapter builds for position 0, as a real click would
		// give the list.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
	}

	/** Waits for the dialog that the update check's answer brings. */
	private static void answer() throws Exception {
		// Because manualUpdate clears the dialogs first, the dialog seen here is the answer to
		// this check.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog());
	}

	/** What the start screen fetches, then the Home page that acts on it. */
	private void automaticUpdate() throws Exception {
		// Fetched synchronously here rather than by the splash screen's thread, so the map is in
		// place before MainActivity opens.
		StartActivity.updateMap = ConnectUtil.getInstance().getUpdateInfo(FileUtil.getString("URL_request")
				+ "index?system=android", true);
		open(MainActivity.class);
	}

	private static boolean shown(int message) {
		// Every shown dialog is searched, not just the latest, since the message dialog may not be
		// the most recent one.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.AlertDialog
					&& dialog.getContext().getString(message).equals(shadowOf((android.app.AlertDialog) dialog).getMessage())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void manualUpdateDownloadsTheApkAndOpensTheInstaller() throws Exception {
		manualUpdate();
		answer();
		assertEquals(app.getString(R.string.msg_update_alert_title), shadowOf(dialog()).getTitle());
		assertEquals(server.update.get("updateContent"), shadowOf(dialog()).getMessage().toString().trim());
		// Confirming starts the download; idling the main looper then runs the posted UI work so
		// the download message shows.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.msg_update_download_message), shadowOf(dialog()).getMessage());
		// The next started activity is the package installer opened on the downloaded file.
		Intent install = nextStarted();
		File apk = new File(Environment.getExternalStorageDirectory(), "branozo.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The saved APK must match the server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(server.update.get("apk")).toPath()), Files.readAllBytes(apk.toPath()));
		assertTrue(!dialog().isShowing());
	}

	@Test
	public void automaticUpdateAsksOncePerDay() throws Exception {
		automaticUpdate();
		assertEquals(server.update.get("updateContent"), shadowOf(dialog()).getMessage().toString().trim());
		// Declining is remembered, so reopening Home below raises no new dialog.
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.reset();
		open(MainActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void forcedUpdateRefusedEndsTheApp() throws Exception {
		// "0" marks the offered update as forced.
		server.update.put("force", "0");
		automaticUpdate();
		Activity first = ActivityList.getList().get(0);
		// Refusing a forced update must finish the first activity of the app's list.
		clickToExit(dialog().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertTrue(first.isFinishing());
		automaticUpdate();
		// The second automatic check adds a new MainActivity at the end of the list, so that one
		// is taken.
		first = ActivityList.getList().get(ActivityList.getList().size() - 1);
		try {
			// Back on the forced dialog also exits; the exit with status 0 surfaces as a
			// SecurityException whose message is "exit 0".
			dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			fail();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		}
		assertTrue(first.isFinishing());
	}

	@Test
	public void manualUpdateMessages() throws Exception {
		// The offered version equals the installed one, so the tap reports that the app is up to
		// date.
		server.update.put("version", "1");
		manualUpdate();
		assertEquals(app.getString(R.string.msg_is_new_version), toast());
		server.down = true;
		manualUpdate();
		// The check is not made on the main thread, so the tap returns before the answer.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(app.getString(R.string.msg_is_error_version), toast());
		server.down = false;
		server.update.put("version", "2");
		// Offline, the check stops before any request and reports that there is no network.
		offline();
		manualUpdate();
		assertEquals(app.getString(R.string.msg_no_network), toast());
	}

	@Test
	public void downloadProblemsAreReported() throws Exception {
		// With no card mounted, confirming the download brings the insert-card message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		manualUpdate();
		answer();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(R.string.msg_insertcard));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Only 100 blocks free, too few for the download, so the card-full message is expected.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 100, 100);
		manualUpdate();
		answer();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(R.string.msg_sdcard_full));
		// Gives any late failed-download dialog time to be posted and shown before it is checked
		// as absent.
		Thread.sleep(200);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Neither problem is followed by a failed download.
		assertFalse(shown(R.string.msg_faildown));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4096, 4096, 4096);
		manualUpdate();
		answer();
		// Set after the dialog is answered, so the check succeeds and only the download itself
		// fails.
		server.down = true;
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shown(R.string.msg_faildown));
		// A failed download must not open the installer.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
