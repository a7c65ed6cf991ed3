/*
 * Declares the JNI entry points of the SeltaRenSDK native library for face detection, feature
 * extraction and comparison, image format conversion, licensing and a templet library. Every
 * method is static and native. Each one returns an int status except ZYGetVersion, and results
 * come back through array arguments, often one-element arrays. The only caller shown,
 * DefaultZyfLicenseManager, treats a 0 return from ZYGetKeyCode as success.
 */
package com.seltaren.facemodel;

import android.content.Context;

public class SeltaRenEngine {
    static{
        // Runs once when the class initializes. If the library cannot be loaded, class
        // initialization fails with UnsatisfiedLinkError and none of the methods below can be
        // used.
        System.loadLibrary("SeltaRenSDK");
    }
    public static native String ZYGetVersion();
    /**
     * DefaultZyfLicenseManager passes a zeroed 256-byte buffer with snLen[0] set to that capacity,
     * then reads snLen[0] back as the key length.
     */
    public static native int ZYGetKeyCode(byte[] sn, int[] snLen, String license, Context appContex);
    /**
     * hFace is the same long[] that is later passed to ZYReleaseFace and to the detection, feature
     * and setting methods below.
     */
    public static native int ZYInitFace(long[] hFace, byte[] license, Context appContex);
    public static native int ZYReleaseFace(long[] hFace);
    public static native int ZYSetThreadNum(long[] hFace, int numThread);
    public static native int ZYSetPortrait(long[] hFace, int portrait);
    public static native int ZYSetMinFace(long[] hFace, int len);
    public static native int ZYGetFeatureSize(long[] hFace, int[] len);
    public static native int ZYDetectMultiFaceAndEyeEx(long[] hFace, byte[] buf, int width, int height, int[] facepos, int[] faceEye);
    public static native int ZYDetectMultiFaceByRGB(long[] hFace, byte[] image, byte[] buf, int width, int height, int[] facepos, int[] faceEye);
    public static native int ZYGetFaceByRect(long[] hFace, byte[] image, int width, int height, int[] facepos, int[] faceAngle);
    /**
     * The three conversion methods take no hFace and work only on the given width, height and
     * buffers.
     */
    public static native int ZYNV21TORGB(int width, int height, byte[] nv21, byte[] rgb);
    public static native int ZYRGBTOARGB(int width, int height, byte[] rgb, int[] argb);
    public static native int ZYARGBTORGB(int width, int height, int[] argb, byte[] rgb);
    public static native int ZYGetFaceFeatureEx(long[] hFace, byte[] image, int width, int height, int[] facePos, byte[] box);
    public static native int ZYCompareFaceFeatureMix(long[] hFace, byte[] faceFeature1, byte[] faceFeature2, float[] faceScore);
    public static native int ZYGetEyes(long[] hFace, int[] facepos, int[] leftRightEye);
    public static native int ZYJudgeFaceQuality(long[] hFace, byte[] buf, int width, int height, int[] pos, int[] result, float[] score);
    public static native int CropYUVNV21(byte[] ori, int oriwidth, int oriheight, int cropx, int cropy, int cropwidth, int cropheight, int newwidth, byte[] newbuffer);
    public static native int ZYRESIZE(byte[] image, int iw, int ih, int ow, int oh, byte[] resizeimage, int[] outputSize, int[] crop);
    /**
     * The library and recognition methods from here through ZYRecogFaceFtrCandScore take no hFace.
     * Paired calls such as ZYGetTempletLibSize and ZYGetTempletLib pass sizes through int arrays.
     */
    public static native int ZYInitialLib(int number, byte[] license, int len);
    public static native int ZYReleaseLib();
    public static native int ZYGetTempletLibSize(int[] size);
    public static native int ZYGetTempletLib(byte[] buf, int[] len);
    public static native int ZYGetLibIDNum(int[] num);
    public static native int ZYGetLibIDList(int[] ids, int[] num);
    public static native int ZYDeleteLibIDTemplet(int lib, int id);
    public static native int ZYGetLibIDTempletNum(int lib, int[] num);
    public static native int ZYAddLibIDTemplet(int libID, byte[] templet, int templetLen, int lib);
    public static native int ZYGetLibIDTemplet(int libID, int id, byte[] templet, int[] faceFeature);
    public static native int ZYEnableLibNewTplt();
    public static native int ZYRecogFaceFtr(byte[] buf, int[] id);
    public static native int ZYVerifyFaceFtr(byte[] buf, int id);
    public static native int ZYSetRecogTh(float t1, float t2);
    public static native int ZYRecogFaceFtrScore(byte[] buf, int[] id, float[] score);
    public static native int ZYVerifyFaceFtrScore(byte[] buf, int id, float[] score);
    public static native int ZYRecogFaceFtrCandScore(byte[] buf, int[] cand, int[] id, float[] score);
    public static native int ZYJudgeMask(long[] hFace, byte[] buf, int width, int height, int[] facePos, int[] facelen, float[] facescore);
}
