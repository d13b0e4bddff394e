/*
 * An immutable event carrying a single integer code.
 */
package app.web2;

public final class AnalyticsEvent {
    public final int code;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
