package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.lagtime;

import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;

/**
 * Spec-edit tab for LagTime; refreshData loads nothing, so the tab shows only its title.
 */
public class LagTimeSpecEditPanel extends AbstractSpecEditMasterDataTab {
    /**
     * Initializes the SpecEditMasterDataTab with reference to the ErfMasterDataService.
     * @param serviceProvider <code>ErfMasterDataService</code>
     */
    public LagTimeSpecEditPanel(ErfMasterDataService serviceProvider) {
        super(serviceProvider);
    }

    @Override
    public void refreshData() throws Exception {

    }

    @Override
    public String getTitle() {
        // The title of the LagTime tab
        return "LagTime";
    }

}
