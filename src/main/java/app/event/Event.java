/*
 * An empty type with no state, so its instances differ only by identity.
 */
package app.event;

public class Event {
}
