package net.sylaren.zyfsdk;

/**
 * 用于初始化{@link ZyfAndroidArmBridge}实例的配置
 */
public interface ZyfAndroidConfigProvider {
    /**
     * 每个人脸检测数据占用的int数量
     */
    public static final int FDDATA_LEN = 228;
    /** {@link #FDDATA_LEN}对应的字节数 */
    public static final int FDDATA_BYTES = 4 * FDDATA_LEN;
    /** 允许从一个图像中检测的最大数量人脸 */
    public static final int MAX_FACE_COUNT = 8;
    /**
     * 特征长度
     */
    public static final int FEATURE_BYTES = 2056;// 特征保存长度
    /**
     * 默认参数 线程数默认为1
     */
    public static final int DEFAULT_THREAD_NUMBER = 1;
    /** 默认参数 最小人脸大小 默认为60 */
    public static final int DEFAULT_DETECT_MIN_FACE_SIZE = 60;

    /**
     * 默认参数 检测模式
     */
    public static final int DEFAULT_DETECT_MODE = 0;
    /**
     * Only this method varies by implementation; the constants above are shared by every
     * implementation.
     */
    int getConcurrency();
}
