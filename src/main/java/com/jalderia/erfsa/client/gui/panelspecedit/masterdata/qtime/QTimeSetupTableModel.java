/*
 * Shows the queue times of an exported main PD as a read-only table. setData flattens the queue
 * times of every operation into one row list and notifies attached tables. getValueAt maps each
 * column index to one queue-time field as text.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ProcessQueueTime;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class QTimeSetupTableModel extends AbstractTableModel {
	private static final long serialVersionUID = -6717785957391011359L;

	/**
	 * Column indices; each must equal the position of its header in columns, because getColumnName
	 * and getValueAt both index by them.
	 */
	public static final int COL_ERF_OPENO = 0;
	public static final int COL_ERF_PDID = 1;
	public static final int COL_TARGET_OPENO = 2;
	public static final int COL_DURATION = 3;
	public static final int COL_ACTION = 4;
	public static final int COL_REASON_CODE = 5;
	public static final int COL_TIMING = 6;
	public static final int COL_ACTION_OPENO = 7;
	public static final int COL_REWORK_ID = 8;
	public static final int COL_MSG_ID = 9;
	public static final int COL_CRITICALITY = 10;
	
	private String[] columns = {"ErfOpeNo", "ErfPDID", "Target OpeNo", "Duration", "Action", "Reason Code", "Timing", "Action OpeNo", "Rework ID", "Msg ID", "Criticality"};
	private ExportMainPD exportMainPD;
	/**
	 * Flat row list: the queue times of each operation, concatenated in operation order, so row n
	 * is the n-th entry overall.
	 */
	private List<ProcessQueueTime> queueTimes = new ArrayList<ProcessQueueTime>();
	
	
	/**
	 * Rebuilds the rows from scratch, and the argument and its operation list are dereferenced, so
	 * neither may be null. Clearing first keeps repeated calls from stacking rows.
	 * fireTableDataChanged makes attached tables re-read the row count and cells.
	 */
	public void setData(ExportMainPD exportMainPD) {
		this.exportMainPD = exportMainPD;
		queueTimes.clear();
		for (MainPDOperation mainPdOpe : exportMainPD.getMainPDOperations()) {
			queueTimes.addAll(mainPdOpe.getProcessQueueTimes());
		}
		
		fireTableDataChanged();
	}
	
	@Override
	public int getRowCount() {
		return queueTimes.size();
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}
	
	@Override
	public String getColumnName(int column) {
		return columns[column];
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	/**
	 * Returns "" for a null row entry, an unmatched column or a null field, so no cell shows null.
	 * The PD ID column walks from operation to PD to source PD. Criticality is read from the
	 * custom field.
	 */
	@Override
	public Object getValueAt(int row, int column) {
		String value = "";
		ProcessQueueTime qt = queueTimes.get(row);
		if (qt != null) {
			switch (column) {
			case COL_ERF_OPENO:
				value = qt.getOperation().getOpeNoSV();
				break;
			case COL_ERF_PDID:
				value = qt.getOperation().getPd().getSourcePD().getNamePD_SV();
				break;
			case COL_TARGET_OPENO:
				value = qt.getTargetOperationNumber();
				break;
			case COL_DURATION:
				value = String.valueOf(qt.getDuration()); 
				break;
			case COL_ACTION:
				value = qt.getAction();
				break;
			case COL_REASON_CODE:
				value = qt.getReasonCode();
				break;
			case COL_TIMING:
				value = qt.getTiming();
				break;
			case COL_ACTION_OPENO:
				value = qt.getActionOperationNumber();
				break;
			case COL_REWORK_ID:
				value = qt.getReworkID();
				break;
			case COL_MSG_ID:
				value = qt.getMessageID();
				break;
			case COL_CRITICALITY:
				value = qt.getCustomField();
				break;
			}
			
			if (value == null)
				value = "";
		}
		
		return value;
	}
}
