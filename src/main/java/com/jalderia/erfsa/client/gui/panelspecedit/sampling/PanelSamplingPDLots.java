/*
 * Lets the user view and edit the per-lot wafer sampling of one PD, with a Change Measurement
 * check box in a header above a lot table. setData loads the lot list only when the manager allows
 * a measurement change, and ticks the box if any lot already has changed wafer sampling. The box
 * shows or hides the table, and unticking it by hand calls initAllWaferSamplingArray on the shown
 * list. getData ends any open cell edit before it returns the list.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.sampling;

import com.jalderia.erfsa.bl.splitting.LotPDList;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.client.gui.util.JOpaquePanel;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PanelSamplingPDLots extends PanelErfsaService implements ItemListener {

	private Logger logger = LoggerFactory.getLogger(PanelSamplingPDLots.class);
	private PanelSMLotListTable m_panelLotTable;
	private JCheckBox m_chkChangeMeas = new JCheckBox("Change Measurement");
	/**
	 * False only while setData runs, so check box changes made by setData never reset the sampling
	 * data.
	 */
	private boolean m_bRemoveSamplingData=false;
	
	public PanelSamplingPDLots(ErfsaService aService) {
		super(new BorderLayout(), aService);
		try {
			m_panelLotTable = new PanelSMLotListTable(aService);

			add(new PanelHeader(), BorderLayout.NORTH);
			add(m_panelLotTable, BorderLayout.CENTER);
			// Runs before the item listener is added, which leaves the box unticked and disabled
			// and the table hidden and empty.
			setData(null, null);

			m_chkChangeMeas.addItemListener(this);
		}
		catch (Exception e) {
			logger.error("PanelRouteOpLots", e);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		m_panelLotTable.setVisible(e.getStateChange() == ItemEvent.SELECTED);
		if((e.getStateChange()==ItemEvent.DESELECTED)
				&& m_bRemoveSamplingData) {
			logger.info("itemStateChanged e=" + e);
			getData().initAllWaferSamplingArray();
		}
	}

	public void setData(PDListMgr mgr,PD anMovePd) {
		// Setting the box below fires itemStateChanged; because the flag is false here, an untick
		// does not reset the list that was just loaded.
		m_bRemoveSamplingData=false;
		// mgr is read only when anMovePd is non-null, so it must be non-null in that case.
		if ((anMovePd != null) && mgr.mayChangePDMeasurement(anMovePd)) {
			m_panelLotTable.setLotList(anMovePd.getLotPDList());
			m_chkChangeMeas.setEnabled(true);
			boolean bChangedWS = false;
			LotPDList.LotPDListEnumeration enu = anMovePd.getLotPDList().elements();
			// Stops at the first lot that reports changed sampling; for example, with lots
			// A(false), B(true) and C, lot C is never asked.
			while (enu.hasMoreElements() && !bChangedWS) {
				bChangedWS=enu.nextElement().changedWaferSampling();
			}
			m_chkChangeMeas.setSelected(bChangedWS);
		}
		else {
			m_chkChangeMeas.setSelected(false);
			m_chkChangeMeas.setEnabled(false);
			m_panelLotTable.setVisible(false);
			m_panelLotTable.setLotList(null);
		}
		m_bRemoveSamplingData=true;
	}

	public LotPDList getData() {
		return m_panelLotTable.getLotList();
	}

	private class PanelHeader extends JOpaquePanel {
		public PanelHeader() {
			super(new BorderLayout());

			// Westseite
			add(m_chkChangeMeas, BorderLayout.WEST);
		}
	}

	/*
	 * Table for Lotdefinition ======================
	 */

	private class PanelSMLotListTable extends PanelErfsaService implements EventListener, TableModelListener {

		private final static String TABLE_CHANGED = "tableChanged";
		private final static String SET_LOT_LIST = "setLotList";
		private SamplingLotListTable m_table;
		private SamplingPDListTableModel m_LotsDataModel = new SamplingPDListTableModel(this);

		public PanelSMLotListTable(ErfsaService aService) {
			super(aService);
			try {
				setLayout(new BorderLayout());
				m_table = new SamplingLotListTable(m_LotsDataModel);
				m_table.setBackground(getBackground());

				add(m_table.getTableHeader(),BorderLayout.NORTH);
				add(new JScrollPane(m_table),BorderLayout.CENTER);
				
				m_LotsDataModel.addTableModelListener(this);
			}
			catch (Exception e) {
				logger.error("PanelLotTable", e);
			}

		}

		public void setLotList(LotPDList l) {
			logger.debug("setLotList");
			m_LotsDataModel.setLotPDList(l);
			// With at least one lot, this selects the first lot's measurement-count cell, which is
			// column 1.
			if (m_table.getRowCount() > 0) {
				m_table.setRowSelectionInterval(0, 0);
				m_table.setColumnSelectionInterval(1, 1);
			}
		}

		public LotPDList getLotList() {
			// Cell-Editing stoppen
			stopCellEditing(m_table);
			// The model returns the same list object it was given, so edits stored through
			// setValueAt appear in it.
			return m_LotsDataModel.getLotPDList();
		}

		private void stopCellEditing(JTable table) {
			int[] l_rows = table.getSelectedRows();
			// getSelectedColumn gives the lowest selected column, or -1 if none is selected; with
			// -1 the loop never runs, and otherwise only that one column is checked in each
			// selected row.
			int l_col = table.getSelectedColumn();
			TableCellEditor edi;
			for (int i = 0; ((i < l_rows.length) && (l_col != -1)); i++) {
				if (table.isCellEditable(l_rows[i], l_col)) {
					edi = table.getCellEditor(l_rows[i], l_col);
					if (edi.getCellEditorValue() != null) {
						edi.stopCellEditing();
					}
				}
			}
		}

		public void tableChanged(TableModelEvent e) {
			logger.debug("tableChanged");
		}

	}
}
