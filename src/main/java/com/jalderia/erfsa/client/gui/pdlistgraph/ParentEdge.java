/*
 * Fixed, non-interactive arrow edge that carries a SplitMergeLot. The panel's double-click handler
 * reads that lot through getSplitMergeLot and climbs its parents to choose the branch to show.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

public class ParentEdge extends DefaultEdge {
    private static final long serialVersionUID = -4925377708239873340L;
    private SplitMergeLot sml;
	
	public ParentEdge(SplitMergeLot sml){
		this.sml = sml;
        // These attributes lock the edge completely: it cannot be edited, moved, resized, bent,
        // disconnected or selected.
        GraphConstants.setEditable(getAttributes(), false);
		GraphConstants.setLineEnd(getAttributes(),GraphConstants.ARROW_SIMPLE);
		GraphConstants.setMoveable(getAttributes(), false);
        GraphConstants.setSizeable(getAttributes(), false);
        GraphConstants.setBendable(getAttributes(), false);
        GraphConstants.setDisconnectable(getAttributes(), false);
        GraphConstants.setSelectable(getAttributes(), false);
	}

	/**
	 * Returns an empty string so the edge draws no label.
	 */
	@Override
	public String toString() {
		return "";
	}

	public SplitMergeLot getSplitMergeLot() {
		return this.sml;
	}
}
