/*
 * Table model for editing contamination control per PD row. Columns 0 and 1 show operation id and
 * PD name, 2 to 4 show the read-only sv values, and 5 to 7 the editable erf values. Reads pull
 * from the ContaminationCtrl attached to the row's PD and show an empty string when it is missing.
 * Writes create that record on demand, store into the erf fields and then refresh the whole table.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditTableModel;

public class ContaminationCtrlEditTableModel extends SpecEditTableModel {

  private static final long serialVersionUID = 6653380798615274672L;

  /**
   * Each constant's index must equal its ordinal position, because getColumnCount counts the
   * constants while lookups match by index.
   */
  public enum COLUMN {

    OPE_NO(0, "<html>OpeNo<br>&nbsp;<br>&nbsp;</html>"),
    PD(1, "PD"),
    SV_RISK_SEGMENT(2, "Def. Risk Segment"),
    SV_REQ_STEP(3, "Def. Required Step"),
    SV_NEXT_STEP_TO_NEUTRALIZE(4, "Def. Next Step Req. to Neutralize"),
    ERF_RISK_SEGMENT(5, "Risk Segment"),
    ERF_REQUIRED_STEP(6, "Required Step"),
    ERF_NEXT_STEP_TO_NEUTRALIZE(7, "Next Step Req. to Neutralize");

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
  public int getColumnCount() {
    return COLUMN.values().length;
  }

  /**
   * Linear search by index; an index with no matching constant yields an empty header.
   */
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
    // Only the three erf columns (5, 6, 7) accept edits; the sv columns show server values that
    // must not be changed here.
    return COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.index == column
        || COLUMN.ERF_REQUIRED_STEP.index == column
        || COLUMN.ERF_RISK_SEGMENT.index == column;
  }

  @Override
  public Object getValueAt(int row, int column) {

    String value = "";

    PD pd = getPDAtRow(row);
    // A row without a PD, and any column outside the enum, both produce an empty string.
    if (pd == null) {
      return value;
    }

    ContaminationCtrl cc = pd.getContaminationCtrl();

    if (COLUMN.OPE_NO.index == column) {
      value = pd.getOperId();

    } else if (COLUMN.PD.index == column) {
      value = pd.getNamePD();

    } else if (COLUMN.SV_RISK_SEGMENT.index == column) {
      value = cc == null ? "" : cc.getSvRiskSegment();

    } else if (COLUMN.SV_REQ_STEP.index == column) {
      value = cc == null ? "" : cc.getSvRequiredStep();

    } else if (COLUMN.SV_NEXT_STEP_TO_NEUTRALIZE.index == column) {
      value = cc == null ? "" : cc.getSvNextStepToNeutralize();

    } else if (COLUMN.ERF_RISK_SEGMENT.index == column) {
      value = cc == null ? "" : cc.getErfRiskSegment();

    } else if (COLUMN.ERF_REQUIRED_STEP.index == column) {
      value = cc == null ? "" : cc.getErfRequiredStep();

    } else if (COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.index == column) {
      value = cc == null ? "" : cc.getErfNextStepToNeutralize();

    }

    return value;

  }

  /**
   * A missing record is attached to the PD before the column check, so any write leaves the PD
   * with a record.
   */
  @Override
  public void setValueAt(Object value, int row, int column) {

    PD pd = getPDAtRow(row);

    if (pd == null) {
      return;
    }

    ContaminationCtrl cc = pd.getContaminationCtrl();
    if (cc == null) {
      cc = new ContaminationCtrl();
      pd.setContaminationCtrl(cc);
    }

    if (COLUMN.ERF_RISK_SEGMENT.index == column) {
      // Null stays null and clears the field; any other value is stored as its string form, so an
      // Integer 42 becomes "42".
      cc.setErfRiskSegment(value == null ? null : String.valueOf(value));

    } else if (COLUMN.ERF_REQUIRED_STEP.index == column) {
      cc.setErfRequiredStep(value == null ? null : String.valueOf(value));

    } else if (COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.index == column) {
      cc.setErfNextStepToNeutralize(value == null ? null : String.valueOf(value));

    }

    // Refreshes every row, not just the edited cell.
    this.fireTableDataChanged();

  }

}
