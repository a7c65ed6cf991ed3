// Stand-in for net.gdface.sdk.fse.CodeBean of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk.fse;

/** 特征搜索记录 */
public class CodeBean {
    public byte[] id;
    public byte[] code;
    public String imgMD5;
    public double similarity;
    public CodeBean(byte[] id, byte[] code, String imgMD5, Double similarity) {
        this.id = id;
        this.code = code;
        this.imgMD5 = imgMD5;
        this.similarity = null == similarity ? 0 : similarity;
    }
    /** @return 应用ID表示为32位十六进制字符串(MD5格式) */
    public static String asImgMD5(long appid) {
        return String.format("%032x", appid);
    }
}
