package com.jalderia.erfsa.client.gui.util;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Hides and shows table columns by their header name; a hidden column comes back at the position it
 * had.
 */
public class TableColumnHider
{
     private final JTable table;
     private final Map<String, TableColumn> hiddenColumns = new HashMap<String, TableColumn>();
     private final Map<String, Integer> hiddenPositions = new HashMap<String, Integer>();

     public TableColumnHider(JTable table)
     {
          this.table = table;
     }

     public void hide(String columnName)
     {
          TableColumnModel tcm = table.getColumnModel();
          for (int i = 0; i < tcm.getColumnCount(); i++)
          {
               TableColumn column = tcm.getColumn(i);
               if (columnName.equals(String.valueOf(column.getHeaderValue())))
               {
                    hiddenColumns.put(columnName, column);
                    hiddenPositions.put(columnName, Integer.valueOf(i));
                    tcm.removeColumn(column);
                    return;
               }
          }
     }

     public void show(String columnName)
     {
          TableColumn column = hiddenColumns.remove(columnName);
          if (column == null)
          {
               return;
          }
          int position = hiddenPositions.remove(columnName).intValue();
          TableColumnModel tcm = table.getColumnModel();
          tcm.addColumn(column);
          int last = tcm.getColumnCount() - 1;
          tcm.moveColumn(last, Math.min(position, last));
     }
}
