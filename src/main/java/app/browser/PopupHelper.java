/*
 * Tracks whether a popup is showing. show only sets the flag, and isShowing reports it.
 */
package app.browser;

import android.view.View;

public class PopupHelper {
    public View anchorView;
    public boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public void show(int x, int y, boolean a, boolean b) {
        showing = true;
    }
}
