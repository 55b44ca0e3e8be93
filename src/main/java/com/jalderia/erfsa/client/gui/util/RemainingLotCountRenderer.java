package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.bl.ErfsaService;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * <p>
 * Renderer for the remaining lot counts column. Will be calculated based on
 * the restricted SLT tolerance value.
 * 
 * 
 */
public class RemainingLotCountRenderer extends DefaultTableCellRenderer {

  /**
   * Erfsa service class.
   */
  private transient ErfsaService erfsaService;

  /**
   * The constant for n/a.
   */
  private static final String NOT_AVAILABLE = "n/a";

  /**
   * Constructor.
   * 
   * @param erfsaService
   *          Erfsa service.
   */
  public RemainingLotCountRenderer(final ErfsaService erfsaService) {
    this.erfsaService = erfsaService;
  }

  @Override
  public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
      final boolean hasFocus, final int row, final int column) {
    String label = NOT_AVAILABLE;
    // When the count is turned off in the config, every cell shows "n/a".
    if (erfsaService.getConfigManager().showRemainingLotCount()) {
      int tolerance = erfsaService.getConfigManager().getRestrictedSLTTolerance();
      // This assumes the cell value is a non-null Integer. With a value of -5 and a tolerance of
      // 2, remaining is -3.
      int remaining = (Integer) value + tolerance;
      // A negative sum is shown as "0", so the -3 from the example above is displayed as 0.
      label = remaining < 0 ? "0" : String.valueOf(remaining);
    }
    return super.getTableCellRendererComponent(table, label, isSelected, hasFocus, row, column);
  }

}
