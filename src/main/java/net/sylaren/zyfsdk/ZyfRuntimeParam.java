package net.sylaren.zyfsdk;

/**
 * Ordinals follow declaration order, so reordering constants changes their ordinal() values.
 */
public enum ZyfRuntimeParam {
	/** 检测与人脸分析引擎所支持的最大并发线程数 */
	threadNumber,
	/** 人脸检测最小尺寸 */
	minFaceSize,

	/** 手机竖屏场景 */
	portrait

}
