package com.rentevo.lib.security;

import android.util.Base64;

import java.security.MessageDigest;

/**
 * Base64 and MD5 helpers shared by the lib and the nexus2 classes.
 */
public class Base64Nexus2 {

	public static String encode(byte[] data) {
		// NO_WRAP adds no line breaks, so the output fits in a single header or URL value.
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String data) {
		// DEFAULT decoding accepts input with line breaks.
		return Base64.decode(data, Base64.DEFAULT);
	}

	/** Hex MD5 of the string's bytes, as the checker lists carry it. */
	public static String calcMD5(String data) {
		try {
			// getBytes uses the platform default charset, which is UTF-8 on Android.
			byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two lowercase hex digits per byte, giving 32 characters for the 16-byte digest.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return null;
		}
	}

	public static String doubleEncrypt(String data) {
		// Applies Base64 twice. doubleDecrypt undoes the two steps in reverse order.
		return encode(encode(data.getBytes()).getBytes());
	}

	public static String doubleDecrypt(String data) {
		return new String(decode(new String(decode(data))));
	}
}
