package com.mivilin.rescuesdk.internal;

/**
 * Sends files to the peer, one at a time.
 */
public interface FileSendListener {
	/**
	 * Returns the transfer id, or 0 when the file is refused.
	 */
	int queueFile(FileHandle file);

	void cancel(int id);

	void awaitSendThread();

	void setCallback(FileSendCallback callback);
}
