package com.garremex.checkin.common;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 用服务端公钥(RSA)加密敏感信息，密文为Base64
 */
public class AESUtils {

	/** 服务端公钥（占位，X.509/Base64） */
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCv59/kf43lGUWOTy2IFd1QcWgljljAFbMIkA8WZi3CGnQ1ELNuP9j9M9tlUaZkEh8AtptlYqgDzsyIT4xMbiNOKMJ8iFrcd3NdSTrSzsE6rIlpAEo3x+/QNpmU4wINUXfZtTgnd7q1H/j6F/mXi+lcROThhhfospvRV2PnSqjXqQIDAQAB";

	/**
	 * Encrypts with RSA and PKCS#1 v1.5 padding. Every failure, including null data or input too
	 * long for one RSA block, is rethrown as IllegalStateException.
	 */
	public static String encryptByPublicKey(String data) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
