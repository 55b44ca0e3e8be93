/*
 * Builds a tabbed editor for one PD, with the recipe tab first, then the enabled master-data tabs,
 * the optional litho and recipe-parameter tabs, and finally the instructions, process-hold and
 * auto-separate tabs. Every tab except the recipe tab listens to the recipe tab for
 * processing-type changes, and the recipe tab listens to the auto-separate tab. setData passes a
 * new manager and PD to the tabs in list order. getData, which also runs on every tab switch,
 * writes each tab's edits back into the PD.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataServiceLoader;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.photolayer.PhotoLayerPanelPDTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.litho.PanelPDLithoParamsTab;

import java.awt.Component;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * Tab panel with tabs for entering additional information for a PDSpec.
 */
public class PanelPD extends PanelErfsaService {
	private static final long serialVersionUID = 4954183108538435253L;

	private ISplittingServices splittingService;
	private PDListMgr mgr;
	private PD pd = null;
	/**
	 * Tabs in the order they were added; setData and getData visit them in this order, with the
	 * recipe tab first.
	 */
	private List<PanelPDTab> tabs = new ArrayList<PanelPDTab>();
	private JTabbedPane mainTabbedPane = new JTabbedPane();

	public PanelPD(ISplittingServices splittingSrv, ErfsaService service) {
		super(service);
		splittingService = splittingSrv;

		try {
			initComponents();
			// mgr and pd are still null here, so each tab starts in its empty state with no PD.
			for (PanelPDTab tab : tabs) {
				tab.setData(mgr, pd);
				tab.setInputControls();
			}
		} catch (RemoteException e) {
			// A remote failure while building the tabs is only logged, and any tabs added before
			// the failure stay in place.
			LoggerFactory.getLogger(PanelPD.class).error("PanelPD", e);
		}
	}

	private void initComponents() throws RemoteException {
		setLayout(new MigLayout("fill", "[grow]", "[grow]"));
		mainTabbedPane = new JTabbedPane();
		// The recipe tab is added through JTabbedPane.addTab rather than the private addTab, so it
		// is not registered as a listener of its own processing-type events.
		PanelPDRecipeTab pnlRecipeTab = new PanelPDRecipeTab(mainTabbedPane,
				m_service, splittingService);
		tabs.add(pnlRecipeTab);
		mainTabbedPane.addTab(pnlRecipeTab.getTitle(), pnlRecipeTab);
		addMasterDataTabs(pnlRecipeTab);

		// Lithoparameters are optional
		if (m_service.getConfigManager().isLithoParametersEnabled()) {
			AbstractPanelPDTab pnlLithoTab = new PanelPDLithoParamsTab(
					mainTabbedPane, m_service, splittingService);
			addTab(pnlLithoTab, pnlRecipeTab);
		}

		// Recipe parameter tuning is optional
		if (m_service.getConfigManager().enableRecipeParameterTuning()) {
			AbstractPanelPDTab pnlRecipeParametersTab = new PanelPDRecipeParamsTab(
					mainTabbedPane, m_service, splittingService);
			addTab(pnlRecipeParametersTab, pnlRecipeTab);
		}

		AbstractPanelPDTab pnlInstructionsTab = new PanelPDInstructionsTab(
				mainTabbedPane, m_service, splittingService);
		addTab(pnlInstructionsTab, pnlRecipeTab);

		AbstractPanelPDTab pnlProcessHoldTab = new PanelPDProcessHoldTab(
				mainTabbedPane, m_service, splittingService);
		addTab(pnlProcessHoldTab, pnlRecipeTab);

		PanelPDAutoSeparateTab pnlAutoSeparateTab = new PanelPDAutoSeparateTab(
				mainTabbedPane, m_service, splittingService);
		addTab(pnlAutoSeparateTab, pnlRecipeTab);
		// Lets the recipe tab react when auto separation is switched on for a PD that is still set
		// to standard processing.
		pnlAutoSeparateTab.addAutoSeparateChangeListener(pnlRecipeTab);

		add(mainTabbedPane, "grow");
		mainTabbedPane.addChangeListener(new ChangeListener() {
			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.swing.event.ChangeListener#stateChanged(javax.swing.event
			 * .ChangeEvent)
			 */
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				// Switching tabs copies the edits of all tabs into the PD; this is skipped while
				// no PD has been set.
				if (pd != null) {
					getData();
				}
			}
		});
	}

	/**
	 * Adds all available master data panel to the tab panel.
	 * 
	 * @param panel
	 */
	private void addMasterDataTabs(final PanelPDRecipeTab panel) {
		// Load master data panel
		ErfMasterDataServiceLoader serviceLoader = new ErfMasterDataServiceLoader();
		// Only the services named in the configuration's enabled list are loaded.
		for (ErfMasterDataService masterDataService : serviceLoader
				.getMasterDataServices(m_service.getConfigManager()
						.getEnabledMasterDataServices())) {
			// A tab is kept only if it is a Swing Component, because addTab casts it to one; a
			// PhotoLayerPanelPDTab also needs the non-standard photo layer setting.
			PanelPDTab tab = masterDataService.getPanelPDTab();

			// Check if valid and enabled
			if (tab instanceof Component
					&& (!(tab instanceof PhotoLayerPanelPDTab) || m_service
							.getConfigManager().isNonStdPhotoLayerEnabled())) {
				tab.setService(m_service, splittingService);
				tab.setParent(mainTabbedPane);
				addTab(tab, panel);
			}
		}
	}

	/**
	 * Adds an tab to the main tab panel and register for processing type change
	 * events.
	 * 
	 * @param tab
	 * @param recipeTab
	 */
	private void addTab(final PanelPDTab tab, final PanelPDRecipeTab recipeTab) {
		final String title = tab.getTitle();
		tabs.add(tab);
		mainTabbedPane.add(title, (Component) tab);
		// indexOfTab returns the first tab with this title, so titles must be unique for the
		// JLabel to land on the new tab.
		mainTabbedPane.setTabComponentAt(mainTabbedPane.indexOfTab(title),
		    new JLabel(title));
		recipeTab.addProcessingTypeChangeListener(tab);
	}

	/**
	 * Sets the new data and update the tabs
	 * 
	 * @param mgr
	 * @param pd
	 */
	public void setData(PDListMgr mgr, PD pd) {
		this.mgr = mgr;
		this.pd = pd;

		// Sets the initial processing type
		ProcessingTypeChangeEvent e = new ProcessingTypeChangeEvent(m_service,
		    1, 1);
		// Both types start at 1. For no PD, or a PD with standard processing, both are set to 0,
		// the standard type.
		if (pd == null || pd.isProcessedStandard()) {
			// 0: standard processing
			e.setProcessingType(0);
			e.setPrevProcessingType(0);
		}

		// The order within each tab matters: getData first writes pending edits into the PD the
		// tab still holds, and only then does setData replace that PD. processingTypeChanged and
		// setInputControls then adjust the controls for the new PD.
		for (PanelPDTab tab : tabs) {
			tab.getData();
			tab.setData(mgr, pd);
			tab.processingTypeChanged(e);
			tab.setInputControls();
		}
	}

	/**
	 * Copy the data of the tab to the PD data objects.
	 */
	public void getData() {
		for (PanelPDTab tab : tabs) {
			tab.getData();
		}
	}
}
