package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.util.Helper;

import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the ERF list: dates in sortable form; the full text of a cell as its tooltip,
 * so cut-off texts (name, summary) can be read.
 */
public class ErfListTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// The date is swapped before the superclass sets the text, so the cell and its tooltip
		// show the same sortable form.
		Object shown = (value instanceof Date) ? Helper.sortableDateTime((Date) value) : value;
		super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
		String text = (shown == null) ? "" : shown.toString();
		// Null switches the tooltip off for empty and null cells instead of showing an empty tip.
		setToolTipText(text.isEmpty() ? null : text);
		return this;
	}
}
