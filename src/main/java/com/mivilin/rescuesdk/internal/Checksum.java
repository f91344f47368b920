package com.mivilin.rescuesdk.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-256 digest of the bytes sent.
 */
public class Checksum {
	private final MessageDigest digest;

	public Checksum() {
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public void update(byte[] data, int offset, int length) {
		digest.update(data, offset, length);
	}

	public int getDigestLength() {
		return digest.getDigestLength();
	}

	/**
	 * Writes the digest into out at offset; with reset false, later updates go on from here.
	 */
	public void digest(byte[] out, int offset, boolean reset) throws CloneNotSupportedException {
		MessageDigest source = reset ? digest : (MessageDigest) digest.clone();
		System.arraycopy(source.digest(), 0, out, offset, getDigestLength());
	}
}
