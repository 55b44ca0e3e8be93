/*
 * Shows the contamination-control user data of an exported main PD in a read-only table that fills
 * the whole panel, delegating all row and column logic to the setup table model.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;

import net.miginfocom.swing.MigLayout;

public class ContaminationCtrlAutoSetupPanel extends JPanel implements AutoSetupMasterDataTab {

  private static final long serialVersionUID = 4105099328653268173L;

  private static final String TITLE = "Contamination Control";

  private ContaminationCtrlSetupTableModel model = new ContaminationCtrlSetupTableModel();
  private JTable table = new JTable(model);

  public ContaminationCtrlAutoSetupPanel() {
    initializeComponents();
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public void setData(ExportMainPD exportMainPD, MainPDOperation mainPDOpe, ErfsaService service) {
    model.setData(exportMainPD);
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    // no code needed here
  }

  private void initializeComponents() {
    // One growing, filling column and row so the scroll pane takes all available space.
    this.setLayout(new MigLayout("fill, flowy", "[fill, grow]", "[fill, grow]"));

    JScrollPane scrollPane = new JScrollPane(table);
    add(scrollPane);
  }

}
