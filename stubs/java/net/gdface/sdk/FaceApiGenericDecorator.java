// Stand-in for net.gdface.sdk.FaceApiGenericDecorator of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

/** FaceApi实例的泛型接口封装 */
public class FaceApiGenericDecorator {
    private final BaseFaceApiLocal delegate;
    public FaceApiGenericDecorator(BaseFaceApiLocal delegate) {
        this.delegate = delegate;
    }
}
