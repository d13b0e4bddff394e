/*
 * A dialog button listener that dismisses the dialog whichever button was pressed. It also holds a
 * DispatchTask and a kind.
 */
package app.listener;

import android.content.DialogInterface;

import app.browser.DispatchTask;

public class DialogClickListener implements DialogInterface.OnClickListener {
    public final DispatchTask task;
    public final int kind;

    public DialogClickListener(DispatchTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
