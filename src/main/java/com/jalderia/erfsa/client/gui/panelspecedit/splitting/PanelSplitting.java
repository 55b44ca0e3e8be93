/*
 * Shows a list of route operations in a table and, below it, the description and lot table of the
 * selected one. A selection change first writes the edits of the previously shown operation back
 * from the detail panels, then shows the new one. setRouteOpList swaps in a whole new manager and
 * clears the details, while getRouteOpList flushes pending edits before returning it. The
 * Splitsheet button notifies the registered ChangeListeners. The panel also serves the lot table
 * and the route operation dialog as their ISplittingServices.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditPanel;
import com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation.RouteOperSelection;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The "Splitting" tab of the spec editor for ERFs of the old splitting type (a list of route
 * operations, each with its lots): the route operations, the description and instructions and the
 * lot table of the selected one, and the "Splitsheet" button.
 */
public class PanelSplitting extends PanelQTService implements ISplittingServices {
	private static final long serialVersionUID = 1L;

	/**
	 * The order must match the cases in getValueAt: index 0 to 2 map to name, PD name and oper id,
	 * and index 3 falls to the default branch (description).
	 */
	private static final String[] COLUMNS = { "Route", "Operation", "OpeNo", "Description" };

	/**
	 * Starts as an empty manager, but setRouteOpList may set it to null, which the table model
	 * treats as zero rows.
	 */
	private RouteOpsMgr routeOps = new RouteOpsMgr();
	/**
	 * Stays null until setSelectedProduct is called; getSelectedProduct hands it on unchanged.
	 */
	private String selectedProduct;

	private RouteOpTableModel tableModel = new RouteOpTableModel();
	private JTable tblRouteOps = new JTable(tableModel);
	private PanelRoOpDesc panelRoOpDesc = new PanelRoOpDesc();
	private PanelLotTable panelLotTable;
	private JButton btnSplitsheet = new JButton("Splitsheet");
	/** the route operation shown in the detail panels */
	private RouteOp shownRouteOp;

	public PanelSplitting(ErfsaService service, PanelSpecEditPanel parent) {
		super(new BorderLayout(), service);
		setParentPanel(parent);
		// Created here rather than at the field because it needs this panel as its splitting
		// services.
		panelLotTable = new PanelLotTable(service, this);

		tblRouteOps.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tblRouteOps.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Adjusting events are skipped so that showRouteOp runs once per finished
				// selection, not on each step of a mouse drag.
				if (!e.getValueIsAdjusting()) {
					// getSelectedRow gives -1 when nothing is selected, which clears the detail
					// panels.
					showRouteOp(tblRouteOps.getSelectedRow());
				}
			}
		});
		btnSplitsheet.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				fireSplitsheet();
			}
		});

		JPanel details = new JPanel(new BorderLayout());
		details.add(panelRoOpDesc, BorderLayout.NORTH);
		details.add(panelLotTable, BorderLayout.CENTER);
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(tblRouteOps), details);
		split.setResizeWeight(0.5);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(btnSplitsheet);
		add(split, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * Writes the edits of the shown route operation back and shows the one in the given row.
	 */
	private void showRouteOp(int row) {
		// This must run before shownRouteOp is reassigned, or the edits would be written into the
		// wrong operation.
		storeRouteOpData();
		// With no manager or no row (-1), the panels get null and show nothing.
		shownRouteOp = (routeOps != null && row >= 0) ? routeOps.getRouteOp(row) : null;
		panelRoOpDesc.setData(shownRouteOp);
		panelLotTable.setLotList(shownRouteOp);
	}

	private void storeRouteOpData() {
		if (shownRouteOp != null) {
			panelRoOpDesc.getData();
			panelLotTable.getLotList();
		}
	}

	public void addSplitsheetListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	private void fireSplitsheet() {
		ChangeEvent e = new ChangeEvent(this);
		// Each registered ChangeListener gets the same event, with this panel as its source.
		for (ChangeListener l : listenerList.getListeners(ChangeListener.class)) {
			l.stateChanged(e);
		}
	}

	public void setRouteOpList(RouteOpsMgr routeOps) {
		// Cleared first so that neither showRouteOp(-1) below nor the selection clearing caused by
		// the table refresh writes the old panels' contents into an operation of the previous
		// list.
		shownRouteOp = null;
		this.routeOps = routeOps;
		tableModel.fireTableDataChanged();
		showRouteOp(-1);
	}

	public RouteOpsMgr getRouteOpList() {
		// Pending edits in the detail panels are flushed before the manager is handed out.
		storeRouteOpData();
		return routeOps;
	}

	public void setSelectedProduct(String product) {
		selectedProduct = product;
	}

	@Override
	public SerializableOperList chooseRouteOpList(boolean editRouteOps, boolean saveRouteOps, boolean assignRouteOp, String entity,
			String entitytyp, Vector<String[]> vRouteopData, Vector<String[]> vLotdata) {
		// This panel is passed both as parent component and as the splitting services of the
		// dialog.
		return new RouteOperSelection(m_service, this, this).chooseRouteOper(this,
				editRouteOps, saveRouteOps, assignRouteOp, entity, entitytyp, vRouteopData, vLotdata);
	}

	@Override
	public String getSelectedMainPD() {
		return getMainPD();
	}

	@Override
	public String getSelectedProduct() {
		return selectedProduct;
	}

	/**
	 * Choosing entities is not available for ERFs of the old splitting type (see PanelLotRMS).
	 */
	@Override
	public String chooseEntity(String title, String string, boolean b, boolean c, boolean d, boolean e, String operation, String pd) {
		return null;
	}

	@Override
	public String getSpecId() {
		// Relies on the parent set in the constructor.
		return getParentPanel().getSpecId();
	}

	private class RouteOpTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;

		@Override
		public int getRowCount() {
			// A null manager gives zero rows, so getValueAt is never asked for a row of it.
			return routeOps == null ? 0 : routeOps.getRouteOpCount();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return COLUMNS[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			// Only reached for rows below getRowCount, so routeOps is not null here.
			RouteOp roop = routeOps.getRouteOp(row);
			switch (column) {
			case 0:
				return roop.getNameMainPD();
			case 1:
				return roop.getNamePD();
			case 2:
				return roop.getOperId();
			default:
				return roop.getPDDesc();
			}
		}
	}
}
