/*
 * Reads LDAP connection and search settings from a string map, checks them and stores them in
 * fields, then uses them to open JNDI directory contexts for three lookups: the attributes of one
 * user, the member values of one group, and the group names of one user filtered by a pattern.
 * checkConfiguration must fill the fields before a context is built, because
 * createInitialDirContext reads only those fields; setConfig runs it and each lookup reruns it on
 * the stored map. Each lookup opens a fresh context, closes it in a finally block, and brackets
 * its work with MonitorTool begin and end calls. getRolesOfUserIds builds on getUserAttributes,
 * reading the user-to-group attribute and parsing the first RDN of each group DN. Failures surface
 * as LDAPException carrying a type and a copy of the configuration with the password masked.
 */
package com.jalderia.erfsa.ldap;

import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.util.RegexUtils;
import com.jalderia.fabgui.pfm.data.PFMEventObject;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton implementation of ILDAPMgr; every checkConfiguration call overwrites the fields below,
 * so they hold the values of the last map it processed.
 */
public class LDAPMgr implements ILDAPMgr {

	/**
	 * Used as the class label for every MonitorTool measurement started here.
	 */
	private static String PFM_CLASSNAME = LDAPMgr.class.getSimpleName();
	
	/**
	 * Matches a literal pipe; for example, LDAP_SEARCH_CONTEXT_LIST "ou=A|ou=B" splits into "ou=A"
	 * and "ou=B".
	 */
	private static final String SPLIT_CONTEXT_REGEX = "\\|";
	
	private static final String DEFAULT_REFERRAL = "follow";
	private static final String DEFAULT_GROUP_MEMBER_ATTRIBUTE_NAME = "member";
	private static final String DEFAULT_USER_GROUP_ATTRIBUTE_NAME = "memberOf";
	private static final String DEFAULT_GROUP_CONTAINER_TYPE = "cn";
	/**
	 * With this empty default, startsWith in getGroupMembers is always true, so no prefix is added
	 * to group names.
	 */
	private static final String DEFAULT_GROUP_PREFIX = "";
	
	/**
	 * Passing this null default to getProperty makes LDAP_SEARCH_CONTEXT_LIST required: an absent
	 * key or a null value throws.
	 */
	private static final String DEFAULT_SEARCH_CONTEXT_LIST = null; 
	
	/**
	 * Created lazily by getInstance; setInstance can replace it.
	 */
	private static LDAPMgr instance = null; 
	
	private Logger logger = LoggerFactory.getLogger(LDAPMgr.class);
	
	/**
	 * Assigned only by setConfig after checkConfiguration succeeds; getConfig hands out copies of
	 * it.
	 */
	private Map<String,String> config = null;
	
	/**
	 * Always ends with "/" once set, so createInitialDirContext can append a base DN directly.
	 */
	private String providerUrl = null;
	private String ldapBindDN = null;
	private String ldapBindPass = null;
	private String baseDNGroup = null;
	private String baseDNUser = null;
	private String groupFilter = null;
	private String userFilter = null;
	private String groupMemberAttribute = null;
	private String initialCtxFactory = null;
	private String securityAuthentication = null;
	private String referral = null;
	private String groupPrefix = null;

	/**
	 * Attribute read from the user entry to list the user's group DNs, "memberOf" by default.
	 */
	private String userGroupRelationAttribute = null; 
	/**
	 * Expected attribute type of a group DN's first RDN, compared against that RDN in lower case.
	 */
	private String groupContainerType = null;
	
	/**
	 * A value of zero or less leaves the matching limit unset; search uses
	 * SearchControls.setTimeLimit, the other two use provider environment properties.
	 */
	private int searchTimeout = 0;
	private int ctxConnectTimeout = 0;
	private int ctxReadTimeout = 0;
	/**
	 * Raw pipe-separated context list; getUserSearchContextList splits it on each call.
	 */
	private String searchContextUser;
	/**
	 * True only when the configured value is "Yes", in any case.
	 */
	private boolean userSearchDerefLinkFlag;
	private boolean groupSearchDerefLinkFlag;
	
	/** singleton - no public constructor */
	private LDAPMgr() { }
	
	/**
	 * Creates the instance on the first call; later calls return the same object unless
	 * setInstance replaced it.
	 */
	public static ILDAPMgr getInstance() {
		if (instance == null) {
			instance = new LDAPMgr();
		}
		return instance;
	}
	
	/** for internal unit testing only */  
	public static void setInstance(LDAPMgr mockInstance) {
		instance = mockInstance;
	}

	@Override
	public void setConfig(Map<String, String> config) throws LDAPException {
		// The map is stored only if validation passes, but fields assigned before a failing
		// property keep the values they were given.
		checkConfiguration(config);
		this.config = config;
	}
	
	@Override
	public Map<String, List<Object>> getUserAttributes(String userId, String[] attributeNames) throws LDAPException {
		// Uses the configured LDAP_USER_FILTER as the pattern.
		return getUserAttributes(userFilter, userId, attributeNames);
	}
	
	@Override
	public Map<String, List<Object>> getUserAttributes(String filterPattern, String userId, String[] attributeNames) throws LDAPException {
		logger.info(MessageFormat.format("getUserAttributes  filterPattern: \"{0}\", userId: \"{1}\", attributeNames: \"{2}\"", 
				filterPattern, userId, attributeNames != null ? Arrays.asList(attributeNames) : attributeNames));
		// Started before the try so the finally block can always end it.
		final PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getUserAttributes", 
				MessageFormat.format("filterPattern={0}, userId={1}, attributeNames={2}", 
				filterPattern, userId, attributeNames));

		final int scope = SearchControls.SUBTREE_SCOPE;
		

		Map<String, List<Object>> resultMap = new HashMap<String, List<Object>>();
		DirContext ctx = null;
		try {
			// Refreshes the fields from the stored map; throws CONF_EMPTY when setConfig has never
			// succeeded.
			checkConfiguration(config);
			
			if ((filterPattern == null) || (filterPattern != null && filterPattern.length() == 0)) {
				throw new LDAPException("Missing search filter", LDAPExceptionType.EMTPY_SEARCH_FILTER, config);
			}
			String ldapBaseDN = baseDNUser;
			
			// MessageFormat puts userId in place of {0}: pattern "(uid={0})" with "jdoe" gives
			// "(uid=jdoe)", which then goes through LDAPUtils.escapeLDAPSearchFilter.
			final String filter = LDAPUtils.escapeLDAPSearchFilter(MessageFormat.format(filterPattern, userId)); 
			
			// The context is rooted at providerUrl plus the user base DN, so each search name
			// below is relative to that base.
			ctx = createInitialDirContext(ldapBaseDN);
			
			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(scope);
			if (searchTimeout > 0) {
				constraints.setTimeLimit(searchTimeout);
			}
			// With no names given, SearchControls returns all attributes, and the deref flag is
			// left at its default.
			if (attributeNames != null && attributeNames.length > 0) {
				constraints.setReturningAttributes(attributeNames);
				constraints.setDerefLinkFlag(userSearchDerefLinkFlag);
			}
			
			List<String> searchContextList = getUserSearchContextList();
			
			// An empty name searches from the user base DN itself.
			if (searchContextList == null || searchContextList.size() == 0) {
				logger.warn("Search context list for user search is not set or empty. Fall-back to empty search name.");
				searchContextList = new ArrayList<String>(); 
				searchContextList.add("");
			}
			
			NamingEnumeration<SearchResult> results = null;
			
			// Contexts are tried in list order and the loop stops at the first that yields a
			// result; when none does, results holds the last empty enumeration.
			for (String searchCtxItem : searchContextList) {
				// we trim the search context by default, because we expect an empty item to be 
				// relative to the initial context
				// - this might lead to issues if the user want's to search 
				//   relative to the context root, instead of the initial context 
				searchCtxItem = searchCtxItem.trim();
				List<String> attributes = (constraints.getReturningAttributes() != null)?Arrays.asList(constraints.getReturningAttributes()) : null;
				logger.info(MessageFormat.format("Search: name: \"{0}\", filter: \"{1}\", attributes: \"{2}\"", searchCtxItem, filter, attributes));
				results = ctx.search(searchCtxItem, filter, constraints);

				if (results != null && results.hasMore()) {
					break;
				}
				logger.debug(MessageFormat.format("Search on \"{0}\" in \"{1}\" returned no elements for \"{2}\"",
						searchCtxItem, ldapBaseDN, filter));
			}

			// No context matched the filter.
			if (results == null || results.hasMore() == false) {
				String message = String.format("Entry \"%s\" was not found at \"%s\" in context \"%s\" on \"%s\".", 
						filter, ldapBaseDN, searchContextList, providerUrl);
				throw new LDAPException(message, LDAPExceptionType.EMPTY_SEARCH_RESULT, getConfig());
			}
			
			// Runs at most once: once the first result is taken, any further result throws
			// NON_UNIQUE_RESULT, so the map describes exactly one entry.
			while (results.hasMore()) {
				SearchResult si = results.next();

				if (results.hasMore()) {
					String message = String.format("More than one user \"%s\" was found at \"%s\" in context \"%s\" on \"%s\".", 
							filter, ldapBaseDN, searchContextList, providerUrl);

					throw new LDAPException(message, LDAPExceptionType.NON_UNIQUE_RESULT, getConfig());
				}
				Attributes attrs = si.getAttributes();

				// An entry that carries none of the requested attributes is treated as an error,
				// not as an empty map.
				if (attrs == null || attrs.size() == 0) {
					String message = String.format(
							"No attributes (%s) found for user \"%s\" at \"%s\" in context \"%s\" on \"%s\".", 
							Arrays.asList(constraints.getReturningAttributes()), filter, ldapBaseDN, searchContextList, providerUrl);

					throw new LDAPException(message, LDAPExceptionType.EMTPY_ATTRIBUTE_RESULT, getConfig());
				}

				// Every value of every returned attribute is copied into a list keyed by the
				// attribute ID, so multi-valued attributes keep all their values in enumeration
				// order.
				NamingEnumeration<? extends Attribute> allAttributes = attrs.getAll();
				while (allAttributes.hasMore()) {
					Attribute attribute = allAttributes.next();

					String key = attribute.getID();
					logger.debug(MessageFormat.format("Processing user attribute \"{0}\"", key));

					List<Object> valueList = new ArrayList<Object>();

					NamingEnumeration<?> all = attribute.getAll();
					while (all.hasMore()) {
						Object nextValue = all.next();
						valueList.add(nextValue);
					}

					logger.debug(MessageFormat.format("Values for attribute \"{0}\": \"{1}\"", key, valueList));
					resultMap.put(key, valueList);
				}
			}

		} catch (NamingException e) {
			// Naming errors from search or enumeration are wrapped with type NAMING_EXCEPTION.
			throw new LDAPException("LDAP Search failed", e, LDAPExceptionType.NAMING_EXCEPTION, getConfig());
		} finally {
			// The context is closed on success and on failure; an exception thrown while closing
			// replaces any exception already propagating.
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (NamingException e) {
					throw new LDAPException("Closing LDAP context failed", e, LDAPExceptionType.NAMING_EXCEPTION, getConfig());
				}
			}
			MonitorTool.endMeasurement(po);
		} 

		logger.debug(String.format("Count of user attributes for \"%s\": \"%d\"", userId, resultMap.size()));
		
		for (String attrName : resultMap.keySet()) {
			logger.debug(MessageFormat.format("Count of values for attribute \"{0}\": \"{1}\"", 
							attrName, resultMap.get(attrName).size()));
		}
		
		return resultMap;
	}
	
	@Override
	public List<String> getGroupMembers(String groupName, boolean appendPrefix) throws LDAPException {
		// Uses the configured LDAP_GROUP_FILTER as the pattern.
		return getGroupMembers(groupFilter, groupName, appendPrefix);
	}
	
	@Override
	public List<String> getGroupMembers(String filterPattern, String groupName, boolean appendPrefix) throws LDAPException {
		logger.info("getGroupMembers filterPattern: " + filterPattern + ", groupName: " + groupName );
		final PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getGroupMembers", 
				MessageFormat.format("filterPattern={0}, groupName={1}, appendPrefix={2}", 
						filterPattern, groupName, appendPrefix));
		
		// Validates and refreshes the fields before any filter is built.
		checkConfiguration(config);

		if ((filterPattern == null) || (filterPattern != null && filterPattern.length() == 0)) {
			throw new LDAPException("Missing search filter", LDAPExceptionType.EMTPY_SEARCH_FILTER, config);
		}
		String ldapBaseDN = baseDNGroup;
		String memberAttribute = groupMemberAttribute;
		String fullGroupName = groupName;

		// support for prefixed and unprefixed group name:
		// we determine if the required group name does contain 
		// group name prefix or not. especially to strip off and ensure the 
		// intended behaviour to have the group name searched including the 
		// prefix, if it does start with the required group prefix - OR - 
		// to search for group name prefix composed with the group name 
		// (even if the group name contains group prefix twice) if needed.
		String prefix = getGroupPrefix();
		// With prefix "APP_", group "Admins" becomes "APP_Admins", while "APP_Admins" is searched
		// unchanged; when appendPrefix is false the name is never altered.
		if (appendPrefix && !groupName.startsWith(prefix)) {
			// append group name prefix
			fullGroupName = prefix + groupName;
		}
		
		// Same substitution and escaping as the user search, with the possibly prefixed group name
		// in place of {0}.
		final String filter = LDAPUtils.escapeLDAPSearchFilter(MessageFormat.format(filterPattern, fullGroupName)); 
		final int scope = SearchControls.SUBTREE_SCOPE;  
		

		List<String> members = new ArrayList<String>();
		DirContext ctx = null;
		try {
			ctx = createInitialDirContext(ldapBaseDN);

			SearchControls constraints = new SearchControls();
			constraints.setSearchScope(scope);
			// Unlike the user search, the deref flag is always applied and only the member
			// attribute is requested.
			constraints.setDerefLinkFlag(groupSearchDerefLinkFlag);
			
			constraints.setReturningAttributes(new String[] { memberAttribute });
			if (searchTimeout > 0) {
				constraints.setTimeLimit(searchTimeout);
			}
			
			// A single search at the group base DN itself; the user context list plays no part
			// here.
			NamingEnumeration<SearchResult> results = ctx.search("", filter, constraints);

			if (results == null || results.hasMore() == false) {
				String message = String.format("Group \"%s\" was not found in \"%s\" on \"%s\".", 
						filter, ldapBaseDN, providerUrl);
				throw new LDAPException(message, LDAPExceptionType.EMPTY_SEARCH_RESULT, getConfig());
			}
			
			// Exactly one group must match; a second result throws NON_UNIQUE_RESULT.
			while (results.hasMore()) {
				SearchResult si = results.next();

				if (results.hasMore()) {
					String message = String.format("More than one group \"%s\" was found in \"%s\" on \"%s\".", 
							filter, ldapBaseDN, providerUrl);
					throw new LDAPException(message, LDAPExceptionType.NON_UNIQUE_RESULT, getConfig());
				}
				Attributes attrs = si.getAttributes();

				if (attrs == null) {
					String message = String.format("No attributes found for group \"%s\" in \"%s\" on \"%s\".", 
							filter, ldapBaseDN, providerUrl);
					throw new LDAPException(message, LDAPExceptionType.EMTPY_ATTRIBUTE_RESULT, getConfig());
					
				} else {
					Attribute attrMember = attrs.get(memberAttribute);
					// A group without the member attribute throws GROUP_IS_EMPTY, the cause being
					// a plain Exception that holds the message.
					if (attrMember == null) {
						String message = MessageFormat.format("Group \"{0}\" does not have attribute: \"{1}\"", 
								groupName, memberAttribute);
						logger.warn("getGroupMembers: {}", message);
						throw new LDAPException("LDAP Search failed", new Exception(message), LDAPExceptionType.GROUP_IS_EMPTY, getConfig());
					}

					// Null values are skipped and the others become strings through
					// String.valueOf, so the result may be shorter than the attribute.
					for (int i = 0; i < attrMember.size(); i++) {
						Object userName = attrMember.get(i);
						logger.debug(MessageFormat.format("Found attribute \"{0}\": \"{1}\"", memberAttribute, userName));
						if (userName != null) {
							String stringValue = String.valueOf(userName);
							members.add(stringValue);
						}
					}
				}
			}

		} catch (NamingException e) {
			throw new LDAPException("LDAP Search failed", e, LDAPExceptionType.NAMING_EXCEPTION, getConfig());
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
					ctx = null;
				} catch (NamingException e) {
					throw new LDAPException("Closing LDAP context failed", e, LDAPExceptionType.NAMING_EXCEPTION, getConfig());
				}
			}
			MonitorTool.endMeasurement(po);
		} 
		
		logger.debug(MessageFormat.format("GroupMembers: {0}", members.size()));
		
		return members;
	}

	@Override
	public List<String> getRolesOfUserIds(String userid, String rolenamefilter, boolean removePrefix) throws LDAPException {
		logger.info("getRolesOfUserIds UserId: " + userid + ", rolename filter: " + rolenamefilter);
		final PFMEventObject po = MonitorTool.beginMeasurement(PFM_CLASSNAME, "getRolesOfUserIds",
				MessageFormat.format("userid={0}, rolenamefilter={1}, removePrefix={2}", 
						userid, rolenamefilter, removePrefix));

		List<String> result = new ArrayList<String>();

		try {
			String attributeName = getUserGroupRelationAttribute();
			String containerType = getGroupContainerType();
			String prefix = getGroupPrefix();

			// RegexUtils turns the filter into a regular expression; since String.matches tests
			// the whole string, a name must match it in full.
			final String regex = RegexUtils.convertOracleWildcardsToRegex(rolenamefilter);
			Map<String, List<Object>> userAttributes = null;

			try {
				// Only the relation attribute is requested; on failure it is rethrown with a
				// message naming attribute and user, keeping the original exception type and the
				// innermost available cause.
				userAttributes = getUserAttributes(userid, new String[] { attributeName });

			} catch (LDAPException e) {
				String msg = String.format("Failed to get \"%s\" attributes of user \"%s\": (%s)", 
						attributeName, userid, e.getExceptionType()); 
				logger.warn(msg, e);
				Throwable cause = (e.getCause() != null) ? e.getCause() : e;
		
				throw new LDAPException(msg, cause, e.getExceptionType(), getConfig());
			}
			
			if (userAttributes != null) {
				// Each value is expected to be a group DN.
				List<Object> list = userAttributes.get(attributeName);
				for (Object object : list) {
					// e.g.: cn=<prefix><group>,ou=Groups,dc=example,dc=com
					final String groupDN = String.valueOf(object);
					// The first comma-separated element is the leading RDN:
					// "cn=APP_Admins,ou=Groups,dc=example,dc=com" gives "cn=APP_Admins".
					String[] split = groupDN.split(",");

					if (split.length > 0) {
						String groupTypeName = split[0];
						// Only the RDN is lowercased, so "CN=x" passes with container type "cn";
						// entries with another type are skipped with a warning, and an empty
						// container type disables the check.
						if (containerType.length() > 0 && groupTypeName.toLowerCase().startsWith(containerType) == false) {
							logger.warn(String.format("The groupname \"%s\" does not start with expected char sequence \"%s\"", 
									groupTypeName, containerType));
							
							continue;
						}
						
						int startOfName = 0;
						if (groupTypeName.contains("=")) {							
							// For "cn=APP_Admins" this gives 3, so the name starts at
							// "APP_Admins".
							startOfName = groupTypeName.indexOf('=') + 1;
						}						
						
						//	support for prefixed and unprefixed group names:
						//	to strip off the group container type prefix and finally the group prefix							
						if (removePrefix && groupTypeName.contains(prefix)) {
							// lastIndexOf searches backward from startOfName: with prefix "APP_"
							// it finds 3, and 3 + 4 = 7 yields "Admins"; an empty prefix leaves
							// startOfName unchanged.
							startOfName = groupTypeName.lastIndexOf(prefix, startOfName) + prefix.length();
						}
						String groupName = groupTypeName.substring(startOfName);

						boolean doesMatch = groupName.matches(regex);
						if (doesMatch) {
							result.add(groupName);
						}
					}
				}
			}

		} finally {
			// Ends the measurement even when the attribute lookup throws.
			MonitorTool.endMeasurement(po);
		}

		logger.debug("getRolesOfUserIds " 
				+ MessageFormat.format("UserId: \"{0}\", rolename filter: \"{1}\", results: {2}", userid, rolenamefilter, result.size()));
		
		return result;
	}
	
	@Override
	public void checkConfiguration(Map<String, String> cfg) throws LDAPException {
		if (cfg == null) {
			throw new LDAPException("LDAP configuration not provided.", LDAPExceptionType.CONF_EMPTY, null);
		}
		
		// mandatory parameter values without default
		initialCtxFactory = getProperty(cfg, "LDAP_INITIAL_CONTEXT_FACTORY", null);
		if (initialCtxFactory == null) {
			throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}",
					"LDAP_INITIAL_CONTEXT_FACTORY"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
		}
		
		securityAuthentication = getProperty(cfg, "LDAP_SECURITY_AUTHENTICATION", null);
		if (securityAuthentication == null) {
			throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
					"LDAP_SECURITY_AUTHENTICATION"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
		}

		// optional parameter designated with default 
		referral = getProperty(cfg, "LDAP_CONTEXT_REFERRAL", DEFAULT_REFERRAL);

		String url = getProperty(cfg, "LDAP_PROVIDER_URL", null);
		// All connection and search settings are read only when the provider URL is non-empty.
		if (url != null && url.length() != 0) {
			
			if ( ! (url.startsWith("ldap://") || url.startsWith("ldaps://"))) {
				throw new LDAPException( MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_PROVIDER_URL"), LDAPExceptionType.CONF_INVALID_PROPERTY_VALUE, getConfig());
			}
			if (url.endsWith("/") == false) {
				providerUrl = url + "/";
			} else {
				providerUrl = url;
			}
			
			ldapBindDN = getProperty(cfg, "LDAP_READ_USERID", null);			
			if (ldapBindDN == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_READ_USERID"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			
			ldapBindPass = getProperty(cfg, "LDAP_READ_PWD", null);
			if (ldapBindPass == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_READ_PWD"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			
			baseDNGroup = getProperty(cfg, "LDAP_SEARCHBASE_GROUP", null);
			if (baseDNGroup == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_SEARCHBASE_GROUP"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			
			groupFilter = getProperty(cfg, "LDAP_GROUP_FILTER", null);
			if (groupFilter == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_GROUP_FILTER"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			// Only the outer brackets are checked, not the inner syntax of the filter.
			if ( ! (groupFilter.startsWith("(") && groupFilter.endsWith(")"))) {
				String msg = MessageFormat.format(
						"LDAP configuration: invalid property value at {0}. Filtersyntax invalid, must be surrounded by brackets.", 
						"LDAP_GROUP_FILTER");
				throw new LDAPException(msg, LDAPExceptionType.CONF_INVALID_PROPERTY_VALUE, getConfig());
			}
			
			baseDNUser = getProperty(cfg, "LDAP_SEARCHBASE_USER", null);
			if (baseDNUser == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_SEARCHBASE_USER"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			
			searchContextUser = getProperty(cfg, "LDAP_SEARCH_CONTEXT_LIST", DEFAULT_SEARCH_CONTEXT_LIST);
			//Search context is used only in the method getUserAttributes
			
			userFilter = getProperty(cfg, "LDAP_USER_FILTER", null);
			if (userFilter == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: invalid property value at {0}", 
						"LDAP_USER_FILTER"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
			}
			if ( ! (userFilter.startsWith("(") && userFilter.endsWith(")"))) {
				String msg = MessageFormat.format(
						"LDAP configuration: invalid property value at {0}. Filtersyntax invalid, must be surrounded by brackets.", 
						"LDAP_USER_FILTER");
				throw new LDAPException(msg, LDAPExceptionType.CONF_INVALID_PROPERTY_VALUE, getConfig());
			}
			
			// optional parameter designated with default 
			groupMemberAttribute = getProperty(cfg, "LDAP_GROUP_MEMBER_ATTRIBUTE", DEFAULT_GROUP_MEMBER_ATTRIBUTE_NAME);
			userGroupRelationAttribute = getProperty(cfg, "LDAP_USER_GROUP_ATTRIBUTE", DEFAULT_USER_GROUP_ATTRIBUTE_NAME);
			groupPrefix = getProperty(cfg, "LDAP_GROUP_PREFIX", DEFAULT_GROUP_PREFIX);
			groupContainerType = getProperty(cfg, "LDAP_GROUP_CONTAINER_TYPE", DEFAULT_GROUP_CONTAINER_TYPE);
			// Any value other than "Yes" in any case, including the "No" default, yields false.
			userSearchDerefLinkFlag = getProperty(cfg, "LDAP_USER_DEREFLINKFLAG", "No").equalsIgnoreCase("Yes");
			groupSearchDerefLinkFlag = getProperty(cfg, "LDAP_GROUP_DEREFLINKFLAG", "No").equalsIgnoreCase("Yes");
			
			// Integer lookups: an unparseable value falls back to 0, which leaves the limit unset.
			searchTimeout = getProperty(cfg, "LDAP_TIMEOUT_SEARCH", 0);
			ctxConnectTimeout = getProperty(cfg, "LDAP_TIMEOUT_CONTEXT_CONNECT", 0);
			ctxReadTimeout = getProperty(cfg, "LDAP_TIMEOUT_CONTEXT_READ", 0);
			
		} else {
			// Reached only for an empty URL, since getProperty already throws when the key is
			// absent or null.
			throw new LDAPException( MessageFormat.format("LDAP configuration: empty property {0}", 
					"LDAP_PROVIDER_URL"), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, getConfig());
		}
	}

	private int getProperty(Map<String,String> cfg, String key, int defaultValue) throws LDAPException {
		// The default goes through the string overload as text, so an absent key stores "0" in cfg
		// before parsing.
		String valueString = getProperty(cfg, key, String.valueOf(defaultValue));
		try {
			return Integer.parseInt(valueString);

		} catch (NumberFormatException nfe) {
			// A bad number is logged only at debug level and replaced by the default.
			logger.debug(MessageFormat.format(
					"Could not parse value as integer - {0}: \"{1}\", using default value: {2}",
					key, valueString, defaultValue) , nfe);
			
			return defaultValue;
		}
	}
	
	/**
	 * Four cases: an absent key with a default stores that default in the caller's map and returns
	 * it; an absent key without a default throws CONF_MISSING_PROPERTY; a null value returns the
	 * default or throws CONF_MISSING_PROPERTY_VALUE; any other value is returned as is, even
	 * empty.
	 */
	private static String getProperty(Map<String,String> cfg, String key, String defaultValue) throws LDAPException {
		if (cfg.containsKey(key) == false) {
			if (defaultValue == null) {
				throw new LDAPException(MessageFormat.format("LDAP configuration: missing property {0}", 
						key), LDAPExceptionType.CONF_MISSING_PROPERTY, cfg);
			} else {
				cfg.put(key, defaultValue);
				return defaultValue;
			} 
		} else {
			String value = cfg.get(key);
			if (value == null) {
				if (defaultValue != null) {
					return defaultValue;
				}
				throw new LDAPException(String.format("LDAP configuration: missing property %s without default value", 
						key), LDAPExceptionType.CONF_MISSING_PROPERTY_VALUE, cfg);
			}
			return value;
		}
	}

	/**
	 * Builds the JNDI environment from the fields that checkConfiguration filled; each call opens
	 * a separate context that the caller must close.
	 */
	private DirContext createInitialDirContext(String ldapBaseDN) throws LDAPException {
		Hashtable<String, String> env = new Hashtable<String, String>();

		// mandatory
		env.put(Context.INITIAL_CONTEXT_FACTORY, 	initialCtxFactory);
		env.put(Context.SECURITY_AUTHENTICATION, 	securityAuthentication);
		env.put(Context.REFERRAL, 					referral);
		env.put(Context.SECURITY_PRINCIPAL, 		ldapBindDN);
		env.put(Context.SECURITY_CREDENTIALS, 		ldapBindPass);

		// optional
		if (ctxConnectTimeout > 0) {
			// These Sun LDAP provider properties take milliseconds as strings and are added only
			// for positive values.
			env.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(ctxConnectTimeout));
		}
		if (ctxReadTimeout > 0) {
			env.put("com.sun.jndi.ldap.read.timeout", String.valueOf(ctxReadTimeout));
		}
		
		env.put(Context.PROVIDER_URL, 				providerUrl + ldapBaseDN);
		

		DirContext ctx = null;

		try {
			ctx = new InitialDirContext(env);
			
		} catch (NamingException e) {
			// The detailed text, with the cause class and message, goes only to the log; the
			// thrown exception keeps just the original message and cause.
			String message =  e.getMessage() + " (" + e.getClass().getName() + ")";
			
			if (e.getCause() != null)  {
				message += " caused by " + 
						e.getCause().getClass().getName() + ": " + e.getCause().getMessage();
			}  
			logger.error("LDAP DirContext failed: " + message, e);			
			
			throw new LDAPException(e.getMessage(), e, LDAPExceptionType.CREATE_CONTEXT_FAILED, getConfig());
			
		} finally {
			// Logs the bound name on success; on failure a second error line follows the one
			// logged in the catch block.
			if (ctx != null) {
				try {
					logger.info("LDAP DirContext: " + ctx.getNameInNamespace());
				} catch (NamingException e) {
					logger.warn("Error getting context name in namespace", e);
				}
			} else {
				logger.error("Creation of LDAP DirContext failed: ctx is null.");
			}
		}
		return ctx;
	}

	@Override
	public String getGroupPrefix() {
		// Never returns null, even before configuration.
		return (groupPrefix != null) ? groupPrefix : DEFAULT_GROUP_PREFIX;
	}

	/**
	 * Returns an empty list when no context list is stored; items are not trimmed here, because
	 * getUserAttributes trims each one. The list from Arrays.asList is fixed-size, so callers must
	 * not add to it.
	 */
	public List<String> getUserSearchContextList() {
		if (searchContextUser == null) {
			return new ArrayList<>();
		} else {
			String[] items = searchContextUser.split(SPLIT_CONTEXT_REGEX);
			List<String> list = Arrays.asList(items);
			logger.debug(MessageFormat.format("ContextList for user search: {0}", list));
			return list;
		}
	}
	@Override
	public String getUserGroupRelationAttribute() {
		return userGroupRelationAttribute;
	}

	@Override
	public String getGroupContainerType() {
		return groupContainerType;
	}

	@Override
	public String getProviderUrl() {
		return providerUrl;
	}
	
	@Override
	public Map<String,String> getConfig() {
		// Returns a new map each time, so changes by callers do not reach the stored
		// configuration; the password entry is always set to asterisks, even when absent.
		HashMap<String,String> hashMap = (config != null) ? new HashMap<String, String>(config) : new HashMap<String, String>();
		hashMap.put("LDAP_READ_PWD", "******");
		return hashMap;
	}
}
