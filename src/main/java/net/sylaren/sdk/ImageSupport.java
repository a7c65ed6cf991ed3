/*
 * Converts image matrices between the RGB, BGR, RGBA, GRAY and NV21 layouts, routing most
 * conversions through RGB. A matrix already in the target format is returned as the same array,
 * not a copy.
 */
package net.sylaren.sdk;

import gu.jimgutil.MatrixUtils;

import java.util.Arrays;

import net.gdface.image.MatType;

/**
 * 图像矩阵格式转换,NV21为Y平面后接交错的VU平面(每2x2像素一组)
 */
public class ImageSupport {
    private ImageSupport(){}
    /**
     * Saturates an int to 0..255 before the byte cast, so out-of-range results do not wrap around.
     */
    private static byte clamp(int v) {
        return (byte) (v < 0 ? 0 : (v > 255 ? 255 : v));
    }
    /** @return RGB格式的图像矩阵 */
    public static byte[] toRGB(MatType matType, byte[] matrix, int width, int height) {
        switch (matType) {
        case RGB:
            return matrix;
        case BGR:
            return MatrixUtils.RGB2BGR(matrix, width, height, 3 * width);
        case RGBA:
            return MatrixUtils.RGBA2RGB(matrix, width, height, 4 * width);
        case GRAY: {
            byte[] rgb = new byte[width * height * 3];
            for (int i = 0; i < width * height; i++) {
                rgb[i * 3] = rgb[i * 3 + 1] = rgb[i * 3 + 2] = matrix[i];
            }
            return rgb;
        }
        case NV21: {
            byte[] rgb = new byte[width * height * 3];
            final int cw = (width + 1) / 2;
            for (int y = 0, i = 0; y < height; y++) {
                for (int x = 0; x < width; x++, i++) {
                    // Offset of the VU pair shared by a 2x2 block; e.g. for width 4, height 4 and
                    // pixel (3,2): 16 + (1*2 + 1)*2 = 22.
                    final int c = width * height + (y / 2 * cw + x / 2) * 2;
                    final int l = matrix[i] & 0xff;
                    final int v = (matrix[c] & 0xff) - 128;
                    final int u = (matrix[c + 1] & 0xff) - 128;
                    // Fixed-point factors are scaled by 256 (359/256 is about 1.40), and the
                    // shifts round down, including for negative products.
                    rgb[i * 3] = clamp(l + (359 * v >> 8));
                    rgb[i * 3 + 1] = clamp(l - ((88 * u + 183 * v) >> 8));
                    rgb[i * 3 + 2] = clamp(l + (454 * u >> 8));
                }
            }
            return rgb;
        }
        default:
            throw new IllegalArgumentException("UNSUPPORTED matType " + matType);
        }
    }
    /** @return 灰度图像矩阵 */
    public static byte[] toGRAY(MatType matType, byte[] matrix, int width, int height) {
        switch (matType) {
        case GRAY:
            return matrix;
        case NV21:
            // An NV21 matrix starts with the full Y plane, so its first width*height bytes already
            // form the gray image.
            return Arrays.copyOf(matrix, width * height);
        case RGBA:
            return MatrixUtils.RGBA2GRAY(matrix, width, height, 4 * width);
        default:
            // Any other type goes through toRGB, which throws IllegalArgumentException for the
            // types it does not handle.
            return MatrixUtils.RGB2GRAY(toRGB(matType, matrix, width, height), width, height, 3 * width);
        }
    }
    /** @return NV21格式的图像矩阵,色度取每2x2像素的左上像素 */
    public static byte[] toNV21(MatType matType, byte[] matrix, int width, int height) {
        if (MatType.NV21 == matType) {
            return matrix;
        }
        final byte[] rgb = toRGB(matType, matrix, width, height);
        final int cw = (width + 1) / 2;
        // The Y plane plus one VU pair per 2x2 block, with odd sizes rounded up; e.g. 4x4 gives 16
        // + 2*2*2 = 24 bytes.
        final byte[] nv21 = new byte[width * height + cw * ((height + 1) / 2) * 2];
        for (int y = 0, i = 0; y < height; y++) {
            for (int x = 0; x < width; x++, i++) {
                final int r = rgb[i * 3] & 0xff, g = rgb[i * 3 + 1] & 0xff, b = rgb[i * 3 + 2] & 0xff;
                // The luma weights sum to 256 and 128 is added for rounding, so white stays 255;
                // pure red gives (19635 + 128) >> 8 = 77.
                nv21[i] = (byte) ((77 * r + 150 * g + 29 * b + 128) >> 8);
                if (0 == (x & 1) && 0 == (y & 1)) {
                    final int c = width * height + (y / 2 * cw + x / 2) * 2;
                    // Both sets of chroma weights sum to zero, so any gray gives 128. Pure red
                    // gives V = 256, clamped to 255, and U = 85.
                    nv21[c] = clamp(((128 * r - 107 * g - 21 * b + 128) >> 8) + 128);
                    nv21[c + 1] = clamp(((-43 * r - 85 * g + 128 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
