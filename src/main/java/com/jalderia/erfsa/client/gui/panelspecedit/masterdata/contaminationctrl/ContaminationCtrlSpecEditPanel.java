/*
 * Edit tab for contamination control. refreshData copies the server's user data into each PD's
 * ContaminationCtrl sv fields, loads the main route operations and hands all PDs to the edit table
 * model. setService must run before the next-step dialog is used, because it builds the
 * route-operation selector. Double-clicking a next-step cell offers three choices: pick a PD from
 * the main route at or after the split PD, mark it "Neutralize", or clear it. Right-clicking a row
 * that has a record offers a copy action.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.IMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.dialogrouteoperation.RouteOperSelection;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AbstractSpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.util.ExcelAdapter;
import com.jalderia.erfsa.client.gui.util.NonModifiableTableCellRenderer;
import com.jalderia.erfsa.client.gui.util.PopupCellEditor;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.util.VersionedID;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class ContaminationCtrlSpecEditPanel extends AbstractSpecEditMasterDataTab {

  private static final long serialVersionUID = -828190683199121780L;

  private static final String TITLE = "Contamination Control";

  private static final String NEXT_STEP_MSG = "<html>Choose \"Select PD\" to select the next required PD<br>or choose \"Neutralize\" to end the RiskSegment.</html>";
  private static final String NEXT_STEP_TITLE = "Next Step Required To Neutralize";
  private static final String NEXT_STEP_OPTION_PD = "Select PD";
  private static final String NEXT_STEP_OPTION_NEUTRALIZE = "Neutralize";
  private static final String CLEAR = "Clear";

  /**
   * Order matters: the dialog's return value is the index in this array, checked as 0, 1 and 2
   * below.
   */
  private static final String[] NEXT_STEP_OPTIONS = {NEXT_STEP_OPTION_PD, NEXT_STEP_OPTION_NEUTRALIZE, CLEAR};

  private RouteOperSelection roopSelection;

  /**
   * Server user data keyed by PD name, cached until the main PD id changes.
   */
  private Map<String, ContaminationCtrl> svUData;
  private String mainpd = null;

  private ContaminationCtrlEditTableModel tableModel = new ContaminationCtrlEditTableModel();
  private JTable table = new JTable(tableModel);

  private JPopupMenu popup = new JPopupMenu();

  /**
   * Main route operations, cached like svUData but also fetched again when the cached list is
   * empty.
   */
  private SerializableOperList mainRouteOps;

  public ContaminationCtrlSpecEditPanel(ErfMasterDataService serviceProvider) {
    super(serviceProvider);
    initializeComponents();
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public void setService(ErfsaService service, IMasterDataService mdService) {
    super.setService(service, mdService);
    this.roopSelection = new RouteOperSelection(service, null, mdService);
  }

  @Override
  public void refreshData() throws Exception {

    // Both load steps compare against the previous main PD, so this.mainpd may only be updated
    // after they have run; updating it earlier would skip the reload when the main PD changes.
    String mainpdID = mdService.getMainPD();

    loadContaminationCtrlData(mainpdID);
    loadMainRoutePDs(mainpdID);

    this.mainpd = mainpdID;

    tableModel.setData(sml.getPDList().getAllPDsWithoutRecursion());

  }

  private void initializeComponents() {

    this.setLayout(new MigLayout("fill, flowy", "[fill, grow]", "[fill, grow]"));

    // Ends an open edit when the table loses focus, so a typed value is not left pending.
    table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    table.setDefaultRenderer(Object.class, new NonModifiableTableCellRenderer());

    table.getColumnModel().getColumn(ContaminationCtrlEditTableModel.COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.getIndex()).setCellEditor(new PopupCellEditor());

    // Double-click handling is limited to the next-step column and to rows that have a PD.
    table.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2) {
          return;
        }

        int col = table.columnAtPoint(e.getPoint());
        if (ContaminationCtrlEditTableModel.COLUMN.ERF_NEXT_STEP_TO_NEUTRALIZE.getIndex() != col) {
          return;
        }

        int row = table.rowAtPoint(e.getPoint());
        PD pd = tableModel.getPDAtRow(row);
        if (pd == null) {
          return;
        }

        setNextStepRequiredToNeutralize(row, col, pd);

      }

      // Both press and release are checked because the platform decides which of them is the popup
      // trigger.
      @Override
      public void mousePressed(MouseEvent e) {
        showPopupMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showPopupMenu(e);
      }

    });

    new ExcelAdapter(table);

    JScrollPane scrollPane = new JScrollPane(table);
    add(scrollPane);

  }

  /**
   * With no selection the row is -1, and the result is whatever getPDAtRow returns for it.
   */
  protected PD getSelectedPD() {
    int row = table.getSelectedRow();
    PD pd = tableModel.getPDAtRow(row);
    return pd;
  }

  private void loadContaminationCtrlData(String mainpdID) throws Exception {

    // The server is queried only on the first load or when the main PD id differs from the last
    // refresh.
    if (svUData == null || this.mainpd == null || !this.mainpd.equals(mainpdID)) {
      svUData = erfsaService.getServerInterface().getContaminationControlUserData(mainpdID);
    }

    for (PD pd : sml.getPDList().getAllPDsWithoutRecursion()) {

      ContaminationCtrl svCC = svUData.get(pd.getNamePD());
      // PDs without a server entry are skipped and keep their current record, if any.
      if (svCC == null) {
        continue;
      }

      ContaminationCtrl erfCC = pd.getContaminationCtrl();

      if (erfCC == null) {
        // A new record copies all six values from the server entry, so its erf values also seed
        // the editable columns.
        erfCC = new ContaminationCtrl(svCC);
        pd.setContaminationCtrl(erfCC);
        continue;
      }

      // An existing record gets only its sv values refreshed, so the user's erf edits survive a
      // refresh.
      erfCC.setSvRiskSegment(svCC.getSvRiskSegment());
      erfCC.setSvRequiredStep(svCC.getSvRequiredStep());
      erfCC.setSvNextStepToNeutralize(svCC.getSvNextStepToNeutralize());

    }

  }

  private void loadMainRoutePDs(String mainpdID) {
    if (mainRouteOps == null || mainRouteOps.isEmpty() || this.mainpd == null || !this.mainpd.equals(mainpdID)) {
      mainRouteOps = erfsaService.getMainDataMgr().getOps(mainpdID);
    }
  }

  private void setNextStepRequiredToNeutralize(int row, int col, PD selectedPD) {

    int answer = JOptionPane.showOptionDialog(
        this,
        NEXT_STEP_MSG,
        NEXT_STEP_TITLE,
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.QUESTION_MESSAGE,
        null,
        NEXT_STEP_OPTIONS,
        NEXT_STEP_OPTIONS[0]);

    // Closing the dialog returns none of 0, 1 or 2, so the cell stays unchanged.
    if (answer == 0) {

      Vector<String[]> allowed = new Vector<String[]>();

      PD splitPD = sml.getParent().getSplitPD();
      for (SerializableOperList.Operation op : mainRouteOps) {

        // Keeps only operations at or after the split PD's sequence number; with a split at 30,
        // operations 10 and 20 are dropped and 30 and 40 stay.
        if (op.sortnr < splitPD.getSVSeqNo()) {
          continue;
        }

        allowed.add(new String[]{op.mainPD, op.OperId});

      }

      String origNextStep = "";
      ContaminationCtrl cc = selectedPD.getContaminationCtrl();
      if (cc != null && cc.getErfNextStepToNeutralize() != null) {
        // The stored next step gets the fixed suffix ".01" before it is passed on as the
        // preselected entry.
        origNextStep = cc.getErfNextStepToNeutralize() + "." + "01";
      }

      SerializableOperList operList
          = roopSelection.chooseRouteOper(this, mdService.getMainPD(), mdService.getProductDetails().getProductID(),
              false, true, true, splitPD.getNameMainPD(), origNextStep, allowed, null);

      // An empty selection leaves the cell unchanged; otherwise the first chosen PD is stored
      // without its version part.
      if (!operList.isEmpty()) {
        tableModel.setValueAt(VersionedID.getUnversionedId(operList.getPD(0)), row, col);
      }

    } else if (answer == 1) {
      tableModel.setValueAt(NEXT_STEP_OPTION_NEUTRALIZE, row, col);

    } else if (answer == 2) {
      tableModel.setValueAt(null, row, col);
    }

  }

  private void showPopupMenu(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }

    // Cleared each time so items from earlier clicks do not pile up.
    popup.removeAll();

    if (table.equals(e.getComponent())) {

      int row = table.rowAtPoint(e.getPoint());

      PD pd = tableModel.getPDAtRow(row);

      // Returning here shows no menu at all for rows without a PD or a record.
      if (pd == null || pd.getContaminationCtrl() == null) {
        return;
      }

      popup.add(new CopyPOR2ERFAction(pd, tableModel));
    }

    popup.show(e.getComponent(), e.getX(), e.getY());
  }

}
