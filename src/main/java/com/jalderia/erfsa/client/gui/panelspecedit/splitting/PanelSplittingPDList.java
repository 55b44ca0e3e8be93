package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditPanel;
import com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation.RouteOperSelection;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTabbedPane;
import com.jalderia.erfsa.client.gui.panelspecedit.sampling.PanelSamplingPDLots;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraphModel;
import com.jalderia.erfsa.client.gui.pdlistgraph.PanelPDListGraph;
import com.jalderia.erfsa.client.gui.pdlistgraph.SplitMergeGraphCell;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.BorderLayout;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The "Splitting" tab of the spec editor (PD list style): the graph of the ERF areas and branches
 * on the left; on the right the details, lots and sampling of the selected PD and the master data
 * of the branch shown.
 */
public class PanelSplittingPDList extends PanelQTService implements ISplittingServices {
	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(PanelSplittingPDList.class);

	private JComboBox productComboBox;
	private PDListMgr pdListMgr;
	private String selectedMainPD;

	private PanelPDListGraph panelGraph;
	private PanelPD panelPD;
	private PanelPDLots panelLots;
	private PanelSamplingPDLots panelSampling;
	private SpecEditMasterDataTabbedPane masterDataTabs;
	private JSplitPane right;

	public PanelSplittingPDList(ErfsaService service, JComboBox productComboBox, PanelSpecEditPanel parent) {
		super(new BorderLayout(), service);
		this.productComboBox = productComboBox;
		setParentPanel(parent);
		// a new ERF starts with an empty PD list
		pdListMgr = new PDListMgr();
		pdListMgr.setErfsaService(service);

		panelGraph = new PanelPDListGraph(service, this, this);
		panelPD = new PanelPD(this, service);
		panelLots = new PanelPDLots(service);
		panelSampling = new PanelSamplingPDLots(service);
		masterDataTabs = new SpecEditMasterDataTabbedPane(service, this, this);

		JTabbedPane pdTabs = new JTabbedPane();
		pdTabs.addTab("PD Details", panelPD);
		pdTabs.addTab("Lots", panelLots);
		pdTabs.addTab("Sampling", panelSampling);
		right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, pdTabs, masterDataTabs);
		// The PD tabs take 0.6 of the extra height, the master data tabs the rest.
		right.setResizeWeight(0.6);
		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panelGraph, right);
		// The graph starts 300 pixels wide.
		split.setDividerLocation(300);
		add(split, BorderLayout.CENTER);

		panelGraph.addListSelectListener(new GraphSelectionListener() {
			@Override
			public void valueChanged(GraphSelectionEvent e) {
				showSelectedPD(e.getCell());
			}
		});
		((PDListGraphModel) panelGraph.getGraph().getModel()).addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The graph model changed which object is shown (ERF area or branch), so the
				// master data tabs follow it.
				showBranch(((PDListGraphModel) panelGraph.getGraph().getModel()).get());
			}
		});
	}

	/**
	 * Writes the edits of the shown PD back and shows the PD of the selected cell.
	 */
	private void showSelectedPD(Object cell) {
		// Written back before the panels get the new PD, so the edits stay with the PD they were
		// made on.
		storePDData();
		// The PD comes from the graph's selection; the cell supplies only the split/merge, which
		// is null for any other kind of cell.
		PD pd = panelGraph.getSelectedRoOp();
		SplitMerge sm = (cell instanceof SplitMergeGraphCell) ? ((SplitMergeGraphCell) cell).getSM() : null;
		panelPD.setData(pdListMgr, pd);
		panelLots.setData(pdListMgr, sm, pd);
		panelSampling.setData(pdListMgr, pd);
	}

	/**
	 * The master data tabs belong to a branch: they are shown for a branch, not for the ERF areas.
	 */
	private void showBranch(Object shown) {
		// Stores the pending edits and reloads the PD panels without a split/merge before the
		// branch changes.
		showSelectedPD(null);
		boolean branch = shown instanceof SplitMergeLot;
		// Worked out before setVisible, since it depends on whether the tabs were hidden until
		// now.
		boolean reshown = branch && !masterDataTabs.isVisible();
		masterDataTabs.setVisible(branch);
		if (reshown) {
			// while hidden the tabs had no height and the divider went to the bottom: give them their share again
			right.setDividerLocation(right.getResizeWeight());
		}
		if (branch) {
			try {
				masterDataTabs.setData((SplitMergeLot) shown);
			} catch (Exception ex) {
				logger.error("showBranch", ex);
				showWarningMessage("The master data of the branch could not be loaded.", ex);
			}
		}
	}

	private void storePDData() {
		panelPD.getData();
		panelLots.getData();
	}

	public void setSelectedMainPD(String mainPD) throws SplittingException {
		selectedMainPD = mainPD;
		// With no PD list the main PD is only remembered for getSelectedMainPD.
		if (pdListMgr != null) {
			pdListMgr.setMainPD(mainPD);
			panelGraph.setData(pdListMgr);
		}
	}

	public void setRouteOpList(PDListMgr pdListMgr) {
		// Replaces the list without storing the edits still in the panels.
		this.pdListMgr = pdListMgr;
		panelGraph.setData(pdListMgr);
	}

	public PDListMgr getRouteOpList() {
		storePDData();
		return pdListMgr;
	}

	/**
	 * Takes the saved PD list over as the one edited from now on.
	 */
	public void setSavedOk(PDListMgr pdListMgr) {
		// The list is marked as saved before it becomes the edited one.
		pdListMgr.setSavedOk();
		setRouteOpList(pdListMgr);
	}

	@Override
	public SerializableOperList chooseRouteOpList(boolean editRouteOps, boolean saveRouteOps, boolean assignRouteOp, String entity,
			String entitytyp, Vector<String[]> vRouteopData, Vector<String[]> vLotdata) {
		return new RouteOperSelection(m_service, this, this).chooseRouteOper(this, editRouteOps, saveRouteOps, assignRouteOp, entity,
				entitytyp, vRouteopData, vLotdata);
	}

	@Override
	public String getSelectedMainPD() {
		return selectedMainPD;
	}

	/**
	 * The product chosen in the General Info tab; "" when none (its "NONE" entry).
	 */
	@Override
	public String getSelectedProduct() {
		String product = (String) productComboBox.getSelectedItem();
		// Both no selection and the "NONE" entry give "".
		return (product == null || "NONE".equals(product)) ? "" : product;
	}

	/**
	 * Lets the user pick tools from all tools of the fab; the preset (comma separated) is
	 * preselected. Returns the chosen tools comma separated, null if cancelled.
	 */
	@Override
	public String chooseEntity(String title, String preset, boolean multiple, boolean c, boolean d, boolean e, String operation, String pd) {
		Vector<String> tools;
		try {
			tools = m_service.getServerInterface().getToolsAll();
		} catch (RemoteException ex) {
			logger.error("chooseEntity", ex);
			showWarningMessage("The tools could not be fetched from the database.", ex);
			// A failed fetch returns null, the same as a cancelled dialog.
			return null;
		}
		JList list = new JList(tools);
		list.setSelectionMode(multiple ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
		// The preset is split at commas without trimming, so "A, B" preselects "A" but not " B"; a
		// null preset preselects nothing.
		List<String> presetTools = Arrays.asList(preset == null ? new String[0] : preset.split(","));
		List<Integer> selected = new ArrayList<Integer>();
		// Every tool in the list equal to a preset entry is selected, in list order.
		for (int i = 0; i < tools.size(); i++) {
			if (presetTools.contains(tools.get(i))) {
				selected.add(Integer.valueOf(i));
			}
		}
		// setSelectedIndices needs a primitive int array.
		int[] indices = new int[selected.size()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = selected.get(i).intValue();
		}
		list.setSelectedIndices(indices);
		// The dialog title joins the arguments: title "Tools", operation "1000", pd "X" gives
		// "Tools - 1000 X".
		int result = JOptionPane.showConfirmDialog(this, new JScrollPane(list), title + " - " + operation + " " + pd,
				JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		// Cancel and closing the dialog both give null.
		if (result != JOptionPane.OK_OPTION) {
			return null;
		}
		// The chosen tools in list order joined by commas; with none selected the result is an
		// empty string, not null.
		return String.join(",", (List<String>) list.getSelectedValuesList());
	}

	@Override
	public String getSpecId() {
		return getParentPanel().getSpecId();
	}
}
