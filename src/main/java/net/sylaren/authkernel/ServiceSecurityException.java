/*
 * Checked licence error that may carry an AuthKernelErrorType. The cause constructor leaves the
 * type null, while the type constructor also uses the type's name as the message.
 */
package net.sylaren.authkernel;

/**
 * 授权安全异常
 */
public class ServiceSecurityException extends Exception {
    private static final long serialVersionUID = 1L;
    private AuthKernelErrorType type;

    public ServiceSecurityException(Throwable cause) {
        super(cause);
    }
    public ServiceSecurityException(AuthKernelErrorType type) {
        super(type.name());
        this.type = type;
    }
    public AuthKernelErrorType getType() {
        return type;
    }
    public void setType(AuthKernelErrorType type) {
        this.type = type;
    }
}
