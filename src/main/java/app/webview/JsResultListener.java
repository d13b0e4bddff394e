/*
 * Same confirm-or-cancel button listener as for the platform WebView, but it settles the result of
 * the X5 engine's JavaScript dialogs.
 */
package app.webview;

import android.content.DialogInterface;
import com.tencent.smtt.export.external.interfaces.JsResult;

/** Odd kinds confirm the page's result, even kinds cancel it. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public JsResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // A negative odd kind gives -1 here, because the remainder keeps the sign, and so it
        // cancels.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
