/*
 * Wraps AES in CBC mode without padding around a key and IV given as hex strings, plus hex and
 * Base64 helpers. encrypt pads text with spaces to a multiple of 16 and returns raw ciphertext.
 * decrypt takes ciphertext as hex and returns raw plaintext bytes. Both re-init the single Cipher
 * field on every call, so calls on one instance must not overlap.
 */
package com.rentevo.nexus2.cpi;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
	private String iv;
	private IvParameterSpec ivspec;
	private SecretKeySpec keyspec;
	private String secretKey;
	private Cipher cipher;

	public AES(String iv, String secretKey) {
		this.iv = iv;
		this.secretKey = secretKey;
		ivspec = new IvParameterSpec(hexToBytes(this.iv));
		keyspec = new SecretKeySpec(hexToBytes(this.secretKey), "AES");
		try {
			cipher = Cipher.getInstance("AES/CBC/NoPadding");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		}
	}

	public static String bytesToHex(byte data[]) {
		if (data == null)
			return null;
		String str = "";
		for (int i = 0, n = data.length; i < n; ++i) {
			// Bytes below 16 get a leading zero so each byte always yields two characters, e.g.
			// 0x0A becomes "0a", not "a".
			if ((data[i] & 0xFF) < 16)
				str = str + "0" + Integer.toHexString(data[i] & 0xFF);
			else
				str = str + Integer.toHexString(data[i] & 0xFF);
		}
		return str;
	}

	public static String decode64(String msg)
			throws UnsupportedEncodingException {
		return new String(decodeBase64(msg.getBytes()));
	}

	public static byte[] decodeBase64(byte[] msg) {
		try{
			// Commons Codec Base64 is looked up by reflection; if the class or method is missing,
			// the error is printed and null is returned.
			Class<?> b64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Method 	 method = b64.getMethod("decodeBase64", new Class[] {byte[].class});
			return (byte[]) method.invoke(b64, new Object[] { msg });
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	public static byte[] encodeBase64(byte[] msg) {
		try{
			Class<?> b64 = Class.forName("org.apache.commons.codec.binary.Base64");
			Method 	 method = b64.getMethod("encodeBase64", new Class[] {byte[].class});
			return (byte[]) method.invoke(b64, new Object[] { msg });
		}catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String encode64(String msg)
			throws UnsupportedEncodingException {
		return new String(encodeBase64(msg.getBytes()));
	}

	private static String padString(String source) {
		// Always adds 1 to 16 spaces: a length of 5 gets 11 to reach 16, while a length of 16 gets
		// a full 16 more to reach 32.
		int paddingLen = 16 - source.length() % 16;
		for (int i = 0; i < paddingLen; ++i)
			source += ' ';
		return source;
	}

	public byte[] decrypt(String code) throws Exception {
		if (code == null || code.length() == 0)
			throw new Exception("Empty string");
		try {

			cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
			// With NoPadding the decoded input must be a whole number of 16-byte blocks, and any
			// trailing spaces added by encrypt stay in the result.
			return cipher.doFinal(hexToBytes(code));

		} catch (Exception e) {
			throw new Exception("[decrypt] " + e.getMessage());
		}
	}

	public byte[] encrypt(String text) throws Exception {
		if (text == null || text.length() == 0)
			throw new Exception("Empty string");
		try {

			cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
			return cipher.doFinal(padString(text).getBytes());

		} catch (Exception e) {
			throw new Exception("[encrypt] " + e.getMessage());
		}
	}

	public byte[] hexToBytes(String str) {
		if (str == null)
			return null;
		else if (str.length() < 2)
			return null;
		else {
			// An odd-length string drops its last character, e.g. "abc" yields the single byte
			// 0xab.
			int len = str.length() / 2;
			byte buffer[] = new byte[len];
			for (int i = 0; i < len; ++i)
				buffer[i] = (byte) Integer.parseInt(str.substring(i * 2,
						i * 2 + 2), 16);
			return buffer;
		}
	}
}
