/*
 * Holds one MenuCallback reference and nothing else.
 */
package app.menu;

public class OverflowMenu {
    public MenuCallback callback;
}
