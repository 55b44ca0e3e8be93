/*
 * Draws tree cells for the ERF list. Date values are shown through Helper.sortableDateTime, and
 * ERF rows whose entry is a buddy-check task are drawn in italics using the look-and-feel color
 * for disabled buttons. Fonts and colors are taken from the first rendered component and reused.
 * Every call first resets the font and color, because the same component is reused for each cell.
 */
package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Date;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

public class ErfListTreeRenderer extends DefaultTreeCellRenderer {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Cached on the first render, so every cell uses the same base look.
	 */
	private Font originalFont = null;
	private Font italicFont = null;
	private Color enabledForeground = null;
	private Color disabledForeground = null;
	private Color selectedForeground = null;
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		Component c;
		
		// custom format for date object
		if(value instanceof Date) {
			String formatted = Helper.sortableDateTime((Date)value);
			c = super.getTreeCellRendererComponent(tree, formatted, sel, expanded, leaf, row, hasFocus);
		}
		else {
			c  = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		}

		if(originalFont == null) {
			originalFont = c.getFont();
			// Adds italics to the existing style, so a bold base font becomes bold italic.
			italicFont = new Font(originalFont.getFontName(), Font.ITALIC | originalFont.getStyle(), originalFont.getSize());
			enabledForeground = getTextNonSelectionColor();
			disabledForeground = (Color)UIManager.get("Button.disabledForeground");
		}
		
		// Taken from the first selected cell, so selected text keeps the look-and-feel selection
		// color after the resets below.
		if(sel && selectedForeground == null){
			selectedForeground = c.getForeground();
		}
		
		// reset node font everytime paint is called
		c.setFont(originalFont);
		c.setForeground(sel?selectedForeground:enabledForeground);
		
		// modify cell component for buddy check erfs
		TreePath path = tree.getPathForRow(row);
						
		if (path != null) {
			Object[] pathArray = path.getPath();
			Object leafNode = pathArray[pathArray.length-1];
						
			// last path component represents the lowest node (ERF)
			if(leafNode instanceof ErfNode) {
				ErfSpecShort spec = ((ErfNode)leafNode).getErf();
				// Only ErfSpecTaskShort entries that report a buddy check get the italic, dimmed
				// style.
				if(spec instanceof ErfSpecTaskShort && ((ErfSpecTaskShort)spec).isBuddyCheck()) {
					c.setFont(italicFont);
					c.setForeground(disabledForeground);
				}
			}
		}
   
		return c;
	}
}
