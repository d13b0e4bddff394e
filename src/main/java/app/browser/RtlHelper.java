/*
 * Reports whether a view's resolved layout direction is right to left.
 */
package app.browser;

import android.view.View;

public final class RtlHelper {
    public static boolean isRtl(View v) {
        return v.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
