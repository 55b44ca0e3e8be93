package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.gui.util.filter.CascadingDocumentFilter;
import com.jalderia.erfsa.client.gui.util.filter.GeneralPurposeDocumentFilter;
import com.jalderia.erfsa.client.gui.util.filter.IdDocumentFilter;
import com.jalderia.erfsa.client.gui.util.filter.LimitLengthDocumentFilter;
import com.jalderia.erfsa.client.gui.util.filter.NumericDocumentFilter;
import com.jalderia.erfsa.client.gui.util.filter.UpperDocumentFilter;

import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.DocumentFilter;

/**
 * <p>
 * UI factory class for creating commonly used components.
 */
public class UIFactory {

  /**
   * Hidden constructor.
   */
  private UIFactory() {

  }

  /**
   * 
   * @return a filtered general purpose text field
   */
  public static JTextField createGeneralPurposeTextField() {
    return createGeneralPurposeTextField(new JTextField());
  }

  /**
   * 
   * @param limit
   *          maximum length of the text field input.
   * @return a filtered general purpose text field
   */
  public static JTextField createGeneralPurposeTextField(final int limit) {
    return createGeneralPurposeTextField(new JTextField(), limit);
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to
   * @return a filtered general purpose text field
   */
  public static JTextField createGeneralPurposeTextField(final JTextField textField) {
    // The cast assumes the text field's document is an AbstractDocument; it replaces any filter
    // already set.
    DocumentFilter filter = new GeneralPurposeDocumentFilter();
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(filter);
    return textField;
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to
   * @param limit
   *          maximum length of the text field input.
   * @return a filtered general purpose text field
   */
  public static JTextField createGeneralPurposeTextField(final JTextField textField, final int limit) {
    // Both filters are applied in turn through CascadingDocumentFilter, and the limit is the
    // maximum input length.
    DocumentFilter[] filters = new DocumentFilter[] { new GeneralPurposeDocumentFilter(),
        new LimitLengthDocumentFilter(limit) };
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(new CascadingDocumentFilter(filters));
    return textField;
  }

  /**
   * 
   * @return an upper case text field
   */
  public static JTextField createUpperTextField() {
    return createUpperTextField(new JTextField());
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to
   * @return an upper case text field
   */
  public static JTextField createUpperTextField(final JTextField textField) {
    // General-purpose filtering is combined with upper-case conversion.
    DocumentFilter[] filters = new DocumentFilter[] { new GeneralPurposeDocumentFilter(), new UpperDocumentFilter() };
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(new CascadingDocumentFilter(filters));
    return textField;
  }

  /**
   * @return An ID text field
   */
  public static JTextField createIdTextField() {
    return createIdTextField(new JTextField());
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to.
   * @return An ID text field
   */
  public static JTextField createIdTextField(final JTextField textField) {
    // The ID filter is used alone, so no length limit applies.
    DocumentFilter filter = new IdDocumentFilter();
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(filter);
    return textField;
  }

  /**
   * 
   * @param limit
   *          maximum length of the text field input.
   * @return an id text field
   */
  public static JTextField createIdTextField(final int limit) {
    return createIdTextField(new JTextField(), limit);
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to
   * @param limit
   *          maximum length of the text field input.
   * @return an id text field
   */
  public static JTextField createIdTextField(final JTextField textField, final int limit) {
    // ID filtering is combined with a maximum length.
    DocumentFilter[] filters = new DocumentFilter[] { new IdDocumentFilter(), new LimitLengthDocumentFilter(limit) };
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(new CascadingDocumentFilter(filters));
    return textField;
  }

  /**
   * 
   * @return a numeric text field
   */
  public static JTextField createNumericTextField() {
    return createNumericTextField(new JTextField());
  }

  /**
   * 
   * @param textField
   *          the text field to add the document filter to
   * @return a numeric text field
   */
  public static JTextField createNumericTextField(final JTextField textField) {
    // Any filter already on the field is replaced by the numeric filter.
    DocumentFilter filter = new NumericDocumentFilter();
    ((AbstractDocument) textField.getDocument()).setDocumentFilter(filter);
    return textField;
  }

  /**
   * 
   * @return a general purpose text area
   */
  public static JTextArea createGeneralPurposeTextArea() {
    return createGeneralPurposeTextArea(new JTextArea());
  }

  /**
   * 
   * @param limit
   *          maximum length of the text area input.
   * @return a general purpose text area
   */
  public static JTextArea createGeneralPurposeTextArea(final int limit) {
    return createGeneralPurposeTextArea(new JTextArea(), limit);
  }

  /**
   * 
   * @param textArea
   *          the text area to add the document filter to
   * @return a general purpose text area
   */
  public static JTextArea createGeneralPurposeTextArea(final JTextArea textArea) {
    // The same filter is used for text areas, such as the splash screen's.
    DocumentFilter filter = new GeneralPurposeDocumentFilter();
    ((AbstractDocument) textArea.getDocument()).setDocumentFilter(filter);
    return textArea;
  }

  /**
   * 
   * @param textArea
   *          the text area to add the document filter to
   * @param limit
   *          maximum length of the text area input.
   * @return a general purpose text area
   */
  public static JTextArea createGeneralPurposeTextArea(final JTextArea textArea, final int limit) {
    DocumentFilter[] filters = new DocumentFilter[] { new GeneralPurposeDocumentFilter(),
        new LimitLengthDocumentFilter(limit) };
    ((AbstractDocument) textArea.getDocument()).setDocumentFilter(new CascadingDocumentFilter(filters));
    return textArea;
  }
}
