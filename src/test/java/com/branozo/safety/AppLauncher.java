/*
 * Runs the app inside Robolectric as its launcher would and prints the visible text of each
 * screen. launch starts the local server and grants permissions and a device id through
 * AppCase.prepare. It then opens the launch activity, waits for the activity that one starts, and
 * prints both. print walks the view tree depth first, skipping hidden subtrees and empty text
 * views.
 */
package com.branozo.safety;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppServer;

/**
 * Starts the app as its launcher icon does and prints the screens it shows. Not a test: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		AppServer.start();
		Application app = RuntimeEnvironment.getApplication();
		AppCase.prepare(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity start = AppCase.open(launch);
		show(start);
		Intent next = AppCase.waitFor(() -> shadowOf(app).getNextStartedActivity());
		show(AppCase.open(next));
	}

	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A view that is not VISIBLE hides its whole subtree, so returning here also skips its
		// children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
