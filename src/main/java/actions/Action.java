/*
 * A single callback type whose run method performs one action with no arguments and no result.
 */
package actions;

public interface Action {
    void run();
}
