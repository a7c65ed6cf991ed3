/*
 * Checked initialisation error carrying a Status. A bare message implies PRODUCT_INIT_FAIL, and a
 * bare status builds the message as name:message, e.g. PRODUCT_INIT_FAIL:fail to initialize
 * product.
 */
package net.sylaren.jni;

import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.akcore.Status;

/**
 * SDK初始化异常
 */
public class SdkInitException extends Exception {
    private static final long serialVersionUID = 1L;
    /** 初始化状态 */
    public final Status status;

    /** 状态为{@link ProductInitStatus#PRODUCT_INIT_FAIL} */
    public SdkInitException(String message) {
        this(message, ProductInitStatus.PRODUCT_INIT_FAIL);
    }
    public SdkInitException(String message, Status status) {
        super(message);
        this.status = status;
    }
    public SdkInitException(Status status) {
        this(status.getEnumName() + ":" + status.getMessage(), status);
    }
}
