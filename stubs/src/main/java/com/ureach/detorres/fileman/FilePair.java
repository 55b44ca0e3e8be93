// Stand-in for the third-party file-diff viewer's file pair (com.ureach.detorres.fileman, not
// available): the two files to compare.
package com.ureach.detorres.fileman;

public class FilePair {

	private final String leftFile;
	private final String rightFile;

	public FilePair(String leftFile, String rightFile) {
		this.leftFile = leftFile;
		this.rightFile = rightFile;
	}

	public String getLeftFile() {
		return leftFile;
	}

	public String getRightFile() {
		return rightFile;
	}
}
