package org.renbenex.medtracker.security;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with the key shared by the RenbeNex server and apps. The key is the first 16 bytes
 * of SHA-256 of the system property renbenex.server.key (default below). Output: Base64 of a random
 * 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext.
 */
public class MTSecurityManager {

	private static final String DEFAULT_KEY = "renbenex-shared-key";
	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static MTSecurityManager sInstance;

	public static synchronized MTSecurityManager getInstance() {
		if (sInstance == null) {
			sInstance = new MTSecurityManager();
		}
		return sInstance;
	}

	/** Encrypts a parameter string for the RenbeNex server. */
	public String encrypt_server(String plain) {
		return encrypt(plain);
	}

	public String encrypt(String plain) {
		try {
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));
			byte[] data = cipher.doFinal(plain.getBytes(UTF8));
			byte[] out = Arrays.copyOf(iv, iv.length + data.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns null when the text was not made by encrypt with the same key. */
	public String decrypt(String encrypted) {
		try {
			byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(in, 0, 16));
			return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private SecretKeySpec getKey() throws GeneralSecurityException {
		String key = System.getProperty("renbenex.server.key", DEFAULT_KEY);
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
		return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
	}
}
