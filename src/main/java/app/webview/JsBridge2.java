/*
 * Gives page JavaScript a way to call into the app through the WebView. down passes a URL and file
 * name to a FileDownloadTask that runs on the BrowserActivity UI thread. getSource compares a
 * string supplied by the page with two keys produced by decodeText, and sets the global
 * debugEnabled flag when either key matches. openImage accepts a URL and does nothing with it.
 */
package app.webview;

import android.content.Context;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import app.web3.AppGlobals;
import app.web3.BrowserActivity;

import java.util.Locale;

public final class JsBridge2 {

    /**
     * Supplies the Context used by down, which is cast to BrowserActivity, so the holder's context
     * must be that activity or down throws ClassCastException.
     */
    public final WebViewController holder;

    public JsBridge2(WebViewController holder) {
        this.holder = holder;
        tag();
    }

    public static String tag() {
        return "hzre175p02xqtqu0c797p47yw8";
    }

    public static void probe(String a, String b) {
    }

    // Base64-decodes the input, takes the part after the separator and unescapes quotes and line breaks.
    public static String decodeText(String input) {
        String decoded;
        try {
            Locale.getDefault();
            byte[] bytes = Base64.decode(input, Base64.DEFAULT);
            String asString = new String(bytes);
            tag();
            probe("ǖbď", "ǖbď");
            String[] parts = asString.split("ǖbď");
            System.nanoTime();
            // If the separator is missing, split gives a single element and this index throws,
            // which the catch below handles.
            decoded = parts[1];
        } catch (Exception e) {
            tag();
            // Any failure, whether bad Base64 or a missing separator, returns the input unchanged,
            // so plain text passes through as-is.
            return input;
        }

        tag();
        tag();
        decoded = decoded.replace("\\'", "'");
        Locale.getDefault();
        tag();
        probe("\\n", "\\n");
        tag();
        probe("\n", "\n");
        decoded = decoded.replace("\\n", "\n");
        tag();
        probe("\\r", "\\r");
        tag();
        Locale.getDefault();
        decoded = decoded.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        tag();
        return decoded;
    }

    @JavascriptInterface
    public void down(String url, String fileName) {
        Context context = this.holder.context;
        ((BrowserActivity) context).runOnUiThread(new FileDownloadTask(context, fileName, url, 1));
        tag();
    }

    @JavascriptInterface
    public void getSource(String source) {
        tag();
        probe("YsO8xI/HlmLEj3RydWXHlmLEj8eYZMSR", "YsO8xI/HlmLEj3RydWXHlmLEj8eYZMSR");
        String firstKey = decodeText("YsO8xI/HlmLEj3RydWXHlmLEj8eYZMSR");
        // The page string must equal one of the two keys; anything else returns here and leaves
        // debugEnabled untouched.
        if (!firstKey.equals(source)) {
            tag();
            probe("w7zDucSRx5ZixI9mYWxzZceWYsSPY8ecxJM=", "w7zDucSRx5ZixI9mYWxzZceWYsSPY8ecxJM=");
            String secondKey = decodeText("w7zDucSRx5ZixI9mYWxzZceWYsSPY8ecxJM=");
            if (!secondKey.equals(source)) {
                return;
            }
        }

        // Matching the first key sets debugEnabled to true, while matching only the second sets it
        // to false.
        AppGlobals.debugEnabled = firstKey.equals(source);
        tag();
    }

    @JavascriptInterface
    public void openImage(String url) {
        tag();
    }
}
