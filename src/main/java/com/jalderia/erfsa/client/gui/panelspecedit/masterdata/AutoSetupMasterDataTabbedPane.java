/*
 * Builds a tabbed pane of auto-setup tabs, one per enabled master data service, in the order the
 * loader returns them. Each added tab also listens to the MainPD table model of the given panel.
 * setData forwards the exported MainPD and the operation to every added tab, together with the
 * service.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.MainPDPanel;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/**
 * Creates a tab for every enabled master data service which provides an
 * {@link AutoSetupMasterDataTab}.
 */
public class AutoSetupMasterDataTabbedPane extends JTabbedPane {

  private static final long serialVersionUID = 2971719528247809164L;
  private MainPDPanel mainPanel;
  private ErfsaService service;
  private List<AutoSetupMasterDataTab> tabs = new ArrayList<AutoSetupMasterDataTab>();

  public AutoSetupMasterDataTabbedPane(MainPDPanel mainPanel, ErfsaService service) {
   
    this.service = service;
    this.mainPanel = mainPanel;

    // Called after both fields are set, because addTabs reads the service config and the panel's
    // table.
    addTabs();
  }

  private void addTabs() {
      
    ErfMasterDataServiceLoader loader = new ErfMasterDataServiceLoader();
    
    for (ErfMasterDataService masterDataService:loader.getMasterDataServices(service.getConfigManager().getEnabledMasterDataServices())) {
      
      AutoSetupMasterDataTab tab = masterDataService.getAutoSetupTab();
      
      // A null tab, or one that is not a Component, fails this test, so its service gets neither a
      // tab nor a listener.
      if (tab instanceof Component) {
        tabs.add(tab);
        addTab(tab.getTitle(), ((Component) tab));
         // the tab listens to changes of the MainPD table model
         mainPanel.getMainPDTable().getModel().addTableModelListener(tab);   
      }  
    }
	}

	public void setData(ExportMainPD exportMainPD, MainPDOperation mainPDOpe) {
		for (AutoSetupMasterDataTab tab : tabs) {
			tab.setData(exportMainPD, mainPDOpe, service);
		}		
	}


}
