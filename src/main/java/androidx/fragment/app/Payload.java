/*
 * An empty type with no state, so its instances differ only by identity.
 */
package androidx.fragment.app;

public class Payload {
}
