/*
 * Maps the native engine's return codes (zero or negative) and the wrapper's own positive states
 * onto one Status enum; jniCode converts a raw code back into its constant.
 */
package net.sylaren.zyfsdk;

import net.sylaren.akcore.Status;

/**
 * 算法引擎返回码(负数)及SDK封装层状态
 */
public enum SdkStatus implements Status {
    ZY_OK(0, "success"),
    ZY_FAIL(-1, "fail"),
    ZY_E_INVALID_PARAM(-2, "invalid parameter"),
    ZY_E_INVALID_LICENSE(-3, "invalid license, refused by the face engine"),
    ZY_E_EMPTY_TPLTLIB(-10, "template library is empty"),
    ZY_E_TPLT_NOT_FOUND(-11, "template not found"),
    ZY_E_ID_NOT_FOUND(-12, "template ID not found"),
    SDK_INIT_OK(1, "SDK initialized"),
    SDK_UNINITIALIZED(2, "SDK uninitialized"),
    LICENSE_FILE_ERROR(3, "fail to load license file"),
    INVALID_LICENSE_KEY(4, "invalid license key"),
    SN_DECODE_ERROR(5, "fail to decode key code"),
    MISMATCH_SN_PATTERN(6, "decoded key code mismatch pattern");

    /**
     * Each code appears on only one constant, so jniCode finds at most one match.
     */
    private final int code;
    /** 状态说明 */
    public final String msg;
    private SdkStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
    /**
     * @return 引擎返回码对应的状态
     * @throws IllegalArgumentException 未知返回码
     */
    public static SdkStatus jniCode(int code) {
        // Linear scan over all constants; e.g. -11 yields ZY_E_TPLT_NOT_FOUND, while 7 falls
        // through to the IllegalArgumentException.
        for(SdkStatus status : values()){
            if(status.code == code){
                return status;
            }
        }
        throw new IllegalArgumentException("UNKNOWN engine code " + code);
    }
    @Override
    public String getEnumName() {
        return name();
    }
    @Override
    public String getMessage() {
        return msg;
    }
}
