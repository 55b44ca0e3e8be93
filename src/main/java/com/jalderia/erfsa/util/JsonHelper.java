package com.jalderia.erfsa.util;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON file helpers.
 */
public final class JsonHelper {

	private JsonHelper() {
	}

	/**
	 * Reads a JSON object from a UTF-8 file into a map (nested objects as maps, arrays as lists,
	 * numbers as Double).
	 */
	public static Map<String, Object> load(File file) throws IOException {
		// The anonymous TypeToken subclass keeps the generic type that a plain Map.class would
		// lose.
		Type type = new TypeToken<Map<String, Object>>() { }.getType();
		try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			// An empty file gives null, not an empty map.
			return new Gson().fromJson(reader, type);
		}
	}
}
