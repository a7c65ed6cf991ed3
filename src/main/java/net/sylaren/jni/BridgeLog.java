/*
 * Process-wide logger instance that forwards formatted messages to SimpleLog, and prints exception
 * stack traces to standard error only when the caller passes true.
 */
package net.sylaren.jni;

import net.gdface.utils.SimpleLog;

/**
 * JNI桥接层日志
 */
public class BridgeLog {
    public static final BridgeLog BRIDEG_LOGGER = new BridgeLog();
    private BridgeLog(){}
    /** 输出日志,{@code format}中的{}依次由{@code args}替换 */
    public void log(String format, Object... args) {
        SimpleLog.log(format, args);
    }
    /** {@code trace}为true时输出异常堆栈 */
    public void logTrace(boolean trace, Throwable e) {
        if(trace){
            e.printStackTrace();
        }
    }
}
