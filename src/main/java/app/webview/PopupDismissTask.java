package app.webview;

import android.widget.PopupWindow;

/** Dismisses the popup on its UI thread a few seconds later. */
public final class PopupDismissTask extends Thread {
    public final PopupWindow popup;

    public PopupDismissTask(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        popup.getContentView().postDelayed(popup::dismiss, 3000);
    }
}
