/*
 * Exposes FaceApiZyfAndroid's static, unmodifiable CONTEXT map, holding its singleton and license
 * manager, through FaceApiContext.
 */
package net.sylaren.zyfsdk;

import java.util.Map;

import net.gdface.sdk.ContextLoader;
import net.gdface.sdk.FaceApiContext;

/** 提供FaceApi环境上下文 */
public class FaceApiZyfContext implements FaceApiContext {

    @Override
    public Map<ContextLoader.ContextField, Object> getContext() {
        return FaceApiZyfAndroid.CONTEXT;
    }

}
