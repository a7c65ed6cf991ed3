/*
 * Default config provider reporting concurrency 0, plus a null-safe toString helper that prints a
 * provider's class name and concurrency.
 */
package net.sylaren.zyfsdk;

import net.gdface.utils.SimpleLog;

/**
 * 配置提供者默认实现
 */
public class DefaultZyfAndroidConfig implements ZyfAndroidConfigProvider {

    @Override
    public int getConcurrency(){
        // A value of 0 fails the concurrency > 0 check in FaceApiZyfAndroid's static block, so no
        // shared lock is created when this value is read there.
        return 0;
    }
    @Override
    public String toString() {
        return toString(this);
    }
    public static final String toString(ZyfAndroidConfigProvider input){
        // A null provider yields the text "null" instead of throwing.
        if(null != input){
            return SimpleLog.logString("{} [concurrency={}]"
                    ,input.getClass().getName(),input.getConcurrency());
        }
        return "null";
    }
}
