// Part of the stand-ins for the native decoders (barcode-jni, qrcode-jni, dmcode-jni), which can't
// be had here: the luminance (Y plane) of a camera frame, cut to the scan window, for ZXing.
package standin;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.common.HybridBinarizer;

final class YUVFrame extends LuminanceSource {

	private final byte[] yuv;
	private final int frameWidth;
	private final int left;
	private final int top;

	private YUVFrame(byte[] yuv, int frameWidth, int left, int top, int width, int height) {
		super(width, height);
		this.yuv = yuv;
		this.frameWidth = frameWidth;
		this.left = left;
		this.top = top;
	}

	/** The window at left, top of the given width and height, as DecodeThread passes it. */
	static BinaryBitmap window(byte[] yuv, int frameWidth, int left, int top, int width, int height) {
		return new BinaryBitmap(new HybridBinarizer(new YUVFrame(yuv, frameWidth, left, top, width, height)));
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		if (row == null || row.length < getWidth()) {
			row = new byte[getWidth()];
		}
		System.arraycopy(yuv, (top + y) * frameWidth + left, row, 0, getWidth());
		return row;
	}

	@Override
	public byte[] getMatrix() {
		byte[] matrix = new byte[getWidth() * getHeight()];
		for (int y = 0; y < getHeight(); y++) {
			System.arraycopy(yuv, (top + y) * frameWidth + left, matrix, y * getWidth(), getWidth());
		}
		return matrix;
	}
}
