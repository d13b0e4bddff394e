package app.browser;

import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps a touch inside the web view: its parent is asked not to intercept when the touch goes
 * down. Later moves are left to the web view, which lets the parent take drags from the left edge.
 */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public TouchListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (v.getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }
}
