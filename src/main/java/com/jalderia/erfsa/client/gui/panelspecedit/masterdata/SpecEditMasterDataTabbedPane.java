package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

/** 
 * Create a tab for every master data service entry and show if it can be displayed
 */
public class SpecEditMasterDataTabbedPane extends JTabbedPane {
  
  private static final long serialVersionUID = -7567401741956652382L;
  
  private ErfsaService service;
  private IMasterDataService mdService;
  private PanelErfsaService parentPanel;
  private List<SpecEditMasterDataTab> tabs = new ArrayList<SpecEditMasterDataTab>();
  
  /**
   * Create a tab for every master data service entry and show if it can be displayed
   * @param service service providing access to the server
   * @param qtService service providing access to the main data
   * @param parentPanel 
   */
  public SpecEditMasterDataTabbedPane(ErfsaService service, IMasterDataService qtService, PanelErfsaService parentPanel) {
    
    this.parentPanel = parentPanel;
    this.service = service;
    this.mdService = qtService;
    addTabs();
    
  }

  /**
   * The service and parent panel are set before the tab is added, as SpecEditMasterDataTab
   * requires.
   */
  private void addTabs() {
    
    ErfMasterDataServiceLoader loader = new ErfMasterDataServiceLoader();
    
    for (ErfMasterDataService masterDataService:loader.getMasterDataServices(service.getConfigManager().getEnabledMasterDataServices())) {
      
      SpecEditMasterDataTab tab = masterDataService.getSpecEditTab();
      
      // A service whose tab is null or not a Swing component gets no tab and no setData calls.
      if (tab instanceof Component) {
        tab.setService(service, mdService);
        tab.setParentPanel(parentPanel);
        tabs.add(tab);
        addTab(tab.getTitle(), ((Component) tab));
      }      
    }
  }

  /**
   * Sets the SML currently being displayed / edited in the panel
   * 
   * @param sml Serializable SplitMergeLot currently being displayed / edited in the panel
   * @throws Exception
   */
  public void setData(SplitMergeLot sml) throws Exception {
    for (SpecEditMasterDataTab tab : tabs) {
      tab.setData(sml);
    }    
  }

}
