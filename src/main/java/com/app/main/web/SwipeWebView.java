/*
 * Touch-routing view built on BaseWebView. Every event first blocks parent interception and is
 * shown to an optional observer listener. On a move, the block is lifted only when the gesture
 * went down left of one fifth of AppUtils.count. The raw X saved on the down event is the state
 * that links the down and move cases. Horizontal scrollability comes from the view's own scroll
 * metrics, and a static helper turns a Base64 payload into unescaped text.
 */
package com.app.main.web;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import app.web2.AppUtils;

import app.web3.BrowserActivity;

import hy1c.q4qe.xmmp.browser.BaseWebView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SwipeWebView extends BaseWebView
{

    /**
     * Raw screen X of the latest primary ACTION_DOWN; every later ACTION_MOVE reads it until the
     * next down replaces it.
     */
    public float touchDownX;

    /**
     * Observer set by setOnTouchListenerWebview and called before the switch on every event; its
     * return value is ignored, so it can watch events but cannot consume them.
     */
    public OnTouchListener touchListener;

    public static void traceCall2(java.lang.String str, java.lang.String messagesuccessed) {
    }

    // Base64-decodes the input, keeps the text after the separator and unescapes it
    public static String decode(String str) {
        try {
            Collections.emptySet();
            byte[] data = Base64.decode(str, Base64.DEFAULT);
            // The decoded bytes are read with the platform default charset.
            String text = new String(data);
            messagesuccessed();
            traceCall2("\u01da\u00fa\u0115", "\u01da\u00fa\u0115");
            String[] parts = text.split("\u01da\u00fa\u0115");
            Locale.getDefault();
            // Only the second segment is kept. Input without the separator makes parts[1] throw,
            // and the catch then returns the original, still-encoded string; invalid Base64 ends
            // the same way.
            str = parts[1];
        } catch (Exception e) {
            messagesuccessed();
            return str;
        }
        Runtime.getRuntime();
        messagesuccessed();
        traceCall2("\\'", "\\'");
        messagesuccessed();
        SystemClock.elapsedRealtime();
        // The unescapes run in this order: \' becomes a quote, a literal \n becomes a newline,
        // then a literal \r is dropped. For example, a\'b\r\n ends as a'b followed by a newline.
        str = str.replace("\\'", "'");
        Thread.currentThread();
        messagesuccessed();
        VelocityTracker.obtain();
        messagesuccessed();
        traceCall2("\n", "\n");
        str = str.replace("\\n", "\n");
        Resources.getSystem();
        messagesuccessed();
        Executors.defaultThreadFactory();
        messagesuccessed();
        TimeUnit.values();
        String parts = str.replace("\\r", "");
        Thread.yield();
        messagesuccessed();
        return parts;
    }

    public static String messagesuccessed() {
        return "gp7wniflu864v9fwgmavem81ydng8i5kg3hqpip3m";
    }

    /**
     * Takes the activity but keeps no reference to it.
     */
    public void setWebViewPage(final BrowserActivity activity){
        messagesuccessed();

    }
    public void setParent(int parent) {
        messagesuccessed();
    }
    public void setOnTouchListenerWebview(OnTouchListener listener) {
        touchListener = listener;
        messagesuccessed();
    }

    public SwipeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        messagesuccessed();
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        messagesuccessed();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        // Blocks ancestors from intercepting by default; only the move case below can lift the
        // block.
        requestDisallowInterceptTouchEvent(true);
        if(touchListener != null) touchListener.onTouch(this,motionEvent);
        // getAction() is unmasked, so secondary-pointer actions carry an index, match neither case
        // and leave the block in place, as do up and cancel.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = motionEvent.getRawX();
                break;
            // With AppUtils.count at 1080 the threshold is 216: a gesture that went down at x 100
            // passes false and lets parents intercept, while one at x 500 keeps them blocked.
            case MotionEvent.ACTION_MOVE:
                // Parents may intercept only swipes that start near the left edge
                requestDisallowInterceptTouchEvent(touchDownX >= AppUtils.count *1.0f / 5);
                break;
        }



        // The event always reaches the WebView afterwards, whatever the observer did.
        return super.dispatchTouchEvent(motionEvent);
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
        // The scrollable distance is the total content width minus the visible width.
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // Zero means the content fits, so neither direction can scroll.
        if (range == 0) {
            return false;
        }
        if (direction < 0) {
            return offset > 0;
        } else {
            // With range 500 and offset 499 this returns false, so the last pixel before the end
            // already counts as the right edge.
            return offset < range - 1;
        }
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        messagesuccessed();
    }

}
