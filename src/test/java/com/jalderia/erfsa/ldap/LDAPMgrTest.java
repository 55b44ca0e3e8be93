/*
 * Checks LDAPMgr against an in-memory directory loaded from an LDIF file and started on a free
 * port. The LDAP_ keys of the shipped properties file form the base config, and the connection and
 * reader-account keys are then replaced so they point at that server. The directory and the
 * manager are static and shared by both tests. The tests read user attributes, expect an
 * EMPTY_SEARCH_RESULT LDAPException for an unknown user, and resolve a group's mail addresses
 * through LDAPUtils.
 */
package com.jalderia.erfsa.ldap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalderia.erfsa.ldap.LDAPUtils.LDAPMailResult;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.ldap.DirectoryServer;

/**
 * LDAPMgr with the shipped LDAP settings (server/config/ems.common.properties) against the
 * directory stand-in loaded from server/config/ldap.ldif: user attributes and group mail.
 */
public class LDAPMgrTest {

	private static InMemoryDirectoryServer server;
	private static ILDAPMgr ldap;

	@BeforeClass
	public static void startDirectory() throws Exception {
		// Port 0 lets the server choose a free port, which is read back through getListenPort for
		// the provider URL.
		server = DirectoryServer.start("dc=example,dc=com", 0, "server/config/ldap.ldif");
		Properties common = new Properties();
		try (InputStream in = new FileInputStream("server/config/ems.common.properties")) {
			common.load(in);
		}
		Map<String, String> config = new HashMap<>();
		// Only keys starting with LDAP_ are copied; the puts after the loop overwrite any shipped
		// value for the same key.
		for (String key : common.stringPropertyNames()) {
			if (key.startsWith("LDAP_")) {
				config.put(key, common.getProperty(key));
			}
		}
		config.put("LDAP_INITIAL_CONTEXT_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
		config.put("LDAP_SECURITY_AUTHENTICATION", "simple");
		config.put("LDAP_PROVIDER_URL", "ldap://localhost:" + server.getListenPort());
		config.put("LDAP_READ_USERID", "cn=ems-reader,ou=Service,dc=example,dc=com");
		config.put("LDAP_READ_PWD", "ems-reader-pw");
		ldap = LDAPMgr.getInstance();
		ldap.setConfig(config);
	}

	@AfterClass
	public static void stopDirectory() {
		server.shutDown(true);
	}

	@Test
	public void userAttributesAreReadAndAnUnknownUserIsAnEmptySearchResult() throws Exception {
		Map<String, List<Object>> attributes = ldap.getUserAttributes("litho1", new String[] { "mail", "memberOf" });
		assertEquals(List.of("liam.litho@example.com"), attributes.get("mail"));
		assertEquals(List.of("cn=EMS_MODULELITHO,ou=Groups,dc=example,dc=com"), attributes.get("memberOf"));
		// Any return from the lookup fails the test; only an LDAPException of type
		// EMPTY_SEARCH_RESULT passes.
		try {
			ldap.getUserAttributes("nobody", new String[] { "mail" });
			fail();
		} catch (LDAPException e) {
			assertEquals(LDAPExceptionType.EMPTY_SEARCH_RESULT, e.getExceptionType());
		}
	}

	@Test
	public void groupMailGoesToTheMembersFoundByDistinguishedName() throws Exception {
		// The result is split by LDAPMailResult: the group's one member lands in Recipients and
		// MissingUsers stays an empty set.
		Map<LDAPMailResult, Set<String>> mails = LDAPUtils.getEmailForGroupUsers(ldap, "MODULEETCH");
		assertEquals(Collections.singleton("ella.etch@example.com"), mails.get(LDAPMailResult.Recipients));
		assertEquals(Collections.emptySet(), mails.get(LDAPMailResult.MissingUsers));
	}
}
