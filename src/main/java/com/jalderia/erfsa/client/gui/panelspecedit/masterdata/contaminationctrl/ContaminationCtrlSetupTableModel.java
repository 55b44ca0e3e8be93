/*
 * Read-only table model over the operations of an ExportMainPD: each row is one operation, showing
 * its operation number, source PD name and three user-data values found by name. Until setData has
 * been called the row count is zero, so no cells are requested.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;

import java.util.List;

import javax.swing.table.DefaultTableModel;

public class ContaminationCtrlSetupTableModel extends DefaultTableModel {

  /**
   * Null until setData is called; it holds the list returned by the export rather than filling a
   * list of its own.
   */
  private List<MainPDOperation> operations;

  public enum COLUMN {

    ERF_OPE_NO(0, "ErfOpeNo"),
    ERF_PD_ID(1, "ErfPDID"),
    ERF_RISK_SEGMENT(2, "Risk Segment"),
    ERF_REQ_STEP(3, "Required Step"),
    ERF_NEXT_STEP_TO_NEUTRALIZE(4, "Next Step Req. to Neutralize");

    private final int index;
    private final String header;

    private COLUMN(int index, String header) {
      this.index = index;
      this.header = header;
    }

    public int getIndex() {
      return index;
    }

    public String getHeader() {
      return header;
    }
  }

  @Override
  public int getRowCount() {
    return operations == null ? 0 : operations.size();
  }

  @Override
  public int getColumnCount() {
    return COLUMN.values().length;
  }

  @Override
  public String getColumnName(int column) {
    String colName = "";
    for (COLUMN col : COLUMN.values()) {
      if (col.index == column) {
        colName = col.header;
        break;
      }
    }
    return colName;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    // The setup view is display-only, so no cell accepts edits.
    return false;
  }

  @Override
  public Object getValueAt(int row, int column) {

    String value = "";

    // The row index is used directly as the list position, so rows follow the export's operation
    // order.
    MainPDOperation operation = operations.get(row);

    if (operation == null) {
      return value;
    }

    if (COLUMN.ERF_OPE_NO.index == column) {
      value = operation.getOpeNoSV();

    } else if (COLUMN.ERF_PD_ID.index == column) {
      value = operation.getPd().getSourcePD().getNamePD_SV();

    } else if (COLUMN.ERF_RISK_SEGMENT.index == column) {
      // The lookup keys must match the names of the user-data entries exactly, including case.
      value = findUData(operation, "RiskSegment");

    } else if (COLUMN.ERF_REQ_STEP.index == column) {
      value = findUData(operation, "RequiredStep");

    } else if (COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.index == column) {
      value = findUData(operation, "NextStepRequiredToNeutralize");

    }

    return value;

  }

  /**
   * Linear scan where the first entry with a matching name wins; if none matches the result is "",
   * so an operation without "RequiredStep" shows an empty cell. Comparing from the given name
   * tolerates entries with a null name.
   */
  private String findUData(MainPDOperation operation, String name) {
    String result = "";
    for (RouteOperUserData udata : operation.getRouteOperationUserData()) {
      if (name.equals(udata.getName())) {
        result = udata.getValue();
        break;
      }
    }
    return result;

  }

  public void setData(ExportMainPD exportMainPD) {
    // Firing the change makes the table read the new row count and repaint.
    this.operations = exportMainPD.getMainPDOperations();
    this.fireTableDataChanged();
  }

}
