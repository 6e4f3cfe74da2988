package com.branozo.decode.decoding;

import android.app.Application;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.branozo.safety.utils.PhoneModel;

import java.io.IOException;

/**
 * Opens the camera on the preview surface, runs the preview and hands single preview frames and
 * autofocus results to a Handler. The framing rectangle is the part of the frame that is decoded.
 */
public final class CameraManager {

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 480;
	private static final int MAX_FRAME_HEIGHT = 360;
	private static final long AUTOFOCUS_INTERVAL_MS = 1500L;
	private static CameraManager cameraManager;

	private final int screenWidth;
	private final int screenHeight;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;

	public static void init(Application application, int width, int height, float density) {
		cameraManager = new CameraManager(width, height);
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(int width, int height) {
		this.screenWidth = width;
		this.screenHeight = height;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as the given message: obj is the frame, arg1
	 * its width and arg2 its height.
	 */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing && PhoneModel.isCanAutoFocus()) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera camera) {
					handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTOFOCUS_INTERVAL_MS);
				}
			});
		}
	}

	/**
	 * The scan window, centred on the screen: three quarters of its size within fixed bounds.
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			int width = Math.max(MIN_FRAME_WIDTH, Math.min(MAX_FRAME_WIDTH, screenWidth * 3 / 4));
			int height = Math.max(MIN_FRAME_HEIGHT, Math.min(MAX_FRAME_HEIGHT, screenHeight * 3 / 4));
			int left = (screenWidth - width) / 2;
			int top = (screenHeight - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}
}
