package app.browser;

import app.menu.OverflowMenu;

public class OverflowPresenter {
    public OverflowMenu menu;
    public Object menuView;
    public PopupHelper overflowPopup;
    public Runnable postedOpenRunnable;
}
