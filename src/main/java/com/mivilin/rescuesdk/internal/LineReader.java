package com.mivilin.rescuesdk.internal;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LineReader extends FilterInputStream {

	public LineReader(InputStream stream) {
		super(stream);
	}

	/**
	 * Read a line of ascii text into a String. Lines end in a newline character ('\n'). Carriage return characters '\r' are stripped from the returned String.
	 *
	 * @return A String without trailing line ending character, or null for an empty line.
	 * @throws EOFException
	 * If the stream ends before any character of the line was read.
	 */
	public String readLine() throws IOException {
		// Reads one byte at a time and appends each as a char, so a multi-byte character becomes
		// several chars.
		StringBuilder line = new StringBuilder();

		boolean foundeol = false;
		boolean endOfStream = false;

		do {
			int v = in.read();

			switch (v) {
				case -1: // end of stream
					endOfStream = true;
					foundeol = true;
					break;
				case 13:
					break;
				case 10:
					foundeol = true;
					break;
				default:
					line.append((char) v);
			}
		} while (foundeol == false);

		// An empty line gives null. End of stream after some text returns that text. End of stream
		// before any text throws.
		if (line.length() != 0) {
			return line.toString();
		} else if (endOfStream) {
			throw new EOFException();
		} else {
			return null;
		}
	}
}
