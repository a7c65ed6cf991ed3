// Stand-in for net.gdface.sdk.NotFaceDetectedException of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

/** 检测到的人脸数量少于要求 */
public class NotFaceDetectedException extends Exception {
    private static final long serialVersionUID = 1L;
    public NotFaceDetectedException(int faceCount, int required) {
        super(String.format("%d face(s) detected, %d required", faceCount, required));
    }
}
