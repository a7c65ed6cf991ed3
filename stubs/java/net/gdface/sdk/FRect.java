// Stand-in for net.gdface.sdk.FRect of gdface's faceapi-base (the served versions lack it): only the members this project calls.
package net.gdface.sdk;

import java.io.Serializable;

/** 人脸位置矩形 */
public class FRect implements Serializable {
    private static final long serialVersionUID = 1L;
    private int left, top, width, height;
    public int getLeft() { return left; }
    public void setLeft(int left) { this.left = left; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
}
