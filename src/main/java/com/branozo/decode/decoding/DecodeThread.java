/*
 * Worker thread that decodes camera preview frames on its own Looper. Its Handler receives decode
 * messages (frame bytes in obj, width in arg1, height in arg2) and a quit message. decode crops
 * each frame to CameraManager's framing rect and tries QR first, then 1D barcode, then DM. The
 * text and its CodeType label go to the activity's handler as decode_succeeded, or an empty result
 * is sent as decode_failed. Each decode also starts a GetCodeAppThread for barcode and DM results,
 * or a GetGPSThread for QR results.
 */
package com.branozo.decode.decoding;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.branozo.decode.data.CodeType;
import com.branozo.safety.android.R;
import com.branozo.safety.utils.thread.GetCodeAppThread;
import com.branozo.safety.utils.thread.GetGPSThread;
import com.lorletia.support.Barcode;
import com.lorletia.support.CDecoder;
import com.lorletia.support.Decoder;
import com.lorletia.support.Qrcoder;

final class DecodeThread extends Thread {
    private static final String TAG = "DecodeThread";
    private final CaptureActivity activity;
    /**
     * Created inside run on this thread, so getHandler returns null until the thread has started
     * and reached that point.
     */
    private Handler handler;
    /**
     * Set by each decode and read by loadCodeInfo; only this thread touches it.
     */
    private String codeType;

    DecodeThread(CaptureActivity activity) {
        this.activity = activity;
    }

    Handler getHandler() {
        return this.handler;
    }

    @Override
    public void run() {
        // Must come before the no-argument Handler constructor, which binds to the current
        // thread's Looper.
        Looper.prepare();
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case R.id.decode:
                        DecodeThread.this.decode((byte[]) message.obj, message.arg1, message.arg2);
                        return;
                    case R.id.quit:
                        // Quitting the Looper makes Looper.loop return, so run ends and the thread
                        // stops.
                        Looper.myLooper().quit();
                        return;
                    default:
                        return;
                }
            }
        };
        Looper.loop();
    }

    private void decode(byte[] data, int width, int height) {
        String resultCode = null;
        long start = System.currentTimeMillis();
        try {
            Rect rect = CameraManager.get().getFramingRect();
            byte[] code = Qrcoder.getInstance().decodeYUVByte(data, width, height, rect.left, rect.top, rect.width(), rect.height());
            if (code == null || code.length <= 0) {
                Barcode decoder = Barcode.getInstance();
                String code1 = decoder.decodeYUV(data, width, height, rect.left, rect.top, rect.width(), rect.height());
                // A barcode result that is empty or only whitespace counts as no barcode and falls
                // through to DM.
                if (code1 != null && !code1.trim().equals("")) {
                    this.codeType = CodeType.BAR_TYPE;
                    resultCode = code1;
                } else {
                    // The DM result may be null or empty; the type is still DM, and
                    // GetCodeAppThread starts with that value.
                    resultCode = resolveDMCode(data, width, height, rect.left, rect.top, rect.width(), rect.height());
                    this.codeType = CodeType.DM_TYPE;
                }
                new GetCodeAppThread(resultCode, this.codeType).start();
            } else {
                this.codeType = CodeType.QR_TYPE;
                // Example: the bytes E4 B8 AD form one valid three-byte sequence, so goodbytes is
                // 3 of 3 non-ASCII bytes, the score is 100, and the text is read as UTF-8. A score
                // of zero selects GB2312.
                if (utf8_probability(code) > 0) {
                    resultCode = new String(code, "utf-8");
                } else {
                    resultCode = new String(code, "gb2312");
                }
                new GetGPSThread(this.activity, resultCode).start();
            }
        } catch (Exception e) {
            // Any exception, including a missing charset or framing rect, is only logged;
            // resultCode keeps whatever it was given before the exception.
            Log.e(TAG, " " + e.getMessage());
        }
        // A null or empty result turns into decode_failed, so every frame gets exactly one reply.
        if (resultCode == null || resultCode.equals("")) {
            Message.obtain(this.activity.getHandler(), R.id.decode_failed).sendToTarget();
            return;
        }
        loadCodeInfo(start, resultCode);
    }

    private void loadCodeInfo(long start, String resultCode) {
        // The text goes both in obj and in the bundle under "code", with the type under
        // "codetype".
        Message message = Message.obtain(this.activity.getHandler(), R.id.decode_succeeded, resultCode);
        Bundle bundle = new Bundle();
        bundle.putString("code", resultCode);
        bundle.putString("codetype", this.codeType);
        message.setData(bundle);
        message.sendToTarget();
    }

    private String resolveDMCode(byte[] data, int width, int height, int cropLeft, int cropTop, int cropWidth, int cropHeight) {
        Decoder cdecoder = CDecoder.getInstance();
        String code = cdecoder.decodeYUV(data, "RGB_888", width, height, cropLeft, cropTop, cropWidth, cropHeight);
        Log.d(TAG, "[DM 信息]decodeHandler.decode dm:" + code);
        return code;
    }

    // Returns a non-zero score when the non-ASCII bytes look like valid UTF-8 sequences.
    private int utf8_probability(byte[] rawtext) {
        // Counts ASCII bytes, and credits valid two-byte (lead 0xC0–0xDF) and three-byte (lead
        // 0xE0–0xEF) sequences whose continuation bytes are 0x80–0xBF. Other bytes count as
        // neither.
        int score = 0;
        int goodbytes = 0;
        int asciibytes = 0;
        int rawtextlen = rawtext.length;
        for (int i = 0; i < rawtextlen; i++) {
            if ((rawtext[i] & 127) == rawtext[i]) {
                asciibytes++;
            } else if (-64 <= rawtext[i] && rawtext[i] <= -33 && i + 1 < rawtextlen && -128 <= rawtext[i + 1] && rawtext[i + 1] <= -65) {
                goodbytes += 2;
                i++;
            } else if (-32 <= rawtext[i] && rawtext[i] <= -17 && i + 2 < rawtextlen && -128 <= rawtext[i + 1] && rawtext[i + 1] <= -65 && -128 <= rawtext[i + 2] && rawtext[i + 2] <= -65) {
                goodbytes += 3;
                i += 2;
            }
        }
        // All-ASCII input scores 0. Otherwise rawScore is the percentage of valid non-ASCII bytes:
        // above 98 always counts, and 96–98 counts only with more than 30 good bytes. For example,
        // 33 good out of 34 gives 97, which is kept.
        if (asciibytes != rawtextlen) {
            int rawScore = (int) (100.0f * ((float) goodbytes / (rawtextlen - asciibytes)));
            if (rawScore > 98) {
                score = rawScore;
            } else if (rawScore > 95 && goodbytes > 30) {
                score = rawScore;
            }
        }
        return score;
    }
}
