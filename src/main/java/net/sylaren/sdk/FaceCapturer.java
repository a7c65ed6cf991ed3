/*
 * Turns video frames into captures without repeats. The feature of each frame's first detected
 * face is compared with the feature of the last captured face. Only a face scoring below the
 * similarity threshold yields a Capture, which carries a JPEG of the whole frame.
 */
package net.sylaren.sdk;

import net.gdface.image.MatType;
import net.gdface.sdk.BaseFaceApiLocal;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.NotFaceDetectedException;

/**
 * 人脸抓拍:从视频帧中检测人脸并提取特征,与上次抓拍的人脸不同时输出人脸及JPEG图像
 */
public abstract class FaceCapturer {
    /** 抓拍结果 */
    public static class Capture {
        /** 抓拍的人脸(含特征) */
        public final CodeInfo face;
        /** 视频帧的JPEG图像 */
        public final byte[] jpeg;
        Capture(CodeInfo face, byte[] jpeg) {
            this.face = face;
            this.jpeg = jpeg;
        }
    }
    /**
     * Feature of the last face returned, shared by capture calls and guarded by their synchronized
     * lock; it is null until the first capture.
     */
    private byte[] lastCode;

    /** @return 默认相似度阈值,与上次抓拍的相似度不低于此值视为同一人 */
    protected abstract double getDefaultSimilarityThreshold();
    /** @return 图像矩阵转换的JPEG */
    protected abstract byte[] matToJpeg(MatType matType, byte[] matData, int width, int height);
    /** @return 产品ID */
    public abstract String getProductID();
    /** @return 人脸识别接口实例 */
    protected abstract BaseFaceApiLocal getFaceapi();

    /**
     * 抓拍一帧
     * @return 抓拍结果,没有人脸或与上次抓拍为同一人时返回null
     */
    public synchronized Capture capture(MatType matType, byte[] matData, int width, int height) {
        final CodeInfo face;
        try {
            face = getFaceapi().detectAndGetCodeInfoMat(matType, matData, width, height, 1)[0];
        } catch (NotFaceDetectedException e) {
            return null;
        }
        // A skipped repeat leaves lastCode unchanged, so each frame is compared with the last face
        // captured, not the last face seen.
        if (null != lastCode
                && getFaceapi().compareCode(lastCode, face.getCode()) >= getDefaultSimilarityThreshold()) {
            return null;
        }
        lastCode = face.getCode();
        return new Capture(face, matToJpeg(matType, matData, width, height));
    }
}
