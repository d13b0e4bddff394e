/*
 * Runs one of three deferred jobs on a shared target, chosen by kind. Kinds 10 and 11 load a URL
 * into a BrowserActivity reached through a DispatchTask. Kind 12 decodes a barcode from an image
 * file and then shows the text on the FlashlightActivity's UI thread. Any other kind does nothing.
 * decodeFile is the static step that turns an image path into decoded text, or into null.
 */
package androidx.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.browser.DispatchTask;
import app.main.R;
import app.ui.BrowserCallback;
import app.web.UrlLoader;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;

import java.util.EnumMap;
import java.util.Map;

public final class DeferredTask implements Runnable {

    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        // The kind decides how target is cast, so a kind paired with a target of another type
        // throws ClassCastException.
        switch (kind) {
            case 10: {
                DispatchTask task = (DispatchTask) target;
                ((BrowserCallback) task.target).browser.loadUrl((String) task.argument);
                return;
            }
            case 11: {
                DispatchTask task = (DispatchTask) target;
                ((UrlLoader) task.target).activity.loadUrl((String) task.argument);
                return;
            }
            case 12: {
                final FlashlightActivity activity = (FlashlightActivity) target;
                // Decoding runs on whatever thread calls run, and only the result is handed to the
                // UI thread, so no image work happens on it.
                final String text = decodeFile(activity.selectedPath);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The dialog may never have been shown, so it is dismissed only when
                        // present.
                        if (activity.progressDialog != null) {
                            activity.progressDialog.dismiss();
                        }
                        // A null from decodeFile means no code was read, and the no-code-found
                        // string is shown in its place.
                        activity.statusText.setText(text != null ? text : activity.getString(R.string.no_code_found));
                    }
                });
                return;
            }
            default:
                return;
        }
    }

    public static String decodeFile(String path) {
        try {
            // A missing path returns null before any file access.
            if (path == null) {
                return null;
            }
            // BitmapFactory returns null for a file it cannot read or decode, and that becomes a
            // null result.
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap == null) {
                return null;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // One ARGB int per pixel, row by row, so a 640 by 480 image needs 307200 ints.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
            Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
            // TRY_HARDER makes the reader spend more time looking for a code.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            return result.getText();
        } catch (Throwable e) {
            // Every failure, including the reader finding no code or running out of memory, yields
            // null instead of propagating.
            return null;
        }
    }
}
