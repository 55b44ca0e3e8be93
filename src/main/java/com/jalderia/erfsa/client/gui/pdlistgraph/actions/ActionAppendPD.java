/*
 * Menu action that appends operations chosen by the user to the PD list that holds a given PD. The
 * chooser is preset to that PD's main and own names, and each chosen operation is appended through
 * the manager. The PD list is rebuilt only if at least one operation was added.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Append PD action
 *
 *
 */
public class ActionAppendPD extends AbstractAction {

	private PD pd;
	private PDListGraph m_graph;
	private ISplittingServices m_splittingservice;
	public static String ACTION_NAME = "Append Operation";
	
	public ActionAppendPD(ISplittingServices splittingservice, PDListGraph graph, PD pd) {
		super(ACTION_NAME);
		this.pd = pd;
		m_graph = graph;
		m_splittingservice = splittingservice;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// appendPD yields -1 when nothing was appended and the PD's index otherwise, so index 0
		// still counts as a change.
		if (appendPD(pd) >= 0) {
			m_graph.resetPDList();
		}
	}
	
	private int appendPD(PD pd) {
		boolean bChanged = false;
		String selectedRoute = "";
		String selectedOperation = "";
		PDList pdlist = pd.getParent();
		if(pd != null){
			selectedRoute = pd.getNameMainPD();
		    selectedOperation = pd.getNamePD();
		}
		int iRowInsert = pdlist.indexOfPD(pd);
		SerializableOperList operlist = m_splittingservice.chooseRouteOpList(true, false, false, selectedRoute, selectedOperation, null,null);
		// Operations are appended in the order the chooser returns them; three chosen operations
		// mean three appendPD calls on the same list.
		for (int i=0;i<operlist.size();i++) {
			SerializableOperList.Operation op = operlist.getOperation(i);
			m_graph.getPDListMgr().appendPD(pdlist, op);
			bChanged = true;
		}
		if(bChanged)
			return iRowInsert;
		else
			return -1;
	}
}
