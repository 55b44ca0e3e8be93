package com.jalderia.erfsa.ldap;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LDAPUtils {
    private static final String EMAIL_AT_SIGN = "@";

    private static Logger logger = LoggerFactory.getLogger (LDAPUtils.class);

    /**
     * Type of LDAP mail mapping results.
     */
    public enum LDAPMailResult {

        /**
         * List of mail addresses.
         */
        Recipients,

        /**
         * List of unresolvable users (e.g. mail attribute is not set or user was not found)
         */
        MissingUsers,

        /**
         * List of unresolvable groups
         */
        MissingGroups
    }

    /**
     * Checks a list of AD groups.
     *
     * @param ldapMgr active LDAP plug-in reference
     * @param groups list of groups to be checked
     * @return names of invalid groups - an empty list, if all are valid
     * @throws LDAPException
     */
    public static List<String> checkADGroups (ILDAPMgr ldapMgr, Collection<String> groups) throws LDAPException {
        logger.info ("getADGroup: groups: {}", groups);
        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (groups == null) {
            throw new IllegalArgumentException ("List of approver groups is null");
        }

        List<String> listOfFailedGroups = new ArrayList<> ();

        String prefix = ldapMgr.getGroupPrefix ();

        for (String checkGroupName : groups) {
            String groupName = checkGroupName;

            if (!checkGroupName.startsWith (prefix)) {
                groupName = prefix + checkGroupName;
            }

            logger.debug ("LDAP group resolution for group name: {}", groupName);

            try {
                List<String> groupMembers = ldapMgr.getGroupMembers (groupName, true);

                // Check for empty search results...
                if (groupMembers.size () == 0) {
                    Map<String,String> config = ldapMgr.getConfig ();

                    logger.error ("LDAP group resolution empty search result for group name: {}", groupName);

                    throw new LDAPException ("Emtpy search result", LDAPExceptionType.GROUP_IS_EMPTY, config);
                }
            } catch (LDAPException e) {
                // For an "empty result set" exception we return the prefixed version!
                if (e.getExceptionType () == LDAPExceptionType.EMPTY_SEARCH_RESULT || e.getExceptionType () == LDAPExceptionType.GROUP_IS_EMPTY) {
                    listOfFailedGroups.add (groupName);

                    logger.debug ("Group was not found or is empty (group name {})", groupName);
                    groupName = null;
                    continue;
                } else {
                    logger.error ("Group resolution failed with error", e);
                    throw e;
                }
            }
        }

        return listOfFailedGroups;
    }
    
    /**
     * Returns a valid group name with prefix removed. 
     * Prepends the group prefix, if missing, to resolve the LDAP entry.
     *  
     * @param ldapMgr
     *            LDAP manager instance
     * @param checkGroupName
     *            group name
     * @return group name when it is valid, or throws an exception!
     * @throws LDAPException
     */
    public static String getADGroup (ILDAPMgr ldapMgr, String checkGroupName) throws LDAPException {
        logger.info ("getADGroup: checkGroupName: {}", checkGroupName);
        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (checkGroupName == null) {
            throw new IllegalArgumentException ("CheckGroupName is null");
        }

        String prefix = ldapMgr.getGroupPrefix ();
        String groupName = checkGroupName;

        if (!checkGroupName.startsWith (prefix)) {
            groupName = prefix + checkGroupName;
        }

        logger.debug ("LDAP group resolution for group name: {}", groupName);
        List<String> groupMembers = ldapMgr.getGroupMembers (groupName, true);
        Map<String,String> config = ldapMgr.getConfig ();

        // Check for empty search results...
        if (groupMembers.size () == 0) {
            logger.error ("LDAP group resolution returned empty search result for group name: {}", groupName);
            throw new LDAPException ("Emtpy search result", LDAPExceptionType.GROUP_IS_EMPTY, config);
        }

        // Additionally check if at least one group member is a valid email user
        Map<LDAPMailResult, Set<String>> resultMap = getEmailForGroupUsers (ldapMgr, groupName);

        if (resultMap != null) {
            Set<String> recipientSet = resultMap.get (LDAPMailResult.Recipients);

            if (logger.isDebugEnabled ()) {
                for (Map.Entry<LDAPMailResult, Set<String>> entry : resultMap.entrySet ()) {
                    logger.debug (entry.getKey () + ": " + String.valueOf (entry.getValue ()));
                }
            }

            if (recipientSet == null || recipientSet.isEmpty ()) {
                throw new LDAPException ("Emtpy search result - no valid users were found", LDAPExceptionType.GROUP_IS_EMPTY, config);
            }
        } else {
            throw new LDAPException ("Emtpy search result - no valid users were found", LDAPExceptionType.GROUP_IS_EMPTY, config);
        }

        // We do not return a complete LDAP group name here... but the CN without prefix!
        String grpNameWithoutPrefix = groupName.substring (prefix.length ());
        return grpNameWithoutPrefix;
    }
    
    /**
     * Returns the mail adresses of the given userId, null is returned if the mail attribute is not present!
     *
     * @param mgr    LDAP manager instance
     * @param ownerId the user id
     * @return set of mail addresses found for user
     * @throws LDAPException
     */
    public static Set<String> getEmailForUser (ILDAPMgr mgr, String ownerId) throws LDAPException {
        logger.info ("getEmailForUser: ownerId: {}", ownerId);
        if (mgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (ownerId == null) {
            throw new IllegalArgumentException ("OwnerId is not set");
        }

        Set<String> recipients = null;

        String attribute = "mail";

        Map<String, List<Object>> attributeMap = mgr.getUserAttributes (ownerId, new String[]{attribute});

        // Loop over attributes
        if (attributeMap.containsKey (attribute)) {
            recipients = getUniqueAttributeValues (mgr, attribute, attributeMap.get (attribute));
        }

        return recipients;
    }
    
    /**
     * Returns the set of mail addresses for an array of money mail groups or users as fallback.
     * 
     * @param mgr LDAP manager instance
     * @param recipientsGroupArray  Array of money mail group (or userId)
     * @param suffix mail suffix (email domain)
     * @return Set of mail addresses (for each group or userId a single mail address is returned!)
     * @throws LDAPException
     */
    public static Set<String> getEmailForGroup (ILDAPMgr mgr, String[] recipientsGroupArray, String suffix) throws LDAPException {
        logger.debug ("getEmailForGroup: {}", recipientsGroupArray != null ? Arrays.asList (recipientsGroupArray) : null);
        if (mgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }
        
        if (recipientsGroupArray == null) {
            throw new IllegalArgumentException ("Group array is null");
        }
        
        if (suffix == null) {
            throw new IllegalArgumentException ("Group mail suffix is null");            
        }
        
        if (suffix.trim().isEmpty()) {
            throw new IllegalArgumentException ("Group mail suffix is empty");            
        }
        
        // Use new check method for Active Directory
        checkADGroups(mgr, Arrays.asList(recipientsGroupArray));        
        
        Set<String> emailForGroups = new HashSet<> ();
        
        for (String groupName : recipientsGroupArray) {
            List<String> groupMembers = mgr.getGroupMembers (groupName, true);

            if (groupMembers == null || groupMembers.size () <= 0) {
                throw new LDAPException ("Search for group \"" + groupName + "\" returned no result or no members", LDAPExceptionType.EMPTY_SEARCH_RESULT, mgr.getConfig ());
            }
            
            String fullGroupName = getFullGroupName(mgr, groupName);

            if (suffix.startsWith(EMAIL_AT_SIGN)) {
                emailForGroups.add (fullGroupName.concat(suffix));
            } else {
                emailForGroups.add (fullGroupName.concat(EMAIL_AT_SIGN).concat(suffix));                
            }
        }

        logger.debug ("Email addresses: {}", emailForGroups);
        
        return emailForGroups;                
    }
    
    /**
     * Returns the set of mail addresses for an array of groups or users as fallback.
     * 
     * @param mgr LDAP manager instance
     * @param recipientsGroupArray  Array of groups (or userId)
     * @return Set of mail addresses and userIds which cannot be resolved.
     * @throws LDAPException
     */
    public static Map<LDAPMailResult, Set<String>> getEmailForGroupUsers (ILDAPMgr mgr, String[] recipientsGroupArray) throws LDAPException {
        logger.debug ("getEmailForGroupUsers: {}", recipientsGroupArray != null ? Arrays.asList (recipientsGroupArray) : null);
        if (mgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (recipientsGroupArray == null) {
            throw new IllegalArgumentException ("Group array is null");
        }

        // Test for "set" of recipients. On normalizes email addresses other formats like userId.
        // But email addresses with different cases are added multiple times then...
        Set<String> emailForGroupUsers = new HashSet<> ();

        // Store userIds which could not be normalized. In most cases this is already
        // normalized at this place, but email addresses in different cases have to be normalized again.
        Set<String> missingUsers = new HashSet<> ();

        // Store group names which could not be normalized.
        Set<String> missingGroups = new HashSet<> ();

        for (String groupName : recipientsGroupArray) {        	
            // Reuse method for a single entry!
        	Map<LDAPMailResult, Set<String>> groupMailUsers;
        	
        	try
        	{
        		groupMailUsers = getEmailForGroupUsers (mgr, groupName);
        	}
        	catch (LDAPException ex)
            {
                logger.warn("Resolving group \"{}\" on LDAP failed: {}", groupName, ex.getMessage(), ex);
                
                if (!missingGroups.contains(groupName))
                {					
                    missingGroups.add (groupName);                	
                }

            	// Skip group on error - it is added to unresolved groups!
            	continue;
            }

        	// Merge two maps
        	Set<String> groupUsers = groupMailUsers.get (LDAPMailResult.Recipients);
        	
        	if (groupUsers != null) {
        		for (String mailaddress : groupUsers) {
        			if (!emailForGroupUsers.contains(mailaddress)) {
        				emailForGroupUsers.add (mailaddress);
        			}
        		}
        	}

            Set<String> missingMembers = groupMailUsers.get(LDAPMailResult.MissingUsers);

        	if (missingUsers != null) {
        		for (String userId : missingMembers) {
        	        if (!missingUsers.contains(userId)) {
        	            missingUsers.add (userId);
        	        }
        		}
        	}
        }

        logger.debug ("Email addresses: {}", emailForGroupUsers);
        logger.debug ("Unresolved userIds: {}", missingUsers);
        logger.debug ("Unresolved groups: {}", missingGroups);

        Map<LDAPMailResult, Set<String>> result = new HashMap<> ();

        result.put (LDAPMailResult.Recipients, emailForGroupUsers);
        result.put (LDAPMailResult.MissingUsers, missingUsers);
        result.put (LDAPMailResult.MissingGroups, missingGroups);

        return result;
    }

    /**
     * Returns mail addresses of group members. In case the group itself is treated as user id,
     * the mail attribute is tried to be resolved by the user id.
     *
     * @param mgr LDAP manager instance
     * @param groupName  Group name (or userId)
     * @return Map of "Recipients" and "MissingUsers"
     * @throws LDAPException
     */
    public static Map<LDAPMailResult, Set<String>> getEmailForGroupUsers (ILDAPMgr mgr, String groupName) throws LDAPException {
        logger.info ("getEmailForGroupUsers: {}", groupName);
        if (mgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (groupName == null) {
            throw new IllegalArgumentException ("GroupName is null");
        }

        Set<String> recipientMailAddresses = new HashSet<> ();
        Set<String> unresolvedGroupMembers = new HashSet<> ();

        // Resolve group / user id, including members of a group (recursive)
        List<String> groupMembers = mgr.getGroupMembers (groupName, true);

        String attribute = "mail";
        String dnFilterPattern = "(distinguishedName={0})";

        for (String dn : groupMembers) {
            try {
                Map<String, List<Object>> userAttributes = mgr.getUserAttributes (dnFilterPattern, dn, new String[]{attribute});

                List<Object> list = userAttributes.get (attribute);

                if (list == null) {
                    logger.warn ("Attribute \"{}\" is not set for user: {}. UserId is added to unresolved list.", attribute, dn);
                    unresolvedGroupMembers.add (dn);
                    continue;
                }

                Set<String> attributeValues = getUniqueAttributeValues (mgr, attribute, list);

                for (String mailAddress : attributeValues) {
                    if (!recipientMailAddresses.contains (mailAddress)) {
                        recipientMailAddresses.add (mailAddress);
                    }
                }
            } catch (LDAPException ex) {
                logger.warn ("Could not get attribute \"{}\" for user: {}. {}. UserId is added to unresolved list.", attribute, dn, ex.getMessage ());

                if (!unresolvedGroupMembers.contains (dn)) {
                    unresolvedGroupMembers.add (dn);
                }
            }
        }

        Map<LDAPMailResult, Set<String>> result = new HashMap<> ();

        result.put (LDAPMailResult.Recipients, recipientMailAddresses);
        result.put (LDAPMailResult.MissingUsers, unresolvedGroupMembers);

        return result;
    }

    /**
     * Returns a set of unique attribute values.
     * @param mgr LDAP manager instance
     * @param attribute
     * @param list
     * @return Set of unique attribute values.
     * @throws LDAPException if a value is null or not a String
     */
    private static Set<String> getUniqueAttributeValues (ILDAPMgr mgr, String attribute, List<Object> list) throws LDAPException
    {
        logger.debug("getUniqueAttributeValues: attribute: {}, list: {}", attribute, list);

        Set<String> mailAddresses = new HashSet<> ();

        for (Object object : list) {
            // The attribute is fetched as Object, so its type is checked here to make the following code safe.
            if (object != null) {
                if (object instanceof String) {
                    String emailAddress = object.toString ();

                    if (!mailAddresses.contains (emailAddress)) {
                        mailAddresses.add (emailAddress);
                    }
                } else {
                    throw new LDAPException (
                            MessageFormat.format ("Attribute \"{0}\" contains invalid content: expected {1} - but was {2}", attribute, String.class, object.getClass ()),
                            LDAPExceptionType.INVALID_ATTRIBUTE_RESULT, mgr.getConfig ()
                    );
                }
            } else {
                throw new LDAPException (
                        "Attribute content is not set, value is null",
                        LDAPExceptionType.INVALID_ATTRIBUTE_RESULT, mgr.getConfig ()
                );
            }
        }

        return mailAddresses;
    }

    /**
     * Escape special characters in DN
     * @param name
     * @return the escaped DN
     */
    public static String escapeDN (String name) {
        StringBuilder sb = new StringBuilder ();

        if ((name.length () > 0) && ((name.charAt (0) == ' ') || (name.charAt (0) == '#'))) {
            sb.append ('\\'); //add the leading backslash if needed
        }

        for (int i = 0; i < name.length (); i++) {
            char curChar = name.charAt (i);

            switch (curChar) {
                case '\\':
                    sb.append ("\\\\");
                    break;
                case ',':
                    sb.append ("\\,");
                    break;
                case '+':
                    sb.append ("\\+");
                    break;
                case '"':
                    sb.append ("\\\"");
                    break;
                case '<':
                    sb.append ("\\<");
                    break;
                case '>':
                    sb.append ("\\>");
                    break;
                case ';':
                    sb.append ("\\;");
                    break;
                default:
                    sb.append (curChar);
            }
        }

        if ((name.length () > 1) && (name.charAt (name.length () - 1) == ' ')) {
            sb.insert (sb.length () - 1, '\\'); //add the trailing backslash if needed
        }

        return sb.toString ();
    }

    /**
     * Escape special characters in LDAP search filter pattern
     * RFC2254  on Escaping Special Characters in LDAP Search Filters
     *
     * @param filterValue
     * @return the escaped filter value
     */
    public static final String escapeLDAPSearchFilter (String filterValue) {
        StringBuilder sb = new StringBuilder ();

        String filter = filterValue;

        // If filter value is wrapped by brackets, remove them
        if (filterValue.startsWith ("(") && filterValue.endsWith (")")) {
            filter = filterValue.substring (1, filterValue.length () - 1);
        }

        for (int i = 0; i < filter.length (); i++) {
            char curChar = filter.charAt (i);

            switch (curChar) {
                case '\\':
                    sb.append ("\\5c");
                    break;
                case '*':
                    sb.append ("\\2a");
                    break;
                case '(':
                    sb.append ("\\28");
                    break;
                case ')':
                    sb.append ("\\29");
                    break;
                case '\u0000':
                    sb.append ("\\00");
                    break;
                default:
                    sb.append (curChar);
            }
        }

        return sb.toString ();
    }

    /**
     * Removes group prefix e.g. 'unxcorp_'.
     *
     * Only exactly the first matching occurence is removed!
     *
     * @param ldapMgr LDAP manager instance
     * @param groupName  Full group name
     * @return The Group name without prefix.
     */
    public static String removeGroupPrefix (ILDAPMgr ldapMgr, String groupName) {
        logger.debug ("removeGroupPrefix: {}", groupName);
        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (groupName == null) {
            throw new IllegalArgumentException ("groupname is not set");
        }

        if (ldapMgr.getGroupPrefix () == null || ldapMgr.getGroupPrefix ().length () <= 0) {
            return groupName;
        }

        return groupName.replaceFirst (ldapMgr.getGroupPrefix (), "");
    }

    /**
     * Prepends the group prefix e.g. 'unxcorp_' to the given group name if not already prefixed.
     *
     * When groupPrefix in ldapMgr is null or the empty String, the raw groupname is returned.
     *
     * @param ldapMgr  LDAP manager instance
     * @param groupName  raw group name
     * @return The raw group name prefixed with the prefix given by ldapMgr
     */
    public static String getFullGroupName (ILDAPMgr ldapMgr, String groupName) {
        logger.debug ("getFullGroupName: {}", groupName);
        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (groupName == null) {
            throw new IllegalArgumentException ("groupname is not set");
        }

        String groupPrefix = ldapMgr.getGroupPrefix ();

        if (groupPrefix != null && !groupName.startsWith (groupPrefix)) {
            return groupPrefix.concat (groupName);
        }

        return groupName;
    }

    /**
     * Tries to get a the attribute value of this system id as string.
     * @param userId   userId for LDAP search
     * @param attribute    LDAP attribute to be queried
     * @param defaultValue Default return value (in case value is null ot user was not found)
     * @return attribute value as String, the default value if the attribute is not set or its first value is null!
     * @throws LDAPException
     */
    public static String getSingleUserAttributeValue (ILDAPMgr ldapMgr, String userId, String attribute, String defaultValue) throws LDAPException
    {
        logger.debug("getSingleUserAttributeValue: userId: {}, attribute: {}, defaultValue: {}", userId, attribute, defaultValue);

        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }

        if (userId == null) {
            throw new IllegalArgumentException ("userId is not set");
        }

        if (attribute == null) {
            throw new IllegalArgumentException ("attribute is not set");
        }

        String value = defaultValue;

        Map<String, List<Object>> userAttributes = ldapMgr.getUserAttributes (userId, new String[]{attribute});

        // Get first entry of attribute.
        if (userAttributes.containsKey (attribute)) {
            List<Object> list = userAttributes.get (attribute);

            if ((list.size () > 0) && (list.get (0) != null)) {
                value = String.valueOf (list.get (0));
            }
        }

        // Returns the value or the default value!
        return value;
    }

    /**
     * Tries to get a the attribute value of this userPrincipalName as string. UserPrincipalName
     * is already an escaped LDAP filter.
     *
     * @param ldapMgr LDAP manager instance
     * @param userPrincipalName
     * @param attribute
     * @param defaultValue Default return value (in case value is null ot user was not found)
     * @return attribute value as String, or the default value
     * @throws LDAPException
     */
    public static String getSingleUserPrincipalAttributeValue (ILDAPMgr ldapMgr, String userPrincipalName, String attribute, String defaultValue) throws LDAPException
    {
        logger.debug("getSingleUserAttributeValue: userId: {}, attribute: {}, defaultValue: {}", userPrincipalName, attribute, defaultValue);

        if (ldapMgr == null) {
            throw new IllegalArgumentException ("LDAPMgr is null");
        }


        if (userPrincipalName == null) {
            throw new IllegalArgumentException ("userPrincipalName is not set");
        }

        if (attribute == null) {
            throw new IllegalArgumentException ("attribute is not set");
        }

        String value = defaultValue;

        Map<String, List<Object>> userAttributes = ldapMgr.getUserAttributes ("(userPrincipalName={0})", userPrincipalName, new String[]{attribute});

        // Get first entry of attribute.
        if (userAttributes.containsKey (attribute)) {
            List<Object> list = userAttributes.get (attribute);

            if ((list.size () > 0) && (list.get (0) != null)) {
                value = String.valueOf (list.get (0));
            }
        }

        // Returns the value or the default value!
        return value;
    }
}
