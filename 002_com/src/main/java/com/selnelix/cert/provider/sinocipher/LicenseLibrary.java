/*
 * JNA direct-mapped bindings to the native "license" library. Device and session handles come back
 * through PointerByReference and are passed into later calls as Pointer. Every function returns an
 * int status code. The IntBuffer arguments give the native side a place to write a length.
 */
package com.selnelix.cert.provider.sinocipher;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class LicenseLibrary implements Library {
	
	public final static String JNA_LIBRARY_NAME = "license";
	
	static {
        // Loads the library before Native.register binds the native methods of this class, so the
        // class must finish initialising before any call.
        NativeLibrary.getInstance(JNA_LIBRARY_NAME);
        Native.register(JNA_LIBRARY_NAME);
    }
	
	public static native int License_OpenDevice(PointerByReference phDeviceHandle);
	
	public static native int License_OpenSession(Pointer phDeviceHandle, PointerByReference phSessionHandle);
	
	public static native int License_CloseSession(Pointer phSessionHandle);
	
	public static native int License_CloseDevice(Pointer phDeviceHandle);
	
	/**
	 * pLicenseRequest is a caller-allocated output buffer, and its written length comes back
	 * through pLicenseRequestLength.
	 */
	public static native int License_GenerateLicenseReq(Pointer phDeviceHandle, byte[] pu8Rnd, int rndLength, 
	        byte[] pLicenseRequest, IntBuffer pLicenseRequestLength);
	
	public static native int License_ImportLicenseResp(Pointer phDeviceHandle, byte[] pLicenseResponse, 
	        int ulLicenseReplyLength);
	
	public static native int License_GetLicenseInfo(Pointer phDeviceHandle, ByteBuffer pLicenseInfo,
	        IntBuffer pLicenseInfoLength);
	

}
