package com.jalderia.erfsa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.slf4j.LoggerFactory;

/**
 * Utility class to facilitate dealing with the manifest
 */
public final class ManifestHelper {

	/**
	 * Returns the artifact version as defined in the pom.
	 */
	public static String getImplementationVersion() {

		// Try to load Implementation-Version from the manifest that maven
		// generated
		String result = ManifestHelper.class.getPackage()
				.getImplementationVersion();

		// This works for example if the manifest is accessible
		// directly via the class loader
		if (result != null) {
			return result;
		}

		// If the result was not set, try to load the manifest file
		// this is needed, for example, if the jar is executed directly via
		// java -jar x.jar with a classpath that includes the jar
		InputStream manifestIS = null;
		try {

			// getFile returns a URL path, so characters such as spaces stay percent-encoded, and
			// the File may then not exist.
			String resourceRoot =
					ManifestHelper.class.getProtectionDomain().getCodeSource()
							.getLocation().getFile();
			File manifestFile = new File(resourceRoot, "META-INF/MANIFEST.MF");
			// This only finds a manifest when the code source is a directory. For a jar location,
			// the File path does not exist and the else branch runs.
			if (manifestFile.exists()) {
				// it is a jar, so we can access the MANIFEST.MF file as another
				// jar resoure
				manifestIS = new FileInputStream(manifestFile);
				// read the manifest
				Manifest manifest = new Manifest(manifestIS);
				// get the revision number
				return manifest.getMainAttributes()
						.getValue(Attributes.Name.IMPLEMENTATION_VERSION);

			} else {
				// check if this is maven
				if (!System.getProperties().containsKey(
						"maven.project.version")) {
					// if it's not maven we set revision to something that
					// is obviously not a valid version
					return Helper.EMPTY_STRING + "DEVELOPMENT";
				}
				// The version returned here comes from a system property, which is present only
				// when the process was started with it.
				return System.getProperty("maven.project.version");
			}

		} catch (IOException e) {
			// hope there's something meaningful in the stack trace...
			LoggerFactory.getLogger(ManifestHelper.class).warn(
					"Error reading manifest", e);

			return Helper.EMPTY_STRING + "DEVELOPMENT";

		} finally {
			// IOUtils here resolves within this package, as no import is shown. manifestIS is
			// still null if the manifest was never opened.
			IOUtils.closeQuietly(manifestIS);
		}
	}

	/**
	 * Returns the implementation title as defined in the manifest.
	 */
	public static String getImplementationTitle() {

		// Try to load Implementation-Title from the manifest of this class.
		String result = ManifestHelper.class.getPackage()
				.getImplementationTitle();

		// This works for example if the manifest is accessible
		// directly via the class loader
		if (result != null) {
			return result;
		}

		// If the result was not set, try to load the manifest file
		InputStream manifestIS = null;
		try {

			String resourceRoot =
					ManifestHelper.class.getProtectionDomain().getCodeSource()
							.getLocation().getFile();
			File manifestFile = new File(resourceRoot, "META-INF/MANIFEST.MF");
			if (manifestFile.exists()) {
				// read the manifest
				manifestIS = new FileInputStream(manifestFile);
				Manifest manifest = new Manifest(manifestIS);
				// get the title
				return manifest.getMainAttributes()
						.getValue(Attributes.Name.IMPLEMENTATION_TITLE);
			} else {
				// no manifest available, fall back to the current date
				return String.valueOf(new Date());
			}

		} catch (IOException e) {
			// hope there's something meaningful in the stack trace...
			LoggerFactory.getLogger(ManifestHelper.class).warn(
					"Error reading manifest", e);
			e.printStackTrace();
			// Unlike getImplementationVersion, a read error returns null here, so callers must
			// handle null.
			return null;

		} finally {
			IOUtils.closeQuietly(manifestIS);
		}
	}
}
