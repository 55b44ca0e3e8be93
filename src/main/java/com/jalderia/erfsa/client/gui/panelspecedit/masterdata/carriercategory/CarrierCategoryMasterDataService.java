/*
 * Registers the carrier category master data under the ID "CarrierCategory". It supplies an edit
 * panel bound to this service and names a Groovy script to run after setup compilation. It returns
 * null for the PD tab, the auto-setup tab and the pre-compiler, and its prefill does nothing.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.carriercategory;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.util.List;

public class CarrierCategoryMasterDataService implements ErfMasterDataService {

	@Override
	public String getID() {
		return "CarrierCategory";
	}

	@Override
	public SpecEditMasterDataTab getSpecEditTab() {
		// Each call builds a new panel instance.
		return new CarrierCategorySpecEditPanel(this);
	}

	@Override
	public PanelPDTab getPanelPDTab() {
		return null;
	}

	@Override
	public AutoSetupMasterDataTab getAutoSetupTab() {
		return null;
	}

	@Override
	public String getSetupPreCompiler() {
		return null;
	}

	@Override
	public String getSetupPostCompiler() {
		return "AutoSetup/CarrierCategoryCompiler.groovy";
	}
	
    @Override
    public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) {
        // nothing to do
    }
}
