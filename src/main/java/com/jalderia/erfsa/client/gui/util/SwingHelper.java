package com.jalderia.erfsa.client.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;

import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.border.DropShadowBorder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for Swing components, windows and tables.
 */
public final class SwingHelper
{
     private static final Logger logger = LoggerFactory.getLogger(SwingHelper.class);

     /** pixels next to a column border in which a header double click resizes that column */
     private static final int RESIZE_ZONE = 3;

     public enum EqualizationMode
     {
          SIZE
     }

     private SwingHelper()
     {
     }

     /**
      * Runs the task on the event dispatch thread and waits for it; on the EDT it runs directly.
      */
     public static void invokeAndWait(Runnable runnable)
     {
          // SwingUtilities.invokeAndWait throws an Error when called on the event dispatch thread,
          // hence the direct run.
          if (SwingUtilities.isEventDispatchThread())
          {
               runnable.run();
               return;
          }
          try
          {
               SwingUtilities.invokeAndWait(runnable);
          }
          catch (InterruptedException e)
          {
               // The interrupt flag is restored. The task may not have run, and the caller is not
               // told.
               Thread.currentThread().interrupt();
          }
          catch (InvocationTargetException e)
          {
               // The task's exception is only logged, not rethrown, so the caller returns
               // normally.
               logger.error("Error on the event dispatch thread", e.getCause());
          }
     }

     /**
      * Sizes the window to the given fractions of the screen and centres it.
      */
     public static void setWindowSize(Window window, double widthFraction, double heightFraction)
     {
          Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
          // For example, fractions 0.8 and 0.75 on a 1920x1080 screen give 1536x810.
          window.setSize((int) (screen.width * widthFraction), (int) (screen.height * heightFraction));
          // Centring uses the current size, so it must follow setSize. Null centres the window on
          // the screen.
          window.setLocationRelativeTo(null);
     }

     public static void equalizeComponentSizes(EqualizationMode mode, List<? extends Component> components)
     {
          equalizeComponentSizes(mode, components.toArray(new Component[components.size()]));
     }

     /**
      * Gives all components the size of the largest preferred width and height among them.
      */
     public static void equalizeComponentSizes(EqualizationMode mode, Component[] components)
     {
          // An empty array changes nothing.
          Dimension max = new Dimension(0, 0);
          for (Component c : components)
          {
               Dimension d = c.getPreferredSize();
               max.width = Math.max(max.width, d.width);
               max.height = Math.max(max.height, d.height);
          }
          for (Component c : components)
          {
               // Each component gets its own Dimension, so no mutable instance is shared. Minimum
               // and maximum are set too, so layouts that honour them keep the components equal.
               c.setPreferredSize(new Dimension(max));
               c.setMinimumSize(new Dimension(max));
               c.setMaximumSize(new Dimension(max));
          }
     }

     /**
      * Flashes the background from the flash colour back to the normal one in the given number of
      * steps within the given time.
      */
     public static void highlightComponent(final JComponent component, final Color normal, final Color flash, final int steps, long millis)
     {
          // The step count lives in an array because the listener can only capture final locals.
          final int[] step = { 0 };
          // For example, 10 steps over 500 ms tick every 50 ms. The delay stays at least 1 ms when
          // millis is smaller than steps.
          final Timer timer = new Timer((int) Math.max(1, millis / steps), null);
          timer.addActionListener(new ActionListener()
          {
               @Override
               public void actionPerformed(ActionEvent e)
               {
                    step[0]++;
                    // The last tick sets the normal colour exactly instead of a rounded blend,
                    // then stops the timer.
                    if (step[0] >= steps)
                    {
                         timer.stop();
                         component.setBackground(normal);
                         return;
                    }
                    // f runs from 1/steps up to (steps-1)/steps, so the colour moves from flash
                    // towards normal.
                    float f = (float) step[0] / steps;
                    component.setBackground(new Color(mix(flash.getRed(), normal.getRed(), f), mix(flash.getGreen(), normal.getGreen(), f),
                              mix(flash.getBlue(), normal.getBlue(), f)));
               }
          });
          // The flash colour is set at once. The timer's ticks run on the event dispatch thread.
          component.setBackground(flash);
          timer.start();
     }

     private static int mix(int from, int to, float f)
     {
          // For example, going from 255 to 0 at f = 0.25 gives 191.25, rounded to 191.
          return Math.round(from + (to - from) * f);
     }

     /**
      * Makes the dialog of the JOptionPane that will show the component resizable.
      */
     public static void addJOptionPaneResizableHierarchyListener(JComponent component)
     {
          addJOptionPaneResizableHierarchyListener(component, -1, -1);
     }

     /**
      * Makes the dialog of the JOptionPane that will show the component resizable and gives it the
      * size width x height.
      */
     public static void addJOptionPaneResizableHierarchyListener(final JComponent component, final int width, final int height)
     {
          component.addHierarchyListener(new HierarchyListener()
          {
               @Override
               public void hierarchyChanged(HierarchyEvent e)
               {
                    // the option pane makes its dialog unresizable and packs it before it shows it
                    if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) == 0 || !component.isShowing())
                    {
                         return;
                    }
                    Window window = SwingUtilities.getWindowAncestor(component);
                    // After the first show the dialog is already resizable, so later shows keep
                    // the size the user gave it.
                    if (window instanceof Dialog && !((Dialog) window).isResizable())
                    {
                         ((Dialog) window).setResizable(true);
                         // Both values must be positive. Otherwise the packed size is kept, as in
                         // the one-argument form.
                         if (width > 0 && height > 0)
                         {
                              window.setSize(width, height);
                              // A dialog without an owner is centred on the screen.
                              window.setLocationRelativeTo(window.getOwner());
                         }
                    }
               }
          });
     }

     /**
      * A plain copy of the colour (a ColorUIResource is replaced by the look and feel, a copy is
      * kept).
      */
     public static Color getColor(Color color)
     {
          // The true flag keeps the alpha of the source colour.
          return new Color(color.getRGB(), true);
     }

     public static Border createDropShadowBorder()
     {
          return new DropShadowBorder(Color.BLACK, 5);
     }

     /**
      * A grey version of the icon.
      */
     public static ImageIcon decolorize(ImageIcon icon)
     {
          Image gray = GrayFilter.createDisabledImage(icon.getImage());
          return new ImageIcon(gray);
     }

     /**
      * Sets each column to the width of its widest header or cell plus the margin.
      */
     public static void autoResizeColWidth(JTable table, int margin)
     {
          for (int col = 0; col < table.getColumnCount(); col++)
          {
               setPreferredColumnWidth(table, col, margin);
          }
     }

     /**
      * The column whose right border is at x (within a few pixels) of the header, -1 if none.
      */
     public static int determineColumnToAutoResize(JTable table, int x, int y)
     {
          JTableHeader header = table.getTableHeader();
          int col = header.columnAtPoint(new java.awt.Point(x, y));
          if (col == -1)
          {
               return -1;
          }
          java.awt.Rectangle r = header.getHeaderRect(col);
          // For example, take a column at x = 100 with width 80. From x = 177 on, it picks that
          // column. Up to x = 103, it picks the column to its left, since the border is shared.
          if (x >= r.x + r.width - RESIZE_ZONE)
          {
               return col;
          }
          // The left edge of the first column has no border to its left, so it gives -1.
          if (x <= r.x + RESIZE_ZONE && col > 0)
          {
               return col - 1;
          }
          return -1;
     }

     /**
      * Sets the column to the width of its widest header or cell.
      */
     public static void autoresizeTableColumn(JTable table, int col)
     {
          // A fixed margin of 2 pixels on each side.
          setPreferredColumnWidth(table, col, 2);
     }

     private static void setPreferredColumnWidth(JTable table, int col, int margin)
     {
          // col is a view index of the column model.
          TableColumn column = table.getColumnModel().getColumn(col);
          TableCellRenderer headerRenderer = column.getHeaderRenderer();
          // A column's own header renderer takes precedence over the table header's default. A
          // table without a header adds no header width.
          if (headerRenderer == null && table.getTableHeader() != null)
          {
               headerRenderer = table.getTableHeader().getDefaultRenderer();
          }
          int width = 0;
          if (headerRenderer != null)
          {
               // Row -1 tells the renderer that it paints a header.
               width = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col).getPreferredSize().width;
          }
          // Every row is rendered once, so the cost grows with the row count.
          for (int row = 0; row < table.getRowCount(); row++)
          {
               // prepareRenderer applies the same configuration as painting, so the measured width
               // matches the shown text.
               Component c = table.prepareRenderer(table.getCellRenderer(row, col), row, col);
               width = Math.max(width, c.getPreferredSize().width);
          }
          // For example, widest content 60, margin 2 and intercell spacing 1 give 60 + 4 + 1 = 65.
          width += 2 * margin + table.getIntercellSpacing().width;
          column.setPreferredWidth(width);
          // setWidth applies the width at once. The preferred width is what later layouts start
          // from.
          column.setWidth(width);
     }

     /**
      * Shares the total width equally among the columns.
      */
     public static void equalizeColumnWidth(JTable table, int totalWidth)
     {
          int count = table.getColumnCount();
          if (count == 0)
          {
               return;
          }
          int[] widths = new int[count];
          // For example, 100 pixels over 3 columns give 33, 33 and 34, since the remainder goes to
          // the last column.
          Arrays.fill(widths, totalWidth / count);
          widths[count - 1] += totalWidth % count;
          for (int col = 0; col < count; col++)
          {
               TableColumn column = table.getColumnModel().getColumn(col);
               column.setPreferredWidth(widths[col]);
               column.setWidth(widths[col]);
          }
     }
}
