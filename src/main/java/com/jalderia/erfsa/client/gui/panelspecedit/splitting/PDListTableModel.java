/*
 * Table model listing lots for a PD. Rows come from a split/merge if one is set: the parent lot
 * comes first when present, then the split/merge lots. Otherwise rows come from the PD's LotPD
 * list. The columns are the parent lot, the lot name and 25 wafer slots. Only wafer cells can be
 * edited, and only when the split/merge's split PD is the same object as the shown PD. Those edits
 * go through PDListMgr.moveWafer.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;

import java.awt.Component;

import javax.swing.table.AbstractTableModel;

/**
 * Swing table model for lots data window
 */
public class PDListTableModel extends AbstractTableModel  {
	private PD m_pd;
	private SplitMerge m_splitmerge;
	private PDListMgr m_mgr;

	/**
	 * There are 27 headers, and wafer slots start at index 2.
	 */
	private final String cols[] = { "Par.", "Lot", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25" };

	protected final static int PARENTCOL = 0;
	protected final static int LOTCOL = 1;
	protected final static int WAFERSTART = 2;
		
	protected Component m_parentcomponent = null;
	
	/**
	 * With nothing set, getRowCount returns 0 until setLotListMgr is called.
	 */
	public PDListTableModel(Component c) {
		super();
		m_parentcomponent = c;
	}
	
	public PDListTableModel(PDListMgr mgr, PD pd, SplitMerge sm, Component c) {
		super();
		m_parentcomponent = c;
		setLotListMgr(mgr, pd, sm);
	}

	/**
	 * set the PD list manager, PD and split/merge to display
	 */
	public void setLotListMgr(PDListMgr mgr, PD pd, SplitMerge sm) {
		m_mgr = mgr;
		m_pd = pd;
		m_splitmerge = sm;
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return cols.length;
	}

	public int getRowCount() {
		// The split/merge takes precedence over the PD. For example, a parent plus 3 split/merge
		// lots gives 4 rows.
		if (m_splitmerge!=null)
		{
			int i = 0;
			if (m_splitmerge.getParent() != null) i++;
			i += m_splitmerge.getSplitMergeLotCount();
			return i;			
		}
		if (m_pd!=null)
		{
			return m_pd.getLotPDList().getLotPDListSize();
		}
		return 0;
	}

	private int splitMergeRowOffset() {
		// This is 1 when row 0 holds the parent lot. Later rows then subtract it, so row 1 maps to
		// split/merge lot 0.
		return (m_splitmerge.getParent() != null) ? 1 : 0;
	}


	public String getColumnName(int col) {
		return cols[col];
	}

	public Object getValueAt(int row, int col) {
		if (col == PARENTCOL)
		{
			// Parent names are shown only when the split PD is this same PD object (compared with
			// ==). The parent row itself stays blank, and every other case falls through to "".
			if ((m_splitmerge!=null) && (m_splitmerge.getSplitPD()==m_pd))
			{
				if ((row == 0) && (splitMergeRowOffset() == 1)) return "";
				return m_splitmerge.getParentLot().getLotname();
			}
		}
		else if (col == LOTCOL)
		{
			if (m_splitmerge!=null)
			{
				if ((row == 0) && (splitMergeRowOffset() == 1))
				{
					return m_splitmerge.getParentLot().getLotname();
				}
				// Rows after the first are offset by one when row 0 holds the parent lot.
				return m_splitmerge.getSplitMergeLot(row-splitMergeRowOffset()).getLotname();
			}
			if (m_pd!=null)
			{
				LotPD l = m_pd.getLotPDList().getLotPD(row);
				// A missing LotPD shows an empty name, and its wafer cells read FALSE.
				if (l==null) return "";
				return l.getLotname();
			}
		}
		else if (col >= WAFERSTART)
		{
			if (m_splitmerge!=null)
			{
				if ((row == 0) && (splitMergeRowOffset() == 1))
				{					
					return new Boolean(m_splitmerge.getParentLot().isWafersAt(col-WAFERSTART));
				}
				return new Boolean(m_splitmerge.getSplitMergeLot(row-splitMergeRowOffset()).isWafersAt(col-WAFERSTART));
			}
			if (m_pd!=null) 
			{
				LotPD l = m_pd.getLotPDList().getLotPD(row);
				if (l==null) return Boolean.FALSE;
				return new Boolean(l.isWafersAt(col-WAFERSTART));				
			}			
		}
		return "";
	}
	
	public LotPD getLotPDAtRow(int row)
	{
		// This reads only the PD's list and ignores any split/merge. It returns null for a
		// negative or out-of-range row.
		if ((row>=0) && (m_pd!=null))
		{
			if (row < m_pd.getLotPDList().getLotPDListSize())
			{
				return m_pd.getLotPDList().getLotPD(row);
			}
			return null;
		}
		return null;
	}
	
	/**
	 * Uses the same row-to-lot mapping as the lot column in getValueAt.
	 */
	public String getLotnameAtRow(int row)
	{
		if (m_splitmerge!=null)
		{
			if ((row == 0) && (splitMergeRowOffset() == 1))
			{
				return m_splitmerge.getParentLot().getLotname();
			}
			return m_splitmerge.getSplitMergeLot(row-splitMergeRowOffset()).getLotname();
		}
		if (m_pd!=null)
		{
			return m_pd.getLotPDList().getLotPD(row).getLotname();
		}
		return null;
	}

	public Class getColumnClass(int c) {
		return getValueAt(0, c).getClass();
	}

	public boolean isCellEditable(int row, int col) {
		if (col == PARENTCOL) {
			return false;
		} else if (col == LOTCOL) {
			return false;
		} else if (col >= WAFERSTART) {
			// Wafer cells are editable only when a split/merge is set and its split PD is the
			// displayed PD instance.
			if ((m_splitmerge==null) || (m_splitmerge.getSplitPD()!=m_pd)) return false;
			return true;
		}
		return false;
	}

	public void setValueAt(Object value, int row, int col) {
		int row0 = -1;

		if (col >= WAFERSTART) 
		{
			if (m_splitmerge!=null)
			{
				// The row is turned into a lot name because moveWafer is keyed by name. The index
				// it returns is a second row to refresh, or negative if there is none.
				String lotname = getLotnameAtRow(row);
				row0 = m_mgr.moveWafer(m_splitmerge, lotname, col-WAFERSTART);
				fireTableCellUpdated(row, col);
				if (row0 >= 0)
					fireTableCellUpdated(row0, col);
			}			
		}
	}
}
