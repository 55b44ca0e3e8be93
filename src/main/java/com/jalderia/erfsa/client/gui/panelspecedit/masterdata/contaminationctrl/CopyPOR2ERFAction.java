/*
 * Swing action that copies the three Sv-side contamination-control values of one PD into its
 * ERF-side fields. It then tells the table model that all its data changed, so the view redraws.
 * Nothing happens when the PD or its contamination-control object is null.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.bl.splitting.PD;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.AbstractTableModel;

public class CopyPOR2ERFAction extends AbstractAction {
	private static final long serialVersionUID = -6390008012469960287L;

	private static final String TITLE = "Copy POR values to ERF";
	private AbstractTableModel model;
	private PD pd;

	public CopyPOR2ERFAction(PD pd, AbstractTableModel model) {
		super(TITLE);
		this.model = model;
		this.pd = pd;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (pd != null) {
			ContaminationCtrl cc = pd.getContaminationCtrl();
			if (cc == null)
				return;

			cc.setErfRiskSegment(cc.getSvRiskSegment());
			cc.setErfRequiredStep(cc.getSvRequiredStep());
			cc.setErfNextStepToNeutralize(cc.getSvNextStepToNeutralize());
			model.fireTableDataChanged();
		}

	}

}
