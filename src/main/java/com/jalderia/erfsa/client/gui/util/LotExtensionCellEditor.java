/*
 * Validates lot IDs typed into a table cell against the lot-family regex read from the service's
 * config manager, using the matching done by RegexCellEditor. When that check fails on stopping
 * the edit, the user chooses between going back to editing and clearing the entry.
 */
package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.bl.ErfsaService;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class LotExtensionCellEditor extends RegexCellEditor
{

    private static final long serialVersionUID = 1L;
    
    private static final String NO_VALID_LOT_EXTENSION = "<html><b>%s</b> does not have valid lot extension and is not going to be saved.<br>Allowed extensions are: .00 or .000 or .001</html>";
    private static final String OPTION_EDIT = "Edit LotID";
    private static final String OPTION_DELETE = "Delete LotID";
    private static final String WRONG_LOT_ID_FORMAT = "Wrong LotID format";
    private static final Object[] OPTIONS = new String[]{OPTION_EDIT, OPTION_DELETE};
    

     public LotExtensionCellEditor(ErfsaService erfsaService,JTextField textField)
     {
          super(textField);
          String regex = erfsaService.getConfigManager().getLotFamilyRegex();
          initMatcher(regex);
     }


     @Override
     public boolean stopCellEditing()
     {

          // A false result from the superclass is treated as a failed format check.
          if (!super.stopCellEditing())
          {

               textField.setFont(textField.getFont().deriveFont(Font.BOLD));

               // The dialog returns the index of the chosen option: 0 (YES_OPTION) is Edit, 1
               // (NO_OPTION) is Delete, and -1 (CLOSED_OPTION) means the window was closed.
               int n = JOptionPane.showOptionDialog(getComponent(), String.format(NO_VALID_LOT_EXTENSION, textField.getText()), WRONG_LOT_ID_FORMAT,
                                                    JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, OPTIONS, OPTIONS[0]);

               if (n == JOptionPane.YES_OPTION || n == JOptionPane.CLOSED_OPTION)
               {
                    // Editing continues, with the text left bold to mark it.
                    return false;
               }
               else if (n == JOptionPane.NO_OPTION)
               {
                    // Delete empties the field, restores plain black text and ends editing with an
                    // empty value.
                    textField.setText("");
                    textField.setForeground(Color.BLACK);
                    textField.setFont(textField.getFont().deriveFont(Font.PLAIN));
                    
                    return true;
               }
          }

          return true;
     }


}
