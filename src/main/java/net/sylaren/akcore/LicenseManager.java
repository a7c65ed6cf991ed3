/*
 * Base for per-product licence managers. It finds the AupsParameterProvider whose product ID
 * equals its own through ServiceLoader the first time provider() is called, then caches it.
 * Subclasses supply licence validation, the physical address and the native device ID.
 */
package net.sylaren.akcore;

import java.util.ServiceLoader;

import net.sylaren.authkernel.ServiceSecurityException;

/**
 * 产品授权管理
 */
public abstract class LicenseManager {
    private final String productID;
    /**
     * Volatile so that the double-checked lookup in provider() publishes a fully set reference to
     * other threads.
     */
    private volatile AupsParameterProvider provider;

    protected LicenseManager(String productID) {
        this.productID = productID;
    }
    /**
     * @return 应用通过ServiceLoader注册的本产品授权参数提供者(只加载一次)
     * @throws IllegalStateException 没有本产品的提供者
     */
    public AupsParameterProvider provider() {
        if(null == provider){
            synchronized (this) {
                if(null == provider){
                    for(AupsParameterProvider p : ServiceLoader.load(AupsParameterProvider.class)){
                        if(productID.equals(p.getProductID())){
                            provider = p;
                            return p;
                        }
                    }
                    // Nothing is cached on failure, so each later call scans ServiceLoader again
                    // and throws again until a matching provider is registered.
                    throw new IllegalStateException("NOT FOUND AupsParameterProvider for " + productID);
                }
            }
        }
        return provider;
    }
    /** @return 授权验证结果 */
    public abstract ProductInitStatus validateLicense();
    /** @return 设备物理地址 */
    public abstract String getPhysicalAddress();
    /** @return 设备ID */
    public abstract String getNativeID() throws ServiceSecurityException;
}
