/*
 * Signals an LDAP failure and carries a category from LDAPExceptionType and the configuration map
 * in use, so callers can branch on the category and report the settings involved. getMessage
 * builds the text from three parts: a fixed sentence for the category, the cause's class if there
 * is a cause, and the stored detail message.
 */
package com.jalderia.erfsa.ldap;

import com.jalderia.erfsa.util.Helper;

import java.util.Map;

/**
 * an exception containing nested exception details for util
 */
public class LDAPException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Picks the sentence in getUserMessage, so it must not be null: switching on a null enum
	 * throws NullPointerException when getMessage runs.
	 */
	private LDAPExceptionType exceptionType;

	/**
	 * The LDAP configuration in use when the exception occurred
	 */
	private Map<String, String> config;	
	
	
	public LDAPException(String message, LDAPExceptionType exceptionType, Map<String, String> config) {
		super(Helper.getExceptionMessage(LDAPException.class, message));
		this.exceptionType = exceptionType;
		// The map reference is kept as given and not copied, so later changes to the caller's map
		// show through getConfig.
		this.config = config;
	}

	/**
	 * With only a cause, Throwable sets the detail message to cause.toString(), and getMessage
	 * appends that after the category text.
	 */
	public LDAPException(Throwable cause, LDAPExceptionType exceptionType, Map<String, String> config) {
		super(cause);
		this.exceptionType = exceptionType;
		this.config = config;
	}

	public LDAPException(String message, Throwable cause, LDAPExceptionType exceptionType, Map<String, String> config) {
		super(Helper.getExceptionMessage(LDAPException.class, message), cause);
		this.exceptionType = exceptionType;
		this.config = config;
	}

	/**
	 * Get the exeption type
	 * @return LDAPExceptionType
	 */
	public LDAPExceptionType getExceptionType() {
		return exceptionType;
	}

	/**
	 * Get the configuration map.
	 * @return Map of configuration properties
	 */
	public Map<String, String> getConfig() {
		return config;
	}

	@Override
	public String getMessage() {
		// With CONF_EMPTY and a cause of class javax.naming.NamingException, the result reads
		// "LDAP configuration is empty caused by class javax.naming.NamingException: " followed by
		// the detail message.
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(getUserMessage());
		Throwable cause = getCause();
		if (cause!=null) {
			stringBuilder.append(" caused by ");
			stringBuilder.append(getCause().getClass());
		}
		stringBuilder.append(": ");
		stringBuilder.append(super.getMessage());
		return stringBuilder.toString();
	}
	   
	private String getUserMessage() {
		String message;
		// Each type maps to one fixed sentence, and any type without a case here falls to the
		// generic default.
		switch (exceptionType) {
		case EMPTY_SEARCH_RESULT:
			message = "LDAP returned an empty search result";
			break;
		case EMTPY_ATTRIBUTE_RESULT:
			message = "LDAP returned an empty attribute result";
			break;
		case NON_UNIQUE_RESULT:
			message = "LDAP returned non unique result";
			break;
		case NAMING_EXCEPTION:
			message = "LDAP returned an naming exception";
			break;
		case CONF_EMPTY:
			message = "LDAP configuration is empty";
			break;
		case CREATE_CONTEXT_FAILED:
			message = "Connection to active directory failed with errors";
			break;
		case CONF_INVALID_PROPERTY_VALUE:	
			message = "LDAP configuration contains invalid property value";
			break;
		case CONF_MISSING_PROPERTY_VALUE:
			message = "LDAP configuration is missing some required property values";
			break;
		case CONF_MISSING_PROPERTY:
			message = "LDAP configuration is missing some required properties";
			break;
		case EMTPY_SEARCH_FILTER:
			message = "Empty search filter is not supported";
			break;
		case GROUP_IS_EMPTY:
			message = "LDAP returned an empty group list";
			break;
		case INVALID_ATTRIBUTE_RESULT:
			message = "LDAP returned an invalid result";
			break;
		case GROUP_RESOLVE_FAILED:
			message = "Resolve of group has failed";
			break;
		case INVALID_GROUP_RESULT_OBJECT:
			message = "LDAP returned an invalid group result";
			break;
		default:
			message = "Unknown error from LDAP";
			break;
		}
		return message;
	}


}
