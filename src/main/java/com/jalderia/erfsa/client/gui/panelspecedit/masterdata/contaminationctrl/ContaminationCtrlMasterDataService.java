/*
 * Registers contamination control with the master-data framework under the id
 * "ContaminationControl". It builds a new edit panel and a new auto-setup panel on each call,
 * supplies no PD tab and no pre-compile step, and names a Groovy script as the post-compile setup
 * step.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.AutoSetupMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.SpecEditMasterDataTab;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.PanelPDTab;

import java.util.List;

public class ContaminationCtrlMasterDataService implements ErfMasterDataService {

  @Override
  public String getID() {
    return "ContaminationControl";
  }

  @Override
  public SpecEditMasterDataTab getSpecEditTab() {
    // Passes itself so the panel knows which service provider created it.
    return new ContaminationCtrlSpecEditPanel(this);
  }

  @Override
  public PanelPDTab getPanelPDTab() {
    return null;
  }

  @Override
  public AutoSetupMasterDataTab getAutoSetupTab() {
    return new ContaminationCtrlAutoSetupPanel();
  }

  @Override
  public String getSetupPreCompiler() {
    return null;
  }

  @Override
  public String getSetupPostCompiler() {
    // Resource path of the Groovy script used as the post-compile setup step.
    return "AutoSetup/ContaminationCtrlCompiler.groovy";
  }

  @Override
  public void prefill(ErfsaService service, PDList pdList, List<PD> pdsToUpdate, String mainpd) {
    // no code needed here
  }

}
