/*
 * Extends JTable so that a double-click on a text cell opens a TxtSplashScreen showing the whole
 * value, titled with the column name and optionally regrouped by formatText. Text cells are edited
 * through TextSplashSceenCellEditor, whose own splash opens on a double-click in the edit field
 * and writes its text back into that field when its window is deactivated. MyCellRenderer gives
 * editable cells the focus-cell colors, header double-clicks auto-size a column through
 * SwingHelper, and setColumnWidth applies an array of widths, pinning the leading columns.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class JTableSplash extends JTable
{
     /**
      * Number of lines formatText lays comma-separated tokens into; each further 8 tokens add a
      * column.
      */
     private static final int TXTLINES = 8;
          
     /**
      * Shared by every double-click on a cell that is not being edited; the editor keeps a
      * separate instance.
      */
     private TxtSplashScreen m_splashTxt = new TxtSplashScreen(false);
     
     private boolean m_comma2Newline = false;
     
     /**
      * Indexed by view column; initColumnSizes reads one entry per column, so it needs at least
      * getColumnCount() entries.
      */
     protected int[] columnWidth = new int[0];

     // Constructors
     public JTableSplash()
     {
          super();
          tableInit();
     }

     public JTableSplash(int numRows, int numColumns)
     {
          super(numRows, numColumns);
          tableInit();
     }

     public JTableSplash(TableModel dm)
     {
          super(dm);
          tableInit();
     }

     public JTableSplash(TableModel dm, boolean comma2Newline)
     {
          super(dm);
          // Set before tableInit because MyMouseListener copies the flag when it is created;
          // changing the field later would not reach it.
          m_comma2Newline = comma2Newline;
          tableInit();
     }

     // Initialization
     
     private void tableInit()
     {
          setDefaultEditor(String.class,new TextSplashSceenCellEditor());
          setDefaultRenderer(String.class,new MyCellRenderer());
          // The table is non-opaque with the header color as background; the renderer paints each
          // cell opaque itself.
          setOpaque(false);
          setBackground(UIManager.getColor("TableHeader.background"));
          addMouseListener(new MyMouseListener(m_comma2Newline));
          getTableHeader().addMouseListener(new TableHeaderDoubleClickListener());
     }

     private void initColumnSizes(int nbFixCols)
     {
          for (int i = 0; i < getColumnCount(); i++)
          {
               // Leading columns get equal minimum and maximum width, so the user cannot resize
               // them; e.g. nbFixCols 2 with widths {40, 60, 200} pins the first two at 40 and 60
               // and only suggests 200 for the third.
               if(i < nbFixCols){
                    getColumnModel().getColumn(i).setMinWidth(columnWidth[i]);
                    getColumnModel().getColumn(i).setMaxWidth(columnWidth[i]);
               } else {
                    getColumnModel().getColumn(i).setPreferredWidth(columnWidth[i]);
               }
          }
     }

     public void stopCellEditing()
     {
          int l_rows[] = getSelectedRows();
          int l_col = getSelectedColumn();
          // A selected column of -1 means no selection, so the loop body never runs.
          for (int i = 0; i < l_rows.length && l_col != -1; i++)
          {
               if (isCellEditable(l_rows[i], l_col))
               {
                    // Ends editing in each editable selected cell of that column, one editor call
                    // per row.
                    getCellEditor(l_rows[i], l_col).stopCellEditing();
               }
          }
     }

     // getter / setter methods     

     public int[] getColumnWidth()
     {
          return columnWidth;
     }

     public void setColumnWidth(int[] columnWidth, int nbFixCols)
     {
          this.columnWidth = columnWidth;
          initColumnSizes(nbFixCols);
     }

     
     @Override 
     public String getToolTipText(MouseEvent e){
          String tip = null;
          Point p = e.getPoint();

          int rowIndex = rowAtPoint(p);
          int colIndex = columnAtPoint(p);
          // Points outside any row or column give -1, which is guarded here before getValueAt.
          Object o = (rowIndex != -1 && colIndex != -1) ? getValueAt(rowIndex, colIndex) : null;

          if(o instanceof String){
               // Empty strings, as judged by Helper.isStrEmpty, produce no tooltip.
               if(!Helper.isStrEmpty((String)o)){
                    tip = (String) o;
               }
          } else if(o instanceof Boolean){
               if ((Boolean) o){
                    tip = "yes";
               } else {
                    tip = "no";
               }
          }

          return tip;
}
     
     protected String formatText(Object txt)
     {
          String res = "";
          StringTokenizer st = new StringTokenizer((String)txt, ",");
          // The grid has cols + 1 columns of 8 rows, enough for every token: 10 tokens give cols 1
          // and room for 16, while 16 tokens give cols 2 and leave a third column empty.
          int cols = st.countTokens() / TXTLINES;
          String [][] temp = new String [cols+1][TXTLINES];
          
          // The nested loops fill column by column, so tokens 1 to 8 go down the first column and
          // 9 onward down the next; all tokens are used up in one pass of the while loop.
          while(st.hasMoreElements())
          {
               for(int j = 0; j <= cols; j++)
               {
                    for(int i = 0; (i < TXTLINES) && st.hasMoreElements();i++)
                    {
                         temp[j][i] = (String) st.nextElement();
                    }
               }
          }
          
          // Reads the grid row by row, joining each row's tokens with a trailing space and
          // stopping at the first empty slot; for tokens a to j this yields "a i", "b j", then "c"
          // to "h" each alone.
          for(int i = 0; i < TXTLINES ; i++)
          {
               for(int j= 0; j <= cols; j++)
               {
                    if(temp [j][i] != null)
                    {
                         res = res + temp[j][i] + " ";
                    } else {
                         break;
                    }
               }
          // Every one of the 8 rows ends with a newline, even when empty: three tokens give three
          // text lines followed by five blank ones.
          res+= "\n";
          }
          return res;
     }
     
     private class MyMouseListener extends MouseAdapter{
          private boolean m_comma2Newline = false;
          
          public MyMouseListener(boolean comma2Newline){
               m_comma2Newline = comma2Newline;
          }
          
          @Override
          public void mouseClicked(MouseEvent e)
          {
               if (e.getClickCount() < 2){
                    return;
               }

               Point p = e.getPoint();
               int col = columnAtPoint(p);
               int row = rowAtPoint(p);

               if(row < 0 || col < 0){
                    return;
               }

               Object txt = getValueAt(row, col);
               String columnName = getColumnName(col);
               // Only String values open the splash; other types such as Boolean are ignored.
               if(txt instanceof String)
               {
                    if(m_comma2Newline){
                         txt = formatText(txt);
                    }
                    m_splashTxt.setText((String)txt);
                    m_splashTxt.setTitle(columnName);
                    m_splashTxt.startSplash();
               }
               
          }
     }

     public class TextSplashSceenCellEditor extends DefaultCellEditor
     {
          private String m_sColname = "";
          private boolean m_bEditable = false;
          private TxtSplashScreen m_splashTxt = new TxtSplashScreen(true);
          
          public TextSplashSceenCellEditor()
          {
               super(UIFactory.createGeneralPurposeTextField());
               getComponent().addMouseListener(new SplashMouseListener());
               m_splashTxt.addWindowListener(new MyWindowListener());
          }
          
          @Override
          public Component getTableCellEditorComponent(
                                                       JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       int row,
                                                       int column)
          {
               Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
               // Column name and editability are captured per edit, since the splash opens later
               // from the mouse listener, which has no table reference.
               m_sColname = table.getColumnName(column);
               m_bEditable = table.isCellEditable(row, column);
               return c;
          }
          
          public class SplashMouseListener extends MouseAdapter
          {
               @Override
               public void mouseClicked(MouseEvent e)
               {
                    if(e.getClickCount() < 2) return;
                    // Reads the current contents of the edit field, including typing not yet
                    // committed.
                    String txt = ((String)TextSplashSceenCellEditor.this.getCellEditorValue());
                    m_splashTxt.setText(txt);
                    m_splashTxt.setTitle(m_sColname);
                    m_splashTxt.startSplash();
                    m_splashTxt.setEditable(m_bEditable);
               }
          }
          
          private class MyWindowListener extends WindowAdapter
          {
               @Override
               public void windowDeactivated(WindowEvent e)
               {
                    JTextField tf = (JTextField)TextSplashSceenCellEditor.this.getComponent();
                    // Copies the splash text back into the edit field before closing it, so
                    // changes made there become the editor value when editing stops.
                    tf.setText(m_splashTxt.getText());
                    m_splashTxt.stopSplash();
               }
          }
     }

     private class MyCellRenderer extends JLabel implements TableCellRenderer
     {
          public Component getTableCellRendererComponent(
                                                         JTable table, Object value,
                                                         boolean isSelected,
                                                         boolean hasFocus,
                                                         int row, int column)
          {
               setText((value == null) ? "" : value.toString());

               Color fg = table.getForeground();
               Color bg = table.getBackground();
               if (isSelected)
               {
                    fg = table.getSelectionForeground();
                    bg = table.getSelectionBackground();
               }
               // Checked after selection, so editable cells show the focus-cell colors whether
               // selected or not.
               if (table.isCellEditable(row, column))
               {
                    fg = UIManager.getColor("Table.focusCellForeground");
                    bg = UIManager.getColor("Table.focusCellBackground");
               }

               Border b;
               if (hasFocus)
               {
                    b = UIManager.getBorder("Table.focusCellHighlightBorder");
               }
               else
               {
                    b = BorderFactory.createEmptyBorder();
               }


               setBorder(b);
               setForeground(fg);
               setBackground(bg);
               // Needed because a JLabel is non-opaque by default and would not paint the
               // background set above.
               setOpaque(true);
               return this;
          }
     }
     
     public class TableHeaderDoubleClickListener extends MouseAdapter
     {
          public TableHeaderDoubleClickListener()
          {

          }

          public void mouseClicked(MouseEvent e)
          {
               if (e.getClickCount() < 2)
               {
                    return;
               }


               JTable table = ((JTableHeader) e.getSource()).getTable();
               // The column is located on the header's own table but the resize is applied to this
               // table; a result of -1 means no column and nothing changes.
               int column = SwingHelper.determineColumnToAutoResize(table, e.getX(), e.getY());

               if (column != -1)
               {
                    SwingHelper.autoresizeTableColumn(JTableSplash.this, column);
               }
          }

     }

}
