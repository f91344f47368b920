/*
 * Wraps a File with what sending it needs: existence, name, folder, size and modification time. It
 * can also create the file empty and open a buffered data stream over it.
 */
package com.mivilin.rescuesdk.internal;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * A file to send.
 */
public class FileHandle {
	private final File file;

	public FileHandle(File file) {
		this.file = file;
	}

	public boolean exists() {
		return file.exists();
	}

	public String getName() {
		return file.getName();
	}

	/**
	 * The folder of the file, ending in the separator.
	 */
	public String getPath() {
		// For /data/a.txt this gives "/data/". A relative path is made absolute first.
		return file.getAbsoluteFile().getParent() + File.separator;
	}

	public long getSize() {
		return file.length();
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public long lastModified() {
		return file.lastModified();
	}

	public boolean create() throws IOException {
		// createNewFile returns false when the file already exists.
		return file.createNewFile();
	}

	public DataInputStream openDataStream() throws IOException {
		return new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
	}
}
