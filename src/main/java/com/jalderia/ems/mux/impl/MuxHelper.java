/*
 * Turns any object into indented JSON text with Gson, for readable debug output of structs.
 */
package com.jalderia.ems.mux.impl;

import com.google.gson.GsonBuilder;

/**
 * Debug output of M-UX structs.
 */
public final class MuxHelper {

	private MuxHelper() {
	}

	public static String toJSONString(Object object) {
		return new GsonBuilder().setPrettyPrinting().create().toJson(object);
	}
}
