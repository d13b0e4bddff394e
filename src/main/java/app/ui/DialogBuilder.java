/*
 * Builds an AlertDialog from a DialogParams holder. The title, message and positive button come
 * from params. The negative button always shows the platform cancel text and uses the listener
 * stored here.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogBuilder {
    public DialogParams params;
    public DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        params = new DialogParams(context);
    }

    public void setNegativeListener(DialogInterface.OnClickListener listener) {
        negativeListener = listener;
    }

    /**
     * Each call builds a new dialog. A null negative listener still shows the button, which then
     * only dismisses.
     */
    public Dialog create() {
        return new AlertDialog.Builder(params.context)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, params.positiveListener)
                .setNegativeButton(android.R.string.cancel, negativeListener)
                .create();
    }
}
