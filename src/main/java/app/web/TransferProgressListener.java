package app.web;

import java.io.File;

import app.browser.ClickDispatcher;
import app.browser.DispatchTask;
import app.web2.AppUtils;
import app.web3.BrowserActivity;

/**
 * Hears the end of a download started by a ClickDispatcher of kind 2, whose source is the
 * BrowserActivity. Either way the panel's buttons are put back.
 */
public final class TransferProgressListener {
    public final ClickDispatcher dispatcher;

    public TransferProgressListener(ClickDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void onComplete(File file) {
        BrowserActivity activity = (BrowserActivity) dispatcher.source;
        activity.runOnUiThread(() -> {
            new DispatchTask(activity, file, 12).run();
            activity.leftButton.setEnabled(true);
            activity.centerButton.setEnabled(false);
        });
    }

    public void onFailure(String message) {
        BrowserActivity activity = (BrowserActivity) dispatcher.source;
        activity.runOnUiThread(() -> {
            activity.leftButton.setEnabled(true);
            activity.centerButton.setEnabled(false);
            AppUtils.showMessage(activity, message);
        });
    }
}
