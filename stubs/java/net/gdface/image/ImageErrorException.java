// Stand-in for net.gdface.image.ImageErrorException of gdface's image library (not servable here).
package net.gdface.image;

/** 图像数据错误 */
public class ImageErrorException extends Exception {
    private static final long serialVersionUID = 1L;
    public ImageErrorException(String message) {
        super(message);
    }
}
