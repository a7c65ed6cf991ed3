/*
 * Runs the licence path with no valid licence, so every init attempt is expected to fail, and
 * checks how each failure is reported and how the device is identified. The manager, its provider
 * and the original licence-file path are read once per test instance. setContext gives SdkRuntime
 * the Robolectric application before each test. Afterwards, restore puts the licence parameters
 * back and zeroes ZyfAndroidArmBridge's static initMode, so one test's settings do not carry into
 * the next.
 */
package net.sylaren.zyfsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Build;

import com.google.common.base.Strings;
import com.seltaren.facemodel.SeltaRenEngine;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import net.sylaren.akcore.AupsParameterProvider;
import net.sylaren.akcore.AuthParameter;
import net.sylaren.akcore.LicenseManager;
import net.sylaren.akcore.LicenseUtils;
import net.sylaren.akcore.ProductInitStatus;
import net.sylaren.authkernel.AuthKernelErrorType;
import net.sylaren.authkernel.ServiceSecurityException;
import net.sylaren.jni.SdkInitException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Licensing and device identity, with the licence check in force.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private final LicenseManager manager = FaceApiZyfAndroid.licenseManager();
    private final AupsParameterProvider provider = manager.provider();
    /**
     * This path is kept so that restore can reset it. oneManagerWithTheAppsProvider expects it to
     * be the temp dir plus "/tester_ZYFSDK_android.dat", which joins the author ID "tester" from
     * Faces.Provider with "ZYFSDK_android".
     */
    private final String licenseFile = provider.stringOf(AuthParameter.LICENSE_FILE);

    @Before
    public void setContext() {
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
    }
    @After
    public void restore() throws Exception {
        provider.setValue(AuthParameter.LICENSE_FILE, licenseFile);
        provider.setValue(AuthParameter.LICENSE_KEY_OLD, null);
        provider.setValue(AuthParameter.LICENSE_CODE_OLD, null);
        // initMode is a private static field, so reflection is needed to set it back to 0; null is
        // passed as the target because the field is static.
        Field initMode = ZyfAndroidArmBridge.class.getDeclaredField("initMode");
        initMode.setAccessible(true);
        initMode.setInt(null, 0);
    }
    /**
     * The AssertionError thrown when init passes is not an SdkInitException, so it escapes the
     * catch and fails the test.
     */
    private static SdkInitException initFails() {
        try {
            new ZyfAndroidArmBridge().init();
            throw new AssertionError("the licence check passed");
        } catch (SdkInitException e) {
            return e;
        }
    }

    @Test
    public void licensingRefusesAndIdentifiesTheDevice() throws Exception {
        // The value starts at -1, so the later check proves that testInit wrote an elapsed time
        // even though init failed.
        final AtomicLong mills = new AtomicLong(-1);
        assertSame(ProductInitStatus.PRODUCT_INIT_FAIL, manager.validateLicense());
        assertSame(ProductInitStatus.PRODUCT_INIT_FAIL, FaceApiZyfAndroid.getInstance().testInit(mills));
        assertTrue(mills.get() >= 0);
        // The native ID should equal the bridge's device number, computed from Build.SERIAL with a
        // trailing NUL byte and from the MAC address bytes.
        assertEquals(ZyfAndroidArmBridge.getDeviceNum((Build.SERIAL + "\0").getBytes(), MacUtil.getMACByte()),
                manager.getNativeID());
        // The expected form is six two-digit uppercase hex groups joined by colons.
        assertTrue(manager.getPhysicalAddress().matches("([0-9A-F]{2}:){5}[0-9A-F]{2}"));
    }

    @Test
    public void oneManagerWithTheAppsProvider() {
        // LicenseUtils must return the same manager under the name "ZYFSDK_android"; the new
        // DefaultZyfLicenseManager passed here is not the one that comes back.
        assertSame(manager, LicenseUtils.getLicenseManager("ZYFSDK_android", new DefaultZyfLicenseManager()));
        assertTrue(provider instanceof Faces.Provider);
        assertEquals(System.getProperty("java.io.tmpdir") + "/tester_ZYFSDK_android.dat", licenseFile);
    }

    @Test
    public void badKeyCodesAreRefused() throws Exception {
        try {
            KeyCodeCodec.CODEC_SINGLETON.decodeKey("not a key code".getBytes());
            fail();
        } catch (SdkInitException e) {
            assertSame(SdkStatus.SN_DECODE_ERROR, e.status);
        }
        final byte[] key = new byte[256];
        final int[] length = {key.length};
        // ZYGetKeyCode fills the 256-byte buffer, writes the used length into length[0] and
        // returns 0 on success. That code is then cut short for the decode below.
        assertEquals(0, SeltaRenEngine.ZYGetKeyCode(key, length, "UNKNOW", SdkRuntime.getContext()));
        try {
            // without its last byte the decoded text misses the closing '@'
            KeyCodeCodec.CODEC_SINGLETON.decodeKey(Arrays.copyOf(key, length[0] - 2));
            fail();
        } catch (SdkInitException e) {
            assertSame(SdkStatus.MISMATCH_SN_PATTERN, e.status);
        }
        final String serial = Build.SERIAL;
        // A serial of "serial" repeated 20 times (120 characters) is expected to overflow the
        // key-code buffer, and getNativeID should report this as FAIL_TO_GET_DEVICE_SERIAL. The
        // finally block puts the real serial back for later tests.
        ReflectionHelpers.setStaticField(Build.class, "SERIAL", Strings.repeat("serial", 20));
        try {
            manager.getNativeID();
            fail("a key code longer than its buffer");
        } catch (ServiceSecurityException e) {
            assertSame(AuthKernelErrorType.FAIL_TO_GET_DEVICE_SERIAL, e.getType());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "SERIAL", serial);
        }
    }

    @Test
    public void initIsRefusedFromEachSource() throws Exception {
        // With the licence file pointed at a path that does not exist, the message is expected to
        // name both [AM_AK] and [AM_OL].
        provider.setValue(AuthParameter.LICENSE_FILE, licenseFile + ".missing");
        SdkInitException e = initFails();
        assertSame(ProductInitStatus.PRODUCT_INIT_FAIL, e.status);
        assertTrue(e.getMessage(), e.getMessage().contains("[AM_AK]") && e.getMessage().contains("[AM_OL]"));

        // An empty temp file exists but holds no licence, so the reason becomes LICENSE_FILE_ERROR
        // while [AM_OL] still appears.
        File file = File.createTempFile("licence", ".dat");
        file.deleteOnExit();
        provider.setValue(AuthParameter.LICENSE_FILE, file.getPath());
        e = initFails();
        assertTrue(e.getMessage(), e.getMessage().contains("LICENSE_FILE_ERROR") && e.getMessage().contains("[AM_OL]"));

        // With the empty file still set, an old-style key and code are supplied, and the status
        // then becomes ZY_E_INVALID_LICENSE instead of PRODUCT_INIT_FAIL. restore clears both
        // values afterwards.
        provider.setValue(AuthParameter.LICENSE_KEY_OLD, "a key");
        provider.setValue(AuthParameter.LICENSE_CODE_OLD, "Y29kZQ==");
        assertSame(SdkStatus.ZY_E_INVALID_LICENSE, initFails().status);
    }
}
