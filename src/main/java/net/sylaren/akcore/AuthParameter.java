package net.sylaren.akcore;

/**
 * 授权参数名
 */
public enum AuthParameter {
    /** 许可证文件路径 */
    LICENSE_FILE,
    /** 密钥模式的授权KEY */
    LICENSE_KEY_OLD,
    /** 密钥模式的授权码 */
    LICENSE_CODE_OLD
}
