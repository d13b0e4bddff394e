/*
 * Turns a tap on an item in the X5 pane's long-press menu into an action on the pressed element's
 * URL, then dismisses the dialog. runItem is static so that the system pane's listener can run the
 * same actions.
 */
package app.web2;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.web3.BrowserActivity;

/** The X5 pane's image menu: save, copy the address, open in the browser, cancel. */
public final class ImageSaveListener implements DialogInterface.OnClickListener {
    public final WebLongClickListener listener;
    public final WebView.HitTestResult result;

    public ImageSaveListener(WebLongClickListener listener, WebView.HitTestResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getExtra supplies the URL of the element that was hit, and the action runs before the
        // dialog closes.
        runItem(listener.activity, result.getExtra(), which);
        dialog.dismiss();
    }

    public static void runItem(Activity activity, String url, int which) {
        // Index 0 sets up a panel for the URL, 1 copies the URL as plain text with the URL as its
        // label, and 2 opens a chooser. Any other index, such as the last item, does nothing.
        switch (which) {
            case 0:
                AppUtils.setupPanel(activity, url);
                break;
            case 1:
                ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(url, url));
                break;
            case 2:
                BrowserActivity.launchBrowserChooser(activity, url);
                break;
            default:
        }
    }
}
