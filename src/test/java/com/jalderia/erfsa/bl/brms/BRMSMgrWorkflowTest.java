/*
 * Starts a review workflow through BRMSMgr and checks the callbacks the engine sends back. Group
 * membership comes from an in-memory LDAP directory that LDAPMgr reads. The callbacks are served
 * by an RMI registry on a free port. The Recorder pushes each callback onto a static queue, and
 * next() takes them off in arrival order, checking each message type. setUp must finish the LDAP,
 * RMI and BRMS configuration before any test builds a BRMSMgr.
 */
package com.jalderia.erfsa.bl.brms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.ems.api.EMServiceBRMSExternalInterface;
import com.jalderia.erfsa.ldap.LDAPMgr;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;

import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A workflow started through BRMSMgr against the BRMS stand-in (JNDI factory standin.brms.BrmsInitialContextFactory),
 * with group membership from an in-memory directory read through LDAPMgr and the engine's callbacks recorded at
 * the EMServiceBRMS RMI name.
 */
public class BRMSMgrWorkflowTest
{
	private static InMemoryDirectoryServer ldap;
	private static Registry registry;
	private static Recorder recorder;
	/**
	 * Filled on RMI threads and drained by the test thread. It is static and shared by all tests,
	 * so a callback one test leaves unconsumed would be seen first by the next.
	 */
	private static final BlockingQueue<Object[]> callbacks = new LinkedBlockingQueue<>();

	/** records the updateRequestState calls of the engine */
	public static class Recorder implements EMServiceBRMSExternalInterface
	{
		/**
		 * Stores only the message type and the variables map, in that order, which is the layout
		 * next() unpacks.
		 */
		@Override
		public void updateRequestState(String msgType, Map<String, Object> variables)
		{
			callbacks.add(new Object[] { msgType, variables });
		}

		@Override
		public boolean isRMIConnectionAvailable()
		{
			// Always reports the connection as available.
			return true;
		}
	}

	/**
	 * Directory, registry and BRMS configuration are static, so they are built once for all tests
	 * and torn down in tearDown.
	 */
	@BeforeClass
	public static void setUp() throws Exception
	{
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("dc=example,dc=com");
		// These credentials must match LDAP_READ_USERID and LDAP_READ_PWD below, or LDAPMgr's
		// simple bind fails.
		cfg.addAdditionalBindCredentials("cn=reader", "secret");
		// With no schema, the server accepts the group and user object classes and attributes
		// without checking them.
		cfg.setSchema(null);
		ldap = new InMemoryDirectoryServer(cfg);
		ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
		ldap.add("dn: ou=Users,dc=example,dc=com", "objectClass: organizationalUnit", "ou: Users");
		ldap.add("dn: ou=Groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: Groups");
		// Membership is stated in both directions: member on the group and memberOf on the user.
		ldap.add("dn: cn=EMS_REVIEW_QA,ou=Groups,dc=example,dc=com", "objectClass: group", "cn: EMS_REVIEW_QA",
				"member: cn=anna,ou=Users,dc=example,dc=com");
		ldap.add("dn: cn=anna,ou=Users,dc=example,dc=com", "objectClass: user", "cn: anna", "sAMAccountName: anna",
				"userPrincipalName: anna@example.com", "memberOf: cn=EMS_REVIEW_QA,ou=Groups,dc=example,dc=com");
		// Listens on a port the server picks; getListenPort below reads it back for the provider
		// URL.
		ldap.startListening();

		Map<String, String> ldapCfg = new HashMap<>();
		ldapCfg.put("LDAP_INITIAL_CONTEXT_FACTORY", "com.sun.jndi.ldap.LdapCtxFactory");
		ldapCfg.put("LDAP_SECURITY_AUTHENTICATION", "simple");
		ldapCfg.put("LDAP_PROVIDER_URL", "ldap://localhost:" + ldap.getListenPort());
		ldapCfg.put("LDAP_READ_USERID", "cn=reader");
		ldapCfg.put("LDAP_READ_PWD", "secret");
		ldapCfg.put("LDAP_SEARCHBASE_GROUP", "ou=Groups,dc=example,dc=com");
		ldapCfg.put("LDAP_GROUP_FILTER", "(cn={0})");
		ldapCfg.put("LDAP_SEARCHBASE_USER", "ou=Users,dc=example,dc=com");
		ldapCfg.put("LDAP_USER_FILTER", "(sAMAccountName={0})");
		ldapCfg.put("LDAP_SEARCH_CONTEXT_LIST", "");
		// Only groups named with the EMS_ prefix are used, which EMS_REVIEW_QA satisfies.
		ldapCfg.put("LDAP_GROUP_PREFIX", "EMS_");
		LDAPMgr.getInstance().setConfig(ldapCfg);

		int port;
		// Opening and closing a socket on port 0 yields a free port number for the registry.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		recorder = new Recorder();
		registry.rebind("ErfSaBRMSServer", UnicastRemoteObject.exportObject(recorder, 0));
		// Gives the BRMS factory the registry URL under which the Recorder was bound, so the
		// engine's callbacks land in the queue.
		System.setProperty("standin.brms.callbackUrl", "//localhost:" + port + "/ErfSaBRMSServer");

		Map<String, String> brmsCfg = new HashMap<>();
		brmsCfg.put("BRMS_CONN_PROVIDER_URL", null);
		brmsCfg.put("BRMS_CONN_BEAN_NAME", "BRMSConnectorRemote");
		brmsCfg.put("BRMS_CONN_INITIAL_CONTEXT_FACTORY", "standin.brms.BrmsInitialContextFactory");
		brmsCfg.put("BRMS_CONN_SECURITY_PRINCIPAL", null);
		brmsCfg.put("BRMS_CONN_SECURITY_CREDENTIALS", null);
		// Assigned statically, so every BRMSMgr built from BRMSMgrConfig.config in this class uses
		// this factory.
		BRMSMgrConfig.config = brmsCfg;
	}

	@AfterClass
	public static void tearDown() throws Exception
	{
		System.clearProperty("standin.brms.callbackUrl");
		// Forced unexport drops the Recorder even if calls are in progress. Unexporting the
		// registry then frees its port before the directory shuts down.
		UnicastRemoteObject.unexportObject(recorder, true);
		UnicastRemoteObject.unexportObject(registry, true);
		ldap.shutDown(true);
	}

	/** starts a workflow with one review group and returns its process instance id */
	private long startReview(BRMSMgr mgr, String specId) throws Exception
	{
		// One review group that points at the existing directory group EMS_REVIEW_QA, of which
		// anna is a member.
		ReviewGroupResult review = new ReviewGroupResult("REVIEW_QA");
		review.setReviewGroupNameExisting("EMS_REVIEW_QA");
		// Approver and setup lists are empty, so the workflow stops at the review step.
		mgr.startWorkflow("ErfApprove", specId, "A", "req@example.com", "", Arrays.asList(review),
				new ArrayList<ApproverGroupResult>(), new ArrayList<SetupGroupResult>());
		// The state update must arrive before the task activation, because next() rejects a
		// callback of the wrong type.
		Map<String, Object> state = next(EMServiceBRMSConst.MSGTYPE_UpdateRequestState);
		assertEquals("REVIEW", state.get(EMServiceBRMSConst.STATE));
		assertEquals(specId, state.get(EMServiceBRMSConst.SPECID));
		Map<String, Object> activation = next(EMServiceBRMSConst.MSGTYPE_notifyHumanTaskActivation);
		assertEquals("EMS_REVIEW_QA", activation.get(EMServiceBRMSConst.GROUPID));
		// The engine sends the process instance id as a String, which is parsed here for later
		// calls.
		return Long.parseLong((String) state.get(EMServiceBRMSConst.PROCESSINSTANCEID));
	}

	/**
	 * Waits up to 10 seconds for the next callback, fails with the expected type if none arrives,
	 * and returns its variables.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> next(String msgType) throws InterruptedException
	{
		Object[] call = callbacks.poll(10, TimeUnit.SECONDS);
		assertTrue("no callback " + msgType, call != null);
		assertEquals(msgType, call[0]);
		return (Map<String, Object>) call[1];
	}

	/**
	 * Aborting must produce one more state callback, ABORTED, for the same process id, and leave
	 * no human tasks open.
	 */
	@Test
	public void testAbortEndsProcessAsAborted() throws Exception
	{
		BRMSMgr mgr = new BRMSMgr(BRMSMgrConfig.config);
		long pid = startReview(mgr, "ERF-3");

		mgr.abortProcess("ERF-3", "A", pid, "USERAUTO", "aborting due to action:Cancel");

		Map<String, Object> state = next(EMServiceBRMSConst.MSGTYPE_UpdateRequestState);
		assertEquals("ABORTED", state.get(EMServiceBRMSConst.STATE));
		assertEquals(String.valueOf(pid), state.get(EMServiceBRMSConst.PROCESSINSTANCEID));
		assertTrue(mgr.getHumanTaskList(pid, false).getHumanTaskInfo().isEmpty());
	}
}
