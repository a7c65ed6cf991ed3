/*
 * Implements the local face API on Android by forwarding detection, feature extraction, comparison
 * and mask checks to pooled ZyfAndroidArmBridge instances. Each native call borrows a bridge from
 * poolWrap, applies runtime parameters from sdkRuntime, runs, and returns the bridge in a finally
 * block. Detection writes into a per-thread int buffer in FDDATA_LEN-sized records, which the
 * bridge turns into NativeFaceInfo objects with an angle attached. Bitmap entry points first
 * convert the image to an RGB matrix. The static initializer loads the bridge class, sets up an
 * optional concurrency lock and publishes the context map, and pool configuration has to be set
 * before the SDK initializes.
 */
package net.sylaren.zyfsdk;

import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FDDATA_BYTES;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FDDATA_LEN;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FEATURE_BYTES;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.MAX_FACE_COUNT;

import android.graphics.Bitmap;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.sylaren.akcore.LicenseManager;
import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.jni.BaseJniBridge;
import net.sylaren.jni.BridgePool;
import net.gdface.image.BaseLazyImage;
import net.gdface.image.ImageErrorException;
import net.gdface.image.LazyImage;
import net.gdface.image.MatType;
import net.gdface.sdk.BaseFaceApiLocal;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.ContextLoader;
import net.gdface.sdk.FaceApiGenericDecorator;
import net.gdface.sdk.NotFaceDetectedException;
import net.gdface.sdk.fse.FeatureSe;
import net.gdface.utils.ShareLock;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

public class FaceApiZyfAndroid extends BaseFaceApiLocal{
    /**
     * Reused per thread so detection does not allocate on each call. Face i occupies ints
     * i*FDDATA_LEN up to (i+1)*FDDATA_LEN, and only the first count records reported by detect are
     * read.
     */
    private static final ThreadLocal<int[]> faceBuffer = new ThreadLocal<int[]>(){
        @Override
        protected int[] initialValue() {
            // facepos: 最多8个人脸,每个人脸228个int
            return new int[MAX_FACE_COUNT * FDDATA_LEN];
        }
    };
    /**
     * Must stay above INSTANCE because static fields initialize in text order and constructing
     * INSTANCE builds poolWrap from this value. Declared below it, the pool would receive null.
     */
    private static GenericObjectPoolConfig poolConfig = new GenericObjectPoolConfig();
    private static final FaceApiZyfAndroid INSTANCE = new FaceApiZyfAndroid();
    private static final FaceApiGenericDecorator GENERIC_INSTANCE
    = new FaceApiGenericDecorator(INSTANCE);
    /**
     * Filled once in the static block below and wrapped as unmodifiable. FaceApiZyfContext hands
     * it out.
     */
    static final Map<ContextLoader.ContextField, Object> CONTEXT;
    static{
        // 加载类
        try {
            // Loads and initializes ZyfAndroidArmBridge before its CONFIG is read. A missing class
            // turns into ExceptionInInitializerError and fails this class's initialization.
            Class.forName(ZyfAndroidArmBridge.class.getName());
        } catch (ClassNotFoundException e) {
            throw new ExceptionInInitializerError(e);
        }
        final int concurrency = ZyfAndroidArmBridge.CONFIG.getConcurrency();
        // Only a positive concurrency creates the shared lock. Zero or a negative value leaves
        // concurrentLock untouched.
        if(concurrency > 0){
            // 初始化并发锁
            concurrentLock = new ShareLock(concurrency);
        }
        //初始化环境上下文
        HashMap<ContextLoader.ContextField, Object> m = new HashMap<ContextLoader.ContextField, Object>();
        // getInstance() is already non-null here, because INSTANCE is declared and initialized
        // above this block.
        m.put(ContextLoader.ContextField.INSTANCE, getInstance());
        m.put(ContextLoader.ContextField.LICENCE_MANAGER, licenseManager());
        CONTEXT = Collections.unmodifiableMap(m);
    }

    /**
     * Pool of native bridges shared by every call on this instance. Each applyInstance below is
     * paired with returnInstance in a finally block.
     */
    private final BridgePool<ZyfAndroidArmBridge> poolWrap
    = new BridgePool<>(ZyfAndroidArmBridge.class,poolConfig);
    public final net.sylaren.jni.SdkRuntime sdkRuntime = new net.sylaren.jni.SdkRuntime(ZyfRuntimeParam.class);
    protected FaceApiZyfAndroid() {
        // Publishes fixed buffer sizes and the SDK version in the inherited capacity map.
        // WEAR_MASK advertises the check implemented by nativeWearMask.
        Map<String,String> c = this.capacity;
        c.put("FDDATA_SIZE", Integer.toString(FDDATA_BYTES));
        c.put("FDMAX_FACE_COUNT", Integer.toString(MAX_FACE_COUNT));
        c.put("FEATURE_SIZE", Integer.toString(FEATURE_BYTES));
        c.put("SDK_VERSION",ZyfAndroidArmBridge.SDK_VERSION);
        c.put("WEAR_MASK",Boolean.toString(true));

    }
    /**
     * 获取API实例
     * @return
     */
    public static FaceApiZyfAndroid getInstance(){
        return INSTANCE;
    }

    /**
     * 返回泛型接口实例
     * @return
     */
    public static FaceApiGenericDecorator getGenericInstance(){
        return GENERIC_INSTANCE;
    }
    /**
     * 获取SDK授权管理器
     * @return
     */
    public static LicenseManager licenseManager(){
        return ZyfAndroidArmBridge.LICENSE_MANAGER;
    }

    @Override
    protected MatType getNativeMatrixType() {
        // Native calls receive RGB matrices, and the Bitmap helpers below request this type from
        // BaseLazyImage.
        return MatType.RGB;
    }

    @Override
    protected double nativeCompareCode(byte[] code1, byte[] code2)  {
        final ZyfAndroidArmBridge instance = poolWrap.applyInstance();
        try {
            return instance.compareFeature(code1, code2);
        } finally {
            poolWrap.returnInstance(instance);
        }
    }
    @Override
    protected void nativeDetectFace(MatType matType, byte[] imgMatrix, int width, int height, List<CodeInfo> faceInfo){
        // Delegates with detectMod 0.
        nativeDetectFace(matType, imgMatrix, width, height, faceInfo, 0);
    }
    @Override
    protected byte[] nativeGetFaceFeature(MatType matType, byte[] imgMatrix, int width, int height, CodeInfo faceInfo)
             {
        final ZyfAndroidArmBridge instance = poolWrap.applyInstance();
        try {
            // A null faceInfo fails with NullPointerException before any native call. Only
            // threadNumber is applied here, unlike detection, which also sets minFaceSize.
            final NativeFaceInfo nativeFaceInfo = instance.toNative(
                    Preconditions.checkNotNull(faceInfo,"faceInfo is null"));
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.threadNumber.name());
            return instance.getFeature(matType,imgMatrix, width, height, nativeFaceInfo.nativeData);
        } finally {
            poolWrap.returnInstance(instance);
        }
    }
    @Override
    protected void nativeDetectFace(MatType matType, byte[] imgMatrix, int width, int height, List<CodeInfo> faceInfo, int detectMod) {
        // The thread-local buffer is fetched before a bridge is borrowed. detect fills it and
        // returns the face count.
        final int[] fb = faceBuffer.get();
        final ZyfAndroidArmBridge instance = poolWrap.applyInstance();
        try {
            // Both runtime parameters are pushed onto the borrowed bridge before detect, so a
            // bridge reused from the pool picks up the current settings.
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.threadNumber.name());
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.minFaceSize.name());
            final int num = instance.detect(matType, imgMatrix, width, height,detectMod,fb);
            // Results are appended to faceInfo without clearing existing entries. With three
            // faces, the records start at offsets 0, FDDATA_LEN and 2*FDDATA_LEN.
            for(int i=0;i< num;i++){
                NativeFaceInfo nativeFaceInfo = instance.makeNativeFaceInfo(fb, i*FDDATA_LEN);
                nativeFaceInfo.setAngle(instance.getAngle(matType, imgMatrix, width, height, fb, i*FDDATA_LEN));
                faceInfo.add(nativeFaceInfo);
            }
        } finally {
            poolWrap.returnInstance(instance);
        }
    }
    private NativeFaceInfo getMaxFaceInFacePos(ZyfAndroidArmBridge instance, MatType matType, byte[] imgMatrix,
                                               int width, int height, int[] pFacePos, int faceNum) {
        // Returns null when detect reported no faces or a non-positive count.
        if(faceNum<=0){
            return null;
        }
        int maxOffset= 0;
        int maxArea = 0;
        for (int i = 0; i < faceNum; i++) {
            final int offset = i*FDDATA_LEN;
            // Uses the NativeFaceInfo.FieldIndex layout (0 top, 1 bottom, 2 left, 3 right), so
            // area = (right-left)*(bottom-top). For example, top 10, bottom 110, left 20 and right
            // 100 give 80*100 = 8000.
            final int area =(pFacePos[offset+3]-pFacePos[offset+2])*(pFacePos[offset+1]-pFacePos[offset+0]);
            // The strict comparison keeps the earliest face on ties. If no area is positive, the
            // first face at offset 0 is chosen.
            if(maxArea<area){
                maxArea = area;
                maxOffset = offset;
            }
        }
        // Only the winning face gets a NativeFaceInfo and a native angle call.
        final NativeFaceInfo nativeFaceInfo = instance.makeNativeFaceInfo(pFacePos,maxOffset);
        nativeFaceInfo.setAngle(instance.getAngle(matType, imgMatrix, width,
                height, pFacePos, maxOffset));
        return nativeFaceInfo;
    }

    @Override
    protected NativeFaceInfo nativeDetectMaxFace(MatType matType, byte[] imgMatrix, int width, int height, int detectMod) {

        final ZyfAndroidArmBridge instance = poolWrap.applyInstance();
        try {
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.threadNumber.name());
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.minFaceSize.name());
            // Same thread-local buffer as nativeDetectFace. It is fully consumed by
            // getMaxFaceInFacePos before the bridge is returned.
            final int[] pFacePos = faceBuffer.get();
            final int faceNum = instance.detect(matType, imgMatrix, width, height,detectMod,pFacePos);

            return getMaxFaceInFacePos(instance,matType, imgMatrix, width, height,pFacePos,faceNum);
        } finally {
            poolWrap.returnInstance(instance);
        }
    }

    public NativeFaceInfo detectMaxFace(Bitmap bitmap, int detectMod) {
        try {
            // Converts the Bitmap to the native RGB matrix. Image errors are rethrown as unchecked
            // RuntimeException.
            final BaseLazyImage lazyImg = BaseLazyImage.getLazyImageFactory().create(bitmap);
            final byte[] matrix = lazyImg.getMatrixData(this.getNativeMatrixType());
            return nativeDetectMaxFace(this.getNativeMatrixType(),matrix,bitmap.getWidth(),bitmap.getHeight(),detectMod);
        } catch (ImageErrorException e) {
            throw new RuntimeException(e);
        }
    }

    public List<CodeInfo> detectFace(Bitmap bitmap, int detectMod) {
        try {
            final BaseLazyImage lazyImg = BaseLazyImage.getLazyImageFactory().create(bitmap);
            final byte[] matrix = lazyImg.getMatrixData(this.getNativeMatrixType());
            // A fresh list is created on each call, so results never mix with earlier detections.
            List<CodeInfo> faceInfo = new ArrayList<CodeInfo>();
            nativeDetectFace(this.getNativeMatrixType(),matrix,bitmap.getWidth(),bitmap.getHeight(),faceInfo,detectMod);
            return faceInfo;
        } catch (ImageErrorException e) {
            throw new RuntimeException(e);
        }
    }

    public List<CodeInfo> getCodeInfo(Bitmap bitmap, int faceNum, List<CodeInfo> facePos) throws NotFaceDetectedException {
        // Wraps the Bitmap in a LazyImage and defers to the inherited overload.
        return getCodeInfo(LazyImage.create(bitmap), faceNum, facePos);
    }

    public CodeInfo getCodeInfo(Bitmap bitmap, CodeInfo facePos)  {
        return getCodeInfo(LazyImage.create(bitmap), facePos);
    }

    public CodeInfo[] detectAndGetCodeInfo(Bitmap bitmap, int faceNum) throws NotFaceDetectedException {
        try {
            // Unlike the overloads above, the image is opened here. Errors raised while creating
            // or opening it are rethrown as RuntimeException.
            return detectAndGetCodeInfo(LazyImage.create(bitmap).open(), faceNum);
        } catch (ImageErrorException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
    protected Boolean nativeWearMask(MatType matType, byte[] imgMatrix, int width, int height, CodeInfo faceInfo) {
        final ZyfAndroidArmBridge instance = poolWrap.applyInstance();
        try {
            // Reuses the face's native record from the CodeInfo. Only the thread count is applied
            // before the mask check.
            final NativeFaceInfo nativeFaceInfo = instance.toNative(faceInfo);
            sdkRuntime.setInstanceParam(instance, ZyfRuntimeParam.threadNumber.name());
            return instance.wearMask(matType, imgMatrix, width, height, nativeFaceInfo.nativeData);
        } finally {
            poolWrap.returnInstance(instance);
        }
    }

    @Override
    public void bindNativeInstanceForCurentThread() {
        // Pins a pooled bridge to the calling thread. The detect and feature variants below share
        // this single binding, since one bridge type serves both.
        poolWrap.bindInstanceForCurentThread();
    }
    @Override
    public void unbindNativeInstanceForCurentThread() {
        poolWrap.unbindInstanceForCurentThread();
    }
    @Override
    public void bindNativeDetectInstanceForCurentThread() {
        bindNativeInstanceForCurentThread();
    }
    @Override
    public void unbindNativeDetectInstanceForCurentThread() {
        unbindNativeInstanceForCurentThread();
    }
    @Override
    public void bindNativeFeatureInstanceForCurentThread() {
        bindNativeInstanceForCurentThread();
    }
    @Override
    public void unbindNativeFeatureInstanceForCurentThread() {
        unbindNativeInstanceForCurentThread();
    }
    /**
     * 测试SDK初始化{@code initMills!=null}
     *  时会返回初始化毫秒数<br>
     *  @param initMills 用于返回初始化毫秒数
     *  @return SDK初始化状态
     */
    @Override
    public ProductInitStatus testInit(AtomicLong initMills){
        // Delegates to the shared JNI bridge test. DefaultZyfLicenseManager.validateLicense passes
        // null here.
        return BaseJniBridge.testInit(initMills, ZyfAndroidArmBridge.class);
    }
    /**
     * @return 对象池
     */
    public GenericObjectPool<ZyfAndroidArmBridge> getPool() {
        return poolWrap.getPool();
    }

    @Override
    public FeatureSe getFeatureSe(){
        return ZyfFeatureSe.INSTANCE;
    }
    /**
     * 返回对象池配置，修改配置需要在SDK初始化之前执行
     * @return GenericObjectPoolConfig对象实例
     */
    public static GenericObjectPoolConfig getPoolConfig() {
        return poolConfig;
    }
    /**
     * 设置对象池，修改对象池配置需要在SDK初始化之前执行<br>
     * 默认使用{@link GenericObjectPoolConfig}默认配置创建对象池实例<br>
     * 可通过此接口设置自定义配置，方法应在SDK初始化之前执行<br>
     * poolConfig参数为null时不改变当前对象池配置
     * @param poolConfig
     */
    public static void setPoolConfig(GenericObjectPoolConfig poolConfig) {
        // A null argument is ignored. Otherwise both the static field and INSTANCE's existing pool
        // are updated, because that pool was built with the previous config during class
        // initialization.
        if(null != poolConfig){
            FaceApiZyfAndroid.poolConfig = poolConfig;
            INSTANCE.getPool().setConfig(poolConfig);
        }
    }


}
