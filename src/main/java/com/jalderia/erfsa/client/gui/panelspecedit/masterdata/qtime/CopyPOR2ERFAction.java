/*
 * Table action that copies Sv values of queue times into their ERF fields and then tells the given
 * table model to refresh. Each constructor sets only one of pd and qt, so an instance copies
 * either the end OpeNo, end SeqNo and criticality of every queue time of one PD, or the
 * action-related fields of one queue time.
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.mds.QueueTime;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.table.AbstractTableModel;

public class CopyPOR2ERFAction extends AbstractAction {
	
	private static final long serialVersionUID = -6390008012469960287L;
	private static final String TITLE = "Copy POR values to ERF";
	
	private AbstractTableModel model;
	private PD pd;
	private QueueTime qt;
	
	public CopyPOR2ERFAction(PD pd, AbstractTableModel model){
		super(TITLE);
		this.model = model;
		this.pd = pd;
	}
	
	public CopyPOR2ERFAction(QueueTime qt, AbstractTableModel model){
		super(TITLE);
		this.model = model;
		this.qt = qt;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if(pd != null) {
			for (QueueTime qtime : pd.getQueueTimes()) {
				qtime.setErfCriticality(qtime.getSvCriticality());
				qtime.setErfEndOpeNo(qtime.getSvEndOpeNo());
				qtime.setErfEndSeqNo(qtime.getSvEndSeqNo());
			}
			// A full data change is fired because any row built from this PD's queue times may now
			// differ.
			model.fireTableDataChanged();
		}
		
		if(qt != null){
			qt.setErfAction(qt.getSvAction());
			qt.setErfActionOpeNo(qt.getSvActionOpeNo());
			qt.setErfMsgId(qt.getSvMsgId());
			qt.setErfReasonCode(qt.getSvReasonCode());
			qt.setErfReworkId(qt.getSvReworkId());
			qt.setErfSpecLimit(qt.getSvSpecLimit());
			qt.setErfTiming(qt.getSvTiming());
			model.fireTableDataChanged();
		}
	}
}
