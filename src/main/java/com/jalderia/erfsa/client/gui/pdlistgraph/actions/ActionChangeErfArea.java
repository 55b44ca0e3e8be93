/*
 * Menu action that reopens the operation chooser for an existing Erf-Area so its PDs can be
 * changed. changeErfArea first turns the area's current PDs into preselected pairs. It offers them
 * together with the PDs the manager allows for that area and passes a non-empty result to the
 * manager. actionPerformed resets the graph data when this reports a change.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.panelspecedit.splitting.ISplittingServices;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.util.Helper;

import java.awt.event.ActionEvent;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.LoggerFactory;

/**
 * This action starts a dialog to change/edit an existing Erf-Area in the PD list.
 * (goal: split/merge properties can be adjusted).
 *
 */
public class ActionChangeErfArea extends AbstractAction {

	private static final long serialVersionUID = 7623323144835104659L;
	
	private SplitMergeLot sml;
	private ISplittingServices splittingService;
	private PDListGraph graph;
	
	public static final String ACTION_NAME = "Change Erf-Area";

	public ActionChangeErfArea(ISplittingServices splittingService, PDListGraph graph, SplitMergeLot sml) {
		super(ACTION_NAME);
		this.sml = sml;
		this.splittingService = splittingService;
		this.graph = graph;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (changeErfArea(sml)) {
			graph.resetData();
		}
	}
	
	private boolean changeErfArea(SplitMergeLot erfarea) {
        // generate actErfArea from sml
        Vector<String[]> actErfArea = new Vector<String[]>(erfarea.getPDList().getPDSize());
        for (int i=0;i<erfarea.getPDList().getPDSize();i++) {
            actErfArea.add(new String[] { erfarea.getPDList().getMainPD(), erfarea.getPDList().getPD(i).getNamePD()});
        }
        // now check for all PDs back, which PDs are availiable
        SerializableOperList operlist = splittingService.chooseRouteOpList(false, false, true,"", "", graph.getPDListMgr().getPossiblePDsForErfArea(erfarea), actErfArea);
        boolean changed = false;
        try {
            // An empty choice skips the manager and leaves changed false, so nothing is refreshed.
            if(operlist.size()>0)
                changed = graph.getPDListMgr().changeErfArea(erfarea, operlist);
        } catch (SplittingException ex) {
	        // A rejected change is logged and reported to the user before the refresh is forced
	        // below.
	        LoggerFactory.getLogger(ActionChangeErfArea.class).error("changeStartEndPoint", ex);
            JOptionPane.showMessageDialog(graph, Helper.getExceptionMessage(ex.getClass(), ex.getMessage()), "Change Erf-Area", JOptionPane.PLAIN_MESSAGE);
            changed = true; // refresh in order to reset selection
		}
		return changed;
	}

}
