/*
 * MD5 returns the digest of the string's UTF-8 bytes as 32 lowercase hex characters, or null if
 * hashing fails.
 */
package com.allevo.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/** 字符串的MD5值（小写十六进制） */
	public static String MD5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// %02x prints a byte as unsigned, padded to two digits, so -1 becomes "ff" and 10
				// becomes "0a".
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
