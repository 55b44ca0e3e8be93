package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTabbedPane;

/**
 * If you need a PDTab with some additional features,
 * you need to extend from this class.
 */
public abstract class AbstractPanelPDTab extends PanelErfsaService implements PanelPDTab {
	private static final long serialVersionUID = -872161510594541768L;

	protected ISplittingServices splittingService;
	protected PDListMgr mgr;
	protected PD pd;
	private JTabbedPane parent;
	
	private boolean pdRestrictedToStdProc;
	
	public AbstractPanelPDTab(final JTabbedPane parent, final ErfsaService service, final ISplittingServices splittingService) {
		super(service);
		this.splittingService = splittingService;
		this.parent = parent;
	}

	@Override
	public void setService(final ErfsaService service, final ISplittingServices splittingService) {
		m_service = service;
		this.splittingService = splittingService;
	}
	
	@Override
	public void setParent(final JTabbedPane parent) {
		this.parent = parent;
	}
	
	@Override
	public void setData(final PDListMgr mgr, final PD pd) {
		this.mgr = mgr;
		this.pd = pd;
		// The restriction flag is refreshed only when both are non-null; otherwise it keeps its
		// previous value.
		if (this.mgr != null && this.pd != null)
			pdRestrictedToStdProc = this.mgr.isPdRestrictedToStdProc(this.pd);
	}

	/**
	 * Set this method to 'return true;' if this tab does not implement
	 * this listener.
	 */
	@Override
	public boolean onProcessingTypeWillChange(final ProcessingTypeChangeEvent e) {
		// Returning true lets the processing type change go ahead for tabs that do not react to
		// it.
		return true;
	}
	
	
	/**
	 * Return 'true' if PD has non standard settings.
	 */
	@Override
	public boolean hasNonStdSettings() {
		// Default is false, so the tab title stays plain unless a subclass overrides this.
		return false;
	}
	
	/**
	 * This method makes the tab title bold if hasNonStdSettings() returns true.
	 */
	@Override
	public void updateTabTitle() {
		// Requires setParent or the constructor to have supplied a parent tabbed pane and this
		// panel to be one of its tabs.
		final int style = hasNonStdSettings() ? Font.BOLD : Font.PLAIN;
		final int indexOfTab = this.parent.indexOfComponent(this);
		final Component tabComponent = this.parent.getTabComponentAt(indexOfTab);
		// Tabs without a custom tab component are left unchanged, since only a tab component's
		// font is changed here.
		if (tabComponent != null)
			tabComponent.setFont(tabComponent.getFont().deriveFont(style));
	}
	
	/**
	 * If true, the current PD is restricted to standard processing
	 */
	public boolean isPDRestrictedToStdProc() {
		return pdRestrictedToStdProc;
	}
}
