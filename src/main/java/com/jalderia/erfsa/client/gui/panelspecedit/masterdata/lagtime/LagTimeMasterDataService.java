/*
 * Registers lag time as a master-data service with ID "LagTime". It supplies a spec-edit tab and
 * an auto-setup tab but offers no per-PD panel tab, no setup compiler scripts and no prefill step.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.lagtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.util.List;

public class LagTimeMasterDataService implements ErfMasterDataService {

    @Override
    public String getID() {
        //The ID for LagTime master data service
        return "LagTime";
    }

    @Override
    public SpecEditMasterDataTab getSpecEditTab() {
        // Builds a new tab on each call and passes this service to it as its provider.
        return new LagTimeSpecEditPanel(this);
    }

    @Override
    public PanelPDTab getPanelPDTab() {
        // Returning null means this service adds no per-PD panel tab.
        return null;
    }

    @Override
    public AutoSetupMasterDataTab getAutoSetupTab() {
        return new LagTimeAutoSetupPanel();
    }

    @Override
    public String getSetupPreCompiler() {
        return null;
    }

    @Override
    public String getSetupPostCompiler() {
        return null;
    }

    /**
     * Empty, so prefill leaves the given PDs unchanged.
     */
    @Override
    public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) {
    }
}
