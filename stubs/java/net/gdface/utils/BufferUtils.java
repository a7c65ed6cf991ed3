// Stand-in for net.gdface.utils.BufferUtils of gdface's common-base (not servable here): only the members this project calls.
package net.gdface.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** int数组与字节数组(本机字节序)互转 */
public class BufferUtils {
    private BufferUtils(){}
    public static int[] asIntArray(byte[] input) {
        if (null == input) {
            return null;
        }
        int[] array = new int[input.length / 4];
        ByteBuffer.wrap(input).order(ByteOrder.nativeOrder()).asIntBuffer().get(array);
        return array;
    }
    public static byte[] asByteArray(int[] input) {
        if (null == input) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(input.length * 4).order(ByteOrder.nativeOrder());
        buffer.asIntBuffer().put(input);
        return buffer.array();
    }
}
