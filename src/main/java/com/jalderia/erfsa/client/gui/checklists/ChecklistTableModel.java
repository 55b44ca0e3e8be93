/*
 * Adapts one Checklist to the Swing table model. Header entries become columns and each row array
 * becomes a table row. With a null checklist the table has no rows, no columns and no names.
 */
package com.jalderia.erfsa.client.gui.checklists;

import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.ChecklistItem;

import javax.swing.table.AbstractTableModel;

public class ChecklistTableModel extends AbstractTableModel {
	//data
	private Checklist checklist = null;
	
	public ChecklistTableModel (Checklist checklist) {
		this.checklist = checklist;
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	@Override
	public int getRowCount() {
		if(checklist!=null) {
			return checklist.getRows().size();
		}
		
		return 0;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	@Override
	public int getColumnCount() {
		if(checklist!=null) {
			return checklist.getHeader().length;
		}
		return 0;
	}
	
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// Out-of-range indices return "" instead of throwing, and the renderers draw values that
		// are not a ChecklistItem as blank cells.
		if(checklist!=null && rowIndex<getRowCount() && columnIndex < getColumnCount() ) {
			return checklist.getRow(rowIndex)[columnIndex];
		}
		
		return "";
	}
	
	public Checklist getChecklist() { return checklist; }
	
	@Override
	public String getColumnName(int column) {
		if(checklist!=null && column < checklist.getHeader().length) {
			return checklist.getHeader()[column];
		}
		
		// This returns null when there is no checklist or the column is past the header.
		return null;
	}
	
	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Every column reports ChecklistItem, so JTable uses the renderer registered for that
		// class on all cells.
		return ChecklistItem.class;
	}

}
