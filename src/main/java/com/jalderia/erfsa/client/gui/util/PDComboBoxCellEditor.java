/*
 * Table cell editor for a combo box that, before each edit, narrows a PDComboBoxModel's valid PDs
 * to the edited row, so the model then rejects PDs not valid for that row.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class PDComboBoxCellEditor extends DefaultCellEditor
{
     private static final long serialVersionUID = -2506817256238346145L;

     public PDComboBoxCellEditor(JComboBox comboBox)
     {
          super(comboBox);
     }

     @Override
     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
     {
          if (editorComponent instanceof PDComboBox)
          {
               PDComboBox pdCombo = (PDComboBox) editorComponent;

               ComboBoxModel cbModel = pdCombo.getModel();
               if (cbModel instanceof PDComboBoxModel)
               {
                    PDComboBoxModel pdCbModel = (PDComboBoxModel) cbModel;
                    pdCbModel.updateValidPDs(row);
               }

          }

          // The superclass method is not called; the value is set directly and the same editor
          // component is returned.
          delegate.setValue(value);
          return editorComponent;
     }

}
