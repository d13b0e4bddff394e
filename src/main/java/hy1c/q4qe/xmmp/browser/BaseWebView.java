/*
 * Base view wrapping the com.tencent.smtt.sdk WebView. Its constructor makes the wrapped inner
 * view clickable and attaches a TouchListener to that inner view. A static helper turns Base64
 * payloads into unescaped text. SwipeWebView extends this class and adds its parent-interception
 * logic on top.
 */
package hy1c.q4qe.xmmp.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;

import com.tencent.smtt.sdk.WebView;

import app.browser.TouchListener;

public class BaseWebView extends WebView
{

    // Base64-decodes the input, keeps the text after the separator and unescapes it
    public static String decode(String str) {
        try {
            Runtime.getRuntime();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            Looper.getMainLooper();
            String text = new String(data);
            messagesuccessed();
            traceCall("ǔúē", "ǔúē");
            String[] parts = text.split("ǔúē");
            System.currentTimeMillis();
            // The text between the first and second separator is kept. A missing separator or bad
            // Base64 throws, and the input is returned unchanged.
            str = parts[1];
        } catch (Exception e) {
            messagesuccessed();
            return str;
        }
        messagesuccessed();
        traceCall("\\'", "\\'");
        messagesuccessed();
        traceCall("'", "'");
        // Escaped quotes are restored, then literal \n becomes a newline, then literal \r is
        // stripped, in that order.
        str = str.replace("\\'", "'");
        Resources.getSystem();
        messagesuccessed();
        SystemClock.elapsedRealtime();
        messagesuccessed();
        traceCall("\n", "\n");
        str = str.replace("\\n", "\n");
        messagesuccessed();
        traceCall("\\r", "\\r");
        messagesuccessed();
        System.nanoTime();
        String parts = str.replace("\\r", "");
        messagesuccessed();
        return parts;
    }

    public static void traceCall(java.lang.String str, java.lang.String messagesuccessed) {
    }
    public static String messagesuccessed() {
        return "ma0mc4gapae9";
    }

    @SuppressLint("SetJavaScriptEnabled")
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // getView() gives the inner view that receives the touches, so clickability and the
        // listener are set there rather than on the wrapper.
        this.getView().setClickable(true);  // webView拦截触摸事件，避免传递给父辈元素
        this.getView().setOnTouchListener(
                new TouchListener(3,this)
        );

        messagesuccessed();
    }



}
