/*
 * Builds and shows an alert that cannot be cancelled. Its title is message, its body is
 * htmlMessage parsed as HTML, and it has left and right buttons.
 */
package app.web;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

public final class MessageDialog {
    public final Context context;
    public String message;
    public String htmlMessage;
    public String leftButtonText;
    public String rightButtonText;
    public DialogInterface.OnClickListener leftListener;
    public DialogInterface.OnClickListener rightListener;

    public MessageDialog(Context context) {
        this.context = context;
    }

    /**
     * Left maps to the negative button and right to the positive one. A null htmlMessage gives an
     * empty body.
     */
    public final AlertDialog show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(message)
                .setMessage(Html.fromHtml(htmlMessage == null ? "" : htmlMessage))
                .setNegativeButton(leftButtonText, leftListener)
                .setPositiveButton(rightButtonText, rightListener)
                .setCancelable(false)
                .create();
        // Because setCancelable(false) keeps back presses and outside taps from closing the
        // dialog, only a button can close it.
        dialog.show();
        return dialog;
    }
}
