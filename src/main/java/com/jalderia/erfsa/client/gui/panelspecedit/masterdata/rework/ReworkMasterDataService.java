/*
 * Registers the rework kind of master data under the ID "Rework" and hands out its spec edit
 * panel, its auto setup panel and the two Groovy script paths used around setup; it offers no PD
 * tab and returns null for it. prefill asks the server for reference rework data of one main PD
 * and lets ReworkUtil write that data into the PDs to update. A RemoteException from the server
 * call passes straight to the caller.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;
import com.jalderia.erfsa.serializables.PDMatcher;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

public class ReworkMasterDataService implements ErfMasterDataService {

	@Override
	public String getID() {
		return "Rework";
	}

	@Override
	public SpecEditMasterDataTab getSpecEditTab() {
		// A new panel is created on each call and given this service.
		return new ReworkSpecEditPanel(this);
	}

	@Override
	public PanelPDTab getPanelPDTab() {
		return null;
	}

	@Override
	public AutoSetupMasterDataTab getAutoSetupTab() {
		return new ReworkAutoSetupPanel();
	}

	@Override
	public String getSetupPreCompiler() {
		return "AutoSetup/ReworkPreCompiler.groovy";
	}

	@Override
	public String getSetupPostCompiler() {
		return "AutoSetup/ReworkPostCompiler.groovy";
	}
	
	@Override
	public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) throws RemoteException {
		Map<PDMatcher, ReworkDataResult> porDataMap = service.getServerInterface().getPrefillRework(mainpd);
		ReworkUtil.prefillReworkData(pdsToUpdate, pdList, porDataMap);
	}

}
