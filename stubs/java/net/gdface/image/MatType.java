// Stand-in for net.gdface.image.MatType of gdface's image library (not servable here): only the members this project calls.
package net.gdface.image;

/** 图像矩阵格式 */
public enum MatType {
    NV21, RGB, BGR, RGBA, GRAY
}
