// Stand-in for the web-GUI framework's style manager (maker's portal framework, not available).
// The portal's style settings are taken from system properties (e.g. -DEFSA.Style.Color.Bg=#E0E0E0).
package com.jalderia.fabgui.webgui.service;

import java.awt.Color;

import org.slf4j.LoggerFactory;

public final class StyleManager {

	private StyleManager() {
	}

	/** @return the style string of the key, or the default when it is not set */
	public static String getString(String key, String defaultValue) {
		return System.getProperty(key, defaultValue);
	}

	/** @return the colour of the key (a number such as "#RRGGBB" or "0xRRGGBB"), or the default when it is not set or invalid */
	public static Color getColor(String key, Color defaultValue) {
		String value = System.getProperty(key);
		if (value == null || value.trim().isEmpty()) {
			return defaultValue;
		}
		try {
			return Color.decode(value.trim());
		} catch (NumberFormatException ex) {
			LoggerFactory.getLogger(StyleManager.class).warn("invalid colour for " + key + ": " + value);
			return defaultValue;
		}
	}
}
