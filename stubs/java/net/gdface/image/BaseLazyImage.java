// Stand-in for net.gdface.image.BaseLazyImage of gdface's image library (not servable here): only the members this project calls.
package net.gdface.image;

import android.graphics.Bitmap;

/** 延迟解码的图像 */
public abstract class BaseLazyImage {
    /** 图像工厂 */
    public interface LazyImageFactory {
        BaseLazyImage create(Bitmap bitmap);
    }
    public static LazyImageFactory getLazyImageFactory() {
        return new LazyImageFactory() {
            @Override
            public BaseLazyImage create(Bitmap bitmap) {
                return LazyImage.create(bitmap);
            }
        };
    }
    public abstract int getWidth();
    public abstract int getHeight();
    /** @return 指定格式的图像矩阵 */
    public abstract byte[] getMatrixData(MatType matType) throws ImageErrorException;
}
