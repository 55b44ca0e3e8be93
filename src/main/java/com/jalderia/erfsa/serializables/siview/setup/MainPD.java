package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * A main PD identified by a versioned ID, with its default, active and obsolete status.
 *
 */
public class MainPD implements Serializable {

	private VersionedID mainPDID = null;
	private boolean defaultVersion = false;
	private boolean obsolete = false;
	private boolean active = false;

	/**
	 * Constructor
	 */
	public MainPD() {
		// The ID object always exists even without a name, so equals and hashCode can call it
		// without a null check.
		this(new VersionedID(null));
	}

	/**
	 * Constructor with given ID
	 * @param mainPDID id
	 */
	public MainPD (String mainPDID) {
		this(new VersionedID(mainPDID));
	}

	/**
	 * Constructor with given ID
	 * @param mainPDID id
	 */
	public MainPD (VersionedID mainPDID) {
		// Passing a null VersionedID here leaves mainPDID null, and equals and hashCode then throw
		// NullPointerException.
		this.setMainPDID(mainPDID);
	}

	/**
	 * @return obsolete
	 */
	public boolean isObsolete() {
		return obsolete;
	}
	
	/**
	 * @param obsolete obsolete
	 */
	public void setObsolete(boolean obsolete) {
		this.obsolete = obsolete;
	}
	
	/**
	 * @return active
	 */
	public boolean isActive() {
		return active;
	}
	
	/**
	 * @param active active
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * @return default
	 */
	public boolean isDefault() {
		return defaultVersion;
	}

	/**
	 * allows to set default status
	 * @param defaultVersion is default
	 */
	public void setDefault(boolean defaultVersion) {
		this.defaultVersion = defaultVersion;
	}

	public VersionedID getMainPDID() {
		return mainPDID;
	}

	public void setMainPDID(VersionedID mainPDID) {
		this.mainPDID = mainPDID;
	}

	public void setMainPDID(String mainPDID) {
		this.mainPDID = new VersionedID(mainPDID);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("mainPDID", this.mainPDID)
		.append("default", this.defaultVersion)
		.append("active", this.active)
		.append("obsolete", this.obsolete)
		.toString();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// The instanceof test also returns false for a null argument.
		if (!(obj instanceof MainPD)) {
			return false;
		}
		// The active flag is left out of equality, so two entries differing only in active compare
		// equal.
		return (this.mainPDID.equals(((MainPD) obj).getMainPDID())
				&& (this.defaultVersion == ((MainPD) obj).isDefault())
				&& (this.obsolete == ((MainPD) obj).isObsolete())); 
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal objects always get equal hash codes.
		return this.mainPDID.hashCode()
				+ String.valueOf(this.defaultVersion).hashCode()
				+ String.valueOf(this.obsolete).hashCode();
	}

}
