/*
 * Robolectric tests of the FaceApiZyfAndroid singleton. They cover its ServiceLoader-registered
 * context, face calls that end in the licence refusal, capture JPEGs, NV21 colour round trips, and
 * BridgePool configuration, thread binding and the shared native-call lock. Before each test, the
 * same-package SdkRuntime receives the application context.
 */
package net.sylaren.zyfsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.gdface.image.LazyImage;
import net.gdface.image.MatType;
import net.gdface.sdk.BaseFaceApiLocal;
import net.gdface.sdk.CodeInfo;
import net.gdface.sdk.ContextLoader.ContextField;
import net.gdface.sdk.FaceApiContext;
import net.gdface.sdk.NotFaceDetectedException;
import net.gdface.utils.ShareLock;
import net.sylaren.akcore.Status;
import net.sylaren.jni.BaseJniBridge;
import net.sylaren.jni.BridgePool;
import net.sylaren.sdk.ImageSupport;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The FaceApi surface, its context, face capture, image conversion and the bridge pool.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceApiTest {
    private final FaceApiZyfAndroid api = FaceApiZyfAndroid.getInstance();
    /**
     * The detection tests in this package show the first three values becoming the face box's
     * left, top and size, so this face covers x 40..140 and y 30..130.
     */
    private final Bitmap bitmap = Faces.picture(200, 160, new int[]{40, 30, 100, 0});

    /** A bridge of the test's own whose init() succeeds: it tests the pool, not the licence */
    public static class OpenBridge extends BaseJniBridge {
        @Override
        public void init() {
        }
        @Override
        protected void sdkUninit() {
        }
        @Override
        public Status getStatus() {
            return SdkStatus.SDK_INIT_OK;
        }
        @Override
        public BaseJniBridge setRuntimeParam(String name, Object value) {
            return this;
        }
    }
    @Before
    public void setContext() {
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void serviceLoaderFindsTheContext() {
        // The first FaceApiContext found on the ServiceLoader path must be a FaceApiZyfContext.
        FaceApiContext context = ServiceLoader.load(FaceApiContext.class).iterator().next();
        assertTrue(context instanceof FaceApiZyfContext);
        Map<ContextField, Object> map = context.getContext();
        assertSame(api, map.get(ContextField.INSTANCE));
        assertSame(FaceApiZyfAndroid.licenseManager(), map.get(ContextField.LICENCE_MANAGER));
        // Checked with assertSame rather than equality: a new ZyfContext returns the identical
        // map, so the context map is shared.
        assertSame(map, new ZyfContext().getContext());
    }

    @Test
    public void faceApiCallsEndInTheLicenceRefusal() throws Exception {
        final CodeInfo face = new CodeInfo();
        // 2056 bytes is the feature length that FaceBridgeTest asserts for getFeature.
        final byte[] code = new byte[2056];
        final byte[] rgb = Faces.rgb(bitmap);
        Faces.assertRefused(() -> api.getCodeInfo(bitmap, 1, null));
        Faces.assertRefused(() -> api.getCodeInfo(bitmap, face));
        Faces.assertRefused(() -> api.detectAndGetCodeInfo(bitmap, 1));
        Faces.assertRefused(() -> api.compareCode(code, code));
        Faces.assertRefused(() -> api.wearMask(LazyImage.create(bitmap), face));
        Faces.assertRefused(() -> new ZyfCaptureHandler().capture(MatType.RGB, rgb, 200, 160));
        // Asking for two faces while passing a list of one must throw NotFaceDetectedException
        // rather than the refusal.
        try {
            api.getCodeInfo(bitmap, 2, Collections.singletonList(face));
            throw new AssertionError("two faces asked, one given");
        } catch (NotFaceDetectedException expected) {
        }
    }

    @Test
    public void captureFramesBecomeJpegs() throws Exception {
        final byte[] rgb = Faces.rgb(bitmap), nv21 = ImageSupport.toNV21(MatType.RGB, rgb, 200, 160);
        for (MatType type : new MatType[]{MatType.RGB, MatType.NV21}) {
            // matToJpeg must accept both the RGB and the NV21 frame of the same picture.
            final byte[] jpeg = new ZyfCaptureHandler().matToJpeg(type, MatType.RGB == type ? rgb : nv21, 200, 160);
            Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            assertEquals(200, decoded.getWidth());
            assertEquals(160, decoded.getHeight());
            // (5,5) lies outside the face box and (90,120) lies inside it, so a strongly red
            // background and a less red face must both survive either format.
            assertTrue(Color.red(decoded.getPixel(5, 5)) > 200);
            assertTrue(Color.red(decoded.getPixel(90, 120)) < 120);
        }
    }

    @Test
    public void coloursSurviveNv21() {
        // Pure primaries on a 4x4 frame; e.g. red encodes to Y 77, V 255 and U 85, then decodes to
        // (255, 1, 0), within the tolerance of 2.
        for (int[] colour : new int[][]{{255, 0, 0}, {0, 255, 0}, {0, 0, 255}}) {
            final byte[] rgb = new byte[4 * 4 * 3];
            for (int i = 0; i < rgb.length; i++) {
                rgb[i] = (byte) colour[i % 3];
            }
            final byte[] nv21 = ImageSupport.toNV21(MatType.RGB, rgb, 4, 4);
            final byte[] back = ImageSupport.toRGB(MatType.NV21, nv21, 4, 4);
            for (int i = 0; i < rgb.length; i++) {
                assertEquals(colour[i % 3], back[i] & 0xff, 2);
            }
            // The gray image of an NV21 frame is exactly its 16-byte Y plane.
            assertArrayEquals(Arrays.copyOf(nv21, 16), ImageSupport.toGRAY(MatType.NV21, nv21, 4, 4));
        }
    }

    @Test
    public void poolConfigBindingAndConcurrency() throws Exception {
        final GenericObjectPoolConfig config = new GenericObjectPoolConfig();
        final BridgePool<OpenBridge> pool = new BridgePool<OpenBridge>(OpenBridge.class, config);
        // Set after the BridgePool is constructed but before getPool, and still honoured, since
        // the pool reads the config only when it is first built.
        config.setMaxTotal(3);
        final GenericObjectPool<OpenBridge> objects = pool.getPool();
        assertEquals("changed before first use", 3, objects.getMaxTotal());
        final GenericObjectPoolConfig apiConfig = FaceApiZyfAndroid.getPoolConfig();
        // Null is ignored, and the current config stays in place.
        FaceApiZyfAndroid.setPoolConfig(null);
        assertSame(apiConfig, FaceApiZyfAndroid.getPoolConfig());
        final GenericObjectPoolConfig custom = new GenericObjectPoolConfig();
        custom.setMaxTotal(5);
        FaceApiZyfAndroid.setPoolConfig(custom);
        assertEquals("set before first use", 5, api.getPool().getMaxTotal());

        // While bound, applyInstance returns the same bridge each time and returnInstance leaves
        // it checked out; unbinding returns it, leaving 0 active and 1 idle.
        pool.bindInstanceForCurentThread();
        final OpenBridge bound = pool.applyInstance();
        assertSame(bound, pool.applyInstance());
        pool.returnInstance(bound);
        assertEquals("kept while bound", 1, objects.getNumActive());
        pool.unbindInstanceForCurentThread();
        assertEquals(0, objects.getNumActive());
        assertEquals(1, objects.getNumIdle());

        // concurrency 1 (Faces.Config): a native call waits while the lock is held
        Field field = BaseFaceApiLocal.class.getDeclaredField("concurrentLock");
        // BaseFaceApiLocal's private static concurrentLock is opened by reflection so that the
        // main thread can hold it.
        field.setAccessible(true);
        final ShareLock lock = (ShareLock) field.get(null);
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        lock.lock();
        final Future<Double> call = executor.submit(() -> api.compareCode(new byte[2056], new byte[2056]));
        try {
            // With the lock held, compareCode on the executor thread must still be waiting after
            // 300 ms, so a TimeoutException is the expected outcome.
            call.get(300, TimeUnit.MILLISECONDS);
            throw new AssertionError("the native call did not wait");
        } catch (TimeoutException expected) {
        } finally {
            lock.unlock();
        }
        // Once the lock is released, the waiting call proceeds to the native layer and must end in
        // the licence refusal.
        Faces.assertRefused(call::get);
        executor.shutdown();
    }
}
