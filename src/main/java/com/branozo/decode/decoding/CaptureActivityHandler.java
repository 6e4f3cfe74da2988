/*
 * Runs the scan loop on the main thread as a three-state machine. The constructor starts
 * DecodeThread and waits for its handler, then starts the preview in SUCCESS so that
 * restartPreviewAndDecode passes its guard and asks for the first frame. Each frame goes to the
 * decode thread as R.id.decode. A decode_failed reply sets PREVIEW and requests another frame, and
 * decode_succeeded sets SUCCESS and hands the code and its type to the activity. quitSynchronously
 * sets DONE, stops the preview, tells the decode thread to quit and waits for it.
 */
package com.branozo.decode.decoding;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.branozo.safety.android.R;

/**
 * Runs the scan cycle on the main thread: a preview frame goes to DecodeThread, a miss asks for
 * the next frame and a hit goes to the activity.
 */
public final class CaptureActivityHandler extends Handler {

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private final boolean autoFocus;
	private State state;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	CaptureActivityHandler(CaptureActivity activity, boolean autoFocus) {
		this.activity = activity;
		this.autoFocus = autoFocus;
		decodeThread = new DecodeThread(activity);
		decodeThread.start();
		// requestPreviewFrame posts frames to this handler, so it has to exist before the first
		// request below.
		while (decodeThread.getHandler() == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		state = State.SUCCESS;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case R.id.auto_focus:
			// Autofocus is re-armed only in PREVIEW, so the repeating focus stops once a code is
			// found or quitting begins.
			if (state == State.PREVIEW) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.restart_preview:
			restartPreviewAndDecode();
			break;
		case R.id.decode_succeeded:
			state = State.SUCCESS;
			Bundle bundle = message.getData();
			activity.handleDecode(bundle.getString("code"), bundle.getString("codetype"));
			break;
		case R.id.decode_failed:
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		}
	}

	public void quitSynchronously() {
		state = State.DONE;
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), R.id.quit).sendToTarget();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Results posted before the decode thread quit are dropped, so none reaches the activity
		// afterwards.
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			if (autoFocus) {
				CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			}
			activity.drawViewfinder();
		}
	}
}
