/*
 * Autofocus callback that sends the stored id with the boxed success flag to the handler, then
 * drops the handler so it reports only once per request.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

public final class AutoFocusListener implements Camera.AutoFocusCallback {

    public Handler handler;
    public int messageId;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.obtainMessage(messageId, success).sendToTarget();
            handler = null;
        }
    }
}
