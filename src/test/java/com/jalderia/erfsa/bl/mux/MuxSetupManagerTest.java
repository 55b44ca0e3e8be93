package com.jalderia.erfsa.bl.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalderia.ems.mux.Mux;
import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.ems.mux.MuxConsistencyCheckException;
import com.jalderia.ems.mux.MuxOI;
import com.jalderia.ems.mux.MuxResult;
import com.jalderia.ems.mux.MuxSmProxy;
import com.jalderia.ems.mux.struct.MuxSaveObjectForImportResult;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDocumentEntityInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPOSData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPropertyInfo__090;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSubFlowData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.sm.SetupManagerServer;

/**
 * Rules of the SiView SM behind the M-UX proxy that the project's setup and cleanup steps rest on.
 */
public class MuxSetupManagerTest {

	private static final String URL = "//localhost:15011/SetupManager-MuxSetupManagerTest";

	private static MuxSmProxy proxy;

	@BeforeClass
	public static void startSetupManager() throws Exception {
		try {
			LocateRegistry.createRegistry(15011);
		} catch (ExportException e) {
			// created by another test of this JVM
		}
		SetupManagerServer.start(URL, "sm-admin", "X-EMS", "other");
		proxy = MuxSmProxy.Instance.create(new MuxConfiguration.Builder().smProxyUrl(URL).build());
	}

	private static MuxService service(String user) {
		MuxService service = new MuxService();
		service.setMuxSmProxy(proxy);
		service.setMuxSmUser(proxy.txLogon(user, "pw").getUserInfo());
		return service;
	}

	private static BrClassObjectInfo_struct mainPD(String id, String version, String... subRoutes) {
		BrMainProcessDefinitionInfo__140 info = new BrMainProcessDefinitionInfo__140();
		info.setMainProcessDefinitionId(id);
		info.setVersion(version);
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
		BrMainObjectInfo_struct main = new BrMainObjectInfo_struct(MuxOI.forNew(id + "." + version), new BrPropertyInfo__090(), document, info);
		BrObjectInfo_struct object = new BrObjectInfo_struct(main.getObjectId(), main.getPropertyInfo(), document, null);
		return new BrClassObjectInfo_struct("PC03", object, main);
	}

	private static MuxSaveObjectForImportResult importAs(MuxService service, BrClassObjectInfo_struct... objects) {
		return proxy.txSaveObjectForImport(List.of(objects), service.getMuxSmUser());
	}

	@Test
	public void objectsCheckedOutByAnotherUserAreRejected() {
		MuxService owner = service("X-EMS");
		importAs(owner, mainPD("eE201-BR", "01"));
		List<ObjectIdentifier_struct> ids = List.of(MuxOI.forMainPD("eE201-BR.01"));
		proxy.txEditCheckOutForMainObject(ids, false, owner.getMuxSmUser());

		MuxService other = service("other");
		MuxSaveObjectForImportResult result = importAs(other, mainPD("eE201-BR", "01"));
		assertEquals(ids.get(0), result.getRejectClassObjectIds().get(0).getObjectId());
		try {
			MuxResult.checkClassObjectConsistencyCheckResultList(result.getClassObjectConsistencyCheckResultSequence());
			fail("rejected import passed the check");
		} catch (MuxConsistencyCheckException e) {
			assertEquals(ids.get(0), e.getCheckItems().iterator().next().getObjectIdentifier());
		}
		try {
			MuxResult.checkBatchReleaseRequestedObjects(proxy.txCheckBatchReleaseRequestedObjects(
					Mux.toClassObjectIdList("PC03", ids), false, other.getMuxSmUser()));
			fail("object held by another user passed the batch check");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("checked out by X-EMS"));
		}
	}

	@Test
	public void releasedBranchCannotBeDeletedWhileAttached() {
		MuxService service = service("X-EMS");
		BrUserInfo_struct user = service.getMuxSmUser();
		importAs(service, mainPD("eE202-BR", "01"), mainPD("RT-E202", "01", "eE202-BR.01"));
		List<ObjectIdentifier_struct> branch = List.of(MuxOI.forMainPD("eE202-BR.01"));
		List<ObjectIdentifier_struct> route = List.of(MuxOI.forMainPD("RT-E202.01"));
		MuxResult.checkObjectConsistencyCheckResultList(proxy.txReleaseObjectsWithoutChangeNotice(route,
				branch, Collections.emptyList(), Collections.emptyList(), user).getConsistencyCheckSequence());

		assertEquals(1, proxy.txDeleteProductionConsistencyCheck(branch, false, user).size());
		assertTrue(proxy.txDeleteProductionConsistencyCheck(List.of(branch.get(0), route.get(0)), false, user).isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void unknownUserCannotLogOn() {
		proxy.txLogon("nobody", "pw");
	}
}
