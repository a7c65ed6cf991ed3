/*
 * Exposes the face API context by handing back the static CONTEXT map kept in FaceApiZyfAndroid.
 */
package net.sylaren.zyfsdk;

import java.util.Map;

import net.gdface.sdk.ContextLoader.ContextField;
import net.gdface.sdk.FaceApiContext;

public class ZyfContext implements FaceApiContext {
	@Override
	public Map<ContextField, Object> getContext() {
		// Each call returns that shared map itself, not a copy made here.
		return FaceApiZyfAndroid.CONTEXT;
	}
}
