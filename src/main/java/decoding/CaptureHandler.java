/*
 * Main-thread handler that runs the scan loop. Building it starts the decoding thread, the
 * preview, the first frame request and autofocus. After that, a failed decode asks for another
 * frame and a successful one shows the text. Autofocus re-arms itself only while state is 1.
 */
package decoding;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.main.R;

import camera.CameraManager;

import com.google.zxing.BarcodeFormat;

import hy1c.q4qe.xmmp.camera.activity.FlashlightActivity;

import java.util.Collection;

public final class CaptureHandler extends Handler {

    public FlashlightActivity activity;
    public int state;
    public LinkOpenListener thread;

    public CaptureHandler(FlashlightActivity activity, Collection<BarcodeFormat> formats, String charset) {
        // The main looper makes messages arrive on the UI thread, where the status text view may
        // be changed.
        super(Looper.getMainLooper());
        this.activity = activity;
        thread = new LinkOpenListener(activity, formats, charset);
        thread.start();
        state = 1;
        CameraManager.instance.startPreview();
        requestFrame();
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    public void requestFrame() {
        try {
            // Waits until the decoding thread has made its handler, because the camera is then
            // told to send frames to that handler.
            thread.readyLatch.await();
        } catch (InterruptedException e) {
        }
        CameraManager.instance.requestPreviewFrame(thread.handler, R.id.decode);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == R.id.auto_focus) {
            if (state == 1) {
                CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
            }
        } else if (msg.what == R.id.ptal) {
            // State 2 stops autofocus from re-arming, and no further frame is requested.
            state = 2;
            activity.statusText.setText((String) msg.obj);
        } else if (msg.what == R.id.exu2) {
            state = 1;
            requestFrame();
        }
    }
}
