package com.jalderia.erfsa.client.gui.pdlistgraph;

import org.jgraph.graph.EdgeView;

/**
 * View of a {@link ChildBranchEdge}; its route points are set by the layout.
 */
public class ChildBranchView extends EdgeView {

    private static final long serialVersionUID = 1L;

    /**
     * Adds nothing to EdgeView; the class only gives these edges their own view type.
     */
    public ChildBranchView(Object cell) {
        super(cell);
    }
}
