/*
 * A single-method callback that receives an OverflowMenu in onOpenMenu.
 */
package app.menu;

public interface MenuCallback {
    void onOpenMenu(OverflowMenu menu);
}
