/*
 * Base for native bridges: subclasses initialise and release one algorithm handle, report a Status
 * and take runtime parameters. testInit runs a full init-and-release cycle on a throwaway
 * instance.
 */
package net.sylaren.jni;

import java.util.concurrent.atomic.AtomicLong;

import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.akcore.Status;

/**
 * JNI桥接类基类,每个实例持有一个算法句柄
 */
public abstract class BaseJniBridge {
    /** 实例同步锁 */
    protected final Object mutex = new Object();

    /** 初始化算法句柄(授权检查) */
    public abstract void init() throws SdkInitException;
    /** 释放算法句柄 */
    protected abstract void sdkUninit();
    /** @return 当前状态 */
    public abstract Status getStatus();
    /** 设置运行时参数,{@code value}为null时使用默认值 */
    public abstract BaseJniBridge setRuntimeParam(String name, Object value);

    /**
     * 创建{@code bridgeClass}实例测试初始化,结束后释放
     * @param initMills 不为null时返回初始化毫秒数
     * @return 初始化状态
     */
    public static ProductInitStatus testInit(AtomicLong initMills, Class<? extends BaseJniBridge> bridgeClass) {
        final BaseJniBridge bridge;
        try {
            // The bridge class needs a public no-argument constructor; any reflection failure
            // becomes an IllegalArgumentException.
            bridge = bridgeClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        final long start = System.currentTimeMillis();
        try {
            bridge.init();
            return ProductInitStatus.PRODUCT_INIT_OK;
        } catch (SdkInitException e) {
            // Only SdkInitException is turned into PRODUCT_INIT_FAIL, and its status name is
            // logged together with the message.
            BridgeLog.BRIDEG_LOGGER.log("testInit {}: {}", e.status.getEnumName(), e.getMessage());
            return ProductInitStatus.PRODUCT_INIT_FAIL;
        } finally {
            if(null != initMills){
                initMills.set(System.currentTimeMillis() - start);
            }
            bridge.sdkUninit();
        }
    }
}
