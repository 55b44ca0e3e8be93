/*
 * Renders each combo entry as text: a PD becomes its operation id and PD name joined by " - ", the
 * string "None" stays as it is, and any other value shows as an empty cell. After the default
 * rendering, entries that the PDComboBoxModel rejects are greyed out, which matches PDComboBox
 * refusing to select them.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.bl.splitting.PD;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * List counterpart of PDTableCellRenderer: PDs are shown as "OpeNo - PDName"; PDs that the
 * PDComboBoxModel does not hold as valid are greyed out.
 */
public class PDComboBoxRenderer extends DefaultListCellRenderer
{
     private static final long serialVersionUID = 1L;

     /**
      * May be any ComboBoxModel, but greying only happens when it is a PDComboBoxModel.
      */
     private ComboBoxModel model;

     public PDComboBoxRenderer(ComboBoxModel model)
     {
          this.model = model;
     }

     @Override
     public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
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
          super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);

          // Must run after the super call, because that call sets the selected or normal
          // foreground. A null value, meaning no selection, is never greyed.
          if (model instanceof PDComboBoxModel && value != null && !((PDComboBoxModel) model).isValidPD(value))
          {
               setForeground(UIManager.getColor("Label.disabledForeground"));
          }
          return this;
     }
}
