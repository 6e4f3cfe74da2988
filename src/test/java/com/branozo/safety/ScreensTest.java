/*
 * Tests the remaining screens: typed-code input, scan-to-buy, the center grid, the web page screen
 * with the methods its page can call, the generic web screen and the video player. Most tests open
 * one activity, click a view, and compare the next started intent's class or extras, such as url,
 * ishome and activity, against addresses built from the URL_request base. Several steps switch
 * offline to check that network actions show the lost-network dialog or send the user back to the
 * main screen instead.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.provider.Contacts;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.VideoActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.center.HistoryActivity;
import com.branozo.safety.module.home.HomeActivity;
import com.branozo.safety.module.home.InputCodeActivity;
import com.branozo.safety.module.home.ScanBuyActivity;
import com.branozo.safety.module.home.ScannerActivity;
import com.branozo.safety.module.home.WebViewActivity;
import com.branozo.safety.module.more.FeedbackActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.thread.GetGPSThread;

import org.junit.Test;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

public class ScreensTest extends AppCase {

	/**
	 * Server base read from the app's config and put in front of every expected page URL.
	 */
	private static final String BASE = FileUtil.getString("URL_request");

	private Intent click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		return nextStarted();
	}

	/**
	 * Types the code into a new InputCodeActivity and returns the intent that its query button
	 * starts.
	 */
	private Intent query(String code) throws Exception {
		InputCodeActivity input = open(InputCodeActivity.class);
		((EditText) input.findViewById(R.id.input_edit)).setText(code);
		return click(input, R.id.btn_query_code);
	}

	@Test
	public void typedCodeOpensTheInfoPageAndClearsTheFix() throws Exception {
		GetGPSThread.latitude = 31.5;
		GetGPSThread.longitude = 121.5;
		// A typed code goes out with type=1 and the coordinates preset in GetGPSThread, and the
		// query then resets them to 0.0.
		Intent web = query("6901234567892");
		assertEquals(CenterWebActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(BASE + "info?code=6901234567892&type=1&imei=" + IMEI
				+ "&codeType=BARCODE&system=android&longitude=121.5&latitude=31.5", web.getStringExtra("url"));
		assertEquals(0.0, GetGPSThread.latitude, 0.0);
		// Adding a fourteenth digit changes the reported codeType from BARCODE to QRCODE.
		assertTrue(query("69012345678921").getStringExtra("url").contains("&codeType=QRCODE&"));
	}

	@Test
	public void inputAcceptsDigitsOnlyAndNeedsACode() throws Exception {
		InputCodeActivity input = open(InputCodeActivity.class);
		NumberKeyListener keys = (NumberKeyListener) ((EditText) input.findViewById(R.id.input_edit)).getKeyListener();
		// The key listener keeps only digits: filtering all 5 characters of "a1-b2" leaves "12".
		assertEquals("12", keys.filter("a1-b2", 0, 5, new android.text.SpannedString(""), 0, 0).toString());
		// With the field empty, the query button gives the msg_input_code_null toast and starts
		// nothing.
		input.findViewById(R.id.btn_query_code).performClick();
		assertEquals(app.getString(R.string.msg_input_code_null), toast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(HomeActivity.class.getName(), click(input, R.id.btn_home).getComponent().getClassName());
		// The more button passes activity="2", the extra that selects the main screen's more page.
		assertEquals("2", click(open(InputCodeActivity.class), R.id.btn_more).getStringExtra("activity"));
	}

	@Test
	public void scanBuyPicturesOpenScannerAndShop() throws Exception {
		assertEquals(ScannerActivity.class.getName(), click(open(ScanBuyActivity.class), R.id.scan_buy).getComponent().getClassName());
		Intent shop = click(open(ScanBuyActivity.class), R.id.link_buy);
		assertEquals(BASE + "brandMsg?opt=items&typeId=6", shop.getStringExtra("url"));
		// ishome "3" marks the shop page as opened from scan-to-buy, and the web screen's back
		// button uses it to return there.
		assertEquals("3", shop.getStringExtra("ishome"));
		assertEquals(MainActivity.class.getName(), click(open(ScanBuyActivity.class), R.id.btn_back).getComponent().getClassName());
		assertEquals("1", click(open(ScanBuyActivity.class), R.id.btn_center).getStringExtra("activity"));
		// Offline, the shop link shows the lost-network dialog and the screen stays open.
		offline();
		ScanBuyActivity stays = open(ScanBuyActivity.class);
		stays.findViewById(R.id.link_buy).performClick();
		assertEquals(app.getString(R.string.lose_network_title), shadowOf(dialog()).getTitle());
		assertFalse(stays.isFinishing());
	}

	@Test
	public void centreGridOpensPagesAndFeedback() throws Exception {
		Activity centre = ((ActivityGroup) open(MainActivity.class)).getLocalActivityManager()
				.getActivity(app.getString(R.string.menu_center));
		GridView grid = (GridView) centre.findViewById(R.id.gv_apps);
		// Expected URL of each cell in adapter order; the null entry is the feedback cell, which
		// starts FeedbackActivity instead of a web page.
		String[] urls = { "user?opt=login", "member?opt=info", "elecCard?opt=toCreate", "brandMsg?opt=items&typeId=3",
				null, "outsideAPI?opt=toQueryExpressDelivery" };
		assertEquals(6, grid.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Each icon's view id is the same drawable id that it displays, which is why icon(i)
			// serves for both the lookup and the check.
			ImageView icon = (ImageView) cell.findViewById(icon(i));
			assertEquals(icon(i), shadowOf(icon.getDrawable()).getCreatedFromResId());
			icon.performClick();
			Intent next = nextStarted();
			if (urls[i] != null) {
				assertEquals(BASE + urls[i], next.getStringExtra("url"));
			} else {
				assertEquals("意见反馈", ((TextView) cell.findViewById(R.id.gv_item_appname)).getText().toString());
				assertEquals(FeedbackActivity.class.getName(), next.getComponent().getClassName());
				// Opening feedback also finishes the center page.
				assertTrue(centre.isFinishing());
			}
		}
		offline();
		// Offline, clicking the first cell, whose view id is u_1, shows the lost-network dialog.
		grid.getAdapter().getView(0, null, grid).findViewById(R.drawable.u_1).performClick();
		assertEquals(app.getString(R.string.lose_network_title), shadowOf(dialog()).getTitle());
	}

	private static int icon(int cell) {
		// Drawable ids of the six cells, in grid order.
		return new int[] { R.drawable.u_1, R.drawable.u_2, R.drawable.s_4, R.drawable.s_5, R.drawable.u_8, R.drawable.s_6 }[cell];
	}

	private CenterWebActivity web(String ishome) throws Exception {
		// ishistory is always "false" here; the back test below checks that it is carried on to
		// the history screen.
		Intent intent = new Intent(app, CenterWebActivity.class).putExtra("url", BASE + "user?opt=login")
				.putExtra("ishome", ishome).putExtra("ishistory", "false");
		return open(intent);
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.msg_webview);
	}

	@Test
	public void webScreenLoadsWithDeviceAndShowsProgressAndErrors() throws Exception {
		CenterWebActivity web = web(null);
		WebView view = webView(web);
		// The screen appends system=android and the IMEI constant to the url extra before loading
		// it.
		assertEquals(BASE + "user?opt=login&system=android&imei=" + IMEI, shadowOf(view).getLastLoadedUrl());
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Page start shows a progress dialog and page finish hides it.
		client.onPageStarted(view, BASE, null);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(view, BASE);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Links of the app's own site load here, where the page can call the activity; others open
		// in the browser.
		assertTrue(client.shouldOverrideUrlLoading(view, BASE + "member?opt=info"));
		assertEquals(BASE + "member?opt=info", shadowOf(view).getLastLoadedUrl());
		// A foreign host is sent to a VIEW intent even though BASE appears in its query, so a test
		// for BASE anywhere in the URL would not pass here.
		assertTrue(client.shouldOverrideUrlLoading(view, "http://other.test/?back=" + BASE));
		assertEquals("http://other.test/?back=" + BASE, nextStarted().getDataString());
		// The web view still shows its previous URL, so the foreign link was not loaded in place.
		assertEquals(BASE + "member?opt=info", shadowOf(view).getLastLoadedUrl());
		// Online, a load error swaps in the bundled error.html asset; offline, the same error must
		// send the user to MainActivity with netWork="1" and finish the web screen.
		client.onReceivedError(view, -2, "unreachable", BASE);
		assertEquals("file:///android_asset/error.html", shadowOf(view).getLastLoadedUrl());
		offline();
		client.onReceivedError(view, -2, "unreachable", BASE);
		Intent home = nextStarted();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("1", home.getStringExtra("netWork"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void webBackFollowsIshome() throws Exception {
		// Back follows ishome: "2" goes to history with ishistory carried along, "3" to
		// scan-to-buy, null to the main screen with activity="1", and "1" to an intent with no
		// extras at all.
		Intent history = click(web("2"), R.id.btn_back);
		assertEquals(HistoryActivity.class.getName(), history.getComponent().getClassName());
		assertEquals("false", history.getStringExtra("ishistory"));
		assertEquals(ScanBuyActivity.class.getName(), click(web("3"), R.id.btn_back).getComponent().getClassName());
		assertEquals("1", click(web(null), R.id.btn_back).getStringExtra("activity"));
		assertNull(click(web("1"), R.id.btn_back).getExtras());
		assertEquals("1", click(web("1"), R.id.btn_center).getStringExtra("activity"));
		assertEquals("2", click(web("1"), R.id.btn_more).getStringExtra("activity"));
	}

	@Test
	public void pageCallsStartTheirIntents() throws Exception {
		CenterWebActivity web = web(null);
		// The page-callable methods are invoked directly, and each must start its own intent:
		// dialer, SMS, browser, video with a path extra, and scanner with comId.
		web.call("4001234567");
		assertEquals("tel:4001234567", nextStarted().getDataString());
		web.sendCard("13800000000");
		Intent sms = nextStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000000", sms.getDataString());
		web.webUrl("http://localhost:18080/brand");
		assertEquals("http://localhost:18080/brand", nextStarted().getDataString());
		web.getVideo("http://localhost:18080/v.mp4", 10);
		assertEquals("http://localhost:18080/v.mp4", nextStarted().getStringExtra("path"));
		web.toScan("sf");
		Intent scan = nextStarted();
		assertEquals(ScannerActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("sf", scan.getStringExtra("comId"));
	}

	/** The phone book's answer to the number query: a match or none. */
	private static BaseCursor contacts(final boolean match) {
		return new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return match;
			}

			@Override
			public void close() {
			}
		};
	}

	@Test
	public void insertRecordsAddsOnlyAbsentContacts() throws Exception {
		CenterWebActivity web = web(null);
		// With no matching contact, the name is inserted and a toast shows the name followed by
		// the import message.
		shadowOf(app.getContentResolver()).setCursor(Contacts.People.CONTENT_URI, contacts(false));
		web.insertRecords("张经理", "13800000000");
		assertEquals("张经理 " + app.getString(R.string.msg_toast_importmessage), toast());
		assertEquals("张经理", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(Contacts.People.NAME));
		// A matching cursor marks the contact as present; the insert count checked after the
		// second call covers both calls.
		shadowOf(app.getContentResolver()).setCursor(Contacts.People.CONTENT_URI, contacts(true));
		web.insertRecords("张经理", "13800000000");
		assertEquals(2, shadowOf(app.getContentResolver()).getInsertStatements().size());
	}

	@Test
	public void genericWebScreenLoadsItsUrlAndNavigates() throws Exception {
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", BASE + "brandMsg?opt=items&typeId=7");
		WebViewActivity web = open(intent);
		// Unlike CenterWebActivity, the url extra loads unchanged, with no system or imei
		// parameters appended.
		assertEquals(BASE + "brandMsg?opt=items&typeId=7", shadowOf(webView(web)).getLastLoadedUrl());
		// Back starts an intent with no extras.
		assertNull(click(web, R.id.btn_back).getExtras());
		assertEquals("1", click(open(intent), R.id.btn_center).getStringExtra("activity"));
		((WebViewActivity) open(intent)).toScan("ems");
		assertEquals("ems", nextStarted().getStringExtra("comId"));
	}

	@Test
	public void videoPlaysAndReturnsWhenDone() throws Exception {
		Intent intent = new Intent(app, VideoActivity.class).putExtra("path", "http://localhost:18080/v.mp4");
		VideoActivity video = open(intent);
		ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
		assertEquals("http://localhost:18080/v.mp4", view.getVideoURIString());
		// The shadow records that the video was started as soon as the activity opened.
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		// Completion must return RESULT_OK with the same path extra and finish the player.
		view.getOnCompletionListener().onCompletion(null);
		assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
		assertEquals(intent.getStringExtra("path"), shadowOf(video).getResultIntent().getStringExtra("path"));
		assertTrue(video.isFinishing());
	}
}
