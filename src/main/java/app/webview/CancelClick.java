/*
 * Answers an X5 geolocation prompt from a dialog button by granting location access to the
 * requesting origin.
 */
package app.webview;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Allows the page's origin to use the location. */
public final class CancelClick implements DialogInterface.OnClickListener {
    public final WebChromeHandler2 handler;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public CancelClick(WebChromeHandler2 handler, GeolocationPermissionsCallback callback, String origin) {
        this.handler = handler;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The second argument allows access. The false third argument stops the grant from being
        // retained, so the origin is asked again next time.
        callback.invoke(origin, true, false);
    }
}
