/*
 * Tests the home tab hosted inside MainActivity. They check that its buttons start the scanner,
 * scan-to-buy and history screens, that the device id is written to the UserInfo preferences, and
 * that the code button's image picker turns a chosen picture into either an info page or an error
 * toast. The @Before method opens MainActivity and keeps the home page activity taken from its
 * local activity manager, and the click helpers and pick then drive that page. pick clicks the
 * code button, checks the picker intent and feeds a result back. picture builds the PNG file it
 * returns, either a QR code or a blank white square.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.net.Uri;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.center.HistoryActivity;
import com.branozo.safety.module.home.HomeActivity;
import com.branozo.safety.module.home.ScanBuyActivity;
import com.branozo.safety.module.home.ScannerActivity;
import com.branozo.safety.utils.FileUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;

import javax.imageio.ImageIO;

public class HomeTest extends AppCase {

	private Activity home;

	@Before
	public void homePage() throws Exception {
		set(HomeActivity.class, "imei", null);
		// The home page is looked up in the group under the id given by the menu_index string.
		home = ((ActivityGroup) open(MainActivity.class)).getLocalActivityManager()
				.getActivity(app.getString(R.string.menu_index));
	}

	/**
	 * Clicks the view with the given id and returns the class name of the activity it started, so
	 * one call checks one button's target.
	 */
	private String started(int button) throws Exception {
		home.findViewById(button).performClick();
		return nextStarted().getComponent().getClassName();
	}

	/** Picks the file in the image picker the code button opens. */
	private void pick(File picture) throws Exception {
		home.findViewById(R.id.btn_code).performClick();
		Intent picker = nextStarted();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		assertEquals("image/*", picker.getType());
		// A null picture answers RESULT_OK with no data intent; otherwise the data is a file: URI
		// pointing at the picture.
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
				picture == null ? null : new Intent().setData(Uri.fromFile(picture)));
	}

	private static File picture(BitMatrix code, int size) throws Exception {
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < size; y++) {
			for (int x = 0; x < size; x++) {
				// Pixels are black where the matrix has a module set and white elsewhere, so a
				// null matrix gives an all-white square with nothing to decode.
				image.setRGB(x, y, code != null && code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File file = File.createTempFile("pick", ".png");
		ImageIO.write(image, "png", file);
		return file;
	}

	@Test
	public void buttonsOpenTheirScreensAndDeviceIdIsSaved() throws Exception {
		set(HomeActivity.class, "imei", null);
		open(HomeActivity.class);
		// Opening HomeActivity must store the IMEI constant under "imei" in the UserInfo
		// preferences.
		assertEquals(IMEI, app.getSharedPreferences("UserInfo", 0).getString("imei", null));
		assertEquals(ScannerActivity.class.getName(), started(R.id.btn_fw));
		assertEquals(ScannerActivity.class.getName(), started(R.id.btn_bar));
		assertEquals(ScanBuyActivity.class.getName(), started(R.id.btn_buy));
		assertEquals(HistoryActivity.class.getName(), started(R.id.btn_history));
	}

	@Test
	public void qrPictureOpensTheInfoPage() throws Exception {
		String text = "http://localhost:18080/c?10086_88";
		pick(picture(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), 200));
		Intent web = nextStarted();
		assertEquals(CenterWebActivity.class.getName(), web.getComponent().getClassName());
		// The expected URL carries type=0 and codeType=QRCODE, the URL-encoded text as the code,
		// and 0.0 for both coordinates.
		assertEquals(FileUtil.getString("URL_request") + "info?code=" + URLEncoder.encode(text) + "&type=0&imei="
				+ IMEI + "&codeType=QRCODE&system=android&longitude=0.0&latitude=0.0", web.getStringExtra("url"));
	}

	@Test
	public void unusablePicturesGiveTheErrorToast() throws Exception {
		File text = File.createTempFile("pick", ".txt");
		FileWriter writer = new FileWriter(text);
		writer.write("not a picture");
		writer.close();
		// Three inputs share one expectation: a text file, then blank 100- and 500-pixel pictures,
		// and each must raise the decode_image_error toast.
		for (File file : new File[] { text, picture(null, 100), picture(null, 500) }) {
			// Toasts are reset before each pick so the check sees only this pick's toast, not one
			// left from the previous pass.
			ShadowToast.reset();
			pick(file);
			assertEquals(app.getString(R.string.decode_image_error), toast());
		}
		// None of the failed picks may have started a screen.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void cancelledPickDoesNothing() throws Exception {
		home.findViewById(R.id.btn_code).performClick();
		// A cancelled result carries no data; the home page must show no toast, start nothing and
		// stay open.
		shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(!home.isFinishing());
	}
}
