/*
 * Extends the spec-ID edit panel without changing its behaviour, adding only a setter that writes
 * the given text into a label held by this panel.
 */
package com.jalderia.erfsa.client.gui.panelsetupprep;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.PanelSpecEditSPECID;

import javax.swing.JLabel;

public class PanelSetupPrepSPECID extends PanelSpecEditSPECID {
  private static final long serialVersionUID = 1L;

	public PanelSetupPrepSPECID(ErfsaService erfsaService) {
		super(erfsaService);
	}
	private JLabel m_lbWithRMS = new JLabel("");
	public void setSimulationMode(String txt){
		m_lbWithRMS.setText(txt);
	}
}
