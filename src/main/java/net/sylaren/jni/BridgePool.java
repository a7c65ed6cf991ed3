/*
 * Builds one commons-pool2 GenericObjectPool of bridges on first use. Each bridge is made through
 * the class's no-argument constructor and initialised before it enters the pool, and it is
 * uninitialised when the pool destroys it. A thread may bind one instance in a ThreadLocal;
 * applyInstance then hands out that same instance, returnInstance leaves it alone, and only
 * unbinding puts it back into the pool.
 */
package net.sylaren.jni;

import com.google.common.base.Throwables;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;

/**
 * 桥接实例对象池,新建实例先{@link BaseJniBridge#init()},销毁时释放
 */
public class BridgePool<T extends BaseJniBridge> {
    private final Class<T> bridgeClass;
    /**
     * Read only when the pool is built, so changes made to this object before the first getPool
     * call take effect.
     */
    private final GenericObjectPoolConfig config;
    private volatile GenericObjectPool<T> pool;
    private final ThreadLocal<T> bound = new ThreadLocal<T>();

    public BridgePool(Class<T> bridgeClass, GenericObjectPoolConfig config) {
        this.bridgeClass = bridgeClass;
        this.config = config;
    }
    /** @return 对象池,第一次调用时按配置创建 */
    @SuppressWarnings("unchecked")
    public GenericObjectPool<T> getPool() {
        if(null == pool){
            synchronized (this) {
                if(null == pool){
                    pool = new GenericObjectPool<T>(new BasePooledObjectFactory<T>() {
                        @Override
                        public T create() throws Exception {
                            T bridge = bridgeClass.getConstructor().newInstance();
                            // An init failure propagates out of create, so the pool never holds an
                            // uninitialised bridge and borrowObject fails instead.
                            bridge.init();
                            return bridge;
                        }
                        @Override
                        public PooledObject<T> wrap(T bridge) {
                            return new DefaultPooledObject<T>(bridge);
                        }
                        @Override
                        public void destroyObject(PooledObject<T> p) {
                            p.getObject().sdkUninit();
                        }
                    }, config);
                }
            }
        }
        return pool;
    }
    /** @return 当前线程绑定的实例,没有则从池中借出 */
    public T applyInstance() {
        T bridge = bound.get();
        if(null != bridge){
            return bridge;
        }
        try {
            return getPool().borrowObject();
        } catch (Exception e) {
            // Unchecked exceptions pass through unchanged, while checked ones, such as an
            // SdkInitException thrown from create, are wrapped in a RuntimeException.
            Throwables.throwIfUnchecked(e);
            throw new RuntimeException(e);
        }
    }
    /** 归还{@link #applyInstance()}借出的实例,当前线程绑定的实例不归还 */
    public void returnInstance(T bridge) {
        // Compared by identity: handing the bound instance back would let another thread borrow it
        // while this thread still uses it.
        if(null != bridge && bridge != bound.get()){
            getPool().returnObject(bridge);
        }
    }
    /** 为当前线程绑定一个实例 */
    public void bindInstanceForCurentThread() {
        if(null == bound.get()){
            bound.set(applyInstance());
        }
    }
    /** 解除当前线程绑定的实例并归还 */
    public void unbindInstanceForCurentThread() {
        T bridge = bound.get();
        if(null != bridge){
            bound.remove();
            getPool().returnObject(bridge);
        }
    }
}
