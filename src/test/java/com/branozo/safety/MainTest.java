/*
 * Tests the tabbed main screen. Radio buttons and intent extras choose the pager page and its
 * icon, the more page's list rows start other screens or system intents, and the back key opens a
 * quit dialog that clears the stored preferences when confirmed. main builds the MainActivity
 * intent with at most one extra. The static helpers read the state the assertions compare: the
 * pager's current item, the more page's activity from the activity group, a tab's top drawable
 * resource, and a click on a list's first row.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.more.AboutActivity;
import com.branozo.safety.module.more.FeedbackActivity;
import com.branozo.safety.module.more.HelpActivity;
import com.branozo.safety.module.more.MoreActivity;

import org.junit.Test;

public class MainTest extends AppCase {

	/**
	 * One back key-down event, reused by every test that presses back.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	/**
	 * A null key opens MainActivity with no extras, which shows page 0 with the home icon
	 * selected.
	 */
	private MainActivity main(String key, String value) throws Exception {
		Intent intent = new Intent(app, MainActivity.class);
		if (key != null) {
			intent.putExtra(key, value);
		}
		return open(intent);
	}

	private static int page(Activity main) {
		return ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem();
	}

	private static Activity morePage(Activity main) {
		// The more page is found in the activity group under the id given by the menu_more string;
		// which activity fills it depends on the extras.
		return ((ActivityGroup) main).getLocalActivityManager().getActivity(main.getString(R.string.menu_more));
	}

	private static int icon(Activity main, int id) {
		// Index 1 of getCompoundDrawables is the top drawable, and its creating resource id tells
		// the selected icon from the normal one.
		return shadowOf(((RadioButton) main.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
	}

	private static void clickItem(Activity more, int list) {
		ListView view = (ListView) more.findViewById(list);
		// Clicks row 0 of the given list, using a row view made by the list's own adapter.
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
	}

	@Test
	public void tabsSwitchPagesAndIcons() throws Exception {
		MainActivity main = main(null, null);
		assertEquals(0, page(main));
		assertEquals(R.drawable.sel_menu_home, icon(main, R.id.radio_home));
		main.findViewById(R.id.radio_center).performClick();
		assertEquals(1, page(main));
		assertEquals(R.drawable.sel_menu_center, icon(main, R.id.radio_center));
		// Selecting the center tab also puts the home tab back to its nav_menu_home icon.
		assertEquals(R.drawable.nav_menu_home, icon(main, R.id.radio_home));
		main.findViewById(R.id.radio_more).performClick();
		assertEquals(2, page(main));
		assertEquals(R.drawable.sel_menu_more, icon(main, R.id.radio_more));
		assertTrue(morePage(main) instanceof MoreActivity);
	}

	@Test
	public void extrasChooseThePage() throws Exception {
		// The activity extra selects the page directly: "1" gives page 1, the center tab, and "2"
		// gives page 2, the more tab.
		assertEquals(1, page(main("activity", "1")));
		assertEquals(2, page(main("activity", "2")));
		// The more extra puts the screen on page 2 and chooses the activity that fills it: "3"
		// gives feedback and "2" gives help.
		MainActivity feedback = main("more", "3");
		assertEquals(2, page(feedback));
		assertTrue(morePage(feedback) instanceof FeedbackActivity);
		assertTrue(morePage(main("more", "2")) instanceof HelpActivity);
	}

	@Test
	public void aboutFromMoreListShowsBackButtonAndReturns() throws Exception {
		Activity more = morePage(main(null, null));
		clickItem(more, R.id.list1);
		Intent about = nextStarted();
		// The about row restarts MainActivity with more="1", and that same intent is reopened
		// below to check the about page.
		assertEquals("1", about.getStringExtra("more"));
		MainActivity main = open(about);
		Activity page = morePage(main);
		assertTrue(page instanceof AboutActivity);
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_back).getVisibility());
		// The visibility check goes through the main activity's view tree, while the click goes
		// through the about page's own button, which must start MoreActivity.
		page.findViewById(R.id.btn_back).performClick();
		assertEquals(MoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		Activity help = morePage(main("more", "2"));
		// Back on the help page starts MoreActivity and finishes the help page.
		help.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(MoreActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(help.isFinishing());
	}

	@Test
	public void moreListStartsBrowserSmsAndDialer() throws Exception {
		Activity more = morePage(main(null, null));
		clickItem(more, R.id.list3);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(app.getString(R.string.center_website), web.getDataString());
		clickItem(more, R.id.list5);
		Intent sms = nextStarted();
		// The SMS intent is matched by its MIME type and sms_body extra, not by a URI.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(app.getString(R.string.sms), sms.getStringExtra("sms_body"));
		clickItem(more, R.id.list6);
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.center_tel), dial.getDataString());
	}

	@Test
	public void quitDialogClearsPreferencesAndExits() throws Exception {
		MainActivity main = main(null, null);
		app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit().putString("imei", IMEI).commit();
		app.getSharedPreferences("cache", Context.MODE_PRIVATE).edit().putString("page", "x").commit();
		// Back returns false and shows the quit dialog; the negative button must close it and
		// leave the activity running.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !dialog().isShowing());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		// The home page is fetched before confirming so that its finishing state can still be
		// checked after the exit.
		Activity home = ((ActivityGroup) main).getLocalActivityManager().getActivity(main.getString(R.string.menu_index));
		// The positive button must finish both the main screen and its home page and empty the
		// UserInfo and cache files filled above.
		clickToExit(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(main.isFinishing());
		assertTrue(home.isFinishing());
		assertTrue(app.getSharedPreferences("UserInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		assertTrue(app.getSharedPreferences("cache", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void moreExitItemQuitsToo() throws Exception {
		Activity more = morePage(main(null, null));
		clickItem(more, R.id.list7);
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive click posted before the finishing check.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(more.isFinishing());
	}

	@Test
	public void networkExtraWithoutNetworkShowsDialog() throws Exception {
		// With the network off, a netWork extra of "1" makes the main screen show the lost-network
		// dialog.
		offline();
		main("netWork", "1");
		assertEquals(app.getString(R.string.lose_network_title), shadowOf(dialog()).getTitle());
	}
}
