package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.gui.util.filter.LimitLengthDocumentFilter;

import javax.swing.JComboBox;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Adds auto completion from the combo box items to an (editable) combo box and limits the length
 * of what can be typed into its editor.
 */
public class EMSAutoCompleteLimitLengthDecorator
{
     private EMSAutoCompleteLimitLengthDecorator()
     {
     }

     public static void decorate(JComboBox comboBox, int maxLength)
     {
          AutoCompleteDecorator.decorate(comboBox);
          // the decorator has put its own document into the editor: the limit goes onto that one
          Document doc = ((JTextComponent) comboBox.getEditor().getEditorComponent()).getDocument();
          // The editor must be a JTextComponent, or the cast above throws. A document that is not
          // an AbstractDocument gets no length limit.
          if (doc instanceof AbstractDocument)
          {
               ((AbstractDocument) doc).setDocumentFilter(new LimitLengthDocumentFilter(maxLength));
          }
     }
}
