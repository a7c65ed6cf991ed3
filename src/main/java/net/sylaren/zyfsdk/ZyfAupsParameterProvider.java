/*
 * Sets the default license file to a .dat file in the JVM temporary directory, named after the
 * author ID and the bridge's fixed product ID.
 */
package net.sylaren.zyfsdk;

import net.sylaren.akcore.AupsParameterProvider;
import net.sylaren.akcore.AuthParameter;

/**
 * 配置提供者,默认许可证文件位于系统临时目录
 */
public abstract class ZyfAupsParameterProvider extends AupsParameterProvider {

    public ZyfAupsParameterProvider() {
        final String tmpdir = System.getProperty("java.io.tmpdir");
        if(tmpdir!=null){
            // With tmpdir /tmp and author A this gives /tmp/A_ZYFSDK_android.dat; with no tmpdir
            // property no default is set.
            String path = String.format("%s/%s_%s.dat",tmpdir,getAuthorID(),getProductID());
            this.setValue(AuthParameter.LICENSE_FILE,path);
        }
    }

    public final String getProductID() {
        return ZyfAndroidArmBridge.ZYFSDK_PRODUCT_ID;
    }
}
