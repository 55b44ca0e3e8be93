package com.jalderia.erfsa.util;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * VersionedID representing an ID for a Versionable object
 */
public class VersionedID implements Serializable {
	
    private static final long serialVersionUID = -5176839566491491752L;
	/**
	 * Join char of id and version + default version value
	 */
    public static final String SEPARATOR = ".";
    public static final String DEFAULT_VERSION = "01";
    
    private String identifier = "";
    
    
    /**
     * Constructor of the VersionedID. The identifier can be versioned or not !!!
     * If the id isn't versioned, the default version '01' is reported as its version.
     * A null identifier is stored as an empty string.
     * @param identifier
     */
    public VersionedID(String identifier) {
    	setIdentifier(identifier);
    }
    
    /**
     * Constructor of the VersionedID. The identifier will be constructed by joining in the following order:
     * uId + '.' + version
     * @param unversionedId
     * @param version
     */
    public VersionedID(String unversionedId, String version) {
    	setIdentifier(join(unversionedId, version));
    }
    
    public String getIdentifier() {
		return identifier;
	}
    
    /**
     * Set new identifier
     * @param identifier
     */
	public void setIdentifier(String identifier) {
		// A null identifier becomes "", so the instance getters never pass null to the static
		// helpers.
		this.identifier = identifier == null ? "" : identifier;
	}
    
    @Override
    public boolean equals(Object obj) {
    	// Equality compares the split parts, not the raw string, so "A" and "A.01" are equal
    	// because an unversioned id reports version 01.
    	return obj instanceof VersionedID
    		   && ((VersionedID)obj).getUnversionedId().equals(getUnversionedId())
    		   && ((VersionedID)obj).getVersion().equals(getVersion());
    }
    
    @Override
    public int hashCode() {
    	// Built from the same two parts as equals, so ids that are equal also share a hash code.
    	return getUnversionedId().hashCode() + SEPARATOR.hashCode() + getVersion().hashCode();
    }
    
    @Override
    public String toString() {
    	// A blank identifier prints as ""; otherwise the default version is made explicit, e.g.
    	// "A" prints as "A.01".
    	return Helper.isStrBlank(identifier) ? "" : getUnversionedId() + SEPARATOR + getVersion();
    }
    
    public boolean isVersioned() {
    	return isVersioned(identifier);
    }
    
    public String getUnversionedId() {
    	return getUnversionedId(identifier);
    }
    
    public String getVersion() {
    	return getVersion(identifier);
    }
    
    public boolean isEmpty() {
    	// A bare separator counts as empty because both of its parts are "".
    	return SEPARATOR.equals(identifier) || StringUtils.isBlank(identifier);
    }
    
    /**
     * Helper method to check if an identifier represents an versioned unique identifier
     * @param identifier
     * @return
     */
    public static boolean isVersioned(String identifier) {
    	// Only the presence of a separator is checked, so "A." is versioned with an empty version.
    	return !Helper.isStrBlank(identifier) 
    		   && identifier.lastIndexOf(SEPARATOR) >= 0;
    }
    
    /**
     * Helper method to get the unversioned unique identifier
     * @param identifier
     * @return
     */
    public static String getUnversionedId(String identifier) {
        if (Helper.isStrBlank(identifier) ) {
            return identifier;
        }
        // The last separator splits the id, so "A.B.02" gives id "A.B" and version "02".
        int dotLastIdx = identifier.lastIndexOf(SEPARATOR);
        if (dotLastIdx >= 0) {
            return identifier.substring(0, dotLastIdx);
        }
        return identifier;
    }
        
    /**
     * Helper method to get the version of the versioned identifier
     * @param identifier
     * @return
     */
    public static String getVersion(String identifier) {
        if (Helper.isStrBlank(identifier) ) {
            // Blank input has no version at all, not the default version.
            return "";
        }
        int dotLastIdx = identifier.lastIndexOf(SEPARATOR);
        if (dotLastIdx >= 0) {
            return identifier.substring(dotLastIdx+1);
        }
        // An id with no separator is reported as version 01.
        return DEFAULT_VERSION;
    }

    /**
     * Helper method to join a unversioned id an a specific version
     * @param unversionedId
     * @param version
     * @return
     */
    public static String join(String unversionedId, String version) {
    	StringBuilder sb = new StringBuilder();
    	// A null part is appended as the text "null", and both parts are kept even when empty.
    	sb.append(unversionedId);
        sb.append(SEPARATOR);
        sb.append(version);
        return sb.toString();
    }
    
}
