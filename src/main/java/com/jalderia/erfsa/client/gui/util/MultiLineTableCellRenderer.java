/*
 * Renders table cells as wrapping text areas; when built with autoAdjustRowHeight, each render
 * measures the wrapped text at the column's width, records it per row and column, and sets the row
 * to the tallest height recorded for it.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Table cell renderer that wraps its text over several lines; adjustRowHeight grows the row so the
 * wrapped text of its highest cell fits.
 */
public class MultiLineTableCellRenderer extends JTextArea implements TableCellRenderer
{
     private static final long serialVersionUID = 1L;

     private final boolean autoAdjustRowHeight;

     /** preferred height per row and column, the row gets the highest */
     private final Map<Integer, Map<Integer, Integer>> cellHeights = new HashMap<Integer, Map<Integer, Integer>>();

     protected MultiLineTableCellRenderer(boolean autoAdjustRowHeight)
     {
          this.autoAdjustRowHeight = autoAdjustRowHeight;
          setLineWrap(true);
          setWrapStyleWord(true);
          setOpaque(true);
     }

     @Override
     public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
     {
          if (isSelected)
          {
               setForeground(table.getSelectionForeground());
               setBackground(table.getSelectionBackground());
          }
          else
          {
               setForeground(table.getForeground());
               setBackground(table.getBackground());
          }
          setFont(table.getFont());
          // Unfocused cells get a 1 px empty border in place of the focus border.
          setBorder(hasFocus ? UIManager.getBorder("Table.focusCellHighlightBorder") : BorderFactory.createEmptyBorder(1, 1, 1, 1));
          setText(value == null ? "" : value.toString());
          if (autoAdjustRowHeight)
          {
               // Heights are measured only as cells are rendered, so a row grows as more of its
               // cells are painted.
               adjustRowHeight(table, row, column);
          }
          return this;
     }

     /**
      * Sets the row height to the highest wrapped text of the row's cells (as far as rendered).
      */
     protected void adjustRowHeight(JTable table, int row, int column)
     {
          int width = table.getColumnModel().getColumn(column).getWidth();
          // A fixed width with an unbounded height makes the preferred height come out as that of
          // the text wrapped at the column width.
          setSize(width, Short.MAX_VALUE);
          int preferredHeight = getPreferredSize().height;

          // Entries stay for the renderer's lifetime, so each cell's last measured height keeps
          // counting.
          Map<Integer, Integer> rowHeights = cellHeights.get(Integer.valueOf(row));
          if (rowHeights == null)
          {
               rowHeights = new HashMap<Integer, Integer>();
               cellHeights.put(Integer.valueOf(row), rowHeights);
          }
          rowHeights.put(Integer.valueOf(column), Integer.valueOf(preferredHeight));

          // Cells of one row measuring 16 and 48 px give 48.
          int maxHeight = 0;
          for (Integer h : rowHeights.values())
          {
               maxHeight = Math.max(maxHeight, h.intValue());
          }
          // setRowHeight makes the table resize and repaint, which renders the row again; setting
          // it only on a change stops that from repeating.
          if (maxHeight > 0 && table.getRowHeight(row) != maxHeight)
          {
               table.setRowHeight(row, maxHeight);
          }
     }
}
