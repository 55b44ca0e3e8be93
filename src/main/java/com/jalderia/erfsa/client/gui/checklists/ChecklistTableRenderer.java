/*
 * Draws ChecklistItem cells as multi-line text, in bold when the item is flagged bold and in blue
 * with an underline when its content is a URL. The same object listens to mouse events on the
 * table: moving over a link shows a hand cursor, and clicking opens the link in the desktop
 * browser. Each item's URL test is cached in itemsWithURLs while its cell is drawn. isOverLink
 * reads only that cache, so a cell counts as a link only after it has been drawn once. hoveredURL
 * carries the link from isOverLink to mouseClicked.
 */
package com.jalderia.erfsa.client.gui.checklists;

import com.jalderia.erfsa.client.gui.util.MultiLineTableCellRenderer;
import com.jalderia.erfsa.serializables.ChecklistItem;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChecklistTableRenderer extends MultiLineTableCellRenderer implements MouseMotionListener, MouseListener {
	private static final long serialVersionUID = 1L;
	private Logger logger = LoggerFactory.getLogger(ChecklistTableRenderer.class);
	/**
	 * A cache of Helper.isURL results, filled during drawing. It grows with each distinct item
	 * drawn and is never cleared.
	 */
	private Map<ChecklistItem, Boolean> itemsWithURLs = new HashMap<>();
	private JTable table;
	/**
	 * isOverLink writes this and mouseClicked reads it in the same event.
	 */
	private String hoveredURL;
	
	public ChecklistTableRenderer(JTable table) {
		super(false);
		this.table = table;
	}

	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		if (value instanceof ChecklistItem) {
			ChecklistItem item = (ChecklistItem) value;
			// Only the item's text goes to the parent renderer to lay out.
			super.getTableCellRendererComponent(table, item.getContent(), isSelected, hasFocus, row, column);

			//default color
			setForeground(table.getForeground());
			
			boolean underlined = false;
			if(isURL(item)) {
				setForeground(Color.BLUE);
				underlined = true;
			}
			
			// When a cell is not a link, the value -1 switches off the underline left by an
			// earlier link cell.
			Map<TextAttribute, Integer> fontAttributes = Collections.singletonMap(TextAttribute.UNDERLINE,
					underlined ? TextAttribute.UNDERLINE_ON : -1);
			int fontStyle = item.isBold() ? Font.BOLD : Font.PLAIN;			
			setFont(getFont().deriveFont(fontStyle).deriveFont(fontAttributes));

		} else {
			super.getTableCellRendererComponent(table, "", isSelected, hasFocus, row, column);
		}
		setOpaque(true);
		adjustRowHeight(table, row, column);
		return this;
	}
	
	@Override
	public void mouseMoved(MouseEvent e) {
		// This runs on every mouse move, so the cursor follows the cell under the pointer.
		if(isOverLink(e.getPoint())) {
			table.setCursor(new Cursor(Cursor.HAND_CURSOR));
		} else {
			table.setCursor(Cursor.getDefaultCursor());
		}
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		// isOverLink has just set hoveredURL for this point, so an empty value means there is no
		// link here.
		if(isOverLink(e.getPoint()) && !Helper.isStrEmpty(hoveredURL)) {
			//clicked on link! 
			openURL(hoveredURL);
		}
		
	}
	//empty implementations
	@Override
	public void mouseDragged(MouseEvent e) { /*Not used*/ }
	@Override
	public void mousePressed(MouseEvent e) { /*Not used*/ }
	@Override
	public void mouseReleased(MouseEvent e) { /*Not used*/ }
	@Override
	public void mouseEntered(MouseEvent e) { /*Not used*/ }
	@Override
	public void mouseExited(MouseEvent e) { /*Not used*/ }
	
	
	/**
	 * Only the first test of an item calls Helper.isURL; later calls return the cached answer.
	 */
	public boolean isURL(ChecklistItem item) {
		Boolean res = itemsWithURLs.get(item);
		if(res != null) {
			return res;
		}
		
		res = Helper.isURL(item.getContent());
		itemsWithURLs.put(item, res);
		
		return res;
	}
	
	/**
	 * Checks if the given point holds an URL.
	 * If yes, the hoveredURL string is filled with the URL.
	 * @param point
	 * @return
	 */
	private boolean isOverLink(Point point) {
		int row = table.rowAtPoint(point);
		int col = table.columnAtPoint(point);
		// rowAtPoint and columnAtPoint return -1 outside the cells. In that case hoveredURL keeps
		// its old value, but the method returns false.
		if ((row >= 0) && (col >= 0)) {
			Object value = table.getValueAt(row, col);
			if(!(value instanceof ChecklistItem)) {
				hoveredURL = "";
				return false;
			}
			
			ChecklistItem item = (ChecklistItem) value;
			
			Boolean res = itemsWithURLs.get(item);
			// Only a cached true counts. An item with no cache entry is treated as not a link.
			if(res != null && res) {
				//its definitely an URL and we already know it here
				hoveredURL = item.getContent(); 
				return res;
			}			
			
			hoveredURL = ""; 
			return false;
		}
		return false;
	}
	
	/*
	 * Opens URL if its an URL
	 */
	private void openURL(String url) {
		Desktop desktop = Desktop.getDesktop();
		// Without BROWSE support the click does nothing and logs nothing.
		if (desktop.isSupported(Desktop.Action.BROWSE)) {
			try {
				// A malformed URI or a failed browser launch is caught here and logged.
				URI uri = new URI(url);
				desktop.browse(uri);
			} catch (Exception e) {
				logger.error("unable to open URL: " + url, e);
			}
		}
	}
}
