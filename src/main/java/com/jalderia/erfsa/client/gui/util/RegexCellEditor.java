package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.util.Helper;

import java.awt.Color;
import java.awt.Component;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * RegexCellEditor is an editor for editing JTable cells. This editor checks the
 * edited strings by a regex
 */
public class RegexCellEditor extends DefaultCellEditor {

  /**
   * Required for serialization support.
   */
  private static final long serialVersionUID = 1L;
  /**
   * The default class regex. Set to anything allowed.
   */
  private static final String DEFAULT_REGEX = ".*"; //$NON-NLS-1$
  /**
   * Pattern to check input against
   */
  protected Pattern pattern;
  /**
   * Matcher for the pattern
   */
  protected Matcher matcher;
  /**
   * The textfield for editing cells.
   */
  protected JTextField textField;


  /**
   * Constructs a RegexCellEditor object using the specified JTextField object. Allows users to communicate changes to
   * that JTextField object.
   * 
   * @param textField
   *          TextField used for editing.
   */
  public RegexCellEditor(JTextField textField) {
    this(textField, DEFAULT_REGEX);
  }

  /**
   * Constructs a RegexCellEditor object using the specified JTextField object. Allows users to communicate changes to
   * that JTextField object.
   * 
   * @param textField
   *          TextField used for editing.
   * @param regex
   *          Regex used for validation.
   */
  public RegexCellEditor(JTextField textField, String regex) {
    // The same text field is kept so stopCellEditing can read its text and recolour it.
    super(textField);
    this.textField = textField;
    this.initMatcher(regex);
  }

  /**
   * Initializes the pattern and matcher to validate input.
   * 
   * @param regex
   *          pattern to use
   */
  protected final void initMatcher(String regex) {
    String regExp = DEFAULT_REGEX;
    // A null or empty regex falls back to the match-anything default instead of compiling an empty
    // pattern.
    if (!Helper.isStrEmpty(regex)) {
      regExp = regex;
    }
    this.pattern = Pattern.compile(regExp);
    // The matcher is made once and reset with the cell text on each check.
    this.matcher = pattern.matcher(""); //$NON-NLS-1$

  }

  /**
   * Overriding this method to accomplish checking
   * 
   * @see javax.swing.DefaultCellEditor#stopCellEditing
   */
  public boolean stopCellEditing() {

    // Empty text always passes, whatever the regex.
    if (!"".equals(this.textField.getText())) { //$NON-NLS-1$
      this.matcher.reset(this.textField.getText());
      // matches() needs the whole text to fit the pattern, not just a part of it.
      if (!this.matcher.matches()) {
        textField.setForeground(Color.RED);
        // Returning false keeps the editor open and shows the text in red until it matches.
        return false;
      }
    }
    return super.stopCellEditing();
  }

  /**
   * Overriding this to reset the forground color.
   * 
   * @see javax.swing.DefaultCellEditor#getTableCellEditorComponent
   */
  public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
    // Clears the red left by a failed edit before the editor is shown again.
    textField.setForeground(Color.BLACK);
    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
  }

}
