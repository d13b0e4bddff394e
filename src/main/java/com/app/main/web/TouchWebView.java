/*
 * Touch-routing view placed directly on the platform WebView, with the same parent-interception
 * rule as the swipe variant. Each event first blocks interception and goes to an optional
 * observer. On a move, interception is allowed again only if the down happened left of a fifth of
 * AppUtils.count. The constructor also makes the view clickable and installs a TouchListener as
 * its regular OnTouchListener, which is separate from the observer field. canScrollHorizontally
 * derives its answer from scroll offset and range, and decode is a static Base64 helper.
 */
package com.app.main.web;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.webkit.WebView;

import app.web2.AppUtils;

import app.web3.BrowserActivity;

import app.browser.TouchListener;

import java.util.Collections;
import java.util.concurrent.Executors;

public class TouchWebView extends WebView
{
    // Base64-decodes the input, keeps the text after the separator and unescapes it
    public static String decode(String str) {
        try {
            Executors.defaultThreadFactory();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            // Bytes become text through the platform default charset.
            String text = new String(data);
            messagesuccessed();
            traceCall("ǔúā", "ǔúā");
            String[] parts = text.split("ǔúā");
            Collections.emptySet();
            // Keeps only the segment after the first separator. A missing separator throws here,
            // and the catch returns the input as it came in; bad Base64 takes the same path.
            str = parts[1];
        } catch (Exception e) {
            messagesuccessed();
            return str;
        }
        Runtime.getRuntime();
        messagesuccessed();
        traceCall("\\'", "\\'");
        messagesuccessed();
        Parcel.obtain();
        // Order matters: escaped quotes are restored first, then literal \n turns into a newline,
        // then literal \r is removed, so x\'y\n becomes x'y on one line followed by a line break.
        str = str.replace("\\'", "'");
        VelocityTracker.obtain();
        messagesuccessed();
        Looper.getMainLooper();
        messagesuccessed();
        traceCall("\n", "\n");
        str = str.replace("\\n", "\n");
        messagesuccessed();
        Thread.yield();
        messagesuccessed();
        Parcel.obtain();
        String parts = str.replace("\\r", "");
        Thread.yield();
        messagesuccessed();
        return parts;
    }
    public static void traceCall(java.lang.String str, java.lang.String messagesuccessed) {
    }
    public static String messagesuccessed() {
        return "g5tur1trxfcqusiyzyuf4ihy14mx38apj8t98a3";
    }
    /**
     * Raw X of the most recent primary down event, compared against the threshold on each move.
     */
    public float touchDownX;

    /**
     * Observer stored by setOnTouchListenerWebview; it sees every event before the WebView does,
     * but what it returns is discarded.
     */
    public OnTouchListener touchListener;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.setClickable(true);  // webView拦截触摸事件，避免传递给父辈元素
        // This listener is registered through View.setOnTouchListener and does not fill
        // touchListener; the observer field stays null until setOnTouchListenerWebview is called.
        this.setOnTouchListener(
                new TouchListener(2,this)
        );
        messagesuccessed();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        messagesuccessed();
    }

    public void setWebViewPage(final BrowserActivity activity){
        messagesuccessed();
    }
    public void setParent(int parent) {
        messagesuccessed();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Interception is blocked at the start of every event; only the move branch can re-allow
        // it.
        requestDisallowInterceptTouchEvent(true);
        if(touchListener != null) touchListener.onTouch(this,motionEvent);
        // Because the action is not masked, secondary-pointer downs and ups fall through both
        // cases.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                break;
            // With AppUtils.count at 720 the cut-off is 144: a down at x 50 lets parents intercept
            // the move, a down at x 300 keeps them out.
            case MotionEvent.ACTION_MOVE:
                // Parents may intercept only swipes that start near the left edge
                requestDisallowInterceptTouchEvent(touchDownX >= AppUtils.count *1.0f / 5);
                break;
        }



        // Handling always continues in the WebView regardless of the observer.
        return super.dispatchTouchEvent(motionEvent);
    }

    public void setOnTouchListenerWebview(OnTouchListener listener) {
        touchListener = listener;
        messagesuccessed();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean canScrollHorizontally(int direction) {
        final int offset = computeHorizontalScrollOffset();
        // The scrollable span is the content width less the visible width; zero means everything
        // fits.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 0;
        } else {
            // A right scroll is reported only while the offset is at least two pixels short of the
            // span, for example offset 398 of span 400.
            return offset < range - 1;
        }

    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        messagesuccessed();
    }

}
