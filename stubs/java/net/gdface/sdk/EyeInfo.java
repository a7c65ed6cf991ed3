// Stand-in for net.gdface.sdk.EyeInfo of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.io.Serializable;

/** 双眼位置 */
public class EyeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int leftx, lefty, rightx, righty;
    public int getLeftx() { return leftx; }
    public void setLeftx(int leftx) { this.leftx = leftx; }
    public int getLefty() { return lefty; }
    public void setLefty(int lefty) { this.lefty = lefty; }
    public int getRightx() { return rightx; }
    public void setRightx(int rightx) { this.rightx = rightx; }
    public int getRighty() { return righty; }
    public void setRighty(int righty) { this.righty = righty; }
}
