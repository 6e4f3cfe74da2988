package com.lorletia.support;

/* 
 * 条形码解码接口
 * */
public class Barcode {
	// Used to load the 'barcode-jni' library on application startup.
	static {
		System.loadLibrary("barcode-jni");
	}
	private static Barcode bar;// 保证该类的对象只有一个
	private Barcode()
	{
		
	}

	/**
	 * Synchronized so concurrent first calls cannot each see null and create separate instances.
	 */
	public static synchronized Barcode getInstance() {
		if (bar == null) {
			bar = new Barcode();
		}
		return bar;
	}

	/*
	 *条形码解码
	 */
	public native String decodeYUV(byte[] yuv, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);

	public native byte[] decodeYUVByte(byte[] yuv, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);
	
		
}
