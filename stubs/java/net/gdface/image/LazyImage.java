// Stand-in for net.gdface.image.LazyImage (Android flavour) of gdface's image library (not servable here): only the members this project calls.
package net.gdface.image;

import android.graphics.Bitmap;

/** Android {@link Bitmap}图像 */
public class LazyImage extends BaseLazyImage {
    private final Bitmap bitmap;
    private LazyImage(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    public static LazyImage create(Bitmap bitmap) {
        return new LazyImage(bitmap);
    }
    /** @throws ImageErrorException 图像不可用 */
    public LazyImage open() throws ImageErrorException {
        if (null == bitmap || bitmap.isRecycled()) {
            throw new ImageErrorException("INVALID bitmap: null or recycled");
        }
        return this;
    }
    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }
    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
    /** 只支持{@link MatType#RGB} */
    @Override
    public byte[] getMatrixData(MatType matType) throws ImageErrorException {
        open();
        if (MatType.RGB != matType) {
            throw new ImageErrorException("UNSUPPORTED matType " + matType);
        }
        final int w = getWidth(), h = getHeight();
        final int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        final byte[] rgb = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            rgb[i * 3] = (byte) (pixels[i] >> 16);
            rgb[i * 3 + 1] = (byte) (pixels[i] >> 8);
            rgb[i * 3 + 2] = (byte) pixels[i];
        }
        return rgb;
    }
}
