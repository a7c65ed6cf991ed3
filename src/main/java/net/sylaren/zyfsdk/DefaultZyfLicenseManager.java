/*
 * Supplies the license manager's device data for the ZYFSDK_android product. Initialization status
 * comes from FaceApiZyfAndroid.testInit and the MAC string from MacUtil. The native ID is read
 * through SeltaRenEngine.ZYGetKeyCode and decoded by KeyCodeCodec.
 */
package net.sylaren.zyfsdk;

import com.seltaren.facemodel.SeltaRenEngine;

import java.util.Arrays;

import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.authkernel.AuthKernelErrorType;
import net.sylaren.authkernel.ServiceSecurityException;
import net.sylaren.jni.FacelibLicenseManager;
import net.sylaren.jni.SdkInitException;

/**
 * 产品授权管理类默认实现
 */
public class DefaultZyfLicenseManager extends FacelibLicenseManager{
    /** 序列号数据解码后按此格式匹配 */
    static final String DES_PATTERN = "@(.+)@(.+)@(.+)@(.+)@(.+)@(.+)@(.+)@";
    public DefaultZyfLicenseManager() {
        super("ZYFSDK_android");
    }

    @Override
    public ProductInitStatus validateLicense() {
        // Passing null skips reporting the initialization time.
        return FaceApiZyfAndroid.getInstance().testInit(null);
    }

    @Override
    public String getPhysicalAddress() {
        return MacUtil.getMAC();
    }
    @Override
    public String getNativeID() throws ServiceSecurityException {
        final byte bufKey[] = new byte[256];
        // One-element in/out length: it carries the 256-byte capacity in and is read back as the
        // key length used by copyOf.
        final int iKeyLen[] = new int[]{bufKey.length};
        Arrays.fill(bufKey,(byte)0);
        // SdkRuntime.getContext throws IllegalStateException unless setContext has run first.
        final int iRet =
                SeltaRenEngine.ZYGetKeyCode(bufKey, iKeyLen, "UNKNOW", SdkRuntime.getContext());
        // Only a 0 return counts as success. A decoding failure is rethrown as
        // ServiceSecurityException typed FAIL_TO_GET_DEVICE_SERIAL, the same type used for a
        // non-zero return.
        if (0 == iRet){
            try {
                return KeyCodeCodec.CODEC_SINGLETON.decodeKey(
                        Arrays.copyOf(bufKey, iKeyLen[0]));
            } catch (SdkInitException e) {
                ServiceSecurityException sse = new ServiceSecurityException(e);
                sse.setType(AuthKernelErrorType.FAIL_TO_GET_DEVICE_SERIAL);
                throw sse;
            }
        }
        throw new ServiceSecurityException(AuthKernelErrorType.FAIL_TO_GET_DEVICE_SERIAL);
    }

}
