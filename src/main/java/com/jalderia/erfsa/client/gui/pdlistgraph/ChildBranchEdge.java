package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.SplitMergeLot;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.GraphConstants;

/**
 * Edge from a split cell to the cell where a child lot (branch) joins again; labelled with the lot
 * name. Selectable (popup menu, double click opens the branch), but not editable or movable.
 */
public class ChildBranchEdge extends DefaultEdge {
    private static final long serialVersionUID = 1L;

    /**
     * The child lot behind this edge; may be null.
     */
    SplitMergeLot sml;

    public ChildBranchEdge(SplitMergeLot sml) {
        this.sml = sml;
        // Fixed in place: the edge cannot be edited, moved, resized or disconnected.
        GraphConstants.setEditable(getAttributes(), false);
        GraphConstants.setLineEnd(getAttributes(), GraphConstants.ARROW_SIMPLE);
        GraphConstants.setMoveable(getAttributes(), false);
        GraphConstants.setSizeable(getAttributes(), false);
        GraphConstants.setDisconnectable(getAttributes(), false);
    }

    @Override
    public String toString() {
        // The edge label; empty when there is no lot or the lot has no name.
        return (sml != null && sml.getLotname() != null) ? sml.getLotname() : "";
    }

    public SplitMergeLot getSplitMergeLot() {
        return sml;
    }
}
