/*
 * Sizes every column of a table to fit the wider of its header and its widest cell, each measured
 * through the renderer the table itself would use, plus a fixed margin.
 */
package com.jalderia.erfsa.client.gui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the widths of the table's columns so that header and content of each column fit.
 */
public class TableColumnAdjuster
{
     private static final int SPACING = 6;

     private final JTable table;

     public TableColumnAdjuster(JTable table)
     {
          this.table = table;
     }

     public void adjustColumns()
     {
          for (int col = 0; col < table.getColumnModel().getColumnCount(); col++)
          {
               TableColumn column = table.getColumnModel().getColumn(col);
               int width = 0;
               TableCellRenderer headerRenderer = column.getHeaderRenderer();
               if (headerRenderer == null && table.getTableHeader() != null)
               {
                    headerRenderer = table.getTableHeader().getDefaultRenderer();
               }
               if (headerRenderer != null)
               {
                    // Row -1 stands for the header cell in the renderer call.
                    Component c = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
                    width = c.getPreferredSize().width;
               }
               for (int row = 0; row < table.getRowCount(); row++)
               {
                    Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
                    width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
               }
               // The margin is added once per column: a 40 px header and a widest cell of 55 px
               // plus 1 px spacing give 56, then 62.
               width += SPACING;
               if (table.getTableHeader() != null)
               {
                    // Marking the column as the one being resized lets the table's auto-resize
                    // layout keep this width and fit the other columns around it.
                    table.getTableHeader().setResizingColumn(column);
               }
               column.setWidth(width);
               column.setPreferredWidth(width);
          }
     }
}
