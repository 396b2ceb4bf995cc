/*
 * Turns text into its MD5 digest of the UTF-8 bytes, written as 32 lowercase hex characters; sign
 * returns the same digest.
 */
package com.evleno.cloudsurvey.hybird.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密：MD5 摘要，小写十六进制
 */
public class CryptoHelper {

	public String encrypt(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// ff and every byte gives exactly two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String sign(String text) {
		return encrypt(text);
	}
}
