package com.mivilin.rescuesdk.internal;

public interface FileSendCallback {
	/**
	 * @param status
	 * 0 at start (info: size), bytes sent so far (info: size), -1 when done (info: size, with the
	 * checksum), -2 on error or cancel
	 */
	void onProgress(int transferId, boolean receiving, String name, long status, long info, byte[] checksum);
}
