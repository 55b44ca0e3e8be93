/*
 * Colors the cells of the rework setup table. Main PD and Join OpeNo cells turn light red when
 * ReworkSetupModel reports the route or join operation number of that row as invalid, and every
 * other cell keeps the table's normal or selection background. Selected error cells get a darker
 * shade so the selection stays visible. The table's model must be a ReworkSetupModel, because both
 * checks cast to it.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ReworkSetupTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = -1355762338472334723L;

	/**
	 * Light red for invalid cells; its darker() shade marks selected ones.
	 */
	private Color colorError = new Color(255, 150, 150);

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The background is set on every call because the same component is reused for each cell,
		// so an earlier error color would otherwise carry over.
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		if (column == ReworkSetupModel.COL_IDX_JOIN_OPENO) {
			renderColJoinOpeno(table, isSelected, row, c);
		} else if (column == ReworkSetupModel.COL_IDX_MAINPD) {
			renderColReworkMainPDID(table, isSelected, row, c);
		} else {
			setNormalBackground(table, isSelected, c);
		}

		return c;
	}

	private void renderColReworkMainPDID(JTable table, boolean isSelected, int row, Component component) {
		if (((ReworkSetupModel) table.getModel()).isValidReworkRoute(row)) {
			setNormalBackground(table, isSelected, component);
		} else {
			setMyBackground(isSelected, component, colorError);
		}
	}

	private void renderColJoinOpeno(JTable table, boolean isSelected, int row, Component component) {

		if (((ReworkSetupModel) table.getModel()).isValidJoinOpeNo(row)) {
			setNormalBackground(table, isSelected, component);
		} else {
			setMyBackground(isSelected, component, colorError);
		}
	}

	private void setMyBackground(boolean isSelected, Component component, Color color) {
		if (isSelected) {
			component.setBackground(color.darker());
		} else {
			component.setBackground(color);
		}
	}

	private void setNormalBackground(JTable table, boolean isSelected, Component component) {
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
		} else {
			component.setBackground(table.getBackground());
		}
	}

}
