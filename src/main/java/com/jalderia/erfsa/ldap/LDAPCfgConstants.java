/*
 * Collects the key names for the LDAP configuration map: provider and read account, user and group
 * search bases and filters, group settings, context options and timeouts. Each constant's string
 * is the same as its own identifier, so a configuration source must spell every key exactly this
 * way, in upper case with underscores.
 */
package com.jalderia.erfsa.ldap;

/**
 * constants for configuration
 */
public class LDAPCfgConstants {
	public static final String LDAP_PROVIDER_URL = "LDAP_PROVIDER_URL";
	public static final String LDAP_READ_USERID = "LDAP_READ_USERID";
	public static final String LDAP_READ_PWD = "LDAP_READ_PWD";
	public static final String LDAP_SEARCHBASE_USER = "LDAP_SEARCHBASE_USER";
	public static final String LDAP_USER_FILTER = "LDAP_USER_FILTER";
	public static final String LDAP_SEARCHBASE_GROUP = "LDAP_SEARCHBASE_GROUP";
	public static final String LDAP_GROUP_FILTER = "LDAP_GROUP_FILTER";
	public static final String LDAP_GROUP_MEMBER_ATTRIBUTE = "LDAP_GROUP_MEMBER_ATTRIBUTE";
	public static final String LDAP_USER_GROUP_ATTRIBUTE = "LDAP_USER_GROUP_ATTRIBUTE";
	public static final String LDAP_INITIAL_CONTEXT_FACTORY = "LDAP_INITIAL_CONTEXT_FACTORY";
	public static final String LDAP_SECURITY_AUTHENTICATION = "LDAP_SECURITY_AUTHENTICATION";
	public static final String LDAP_CONTEXT_REFERRAL = "LDAP_CONTEXT_REFERRAL";
	public static final String LDAP_GROUP_PREFIX = "LDAP_GROUP_PREFIX";
	public static final String LDAP_GROUP_CONTAINER_TYPE = "LDAP_GROUP_CONTAINER_TYPE";
	public static final String LDAP_SEARCH_CONTEXT_LIST = "LDAP_SEARCH_CONTEXT_LIST";
	public static final String LDAP_USER_DEREFLINKFLAG = "LDAP_USER_DEREFLINKFLAG";
	public static final String LDAP_GROUP_DEREFLINKFLAG = "LDAP_GROUP_DEREFLINKFLAG";
	/**
	 * Only the key names are fixed here, so no unit, format or default for the timeout values is
	 * defined in this class.
	 */
	public static final String LDAP_TIMEOUT_SEARCH = "LDAP_TIMEOUT_SEARCH";
	public static final String LDAP_TIMEOUT_CONTEXT_CONNECT = "LDAP_TIMEOUT_CONTEXT_CONNECT";
	public static final String LDAP_TIMEOUT_CONTEXT_READ = "LDAP_TIMEOUT_CONTEXT_READ";
	
}
