// Stand-in for net.gdface.sdk.fse.BaseFeatureSeImpl of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk.fse;

/** 特征搜索引擎实现基类 */
public abstract class BaseFeatureSeImpl implements FeatureSe {
}
