/*
 * Unchecked SDK error. The Status constructor formats the message as name:message, e.g.
 * ZY_FAIL:fail.
 */
package net.sylaren.jni;

import net.sylaren.akcore.Status;

/**
 * SDK运行时异常
 */
public class SdkRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SdkRuntimeException(Status status) {
        super(status.getEnumName() + ":" + status.getMessage());
    }
    public SdkRuntimeException(String message) {
        super(message);
    }
}
