/*
 * Starts one SpecSys server for the whole class and checks three things: how SpecSysMgr groups
 * spec history, that preview works after the server restarts, and how SpecSysService behaves when
 * nothing is bound under its server name. Each test shares the same registry, server URL, ERF1
 * database and manager singleton, so rows saved by one test stay visible to the tests after it.
 */
package com.jalderia.erfsa.bl.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.db.Databases;
import standin.specsys.SpecSysServer;

/**
 * SpecSysMgr groups the history the SpecSys stand-in keeps (started as the launcher starts it: an
 * RMI registry, an H2 ERF1 and SpecSysServer bound in the registry) by spec type, in index order.
 */
public class SpecSysMgrTest {

	private static Registry registry;
	private static SpecSysServer server;
	private static SpecSysMgr mgr;
	private static String url;
	private static DataSource erf1;

	@BeforeClass
	public static void startSpecSys() throws Exception {
		int port;
		// Port 0 asks the OS for any free port. The probe socket is closed right away so the
		// registry can bind that same number.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		url = "//localhost:" + port + "/SpecSysERFServer";
		// The nanoTime suffix gives each run its own in-memory database. DB_CLOSE_DELAY=-1 keeps
		// it alive when connections close, so the restarted server in the preview test still sees
		// the same data.
		erf1 = Databases.open("ERF1", "jdbc:h2:mem:erf1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1");
		server = SpecSysServer.start(erf1, url, null);
		// getInstance returns a shared manager, so the server name and spec type set here hold for
		// every test that uses mgr.
		mgr = SpecSysMgr.getInstance();
		mgr.setSpecSysServerName(url);
		mgr.setSpecType("ERF");
	}

	@AfterClass
	public static void stopSpecSys() throws Exception {
		server.stop();
		// Passing true unexports the registry even if calls are still running, which frees the
		// port once the class is done.
		UnicastRemoteObject.unexportObject(registry, true);
	}

	@Test
	public void groupsErfSpecHistoryBySpecTypeInIndexOrder() throws Exception {
		// Passing a null parent creates a new ERF spec. Its SPECID is then passed as the parent of
		// the ERF_SV revision A saved next, which links the two under one history.
		String specId = mgr.saveSpecRev(null, "Split test", null, "ERF", "req1", "req1", "NORMAL", "FAB1", "please review", null, null,
				"<?xml version=\"1.0\"?><ERFSPEC/>".getBytes(StandardCharsets.UTF_8), 11, false, null, null).getSPECID();
		mgr.saveSpecRev(null, "Split test", null, "ERF_SV", "req1", "sv1", "NORMAL", "FAB1",
				"", specId, "A", "<SV/>".getBytes(StandardCharsets.UTF_8), 4, true, null, null);
		SpecApprovalHistory review = new SpecApprovalHistory();
		review.setApprovalstate("Review APPROVED");
		review.setUserId("rev1");
		// The state change adds a second ERF history entry, and that entry carries the new
		// revision state.
		mgr.updateSpecState(specId, "A", "IN APPROVAL BY SETUP", review);

		Map<String, List<ErfSpecHistoryItem>> history = mgr.getErfSpecHistory(specId, "A");
		assertEquals(2, history.get("ERF").size());
		assertEquals("IN APPROVAL BY SETUP", history.get("ERF").get(1).getSpecRevisionState());
		assertTrue(history.get("ERF").get(0).getHistoryIndex() < history.get("ERF").get(1).getHistoryIndex());
		assertEquals("SVSTARTED", history.get("ERF_SV").get(0).getSpecApprovalState());
	}

	@Test
	public void previewAfterASpecSysRestartStillSendsTheMainSpec() throws Exception {
		// The manager talks to the first server before it is stopped. Preview must then reach the
		// new instance bound under the same URL.
		mgr.getSpecTypes();
		server.stop();
		server = SpecSysServer.start(erf1, url, null);
		// The map is copied into a mutable HashMap, so previewErfSpec could add keys to it. The
		// last assertion checks that it still holds only ERF.
		Map<String, byte[]> specs = new HashMap<>(Map.of("ERF", "<ERFSPEC/>".getBytes(StandardCharsets.UTF_8)));
		assertNotNull(mgr.previewErfSpec(specs, null));
		assertEquals(Set.of("ERF"), specs.keySet());
	}

	@Test(expected = Exception.class)
	public void linkingAChildSpecWithoutSpecSysFails() throws Exception {
		SpecSysService service = new SpecSysService();
		// This name is never bound in the registry, so every lookup through this service fails.
		service.setSpecSysServerName(url.replace("SpecSysERFServer", "NoSpecSys"));
		service.addChildSpecToParent("ERF-1", "A", "ERF-2", "A");
	}

	@Test
	public void commentingWithoutSpecSysReportsAnError() {
		SpecSysService service = new SpecSysService();
		service.setSpecSysServerName(url.replace("SpecSysERFServer", "NoSpecSys"));
		// addChildSpecToParent throws when the server is missing. addSpecApprovalComment instead
		// returns a non-null result carrying the error.
		assertNotNull(service.addSpecApprovalComment("ERF-1", "A", "note", "req1"));
	}
}
