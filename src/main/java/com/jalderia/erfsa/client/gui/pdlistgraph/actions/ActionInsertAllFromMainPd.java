/*
 * Menu action that inserts every PD of the main PD into a split/merge lot through the PD list
 * manager and then rebuilds the graph's PD list.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Insert all PD's from parent Erf-Area action
 *
 *
 */
public class ActionInsertAllFromMainPd extends AbstractAction {

	public static final String ACTION_NAME = "Insert all Operations from MainPD";
    
    private SplitMergeLot sml;
    private PDListGraph graph;

    public ActionInsertAllFromMainPd(PDListGraph graph, SplitMergeLot sml) {
    	super(ACTION_NAME);
        this.graph = graph;
        this.sml = sml;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        if (insRouteOper(sml)) { 
        	graph.resetPDList();
        }
    }
    
    private boolean insRouteOper(SplitMergeLot sml) {   
        // A null lot returns false, so the list is not rebuilt.
        if(sml == null) return false;
        try {
            // insert all PD's from erf-area
            graph.getPDListMgr().insertAllPDsFromMain(sml);
        } catch (SplittingException se) {
            JOptionPane.showMessageDialog(graph, "Operation not allowed : " + se.getMessage(), ACTION_NAME, JOptionPane.ERROR_MESSAGE);
        }
        return true;
    }
    
}
