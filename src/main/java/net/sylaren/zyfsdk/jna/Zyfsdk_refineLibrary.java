/*
 * JNA binding to the native library named zyfsdk_refine. The library is loaded when the interface
 * initializes, and each declared method maps to the native function of the same name for
 * initialization, license handling, key decoding, product ID and error text.
 */
package net.sylaren.zyfsdk.jna;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;

public interface Zyfsdk_refineLibrary extends Library {
	static final String JNA_LIBRARY_NAME = "zyfsdk_refine";
	static final NativeLibrary JNA_NATIVE_LIB = NativeLibrary.getInstance(Zyfsdk_refineLibrary.JNA_LIBRARY_NAME);
	static final Zyfsdk_refineLibrary INSTANCE = (Zyfsdk_refineLibrary)Native.loadLibrary(Zyfsdk_refineLibrary.JNA_LIBRARY_NAME, Zyfsdk_refineLibrary.class);

	public abstract int rf_init(byte Initflag, String path);
	public abstract int rf_load_license_file(String licfile);
	public abstract String rf_get_license_key();
	public abstract String rf_decode_key(byte[] s, int len);
	public abstract String rf_product_id();
	public abstract String rf_error_message();
}
