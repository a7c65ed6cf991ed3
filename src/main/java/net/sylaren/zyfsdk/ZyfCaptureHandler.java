/*
 * Adapts the generic FaceCapturer to this SDK by supplying a fixed default similarity threshold, a
 * product identifier, the FaceApiZyfAndroid singleton as the face API, and JPEG encoding of raw
 * image matrices.
 */
package net.sylaren.zyfsdk;

import net.sylaren.sdk.FaceCapturer;
import net.sylaren.sdk.ImageSupport;
import net.gdface.image.ImageUtil;
import net.gdface.image.MatType;
import net.gdface.sdk.BaseFaceApiLocal;

public class ZyfCaptureHandler extends FaceCapturer {
	protected static final double defaultSimilarityThreshold = 0.65;

	@Override
	protected double getDefaultSimilarityThreshold() {
		return defaultSimilarityThreshold ;
	}
	@Override
	protected byte[] matToJpeg(MatType matType, byte[] matData, int width, int height) {
		// Any supported matrix type is first normalised to NV21, so the JPEG encoder only ever
		// sees one pixel layout.
		byte[] nv21 = ImageSupport.toNV21(matType, matData, width, height);
		return ImageUtil.nv21ToJPEG(nv21, width, height);
	}
	@Override
	public String getProductID() {
		return "ZYFSDK_android";
	}
	@Override
	protected BaseFaceApiLocal getFaceapi() {
		return FaceApiZyfAndroid.getInstance();
	}

}
