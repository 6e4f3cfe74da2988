// Stand-in for the native dmcode-jni library behind com.lorletia.support.CDecoder (it can't be had
// here): decodes the Data Matrix code in the frame's scan window with ZXing.
package standin;

import com.google.zxing.datamatrix.DataMatrixReader;
import com.lorletia.support.CDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CDecoder.class)
public class ShadowCDecoder {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected String decodeYUV(byte[] yuv, String format, int width, int height, int left, int top, int cropWidth, int cropHeight) {
		try {
			return new DataMatrixReader().decode(YUVFrame.window(yuv, width, left, top, cropWidth, cropHeight)).getText();
		} catch (Exception notFound) {
			return null;
		}
	}
}
