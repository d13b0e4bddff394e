/*
 * Wraps one camera that every instance shares through a static field, along with a static instance
 * that other classes reach. Calls go to open, then startPreview, and only then to
 * requestPreviewFrame and requestAutoFocus. Those two do nothing unless a camera exists and
 * previewing is set. Each request stores the caller's handler and message id in a reusable
 * listener, which posts one result and then forgets the handler.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    public static Camera camera;
    public static CameraManager instance;

    public Context context;
    public boolean previewing;
    public boolean oneShotPreview;
    public PreviewListener previewListener;
    public AutoFocusListener focusListener;

    public CameraManager(Context context) {
        this.context = context;
        previewListener = new PreviewListener();
        focusListener = new AutoFocusListener();
    }

    public void open(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera, and that case is
            // reported here as an IOException.
            if (camera == null) {
                throw new IOException();
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void requestPreviewFrame(Handler handler, int messageId) {
        if (camera != null && previewing) {
            previewListener.handler = handler;
            previewListener.messageId = messageId;
            // oneShotPreview asks the camera for a single callback, but in both cases the listener
            // forwards only the first frame of each request.
            if (oneShotPreview) {
                camera.setOneShotPreviewCallback(previewListener);
            } else {
                camera.setPreviewCallback(previewListener);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int messageId) {
        if (camera != null && previewing) {
            focusListener.handler = handler;
            focusListener.messageId = messageId;
            try {
                // A RuntimeException from autoFocus is swallowed, so the caller gets no focus
                // message at all.
                camera.autoFocus(focusListener);
            } catch (RuntimeException e) {
            }
        }
    }
}
