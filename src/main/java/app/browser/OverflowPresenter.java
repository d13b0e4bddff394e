/*
 * A plain holder that ties an overflow menu to its view, its popup and a pending open runnable.
 */
package app.browser;

import android.view.View;

import app.menu.OverflowMenu;

public class OverflowPresenter {
    public OverflowMenu menu;
    public View menuView;
    public PopupHelper overflowPopup;
    public Runnable postedOpenRunnable;
}
