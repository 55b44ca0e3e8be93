package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.rmi.RemoteException;
import java.util.List;

/**
 * One pluggable master data area. Each ID gets its own tabs and prefill logic, found through
 * ServiceLoader.
 */
public interface ErfMasterDataService {
  
  String getID();
  
  /**
   * May return null or a non-component; then the tabbed panes add no tab.
   */
  SpecEditMasterDataTab getSpecEditTab();
  
  PanelPDTab getPanelPDTab();
 
  AutoSetupMasterDataTab getAutoSetupTab();
    
  
  String getSetupPreCompiler();

  String getSetupPostCompiler();
  
  
  
    /**
   * In this method the prefilling of the new Split/Merge Lot with Master Data is implemented.
   * 
   * The method prefill is given the new slm record and the pd list.
   * 
   * It would be possible that multiple implementations are available, each responsible for some parts of the master data.
   * 
   * The order in which the implementations are called is defined by the configured master data services.
   * 
   * @param erfsaService  
   * @param pds The pd list  entry for the new split merge lot
   * @param pd  the list of all PD
   * @param userName 
   */
  void prefill(ErfsaService erfsaService, PDList pds, List<PD> pd, String userName) throws RemoteException;
  

}
