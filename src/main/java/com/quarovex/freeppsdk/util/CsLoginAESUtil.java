package com.quarovex.freeppsdk.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The login password exchange with the CS server: AES-128/CBC/PKCS5Padding, the key is the MD5 of
 * the challenge (UTF-8), the IV is 16 zero bytes, the cipher text is lower-case hex.
 */
public class CsLoginAESUtil {
	private static final String TAG = "CsLoginAESUtil";

	public static String encryptDatas(String key, String plain) {
		try {
			Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
			return Md5Util.toHex(cipher.doFinal(plain.getBytes("UTF-8")));
		} catch (Exception e) {
			Print.w(TAG, "encryptDatas", e);
			return null;
		}
	}

	/** Returns null when the text is not a valid cipher text for this key. */
	public static String decryptDatas(String key, String cipherHex) {
		try {
			byte[] data = new byte[cipherHex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(cipherHex.substring(2 * i, 2 * i + 2), 16);
			}
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
		} catch (Exception e) {
			Print.w(TAG, "decryptDatas", e);
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(k, "AES"), new IvParameterSpec(new byte[16]));
		return cipher;
	}
}
