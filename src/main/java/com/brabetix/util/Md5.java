/*
 * Turns a string's UTF-8 bytes into an MD5 hex string, which is used for disk cache file names.
 */
package com.brabetix.util;

import java.security.MessageDigest;

public class Md5 {

	/**
	 * 字符串的MD5值，32位小写十六进制
	 */
	public static String encode(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff keeps negative bytes from sign-extending, so each byte gives
				// exactly two hex digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			// Returns an empty string on any failure, including a null input.
			return "";
		}
	}
}
