package com.jalderia.erfsa;

import com.jalderia.erfsa.util.ManifestHelper;

import java.awt.Color;

/**
 * Version information of the ERF spec assistant, read from the manifest of the build.
 */
public final class EFSAConstants2 {

	/** software version (major.minor[.patch]), written into every spec XML as SOFTWAREVERSION */
	public static final String ERFSA_VERSION = ManifestHelper.getImplementationVersion();

	/** time of the last change (build) */
	public static final String ERFSA_LASTCHANGE = ManifestHelper.getImplementationTitle();

	/** background colour of the applet */
	public static final Color ERFSA_APPLETCOLOR_BG = Color.WHITE;

	/**
	 * No instances. Both version values are read from the manifest once, when the class is first
	 * loaded.
	 */
	private EFSAConstants2() {
	}
}
