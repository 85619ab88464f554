/*
 * Static native entry points; calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
package com.seldenia.ndk.pack;

/**
 * The JNI binding of the game's native engine (libcfkengine, loaded by CFKCheckItOut).
 */
public class CFKNative {
	public static native void SetTouchValueDevice(int count, int[] x, int[] y, int[] state);

	public static native void Uninit();

	public static native void SetPurchaseStageJNI(int stage);
}
