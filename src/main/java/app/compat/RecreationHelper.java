/*
 * Looks up ActivityThread's performStopActivity by reflection when the class loads, once in its
 * three-argument form and once in its two-argument form. Each method that is found is made
 * accessible.
 */
package app.compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/** ActivityThread's stop methods, looked up once; null when absent. */
public final class RecreationHelper {
    public static Method stopActivityThreeArgs;
    public static Method stopActivityTwoArgs;

    static {
        Class<?> thread = null;
        try {
            // If this lookup fails, thread stays null. Each find call below then throws inside its
            // try, so both fields end up null.
            thread = Class.forName("android.app.ActivityThread");
        } catch (Throwable ignored) {
        }
        stopActivityThreeArgs = find(thread, IBinder.class, boolean.class, String.class);
        stopActivityTwoArgs = find(thread, IBinder.class, boolean.class);
    }

    static Method find(Class<?> thread, Class<?>... types) {
        try {
            Method method = thread.getDeclaredMethod("performStopActivity", types);
            // This lifts Java access checks so that callers can invoke the non-public method.
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
