// Stand-in for net.gdface.image.ImageUtil of gdface's image library (not servable here): only the members this project calls.
package net.gdface.image;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** 图像工具 */
public class ImageUtil {
    private ImageUtil(){}
    private static int clamp(int v) {
        return v < 0 ? 0 : (v > 255 ? 255 : v);
    }
    /** @return NV21图像(Y平面后接交错的VU平面)压缩的JPEG */
    public static byte[] nv21ToJPEG(byte[] nv21, int width, int height) {
        final int[] argb = new int[width * height];
        final int cw = (width + 1) / 2;
        for (int i = 0; i < argb.length; i++) {
            final int c = width * height + (i / width / 2 * cw + i % width / 2) * 2;
            final int y = nv21[i] & 0xff, v = (nv21[c] & 0xff) - 128, u = (nv21[c + 1] & 0xff) - 128;
            argb[i] = 0xff000000 | clamp(y + (359 * v >> 8)) << 16
                    | clamp(y - ((88 * u + 183 * v) >> 8)) << 8 | clamp(y + (454 * u >> 8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
