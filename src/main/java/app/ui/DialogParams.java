/*
 * Holds the fields a DialogBuilder reads when it creates a dialog. Only the context is set at
 * construction, and the rest start null.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

public class DialogParams {
    public Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
