package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

/**
 * The SpecEditMasterDataTab interface should be implemented by every Class
 * which can be displayed as a tab within the {@link PanelSpecEdit}
 *
 */
public interface SpecEditMasterDataTab {
  
  /**
   * Name of the tab
   * @return title of the tab
   */
  String getTitle();
  
  /** Sets the service instances. This method is called before any other method on this tab is invoked
   * @param service service providing access to the server
   * @param mdService service providing access to the  main data 
   */
  void setService(ErfsaService service, IMasterDataService mdService);
  
  /**
   * Sets the parent panel, the tabs will be children in the tabbed pane of this panel
   * @param parentPanel parent panel, the tabs will be children in the tabbed pane of this panel
   */
  void setParentPanel(PanelErfsaService parentPanel);
  
  /**
   * Sets the SML currently being displayed / edited in the panel
   * @throws Exception 
   */
  void setData(SplitMergeLot sml) throws Exception;

}
