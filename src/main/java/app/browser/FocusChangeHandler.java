/*
 * Reacts to focus changes in one of two ways, chosen by kind. Kind 0 passes the change on to the
 * SearchView's stored listener O. Any other kind updates a BrowserActivity's address bar. That bar
 * is cleared when it gains focus and the active pane has a URL. When it loses focus, the bar shows
 * the page title and the soft keyboard is hidden using the focused view's window token. decodeText
 * unpacks strings the same way as in ClickDispatcher but splits on a different delimiter.
 */
package app.browser;

import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.web3.BrowserActivity;
import app.web3.StringDecoder;
import hy1c.q4qe.xmmp.browser.BaseWebView;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final int kind;
    public final KeyEvent.Callback owner;

    public FocusChangeHandler(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.owner = callback;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (kind) {
            case 0:
                SearchView searchView = (SearchView) owner;
                View.OnFocusChangeListener onFocusChangeListener = searchView.O;
                // With no stored listener the change is silently dropped.
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                    return;
                }
                return;
            default:
                BrowserActivity browserActivity = (BrowserActivity) owner;
                ViewGroup viewGroup = browserActivity.currentView;
                // Without a current view nothing changes, whether focus is gained or lost.
                if (viewGroup != null) {
                    if (hasFocus) {
                        // The pane is chosen by the current view's type: x5WebPane when it is a
                        // BaseWebView, systemWebPane otherwise.
                        if (viewGroup instanceof BaseWebView ? browserActivity.x5WebPane.getUrl() != null : browserActivity.systemWebPane.getUrl() != null) {
                            browserActivity.addressBar.setText("");
                        }
                    } else {
                        String title = (viewGroup instanceof BaseWebView ? browserActivity.x5WebPane.getTitle() : browserActivity.systemWebPane.getTitle());
                        // A null title, or one of at most 14 characters, is set as it is.
                        if (title == null || title.length() <= 14) {
                            browserActivity.addressBar.setText(title);
                        } else {
                            TextView textView = browserActivity.addressBar;
                            StringBuilder sb = new StringBuilder();
                            // A 20-character title becomes its first 14 characters plus "...", 17
                            // characters in all.
                            sb.append(title.subSequence(0, 14));
                            sb.append("...");
                            textView.setText(sb.toString());
                        }
                        ((InputMethodManager) browserActivity.getSystemService(StringDecoder.decodeString
                                (FocusChangeHandler.decodeText("Y2HEjcWrZcSNeDViRnE4U0x4YXRoeElOcGJ" +
                                        "uQjFkRjl0WlhSb2IyVEZxMkhFZzJISG1NU0zFq2XEjcO5xavEjw==")))).hideSoftInputFromWindow
                                (view.getWindowToken(), 0);
                    }
                    return;
                }
                return;
        }
    }

    // Base64 解码后取分隔符之间的内容，再还原转义字符
    public static String decodeText(String str) {
        String part;
        try {
            byte[] decode = Base64.decode(str, Base64.DEFAULT);
            String str2 = new String(decode);
            // Uses its own delimiter; input lacking it, or failing to decode, is returned
            // unchanged through the catch.
            part = str2.split("\u016be\u010d")[1];
        } catch (Exception unused) {
            return str;
        }
        // Restores quotes and newlines and drops literal backslash-r pairs, as in ClickDispatcher.
        return part.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    }
}
