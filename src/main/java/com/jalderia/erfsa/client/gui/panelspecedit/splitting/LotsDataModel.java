/*
 * Adapts an ILotListMgr to a JTable, with one row per lot. The columns are the parent lot, the lot
 * name, a join flag, a merge flag and 25 wafer slots. Reads go straight to the manager's lots, and
 * the model keeps no copy, so a new manager can be swapped in with setLotListMgr. Edits are passed
 * to the manager's route-op list manager, and then the affected cells are refired. A
 * SplittingException is logged and shown in a plain message dialog.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.splitting;

import com.jalderia.erfsa.bl.splitting.ILotListMgr;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.util.Helper;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.table.AbstractTableModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Swing table model for lots data window
 */
public class LotsDataModel extends AbstractTableModel  {
	private Logger logger = LoggerFactory.getLogger(LotsDataModel.class);
	
	// reference to the lot list manager to display
	private ILotListMgr m_lotlistmgr;

	/**
	 * There are 29 headers. From index 4 on, header "n" is wafer slot n-1, found by subtracting
	 * WAFERSTART.
	 */
	private final String cols[] = { "Par.", "Lot", "Join", "Merge", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25" };

	/**
	 * JTable never asks for column -1. getValueAt and isCellEditable treat it as a pseudo column
	 * for the lot's delete flag.
	 */
	protected final static int DELFLAGCOL = -1;
	protected final static int PARENTCOL = 0;
	protected final static int LOTCOL = 1;
	protected final static int JOINCOL = 2;
	protected final static int MERGECOL = 3;
	/**
	 * Column 4 maps to slot 0, and column 28 maps to slot 24.
	 */
	protected final static int WAFERSTART = 4;
		
	protected Component m_parentcomponent = null;
	
	public LotsDataModel(final ILotListMgr lotlistmgr, final Component c) {
		super();
		m_parentcomponent = c;
		setLotListMgr(lotlistmgr);
	}

	/**
	 * set the lot list manager to display
	 */
	public void setLotListMgr(final ILotListMgr lotlistmgr) {
		m_lotlistmgr = lotlistmgr;
		// Fires a full data change so the table asks again for the row count and every cell.
		fireTableDataChanged();
	}
	
	public Vector getMergeLots(final int row)
	{
		if (m_lotlistmgr!=null) {
			// Without a manager, an empty Vector is returned instead of null.
			return m_lotlistmgr.getAllLotsForMerging(row);
		}
		return new Vector();
	}

	public int getColumnCount() {
		return cols.length;
	}

	public int getRowCount() {
		if (m_lotlistmgr!=null) {
			return m_lotlistmgr.getLotCount();
		}
		return 0;
	}

	public String getColumnName(final int col) {
		return cols[col];
	}

	public Object getValueAt(final int row, final int col) {
		// With no manager or no lots, every cell reads as null.
		if ((m_lotlistmgr==null) || (m_lotlistmgr.getLotCount()==0))
			return null;
		if (col == DELFLAGCOL) {
			return new Boolean(m_lotlistmgr.getLot(row).isDelFlag());
		}
		// A lot without a parent does not match any later branch, so its parent cell shows " ".
		if ((col == PARENTCOL) && (m_lotlistmgr.getLot(row).hasParentLot()))
			return m_lotlistmgr.getLot(row).getParentLot();
		if (col == LOTCOL) {
			return m_lotlistmgr.getLot(row).getLotname();
		} else if (col == MERGECOL) {
			return new Boolean(m_lotlistmgr.getLot(row).hasMergeLot());
		} else if (col == JOINCOL) {
			return new Boolean(m_lotlistmgr.getLot(row).isJoined());
		} else if (col >= WAFERSTART) {
			// For example, column 6 reads isWafersAt(2).
			return new Boolean(m_lotlistmgr.getLot(row).isWafersAt(col-WAFERSTART));
		}
		return " ";
	}


	public Class getColumnClass(final int c) {
		// The class comes from the row-0 value, so Boolean columns get checkbox rendering and the
		// other columns show as text.
		return getValueAt(0, c).getClass();
	}


	public boolean isCellEditable(final int row, final int col) {
		if ((m_lotlistmgr==null) || (m_lotlistmgr.getLotCount()==0))
			return false;
		if (col == PARENTCOL) {
			return false;
		} else if (col == LOTCOL) {
			return m_lotlistmgr.getLot(row).mayRenamed();
		} else if (col == MERGECOL) {
			return m_lotlistmgr.getLot(row).mayMerged();
		} else if (col == JOINCOL) {
			return m_lotlistmgr.getLot(row).mayJoined();
		} else if ((col == DELFLAGCOL) && (m_lotlistmgr.getLot(row).isDelFlag())) {
			return false;
		} else if ((col >= WAFERSTART) && (!m_lotlistmgr.getLot(row).mayWaferMoving())) {
			return false;
		}
		return true;
	}


	public void setValueAt(final Object value, final int row, final int col) {
		int row0 = -1;

		if (m_lotlistmgr==null)
			return;
		if (col == LOTCOL) { // change lot name
			final String val = (String) value;
			// Names that are blank or only whitespace are ignored. An unchanged name returns
			// early, so no rename call is made.
			if (val.trim().length() > 0) {
				final String oldlotname = m_lotlistmgr.getLot(row).getLotname();
				if (oldlotname.equals(val))
					return;
				try {
					// The rename is keyed by the old name, and afterwards the whole table is
					// refreshed, not just one cell.
					m_lotlistmgr.getRouteOpListMgr().renameLot(oldlotname, val);
					fireTableDataChanged();
				} catch(SplittingException ex) {
					logger.error("setValue (LOTCOL) " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
					JOptionPane.showMessageDialog(m_parentcomponent, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()) , "Change lotname", JOptionPane.PLAIN_MESSAGE);
				}
			}			
		} else if (col == MERGECOL) {
			final boolean setmergelot = ((Boolean) value).booleanValue(); // yes -> merge lot
			if (setmergelot == false) {
				// remove merge lot
				if (m_lotlistmgr.getLot(row).hasMergeLot()) {
					try {
						m_lotlistmgr.getRouteOpListMgr().removeMergeLot((RouteOp)m_lotlistmgr, row);						
						// The join and merge cells are refreshed on every row, since the manager
						// call is not limited to this row's state.
						for (int i=0; i < m_lotlistmgr.getLotCount(); i++) {
							fireTableCellUpdated(i, JOINCOL);
							fireTableCellUpdated(i, col);
						}						
					} catch(SplittingException ex) {
						logger.error("setValue (MERGECOL, setMergeLot false) " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
						JOptionPane.showMessageDialog(m_parentcomponent,
								Helper.getExceptionMessage(ex.getClass(), ex.getMessage()),	"Remove merge lot", JOptionPane.PLAIN_MESSAGE);
					}
				}
			} else {
				// set merge lot
				try {
					m_lotlistmgr.getRouteOpListMgr().setMergeLot((RouteOp)m_lotlistmgr, row);					
					for (int i=0; i < m_lotlistmgr.getLotCount(); i++) {
						fireTableCellUpdated(i, JOINCOL);
						fireTableCellUpdated(i, col);
					}
				} catch(SplittingException ex) {
					logger.error("setValue (MERGECOL, setMergerLot true) " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
					JOptionPane.showMessageDialog(m_parentcomponent, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Set merge lot", JOptionPane.PLAIN_MESSAGE);
				}
			}
		} else if (col == JOINCOL) {
			try {
				// The checkbox value is passed as the new join state. The merge column is then
				// refreshed for all rows along with the join column.
				m_lotlistmgr.getRouteOpListMgr().setJoin((RouteOp)m_lotlistmgr, row, ((Boolean) value).booleanValue());				
				for (int i=0; i < m_lotlistmgr.getLotCount(); i++) {
					fireTableCellUpdated(i, MERGECOL);
					fireTableCellUpdated(i, col);
				}
			} catch(SplittingException ex) {
				logger.error("setValue (JOINCOL) " + Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), ex);
				JOptionPane.showMessageDialog(m_parentcomponent, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Join lot", JOptionPane.PLAIN_MESSAGE);
			}
		} else if (col >= WAFERSTART) {
			// moveWafer returns the index of a second row whose cell changed, or a negative value
			// if there is none. If it returns 0 after an edit at (2, col), cells (2, col) and (0,
			// col) are refreshed.
			row0 = m_lotlistmgr.getRouteOpListMgr().moveWafer((RouteOp)m_lotlistmgr, row, col-WAFERSTART);
			fireTableCellUpdated(row, col);
			if (row0 >= 0)
				fireTableCellUpdated(row0, col);
		}
	}
}
