package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import javax.swing.JPanel;

/**
 * Abstract implementation of the {@link SpecEditMasterDataTab} interface,
 * minimalistic implementation for the default scenario
 *
 */
public abstract class AbstractSpecEditMasterDataTab extends JPanel implements SpecEditMasterDataTab {

	private static final long serialVersionUID = -8043104880852669913L;
  /**
   * Master data service that created this tab, kept so subclasses can reach it.
   */
  protected ErfMasterDataService serviceProvider;
	
	/** service providing access to the server */
	protected ErfsaService erfsaService;

	/** service providing access to the main data of the application */
	protected IMasterDataService mdService;

	/** parent panel (the tabs will be children in the tabbed pane of this panel) */
	protected PanelErfsaService parentPanel;

	/** SML currently being displayed / edited in the panel */
	protected SplitMergeLot sml;

	
	/**
	 * Fields besides serviceProvider stay null until setService and setParentPanel are called.
	 */
	public AbstractSpecEditMasterDataTab(ErfMasterDataService serviceProvider) {
	  this.serviceProvider = serviceProvider;
	}
	
	@Override
	public void setService(ErfsaService erfsaService, IMasterDataService mdService) {
		this.erfsaService = erfsaService;
		this.mdService = mdService;
	}

	@Override
	public void setParentPanel(PanelErfsaService parentPanel) {
		this.parentPanel = parentPanel;
	}

	/**
	 * Stores the lot before refreshData runs, because subclasses read it from the field.
	 * Exceptions from the refresh reach the caller.
	 */
	@Override
	public void setData(SplitMergeLot sml) throws Exception {
		this.sml = sml;
		refreshData();
	}

	/**
	 * Refreshes the displayed data from the current SML. This method is called
	 * whenever new data is set on this tab.
	 */
	protected abstract void refreshData() throws Exception;

}
