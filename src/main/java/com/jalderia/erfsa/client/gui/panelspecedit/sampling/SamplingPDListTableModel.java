package com.jalderia.erfsa.client.gui.panelspecedit.sampling;

import com.jalderia.erfsa.bl.splitting.LotPDList;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.util.Helper;

import java.awt.Component;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Table model over one LotPDList; a null list gives zero rows.
 */
public class SamplingPDListTableModel extends AbstractTableModel {
	private LotPDList m_LotPDList;

	/**
	 * Lot, count, then 25 wafer columns; the wafer index is col - WAFERSTART, so column 2 is wafer
	 * 0 and column 26 wafer 24.
	 */
	private final String[] columnNames = { "Lot", "Meas.-Cnt", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13","14",
			"15", "16", "17", "18", "19","20","21","22","23","24","25"};

	// Konstanten für Spaltennummern
	protected static final int LOTCOL = 0;
	protected static final int WAFERCOUNT = 1;
	protected static final int WAFERSTART = 2;

	// Referenz auf die umgebende Component
	protected Component m_parentcomponent = null;
	private Logger logger = LoggerFactory.getLogger(SamplingPDListTableModel.class);
	
	public SamplingPDListTableModel(Component parentcomponent) {
		m_parentcomponent = parentcomponent;
	}

	public SamplingPDListTableModel(LotPDList l,Component parentcomponent) {
		m_parentcomponent = parentcomponent;
		setLotPDList(l);
	}


	public void setLotPDList(LotPDList l) {
		m_LotPDList = l;
		fireTableDataChanged();
	}
	
	public LotPDList getLotPDList() {
		return m_LotPDList;
	}


	/**
	 * Return num of columns.
	 *
	 * @return int
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * Return num of rows.
	 *
	 * @return int
	 */
	public int getRowCount() {
		if(m_LotPDList!=null)
			return m_LotPDList.getLotPDListSize();
		else
			return 0;
	}

	/**
	 * @param col
	 * @return java.lang.String
	 */
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * @param row
	 * @param col
	 * @return java.lang.Object
	 */
	public Object getValueAt(int row, int col) {
		if(m_LotPDList==null)
			return "";
		
		if(col==LOTCOL)
				return m_LotPDList.getLotPD(row).getLotname();
			else
				if (col == WAFERCOUNT)
					return m_LotPDList.getLotPD(row).getWaferSamplingCount();
				else
					if (col >= WAFERSTART) {
						// A new SamplingValue is wrapped on every read, so the renderer and editor
						// never hold a reference into the lot data.
						return new SamplingValue(m_LotPDList.getLotPD(row).getSamplingValueAt(col-WAFERSTART));
					}
		return "";
	}

	/**
	 * Wie TableModel.getColumnClass()
	 * Darstellung: den ersten Wert nehmen und den dessen Klasse melden
	 */
	public Class getColumnClass(int c) {
		if (getValueAt(0, c) != null) {
			return getValueAt(0, c).getClass();
		}
		else
			return null;
	}

	/*
	 * Spalte (0) darf nicht editierbar sein
	 * Spalte (1) darf direkt im Table-Modell editiert werden
	 * Spalte (> 1) nur bei 0 Samples und vorhandenem Sampling-Wert
	 */
	public boolean isCellEditable(int row, int col) {
		if (col == LOTCOL)
			return false;
		else
			if (col == WAFERCOUNT)
				return true;
			else
				if (col >= WAFERSTART) {
					// Wafer cells lock once a measurement count above 0 is set; then the count
					// alone drives sampling.
					if (m_LotPDList.getLotPD(row).getWaferSamplingCount() > 0) {
						return false;			
					}
					if(m_LotPDList.getLotPD(row).getSamplingValueAt(col-WAFERSTART)!=null) {
						// Wafer dürfen nur bei 0 Sampel geändert werden
						return m_LotPDList.getLotPD(row).getWaferSamplingCount() == 0;
					}
				}
		return false;
	}

	/**
	 * Werte setzen
	 * fuer Spalte WAFERCOUNT die Anzahl der Messungen,
	 * fuer Spalten ab WAFERSTART den einzelnen Sampling-Wert
	 */
	public void setValueAt(Object value, int row, int col) {
		// Hier direkte Sampling-Value änderungen
		if (col == WAFERCOUNT) {
			// Non-Integer input is refused with a dialog and the cell is repainted with the old
			// value.
			if(!(value instanceof Integer)	) {
				JOptionPane.showMessageDialog(m_parentcomponent,"Operation not allowed, only numbers are allowed","Change count of Wafersampling", JOptionPane.PLAIN_MESSAGE);
				fireTableCellUpdated(row, col);
				return;
			}
			Integer I = (Integer) value;
			try {
				m_LotPDList.getLotPD(row).setSamplingCount(I);
				// Full refresh because changing the count can change every wafer cell and their
				// editability in this row.
				fireTableDataChanged();
			}
			catch (SplittingException ex) {
				logger.error(
					"setValue (col = WAFERCOUNT) " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					ex);
				JOptionPane.showMessageDialog(
					m_parentcomponent,
					"Operation not allowed : "
						+ Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Change count of Wafersampling",
					JOptionPane.PLAIN_MESSAGE);
			}
		}
		
		if (col >= WAFERSTART) {
			try {
				// Relies on the SamplingValue editor for wafer columns; any other value type
				// throws ClassCastException.
				SamplingValue sv =((SamplingValue)value);	
				m_LotPDList.getLotPD(row).setSamplingValueAt(col - WAFERSTART,sv.getValue());
			}
			catch (SplittingException ex) {
				logger.error(
					"setValue (col>WAFERSTART) "
						+ Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					ex);
				JOptionPane.showMessageDialog(
					m_parentcomponent,
					"Operation not allowed : "
						+ Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),
					"Change value of Wafersampling",
					JOptionPane.PLAIN_MESSAGE);
			}
		}		
	}

}
