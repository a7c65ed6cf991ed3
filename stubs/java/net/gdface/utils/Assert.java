// Stand-in for net.gdface.utils.Assert of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

/** 参数断言 */
public class Assert {
    private Assert(){}
    public static void notNull(Object object, String name) {
        if (null == object) {
            throw new IllegalArgumentException(name + " is null");
        }
    }
    public static void isTrue(boolean expression, String expressionString, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message + ": " + expressionString + " is false");
        }
    }
}
