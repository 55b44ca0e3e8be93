/*
 * Renders list and combo-box entries for MainPD items by passing the item's version string to a
 * wrapped renderer and then recoloring the component it returns. On the first rendered cell it
 * captures a baseline font and colors and builds highlight colors from them and from
 * EFSAConstants. Unselected cells are reset to that baseline before recoloring. Default items get
 * the default-version colors, and obsolete items get the obsolete colors. Obsolete is applied
 * last, so it wins over default.
 */
package com.jalderia.erfsa.client.gui.mainpd;

import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainPDListCellRenderer extends DefaultListCellRenderer {
	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(MainPDListCellRenderer.class);

	/**
	 * The delegate produces the component that is returned; this class's own
	 * DefaultListCellRenderer behaviour is never used.
	 */
	private ListCellRenderer renderer;

	private Font originalFont = null;
	private Color originalForeground;
	private Color originalBackground;

	private Color highlightForeground;
	private Color highlightBackground;

	private Color highlightSelectedForeground;
	private Color highlightSelectedBackground;

	private Color highlightObsoleteBackground;
	private Color highlightSelectedObsoleteBackground;

	private Color highlightObsoleteForeground;
	private Color highlightSelectedObsoleteForeground;

	public MainPDListCellRenderer(ListCellRenderer renderer) {
		this.renderer = renderer;
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// Strings are shown as they are, and MainPD shows the version of its ID. Anything else,
		// including null, is shown as an empty string.
		String text = "";
		if (value instanceof String) {
			text = (String) value;
		} else if (value instanceof MainPD) {
			text = ((MainPD) value).getMainPDID().getVersion();
		}

		Component c = renderer.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);

		// Index -1 with a null value is a combo box's display area with nothing selected, so it is
		// returned before the baseline is captured or any color is applied.
		if (index == -1 && value == null) {
			return c;
		}

		// Font and colors are captured once, from the first rendered component (colors from the list
		// if that cell is selected), and used as the unselected baseline for every later cell.
		if (originalFont == null) {
			originalFont = c.getFont();
			originalForeground = isSelected ? list.getForeground() : c.getForeground();
			originalBackground = isSelected ? list.getBackground() : c.getBackground();

			highlightForeground = EFSAConstants.MAINPD_DEFAULTVERSION_FOREGROUND;
			highlightBackground = EFSAConstants.MAINPD_DEFAULTVERSION_BACKGROUND;
			// Selected default items swap the default foreground and background pair.
			highlightSelectedForeground = EFSAConstants.MAINPD_DEFAULTVERSION_BACKGROUND;
			highlightSelectedBackground = EFSAConstants.MAINPD_DEFAULTVERSION_FOREGROUND;

			highlightObsoleteForeground = EFSAConstants.MAINPD_OBSOLETE_FOREGROUND;
			// Unselected obsolete items keep the baseline background; selected ones swap the
			// obsolete foreground with that baseline background.
			highlightObsoleteBackground = originalBackground;
			highlightSelectedObsoleteForeground = originalBackground;
			highlightSelectedObsoleteBackground = EFSAConstants.MAINPD_OBSOLETE_FOREGROUND;
		}

		// If the delegate hands back the same component for every cell, this reset clears colors
		// left over from an earlier highlighted item.
		if (!isSelected) {
			c.setFont(originalFont);
			c.setForeground(originalForeground);
			c.setBackground(originalBackground);
		}

		if (value != null && value instanceof MainPD) {
			MainPD mainpd = (MainPD) value;

			if (mainpd.isDefault()) {
				c.setForeground(isSelected ? highlightSelectedForeground : highlightForeground);
				c.setBackground(isSelected ? highlightSelectedBackground : highlightBackground);

			}

			// This check runs after the default check, so an item that is both default and
			// obsolete ends up with the obsolete colors.
			if (mainpd.isObsolete()) {
				c.setForeground(isSelected ? highlightSelectedObsoleteForeground : highlightObsoleteForeground);
				c.setBackground(isSelected ? highlightSelectedObsoleteBackground : highlightObsoleteBackground);
			}

		} else {
			// Reached for String and null values, so a warning is logged on every such render.
			logger.warn("MainPD state could not be rendered, value is not an instance of MainPD: {}", value);
		}

		return c;
	}
}
