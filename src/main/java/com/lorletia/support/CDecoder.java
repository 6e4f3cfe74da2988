/*
 * Wraps a native library, loaded by the static block on first use of the class, and hands out one
 * shared instance through the synchronized getInstance. That instance implements Decoder, so
 * callers pass image bytes, a format and a rectangle to the native methods.
 */
package com.lorletia.support;

/*
 * DM码解码
 */
public class CDecoder implements Decoder {

	// Used to load the 'dmcode-jni' library on application startup.
	static {
		System.loadLibrary("dmcode-jni");
	}

	private static CDecoder dm;// 保证该类的对象只有一个
	private CDecoder() {
	}

	/**
	 * The method is synchronized, so two threads racing on the null check cannot each create an
	 * instance.
	 */
	public static synchronized CDecoder getInstance() {
		if (dm == null) {
			dm = new CDecoder();
		}
		return dm;
	}

	/**
	 * DM码解码接口
	 * 
	 */
	public native String stringFromJNI();

	public native String decodeJPEG(byte[] yuv, int encode);

	public native String decodeYUV(byte[] yuv, String format, int width, int height,
				int Xorig, int Yorig, int Xterm, int Yterm);
	public native byte[] decodeYUVByte(byte[] yuv, String format, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);

	
}
