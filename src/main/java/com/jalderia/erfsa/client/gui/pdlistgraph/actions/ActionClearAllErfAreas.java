/*
 * Menu action that asks for a yes/no confirmation, then has the PD list manager remove every
 * Erf-Area and refreshes the graph data if the manager reports a change.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Clears all Erf-Areas from the PD list.
 *
 *
 */
public class ActionClearAllErfAreas extends AbstractAction {

	private PDListGraph m_graph;
	public static String ACTION_NAME = "Clear all Erf-Areas";
	
	
	public ActionClearAllErfAreas(PDListGraph graph) {
		super(ACTION_NAME);
		m_graph = graph;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (clearErfArea()) {
			m_graph.resetData();
		}
	}
	
	private boolean clearErfArea() {
		int i = JOptionPane.showOptionDialog(m_graph,
				"Are you sure removing all PD's and splits ?",
				"Clear Erf-Area",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				null);
		// Only an explicit Yes proceeds; No or closing the dialog returns false without touching
		// the manager.
		if (i == JOptionPane.YES_OPTION) {
			try {
				return(m_graph.getPDListMgr().removeAllErfAreas());
			} catch (SplittingException se) {
				JOptionPane.showMessageDialog(m_graph, "Operation not allowed : " + se.getMessage(), "Clear Erf-Area", JOptionPane.PLAIN_MESSAGE);
				return false;
			}
		}
		return false;
	}
}
