/*
 * Static registry mapping a product ID to its LicenseManager. The first manager registered for an
 * ID wins; later defaultManager arguments for that ID are discarded and the stored manager is
 * returned.
 */
package net.sylaren.akcore;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 授权管理器注册表,每个产品一个实例
 */
public class LicenseUtils {
    private static final ConcurrentMap<String, LicenseManager> MANAGERS =
            new ConcurrentHashMap<String, LicenseManager>();
    private LicenseUtils(){}
    /**
     * @return 产品的授权管理器,尚未注册时注册并返回{@code defaultManager}
     */
    public static LicenseManager getLicenseManager(String productID, LicenseManager defaultManager) {
        LicenseManager old = MANAGERS.putIfAbsent(productID, defaultManager);
        return null == old ? defaultManager : old;
    }
}
