// Stand-in for net.gdface.sdk.FInt2 of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.io.Serializable;

/** 二维整数坐标(偏移量) */
public class FInt2 implements Serializable {
    private static final long serialVersionUID = 1L;
    private final int x, y;
    public FInt2(int x, int y) {
        this.x = x;
        this.y = y;
    }
    public int getX() { return x; }
    public int getY() { return y; }
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FInt2 && ((FInt2) obj).x == x && ((FInt2) obj).y == y;
    }
    @Override
    public int hashCode() {
        return 31 * x + y;
    }
}
