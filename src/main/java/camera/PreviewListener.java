/*
 * Preview callback that sends one frame to the stored handler, with the preview width and height
 * in arg1 and arg2 and the bytes as the object. It then drops the handler until the next request.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class PreviewListener implements Camera.PreviewCallback {

    public Handler handler;
    public int messageId;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null && data != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(messageId, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
