/*
 * Displays PD cells as operation ID and name joined by " - ", shows "None" as is, and renders any
 * other value as empty text, passing the result to the default renderer for colors and borders.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.bl.splitting.PD;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PDTableCellRenderer extends DefaultTableCellRenderer
{
    private static final long serialVersionUID = -7411162608740018591L;

    @Override
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          String text = "";

          if (value instanceof PD)
          {
               PD pd = (PD) value;
               text = pd.getOperId() + " - " + pd.getNamePD();
          }
          else if ("None".equals(value))
          {
               text = "None";
          }
          return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
     }
}
