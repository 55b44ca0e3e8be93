package com.jalderia.erfsa.client.gui.autosetup.tables;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Different background colors for main pd table
 *
 */
public class TableRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	/**
	 * Light red marks missing mandatory values; the gold warning color marks optional or differing
	 * values.
	 */
	private Color colorError = new Color(255, 150, 150);
	private Color colorWarning = new Color(255, 215, 0);
	/**
	 * The icon is static, so it is shared by all renderers; each new renderer keeps an already
	 * loaded icon because loadIcon only loads when it is still null.
	 */
	private static ImageIcon checkWrongIcon = null;

	public TableRenderer() {
		checkWrongIcon = loadIcon(checkWrongIcon, "Permission.png");
	}

	private ImageIcon loadIcon(ImageIcon imgIcon, String fileName) {
		if (imgIcon == null) {
			// The image is resolved relative to this class's package; if it is missing the icon
			// stays null and error cells show only the count.
			URL myurl = getClass().getResource(fileName);
			if (myurl != null) {
				imgIcon = new ImageIcon(myurl);
			}
		}
		return imgIcon;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {

		// The superclass sets the default colors first; the column handlers below then override
		// the background for flagged cells.
		Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Only a MainPDTableModel supplies the row checks used below, so other models keep the
		// default rendering.
		if (table.getModel() instanceof MainPDTableModel) {
			switch (column) {
			case MainPDTableModel.COL_IDX_ERF_OPENO:
				// A brighter warning color marks operation numbers that may need to change because
				// lots sit at this branch.
				renderColOpeno(table, isSelected, row, component, colorWarning.brighter());
				break;
			case MainPDTableModel.COL_IDX_ERF_MODPD4COPY:
				renderColMainPDID(table, isSelected, row, component, colorWarning);
				break;
			case MainPDTableModel.COL_IDX_CARRIER_CAT:
				renderColCarrierCategorie(table, isSelected, row, component);
				break;
			case MainPDTableModel.COL_IDX_PHOTO_LAYER:
				renderColPhotoLayer(table, isSelected, row, component);
				break;
			case MainPDTableModel.COL_IDX_LAGTIME_DUR:
				renderColDuration(component);
				break;
			case MainPDTableModel.COL_IDX_ERR:
				// show icon according to hasError()
				renderColErr(table, row, component);
				break;
			default:
				break;
			}
		}
		return component;
	}

	/**
	 * If mainPDOpe has errors show error icon and error count
	 * 
	 * @param table
	 * @param row
	 * @param component
	 */
	private void renderColErr(JTable table, int row, Component component) {
		if (component instanceof JLabel) {
			JLabel lb = (JLabel) component;
			if (((MainPDTableModel) table.getModel()).hasError(row)) {
				lb.setIcon(checkWrongIcon);
				int nbErr=((MainPDTableModel) table.getModel()).getErrCount(row);
				lb.setText(String.valueOf(nbErr));
			} else {
				lb.setIcon(null);
				lb.setText("");
			}
		}
	}

	/**
	 * Format number cell to right align
	 * 
	 * @param component
	 */
	private void renderColDuration(Component component) {
		if (component instanceof JLabel) {
			JLabel lb = (JLabel) component;
			lb.setToolTipText("Lagtime Duration in minutes.");
			lb.setHorizontalAlignment(JLabel.RIGHT);
		}
	}

	/**
	 * If different main pd show warning cell
	 * 
	 * @param table
	 * @param isSelected
	 * @param row
	 * @param component
	 * @param color
	 */
	private void renderColMainPDID(JTable table, boolean isSelected, int row, Component component, Color color) {
		if (((MainPDTableModel) table.getModel()).isDifferentMainPD(row)) {
			setMyBackground(isSelected, component, color);
		} else {
			setNormalBackground(table, isSelected, component);
		}
	}

	/**
	 * if the current operation is part of the lotsAtBranch list mark it with a
	 * specific color
	 * 
	 * @param table
	 * @param isSelected
	 * @param row
	 * @param component
	 * @param color
	 */
	private void renderColOpeno(JTable table, boolean isSelected, int row, Component component, Color color) {
		MainPDTableModel model = (MainPDTableModel) table.getModel();
		// An invalid lot list marks every operation number cell, whether or not the row matches.
		if ((model.isLotAtBranch() && model.isMainPDOpeChangeCandidate(row)) || model.isLotAtBranchInvalid()) {
			setMyBackground(isSelected, component, color);
		} else {
			setNormalBackground(table, isSelected, component);
		}
	}

	/**
	 * set background color of cell component
	 * 
	 * @param isSelected
	 * @param component
	 * @param color
	 */
	private void setMyBackground(boolean isSelected, Component component, Color color) {
		if (isSelected) {
			// Selected flagged cells use a darker shade so the flag stays visible against the
			// selection.
			component.setBackground(color.darker());
		} else {
			component.setBackground(color);
		}
	}

	/**
	 * The background is reset on every call because the renderer component is reused across cells
	 * and would otherwise keep a flag color.
	 */
	private void setNormalBackground(JTable table, boolean isSelected, Component component) {
		if (isSelected) {
			component.setBackground(table.getSelectionBackground());
		} else {
			component.setBackground(table.getBackground());
		}
	}

	public static ImageIcon getCheckWrongIcon() {
		return checkWrongIcon;
	}

	/**
	 * If missing Carrier Cat show error cell
	 * 
	 * @param table
	 * @param isSelected
	 * @param row
	 * @param component
	 */
	private void renderColCarrierCategorie(JTable table, boolean isSelected, int row, Component component) {
		if (((MainPDTableModel) table.getModel()).isMissingCarrierCategrory(row)) {
			setMyBackground(isSelected, component, colorError);
		} else {
			setNormalBackground(table, isSelected, component);
		}
	}

	private void renderColPhotoLayer(JTable table, boolean isSelected, int row, Component component) {
		// A missing photo layer is checked first, so the error color takes precedence over the
		// optional warning.
		if (((MainPDTableModel) table.getModel()).isMissingPhotoLayer(row)) {
			setMyBackground(isSelected, component, colorError);
		} else if (((MainPDTableModel) table.getModel()).isOptionalPhotoLayer(row)) {
			setMyBackground(isSelected, component, colorWarning);
		} else {
			setNormalBackground(table, isSelected, component);
		}
	}
}
