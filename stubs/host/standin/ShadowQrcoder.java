// Stand-in for the native qrcode-jni library behind com.lorletia.support.Qrcoder (it can't be had
// here): decodes the QR code in the frame's scan window with ZXing and gives its payload bytes.
package standin;

import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.qrcode.QRCodeReader;
import com.lorletia.support.Qrcoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

@Implements(Qrcoder.class)
public class ShadowQrcoder {

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected byte[] decodeYUVByte(byte[] yuv, int width, int height, int left, int top, int cropWidth, int cropHeight) {
		try {
			Result result = new QRCodeReader().decode(YUVFrame.window(yuv, width, left, top, cropWidth, cropHeight));
			Vector<?> segments = result.getResultMetadata() == null ? null
					: (Vector<?>) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS);
			if (segments == null) {
				return result.getText().getBytes("UTF-8");
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (Object segment : segments) {
				bytes.write((byte[]) segment);
			}
			return bytes.toByteArray();
		} catch (Exception notFound) {
			return null;
		}
	}
}
