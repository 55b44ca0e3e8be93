package com.jalderia.erfsa.client.gui.util;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Combo box whose popup list is widened to its widest item, so long entries stay readable in narrow
 * table cells and forms.
 */
public class AutoResizeComboBox extends JComboBox
{
     private static final long serialVersionUID = 1L;

     /**
      * True only while doLayout runs, so the box's own layout sees its real size.
      */
     private boolean layingOut = false;

     public AutoResizeComboBox()
     {
          super();
     }

     public AutoResizeComboBox(Object[] items)
     {
          super(items);
     }

     public AutoResizeComboBox(Vector<?> items)
     {
          super(items);
     }

     public AutoResizeComboBox(ComboBoxModel model)
     {
          super(model);
     }

     @Override
     public void doLayout()
     {
          try
          {
               layingOut = true;
               // The finally resets the flag even if layout throws, so getSize does not keep
               // reporting the real size.
               super.doLayout();
          }
          finally
          {
               layingOut = false;
          }
     }

     /**
      * The popup takes its width from getSize(); outside layout it is the wider of the box and the
      * widest item.
      */
     @Override
     public Dimension getSize()
     {
          Dimension dim = super.getSize();
          if (!layingOut)
          {
               // Example: a 120-pixel box whose widest item needs 300 reports 300, and the popup
               // opens 300 wide. Only the returned copy is changed.
               dim.width = Math.max(dim.width, getPreferredSize().width);
          }
          return dim;
     }
}
