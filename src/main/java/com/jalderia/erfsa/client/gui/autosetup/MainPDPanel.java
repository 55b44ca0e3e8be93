package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.autosetup.tables.MainPDTable;
import com.jalderia.erfsa.client.gui.autosetup.tables.MainPDTableModel;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTabbedPane;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import java.rmi.RemoteException;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import org.slf4j.LoggerFactory;

/**
 * help panel providing access to MainPD of editor
 */
public class MainPDPanel extends JPanel
{

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Panel for one MainPD: its operation table above and master data tabs for the selected
	 * operation below.
	 */
	private ExportMainPD mainPD;
	private MainPDTable mainpdTable = null;
	private JTextField layer = new JTextField();
	private JComboBox cmbCarrier = new JComboBox();
	private JSplitPane split = null;
	private AutoSetupMasterDataTabbedPane masterDataTabPane;

	private boolean adjustNeeded = true;

	/**
	 * Service Interface for communication with erfsaservices
	 */
	private ErfsaService erfsaService;

	/**
	 * construct new panel
	 * 
	 * @param erfsaService
	 * @param mainPD
	 * @param isRouteMigrated
	 * @param lotsAtThisBranch
	 */
	public MainPDPanel(final ErfsaService erfsaService, final ExportMainPD mainPD, boolean isRouteMigrated, final LotAtPositionList lotsAtThisBranch)
	{
		this.mainPD = mainPD;
		this.erfsaService = erfsaService;
		// initData must run before initGUI, because the carrier combo box is filled there and used
		// as a cell editor.
		initData();
		initGUI(isRouteMigrated, lotsAtThisBranch);
	}

	/**
	 * init combobox to change carrier category
	 */
	private void initData()
	{
		try
		{
			// When the call throws a RemoteException, the combo box stays empty and is still used
			// as the editor.
			List<String> carrierCategories = erfsaService.getServerInterface().getCarrierCategoryList();
			for (String category : carrierCategories)
			{
				cmbCarrier.addItem(category);
			}

		} catch (RemoteException e)
		{
			LoggerFactory.getLogger(MainPDPanel.class).error("Error during getting the PhotoLayer value list.", e);
		}
	}

	/**
	 * init table view
	 */
	private void initGUI(boolean isRouteMigrated, final LotAtPositionList lotsAtThisBranch)
	{
		final JPanel tableView = createTableView(isRouteMigrated, lotsAtThisBranch);

		masterDataTabPane = new AutoSetupMasterDataTabbedPane(this, erfsaService);
		// No operation is selected yet, so the pane gets null until the table selection changes.
		masterDataTabPane.setData(mainPD, null);

		split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tableView, masterDataTabPane);

		// relative divider location for the master data pane
		split.setDividerLocation(0.9);

		this.setLayout(new MigLayout("fill", "[grow]", "[grow]"));
		this.add(split, "grow");
	}

	/**
	 * Create the MainPDTable within a JPanel and add a headline info label
	 *
	 * @param isRouteMigrated true => Route has been migrated, False otherwise
	 * @param lotsAtThisBranch lots at the branch of this MainPD
	 *
	 * @return the panel with headline info label and MainPD table
	 */
	private JPanel createTableView(boolean isRouteMigrated, LotAtPositionList lotsAtThisBranch)
	{
		MainPDTableModel mainPDModel = new MainPDTableModel(mainPD, erfsaService, lotsAtThisBranch);
		mainPDModel.setCarrierCategoryEditable(erfsaService.getConfigManager().isCarrierCategoryEditable());
		mainPDModel.setPhotoLayerEditable(erfsaService.getConfigManager().isPhotoLayerEditable());
		// Editor columns 5 and 6 depend on the column order of MainPDTableModel.
		mainpdTable = new MainPDTable(mainPDModel);

		// carrier category column
		mainpdTable.getColumnModel().getColumn(5).setCellEditor(new DefaultCellEditor(cmbCarrier));
		// layer column
		mainpdTable.getColumnModel().getColumn(6).setCellEditor(new DefaultCellEditor(layer));
		// Every selection change passes the selected operation to the master data pane.
		mainpdTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
			 */
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				MainPDOperation mpdOpe = mainpdTable.getSelectedMainPDOperation();
				masterDataTabPane.setData(mainPD, mpdOpe);
			}
		});

		JPanel tableView = new JPanel();
		// mainPD.getParent() is dereferenced here, so the MainPD must have a parent.
		JLabel info = new JLabel(
				"<html>Erf MainPD: <b>"+ mainPD.getParent().getMainPD() +"</b> " + (isRouteMigrated ? "(migrated)" : "(<b>not</b> migrated)") + "</html>");
		JScrollPane scroll = new JScrollPane(mainpdTable);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scroll.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// add components
		tableView.setLayout(new MigLayout("fill", "[grow]", "[grow]"));
		tableView.add(info, "wrap");
		tableView.add(scroll, "grow");
		return tableView;

	}

	/**
	 * Adjusts divider location once (if needed)
	 */
	public void adjustDividerLocationIfNeeded()
	{
		// This runs only on the first call after the panel is laid out, moving the split to half.
		// Later user adjustments are then kept.
		if (adjustNeeded)
		{
			// Validating first gives the split a size, so that the proportional location takes
			// effect.
			validate();
			split.setDividerLocation(0.5);
			adjustNeeded = false;
		}
	}

	/**
	 * @return MainPDTable
	 */
	public MainPDTable getMainPDTable()
	{
		return mainpdTable;
	}
}
