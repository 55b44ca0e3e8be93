/*
 * Presents a list of RecipeParameter objects as rows with name and value columns. Only the value
 * is meant for editing, and setValueAt also accepts a selection flag at index 2. removeSelected
 * then deletes every flagged row. setData keeps the caller's list rather than a copy, and each
 * data change fires a table event.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class RecipeParametersTableModel extends AbstractTableModel {
	/**
	 * Held by reference after setData, so removeSelected and edits change the caller's list
	 * directly.
	 */
	List<RecipeParameter> recipeParameters = new ArrayList<RecipeParameter>();
	
	private final static int COL_PARAMETER_NAME = 0;
	private final static int COL_PARAMETER_VALUE = 1;
	private final static int COL_PARAMETER_SELECTED = 2;
	
	/**
	 * Only two names are given, so getColumnCount is 2 and the selection column at index 2 is
	 * neither shown nor returned by getValueAt.
	 */
	String[] columnNames = { "Parameter Name",
            "Parameter Value"
            };
	
	public void setData(List<RecipeParameter> recipeParameters) {
		// Null is swapped for an empty list so getRowCount and the iterator never meet a null
		// list.
		if (null == recipeParameters) {
			this.recipeParameters = new ArrayList<RecipeParameter>();
		} else {
			this.recipeParameters = recipeParameters;
		}
		this.fireTableDataChanged();
	}  
	
    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        return recipeParameters.size();
    }
    
    @Override
    public String getColumnName(int col) {
    	return columnNames[col];
    }

	public void removeSelected() {
		// Removing through the iterator avoids a ConcurrentModificationException while walking the
		// list.
		Iterator<RecipeParameter> it = recipeParameters.iterator();
		while (it.hasNext()) {
			if (it.next().isSelected()) {
				it.remove();
			}
		}
		fireTableDataChanged();
	}

    private Object getValue(RecipeParameter recipeParameter, int col) {
    	switch (col) {
    	
        case 0:
            return recipeParameter.getName();
        case 1:
            return recipeParameter.getValue();
        case 2:
            return recipeParameter.isSelected();
    	}
    	return null;
    }
    
    public Object getValueAt(int row, int col) {
        // Out-of-range indices yield null instead of an exception.
        if ((row < getRowCount()) && (col < getColumnCount())) {
            return getValue(recipeParameters.get(row), col);
        }
        return null;
    }
    
	@Override
	public Class<?> getColumnClass(int c) {
		// The class is taken from row 0. For an empty table getValueAt returns null, so
		// Object.class is used; with a parameter whose name is a String, column 0 reports
		// String.class.
		Object o = getValueAt(0, c);
	    if (o != null) { return o.getClass(); }
	    return Object.class;		
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		//Note that the data/cell address is constant,
		//no matter where the cell appears onscreen.
		if (col == COL_PARAMETER_NAME) { 
			return false;
		} else {
			return true;
		}
	}

	public void setValueAt(Object value, int row, int col) {
		// Rows past the end are ignored. Column 0 matches no case, yet its update event still
		// fires.
		if (recipeParameters.size() > row) {
			switch (col) {
			
			case COL_PARAMETER_VALUE:
				recipeParameters.get(row).setValue(value.toString());
				break;
				
			case COL_PARAMETER_SELECTED:
				recipeParameters.get(row).setSelected((Boolean) value);
				break;
			}
			this.fireTableCellUpdated(row, col);
		}
	}
}
