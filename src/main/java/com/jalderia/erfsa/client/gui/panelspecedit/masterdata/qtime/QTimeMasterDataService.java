/*
 * Registers the queue time master data under the ID "QueueTime". It creates a new spec edit panel
 * and a new auto setup panel on each call, offers no PD tab and no pre-compiler, and names a
 * Groovy script as the setup post-compiler.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.util.List;

public class QTimeMasterDataService implements ErfMasterDataService {

    @Override
    public String getID() {
        return "QueueTime";
    }

    @Override
    public SpecEditMasterDataTab getSpecEditTab() {
        return new QTimeSpecEditPanel(this);
    }

    @Override
    public PanelPDTab getPanelPDTab() {
        return null;
    }

    @Override
    public AutoSetupMasterDataTab getAutoSetupTab() {
        return new QTimeAutoSetupPanel();
    }

    @Override
    public String getSetupPreCompiler() {
        return null;
    }

    @Override
    public String getSetupPostCompiler() {
        return "AutoSetup/QTimeCompiler.groovy";
    }

    @Override
    public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) {
    }

}
