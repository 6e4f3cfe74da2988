/*
 * Runs the history screen end to end against the local server. Typed codes become history rows,
 * the footer loads further pages and checked rows are deleted. Back leaves delete mode before the
 * screen, and wins are listed, opened and deleted only once handled. Each test gets its own device
 * id and clears the static state of the screen and its adapter, so rows from earlier tests do not
 * carry over. Waits go through AppCase.waitFor because lists fill and deletes answer after the
 * triggering call returns.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.StartActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.center.HistoryActivity;
import com.branozo.safety.module.home.InputCodeActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.view.HistoryAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;

public class HistoryTest extends AppCase {

	private static int devices;

	@Before
	public void newDevice() {
		// The counter gives each test a different id, ending in 0, 1, 2 and so on, so its server
		// history starts empty.
		StartActivity.imei = "86100000000000" + devices++;
		// Both are statics that outlive a test; without the reset, delete mode or row holders from
		// the previous test would remain.
		HistoryActivity.isdel = false;
		HistoryAdapter.holders.clear();
	}

	/** What a real WebView does with the page it is asked to load: fetch it from the server. */
	private static void fetch(WebView view) throws Exception {
		// The shadow WebView only remembers the URL, so the page is requested here as a device
		// would request it.
		InputStream page = new URL(shadowOf(view).getLastLoadedUrl()).openStream();
		page.close();
	}

	/** Types the code on the input screen and opens the info page it leads to. */
	private void typeCode(String code) throws Exception {
		InputCodeActivity input = open(InputCodeActivity.class);
		((EditText) input.findViewById(R.id.input_edit)).setText(code);
		input.findViewById(R.id.btn_query_code).performClick();
		// The query button starts the info screen, and fetching that screen's page makes the
		// lookup reach the server.
		fetch((WebView) open(nextStarted()).findViewById(R.id.msg_webview));
	}

	/** Three typed codes, the newest first in the history: two unknown, then 矿泉水550ml. */
	private void typeThreeCodes() throws Exception {
		typeCode("6901234567892");
		typeCode("6901234567893");
		typeCode("6901234567894");
	}

	private HistoryActivity history(final int rows) throws Exception {
		HistoryActivity history = open(HistoryActivity.class);
		// The list fills after the screen opens, so this runs the main thread until at least the
		// given number of row holders exist.
		waitFor(() -> HistoryAdapter.holders.size() >= rows);
		return history;
	}

	private static String row(int position) {
		return HistoryAdapter.holders.get(position).tv.getText().toString();
	}

	private static ListView list(HistoryActivity history) {
		return (ListView) history.findViewById(R.id.list);
	}

	@Test
	public void typedCodeShowsUpInTheHistoryAndOpensAgain() throws Exception {
		typeCode("6901234567892");
		HistoryActivity history = history(1);
		assertEquals(1, list(history).getAdapter().getCount());
		assertTrue(row(0).endsWith("信息名称：矿泉水550ml"));
		list(history).performItemClick(null, 0, 0);
		Intent again = nextStarted();
		assertEquals("2", again.getStringExtra("ishome"));
		assertEquals(FileUtil.getString("URL_request") + "info?code=6901234567892&type=2&imei=" + StartActivity.imei
				+ "&codeType=QRCODE&system=android&longitude=", again.getStringExtra("url"));
		fetch((WebView) open(again).findViewById(R.id.msg_webview));
		// Viewing the same code again still leaves one row, not two.
		assertEquals(1, list(history(1)).getAdapter().getCount());
	}

	@Test
	public void footerLoadsTheNextPage() throws Exception {
		// Twelve lookups go straight to the server. The first page then shows ten rows plus the
		// footer, which makes 11 items, with the footer at position 10.
		for (int i = 0; i < 12; i++) {
			new URL(FileUtil.getString("URL_request") + "info?code=69000000000" + (10 + i) + "&type=1&imei="
					+ StartActivity.imei).openStream().close();
		}
		HistoryActivity history = history(1);
		final ListView list = list(history);
		assertEquals(11, list.getAdapter().getCount());
		View footer = list.getAdapter().getView(10, null, list);
		TextView more = (TextView) footer.findViewById(R.id.load_more_tv);
		assertEquals("查看更多", more.getText().toString());
		footer.performClick();
		// After the second page, the 12 rows plus the footer make 13 items, and the footer text is
		// hidden because nothing is left to load.
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals(View.GONE, more.getVisibility());
		// The history tab lists afresh from the first page.
		history.findViewById(R.id.btn_history).performClick();
		waitFor(() -> list.getAdapter().getCount() == 11);
	}

	@Test
	public void checkedRowsAreDeletedOnTheServer() throws Exception {
		typeThreeCodes();
		HistoryActivity history = history(3);
		// The first press only enters delete mode and shows a hint; a second press deletes the
		// checked rows.
		history.findViewById(R.id.btn_del).performClick();
		assertEquals(app.getString(R.string.history_del_msg), toast());
		assertEquals(View.VISIBLE, HistoryAdapter.holders.get(0).cb.getVisibility());
		// Newest first: the last typed code is at position 0.
		assertTrue(row(0).endsWith("未知商品"));
		HistoryAdapter.holders.get(0).cb.performClick();
		ShadowToast.reset();
		history.findViewById(R.id.btn_del).performClick();
		// The delete request is not made on the main thread, so the click returns before the answer.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(app.getString(R.string.history_del_ok), toast());
		// Deleting the top row moves the others up, so the known product goes from position 2 to
		// position 1.
		waitFor(() -> list(history).getAdapter().getCount() == 2 && row(1).endsWith("矿泉水550ml"));
		// A second delete on the same visit walks the rows of the shorter list now on screen.
		history.findViewById(R.id.btn_del).performClick();
		HistoryAdapter.holders.get(0).cb.performClick();
		history.findViewById(R.id.btn_del).performClick();
		waitFor(() -> list(history).getAdapter().getCount() == 1 && row(0).endsWith("矿泉水550ml"));
	}

	@Test
	public void backLeavesDeleteModeThenTheScreen() throws Exception {
		typeCode("6901234567892");
		HistoryActivity history = history(1);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		history.findViewById(R.id.btn_del).performClick();
		// The first back only leaves delete mode and hides the check boxes; the second back leaves
		// the screen for MainActivity.
		history.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.GONE, HistoryAdapter.holders.get(0).cb.getVisibility());
		assertFalse(history.isFinishing());
		history.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void winsAreListedOpenedAndOnlyHandledOnesDeleted() throws Exception {
		// This test uses the shared AppCase id, for which the server lists two wins.
		StartActivity.imei = IMEI;
		typeThreeCodes();
		HistoryActivity history = history(3);
		// The wins tab replaces the rows, with the handled win first and the unhandled one second.
		history.findViewById(R.id.btn_winning).performClick();
		waitFor(() -> HistoryAdapter.holders.size() == 2 && row(1).contains("二等奖"));
		assertEquals("中奖等级：一等奖\n中奖时间：2026-12-01\n处理状态：已处理", row(0));
		assertTrue(row(1).endsWith("未处理"));
		history.findViewById(R.id.btn_del).performClick();
		HistoryAdapter.holders.get(1).cb.performClick();
		// With only the unhandled win checked, the delete is refused with history_not_del.
		history.findViewById(R.id.btn_del).performClick();
		assertEquals(app.getString(R.string.history_not_del), toast());
		// Unchecking that win and checking the handled one lets the delete go through.
		HistoryAdapter.holders.get(1).cb.performClick();
		HistoryAdapter.holders.get(0).cb.performClick();
		ShadowToast.reset();
		history.findViewById(R.id.btn_del).performClick();
		assertEquals(app.getString(R.string.history_del_ok), toast());
		waitFor(() -> list(history).getAdapter().getCount() == 1 && row(0).contains("二等奖"));
		list(history).performItemClick(null, 0, 0);
		// Opening a win builds a lottery URL from its id, lottery id, device id and luck number.
		assertTrue(nextStarted().getStringExtra("url").startsWith(FileUtil.getString("URL_request")
				+ "lottery?opt=items&id=12&lotteryid=L2&imei=" + IMEI + "&luckNo=A002&"));
	}

	@Test
	public void winWithoutStatusIsListedAndDeletable() throws Exception {
		StartActivity.imei = "860000000000002";
		// With ishistory set to false, the screen opens on the win list; for this id the list
		// holds one win without a status.
		HistoryActivity history = open(new Intent(app, HistoryActivity.class).putExtra("ishistory", "false"));
		waitFor(() -> HistoryAdapter.holders.size() == 1);
		assertTrue(row(0).endsWith("处理状态：未处理"));
		history.findViewById(R.id.btn_del).performClick();
		HistoryAdapter.holders.get(0).cb.performClick();
		ShadowToast.reset();
		history.findViewById(R.id.btn_del).performClick();
		waitFor(() -> list(history).getAdapter().getCount() == 0);
		assertTrue(ShadowToast.showedToast(app.getString(R.string.history_del_ok)));
	}

	@Test
	public void emptyHistoryAndOfflineAreTold() throws Exception {
		// A new device id has no history, so opening the screen shows the empty-history toast.
		open(HistoryActivity.class);
		assertEquals(app.getString(R.string.history_not_msg), toast());
		// Offline, opening the screen shows the lost-network dialog instead.
		offline();
		open(HistoryActivity.class);
		assertEquals(app.getString(R.string.lose_network_title), shadowOf(dialog()).getTitle());
	}
}
