/*
 * Renders a table header cell as a panel with the header look-and-feel colors and border, holding
 * a centered label with HTML text. When the header text is wider than its column, the text is
 * split after its first word into at most two lines.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Scanner;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class MultiLineHeaderRenderer extends JPanel implements TableCellRenderer
{
     private static final String BR = "<br>";
     JLabel label    = new JLabel();

     public MultiLineHeaderRenderer()
     {
          super(new BorderLayout());
          setOpaque(true);
          setForeground(UIManager.getColor("TableHeader.foreground"));
          setBackground(UIManager.getColor("TableHeader.background"));
          setBorder(UIManager.getBorder("TableHeader.cellBorder"));
          add(label, BorderLayout.CENTER);
          label.setHorizontalAlignment(JLabel.CENTER);
          label.setAlignmentX(RIGHT_ALIGNMENT);
     }




     public Component getTableCellRendererComponent(
                                                    JTable table,
                                                    Object value,
                                                    boolean isSelected,
                                                    boolean hasFocus,
                                                    int row,
                                                    int column)
     {
          // The header value must be a String; it is measured and wrapped before being set as
          // HTML.
          String txt = (String)value;
          setFont(table.getFont());
          txt = makeLineBreak(table, column, txt);
          label.setText(surroundHtml(txt));
          return this;
     }




     private String makeLineBreak(JTable table, int column, String txt)
     {
          String res = txt;
          int colWidth = table.getColumnModel().getColumn(column).getWidth();
          int txtWidth = getFontMetrics(table.getFont()).charsWidth(txt.toCharArray(), 0, txt.length());
          // The extra 6 pixels act as a margin: text 94 pixels wide in a 100 pixel column is
          // wrapped, while 93 pixels is not.
          if(txtWidth + 6 > colWidth)
          {
               Scanner s = new Scanner(txt);
               s.useDelimiter(" ");
               if (s.hasNext()){
                    // break the header after its first word
                    String firstWord = s.next();
                    res = firstWord;
                    if (s.hasNext())
                    {
                         // The rest keeps its leading space, so "Lot Count Total" becomes "Lot<br>
                         // Count Total"; a single word with no space stays unchanged.
                         res += BR + txt.substring(firstWord.length(), txt.length());
                    }
               }
          }
          return res;
     }


     public JLabel getLabel()
     {
          return label;
     }


     private String surroundHtml(String txt)
     {
          // The HTML wrapping makes the label treat the inserted <br> as a line break.
          return "<html><p>" + txt + "</p></html>";
     }
}
