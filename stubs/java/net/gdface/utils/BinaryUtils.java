// Stand-in for net.gdface.utils.BinaryUtils of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

import org.apache.commons.codec.digest.DigestUtils;

/** 二进制工具 */
public class BinaryUtils {
    private BinaryUtils(){}
    /** @return MD5摘要 */
    public static byte[] getMD5(byte[] source) {
        return DigestUtils.md5(source);
    }
}
