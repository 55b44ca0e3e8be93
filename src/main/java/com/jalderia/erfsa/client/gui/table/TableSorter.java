/*
 * Presents another table model's rows in sorted order without copying them: an array of row
 * indexes maps each view row to a model row, and all reads and writes go through it. Header clicks
 * call sortByColumn, which reorders that array; any change event from the wrapped model rebuilds
 * the array in model order and sorts again by the last column, so the view stays sorted.
 */
package com.jalderia.erfsa.client.gui.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the rows of another model sorted by a column; a click on a column header
 * sorts by that column, a second click on the same column reverses the order. Row indexes are
 * mapped to the wrapped model, column indexes are passed on unchanged.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener
{
     private static final long serialVersionUID = 1L;

     private final TableModel model;
     /**
      * indexes[viewRow] is the model row shown there; its length is the model's row count.
      */
     private Integer[] indexes;
     /**
      * -1 while no column is sorted.
      */
     private int sortColumn = -1;
     private boolean ascending = true;

     public TableSorter(TableModel model)
     {
          this.model = model;
          model.addTableModelListener(this);
          reallocateIndexes();
     }

     private void reallocateIndexes()
     {
          indexes = new Integer[model.getRowCount()];
          for (int i = 0; i < indexes.length; i++)
          {
               indexes[i] = Integer.valueOf(i);
          }
     }

     public void sortByColumn(final int column, final boolean ascending)
     {
          this.sortColumn = column;
          this.ascending = ascending;
          // Arrays.sort on objects is stable, so rows with equal values keep their current order.
          Arrays.sort(indexes, new Comparator<Integer>()
          {
               @Override
               public int compare(Integer row1, Integer row2)
               {
                    int result = compareValues(model.getValueAt(row1.intValue(), column), model.getValueAt(row2.intValue(), column));
                    return ascending ? result : -result;
               }
          });
          fireTableDataChanged();
     }

     @SuppressWarnings({ "unchecked", "rawtypes" })
     private static int compareValues(Object o1, Object o2)
     {
          if (o1 == null || o2 == null)
          {
               // Nulls sort first; two nulls are equal.
               return o1 == null ? (o2 == null ? 0 : -1) : 1;
          }
          if (o1 instanceof Comparable && o1.getClass().equals(o2.getClass()))
          {
               return ((Comparable) o1).compareTo(o2);
          }
          // Values of different classes or that are not Comparable are compared as text: Integer 9
          // against Long 10 compares "9" with "10", putting 10 first.
          return o1.toString().compareTo(o2.toString());
     }

     public void addMouseListenerToHeaderInTable(final JTable table)
     {
          table.setColumnSelectionAllowed(false);
          table.getTableHeader().addMouseListener(new MouseAdapter()
          {
               @Override
               public void mouseClicked(MouseEvent e)
               {
                    int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
                    // Double clicks and clicks outside any column are ignored.
                    if (e.getClickCount() != 1 || viewColumn == -1)
                    {
                         return;
                    }
                    int column = table.convertColumnIndexToModel(viewColumn);
                    // Clicking the sorted column again reverses it; another column starts
                    // ascending.
                    sortByColumn(column, column == sortColumn ? !ascending : true);
               }
          });
     }

     @Override
     public void tableChanged(TableModelEvent e)
     {
          // Rebuilt before anything else, since the row count may have changed and old indexes
          // could point past the model's end.
          reallocateIndexes();
          if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
          {
               // A header row event means the columns changed, so the sort column is dropped.
               sortColumn = -1;
               fireTableStructureChanged();
          }
          else if (sortColumn != -1)
          {
               // Rows may have moved, so the sort fires a whole-table change instead of forwarding
               // the model's event.
               sortByColumn(sortColumn, ascending);
          }
          else
          {
               fireTableDataChanged();
          }
     }

     @Override
     public int getRowCount()
     {
          return indexes.length;
     }

     @Override
     public int getColumnCount()
     {
          return model.getColumnCount();
     }

     @Override
     public String getColumnName(int column)
     {
          return model.getColumnName(column);
     }

     @Override
     public Class<?> getColumnClass(int column)
     {
          return model.getColumnClass(column);
     }

     @Override
     public Object getValueAt(int row, int column)
     {
          return model.getValueAt(indexes[row].intValue(), column);
     }

     @Override
     public boolean isCellEditable(int row, int column)
     {
          return model.isCellEditable(indexes[row].intValue(), column);
     }

     @Override
     public void setValueAt(Object value, int row, int column)
     {
          model.setValueAt(value, indexes[row].intValue(), column);
     }
}
