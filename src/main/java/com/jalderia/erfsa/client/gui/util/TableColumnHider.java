/*
 * Removes a column from the table's column model while keeping its TableColumn object and its view
 * index in two maps keyed by header text. Showing it later re-adds that same object and moves it
 * back to the saved index. Columns are matched by the string form of their header value, so when
 * two columns share a header text, the first one wins.
 */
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

     /**
      * Returns the view index of the first visible column whose header text equals the name, or -1
      * if no visible column has it.
      */
     private int indexOf(String columnName)
     {
          TableColumnModel tcm = table.getColumnModel();
          for (int i = 0; i < tcm.getColumnCount(); i++)
          {
               if (columnName.equals(String.valueOf(tcm.getColumn(i).getHeaderValue())))
               {
                    return i;
               }
          }
          return -1;
     }

     public void hide(String columnName)
     {
          int i = indexOf(columnName);
          // A name that is not visible, including one that is already hidden, changes nothing.
          if (i >= 0)
          {
               TableColumn column = table.getColumnModel().getColumn(i);
               hiddenColumns.put(columnName, column);
               hiddenPositions.put(columnName, Integer.valueOf(i));
               table.getColumnModel().removeColumn(column);
          }
     }

     public void show(String columnName)
     {
          TableColumn column = hiddenColumns.remove(columnName);
          // columns created anew from the model (after a model change) show it already
          if (column == null || indexOf(columnName) >= 0)
          {
               return;
          }
          int position = hiddenPositions.remove(columnName).intValue();
          TableColumnModel tcm = table.getColumnModel();
          // addColumn appends at the end, so the column is then moved to its old index, clamped to
          // the last index. Example: A,B,C,D with B hidden at index 1 leaves A,C,D; showing B
          // appends it at index 3 and moves it to index 1.
          tcm.addColumn(column);
          int last = tcm.getColumnCount() - 1;
          tcm.moveColumn(last, Math.min(position, last));
     }
}
