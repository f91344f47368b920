package com.mivilin.rescuesdk.internal;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends packets and commands of a protocol on the chat channel. Each send returns false when the
 * write failed.
 */
public abstract class ProtocolHandler {
	private final boolean autoFlush;
	private final int headerSize;
	private OutputStream output;

	/**
	 * @param autoFlush
	 * Flush after every send, so nothing waits for an explicit flush()
	 * @param headerSize
	 * Bytes of each command code
	 */
	protected ProtocolHandler(boolean autoFlush, int headerSize) {
		this.autoFlush = autoFlush;
		this.headerSize = headerSize;
	}

	/**
	 * Hands the channel that packets are written to, and resets the protocol for it.
	 */
	public void setOutput(OutputStream output) {
		this.output = output;
		reset();
	}

	public abstract void reset();

	public abstract void handleIncoming(byte[] data);

	public abstract void close();

	public synchronized boolean sendPacket(byte[] packet) {
		try {
			output.write(packet);
			return !autoFlush || flush();
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Sends each command as one headerSize int.
	 */
	public boolean sendCommands(int[] commands) {
		byte[] packet = new byte[commands.length * headerSize];
		for (int i = 0; i < commands.length; i++) {
			ByteCodec.writeInt(packet, commands[i], i * headerSize);
		}
		return sendPacket(packet);
	}

	/**
	 * Sends a command followed by its int argument.
	 */
	public boolean sendCommand(int command, int argument) {
		return sendCommands(new int[]{command, argument});
	}

	public synchronized boolean flush() {
		try {
			output.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
