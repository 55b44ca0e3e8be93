/*
 * Menu action that edits the description of a split/merge lot in a simple OK/Cancel dialog and
 * refreshes the graph when the user confirms.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph.actions;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.gui.pdlistgraph.PDListGraph;
import com.jalderia.erfsa.client.gui.util.UIFactory;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This action allows to change the branch description.
 *
 */
public class ActionChangeBranchDescription extends AbstractAction {

	private static final long serialVersionUID = -8326360968628520165L;
	
	private static final String ACTION_NAME = "Change branch description";
    
    private PDListGraph graph;
    private SplitMergeLot sml;
    
	public ActionChangeBranchDescription(PDListGraph graph, SplitMergeLot sml) {
    	super(ACTION_NAME);
    	this.graph = graph;
    	this.sml = sml;
    }
    
    @Override
	public void actionPerformed(ActionEvent e) {
		// Without a lot there is nothing to edit, so the action does nothing.
		if (sml == null) return;
		changeBranchDescription();
    }
    
    private void changeBranchDescription() {
        // The 30-column field starts with the current description, so confirming unchanged text
        // writes the same value back.
        JTextField tf = UIFactory.createGeneralPurposeTextField(30);
        tf.setText(sml.getLotDescription());
        int ret = JOptionPane.showConfirmDialog(graph, tf, ACTION_NAME, JOptionPane.OK_CANCEL_OPTION);
        // Cancel or closing the dialog leaves the description and the graph untouched. OK stores
        // whatever text is present, including empty text.
        if (ret == JOptionPane.OK_OPTION) {
	        String description = tf.getText();
	        sml.setLotDescription(description);
	        graph.resetData();
        }
    }
    
}
