/*
 * Adds no behaviour; it only passes the product ID on to LicenseManager.
 */
package net.sylaren.jni;

import net.sylaren.akcore.LicenseManager;

/**
 * 人脸识别算法库的授权管理
 */
public abstract class FacelibLicenseManager extends LicenseManager {
    protected FacelibLicenseManager(String productID) {
        super(productID);
    }
}
