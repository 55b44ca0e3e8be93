/*
 * Registers photo layer as a master-data service with ID "PhotoLayer". It supplies a spec-edit tab
 * and a per-PD panel tab but no auto-setup tab, and it names only a post-setup Groovy compiler
 * script.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.photolayer;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.util.List;

public class PhotoLayerMasterDataService implements ErfMasterDataService {

	@Override
	public String getID() {
		return "PhotoLayer";
	}

	@Override
	public SpecEditMasterDataTab getSpecEditTab() {
		// Both tab getters build a new instance on each call.
		return new PhotoLayerSpecEditPanel(this);
	}

	@Override
	public PanelPDTab getPanelPDTab() {
		return new PhotoLayerPanelPDTab();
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
		// Returns the path unchanged. No pre-setup script is named, and prefill does nothing.
		return "AutoSetup/PhotoLayerCompiler.groovy";
	}

	@Override
	public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) {

	}
}
