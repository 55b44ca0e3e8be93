/*
 * Menu action that replaces a PD with an operation picked by the user. The chooser is preset to
 * the PD's main and own names, and the first returned operation is handed to the manager's
 * replacePD. The PD list is rebuilt only when a replacement happened.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Change PD action
 *
 *
 */
public class ActionChangePD extends AbstractAction {
	
	private PD pd;
	private PDListGraph m_graph;
	private ISplittingServices m_splittingservice;
	public static String ACTION_NAME = "Change Operation";

	public ActionChangePD(ISplittingServices splittingservice, PDListGraph graph, PD pd) {
		super(ACTION_NAME);
		this.pd = pd;
		m_graph = graph;
		m_splittingservice = splittingservice;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (replaceRouteOper(pd)) {
			m_graph.resetPDList();
		}
	}

	/**
	 * Replaces the given PD by the first operation the user chooses.
	 * @param pd the PD to replace
	 * @return true if the PD was replaced, otherwise false
	 */
	private boolean replaceRouteOper(PD pd) {
		boolean bChanged = false;
		String selectedRoute = "";
		String selectedOperation = "";
		// A null PD leaves both preselection names empty.
		if(pd != null) {
			selectedRoute = pd.getNameMainPD();
		    selectedOperation = pd.getNamePD();
		} 
		
		SerializableOperList operlist = m_splittingservice.chooseRouteOpList(true, true, false, selectedRoute, selectedOperation,null,null);
		// A null or empty result means the user chose nothing. If several operations come back,
		// only the first is used and the rest are ignored.
		if ((operlist != null) && (operlist.size() > 0)) {                                                                                                                   
            SerializableOperList.Operation op = operlist.getOperation(0);
            m_graph.getPDListMgr().replacePD(pd, op);
            bChanged = true;
        }
		
		return bChanged;
	}

}
