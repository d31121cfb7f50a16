/*
 * Turns a password into Base64 triple-DES cipher text and back again. Both directions go through
 * crypt, which builds the 24-byte key and runs the cipher in one doFinal call.
 */
package com.vallavio.aberdeen.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts passwords with triple DES. The key is the low byte of each character
 * of a 24-character key string; the cipher text is kept as Base64.
 */
public class DesCrypt
{
	private static final String DEFAULT_KEY = "DesCrypt-default-key-24c";

	public static String encryptPassword(String password)
	{
		return encryptPassword(password, DEFAULT_KEY);
	}

	public static String encryptPassword(String password, String key)
	{
		byte[] out = crypt(Cipher.ENCRYPT_MODE, password.getBytes(StandardCharsets.UTF_8), key);
		return Base64.getEncoder().encodeToString(out);
	}

	public static String decryptPassword(String encrypted, String key)
	{
		byte[] out = crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted), key);
		return new String(out, StandardCharsets.UTF_8);
	}

	private static byte[] crypt(int mode, byte[] data, String key)
	{
		byte[] keyBytes = new byte[24];
		// A key shorter than 24 characters is repeated to fill the key, and a longer one is cut at
		// 24. An empty key makes i % 0 throw ArithmeticException before the cipher is set up.
		for (int i = 0; i < keyBytes.length; i++)
			keyBytes[i] = (byte) key.charAt(i % key.length());
		try
		{
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
			return cipher.doFinal(data);
		}
		catch (Exception e)
		{
			// Any cipher failure, such as a wrong key failing the padding check on decryption, is
			// rethrown unchecked with its cause kept.
			throw new IllegalArgumentException("Password encryption failed: " + e.getMessage(), e);
		}
	}
}
