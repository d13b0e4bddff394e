/*
 * Decoding worker: a thread with its own looper that turns preview frames into barcode text. The
 * constructor fixes the reader's hints. run creates the handler, opens the latch that
 * CaptureHandler.requestFrame waits on, and then loops. Each decode is answered to the activity's
 * capture handler with either the text or a failure that triggers the next frame.
 */
package decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.main.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public final class LinkOpenListener extends Thread {

    public final CountDownLatch readyLatch = new CountDownLatch(1);
    public Handler handler;
    public FlashlightActivity activity;
    public final MultiFormatReader reader = new MultiFormatReader();

    public LinkOpenListener(FlashlightActivity activity, Collection<BarcodeFormat> formats, String charset) {
        this.activity = activity;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // A null or empty format list adds no hint, so the reader is not narrowed to particular
        // formats.
        if (formats != null && !formats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        if (charset != null) {
            hints.put(DecodeHintType.CHARACTER_SET, charset);
        }
        // With no hints at all, null is passed instead of an empty map.
        reader.setHints(hints.isEmpty() ? null : hints);
    }

    @Override
    public void run() {
        Looper.prepare();
        // Created inside run so it is bound to this thread's looper, which keeps decoding off the
        // UI thread.
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // This message ends the loop, and with it the thread.
                if (msg.what == R.id.rbo6) {
                    Looper.myLooper().quit();
                } else if (msg.what == R.id.decode) {
                    decode((byte[]) msg.obj, msg.arg1, msg.arg2);
                }
            }
        };
        readyLatch.countDown();
        Looper.loop();
    }

    public void decode(byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop is the whole frame, and the first width × height bytes are read as
            // luminance; a 640 × 480 frame uses its first 307200 bytes.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (Exception e) {
            result = null;
        } finally {
            // Reset after every attempt, whether it succeeded or not, so no state carries into the
            // next frame.
            reader.reset();
        }
        CaptureHandler target = activity.captureHandler;
        // If the activity has no capture handler, the outcome is dropped.
        if (target == null) {
            return;
        }
        if (result != null) {
            Message.obtain(target, R.id.ptal, result.getText()).sendToTarget();
        } else {
            Message.obtain(target, R.id.exu2).sendToTarget();
        }
    }
}
