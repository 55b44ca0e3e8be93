package com.jalderia.erfsa.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;

import org.slf4j.LoggerFactory;

/**
 * Stream helpers.
 */
public final class IOUtils {

	private IOUtils() {
	}

	/**
	 * Closes the closeable (if not null), logging instead of throwing a failure.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable == null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException e) {
			// The closeable appears in the message through its toString.
			LoggerFactory.getLogger(IOUtils.class).warn("Error closing " + closeable, e);
		}
	}

	/**
	 * Reads the reader to its end and closes it.
	 *
	 * @return the characters read
	 */
	public static String readCharacterStream(Reader reader) throws IOException {
		try {
			StringBuilder sb = new StringBuilder();
			// Reads in chunks of 4096 chars. Only -1 ends the loop; a read of 0 chars just goes
			// round again.
			char[] buffer = new char[4096];
			int n;
			while ((n = reader.read(buffer)) != -1) {
				sb.append(buffer, 0, n);
			}
			return sb.toString();
		} finally {
			// Closed also when read throws; a close failure is only logged, so it cannot replace
			// the read exception.
			closeQuietly(reader);
		}
	}
}
