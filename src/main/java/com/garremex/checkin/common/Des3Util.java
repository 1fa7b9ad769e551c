package com.garremex.checkin.common;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加解密（银行卡号、身份证号），密文为Base64
 */
public class Des3Util {

	private static final String ALGORITHM = "DESede/ECB/PKCS5Padding";

	/**
	 * decode must be given the same key string.
	 */
	public static String encode(String secretKey, String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, getKey(secretKey));
		byte[] data = cipher.doFinal(plainText.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static String decode(String secretKey, String encryptText) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, getKey(secretKey));
		// Throws if the text is not valid Base64 or the padding check fails, for example with a
		// different key.
		byte[] data = cipher.doFinal(Base64.decode(encryptText, Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}

	/** 3DES密钥为24字节，不足补0，多余截去 */
	private static Key getKey(String secretKey) throws Exception {
		// Length is counted in UTF-8 bytes. A 10-byte key fills bytes 0 to 9 and leaves 14 zero
		// bytes; a Chinese character takes 3 bytes.
		byte[] key = new byte[24];
		byte[] src = secretKey.getBytes("UTF-8");
		System.arraycopy(src, 0, key, 0, Math.min(src.length, key.length));
		return SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key));
	}
}
