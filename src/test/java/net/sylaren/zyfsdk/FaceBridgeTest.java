/*
 * The helpers detect faces by filling one int buffer with up to MAX_FACE_COUNT records, then
 * wrapping each slice as a NativeFaceInfo with its angle. The tests then check boxes, eye
 * positions, the minFaceSize rule, feature scores, masks, NV21 parity with RGB, and relocation of
 * native records.
 */
package net.sylaren.zyfsdk;

import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.FDDATA_LEN;
import static net.sylaren.zyfsdk.ZyfAndroidConfigProvider.MAX_FACE_COUNT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.gdface.image.LazyImage;
import net.gdface.image.MatType;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.FInt2;
import net.gdface.utils.BufferUtils;
import net.sylaren.sdk.ImageSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Detection, features, compare, mask, NV21 frames and runtime parameters behind the licence check:
 * a bridge made without init(), joined as FaceApiZyfAndroid joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceBridgeTest {
    private static final int W = 400, H = 240;
    /**
     * JUnit creates a new test instance for each method, so each test gets a fresh bridge.
     */
    private final ZyfAndroidArmBridge bridge = new ZyfAndroidArmBridge();
    /**
     * Record i starts at i * FDDATA_LEN, and the count returned by detection says how many records
     * are filled.
     */
    private final int[] buffer = new int[MAX_FACE_COUNT * FDDATA_LEN];

    @After
    public void defaultMinFaceSize() {
        // Null restores the default minimum face size after the tests that change it.
        bridge.setRuntimeParam("minFaceSize", null);
    }
    private List<NativeFaceInfo> detect(MatType type, byte[] matrix) {
        // NV21 frames use their own native entry point; other types go through detect with a
        // trailing 0 argument.
        final int n = MatType.NV21 == type ? bridge.nv21Detect(matrix, W, H, buffer)
                : bridge.detect(type, matrix, W, H, 0, buffer);
        List<NativeFaceInfo> faces = new ArrayList<NativeFaceInfo>();
        for (int i = 0; i < n; i++) {
            NativeFaceInfo face = bridge.makeNativeFaceInfo(buffer, i * FDDATA_LEN);
            // The angle needs the frame as well as the record, so it is computed separately and
            // attached to the face.
            face.setAngle(bridge.getAngle(type, matrix, W, H, buffer, i * FDDATA_LEN));
            faces.add(face);
        }
        return faces;
    }
    private List<NativeFaceInfo> detect(Bitmap bitmap) throws Exception {
        return detect(MatType.RGB, Faces.rgb(bitmap));
    }
    private byte[] feature(int[] face) throws Exception {
        Bitmap bitmap = Faces.picture(W, H, face);
        // Draws a single-face picture, detects it and extracts the feature of the first face
        // found.
        return bridge.getFeature(MatType.RGB, Faces.rgb(bitmap), W, H, detect(bitmap).get(0).nativeData);
    }
    private boolean wearMask(MatType type, byte[] matrix) {
        return bridge.wearMask(type, matrix, W, H, detect(type, matrix).get(0).nativeData);
    }
    /**
     * Returns the box as left, top, width, height, the order used by every assertion here.
     */
    private static int[] box(CodeInfo face) {
        return new int[]{face.getPos().getLeft(), face.getPos().getTop(), face.getPos().getWidth(),
                face.getPos().getHeight()};
    }

    @Test
    public void detectsFacesWithBoxesEyesAndAngle() throws Exception {
        final byte[] rgb = Faces.rgb(Faces.picture(W, H, new int[]{220, 40, 120, 0}, new int[]{30, 70, 80, 1}));
        List<NativeFaceInfo> faces = detect(MatType.RGB, rgb);
        // Of the two faces drawn at x 220 and x 30, the x 30 face comes back first, and both boxes
        // are squares of the drawn size.
        assertEquals(2, faces.size());
        assertArrayEquals(new int[]{30, 70, 80, 80}, box(faces.get(0)));
        assertArrayEquals(new int[]{220, 40, 120, 120}, box(faces.get(1)));
        for (NativeFaceInfo face : faces) {
            final int l = face.getPos().getLeft(), t = face.getPos().getTop(), s = face.getPos().getWidth();
            // Both eye coordinates must fall strictly inside the face's square box.
            assertTrue(face.getEi().getLeftx() > l && face.getEi().getRightx() < l + s);
            assertTrue(face.getEi().getLefty() > t && face.getEi().getRighty() < t + s);
            assertNotNull(face.getAngle());
        }
        assertEquals(0, detect(Faces.picture(W, H)).size());
        // A gray frame converted from the same picture must yield the same two faces.
        assertEquals(2, detect(MatType.GRAY, ImageSupport.toGRAY(MatType.RGB, rgb, W, H)).size());
        // Private helper reached by reflection; given the detect count, it must pick the 120-pixel
        // face over the 80-pixel one.
        Method maxFace = FaceApiZyfAndroid.class.getDeclaredMethod("getMaxFaceInFacePos", ZyfAndroidArmBridge.class,
                MatType.class, byte[].class, int.class, int.class, int[].class, int.class);
        maxFace.setAccessible(true);
        assertArrayEquals(new int[]{220, 40, 120, 120}, box((CodeInfo) maxFace.invoke(FaceApiZyfAndroid.getInstance(),
                bridge, MatType.RGB, rgb, W, H, buffer, bridge.detect(MatType.RGB, rgb, W, H, 0, buffer))));
    }

    @Test
    public void minimumFaceSizeRule() throws Exception {
        Bitmap face80 = Faces.picture(W, H, new int[]{50, 50, 80, 0});
        // A 50-pixel face stays below the default minimum face size.
        assertEquals(0, detect(Faces.picture(W, H, new int[]{50, 50, 50, 0})).size());
        bridge.setRuntimeParam("minFaceSize", 100);
        assertEquals(0, detect(face80).size());
        bridge.setRuntimeParam("minFaceSize", 400);
        // 400 lies outside 60..300 and is ignored, so the earlier value of 100 still hides the
        // 80-pixel face.
        assertEquals("out of 60..300: ignored", 0, detect(face80).size());
        net.sylaren.jni.SdkRuntime runtime = FaceApiZyfAndroid.getInstance().sdkRuntime;
        // Written as net.sylaren.jni.SdkRuntime in full, since the simple name resolves to this
        // package's own SdkRuntime; it stores 70 and pushes that value to the bridge.
        runtime.setParam("minFaceSize", 70).setInstanceParam(bridge, "minFaceSize");
        // Clearing the stored value does not touch the bridge, which keeps 70 and so finds the
        // 80-pixel face.
        runtime.setParam("minFaceSize", null);
        assertEquals(1, detect(face80).size());
        try {
            // The bridge itself rejects a parameter name it does not know with an
            // IllegalArgumentException.
            bridge.setRuntimeParam("eyeDistance", 1);
            throw new AssertionError("unknown parameter accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void featuresOfTheSameFaceCompareHigher() throws Exception {
        // Variant 0 drawn at two places and sizes must score higher than variant 1 drawn at the
        // first place. A feature compared with itself must score at least as high as the same-face
        // pair.
        final byte[] face = feature(new int[]{40, 40, 100, 0});
        final byte[] sameFace = feature(new int[]{200, 70, 130, 0});
        final byte[] otherFace = feature(new int[]{40, 40, 100, 1});
        assertEquals(2056, face.length);
        final double same = bridge.compareFeature(face, sameFace), other = bridge.compareFeature(face, otherFace);
        assertTrue(same + " <= " + other, same > other);
        assertTrue(bridge.compareFeature(face, face) >= same);
    }

    @Test
    public void maskIsALightLowerHalf() throws Exception {
        // A fourth value of 2 gives a masked face, and 0 gives an unmasked one.
        assertTrue(wearMask(MatType.RGB, Faces.rgb(Faces.picture(W, H, new int[]{50, 50, 100, 2}))));
        assertFalse(wearMask(MatType.RGB, Faces.rgb(Faces.picture(W, H, new int[]{50, 50, 100, 0}))));
    }

    @Test
    public void nv21FramesGiveTheSameFaces() throws Exception {
        Bitmap bitmap = Faces.picture(W, H, new int[]{220, 40, 120, 2}, new int[]{30, 70, 80, 1});
        final byte[] rgb = Faces.rgb(bitmap), nv21 = ImageSupport.toNV21(MatType.RGB, rgb, W, H);
        List<NativeFaceInfo> faces = detect(MatType.NV21, nv21);
        assertEquals(2, faces.size());
        for (int i = 0; i < 2; i++) {
            // Each NV21 box must match the RGB box at the same index.
            assertArrayEquals(box(detect(MatType.RGB, rgb).get(i)), box(faces.get(i)));
        }
        final byte[] feature = bridge.getFeature(MatType.NV21, nv21, W, H, faces.get(0).nativeData);
        // The NV21 and RGB features of the same face must score above 0.9.
        assertTrue(bridge.compareFeature(feature,
                bridge.getFeature(MatType.RGB, rgb, W, H, faces.get(0).nativeData)) > 0.9);
        // Index 1 is the face at x 220 drawn with variant 2, the masked one.
        assertTrue(bridge.wearMask(MatType.NV21, nv21, W, H, faces.get(1).nativeData));
    }

    @Test
    public void toNativeKeepsTheBoxAndRelocates() throws Exception {
        NativeFaceInfo detected = detect(Faces.picture(W, H, new int[]{50, 60, 100, 0})).get(0);
        CodeInfo plain = new CodeInfo();
        plain.setFacialData(detected.getFacialData());
        // Only the facial data is copied, so toNative must rebuild the same box from it alone.
        NativeFaceInfo face = bridge.toNative(plain);
        assertArrayEquals(box(detected), box(face));
        face.setOffset(new FInt2(10, 5));
        face.relocate();
        // Relocation subtracts the offset (10,5): left 50 becomes 40 and top 60 becomes 55.
        assertArrayEquals(new int[]{40, 55, 100, 100}, box(face));
        // The native record starts top 55, bottom 155, left 40, right 140, and the facial data
        // must hold the same ints.
        assertArrayEquals(new int[]{55, 155, 40, 140}, Arrays.copyOf(face.nativeData, 4));
        assertArrayEquals(face.nativeData, BufferUtils.asIntArray(face.getFacialData()));
    }

    @Test
    public void faceApiPathEndsInTheLicenceRefusal() {
        // Unlike the bare bridge used above, calls made through the api go through the licence
        // check and are refused.
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
        final FaceApiZyfAndroid api = FaceApiZyfAndroid.getInstance();
        final Bitmap bitmap = Faces.picture(W, H, new int[]{50, 60, 100, 0});
        Faces.assertRefused(() -> api.detectFace(bitmap, 0));
        Faces.assertRefused(() -> api.detectMaxFace(bitmap, 0));
        Faces.assertRefused(() -> api.detectAndGetCodeInfo(bitmap, 1));
        Faces.assertRefused(() -> api.wearMask(LazyImage.create(bitmap), new CodeInfo()));
    }
}
