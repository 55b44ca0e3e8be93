package com.jalderia.erfsa.client.gui.util;

import java.awt.Color;

import org.jdesktop.swingx.decorator.ComponentAdapter;
import org.jdesktop.swingx.decorator.ConditionalHighlighter;

/**
 * <p>
 * Highlighter for remaining lot count. Will highlight a value if remaining
 * count less than 1.
 * 
 * 
 */
public class RemainingLotCountHighlighter extends ConditionalHighlighter {

  /**
   * Constructor.
   * 
   * @param cellBackground
   *          The background color for the highlighter.
   * @param cellForeground
   *          The foreground color for the highlighter.
   * @param testColumn
   *          base on column.
   * @param highlightColumn
   *          highlights column
   */
  public RemainingLotCountHighlighter(final Color cellBackground, final Color cellForeground, final int testColumn,
      final int highlightColumn) {
    super(cellBackground, cellForeground, testColumn, highlightColumn);
  }

  /**
   * Test if the cell should get highlighted. Only highlight if the cell holds
   * an Integer less than 1.
   * 
   * @param ca
   *          The cell to be tested.
   * @return true if the cell should be highlighted in the UI.
   */
  protected boolean test(final ComponentAdapter ca) {
    boolean highlight = false;
    // Values that are not Integers, including null, are never highlighted.
    if ((ca.getFilteredValueAt(ca.row, ca.column)) instanceof Integer) {
      int remaining = (Integer) ca.getFilteredValueAt(ca.row, ca.column);
      // Zero and negative values are highlighted; a value of 1 is not.
      highlight = remaining < 1;
    }
    return highlight;
  }
}
