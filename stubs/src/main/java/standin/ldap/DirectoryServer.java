/*
 * Stand-in for the company directory (Active Directory) the server searches through JNDI LDAP:
 * an UnboundID in-memory directory server loaded from an LDIF of users and groups. The schema is
 * switched off so that entries can carry the directory's own attributes (sAMAccountName,
 * userPrincipalName, distinguishedName, memberOf).
 */
package standin.ldap;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.LDAPException;

public final class DirectoryServer {

	private DirectoryServer() {
	}

	/** Starts the directory on the given port (0: any free port) with the entries of the LDIF file. */
	public static InMemoryDirectoryServer start(String baseDn, int port, String ldifFile) throws LDAPException {
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig(baseDn);
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", port));
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		server.importFromLDIF(true, ldifFile);
		server.startListening();
		return server;
	}
}
