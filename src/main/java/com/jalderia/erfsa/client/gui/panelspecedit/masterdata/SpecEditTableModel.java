package com.jalderia.erfsa.client.gui.panelspecedit.masterdata;

import com.jalderia.erfsa.bl.splitting.PD;

import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * This table model stores the PDs shown in the master data tables.
 * Call setData() with a List<PD> to show the data.
 * By using {@link #getPDAtRow(int)} one should obtain the current PD object belonging to the clicked row.
 */
public class SpecEditTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 9123628483694214572L;
  
  protected List<PD> pds;

  @Override
	/**
	 * @return number of PDs in the table
	 */
	public int getRowCount() {
		// Zero rows until setData is called; a null list also gives zero.
		return pds == null ? 0 : pds.size();
	}
	
	/**
	 * Set the data of the current table model and notify the listeners.
	 * @param pds all PDs with the data to be shown in the table
	 */
	public void setData(List<PD> pds) {
		this.pds = pds;
		fireTableDataChanged();
	}
	
	/**
	 * Returns the PD for the row selected in the table
	 * @param row PD for the row selected in the table
	 * @return PD for the row selected in the table
	 */
	public PD getPDAtRow(int row) {
		// Out of range rows, such as -1 when nothing is selected, give null rather than throwing.
		if (row < 0 || row >= getRowCount()) {
			return null;
		}
		return pds.get(row);
	}
}
