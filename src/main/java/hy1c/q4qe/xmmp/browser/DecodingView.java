/*
 * View on top of BaseView whose constructor only passes through to the parent. It also has a
 * static decode helper: Base64 text is split on a separator, the second segment is kept, and its
 * escaped quotes, newlines and carriage returns are resolved. FlashlightActivity holds an instance
 * of it as cameraView.
 */
package hy1c.q4qe.xmmp.browser;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import widget.BaseView;

import java.util.Collections;

public class DecodingView extends BaseView{


    public static String messagesuccessed() {
        return "fyto8fci8h7oerho84mgjm6my2zai7c5kzrsp";
    }
    // Base64-decodes the input, keeps the text after the separator and unescapes it
    public static String decode(String str) {
        try {
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            Collections.emptySet();
            // Bytes are turned into text with the platform default charset.
            String text = new String(data);
            messagesuccessed();
            traceCall("ǔǘē", "ǔǘē");
            String[] parts = text.split("ǔǘē");
            VelocityTracker.obtain();
            // Only the second segment survives. If the separator is absent, parts[1] throws and
            // the catch hands back the original input, as it does for invalid Base64.
            str = parts[1];
        } catch (Exception e) {
            messagesuccessed();
            return str;
        }
        System.nanoTime();
        messagesuccessed();
        SystemClock.elapsedRealtime();
        messagesuccessed();
        Collections.emptyList();
        // Escaped quotes are restored before newlines are expanded, and literal \r is dropped
        // last.
        str = str.replace("\\'", "'");
        System.currentTimeMillis();
        messagesuccessed();
        Resources.getSystem();
        messagesuccessed();
        Thread.currentThread();
        str = str.replace("\\n", "\n");
        messagesuccessed();
        messagesuccessed();
        traceCall("", "");
        String parts = str.replace("\\r", "");
        SystemClock.elapsedRealtime();
        messagesuccessed();
        return parts;
    }
    public static void traceCall(java.lang.String str, java.lang.String messagesuccessed) {
    }

    public DecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        messagesuccessed();


    }



}
