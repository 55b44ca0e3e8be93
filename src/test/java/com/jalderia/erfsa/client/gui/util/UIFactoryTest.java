package com.jalderia.erfsa.client.gui.util;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * The document filters behind the UIFactory text fields (run with -Djava.awt.headless=true).
 */
public class UIFactoryTest
{
    private static String type(JTextField field, String text) throws BadLocationException
    {
        Document doc = field.getDocument();
        doc.insertString(doc.getLength(), text, null);
        return field.getText();
    }

    @Test
    public void generalPurposeFieldDropsControlCharactersAndCutsAtTheLimit() throws BadLocationException
    {
        JTextField field = UIFactory.createGeneralPurposeTextField(8);
        assertEquals("ab\tc d", type(field, "ab\u0000\tc\u001b d"));
        assertEquals("ab\tc def", type(field, "efgh"));
        // replacing a selection counts the removed text as free room
        field.select(0, 2);
        field.replaceSelection("WXYZ");
        assertEquals("WX\tc def", field.getText());
    }

    @Test
    public void cascadedFiltersApplyInTurn() throws BadLocationException
    {
        assertEquals("LOT.01", type(UIFactory.createUpperTextField(), "lot\u0007.01"));
        assertEquals("RET_1-a", type(UIFactory.createIdTextField(7), "RET_1 -a.b!"));
        assertEquals("0815", type(UIFactory.createNumericTextField(), "0x8-15"));
    }
}
