// Stand-in for net.gdface.sdk.fse.FeatureSe of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk.fse;

/** 1:N特征搜索引擎 */
public interface FeatureSe {
    /** @return 相似度不低于{@code sim}的最多{@code rows}个特征 */
    CodeBean[] searchCode(byte[] feature, double sim, int rows);
    CodeBean getFeature(byte[] featureId);
    boolean addFeature(byte[] featureId, byte[] feature, String imgMD5);
    boolean addFeature(byte[] featureId, byte[] feature, long appid);
    boolean removeFeature(byte[] featureId);
    void clearAll();
    int size();
}
