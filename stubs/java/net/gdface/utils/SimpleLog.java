// Stand-in for net.gdface.utils.SimpleLog of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

/** 简单日志,格式中的{}依次由参数替换 */
public class SimpleLog {
    private SimpleLog(){}
    public static String logString(String format, Object... args) {
        StringBuilder builder = new StringBuilder();
        int start = 0, i = 0;
        for (int p; (p = format.indexOf("{}", start)) >= 0 && i < args.length; start = p + 2) {
            builder.append(format, start, p).append(args[i++]);
        }
        return builder.append(format.substring(start)).toString();
    }
    public static void log(String format, Object... args) {
        System.out.println(logString(format, args));
    }
}
