package com.jalderia.erfsa.bl.mux;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.ems.mux.MuxOI;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDocumentEntityInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPropertyInfo__090;

import java.rmi.registry.LocateRegistry;
import java.rmi.server.ExportException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.sm.SetupManagerServer;

/**
 * MuxMgr logs on to the SiView SM (admin logon, then the default user), and reads back a main PD imported there.
 */
public class MuxMgrTest {

	private static final String URL = "//localhost:15011/SetupManager-MuxMgrTest";

	private static MuxConfiguration configuration;

	@BeforeClass
	public static void startSetupManager() throws Exception {
		try {
			LocateRegistry.createRegistry(15011);
		} catch (ExportException e) {
			// created by another test of this JVM
		}
		SetupManagerServer.start(URL, "sm-admin", "X-EMS");
		configuration = new MuxConfiguration.Builder().smAdminUser("sm-admin").smAdminPassword("pw").smDefaultUser("X-EMS")
				.smProxyUrl(URL).dependencyInjectionEnabled(false).build();
	}

	@Test
	public void mainPDImportedIntoTheSMIsReadBack() {
		MuxService service = MuxUtils.createMuxService(configuration);
		assertEquals("X-EMS", service.getMuxSmUser().getIdentifier());

		BrMainProcessDefinitionInfo__140 info = new BrMainProcessDefinitionInfo__140();
		info.setMainProcessDefinitionId("eE400-BR");
		info.setVersion("01");
		info.setProcessFlowType("Main");
		BrMainObjectInfo_struct main = new BrMainObjectInfo_struct(MuxOI.forNew("eE400-BR.01"), new BrPropertyInfo__090(),
				new BrDocumentEntityInfo_struct(), info);
		BrObjectInfo_struct object = new BrObjectInfo_struct(main.getObjectId(), main.getPropertyInfo(), main.getDocumentEntityInfo(), null);
		service.getMuxSmProxy().txSaveObjectForImport(List.of(new BrClassObjectInfo_struct("PC03", object, main)), service.getMuxSmUser());

		MuxMgr muxMgr = new MuxMgr();
		muxMgr.setConfiguration(configuration);
		List<MainPD> mainPDs = muxMgr.getMainPDIds("eE400-BR", "01");

		assertEquals(1, mainPDs.size());
		assertEquals("eE400-BR.01", mainPDs.get(0).getMainPDID().getIdentifier());
		assertTrue(muxMgr.getMainPDIds("eE400-BR", "02").isEmpty());
	}
}
