/*
 * Encodes and decodes 32-bit ints as four big-endian bytes at a given offset.
 */
package com.mivilin.rescuesdk.internal;

/**
 * Ints as 4 bytes, most significant first.
 */
public final class ByteCodec {
	private ByteCodec() {
	}

	public static int readInt(byte[] buffer, int offset) {
		// Masking with 0xff stops sign extension. The bytes 0x01 0x02 0x03 0x04 read as 16909060.
		return (buffer[offset] & 0xff) << 24 | (buffer[offset + 1] & 0xff) << 16 | (buffer[offset + 2] & 0xff) << 8 | buffer[offset + 3] & 0xff;
	}

	public static void writeInt(byte[] buffer, int value, int offset) {
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}
}
