package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;

import javax.swing.JTabbedPane;

/**
 * <code>PanelPDTab</code> is the interface that needs to be implemented by
 * tabs of the PD Detail screen.
 * 
 * @see PanelPD
 */
public interface PanelPDTab extends ProcessingTypeChangeListener {
	/**
	 * Gets the tab's title.<br>
	 * 
	 * @return the tab's title
	 */
	public String getTitle();

	/**
	 * Sets the ERFSA Service bean to be used by the tab.<br>
	 * 
	 * @param service the ERFSA Service bean to be used by the tab
	 */
	void setService(ErfsaService service, ISplittingServices splittingService);
	
	/**
	 * Sets the parent {@link JTabbedPane} the tab is part of.
	 * @param parent 
	 * 			the parent tabbed pane
	 */
	void setParent(JTabbedPane parent);
	
	/**
	 * Sets the PDs the tab works on.
	 * 
	 * @param mgr
	 *            the PD list manager that contains the PDs
	 * @param pd
	 *            the PD to set the data for
	 */
	public void setData(PDListMgr mgr, PD pd);

	/**
	 * Stores tabs specific data to the PD held internally.
	 */
	public void getData();

	/**
	 * Sets correct enablement of UI controls on the tab.
	 */
	public void setInputControls();
	
	/**
	 * Updates the title of the tab to contain an asterisk as substring
	 * if it contains non-standard settings, which means that the component
	 * concerned by the tab is dynamic.
	 */
	public void updateTabTitle();
	
	/**
	 * Allows to detect that tab contains non-standard setting.
	 * @return true if the tab contains non-standard PD
	 */
	public boolean hasNonStdSettings();
}
