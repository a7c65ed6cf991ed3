/*
 * Holds per-product authorization parameters in a thread-safe EnumMap keyed by AuthParameter. The
 * application subclass supplies the author and product IDs, and LicenseManager picks the subclass
 * whose getProductID matches its own product.
 */
package net.sylaren.akcore;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * 产品授权参数提供者,由应用实现并通过ServiceLoader注册
 */
public abstract class AupsParameterProvider {
    private final Map<AuthParameter, String> values =
            Collections.synchronizedMap(new EnumMap<AuthParameter, String>(AuthParameter.class));

    /** 设置参数值,{@code value}为null时删除 */
    public void setValue(AuthParameter name, String value) {
        // Null removes the entry, so stringOf then reports the parameter as undefined.
        if(null == value){
            values.remove(name);
        }else{
            values.put(name, value);
        }
    }
    /** @return 参数值,未定义返回null */
    public String stringOf(AuthParameter name) {
        return values.get(name);
    }
    /** @return 开发者ID */
    public abstract String getAuthorID();
    /** @return 产品ID */
    public abstract String getProductID();
}
