/*
 * Declares what an LDAP manager offers: it takes and checks a string-keyed configuration, reads a
 * user's attributes, lists group members, finds a user's roles, and exposes settings drawn from
 * its configuration. The methods that configure and look up report failures as LDAPException,
 * while the plain getters declare no exception.
 */
package com.jalderia.erfsa.ldap;

import java.util.List;
import java.util.Map;

public interface ILDAPMgr {
	
	public static final String ATTR_USER_MAIL = "mail";
	public static final String ATTR_USER_DISPLAYNAME = "displayName";
	public static final String ATTR_USER_PRINCIPAL_NAME = "userPrincipalName";
	
	/**
	 * The {0} slot takes the value to match, so each pattern becomes a one-term LDAP filter such
	 * as (userPrincipalName=value).
	 */
	public static final String SEARCH_DN_FILTER_PATTERN = "(distinguishedName={0})";
	public static final String SEARCH_PRINCIPAL_FILTER_PATTERN = "(userPrincipalName={0})";


    public void setConfig(Map<String, String> config) throws LDAPException;
    public Map<String, List<Object>> getUserAttributes(String userId, String[] attributesToGet) throws LDAPException;
    public Map<String, List<Object>> getUserAttributes(String searchBase, String filter, String[] attributesToGet) throws LDAPException;
    public List<String> getGroupMembers(String groupFilter, boolean resolveGroups) throws LDAPException;
    public List<String> getGroupMembers(String searchFilter, String attribute, boolean resolveGroups) throws LDAPException;
    public List<String> getRolesOfUserIds(String userId, String searchBase, boolean includeGroups) throws LDAPException;
    public void checkConfiguration(Map<String, String> config) throws LDAPException;
    public String getGroupPrefix();

    public String getUserGroupRelationAttribute();
    public String getGroupContainerType();
	public String getProviderUrl();
	public Map<String, String> getConfig();
	
}
