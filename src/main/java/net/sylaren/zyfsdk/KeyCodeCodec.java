/*
 * Decodes a device key code through the native refine library and returns one field of the decoded
 * text.
 */
package net.sylaren.zyfsdk;

import com.google.common.base.Strings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sylaren.jni.SdkInitException;
import net.sylaren.zyfsdk.jna.Zyfsdk_refineLibrary;

/**
 * 序列号解码器
 */
class KeyCodeCodec {
   /** 序列号数据解码后按此格式匹配 */
    private static final String DES_PATTERN = "@(.+)@(.+)@(.+)@(.+)@(.+)@(.+)@(.+)@\\s*";
    /** 单例 */
    static final KeyCodeCodec CODEC_SINGLETON= new KeyCodeCodec();
    private KeyCodeCodec(){}
    /**
     * 解码序列号
     * @param keyCode
     * @return 原始序列号
     * @throws SdkInitException
     */
    String decodeKey(byte[] keyCode) throws SdkInitException{
        String decrypt = Zyfsdk_refineLibrary.INSTANCE.rf_decode_key(keyCode, keyCode.length);
        // A null or empty result raises SdkInitException carrying the library's error message and
        // SN_DECODE_ERROR.
        if(Strings.isNullOrEmpty(decrypt)){
            throw new SdkInitException(
                    Zyfsdk_refineLibrary.INSTANCE.rf_error_message(), SdkStatus.SN_DECODE_ERROR);
        }
        Pattern pattern = Pattern.compile(DES_PATTERN);
        Matcher macher = pattern.matcher(decrypt);
        // The decoded text must hold seven @-separated fields ending in @ plus optional
        // whitespace. The first group is greedy, so extra @ signs end up in the first field.
        if(!macher.matches()){
            throw new SdkInitException(String.format("decoded %s", decrypt), SdkStatus.MISMATCH_SN_PATTERN);
        }
        // Returns the sixth field, so "@a@b@c@d@e@f@g@\n" yields "f".
        return macher.group(6);


    }
}
