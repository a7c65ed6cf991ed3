/*
 * Exercises the engine's 1:N feature library through the FeatureSe that FaceApiZyfAndroid hands
 * out: adding records under byte IDs, searching with a threshold, lookup, removal and clearing.
 * Two seeded random features serve as distinct codes. clear() empties the library before every
 * test, so counts and duplicate-ID checks start from zero.
 */
package net.sylaren.zyfsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import net.gdface.sdk.fse.CodeBean;
import net.gdface.sdk.fse.FeatureSe;
import net.gdface.utils.BinaryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 1:N search over the engine's template library, which needs no licence.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSeTest {
    private final FeatureSe se = FaceApiZyfAndroid.getInstance().getFeatureSe();
    private final byte[] a = feature(1), b = feature(2);

    /**
     * A seeded Random makes each feature the same on every run. The tests treat 2056 bytes as a
     * valid length, while a 100-byte feature must be refused.
     */
    private static byte[] feature(long seed) {
        byte[] feature = new byte[2056];
        new Random(seed).nextBytes(feature);
        return feature;
    }
    @Before
    public void clear() {
        se.clearAll();
    }

    @Test
    public void addsAndSearches() {
        assertTrue(se.addFeature("a".getBytes(), a, "md5 of a"));
        assertTrue(se.addFeature("b".getBytes(), b, 7L));
        // Searching for b itself with threshold 0.9 and at most one row should return b alone, at
        // similarity 1.0.
        CodeBean[] found = se.searchCode(b, 0.9, 1);
        assertEquals(1, found.length);
        assertArrayEquals("b".getBytes(), found[0].id);
        assertArrayEquals(b, found[0].code);
        // The long overload is expected to store the appid in the imgMD5 field, in the form that
        // CodeBean.asImgMD5 gives.
        assertEquals(CodeBean.asImgMD5(7L), found[0].imgMD5);
        assertEquals(1.0, found[0].similarity, 1e-6);
        assertEquals(2, se.size());
    }

    @Test
    public void duplicateAndNullIds() {
        assertTrue(se.addFeature("a".getBytes(), a, "md5 of a"));
        // A second add under an ID that is already present is refused with false.
        assertFalse(se.addFeature("a".getBytes(), b, "md5 of b"));
        // A null ID is accepted, and the next line expects the record to be filed under the MD5 of
        // the feature bytes instead.
        assertTrue(se.addFeature(null, b, "md5 of b"));
        assertEquals("md5 of b", se.getFeature(BinaryUtils.getMD5(b)).imgMD5);
    }

    @Test
    public void searchFindsNothingUnderTheThresholdOrWhenEmpty() {
        // An empty library yields an empty array rather than null, and two unrelated random
        // features fall below 0.5.
        assertEquals(0, se.searchCode(a, 0.5, 1).length);
        se.addFeature("a".getBytes(), a, null);
        assertEquals(0, se.searchCode(b, 0.5, 1).length);
        try {
            se.searchCode(new byte[100], 0.5, 1);
            throw new AssertionError("a feature of the wrong size accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void getsRemovesAndClears() {
        se.addFeature("a".getBytes(), a, "md5 of a");
        se.addFeature("b".getBytes(), b, "md5 of b");
        assertArrayEquals(a, se.getFeature("a".getBytes()).code);
        assertNull(se.getFeature("c".getBytes()));
        assertTrue(se.removeFeature("a".getBytes()));
        // Removing the same ID a second time reports false, since nothing is left under it.
        assertFalse(se.removeFeature("a".getBytes()));
        assertEquals(1, se.size());
        se.clearAll();
        assertEquals(0, se.size());
        assertNull(se.getFeature("b".getBytes()));
        assertTrue("the ID maps are cleared too", se.addFeature("b".getBytes(), b, null));
    }
}
