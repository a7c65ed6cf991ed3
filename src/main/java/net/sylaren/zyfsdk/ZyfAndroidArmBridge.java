/*
 * Wraps a native face engine behind an init, use and release cycle. init() gets a license key,
 * either from a license file through a JNA library or from stored key and code parameters. It
 * Base64-decodes the key and passes it to the native init, which fills the shared pHandle used by
 * later engine calls. Detection, feature, comparison, mask and quality calls first convert the
 * image to the RGB or grayscale layout the native function takes, and most of them turn a failing
 * return code into SdkRuntimeException. Each face is a record of FDDATA_LEN ints, unpacked into a
 * NativeFaceInfo with its box and eye points.
 */
package net.sylaren.zyfsdk;

import static com.seltaren.facemodel.SeltaRenEngine.*;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.DEFAULT_DETECT_MIN_FACE_SIZE;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.DEFAULT_THREAD_NUMBER;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FDDATA_LEN;
import static net.gdface.utils.SimpleLog.logString;

import com.google.common.base.Charsets;
import com.google.common.base.Strings;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceLoader;

import net.sylaren.akcore.AuthParameter;
import net.sylaren.akcore.LicenseManager;
import net.sylaren.akcore.LicenseUtils;
import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.jni.BaseJniBridge;
import net.sylaren.jni.BridgeLog;
import net.sylaren.jni.SdkInitException;
import net.sylaren.jni.SdkRuntimeException;
import net.sylaren.sdk.ImageSupport;
import net.sylaren.zyfsdk.NativeFaceInfo.FieldIndex;
import net.sylaren.zyfsdk.jna.Zyfsdk_refineLibrary;
import net.gdface.image.MatType;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.EyeInfo;
import net.gdface.sdk.FAngle;
import net.gdface.sdk.FRect;
import net.gdface.utils.Assert;
import net.gdface.utils.BufferUtils;
import net.gdface.utils.ConditionChecks;

import org.apache.commons.codec.binary.Base64;

/**
 * 通过JNI调用ZYFaceEngine实现的底层桥接类
 *
 */
public class ZyfAndroidArmBridge extends BaseJniBridge {
    /**
     * Resolved once when the class loads; the static block further down logs the chosen
     * configuration.
     */
    public static final ZyfAndroidConfigProvider CONFIG = getConfigProvider();
    /**
     * Takes the first provider in ServiceLoader discovery order; with no registered provider it
     * falls back to DefaultZyfAndroidConfig.
     */
    private static ZyfAndroidConfigProvider getConfigProvider(){
        ServiceLoader<ZyfAndroidConfigProvider> providers = ServiceLoader.load(ZyfAndroidConfigProvider.class);
        Iterator<ZyfAndroidConfigProvider> itor = providers.iterator();
        if(!itor.hasNext()){
            return new DefaultZyfAndroidConfig();
        }
        return itor.next();
    }

    @Override
    public SdkStatus getStatus() {
        return status;
    }

    protected void sdkInit(String licenseFile, String licenseKey, String licenseCode) throws SdkInitException {
    }
    public static final String SDK_VERSION = "ZYFSDK";
    static final String ZYFSDK_PRODUCT_ID = "ZYFSDK_android";

    /**
     * Returns at once when already initialized, so a repeated init never creates a second native
     * handle over the first.
     */
    protected void doSdkInit(String mKey_v2) throws SdkInitException {
        if(SdkStatus.SDK_INIT_OK == this.status){
            return;
        }
        try {
            // The key arrives as Base64 text; the native init receives the decoded raw bytes.
            byte[] bpKeyCode = Base64.decodeBase64(mKey_v2.getBytes(Charsets.UTF_8));
            int flag = ZYInitFace(pHandle, bpKeyCode, SdkRuntime.getContext());
            BridgeLog.BRIDEG_LOGGER.log("ZYInitFace pHandle: [{}]", pHandle[0]);
            // A native return of 0 means success; any other code is mapped through
            // SdkStatus.jniCode and becomes the exception status.
            this.status = (flag == 0) ? SdkStatus.SDK_INIT_OK : SdkStatus.jniCode(flag);
            if(this.status != SdkStatus.SDK_INIT_OK) {
                BridgeLog.BRIDEG_LOGGER.log("zyfsdk module: {}", this);
                throw new SdkInitException(this.status);
            }
        } finally {
            // Runs on every exit, including when decoding or the native call throws, so a
            // half-built handle is released whenever status is not OK, and pHandle[0] is zeroed so
            // the released value is not reused.
            if(this.status != SdkStatus.SDK_INIT_OK) {
                BridgeLog.BRIDEG_LOGGER.log("ZYReleaseFace caused by init fail {}", this);
                ZYReleaseFace(pHandle);
                pHandle[0] = 0;
            }
        }
    }

    /**
     * 返回本算法关联的LicenseManager实例
     */
    protected LicenseManager licenseManager() {
        return LICENSE_MANAGER;
    }
    public static final LicenseManager LICENSE_MANAGER = LicenseUtils.getLicenseManager(
            ZYFSDK_PRODUCT_ID,
            new DefaultZyfLicenseManager());
    /**
     * The JNA library signals failure with a negative return; its own error text becomes the
     * message, with status LICENSE_FILE_ERROR.
     */
    private static void checkError(int ret) throws SdkInitException {
        if(ret < 0) {
            throw new SdkInitException(
                    Zyfsdk_refineLibrary.INSTANCE.rf_error_message(),
                    SdkStatus.LICENSE_FILE_ERROR);
        }
    }
    /**
     * 调用JNA函数rf_load_license_file()加载许可证文件（仅一次）
     */
    private static void lazyLoadLicenseFile() throws SdkInitException {
        // Double-checked locking on a volatile flag. Both null and FALSE count as not loaded, and
        // TRUE is set only after a successful load, so a failed load is tried again on the next
        // call.
        if (!Boolean.TRUE.equals(licenseFileLoaded)) {
            synchronized (ZyfAndroidArmBridge.class) {
                if (!Boolean.TRUE.equals(licenseFileLoaded)) {
                    try {
                        String licenseFile = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_FILE);
                        // Fails with SdkInitException when the path is null or empty, or does not
                        // name a regular file.
                        ConditionChecks.checkTrue(!Strings.isNullOrEmpty(licenseFile),SdkInitException.class,
                                "INVALID licenseFile");
                        ConditionChecks.checkTrue(new File(licenseFile).isFile(), SdkInitException.class,
                                "NOT FOUND licenseFile %s",licenseFile);
                        BridgeLog.BRIDEG_LOGGER.log("rf_load_license_file licenseFile: [{}]", licenseFile);
                        int ret = Zyfsdk_refineLibrary.INSTANCE.rf_load_license_file(licenseFile);
                        checkError(ret);
                        licenseFileLoaded = Boolean.TRUE;
                    } catch (RuntimeException e) {
                        BridgeLog.BRIDEG_LOGGER.log("{}:{}", e.getClass().getName(),e.getMessage());
                        BridgeLog.BRIDEG_LOGGER.logTrace(true, e);
                        throw e;
                    }
                }
            }
        }
    }
    /**
     * 设置{@code licenseFileLoaded}为初始状态
     */
    public static void reset() {
        // The next lazyLoadLicenseFile call reads the file again; initMode is left as it is.
        licenseFileLoaded = null ;
    }
    /**
     * initMode picks the source. Mode 1 uses only the license file, mode 2 only the stored key and
     * code, and mode 0 tries the file first, then the stored pair, and records whichever worked so
     * later calls go straight to it.
     */
    private String getLicenseKey() throws SdkInitException {
        switch (initMode) {
        case 1:{
            lazyLoadLicenseFile();
            String key = Zyfsdk_refineLibrary.INSTANCE.rf_get_license_key();
            // The key itself is never logged; only whether it was null.
            BridgeLog.BRIDEG_LOGGER.log("rf_get_license_key key: [{}]", null == key ? null : "******");
            ConditionChecks.checkTrue(null != key, SdkInitException.class, SdkStatus.INVALID_LICENSE_KEY,
                    Zyfsdk_refineLibrary.INSTANCE.rf_error_message());
            return key;
        }
        case 2:{
            final String licenseKey = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_KEY_OLD);
            final String licenseCode = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_CODE_OLD);
            // Both parameters must be set, but only the code is returned as the key handed to the
            // native init.
            ConditionChecks.checkTrue(null != licenseKey && licenseCode != null,SdkInitException.class,"LICENSE_KEY_OLD,LICENSE_CODE_OLD not defined ");
            return licenseCode;
        }
        default:{
            // 先尝试许可证文件模式,失败再尝试密钥模式
            StringBuilder builder = new StringBuilder();
            // File mode is tried only when a license file path is configured. A SdkInitException
            // from it is collected into the message so that key mode can still be tried.
            String licenseFile = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_FILE);
            if(licenseFile != null){
                try {
                    lazyLoadLicenseFile();
                    String key = Zyfsdk_refineLibrary.INSTANCE.rf_get_license_key();
                    BridgeLog.BRIDEG_LOGGER.log("rf_get_license_key key: [{}]", null == key ? null : "******");
                    ConditionChecks.checkTrue(null != key, SdkInitException.class, SdkStatus.INVALID_LICENSE_KEY,
                            Zyfsdk_refineLibrary.INSTANCE.rf_error_message());
                    initMode = 1;
                    return key;
                } catch (SdkInitException e) {
                    builder.append(logString("[AM_AK] fail to get license key cause by {}({}) ", e.status.getEnumName(),e.status.getMessage()));
                }
            }
            final String licenseKey = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_KEY_OLD);
            final String licenseCode = LICENSE_MANAGER.provider().stringOf(AuthParameter.LICENSE_CODE_OLD);
            if(null != licenseKey && licenseCode != null){
                initMode = 2;
                return licenseCode;
            }
            builder.append(logString("[AM_OL] fail to get license key  cause by LICENSE_KEY_OLD OR LICENSE_CODE_OLD not defined "));
            // Reached only when both sources failed; the message carries the reasons from both
            // attempts.
            throw new SdkInitException(builder.toString(),ProductInitStatus.PRODUCT_INIT_FAIL);
        }
        }
    }
    public void init() throws SdkInitException {
        // Holding mutex keeps concurrent init calls from running the key lookup and native init at
        // the same time.
        synchronized (mutex) {
            String licenseCode = getLicenseKey();
            doSdkInit(licenseCode);
        }
    }
    protected void sdkUninit() {
        // Only an initialized handle is released. Status changes before the native release, so
        // later uninit calls do nothing.
        if(SdkStatus.SDK_INIT_OK == status){
            status = SdkStatus.SDK_UNINITIALIZED;
            BridgeLog.BRIDEG_LOGGER.log("ZYReleaseFace {}", this);
            ZYReleaseFace(pHandle);
            pHandle[0] = 0;
        }
    }
    /**
     * The native call writes the similarity score into the one-element array; a nonzero return
     * becomes an exception.
     */
    public double compareFeature(byte[] feature1, byte[] feature2){
        float frvalue[] = new float[1];
        int ret = ZYCompareFaceFeatureMix(pHandle,feature1,feature2,frvalue);
        if(ret != 0){
            SdkStatus code = SdkStatus.jniCode(ret);
            BridgeLog.BRIDEG_LOGGER.log("ZYCompareFaceFeatureMix code={} {}", code, this);
            throw new SdkRuntimeException(code);
        }
        return frvalue[0];
    }
    /**
     * 检测图像中的人脸,返回人脸数
     * @param matType
     * @param matData
     * @param width
     * @param height
     * @param pnPortrait
     * @param pFacePos
     * @return
     */
    public int detect(MatType matType, byte[] matData, int width, int height, int pnPortrait,int[]pFacePos) {

        // NV21 frames go to nv21Detect, which uses another native detector and forces portrait
        // mode 0, so pnPortrait is ignored for them.
        if(MatType.NV21.equals(matType)) {
            return nv21Detect(matData, width, height,pFacePos);
        }
        // The portrait setting stays on the shared handle and also affects later calls that do not
        // set it again.
        ZYSetPortrait(pHandle,pnPortrait);
        //转换图像
        byte[] gray = ImageSupport.toGRAY(matType,matData,width,height);
        // The native detector takes both a grayscale and an RGB copy of the same frame.
        byte[] rgb = ImageSupport.toRGB(matType,matData,width,height);

        // Capacity is the number of whole records that fit. For example, 1824 ints gives 1824/228
        // = 8 faces, and the native call overwrites it with the number found.
        int pnDetectFaceNum[] = new int[]{pFacePos.length/FDDATA_LEN};
        int ret = ZYDetectMultiFaceByRGB(pHandle,gray,rgb,width, height, pFacePos,pnDetectFaceNum);
        if(ret < 0) {
            SdkStatus code = SdkStatus.jniCode(ret);
            BridgeLog.BRIDEG_LOGGER.log("ZYDetectMultiFaceByRGB code={} {}", code, this);
            throw new SdkRuntimeException(code);
        }
        // A negative return throws; a positive nonzero return is reported as zero faces rather
        // than an error.
        return ret == 0 ? pnDetectFaceNum[0]: 0;
    }

    /**
     * 为每个面部位置提取特征
     * @param matType
     * @param matrix
     * @param width
     * @param height
     * @param pFacePos
     * @return 中返回结果是特征值
     */
    public byte[] getFeature(MatType matType, byte[] matrix, int width, int height, int[] pFacePos) {
        // The feature extractor needs RGB. RGB is passed through as is, NV21 is converted natively
        // and other formats through ImageSupport.
        switch (matType) {
            case RGB: break;
            case NV21:{
                // Three bytes per pixel; a 640x480 frame needs 921600 bytes.
                byte[] rgb = new byte[width*height*3];
                int ret = ZYNV21TORGB(width,height,matrix,rgb);
                if(ret!=0){
                    SdkStatus code = SdkStatus.jniCode(ret);
                    BridgeLog.BRIDEG_LOGGER.log("ZYNV21TORGB code={} {}", code, this);
                    throw new SdkRuntimeException(code);
                }
                matrix = rgb;
            };break;
            default:{
                matrix = ImageSupport.toRGB(matType,matrix,width,height);
            };
        }
        // Size comes from the engine and is cached after the first query, so it needs an
        // initialized handle.
        byte [] buffer = new byte[this.getFeatureSize()];

        int ret = ZYGetFaceFeatureEx(pHandle,matrix,width, height, pFacePos, buffer);
        if(ret!=0){
            SdkStatus code = SdkStatus.jniCode(ret);
            BridgeLog.BRIDEG_LOGGER.log("ZYGetFaceFeatureEx code={} {}", code, this);
            throw new SdkRuntimeException(code);
        }
        return buffer;
    }

    /**
     * 判断是否带口罩
     * @param matType
     * @param matrix
     * @param width
     * @param height
     * @param pFacePos
     * @return
     */
    public boolean wearMask(MatType matType, byte[] matrix, int width, int height, int[] pFacePos) {
        switch (matType) {
            case RGB: break;
            case NV21:{
                byte[] rgb = new byte[width*height*3];
                int ret = ZYNV21TORGB(width,height,matrix,rgb);
                if(ret!=0){
                    SdkStatus code = SdkStatus.jniCode(ret);
                    BridgeLog.BRIDEG_LOGGER.log("ZYNV21TORGB code={} {}", code, this);
                    throw new SdkRuntimeException(code);
                }
                matrix = rgb;
                // Only the NV21 path resets portrait mode to 0, and that setting stays on the
                // shared handle.
                ZYSetPortrait(pHandle,0);
            };break;
            default:{
                matrix = ImageSupport.toRGB(matType,matrix,width,height);
            };
        }
        int[] pnRst = new int[1];
        float[] pfScore = new float[2];
        int ret = ZYJudgeMask(pHandle,matrix,width,height,pFacePos,pnRst,pfScore);
        if(ret!=0){
            SdkStatus code = SdkStatus.jniCode(ret);
            BridgeLog.BRIDEG_LOGGER.log("ZYJudgeMask code={} {}", code, this);
            throw new SdkRuntimeException(code);
        }
        // Only a result of 1 counts as wearing a mask; the scores in pfScore are not returned.
        return pnRst[0] == 1;
    }

    /**
     * 判断人脸质量
     * @param matType
     * @param matrix
     * @param width
     * @param height
     * @param pFacePos
     * @param offset
     * @param pnFaceScore
     * @param pfFacePose
     * @throws SdkRuntimeException
     */
    void judgeFaceQuality(MatType matType, byte[] matrix, int width, int height, int[] pFacePos,  final int offset,int[] pnFaceScore, float[] pfFacePose) {

        // Quality is judged on grayscale, whatever the input format.
        byte[] gray = ImageSupport.toGRAY(matType,matrix,width,height);
        // pFacePos may hold several records back to back. Only the FDDATA_LEN ints at offset are
        // passed, so offset 228 selects the second face.
        int ret = ZYJudgeFaceQuality(pHandle,gray,width, height, Arrays.copyOfRange(pFacePos,offset,offset+FDDATA_LEN),pnFaceScore,pfFacePose);
        if(ret!=0){
            SdkStatus code = SdkStatus.jniCode(ret);
            BridgeLog.BRIDEG_LOGGER.log("ZYJudgeFaceQuality code={} {}", code, this);
            throw new SdkRuntimeException(code);
        }
    }
    /**
     * 检测nv21,返回人脸数
     * @param nv21
     * @param width
     * @param height
     * @param pFacePos
     * @return
     */
    public int nv21Detect(byte[] nv21, int width, int height, int[] pFacePos) {
        // Always uses portrait mode 0 on the shared handle.
        ZYSetPortrait(pHandle,0);
        int pnDetectFaceNum[] = new int[]{pFacePos.length/FDDATA_LEN};
        int ret = ZYDetectMultiFaceAndEyeEx(pHandle, nv21, width, height, pFacePos, pnDetectFaceNum);
        // Any nonzero return, negative included, yields zero faces without an exception.
        return ret == 0 ? pnDetectFaceNum[0]: 0;
    }
    /**
     * 0 means not yet queried from the engine.
     */
    private volatile int featureSize =  0;
    int getFeatureSize() {
        if(featureSize==0){
            // Double-checked so the native size query runs at most once per instance on success; a
            // failed query leaves 0 and is retried.
            synchronized(this){
                if(featureSize==0){
                    int[] out = new int[1];
                    int ret = ZYGetFeatureSize(pHandle,out);
                    if(ret != 0) {
                        throw new SdkRuntimeException(SdkStatus.jniCode(ret));
                    }
                    featureSize = out[0];
                }
            }
        }
        return featureSize;
    }

    /** 获取人脸上眼睛位置 */
    int[] getEyes(int[] pFacePos)  {
        // Filled as left x, left y, right x, right y, the order initNativeFaceInfo reads them in.
        int pEyePos[] = new int[4];
        int ret = ZYGetEyes(pHandle,pFacePos,pEyePos);
        if(ret != 0) {
            throw new SdkRuntimeException(SdkStatus.jniCode(ret));
        }
        return pEyePos;
    }
    FAngle getAngle(MatType matType,byte[] matrix, int width, int height, int[] pFacePos, final int offset) {
        int[] pnFaceScore = new int[2];
        float[] pfFacePose = new float[4];
        judgeFaceQuality(matType,matrix,width, height, pFacePos, offset, pnFaceScore, pfFacePose);
        // Built from pose entries 2, 0 and 1, in that order, with 0 as the last value; the floats
        // are truncated toward zero.
        return new FAngle((int)pfFacePose[2],(int)pfFacePose[0],(int)pfFacePose[1],0);

    }

    /**
     * Copies one record of FDDATA_LEN ints starting at start, so the caller's array is not shared.
     * Existing position and eye objects are reused when present.
     */
    private void initNativeFaceInfo(NativeFaceInfo nativeFaceInfo,int[] nativeData,int start) {
        Assert.isTrue(start>=0, "start>=0","invalid start");
        Assert.isTrue(nativeData!=null && (nativeData.length-start)>=FDDATA_LEN, "nativeData!=null && nativeData.length-start>=CaffeMobile.FDDATA_LEN","invalid nativeData");
        nativeFaceInfo.nativeData = new int[FDDATA_LEN];
        System.arraycopy(nativeData, start, nativeFaceInfo.nativeData, 0, nativeFaceInfo.nativeData.length);
        
        FRect pos = nativeFaceInfo.getPos();
        if(pos==null){
            pos = new FRect();
        }
        pos.setLeft(nativeFaceInfo.nativeData[FieldIndex.FRECT_LEFT.ordinal()]);
        pos.setTop(nativeFaceInfo.nativeData[FieldIndex.FRECT_TOP.ordinal()]);
        // The native record stores right and bottom edges, so width and height are differences;
        // left 100 and right 250 give width 150.
        pos.setWidth(nativeFaceInfo.nativeData[FieldIndex.FRECT_RIGHT.ordinal()]-pos.getLeft());
        pos.setHeight(nativeFaceInfo.nativeData[FieldIndex.FRECT_BOTTOM.ordinal()]-pos.getTop());
        nativeFaceInfo.setPos(pos);
        EyeInfo ei = nativeFaceInfo.getEi();
        if(ei==null){
            ei = new EyeInfo();
        }
        // Eye points come from a native call on the copied record, so this needs an initialized
        // handle.
        int[] pEyePos = getEyes(nativeFaceInfo.nativeData );
        ei.setLeftx(pEyePos[0]);
        ei.setLefty(pEyePos[1]);
        ei.setRightx(pEyePos[2]);
        ei.setRighty(pEyePos[3]);
        nativeFaceInfo.setEi(ei);
        // The whole record is stored as bytes, which toNative later turns back into ints.
        nativeFaceInfo.setFacialData(BufferUtils.asByteArray(nativeFaceInfo.nativeData));
    }

    NativeFaceInfo makeNativeFaceInfo(int[] nativeData,int start) {
        final NativeFaceInfo nativeFaceInfo = new NativeFaceInfo();
        initNativeFaceInfo(nativeFaceInfo,nativeData,start);
        return nativeFaceInfo;
    }

    /**
     * 转换{@link CodeInfo } 为 {@link NativeFaceInfo}
     * @param code 需要转换的实例
     * @return null or an {@link NativeFaceInfo } instance.
     */
    NativeFaceInfo toNative(CodeInfo code) {
        // Null gives null, and an existing NativeFaceInfo is returned as the same instance. Any
        // other CodeInfo must carry facial data holding a full record, read from index 0, and its
        // angle is copied over.
        if(code == null){
            return null;
        }
        if(code instanceof NativeFaceInfo) {
            return (NativeFaceInfo)code;
        }
        final NativeFaceInfo nativeFaceInfo = new NativeFaceInfo();
        byte[] facialData = code.getFacialData();
        Assert.notNull(facialData,"facialData");
        initNativeFaceInfo(nativeFaceInfo,BufferUtils.asIntArray(facialData),0);
        nativeFaceInfo.setAngle(code.getAngle());
        return (NativeFaceInfo)nativeFaceInfo.relocate();
    }
    @Override
    public ZyfAndroidArmBridge setRuntimeParam(String name, Object value) throws SdkRuntimeException {
        // Enum.valueOf throws IllegalArgumentException for names that are not constants; the
        // default branch covers constants without a case here. Values must be Integer, or the cast
        // fails.
        switch(ZyfRuntimeParam.valueOf(name)){
        case threadNumber:{
            final int threadNumber = (value!=null) ? (Integer)value : DEFAULT_THREAD_NUMBER;
            // Values of zero or below are ignored without error; null means DEFAULT_THREAD_NUMBER.
            if(threadNumber > 0) {
                // 设置 SDK 内部检测和识别并发线程数
                int ret = ZYSetThreadNum(pHandle,threadNumber);
                if(ret != 0) {
                    SdkStatus code = SdkStatus.jniCode(ret);
                    BridgeLog.BRIDEG_LOGGER.log("ZYSetThreadNum code={} {}", code, this);
                    throw new SdkRuntimeException(code);
                }
            }
        }break;
        case minFaceSize:{
            final int minFaceSize = (value!=null) ? (Integer)value : DEFAULT_DETECT_MIN_FACE_SIZE;
            // Sizes outside 60 to 300 are ignored without error; null means the default of 60.
            if(minFaceSize>=60&&minFaceSize<=300) {
                // 设置 SDK 检测人脸的最小人脸
                int ret = ZYSetMinFace(pHandle,minFaceSize);
                if(ret != 0) {
                    SdkStatus code = SdkStatus.jniCode(ret);
                    BridgeLog.BRIDEG_LOGGER.log("ZYSetMinFace code={} {}", code, this);
                    throw new SdkRuntimeException(code);
                }
            }
        }break;
        case portrait:{
            // Null means portrait mode 0.
            final int iPortrait = (value!=null) ? (Integer)value : 0;
            int ret = ZYSetPortrait(pHandle,iPortrait);
            if(ret != 0) {
                SdkStatus code = SdkStatus.jniCode(ret);
                BridgeLog.BRIDEG_LOGGER.log("ZYSetPortrait code={} {}", code, this);
                throw new SdkRuntimeException(code);
            }
        }break;
        default:
            throw new IllegalArgumentException(logString("INVALID parameter name: {}",name));
        }
        return this;
    }
    /**
     * Joins all but the last byte of ro_serialno with the whole mac into one buffer and hashes it.
     */
    static String getDeviceNum(byte [] ro_serialno, byte[] mac) {
        byte[] buff = new byte[257];
        System.arraycopy(ro_serialno, 0, buff, 0, ro_serialno.length - 1);
        System.arraycopy(mac, 0, buff, (ro_serialno.length - 1 ), mac.length);
        // Total byte count of the joined data; zero gives an empty string.
        final int length = (ro_serialno.length - 1) + (mac.length);
        if(length==0){
            return "";
        }
        // 前后两半数据分别计算ELF哈希
        int h = 0;
        int g;
        int offset = 0;
        // The first half gets length>>1 bytes and the second half the rest; 7 bytes split as 3 and
        // 4.
        int val = length >> 1;
        if (val >= 1) {
            do {
                // Shifts in one byte per step; Java bytes are signed, so bytes of 0x80 and above
                // are added as negative values. The top four bits are then folded down by 24 and
                // cleared.
                h = (h << 4) + buff[offset++];
                g = (h & 0xF0000000);
                if (0 != g) {
                    h ^= g >>> 24;
                }
                h &= ~g;
            } while (--val > 0);
        }
        final int high = h;
        val= length-(length >> 1);
        h = 0;
        if (val >= 1) {
            do {
                h = (h << 4) + buff[offset++];
                g = (h & 0xF0000000);
                if (0 != g) {
                    h ^= g >>> 24;
                }
                h &= ~g;
            } while (--val > 0);
        }
        // Sixteen uppercase hex digits: the first-half hash, then the second-half hash.
        return String.format("%08X%08X",high,h);
    }

    /**
     * A one-element array so the native code can write the handle back; 0 means no handle is held.
     */
    private final long[] pHandle = new long[]{0};

    private volatile SdkStatus status = SdkStatus.SDK_UNINITIALIZED;
    /**
     * Static, so one license file load is shared by every instance; null and FALSE both mean not
     * loaded.
     */
    private static volatile Boolean licenseFileLoaded = null;
    /** 初始化模式<br>
     *     0 自动选择<br>
     *     1 按许可证文件模式<br>
     *     2 按密钥模式<br>
     */
    private static volatile int initMode = 0 ;

    static {
        BridgeLog.BRIDEG_LOGGER.log("ZyfAndroid Config INSTANCE:{}",
                DefaultZyfAndroidConfig.toString(CONFIG)
                );
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("ZyfAndroidArmBridge [pHandle=");
        builder.append(Arrays.toString(pHandle));
        builder.append(", status=");
        builder.append(status);
        builder.append("]");
        return builder.toString();
    }

}
