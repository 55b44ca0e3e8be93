package com.jalderia.erfsa.bl.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.ems.mux.MuxOI;
import com.jalderia.ems.mux.MuxSmProxy;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDocumentEntityInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPOSData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPropertyInfo__090;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSubFlowData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.sm.SetupManagerServer;

/**
 * Branches are ordered so that a main PD comes before the ERF subprocess main PDs it uses.
 */
public class SortDependentBranchesTest {

	private static final String URL = "//localhost:15011/SetupManager-SortDependentBranchesTest";

	private static MuxService service;

	@BeforeClass
	public static void startSetupManager() throws Exception {
		try {
			LocateRegistry.createRegistry(15011);
		} catch (ExportException e) {
			// created by another test of this JVM
		}
		SetupManagerServer.start(URL, "sm-admin", "X-EMS");
		MuxSmProxy proxy = MuxSmProxy.Instance.create(new MuxConfiguration.Builder().smProxyUrl(URL).build());
		service = new MuxService();
		service.setMuxSmProxy(proxy);
		service.setMuxSmUser(proxy.txLogon("X-EMS", "pw").getUserInfo());
	}

	/** A main PD (version 01) with one operation that uses the given subprocess main PDs. */
	private static BrClassObjectInfo_struct mainPD(String id, String... subRoutes) {
		BrMainProcessDefinitionInfo__140 info = new BrMainProcessDefinitionInfo__140();
		info.setMainProcessDefinitionId(id);
		info.setVersion("01");
		info.setProcessFlowType("Main");
		BrPOSData__140 operation = new BrPOSData__140();
		operation.setOperationNumber("1000.0100");
		BrSubFlowData_struct[] subFlows = new BrSubFlowData_struct[subRoutes.length];
		for (int i = 0; i < subRoutes.length; i++) {
			subFlows[i] = new BrSubFlowData_struct(MuxOI.forMainPD(subRoutes[i]), "1000.0200");
		}
		operation.setSubProcessDefinitions(subFlows);
		info.setMainProcessOperations(new BrPOSData__140[] { operation });
		BrDocumentEntityInfo_struct document = new BrDocumentEntityInfo_struct();
		document.setDocumentSpecification(id);
		BrMainObjectInfo_struct main = new BrMainObjectInfo_struct(MuxOI.forNew(id + ".01"), new BrPropertyInfo__090(), document, info);
		BrObjectInfo_struct object = new BrObjectInfo_struct(main.getObjectId(), main.getPropertyInfo(), document, null);
		return new BrClassObjectInfo_struct("PC03", object, main);
	}

	private static List<ObjectIdentifier_struct> ids(String... identifiers) {
		List<ObjectIdentifier_struct> result = new ArrayList<>();
		for (String identifier : identifiers) {
			result.add(MuxOI.forMainPD(identifier));
		}
		return result;
	}

	@Test
	public void usingBranchComesBeforeItsPrefixedSubprocesses() {
		service.getMuxSmProxy().txSaveObjectForImport(List.of(
				mainPD("eE300-C"),
				mainPD("eE300-A", "eE300-B.01", "RW-LITHO.01"),
				mainPD("eE300-B", "eE300-C.01"),
				mainPD("eE300-D")), service.getMuxSmUser());

		List<ObjectIdentifier_struct> sorted = MuxUtils.sortDependentBranches(service,
				ids("eE300-C.01", "eE300-D.01", "eE300-B.01", "eE300-A.01"), "eE300");

		// the subprocess without the prefix is no node of the graph
		assertEquals(4, sorted.size());
		assertTrue(sorted.containsAll(ids("eE300-A.01", "eE300-B.01", "eE300-C.01", "eE300-D.01")));
		assertTrue(sorted.indexOf(MuxOI.forMainPD("eE300-A.01")) < sorted.indexOf(MuxOI.forMainPD("eE300-B.01")));
		assertTrue(sorted.indexOf(MuxOI.forMainPD("eE300-B.01")) < sorted.indexOf(MuxOI.forMainPD("eE300-C.01")));
	}

	@Test
	public void branchesUsingEachOtherCannotBeOrdered() {
		service.getMuxSmProxy().txSaveObjectForImport(List.of(
				mainPD("eE301-A", "eE301-B.01"),
				mainPD("eE301-B", "eE301-A.01")), service.getMuxSmUser());

		try {
			MuxUtils.sortDependentBranches(service, ids("eE301-A.01", "eE301-B.01"), "eE301");
			fail("a cycle was sorted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Graph has a cycle"));
		}
	}
}
