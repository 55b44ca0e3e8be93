/*
 * Table cell renderer that draws an AUTOMATIONTYPE value as a three-state check box, taking the
 * state from getTypeAsThreeStateInteger, and any other value as a blank label. One box instance is
 * returned for every cell it paints, so each call sets state, colours, border and opacity afresh.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.bl.splitting.AUTOMATIONTYPE;
import com.jalderia.erfsa.client.gui.util.JThreeStateCheckBox;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders an automation type as a three-state box: NO AUTO-3 unticked, AUTO-3 ticked, undefined
 * (or completely disabled) indeterminate; an empty cell for no value.
 */
public class AutomationTypeCellRenderer extends JThreeStateCheckBox implements TableCellRenderer {
	private static final long serialVersionUID = 1L;

	/**
	 * A single shared blank label, returned for every cell whose value is not an AUTOMATIONTYPE,
	 * null included.
	 */
	private JLabel lblEmpty = new JLabel("");

	public AutomationTypeCellRenderer() {
		super();
		setBorderPaintedFlat(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		// instanceof is false for null, so empty cells fall through to the blank label without a
		// separate check.
		if (!(value instanceof AUTOMATIONTYPE)) {
			return lblEmpty;
		}
		setSelected(((AUTOMATIONTYPE) value).getTypeAsThreeStateInteger());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		// The focused cell gets the look-and-feel's table focus border and every other cell an
		// empty one, so no focus border lingers from the cell painted before.
		setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder());
		// Opaque, so the background colour set above is actually filled in.
		setOpaque(true);
		return this;
	}
}
