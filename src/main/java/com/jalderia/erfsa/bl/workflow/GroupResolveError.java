package com.jalderia.erfsa.bl.workflow;

import com.jalderia.erfsa.ldap.LDAPExceptionType;

/**
 * A simple class that remembers the LDAP-Exeption type and the group name of a
 * group that could not be resolved corrently against LDAP.
 */
public class GroupResolveError {

	private String groupName;
	private LDAPExceptionType exceptionType;

	public GroupResolveError(String groupName, LDAPExceptionType exceptionType) {
		// Both arguments are rejected when null, so getGroupName, getExceptionType and the switch
		// in toString can rely on non-null values.
		if (groupName == null)
			throw new IllegalArgumentException("groupname is null");
		if (exceptionType == null)
			throw new IllegalArgumentException("exceptionType is null");
		this.groupName = groupName;
		this.exceptionType = exceptionType;
	}

	/**
	 * gets the name of the group.
	 * 
	 * @return the name of the group.
	 */
	public String getGroupName() {
		return groupName;
	}

	/**
	 * gets the LDAP Exception type.
	 * 
	 * @return the LDAP Exception type.
	 */
	public LDAPExceptionType getExceptionType() {
		return exceptionType;
	}

	/**
	 * Gets a readable message describing the resolve error, depending on the
	 * LDAP exception type.
	 */
	@Override
	public String toString() {
		// This generic text is kept for any exception type that has no case below, so an added
		// enum value still yields a readable message.
		String message = "Resolve error " + exceptionType + " for group: " + groupName;
		switch (exceptionType) {
		case EMPTY_SEARCH_RESULT:
			message = "Group " + groupName + " not found";
			break;
		case GROUP_IS_EMPTY:
			message  = "No members in group " + groupName;
			break;
		case NON_UNIQUE_RESULT:
			message = "Non unique result " + groupName;
			break;
		// For this type the group name alone is returned as the message, with no prefix.
		case GROUP_RESOLVE_FAILED:
			message = groupName;
			break;
		default:
			break;
		}
		return message;
	}
}
