/*
 * A plain state holder for a popup menu: its anchor, info text, window callback and visibility.
 */
package app.browser;

import android.view.View;
import android.view.Window;

public class PopupMenuHelper {
    public View anchor;
    public CharSequence menuInfo;
    public Window.Callback callback;
    public boolean visible;
}
