// Stand-in for net.gdface.sdk.FaceApiContext of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.util.Map;

/** FaceApi环境上下文提供者,通过ServiceLoader加载 */
public interface FaceApiContext {
    Map<ContextLoader.ContextField, Object> getContext();
}
