/*
 * Draws the recipe check table's column headers with the multi-line header renderer and puts a
 * tick icon on the check evaluation header only. The icon is read once from a class-relative
 * resource, and when that resource is absent the header has no icon.
 */
package com.jalderia.erfsa.client.gui.recipe;

import com.jalderia.erfsa.client.gui.util.MultiLineHeaderRenderer;

import java.awt.Component;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * class for the renderer of the table header for the recipe check result
 *
 */
public class RecipeCheckTableHeaderRenderer extends MultiLineHeaderRenderer {
    private static final long serialVersionUID = 1L;
    
    private ImageIcon iconTick;
    
    public RecipeCheckTableHeaderRenderer() {
        URL myurl = this.getClass().getResource("tick.gif");
        if (myurl != null ) {
            iconTick = new ImageIcon(myurl);
        }
    }
    /**
     * returns the rendered component for the headers
     */
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        JLabel label = ((MultiLineHeaderRenderer) comp).getLabel();
        // One instance serves every column, so other headers must have the icon cleared; column is
        // the view index, which matches the constant because the table forbids column reordering.
        if (column != RecipeCheckTable.COL_IDX_CHECK_EVALUATION) {
            label.setIcon(null);
            return comp;
        }
        if (iconTick != null) {
            label.setIcon(iconTick);
        }
        return comp;
    }

}
