/*
 * Tests the camera scanner by pushing a synthetic preview frame through the shadow camera's
 * preview callback. Each test checks which web page or screen the decoded code leads to, and the
 * code, type and location in its URL, along with the vibrate and auto-scan preference handling.
 * The @Before method clears the capture activity's media player, gives beep media a length,
 * registers one camera, and sets a GPS last-known location while zeroing GetGPSThread's static
 * coordinates. scanner opens the activity and calls surfaceCreated so that CameraManager holds a
 * camera the test can reach through camera. frame, qr and dataMatrix build the pixels a scan
 * decodes.
 */
package com.branozo.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.branozo.decode.decoding.CameraManager;
import com.branozo.decode.decoding.CaptureActivity;
import com.branozo.decode.decoding.PreferencesActivity;
import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.module.center.CenterWebActivity;
import com.branozo.safety.module.home.InputCodeActivity;
import com.branozo.safety.module.home.ScannerActivity;
import com.branozo.safety.utils.FileUtil;
import com.branozo.safety.utils.thread.GetGPSThread;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Hashtable;

public class ScannerTest extends AppCase {

	/**
	 * The preview size the frame buffer assumes; frame writes its rows WIDTH bytes apart.
	 */
	private static final int WIDTH = 640;
	private static final int HEIGHT = 480;
	/** A Data Matrix symbol of "DM2026001", a row of 14 modules a number. */
	private static final int[] DATA_MATRIX = { 0x2aaa, 0x2e61, 0x2494, 0x3b65, 0x20ce, 0x3cab, 0x2232, 0x31c3,
			0x37a8, 0x3cfd, 0x308c, 0x2cdf, 0x3028, 0x3fff };
	/**
	 * Start of every expected info URL; the code and the remaining parameters follow it.
	 */
	private static final String INFO = FileUtil.getString("URL_request") + "info?code=";
	/**
	 * Expected tail of a scan URL: the coordinates match the last-known GPS fix set before each
	 * test.
	 */
	private static final String FIX = "&system=android&longitude=121.47&latitude=31.23";

	@Before
	public void cameraAndFix() throws Exception {
		set(CaptureActivity.class, "mediaPlayer", null);
		// Every media source reports a 100 ms duration and no preparation delay, so the beep
		// player can be prepared.
		ShadowMediaPlayer.setMediaInfoProvider(beep -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.23);
		fix.setLongitude(121.47);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The statics are zeroed so no test sees coordinates left by another; later assertions
		// check when the scanner writes the fix into them.
		GetGPSThread.latitude = 0.0;
		GetGPSThread.longitude = 0.0;
	}

	private ScannerActivity scanner(Intent intent) throws Exception {
		ScannerActivity scanner = open(intent);
		scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
		return scanner;
	}

	private static ShadowCamera camera() throws Exception {
		// CameraManager keeps its camera in a private field, read here by reflection to get the
		// camera's shadow.
		Field field = CameraManager.class.getDeclaredField("camera");
		field.setAccessible(true);
		return shadowOf((Camera) field.get(CameraManager.get()));
	}

	/** A preview frame (Y plane, then chroma) with the picture in the middle of the scan window. */
	private static byte[] frame(BitMatrix picture, int scale) {
		// YUV 4:2:0 size: a full Y plane plus half as many bytes of chroma, so 640*480*3/2 =
		// 460800 bytes.
		byte[] frame = new byte[WIDTH * HEIGHT * 3 / 2];
		// Every byte starts at 255 so the luminance is white and only the drawn modules become
		// dark.
		java.util.Arrays.fill(frame, (byte) 255);
		android.graphics.Rect window = CameraManager.get().getFramingRect();
		// Centres the scaled picture on the framing rect; for example an 18-wide matrix at scale 8
		// spans 144 pixels and starts 72 pixels left of centerX.
		int left = window.centerX() - picture.getWidth() * scale / 2;
		int top = window.centerY() - picture.getHeight() * scale / 2;
		for (int y = 0; y < picture.getHeight() * scale; y++) {
			for (int x = 0; x < picture.getWidth() * scale; x++) {
				// Each source module becomes a scale-by-scale block of dark pixels, written only
				// into the Y plane.
				if (picture.get(x / scale, y / scale)) {
					frame[(top + y) * WIDTH + left + x] = 0;
				}
			}
		}
		return frame;
	}

	private static BitMatrix qr(String text, String charset) throws Exception {
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		// The charset hint sets how the writer turns the text into bytes inside the QR code.
		hints.put(EncodeHintType.CHARACTER_SET, charset);
		return new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200, hints);
	}

	private static BitMatrix dataMatrix() {
		BitMatrix matrix = new BitMatrix(18, 18);
		for (int y = 0; y < 14; y++) {
			for (int x = 0; x < 14; x++) {
				// Bit 13 - x of row y is column x, so the highest of the 14 bits is the leftmost
				// module; the +2 offsets leave a blank two-module border in the 18x18 matrix.
				if ((DATA_MATRIX[y] >> (13 - x) & 1) == 1) {
					matrix.set(x + 2, y + 2);
				}
			}
		}
		return matrix;
	}

	private Intent scan(BitMatrix picture, int scale) throws Exception {
		ScannerActivity scanner = scanner(new Intent(app, ScannerActivity.class));
		// A single frame must decode: the scan must start CenterWebActivity and finish the
		// scanner.
		camera().invokePreviewCallback(frame(picture, scale));
		Intent web = nextStarted();
		assertEquals(CenterWebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(scanner.isFinishing());
		return web;
	}

	@Test
	public void qrFrameOpensInfoPageWithTheFix() throws Exception {
		String text = "http://localhost:18080/c?10086_88";
		Intent web = scan(qr(text, "UTF-8"), 1);
		assertEquals(INFO + URLEncoder.encode(text) + "&type=0&imei=" + IMEI + "&codeType=QRCODE" + FIX,
				web.getStringExtra("url"));
		// The scanner passes ishome "1", and a scan leaves GetGPSThread.latitude at 0.0, unlike
		// the input-code button tested below.
		assertEquals("1", web.getStringExtra("ishome"));
		assertEquals(0.0, GetGPSThread.latitude, 0.0);
	}

	@Test
	public void qrBytesAreReadAsUtf8OrGb2312() throws Exception {
		String text = "正品验证：清源饮品有限公司出品的矿泉水";
		// The same text, encoded once as UTF-8 and once as GB2312, must come out as the same
		// URL-encoded code.
		assertTrue(scan(qr(text, "UTF-8"), 1).getStringExtra("url").startsWith(INFO + URLEncoder.encode(text) + "&"));
		assertTrue(scan(qr(text, "GB2312"), 1).getStringExtra("url").startsWith(INFO + URLEncoder.encode(text) + "&"));
	}

	@Test
	public void barcodeFrameVibratesAndGivesBarcode() throws Exception {
		// Beep is off and vibrate is on, so the only feedback checked is the vibration length.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preferences_play_beep", false)
				.putBoolean("preferences_vibrate", true).commit();
		Intent web = scan(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 230, 120), 1);
		// A one-dimensional code is reported with codeType=BARCODE, and its digits go into the URL
		// as they are.
		assertEquals(INFO + "6901234567892&type=0&imei=" + IMEI + "&codeType=BARCODE" + FIX, web.getStringExtra("url"));
		assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
	}

	@Test
	public void dataMatrixFrameGivesDmCode() throws Exception {
		// Scale 8 makes each module an 8-pixel block, so the 18-module matrix covers 144 by 144
		// pixels.
		Intent web = scan(dataMatrix(), 8);
		assertEquals(INFO + "DM2026001&type=0&imei=" + IMEI + "&codeType=DMCODE" + FIX, web.getStringExtra("url"));
	}

	@Test
	public void frameWithoutCodeAsksForTheNextFrame() throws Exception {
		scanner(new Intent(app, ScannerActivity.class));
		ShadowCamera camera = camera();
		// A 1x1 empty matrix yields an all-white frame with nothing to decode.
		camera.invokePreviewCallback(frame(new BitMatrix(1, 1), 1));
		Field callback = ShadowCamera.class.getDeclaredField("previewCallback");
		callback.setAccessible(true);
		// The callback is cleared here, and waitFor then waits until the scanner registers a new
		// one, which shows it asked for another frame.
		callback.set(camera, null);
		waitFor(() -> callback.get(camera));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void expressScanGoesToTheDeliveryQuery() throws Exception {
		// A comId extra turns the scan into an express delivery lookup, with the decoded digits
		// sent as numId next to comId.
		ScannerActivity scanner = scanner(new Intent(app, ScannerActivity.class).putExtra("comId", "sf"));
		camera().invokePreviewCallback(frame(new EAN13Writer().encode("6901234567892", BarcodeFormat.EAN_13, 230, 120), 1));
		assertEquals(FileUtil.getString("URL_request") + "outsideAPI?opt=queryExpressDelivery&comId=sf&numId=6901234567892",
				nextStarted().getStringExtra("url"));
		assertTrue(scanner.isFinishing());
	}

	@Test
	public void noCameraShowsTheFrameworkDialog() throws Exception {
		// With no camera registered, the scanner shows the framework-bug dialog, and that dialog's
		// positive button must finish the activity.
		ShadowCamera.clearCameraInfo();
		ScannerActivity scanner = scanner(new Intent(app, ScannerActivity.class));
		assertEquals(app.getString(R.string.msg_camera_framework_bug), shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> scanner.isFinishing());
	}

	@Test
	public void backAndInputCodeButtonsLeaveTheScanner() throws Exception {
		ScannerActivity scanner = scanner(new Intent(app, ScannerActivity.class));
		// Back is consumed (it returns true) and leads to MainActivity.
		assertTrue(scanner.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		scanner = scanner(new Intent(app, ScannerActivity.class));
		scanner.findViewById(R.id.btn_input_code).performClick();
		assertEquals(InputCodeActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The input-code button must copy the last-known fix into GetGPSThread before leaving the
		// scanner.
		assertEquals(31.23, GetGPSThread.latitude, 0.0);
		scanner = scanner(new Intent(app, ScannerActivity.class));
		scanner.findViewById(R.id.btn_center).performClick();
		// The center button passes activity="1", the extra that selects the main screen's center
		// page.
		assertEquals("1", nextStarted().getStringExtra("activity"));
	}

	@Test
	public void autoSwitchIsMirroredIntoUserInfo() throws Exception {
		PreferencesActivity settings = open(PreferencesActivity.class);
		assertNotNull(settings.findPreference("preferences_play_beep"));
		((CheckBoxPreference) settings.findPreference("preferences_play")).setChecked(false);
		// Unchecking preferences_play must be mirrored into UserInfo's isAutomatism; each
		// getBoolean default is the opposite of the expected value, so a missing key fails.
		assertFalse(app.getSharedPreferences("UserInfo", 0).getBoolean("isAutomatism", true));
		((CheckBoxPreference) settings.findPreference("preferences_play")).setChecked(true);
		assertTrue(app.getSharedPreferences("UserInfo", 0).getBoolean("isAutomatism", false));
	}
}
