/*
 * Loads the psdEncrypt native library when the class initializes and exposes its two static string
 * methods.
 */
package com.prirator.android.mt.parent.util;

/**
 * 密码加密的工具类
 * 
 */
public class PsdUtils {
	static {
		System.loadLibrary("psdEncrypt");
	}

	/**
	 * 加密
	 */
	public static native String encryptPsd(String password);

	/**
	 * 解密
	 */
	public static native String decryptPsd(String password);
}
