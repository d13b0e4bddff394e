/*
 * invoke calls a method reflectively and returns null when it throws, which is the same value a
 * void method returns.
 */
package camera;

import java.lang.reflect.Method;

public final class FlashReflection {

    public static Object target;
    public static Method method;

    public static Object invoke(Method m, Object target, Object[] args) {
        try {
            return m.invoke(target, args);
        } catch (Exception e) {
            return null;
        }
    }
}
