package net.sylaren.akcore;

/**
 * 状态码接口,{@link ProductInitStatus}与SDK状态码的共同类型
 */
public interface Status {
    /** @return 状态名 */
    String getEnumName();
    /** @return 状态说明 */
    String getMessage();
}
