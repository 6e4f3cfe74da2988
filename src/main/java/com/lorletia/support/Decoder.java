/*
 * Declares the contract CDecoder fulfils. Image bytes, a format and a rectangle given by its
 * top-left and bottom-right corners go in, and text comes back.
 */
package com.lorletia.support;

/*
 * 解码接口
 * */
public interface Decoder {
	public String stringFromJNI();

	public String decodeJPEG(byte[] yuv, int encode);

	/*
	 * 解码接口
	 * yuv为灰度数据,format=DIBlue8-图片为灰色,format=DIRed8-图片为红色
	 * width为图像宽度,height为图形高度,
	 * Xorig为水平逻辑左上角坐标，Yorig为垂直逻辑左上角坐标
	 * Xterm为水平逻辑右下角坐标，Yterm为垂直逻辑右下角坐标
	 * */
	public String decodeYUV(byte[] yuv, String format, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);

	/**
	 * Takes the same arguments as decodeYUV but returns the result as bytes instead of a String.
	 */
	public byte[] decodeYUVByte(byte[] yuv, String format, int width, int height,
			int Xorig, int Yorig, int Xterm, int Yterm);

}
