/*
 * Dialog button listener that only dismisses the clicked dialog and settles no page result.
 */
package app.webview;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final WebChromeHandler2 handler;

    public DismissListener(int kind, WebChromeHandler2 handler) {
        this.kind = kind;
        this.handler = handler;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
