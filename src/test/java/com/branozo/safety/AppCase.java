package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.branozo.safety.base.ActivityList;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.more.MoreActivity;
import com.branozo.safety.utils.ConnectUtil;
import com.branozo.safety.utils.PhoneModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Callable;

import standin.AppServer;

/**
 * A device as the app meets it: the manifest's permissions granted, a device id, the server
 * stand-in running, and the app's process-wide state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	public static final String IMEI = "860000000000001";

	protected Application app;
	protected AppServer server;

	@After
	public void allowExit() {
		System.setSecurityManager(null);
		server.down = false;
	}

	@Before
	public void device() throws Exception {
		// The quit paths end the process with System.exit; in a test they end the test's call instead.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		server = AppServer.start();
		app = RuntimeEnvironment.getApplication();
		prepare(app);
		StartActivity.imei = IMEI;
		for (String field : new String[] { "map", "updateMap", "infoMap" }) {
			set(ConnectUtil.class, field, null);
		}
		set(PhoneModel.class, "pmodel", null);
		StartActivity.updateMap = null;
		MoreActivity.isBack = false;
		ActivityList.getList().clear();
	}

	/** Grants the manifest's permissions and gives the phone its device id. */
	public static void prepare(Application app) throws Exception {
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
	}

	public static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main thread's work, frames included, until the condition gives a value (5 s at most). */
	public static <T> T waitFor(Callable<T> condition) throws Exception {
		for (int i = 0; i < 250; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static void offline() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
	}

	protected static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	protected static String toast() throws Exception {
		return waitFor(() -> ShadowToast.getTextOfLatestToast());
	}

	/** Clicks a button that ends the process, and checks that it does. */
	protected static void clickToExit(View button) throws Exception {
		try {
			button.performClick();
			waitFor(() -> false);
			fail();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		}
	}

	protected Intent nextStarted() throws Exception {
		return waitFor(() -> shadowOf(app).getNextStartedActivity());
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected <T extends Activity> T open(Class<T> type) throws Exception {
		return open(new Intent(app, type));
	}
}
