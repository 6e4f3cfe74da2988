/*
 * Robolectric tests of the app's server requests: the feedback form on the More page, FTP uploads
 * through FTPUploadUtil, and the code-application query of GetCodeAppThread. The feedback tests
 * fill the form's two text fields, click save and read back the toast that reports the server's
 * answer. Setting server.down makes the server leave requests unanswered, so the failure messages
 * can be checked. Uploads and queries are run with run() on the test thread, so their results can
 * be checked as soon as the call returns. GetCodeAppThread keeps its results in static fields, so
 * the query test resets them first.
 */
package com.branozo.safety;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.branozo.safety.android.R;
import com.branozo.safety.module.MainActivity;
import com.branozo.safety.utils.FTPUploadUtil;
import com.branozo.safety.utils.thread.GetCodeAppThread;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

public class ServerRequestsTest extends AppCase {

	/**
	 * MainActivity is an ActivityGroup, so the page is looked up in its LocalActivityManager under
	 * the menu_more string as the id.
	 */
	private Activity feedbackPage() throws Exception {
		MainActivity main = open(new Intent(app, MainActivity.class).putExtra("more", "3"));
		return ((ActivityGroup) main).getLocalActivityManager().getActivity(app.getString(R.string.menu_more));
	}

	private static String send(Activity page, String contact, String content) throws Exception {
		((TextView) page.findViewById(R.id.input_edit)).setText(contact);
		((TextView) page.findViewById(R.id.input_edit2)).setText(content);
		// Cleared so that only a toast raised by this click can be read back.
		ShadowToast.reset();
		page.findViewById(R.id.msg_save).performClick();
		return toast();
	}

	@Test
	public void feedbackArrivesAtTheServerAndFieldsClear() throws Exception {
		Activity page = feedbackPage();
		// Mixes Chinese, English and an apostrophe so the check below covers the whole text's
		// encoding on the way to the server.
		String text = "扫描很快，希望增加夜间模式。The history list could also show the product's picture.";
		// Spaces, a plus sign and an ampersand have meaning in a query string, so they must still
		// arrive intact.
		String contact = "王先生 +86 13800000000 & QQ 10001";
		((TextView) page.findViewById(R.id.input_edit)).setText(contact);
		((TextView) page.findViewById(R.id.input_edit2)).setText(text);
		page.findViewById(R.id.msg_save).performClick();
		// The request is not made on the main thread, so the click returns before the answer.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(app.getString(R.string.feedback_true), toast());
		// The server keeps each item as the contact, one space and the text.
		assertTrue(server.feedback.contains(contact + " " + text));
		assertEquals("", ((TextView) page.findViewById(R.id.input_edit)).getText().toString());
		assertEquals("", ((TextView) page.findViewById(R.id.input_edit2)).getText().toString());
	}

	@Test
	public void emptyOrUnansweredFeedbackIsTold() throws Exception {
		Activity page = feedbackPage();
		// Content made only of spaces is refused with the info message.
		assertEquals(app.getString(R.string.feedback_info), send(page, "13800000000", "  "));
		server.down = true;
		assertEquals(app.getString(R.string.feedback_false), send(page, "13800000000", "好用"));
		// After a failed send the text stays in place, unlike the success case, where both fields
		// are cleared.
		assertEquals("好用", ((TextView) page.findViewById(R.id.input_edit2)).getText().toString());
	}

	@Test
	public void ftpUploadStoresTheFileAndReports() throws Exception {
		Activity activity = feedbackPage();
		File photo = File.createTempFile("photo", ".jpg");
		Files.write(photo.toPath(), new byte[] { 1, 2, 3, 4, 5 });
		// The dialog is handed to the upload, which must dismiss it when it is done.
		ProgressDialog progress = ProgressDialog.show(activity, null, "…");
		FTPUploadUtil upload = new FTPUploadUtil(photo.getPath(), "shelf.jpg", activity, progress);
		upload.run();
		assertEquals(app.getString(R.string.upload_ok_msg), toast());
		assertFalse(progress.isShowing());
		// A .jpg name is recorded in imagelist, while the .mp4 below goes to videolist.
		assertEquals(Collections.singletonList("shelf.jpg"), upload.imagelist);
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5 }, Files.readAllBytes(new File(server.ftpFolder, "shelf.jpg").toPath()));
		upload = new FTPUploadUtil(photo.getPath(), "clip.mp4", activity, ProgressDialog.show(activity, null, "…"));
		upload.run();
		assertEquals(Collections.singletonList("clip.mp4"), upload.videolist);
		// A source file that does not exist ends in the error toast.
		new FTPUploadUtil(photo.getPath() + ".gone", "gone.jpg", activity, ProgressDialog.show(activity, null, "…")).run();
		assertEquals(app.getString(R.string.upload_error_msg), toast());
		// A target name with a folder part fails too, and the failed name is not added to
		// imagelist.
		upload = new FTPUploadUtil(photo.getPath(), "2027/shelf.jpg", activity, ProgressDialog.show(activity, null, "…"));
		upload.run();
		assertEquals(app.getString(R.string.upload_error_msg), toast());
		assertTrue(upload.imagelist.isEmpty());
	}

	@Test
	public void codeApplicationsAreQueriedForAppCodes() throws Exception {
		// The list is static and shared across tests, so it is cleared to make this run's result
		// visible.
		GetCodeAppThread.codeAppList = null;
		new GetCodeAppThread("http://localhost:18080/c?10086_88", "QRCODE").run();
		assertTrue(GetCodeAppThread.state);
		assertEquals(Arrays.asList("002", "004"), GetCodeAppThread.codeAppList);
		// An unknown id sets state to false but leaves the earlier list in place.
		new GetCodeAppThread("http://localhost:18080/c?20000_88", "QRCODE").run();
		assertFalse(GetCodeAppThread.state);
		assertEquals(Arrays.asList("002", "004"), GetCodeAppThread.codeAppList);
		server.down = true;
		new GetCodeAppThread("http://localhost:18080/c?10086_88", "QRCODE").run();
		assertEquals(Collections.singletonList("0"), GetCodeAppThread.codeAppList);
		// Cleared again so that the "0" left by the failed call above cannot mask this call's
		// result.
		GetCodeAppThread.codeAppList = null;
		new GetCodeAppThread("http://localhost:18080/c?10086_90", "QRCODE").run();
		assertEquals(null, GetCodeAppThread.codeAppList);
	}
}
