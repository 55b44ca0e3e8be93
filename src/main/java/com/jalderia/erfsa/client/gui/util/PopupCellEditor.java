package com.jalderia.erfsa.client.gui.util;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

/**
 * Editor for cells whose value is chosen in a dialog opened by double click (the popup): a mouse
 * click never starts inline editing, and when editing is started from the keyboard the value is
 * only shown (read-only, it can be copied) and given back unchanged.
 */
public class PopupCellEditor extends AbstractCellEditor implements TableCellEditor
{
     private static final long serialVersionUID = 1L;

     private final JTextField field = new JTextField();
     private Object value;

     public PopupCellEditor()
     {
          field.setEditable(false);
     }

     @Override
     public boolean isCellEditable(EventObject anEvent)
     {
          // A keyboard start or a null event opens the read-only field. Every mouse event is
          // refused, so a double click starts no editor.
          return !(anEvent instanceof MouseEvent);
     }

     @Override
     public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
     {
          this.value = value;
          field.setText(value == null ? "" : value.toString());
          return field;
     }

     @Override
     public Object getCellEditorValue()
     {
          // The value captured when editing began is returned, so stopping the edit writes the
          // unchanged value back.
          return value;
     }
}
