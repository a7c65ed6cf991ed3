/*
 * Holds the Android Context in a static field for callers such as
 * DefaultZyfLicenseManager.getNativeID. setContext must run before any getContext call.
 */
package net.sylaren.zyfsdk;

import android.content.Context;

import net.gdface.utils.Assert;

public class SdkRuntime {
    private SdkRuntime(){

    }
    private static Context context;
    /**
     * 获取android Context,初始化时从此处read-only获取
     * @return context
     */
    public static Context getContext() {
        if(context == null){
            throw new IllegalStateException(
                    "UNINITIALIZED Context,please call SdkRuntime.setContext(Context) firstly");
        }
        return context;
    }
    /**
     * 设置android Context
     * @param context android Context
     */
    public static void setContext(Context context) {
        // Rejects null, so once a context is set, getContext no longer throws.
        Assert.notNull(context,"context");
        SdkRuntime.context = context;
    }
}
