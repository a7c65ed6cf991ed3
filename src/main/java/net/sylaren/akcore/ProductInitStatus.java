/*
 * Two-value Status for product initialisation: getEnumName returns the constant's name and
 * getMessage returns the fixed text given to that constant.
 */
package net.sylaren.akcore;

/**
 * 产品初始化状态
 */
public enum ProductInitStatus implements Status {
    /** 初始化成功 */
    PRODUCT_INIT_OK("product initialized"),
    /** 初始化失败 */
    PRODUCT_INIT_FAIL("fail to initialize product");
    private final String msg;
    private ProductInitStatus(String msg) {
        this.msg = msg;
    }
    @Override
    public String getEnumName() {
        return name();
    }
    @Override
    public String getMessage() {
        return msg;
    }
}
