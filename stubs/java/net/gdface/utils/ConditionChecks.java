// Stand-in for net.gdface.utils.ConditionChecks of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

import java.lang.reflect.Constructor;

/** 条件检查,不满足时抛出指定类型的异常(通过反射构造) */
public class ConditionChecks {
    private ConditionChecks(){}
    private static <X extends Throwable> X create(Class<X> exceptionClass, Object[] args, Class<?>... types) {
        try {
            for (Constructor<?> c : exceptionClass.getConstructors()) {
                Class<?>[] p = c.getParameterTypes();
                if (p.length == types.length && p[0] == String.class
                        && (p.length == 1 || p[1].isAssignableFrom(types[1]))) {
                    return exceptionClass.cast(c.newInstance(args));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("NO matched constructor of " + exceptionClass.getName());
    }
    public static <X extends Throwable> void checkTrue(boolean b, Class<X> exceptionClass, String message)
            throws X {
        if (!b) {
            throw create(exceptionClass, new Object[]{message}, String.class);
        }
    }
    public static <X extends Throwable> void checkTrue(boolean b, Class<X> exceptionClass, String format,
            Object... args) throws X {
        if (!b) {
            throw create(exceptionClass, new Object[]{String.format(format, args)}, String.class);
        }
    }
    public static <X extends Throwable> void checkTrue(boolean b, Class<X> exceptionClass, Enum<?> status,
            String message) throws X {
        if (!b) {
            throw create(exceptionClass, new Object[]{message, status}, String.class, status.getClass());
        }
    }
}
