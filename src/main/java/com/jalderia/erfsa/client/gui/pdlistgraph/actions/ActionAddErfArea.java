/*
 * Menu action that lets the user pick operations for a new Erf-Area and adds it through the
 * graph's PD list manager. actionPerformed calls addErfArea, which opens the splitting service's
 * chooser with the manager's possible PDs and hands the result to the manager. It reports whether
 * anything changed, and the graph's data is reset only then.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

/**
 * This action starts a dialog to add a new Erf-Area to the PD list.
 *
 *
 */
public class ActionAddErfArea extends AbstractAction {

	private static final long serialVersionUID = 1152368970529128551L;
	private PDListGraph graph;
	private ISplittingServices splittingService;
	public static String ACTION_NAME = "Add Erf-Area";
	
	public ActionAddErfArea(ISplittingServices splittingService, PDListGraph graph) {
		super(ACTION_NAME);
		this.graph = graph;
		this.splittingService = splittingService;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (addErfArea()) {
			graph.resetData();
		}
	}
	
	private boolean addErfArea() {
		// The chooser is limited to the PDs the manager allows for a new Erf-Area, and no current
		// selection is passed.
		SerializableOperList list = splittingService.chooseRouteOpList(false, false, true,"", "", graph.getPDListMgr().getPossiblePDsForAddErfArea(), null);
		boolean changed = false;
		// finally insert Erf-Area 
		try {
			changed = graph.getPDListMgr().addErfArea(list);
		} catch (SplittingException ex) {
			LoggerFactory.getLogger(ActionAddErfArea.class).error("setStartEndPoint", ex);
			JOptionPane.showMessageDialog(graph, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Add Erf-Area", JOptionPane.PLAIN_MESSAGE);
		}
		return changed;
	}

}
