package net.sylaren.zyfsdk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Predicates;
import com.google.common.base.Throwables;
import com.google.common.collect.Iterables;

import java.util.concurrent.Callable;

import net.gdface.image.BaseLazyImage;
import net.gdface.image.MatType;
import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.jni.SdkInitException;

/**
 * Test helpers: pictures of dark faces on a light ground, and the app's ServiceLoader registrations.
 */
public class Faces {
    /** The app's licence parameters */
    public static class Provider extends ZyfAupsParameterProvider {
        /**
         * "tester" makes up the licence file name that LicenseTest expects.
         */
        @Override
        public String getAuthorID() {
            return "tester";
        }
    }
    /** Concurrency 1 */
    public static class Config implements ZyfAndroidConfigProvider {
        @Override
        public int getConcurrency() {
            return 1;
        }
    }

    /**
     * A light picture with a face for each {left, top, size, style}: style 0 plain, 1 another face,
     * 2 the plain face wearing a mask.
     */
    static Bitmap picture(int width, int height, int[]... faces) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 230));
        Paint paint = new Paint();
        for (int[] f : faces) {
            final int l = f[0], t = f[1], s = f[2];
            paint.setColor(Color.rgb(90, 60, 40));
            canvas.drawRect(l, t, l + s, t + s, paint);
            paint.setColor(Color.WHITE);
            final int eye = f[3] == 1 ? s / 5 : s / 8;
            canvas.drawRect(l + s / 4, t + s / 3, l + s / 4 + eye, t + s / 3 + eye, paint);
            canvas.drawRect(l + s * 5 / 8, t + s / 3, l + s * 5 / 8 + eye, t + s / 3 + eye, paint);
            if (f[3] == 2) {
                paint.setColor(Color.rgb(150, 165, 180));
                canvas.drawRect(l, t + s / 2, l + s, t + s, paint);
            }
        }
        return bitmap;
    }
    /** The RGB matrix of a bitmap, as FaceApiZyfAndroid makes it */
    static byte[] rgb(Bitmap bitmap) throws Exception {
        return BaseLazyImage.getLazyImageFactory().create(bitmap).getMatrixData(MatType.RGB);
    }
    /** Asserts that the call ends in the licence refusal, with its reason */
    static void assertRefused(Callable<?> call) {
        try {
            call.call();
            fail("the licence check passed");
        } catch (Exception e) {
            // The refusal may be wrapped, so the whole cause chain is searched; if no
            // SdkInitException is in it, find throws NoSuchElementException.
            SdkInitException refusal = (SdkInitException) Iterables.find(Throwables.getCausalChain(e),
                    Predicates.instanceOf(SdkInitException.class));
            assertSame(ProductInitStatus.PRODUCT_INIT_FAIL, refusal.status);
            assertTrue(refusal.getMessage(), refusal.getMessage().contains("LICENSE_KEY_OLD"));
        }
    }
}
