// Stand-in for the spec system's file helper (maker's SpecSys, not available): saves text to a
// file, deletes a file, joins strings.
package com.jalderia.specsys.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Helper {

	private static final Logger logger = LoggerFactory.getLogger(Helper.class);

	private Helper() {
	}

	/**
	 * Writes content to the file (UTF-8), replacing it.
	 * @return true if the file was written
	 */
	public static boolean save(String content, String filename) {
		try {
			Files.write(new File(filename).toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (IOException e) {
			logger.error("save " + filename, e);
			return false;
		}
	}

	/**
	 * Deletes the file.
	 * @return null on success, else the reason it failed
	 */
	public static String deleteFile(String filename) {
		File f = new File(filename);
		if (!f.exists()) {
			return "file does not exist";
		}
		return f.delete() ? null : "file could not be deleted";
	}

	/**
	 * Joins the strings with commas.
	 */
	public static String strArray2String(String[] arr) {
		return String.join(",", arr);
	}
}
