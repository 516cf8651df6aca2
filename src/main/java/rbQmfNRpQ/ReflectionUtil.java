package rbQmfNRpQ;

import java.lang.reflect.Method;

/**
 * Calls a method found by reflection.
 */
public final class ReflectionUtil {
    public static Object invoke(Method method, Object target, Object[] args) throws Exception {
        return method.invoke(target, args);
    }
}
