/*
 * Loads its own native library in the static block and hands out one shared instance through the
 * synchronized getInstance, but does not implement Decoder.
 */
package com.lorletia.support;

public class Qrcoder {

	// Used to load the 'qrcode-jni' library on application startup.
	static {
		System.loadLibrary("qrcode-jni");
	}

	private static Qrcoder qr;// 保证该类的对象只有一个
	private Qrcoder() {
	}

	public static synchronized Qrcoder getInstance() {
		if (qr == null) {
			qr = new Qrcoder();
		}
		return qr;
	}

	public native String decodeYUV(byte[] yuv, String format, int width,
			int height, int Xorig, int Yorig, int Xterm, int Yterm);

	/**
	 * Unlike decodeYUV, this takes no format argument.
	 */
	public native byte[] decodeYUVByte(byte[] yuv, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);

}
