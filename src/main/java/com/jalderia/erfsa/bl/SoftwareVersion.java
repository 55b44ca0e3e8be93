package com.jalderia.erfsa.bl;

import java.io.Serializable;

/*******************************************************************
 * Description: This is to have Software Version
 * 
*******************************************************************/

public class SoftwareVersion implements Serializable {

	int majorVersion = 0;
	int minorVersion = 0;
	int patchLevel = 0;

	// Constructor
	public SoftwareVersion() {

	}

	public SoftwareVersion(int majorVersion, int minorVersion, int patchLevel) {
		this.majorVersion = majorVersion;
		this.minorVersion = minorVersion;
		this.patchLevel = patchLevel;
	}

	public int getMajorVersion() {
		return this.majorVersion;
	}

	public void setMajorVersion(int majorVersion) {
		this.majorVersion = majorVersion;
	}

	public int getMinorVersion() {
		return this.minorVersion;
	}

	public void setMinorVersion(int minorVersion) {
		this.minorVersion = minorVersion;
	}

	public int getPatchLevel() {
		return this.patchLevel;
	}

	public void setPatchLevel(int patchLevel) {
		this.patchLevel = patchLevel;
	}

	/**
	 * @param o
	 *            the other software version to compare with
	 * @return true if the installed version is newer than the compared
	 *         softwareVersion
	 */
	public boolean isNewerThan(SoftwareVersion o) {
		// Compares the major version first, then the minor version, then the patch level. For
		// example, 1.2.3 is newer than 1.1.9.
		return (this.getMajorVersion() > o.getMajorVersion()) ||

		(this.getMajorVersion() == o.getMajorVersion() && this.getMinorVersion() > o.getMinorVersion())

		|| (this.getMajorVersion() == o.getMajorVersion() && this.getMinorVersion() == o.getMinorVersion() && this.getPatchLevel() > o.getPatchLevel());
	}

	/**
	 * @param o
	 *            the other software version to compare with
	 * @return true if the installed version is older than the compared
	 *         softwareVersion
	 */
	public boolean isOlderThan(SoftwareVersion o) {

		return (this.getMajorVersion() < o.getMajorVersion()) ||

		(this.getMajorVersion() == o.getMajorVersion() && this.getMinorVersion() < o.getMinorVersion())

		|| (this.getMajorVersion() == o.getMajorVersion() && this.getMinorVersion() == o.getMinorVersion() && this.getPatchLevel() < o.getPatchLevel());

	}

	public boolean isEquals(SoftwareVersion o) {
		// True only when all three parts are equal.
		return !this.isNewerThan(o) && !this.isOlderThan(o);
	}

	@Override
	public String toString() {
		return new String(this.majorVersion + "." + this.minorVersion + "." + this.patchLevel);
	}
}
