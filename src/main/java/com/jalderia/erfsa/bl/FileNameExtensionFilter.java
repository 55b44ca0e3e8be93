/*
 * Accepts directory entries whose names end with the given suffix, compared case-sensitively, so
 * ".log" rejects "a.LOG".
 */
package com.jalderia.erfsa.bl;

import java.io.File;
import java.io.FilenameFilter;

public class FileNameExtensionFilter implements FilenameFilter {
		private String acceptedExt = null;

		public FileNameExtensionFilter(String fileExtension) {
			this.acceptedExt = fileExtension;
		}

		@Override
		public boolean accept(File dir, String name) {
			return (name.endsWith(acceptedExt));
		}
	}
