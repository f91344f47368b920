package com.mivilin.rescuesdk.internal;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;

/**
 * Used to send individual files, as part of the chat conversation. Separate thread is used for blocking I/O, to
 * allow conversation to continue even if some data blocks.
 */
public class FileSendHandler extends ProtocolHandler implements FileSendListener {
	private FileSendCallback callback;
	private Thread sendThread;

	/**
	 * Both codes are 0. A header of 0 from the peer starts the send thread. An outgoing header of
	 * 0 is a block with zero payload length, which marks the end of the data.
	 */
	private static final int CMD_START = 0;
	private static final int CMD_DATA = 0;
	private static final int CMD_CLOSE = -1;
	private static final int CMD_ERROR = -2;
	private byte[] pendingHeader;
	private FileTransfer transfer;
	private int nextId;
	/**
	 * Every command and data block starts with this 4-byte int: a command code, or the payload
	 * length of a data block.
	 */
	private static final int HEADER_SIZE = 4;

	private final Logger logger = LoggerProvider.getLogger(getClass());

	public FileSendHandler() {
		super(true, HEADER_SIZE);
	}

	@Override
	public void reset() {
		// Ids start at 101 and step by 2 (see queueFile), so they stay odd: 101, 103, 105.
		nextId = 101;
	}

	/**
	 * Cancels a file transfer.
	 *
	 * @param id
	 * File transfer id
	 */
	@Override
	public void cancel(int id) {
		// Only the active transfer can be cancelled. If a send thread runs, the flag makes its
		// loop stop and send CMD_CLOSE itself; otherwise CMD_CLOSE is sent here.
		if (null != transfer && transfer.id == id) {
			transfer.cancelled = true;
			if (null == sendThread) {
				sendCommands(new int[]{CMD_CLOSE});
			}
		}
	}

	/**
	 * Handle incoming data on the chat channel.
	 *
	 * @param data
	 * Data to handle
	 */
	@Override
	public void handleIncoming(byte[] data) {
		// A header may be split across calls, so its bytes carry over in pendingHeader.
		// commandReady forces one more pass when a header completes exactly at the end of data.
		int dataposition = 0;
		boolean commandReady = false;
		boolean closeReceived = false;

		try {
			while (data.length - dataposition > 0 || commandReady) {
				if (null == pendingHeader) { // new command code
					pendingHeader = new byte[Math.min(HEADER_SIZE, data.length - dataposition)];
					System.arraycopy(data, dataposition, pendingHeader, 0, pendingHeader.length);
					dataposition += pendingHeader.length;
				} else if (pendingHeader.length >= HEADER_SIZE) { // we have a complete command code, process it
					logger.debug("FileSend command: {} {}", new String(pendingHeader, 0, HEADER_SIZE), ByteCodec.readInt(pendingHeader, 0));
					int commandcode = ByteCodec.readInt(pendingHeader, 0);
					boolean close;
					boolean consumed;
					if (commandcode != CMD_ERROR) {
						if (commandcode == CMD_CLOSE) {
							close = true;
							consumed = true;
							closeReceived = true;
						} else {
							if (commandcode == CMD_START) {
								synchronized (this) {
									// Start send thread, if not yet running.
									if (null != transfer && (null == sendThread || !sendThread.isAlive())) {
										sendThread = new Thread("SendFile") {
											@Override
											public void run() {
												runSendLoop();
											}
										};
										sendThread.start();
									}
								}
							}
							consumed = true;
							close = false;
						}
					} else if (null == pendingHeader || pendingHeader.length < 8) {
						// the error command is followed by a 4 byte error code
						int datalen;
						// The error command takes 8 bytes in total: the code plus a 4-byte error
						// code. Only the missing bytes are taken. Example: with 4 bytes held and
						// 10 available, 4 are taken.
						if (8 - pendingHeader.length < data.length - dataposition) {
							datalen = 8 - pendingHeader.length;
						} else {
							datalen = data.length - dataposition;
						}

						if (null == pendingHeader) {
							pendingHeader = new byte[datalen];
							System.arraycopy(data, 0, pendingHeader, 0, datalen);
						} else {
							byte[] header = pendingHeader;
							pendingHeader = new byte[header.length + datalen];
							System.arraycopy(header, 0, pendingHeader, 0, header.length);
							System.arraycopy(data, dataposition, pendingHeader, header.length, datalen);
						}
						dataposition += datalen;
						// With all 8 bytes, the error code at offset 4 is stored on the transfer,
						// and the transfer is closed.
						if (pendingHeader.length == 8) {
							logger.error("FileSend error: {}", ByteCodec.readInt(pendingHeader, HEADER_SIZE));
							synchronized (this) {
								if (null != transfer) {
									transfer.errorCode = ByteCodec.readInt(pendingHeader, HEADER_SIZE);
									close = true;
								} else {
									close = false;
								}
								consumed = true;
							}
						} else {
							// need more data to come for this command to complete
							close = false;
							// The header stays in pendingHeader, so the next call keeps appending
							// to it.
							consumed = false;
						}
					} else {
						consumed = true;
						close = false;
					}

					if (close) {
						logger.trace("FileSend close.");
						synchronized (this) {
							if (null != transfer) {
								// With a send thread, only the cancel flag is set and the thread
								// reports the outcome. Without one, the outcome is reported here
								// and the transfer dropped.
								if (sendThread instanceof Thread) { // we have a transfer thread
									if (sendThread.isAlive()) { // wait for the existing to finish, which will arrive in the thread variable
										transfer.cancelled = true; // this will make the thread run to halt
									}
								} else { // no transfer thread, so clean up here
									if (0 == transfer.errorCode && !closeReceived) {
										notifyProgress(transfer.id, false, transfer.fileName, -1L, 0L, null);
									} else {
										// Status -2. Info is 0 for a close from the peer, else the
										// error code with the top bit set. Example: error 5 gives
										// 0x8000000000000005.
										notifyProgress(transfer.id, false, transfer.fileName, -2L, closeReceived ? 0 : 1L << 63 | transfer.errorCode, null);
									}
									closeStream();
									transfer = null;
								}
							}
						}
					}

					// An unconsumed header is kept for the next call.
					if (consumed) {
						pendingHeader = null;
					}
					commandReady = false;
					continue;
				} else { // we have only a partial command code, complete it
					byte[] commandCode = pendingHeader;
					pendingHeader = new byte[Math.min(HEADER_SIZE, commandCode.length + data.length - dataposition)];
					System.arraycopy(commandCode, 0, pendingHeader, 0, commandCode.length);
					System.arraycopy(data, dataposition, pendingHeader, commandCode.length, pendingHeader.length - commandCode.length);
					dataposition += pendingHeader.length - commandCode.length;
				}
				commandReady = pendingHeader.length >= HEADER_SIZE;
			}
		} catch (Exception e) {
			logger.error("FileSend exception: {}", e);
		}
	}

	/**
	 * Fills data after the 4-byte prefix, caps the count so bytesSent never passes size, and
	 * writes the count into the prefix. Returns -1 when nothing is left. Example: size 10000,
	 * bytesSent 8000, 5836 read gives count 2000.
	 */
	protected int readBlock(byte[] data) throws IOException {

		int count;
		count = transfer.fileStream.read(data, HEADER_SIZE, data.length - HEADER_SIZE);

		if (transfer.bytesSent + count > transfer.size) { // make sure we do not send more than expected from the filesize
			count = (int) (transfer.size - transfer.bytesSent);
		}
		if (count <= 0) {
			logger.debug("FileSend EOF.");
			return -1;
		}
		ByteCodec.writeInt(data, count, 0);

		return count;
	}

	/**
	 * Progress status convention: 0 at start with the size as info, then bytes sent so far, -1
	 * when done (with digest), -2 on error or cancel.
	 */
	private void runSendLoop() {
		try {
			logger.trace("FileSend thread starts.");
			if (null == transfer.fileStream) {
				transfer.fileStream = null;
				sendCommand(CMD_ERROR, CMD_CLOSE);
				notifyProgress(transfer.id, false, transfer.fileName, -2L, -1L, null);
				throw new FileNotFoundException("FileSend could not read file " + transfer.fileName);
			}
			// 5840 bytes less the 4-byte prefix allows at most 5836 payload bytes per block.
			byte[] data = new byte[5840];
			boolean cancelled = false;
			int count;
			notifyProgress(transfer.id, false, transfer.fileName, 0L, transfer.size, null);
			do {
				if (transfer.cancelled) {
					cancelled = true;
					break;
				}
				try {
					// blocking read
					count = readBlock(data);
					if (count == -1) {
						// The end marker is a zero-length header. The digest is reported only if
						// that marker was sent.
						if (sendCommands(new int[]{CMD_DATA})) {
							byte[] digest = new byte[transfer.checksum.getDigestLength()];
							transfer.checksum.digest(digest, 0, true);
							notifyProgress(transfer.id, false, transfer.fileName, -1L, transfer.size, digest);
						}
						break;
					}

					logger.debug("FileSend block {}.", count);

					transfer.bytesSent += count;
					if (transfer.size < transfer.bytesSent) { // we bumped up the file size because we did not know the size at start
						transfer.size = transfer.bytesSent;
					}

					// Copies exactly count + 4 bytes, because data is reused for the next read.
					byte[] block = new byte[count + HEADER_SIZE];
					System.arraycopy(data, 0, block, 0, count + HEADER_SIZE);

					if (sendPacket(block)) {
						// The checksum covers only bytes that were actually sent.
						transfer.checksum.update(data, HEADER_SIZE, count);
					} else {
						break;
					}

					notifyProgress(transfer.id, false, transfer.fileName, transfer.bytesSent, transfer.size, null);

					flush();
				} catch (Exception e) {
					if (sendCommand(CMD_ERROR, CMD_CLOSE)) {
						notifyProgress(transfer.id, false, transfer.fileName, -2L, -1L, null);
					}
					logger.error("FileSend error: {}", CMD_CLOSE);
					break;
				}
			} while (true);

			if (cancelled) {
				logger.info("File sending cancelled.");
				sendCommands(new int[]{CMD_CLOSE}); // ignore if this fails, there is no way we could recover
				// report as error, even though we did close the stream!
				if (transfer.errorCode != 0) {
					notifyProgress(transfer.id, false, transfer.fileName, -2L, 1L << 63 | transfer.errorCode, null);
				} else {
					notifyProgress(transfer.id, false, transfer.fileName, -2L, 0L, null);
				}
			}
		} catch (Exception e2) {
			logger.error("ChatFileSender exception: {}", e2);
		}

		// Cleared under the lock so queueFile can accept the next file and handleIncoming sees no
		// thread.
		synchronized (this) {
			closeStream();
			transfer = null;
			sendThread = null;
		}
		logger.trace("FileSend Thread stops.");
	}

	/**
	 * Queue a file to be sent.
	 *
	 * @param file
	 * File to be sent
	 *
	 * @return Transfer ID for the file
	 */
	@Override
	public synchronized int queueFile(FileHandle file) {
		// Returns 0 when another transfer is active or the file does not exist. Only one transfer
		// can be active at a time.
		int id = 0;
		try {
			if (null == transfer && file.exists()) {
				String fileName = file.getName();

				id = nextId;
				nextId = nextId + 2;

				transfer = new FileTransfer(id);

				transfer.fileName = file.getPath() + fileName;
				transfer.size = file.getSize();
				transfer.lastModified = TimeUtil.convertTime(file.lastModified());

				if (!file.exists()) {
					file.create();
				}
				transfer.fileStream = file.openDataStream();

				// Metadata line "id:size:lastModified:name\n", sent after a CMD_START header.
				String metadata = String.valueOf(transfer.id) + ":" + transfer.size + ":" + transfer.lastModified + ":" + fileName + "\n";
				byte[] tmpbuf = new byte[metadata.getBytes().length + HEADER_SIZE];
				ByteCodec.writeInt(tmpbuf, CMD_START, 0); // command code
				System.arraycopy(metadata.getBytes(), 0, tmpbuf, HEADER_SIZE, metadata.getBytes().length);
				sendPacket(tmpbuf);
			}
		} catch (Exception ex) {
			logger.error("ChatSendFile: {}", ex);
		}
		return id;
	}

	@Override
	public void close() {
		closeStream();
		transfer = null;
	}

	private void closeStream() {
		try {
			if (null != transfer && null != transfer.fileStream) {
				transfer.fileStream.close();
			}
		} catch (IOException e) {
			logger.error("FileSend close: {}", e);
		}
	}

	@Override
	public void awaitSendThread() {
		// The field is read once, so a concurrent reset to null cannot hit the join.
		Thread thread = sendThread;
		if (null != thread) {
			try {
				thread.join();
			} catch (Exception e) {
				logger.error("Thread join: {}", e);
			}
		}
	}

	/**
	 * State of the single active transfer, shared by the send thread and handleIncoming.
	 */
	class FileTransfer {
		Checksum checksum;
		public DataInputStream fileStream;

		public FileTransfer(int id) {
			this.id = id;
			checksum = new Checksum();
		}

		public int id;
		public String fileName;
		public long size;
		public long lastModified;
		public int errorCode;
		public long bytesSent;
		public boolean cancelled;
	}

	@Override
	public void setCallback(FileSendCallback callback) {
		this.callback = callback;
	}

	private void notifyProgress(int transferId, boolean receiving, String name, long status, long info, byte[] checksum) {
		// Local copy, so a concurrent setCallback(null) cannot take effect between the check and
		// the call.
		FileSendCallback current = callback;
		if (null != current) {
			current.onProgress(transferId, receiving, name, status, info, checksum);
		}
	}
}
