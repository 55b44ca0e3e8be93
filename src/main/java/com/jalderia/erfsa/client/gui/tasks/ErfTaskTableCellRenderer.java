/*
 * Renders task-table cells. Action values become a shared button showing the action's name, icon,
 * description, visibility and enabled state. Tooltip labels become a shared label. Dates are
 * formatted with Helper.sortableDateTime before going to the default renderer, and other values go
 * to it unchanged. Each call then resets the font and colour to the ones captured on the first
 * call, and non-button cells in rows whose task needs a buddy check get italics and the disabled
 * colour.
 */
package com.jalderia.erfsa.client.gui.tasks;

import com.jalderia.erfsa.client.bl.tasks.AbstractTaskAction;
import com.jalderia.erfsa.client.bl.tasks.ErfTask;
import com.jalderia.erfsa.client.bl.tasks.ErfTaskStatus;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>Cell renderer for the task table. Task actions are rendered as buttons, task labels
 * as labels with tooltips and dates in sortable form. Rows of tasks that require a buddy
 * check are shown in an italic, disabled-looking style.</p>
 */
public class ErfTaskTableCellRenderer extends DefaultTableCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * The same button and label are reused for every cell, so each call must set all of their
	 * shown properties.
	 */
	private JButton button = new JButton();
	private JLabel label = new JLabel();
	private Font originalFont = null;
	private Font italicFont = null;
	private Color enabledForeground = null;
	private Color disabledForeground = null;
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		
		Component c = null;
		if (value instanceof AbstractTaskAction) {
			AbstractTaskAction action = (AbstractTaskAction) value;
			button.setText(action.getName());
			button.setIcon(action.getIcon());
			button.setToolTipText(action.getDescription());
			button.setVisible(!action.isInvalid());
			button.setEnabled(action.isEnabled());
			c = button;
		}
		else if (value instanceof ErfTaskTooltipLabel) {
			ErfTaskTooltipLabel tl = (ErfTaskTooltipLabel) value;
			label.setText(tl.getLabelText());
			label.setToolTipText(tl.getTooltip());
			c = label;
		}
		else if (value instanceof Date) {
			String formatted = Helper.sortableDateTime((Date)value);
			c = super.getTableCellRendererComponent(table, formatted, isSelected, hasFocus, row, column);
		} else {
			c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		
		// Base font and colours are captured once, from whatever component the first call returns.
		if (originalFont == null) {
			originalFont = c.getFont();
			italicFont = new Font(originalFont.getFontName(), originalFont.getStyle() | Font.ITALIC, originalFont.getSize());
			enabledForeground = c.getForeground();
			disabledForeground = (Color) UIManager.get("Button.disabledForeground");
		}
		
		// Reset on every call, because reused components would otherwise keep the italic style of
		// an earlier row.
		c.setFont(originalFont);
		c.setForeground(enabledForeground);
		
		// The model must be a TaskTableModel, or this cast throws ClassCastException.
		ErfTask task = ((TaskTableModel) table.getModel()).getDataAtRow(row);
		if (task != null && task.getErfTaskStatus() == ErfTaskStatus.BUDDYCHECK_REQUIRED && !(c instanceof JButton)) {
			c.setFont(italicFont);
			c.setForeground(disabledForeground);
		}
		
		return c;
	}

}
