/*
 * Runs as a Robolectric test that exercises the face SDK end to end. It first gives the SDK the
 * application context, then prints the device ID, MAC address and licence status reported by the
 * licence manager. Each path in the comma-separated "images" system property is then decoded and
 * passed to face detection. For every detected face it prints the face box, both eye points and
 * the angle.
 */
package net.sylaren.zyfsdk.example;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import net.gdface.sdk.CodeInfo;
import net.sylaren.akcore.AuthParameter;
import net.sylaren.akcore.LicenseManager;
import net.sylaren.zyfsdk.FaceApiZyfAndroid;
import net.sylaren.zyfsdk.SdkRuntime;
import net.sylaren.zyfsdk.ZyfAupsParameterProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An app's use of the library, with Robolectric as its Android host:
 * {@code mvn -q -Pexample test -Dimages=a.png,b.png}
 */
@RunWith(RobolectricTestRunner.class)
public class DetectExample {
    /** The app's licence parameters: the licence file of its author in java.io.tmpdir, or a key and code */
    public static class AppParameters extends ZyfAupsParameterProvider {
        public AppParameters() {
            // Either property may be unset, in which case null is passed as the value.
            setValue(AuthParameter.LICENSE_KEY_OLD, System.getProperty("license.key"));
            setValue(AuthParameter.LICENSE_CODE_OLD, System.getProperty("license.code"));
        }
        @Override
        public String getAuthorID() {
            return "example";
        }
    }

    @Test
    public void run() throws Exception {
        SdkRuntime.setContext(RuntimeEnvironment.getApplication());
        LicenseManager manager = FaceApiZyfAndroid.licenseManager();
        System.out.println("device ID: " + manager.getNativeID());
        System.out.println("MAC: " + manager.getPhysicalAddress());
        System.out.println("licence status: " + manager.validateLicense());
        // With no "images" property, splitting the empty default yields one empty path, which is
        // then reported as not an image.
        for (String image : System.getProperty("images", "").split(",")) {
            Bitmap bitmap = BitmapFactory.decodeFile(image);
            // decodeFile gives null for a missing or undecodable file, so that path is skipped
            // without calling detection.
            if (null == bitmap) {
                System.out.println(image + ": not an image");
                continue;
            }
            try {
                for (CodeInfo face : FaceApiZyfAndroid.getInstance().detectFace(bitmap, 0)) {
                    System.out.printf("%s: face at %d,%d size %dx%d, eyes %d,%d %d,%d, %s%n", image,
                            face.getPos().getLeft(), face.getPos().getTop(), face.getPos().getWidth(),
                            face.getPos().getHeight(), face.getEi().getLeftx(), face.getEi().getLefty(),
                            face.getEi().getRightx(), face.getEi().getRighty(), face.getAngle());
                }
            } catch (RuntimeException e) {
                // The failure is reported through the message of its cause, and the loop continues
                // with the next image.
                System.out.println(image + ": licence refused: " + e.getCause().getMessage());
            }
        }
    }
}
