/*
 * Dialog button listener that settles a platform WebView JavaScript dialog, choosing confirm or
 * cancel from the kind fixed at construction.
 */
package app.webview;

import android.content.DialogInterface;
import android.webkit.JsResult;

/** Odd kinds confirm the page's result, even kinds cancel it. */
public final class DialogResultListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int kind;

    public DialogResultListener(JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Java's remainder keeps the sign, so a negative odd kind such as -3 gives -1 here and
        // cancels.
        if (kind % 2 == 1) {
            result.confirm();
        } else {
            result.cancel();
        }
    }
}
