package net.sylaren.authkernel;

/**
 * 授权内核错误类型
 */
public enum AuthKernelErrorType {
    /** 获取设备序列号失败 */
    FAIL_TO_GET_DEVICE_SERIAL
}
