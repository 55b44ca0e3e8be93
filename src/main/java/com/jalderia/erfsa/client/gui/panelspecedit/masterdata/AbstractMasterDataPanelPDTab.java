package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ProcessingTypeChangeEvent;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** 
 * @see PanelPDTab
 * This abstract class implements some basics of the master data tabs of the split/merge editor
 */
public abstract class AbstractMasterDataPanelPDTab extends JPanel implements PanelPDTab {
	private static final long serialVersionUID = 5618436011143473232L;
	/** service providing access to the server */
	protected ErfsaService service;
	/** service providing access to the UI of the split/merge editor */
	protected ISplittingServices splittingService;
	/** master data manager for this tab */
	protected PDListMgr mgr;
	/** current PD */
	protected PD pd;
	/** parent tabbed pane of this tab */
	protected JTabbedPane parent;

	@Override
	public void setService(ErfsaService service, ISplittingServices splittingService) {
		this.service = service;
		this.splittingService = splittingService;
	}

	@Override
	public void setParent(JTabbedPane parent) {
		this.parent = parent;
	}

	/**
	 * Needs setParent first, and a tab component must be set at this tab's index, else this fails
	 * with a null pointer.
	 */
	@Override
	public void updateTabTitle() {
		int style = hasNonStdSettings() ? Font.BOLD : Font.PLAIN;
	
		// mark tabs with non-standard settings by a bold title
		int indexOfTab = parent.indexOfComponent(this);
		Component tabComponent = parent.getTabComponentAt(indexOfTab);
		tabComponent.setFont(tabComponent.getFont().deriveFont(style));
	}

	/**
	 * Always allows the processing type change; subclasses refuse by returning false.
	 */
	@Override
	public boolean onProcessingTypeWillChange(ProcessingTypeChangeEvent e) {
		return true;
	}

	/**
	 * Default is false, so the tab title stays plain unless a subclass overrides this.
	 */
	@Override
	public boolean hasNonStdSettings() {
		return false;
	}
}
