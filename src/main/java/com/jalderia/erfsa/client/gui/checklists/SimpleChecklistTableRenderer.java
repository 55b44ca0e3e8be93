/*
 * Draws a ChecklistItem as a single-line JLabel in bold or plain style. It takes font and colors
 * from a DefaultTableCellRenderer, so selection and focus colors match the table defaults. Values
 * that are not checklist items get a separate blank label.
 */
package com.jalderia.erfsa.client.gui.checklists;

import com.jalderia.erfsa.serializables.ChecklistItem;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SimpleChecklistTableRenderer extends JLabel implements TableCellRenderer {
	private static final long serialVersionUID = 1L;
	private JLabel lblEmpty = new JLabel("");
	private DefaultTableCellRenderer defaultTableCellRenderer = new DefaultTableCellRenderer();
	/**
	 * Built once from the label's starting font and reused for every bold cell.
	 */
	private Font fontBold = new Font(getFont().getName(), Font.BOLD, getFont().getSize());

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof ChecklistItem) {
			ChecklistItem item = (ChecklistItem) value;
			
			// The default renderer is called only to get the font and the colors for this
			// selection and focus state.
			Component def = defaultTableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			setText(item.getContent());
			setFont(def.getFont());
			setForeground(def.getForeground());
			setBackground(def.getBackground());
			if (item.isBold()) {
				// The bold font replaces the default font taken just above.
				setFont(fontBold);
			}
			setOpaque(true);
			return this;
		} else {
			// A separate label is returned here, so this renderer's own text and colors stay
			// untouched.
			return lblEmpty;
		}
	}

}
