/*
 * applyColor sets one colour on the top bar view and on the window's status bar; textSize is a
 * shared static that starts at 100.
 */
package display;

import app.main.R;
import app.web3.BrowserActivity;

public final class ColorHelper {
    public static int textSize = 100;

    public static void applyColor(BrowserActivity activity, int color) {
        activity.findViewById(R.id.topBar).setBackgroundColor(color);
        activity.getWindow().setStatusBarColor(color);
    }
}
