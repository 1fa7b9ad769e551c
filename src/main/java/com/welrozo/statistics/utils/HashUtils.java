package com.welrozo.statistics.utils;

public class HashUtils {

	/**
	 * 64位FNV-1a散列，16位十六进制
	 */
	public static String hash64Hex(String s) {
		long hash = 0xcbf29ce484222325L;
		byte[] bytes = s.getBytes();
		for (byte b : bytes) {
			hash ^= (b & 0xff);
			// Overflow wraps modulo 2^64, as FNV expects.
			hash *= 0x100000001b3L;
		}
		// %x prints a negative long as unsigned, so the result always has 16 digits.
		return String.format("%016x", hash);
	}
}
