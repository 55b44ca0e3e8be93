/*
 * Renders cells like the default renderer but darkens the background of cells the table reports as
 * not editable, and darkens the focused cell further.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class NonModifiableTableCellRenderer extends DefaultTableCellRenderer
{
     
     private static final double FACTOR_UNMODIFIABLE = 0.9;
     private static final double FACTOR_SELECTED = 0.7;
     
    private static final long serialVersionUID = -162410367468230796L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
          boolean isSelected, boolean hasFocus, int row, int column)
    {       
       // The default renderer keeps the color set through setBackground for later cells; clearing
       // it first stops the darkening from piling up across cells.
       super.setBackground(null);
       
       Component c = super.getTableCellRendererComponent(table, value, isSelected,
             hasFocus, row, column);
       if(!table.isCellEditable(row, column)){
    	   setDarkerColor(c, FACTOR_UNMODIFIABLE);
       }    
       if (hasFocus)
       {
    	   // Factors multiply: a non-editable focused cell with background 200,200,200 ends at
    	   // 180, then 126.
    	   setDarkerColor(c, FACTOR_SELECTED);
       }
             
       return c;
    }
    
    private void setDarkerColor(Component c, double factor){
 	   Color bg = c.getBackground();
 	   Color darker = new Color(
 			   Math.max((int) (bg.getRed() * factor), 0),
 			   Math.max((int) (bg.getGreen() * factor), 0),
 			   Math.max((int) (bg.getBlue() * factor), 0),
 			   bg.getAlpha());
 	   c.setBackground(darker);
    }

}
