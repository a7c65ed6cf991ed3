// Stand-in for net.gdface.sdk.ContextLoader of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

/** FaceApi环境上下文 */
public class ContextLoader {
    private ContextLoader(){}
    /** 上下文字段 */
    public enum ContextField {
        /** FaceApi实例 */
        INSTANCE,
        /** 授权管理器 */
        LICENCE_MANAGER
    }
}
