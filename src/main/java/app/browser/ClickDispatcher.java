/*
 * Handles clicks with one listener whose behaviour is chosen by the integer kind that each
 * constructor stores. Kind 0 runs an Action. Kind 1 forwards a fixed menu item to a popup menu
 * helper's window callback. Kind 2 builds and shows a Session, then switches two BrowserActivity
 * buttons. Any other kind copies an EditText's text to the clipboard and shows a toast. What
 * target and source hold depends on kind, so each branch casts them to the types its constructor
 * stored. Embedded string constants pass through decodeText and then StringDecoder.decodeString
 * before use.
 */
package app.browser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import app.web.TransferProgressListener;
import app.web3.BrowserActivity;
import app.web3.StringDecoder;

import actions.Action;
import menu.MenuItemImpl;
import sessions.ProcessInfo;
import sessions.Session;
import sessions.SessionRegistry;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Holds the Action for kind 0, the menu item for kind 1, the session text for kind 2 and the
     * Activity for kind 3.
     */
    public final Object target;
    public final int kind;
    /**
     * Holds the popup helper for kind 1, the BrowserActivity for kind 2 and the EditText for kind
     * 3.
     */
    public final Object source;

    /**
     * Kind 0 expects an Action as target. Kind 2 expects a BrowserActivity as source and a
     * String as target.
     */
    public ClickDispatcher(KeyEvent.Callback source, Object target, int kind) {
        this.kind = kind;
        this.source = source;
        this.target = target;
    }

    /**
     * Gives kind 3, which matches no case label and so runs the default branch; note that the
     * Activity goes in target and the EditText in source.
     */
    public ClickDispatcher(Activity activity, EditText text) {
        this.kind = 3;
        this.target = activity;
        this.source = text;
    }

    public ClickDispatcher(PopupMenuHelper helper) {
        this.kind = 1;
        this.source = helper;
        // The item is built once here from the anchor's context and menuInfo, so every click
        // passes the same instance.
        this.target = new MenuItemImpl(helper.anchor.getContext(), helper.menuInfo);
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((Action) target).run();
                return;
            case 1:
                PopupMenuHelper helper = (PopupMenuHelper) source;
                Window.Callback callback = helper.callback;
                // The click is ignored unless a callback is set and the helper is still marked
                // visible.
                if (callback != null && helper.visible) {
                    callback.onMenuItemSelected(0, (MenuItemImpl) target);
                }
                return;
            case 2:
                Object runtime = ProcessInfo.current;
                ProcessInfo registry = SessionRegistry.sessions;
                // The session is built from the String passed as target, so kind 2 needs a String
                // there.
                Session session = new Session((String) target);
                session.title = StringDecoder.decodeString(decodeText("YsO8xIPDvMeUxIFaY2VXeEkzRnEySEVneTl6WkdOaGNtUXZVR2xqZEhWeVpYUEZxMkhFZzhlVVpzU1DDvMeUxIHFq2TEgw=="));
                session.hasCloseButton = true;
                session.mayTerminate = null;
                session.priority = 300;
                session.content.options.pendingMoveX = 400;
                // The listener keeps a reference to this dispatcher.
                session.listener = new TransferProgressListener(this);
                // show() is reached only while the session is not yet marked shown; otherwise this
                // branch throws before any button changes.
                if (session.shown) {
                    throw new IllegalStateException(StringDecoder.decodeString(decodeText("w7nDucSFw7zHlMSBeDViRHZNU1B4YXRoeElOSlppQjViM1VnYzNSaGNuUWdkR2hsSUhSaGMyc2diV0Z1ZFdGc2JIa3NJR2wwSUcxbFlXNXpJSFJvYVhNZ2RHRnpheUJrYjJWemJsd25kQ0JpWld4dmJtY2dkRzhnWVNCeGRXVjFaU3dnYzI4Z2VXOTFJRzExYzNRZ2JtOTBJR2x1ZG05clpTQkNZWE5sUkc5M2JteHZZV1JVWVhOckkzSmxZV1I1S0NrZ2IzSWdTVzVSZFdWMVpWUmhjMnNqWlc1eGRXVjFaU2dwSUdKbFptOXlaU0I1YjNVZ2MzUmhjblFvS1NCMGFHbHpJRzFsZEdodlpDNGdSbTl5SUdSbGRHRnBiRG9nU1dZZ2RHaHBjeUIwWVhOcklHUnZaWE51WENkMElHSmxiRzl1WnlCMGJ5QmhJSEYxWlhWbExDQjNhR0YwSUdseklHcDFjM1FnWVc0Z2FYTnZiR0YwWldRZ2RHRnpheXdnZVc5MUlHcDFjM1FnYm1WbFpDQjBieUJwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnpkR0Z5ZENncElIUnZJSE4wWVhKMElIUm9hWE1nZEdGemF5d2dkR2hoZEZ3bmN5QmhiR3d1SUVsdUlHOTBhR1Z5SUhkdmNtUnpMQ0JKWmlCMGFHbHpJSFJoYzJzZ1pHOWxjMjVjSjNRZ1ltVnNiMjVuSUhSdklHRWdjWFZsZFdVc0lIbHZkU0J0ZFhOMElHNXZkQ0JwYm5admEyVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnlaV0ZrZVNncElHMWxkR2h2WkNCdmNpQkpibEYxWlhWbFZHRnpheU5sYm5GMVpYVmxLQ2tnYldWMGFHOWtJR0psWm05eVpTQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwTENCSlppQjViM1VnWkc4Z2RHaGhkQ0JoYm1RZ2FXWWdkR2hsY21VZ2FYTWdkR2hsSUhOaGJXVWdiR2x6ZEdWdVpYSWdiMkpxWldOMElIUnZJSE4wWVhKMElHRWdjWFZsZFdVZ2FXNGdZVzV2ZEdobGNpQjBhSEpsWVdRc0lIUm9hWE1nZEdGemF5QnRZWGtnWW1VZ1lYTnpaVzFpYkdWa0lHSjVJSFJvWlNCeGRXVjFaU3dnYVc0Z2RHaGhkQ0JqWVhObExDQjNhR1Z1SUhsdmRTQnBiblp2YTJVZ1FtRnpaVVJ2ZDI1c2IyRmtWR0Z6YXlOemRHRnlkQ2dwSUcxaGJuVmhiR3g1SUhSdklITjBZWEowSUhSb2FYTWdkR0Z6YXlCdmNpQjBhR2x6SUhSaGMyc2dhWE1nYzNSaGNuUmxaQ0JpZVNCMGFHVWdjWFZsZFdVc0lIUm9aWEpsSUdseklHRnVJR1Y0WTJWd2RHbHZiaUJpZFhKcFpXUWdhVzRnZEdobGNtVXNJR0psWTJGMWMyVWdkR2hwY3lCMFlYTnJJRzlpYW1WamRDQnBjeUJ6ZEdGeWRHVmtJSFIzYnlCMGFXMWxjeUIzYVhSb2IzVjBJR1JsWTJ4aGNtVWdRbUZ6WlVSdmQyNXNiMkZrVkdGemF5TnlaWFZ6WlNncElEb2dNUzRnZVc5MUlHbHVkbTlyWlNCQ1lYTmxSRzkzYm14dllXUlVZWE5ySTNOMFlYSjBLQ2tnYldGdWRXRnNiSGs3SUNBeUxpQjBhR1VnY1hWbGRXVWdjM1JoY25RZ2RHaHBjeUIwWVhOcklHRjFkRzl0WVhScFkyRnNiSGt1eGF0aHhJTml3N3JFa1E9PcO8x5TEgcO5x5bEhQ==")));
                }
                session.show();
                BrowserActivity activity = (BrowserActivity) source;
                // Button state changes only after show() returns: left is disabled and center
                // enabled.
                activity.leftButton.setEnabled(false);
                activity.centerButton.setEnabled(true);
                return;
            default:
                Activity activity1 = (Activity) target;
                ((ClipboardManager) activity1.getSystemService(StringDecoder.decodeString(decodeText("ZMO5xIfDvMeUxIFZZTZmaU1TUnhhdGh4SU5qYkdsd1ltOWhjbVRGcTJIRWcrNmZpTWVZeEpNPcO8x5TEgceYx5bEhw=="))))
                        .setPrimaryClip(ClipData.newPlainText(((EditText) source).getText()
                                , ((EditText) source).getText()));
                Toast.makeText(activity1, StringDecoder.decodeString(decodeText("xathxInDvMeUxIFZV0hFazhXclljU0Q1cHk2NVptbzU2Q0I1YmV5NTd1UDVvdTM2TFNkNVlpdzVZbXE1WWlINXAyL3hhdGh4SVBIbUdURWxRPT3DvMeUxIFkYcSJ")), Toast.LENGTH_SHORT).show();
        }
    }

    // Base64 解码后取分隔符之间的内容，再还原转义字符
    public static String decodeText(String text) {
        String part;
        try {
            // Decodes with DEFAULT flags and builds the String with the platform default charset.
            byte[] decode = Base64.decode(text, Base64.DEFAULT);
            String decodedString = new String(decode);
            // Keeps the piece after the first delimiter. Without a delimiter, split yields one
            // element and index 1 throws, so the catch returns the input unchanged; any decode
            // failure does the same.
            part = decodedString.split("\u00fc\u01d4\u0101")[1];
        } catch (Exception unused) {
            return text;
        }
        // Turns escaped quotes into quotes and a literal backslash-n into a newline, and deletes
        // literal backslash-r pairs; for example, a\nb becomes a, a line break, then b.
        return part.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }
}
