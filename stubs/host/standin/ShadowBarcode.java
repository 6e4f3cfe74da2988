// Stand-in for the native barcode-jni library behind com.lorletia.support.Barcode (it can't be had
// here): decodes the 1D barcode in the frame's scan window with ZXing.
package standin;

import com.google.zxing.oned.MultiFormatOneDReader;
import com.lorletia.support.Barcode;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Barcode.class)
public class ShadowBarcode {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String decodeYUV(byte[] yuv, int width, int height, int left, int top, int cropWidth, int cropHeight) {
		try {
			return new MultiFormatOneDReader(null).decode(YUVFrame.window(yuv, width, left, top, cropWidth, cropHeight)).getText();
		} catch (Exception notFound) {
			return null;
		}
	}
}
