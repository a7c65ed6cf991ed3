// Stand-in for net.gdface.sdk.BaseFaceApiLocal of gdface's faceapi-base (the served versions lack it): only the members this project calls or overrides.
package net.gdface.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.gdface.image.BaseLazyImage;
import net.gdface.image.ImageErrorException;
import net.gdface.image.MatType;
import net.gdface.sdk.fse.FeatureSe;
import net.gdface.utils.ShareLock;
import net.sylaren.akcore.ProductInitStatus;

/**
 * 本地人脸识别接口基类:公共接口把图像转为算法所需的矩阵,调用子类实现的native方法
 */
public abstract class BaseFaceApiLocal {
    /** 并发锁,不为null时限制同时执行的native调用数 */
    protected static ShareLock concurrentLock;
    /** SDK能力描述 */
    protected final Map<String, String> capacity = new HashMap<String, String>();

    protected abstract MatType getNativeMatrixType();
    protected abstract double nativeCompareCode(byte[] code1, byte[] code2);
    protected abstract void nativeDetectFace(MatType matType, byte[] imgMatrix, int width, int height,
            List<CodeInfo> faceInfo);
    protected abstract void nativeDetectFace(MatType matType, byte[] imgMatrix, int width, int height,
            List<CodeInfo> faceInfo, int detectMod);
    protected abstract byte[] nativeGetFaceFeature(MatType matType, byte[] imgMatrix, int width, int height,
            CodeInfo faceInfo);
    protected abstract CodeInfo nativeDetectMaxFace(MatType matType, byte[] imgMatrix, int width, int height,
            int detectMod);
    protected abstract Boolean nativeWearMask(MatType matType, byte[] imgMatrix, int width, int height,
            CodeInfo faceInfo);
    public abstract void bindNativeInstanceForCurentThread();
    public abstract void unbindNativeInstanceForCurentThread();
    public abstract void bindNativeDetectInstanceForCurentThread();
    public abstract void unbindNativeDetectInstanceForCurentThread();
    public abstract void bindNativeFeatureInstanceForCurentThread();
    public abstract void unbindNativeFeatureInstanceForCurentThread();
    /** @return SDK初始化状态,{@code initMills}不为null时返回初始化毫秒数 */
    public abstract ProductInitStatus testInit(AtomicLong initMills);
    public abstract FeatureSe getFeatureSe();

    private static void lock() {
        if (null != concurrentLock) {
            concurrentLock.lock();
        }
    }
    private static void unlock() {
        if (null != concurrentLock) {
            concurrentLock.unlock();
        }
    }
    private byte[] matrixOf(BaseLazyImage image) {
        try {
            return image.getMatrixData(getNativeMatrixType());
        } catch (ImageErrorException e) {
            throw new RuntimeException(e);
        }
    }
    private byte[] feature(MatType matType, byte[] matrix, int width, int height, CodeInfo face) {
        lock();
        try {
            return nativeGetFaceFeature(matType, matrix, width, height, face);
        } finally {
            unlock();
        }
    }
    /** 为{@code faces}中的前{@code faceNum}个人脸(faceNum<=0时全部)提取特征 */
    private List<CodeInfo> codes(MatType matType, byte[] matrix, int width, int height, int faceNum,
            List<CodeInfo> faces) throws NotFaceDetectedException {
        if (faceNum > 0 && faces.size() < faceNum) {
            throw new NotFaceDetectedException(faces.size(), faceNum);
        }
        final List<CodeInfo> result = new ArrayList<CodeInfo>(faceNum > 0 ? faces.subList(0, faceNum) : faces);
        for (CodeInfo face : result) {
            face.setCode(feature(matType, matrix, width, height, face));
        }
        return result;
    }
    /**
     * 检测图像矩阵中的人脸并提取特征
     * @param faceNum 要求的人脸数,<=0时返回所有人脸
     * @throws NotFaceDetectedException 检测到的人脸少于{@code faceNum}
     */
    public CodeInfo[] detectAndGetCodeInfoMat(MatType matType, byte[] matrix, int width, int height, int faceNum)
            throws NotFaceDetectedException {
        final List<CodeInfo> faces = new ArrayList<CodeInfo>();
        lock();
        try {
            nativeDetectFace(matType, matrix, width, height, faces);
        } finally {
            unlock();
        }
        return codes(matType, matrix, width, height, faceNum, faces).toArray(new CodeInfo[0]);
    }
    /** @see #detectAndGetCodeInfoMat(MatType, byte[], int, int, int) */
    public CodeInfo[] detectAndGetCodeInfo(BaseLazyImage image, int faceNum)
            throws NotFaceDetectedException, ImageErrorException {
        return detectAndGetCodeInfoMat(getNativeMatrixType(), image.getMatrixData(getNativeMatrixType()),
                image.getWidth(), image.getHeight(), faceNum);
    }
    /**
     * 为给定位置的人脸提取特征,{@code facePos}为null时先检测人脸
     * @throws NotFaceDetectedException 人脸少于{@code faceNum}
     */
    public List<CodeInfo> getCodeInfo(BaseLazyImage image, int faceNum, List<CodeInfo> facePos)
            throws NotFaceDetectedException {
        final byte[] matrix = matrixOf(image);
        if (null == facePos) {
            return Arrays.asList(detectAndGetCodeInfoMat(getNativeMatrixType(), matrix, image.getWidth(),
                    image.getHeight(), faceNum));
        }
        return codes(getNativeMatrixType(), matrix, image.getWidth(), image.getHeight(), faceNum, facePos);
    }
    /** 为给定位置的人脸提取特征,返回设置了特征码的{@code facePos} */
    public CodeInfo getCodeInfo(BaseLazyImage image, CodeInfo facePos) {
        facePos.setCode(feature(getNativeMatrixType(), matrixOf(image), image.getWidth(), image.getHeight(),
                facePos));
        return facePos;
    }
    /** @return 两个特征码的相似度(0~1) */
    public double compareCode(byte[] code1, byte[] code2) {
        lock();
        try {
            return nativeCompareCode(code1, code2);
        } finally {
            unlock();
        }
    }
    /** @return 给定位置的人脸是否戴口罩 */
    public Boolean wearMask(BaseLazyImage image, CodeInfo faceInfo) {
        final byte[] matrix = matrixOf(image);
        lock();
        try {
            return nativeWearMask(getNativeMatrixType(), matrix, image.getWidth(), image.getHeight(), faceInfo);
        } finally {
            unlock();
        }
    }
}
