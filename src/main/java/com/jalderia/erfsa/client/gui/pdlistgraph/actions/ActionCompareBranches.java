/*
 * Menu action that opens the branch-comparison dialog for one split/merge and passes along the
 * panel, graph and PD list manager it was built with.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.client.gui.pdlistgraph.DialogBranchCompare;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This action opens the dialog "Compare Branches".
 *
 */
public class ActionCompareBranches extends AbstractAction {

	private static final long serialVersionUID = -5501232879148099594L;
	private static final String ACTION_NAME = "Compare Branches";
	private JPanel panel;
	private PDListGraph graph;
	private PDListMgr pdlistMgr;
	private SplitMerge sm;
	
	
	public ActionCompareBranches(JPanel panel, PDListGraph graph, PDListMgr pdListMgr, SplitMerge sm) {
		super(ACTION_NAME); 
		this.panel = panel;
		this.graph = graph;
		this.pdlistMgr = pdListMgr;
		this.sm = sm;		
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		openCompareDialog();
	}
	
	private void openCompareDialog() {
		// The dialog's owner frame is found from the panel; Swing falls back to a shared hidden
		// frame when the panel has no frame ancestor.
		Frame frame = JOptionPane.getFrameForComponent(panel);
		DialogBranchCompare dialog = new DialogBranchCompare(frame, panel, graph, pdlistMgr, sm);
		// No refresh of the graph follows in this action once the dialog has been shown.
		dialog.setVisible(true);
	}

}
