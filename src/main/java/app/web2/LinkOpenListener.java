package app.web2;

import android.content.DialogInterface;
import android.webkit.WebView;

/** The system pane's image menu: save, copy the address, open in the browser, cancel. */
public final class LinkOpenListener implements DialogInterface.OnClickListener {
    public final WebLongClickHandler handler;
    public final WebView.HitTestResult result;

    public LinkOpenListener(WebLongClickHandler handler, WebView.HitTestResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ImageSaveListener.runItem(handler.activity, result.getExtra(), which);
        dialog.dismiss();
    }
}
