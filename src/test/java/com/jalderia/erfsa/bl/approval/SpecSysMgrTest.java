package com.jalderia.erfsa.bl.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.db.Databases;
import standin.specsys.SpecSysServer;

/**
 * SpecSysMgr against the SpecSys stand-in, started as the launcher starts it: an RMI registry, an
 * H2 ERF1 and SpecSysServer bound in the registry.
 */
public class SpecSysMgrTest {

	private static Registry registry;
	private static SpecSysServer server;
	private static SpecSysMgr mgr;

	@BeforeClass
	public static void startSpecSys() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		registry = LocateRegistry.createRegistry(port);
		String url = "//localhost:" + port + "/SpecSysERFServer";
		server = SpecSysServer.start(Databases.open("ERF1",
				"jdbc:h2:mem:erf1-" + System.nanoTime() + ";MODE=Oracle;NON_KEYWORDS=VALUE;DB_CLOSE_DELAY=-1"), url);
		mgr = SpecSysMgr.getInstance();
		mgr.setSpecSysServerName(url);
		mgr.setSpecType("ERF");
	}

	@AfterClass
	public static void stopSpecSys() throws Exception {
		server.stop();
		UnicastRemoteObject.unexportObject(registry, true);
	}

	private static SerializableSpecSystem submit(String specId, String requester,
			Vector<SpecApprovalHistory> noReapproval) throws Exception {
		return mgr.saveSpecRev(specId, "Split test", null, "ERF", requester, requester, "NORMAL", "FAB1",
				"please review", null, null, "<?xml version=\"1.0\"?><ERFSPEC/>".getBytes(StandardCharsets.UTF_8),
				11, false, null, noReapproval);
	}

	private static SpecApprovalHistory entry(String task, String user, String role) {
		SpecApprovalHistory sah = new SpecApprovalHistory();
		sah.setApprovalstate(task);
		sah.setUserId(user);
		sah.getRolenames().add(role);
		return sah;
	}

	@Test
	public void storesRevisionWithItsHistory() throws Exception {
		SerializableSpecSystem ss = submit(null, "req1", null);
		assertEquals("A", ss.getSPECREV());

		SubmitSpecRev sr = mgr.loadSpec(ss.getSPECID(), "A");
		assertEquals("SUBMITTED", sr.getSpecRevState());
		assertEquals("ACTIVE", sr.getSpecState());
		assertEquals("<?xml version=\"1.0\"?><ERFSPEC/>", new String(sr.getContentAsByteArr(), StandardCharsets.UTF_8));

		SpecApprovalHistory row = mgr.updateSpecState(ss.getSPECID(), "A", 10, entry("LOT ASSIGNED", "op1", "LOTATTACH_PROD"));
		assertNotNull(row.getHistIdx());
		assertEquals("EFFECTIVE", row.getSpecrevstate());
		assertEquals(10, mgr.getErfSpecRevStateID(ss.getSPECID(), "A"));

		VecSpecApprovalHistory history = mgr.getSpecApprovalHistory(ss.getSPECID(), "A", true);
		assertEquals(2, history.size());
		assertEquals(Arrays.<Object>asList(ss.getSPECID(), "A", "SUBMITTED", "PRESUBMITTED", "req1"),
				history.getListEntry(0).subList(0, 5));
		assertEquals(Arrays.<Object>asList("EFFECTIVE", "LOT ASSIGNED", "op1"), history.getListEntry(1).subList(2, 5));
		assertEquals("LOTATTACH_PROD", history.getListEntry(1).get(6));
	}

	@Test
	public void listsRevisionsNewestFirstAndFindsTheLatestEffectiveOne() throws Exception {
		String specId = submit(null, "req1", null).getSPECID();
		mgr.updateSpecState(specId, "A", "EFFECTIVE", entry("Setup DONE", "USERAUTO", "SVSETUP"));
		assertEquals("B", submit(specId, "req1", null).getSPECREV());
		assertEquals(Arrays.asList("B", "A"), mgr.getSpecRevList(specId));
		assertEquals("A", mgr.findLatestEffectiveErfSpec(specId).getSpecRevision());
		assertEquals("SUBMITTED", mgr.findSpecBySpecId(specId).getSpecRevisionState());

		mgr.updateSpecState(specId, "B", 10, entry("LOT ASSIGNED", "op1", "LOTATTACH_PROD"));
		assertEquals("B", mgr.findLatestEffectiveErfSpec(specId).getSpecRevision());
		assertEquals(2, mgr.getSpecApprovalRevstateChanges(specId, null, 10L).size());
	}

	@Test
	public void resubmitKeepsApprovalsThatNeedNoReapproval() throws Exception {
		String specId = submit(null, "req1", null).getSPECID();
		mgr.addSpecApprovalHistory(withSpec(entry("Review APPROVED", "rev1", "MOD_ETCH"), specId, "A"));
		Vector<SpecApprovalHistory> sinceSubmit = mgr.getSpecApprovalHistorySinceLastApprovalState(specId, "A", 11L, 14L);
		assertEquals(1, sinceSubmit.size());
		assertEquals("Review APPROVED", sinceSubmit.get(0).getApprovalstate());

		submit(specId, "req1", sinceSubmit);
		Vector<SpecApprovalHistory> kept = mgr.getSpecApprovalHistorySinceLastApprovalState(specId, "B", 11L, 14L);
		assertEquals(1, kept.size());
		assertEquals("rev1", kept.get(0).getUserId());
		assertEquals(Arrays.asList("MOD_ETCH"), kept.get(0).getRolenames());
	}

	private static SpecApprovalHistory withSpec(SpecApprovalHistory sah, String specId, String specRev) {
		sah.setSpecId(specId);
		sah.setSpecRev(specRev);
		return sah;
	}

	@Test
	public void groupsErfSpecHistoryBySpecTypeInIndexOrder() throws Exception {
		String specId = submit(null, "req1", null).getSPECID();
		SerializableSpecSystem sub = mgr.saveSpecRev(null, "Split test", null, "ERF_SV", "req1", "sv1", "NORMAL", "FAB1",
				"", specId, "A", "<SV/>".getBytes(StandardCharsets.UTF_8), 4, true, null, null);
		mgr.updateSpecState(specId, "A", "IN APPROVAL BY SETUP", entry("Review APPROVED", "rev1", "MOD_ETCH"));

		Map<String, List<ErfSpecHistoryItem>> history = mgr.getErfSpecHistory(specId, "A");
		assertEquals(2, history.get("ERF").size());
		assertEquals("IN APPROVAL BY SETUP", history.get("ERF").get(1).getSpecRevisionState());
		assertTrue(history.get("ERF").get(0).getHistoryIndex() < history.get("ERF").get(1).getHistoryIndex());
		assertEquals("SVSTARTED", history.get("ERF_SV").get(0).getSpecApprovalState());
		assertEquals(sub.getSPECID(), mgr.getSpecSubSpecList(specId, "A", "ERF_SV", null).getSpecId(0));
	}

	@Test
	public void reportsUnknownRevisionsAndStates() throws Exception {
		String specId = submit(null, "req1", null).getSPECID();
		assertNull(mgr.loadSpec(specId, "Z"));
		assertNull(mgr.findSpecBySpecId("NOSUCHSPEC"));
		try {
			mgr.updateSpecState(specId, "A", "NO SUCH STATE", new SpecApprovalHistory());
			fail();
		} catch (SpecSysException e) {
			assertEquals("Unknown revision state NO SUCH STATE.", e.getMessage());
		}
		try {
			submit("NOSUCHSPEC", "req1", null);
			fail();
		} catch (SaveSubSpecException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Unknown spec NOSUCHSPEC."));
		}
	}
}
