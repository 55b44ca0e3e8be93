/*
 * Chooses view classes by cell type. ChildBranchEdge cells get ChildBranchView, and split and join
 * edges share SplitJoinEdgeView. PD, start and QT area cells get their own vertex views. Any other
 * edge or vertex falls back to the JGraph default.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.VertexView;

public class PDListCellViewFactory extends DefaultCellViewFactory {

    private static final long serialVersionUID = 4627061553328415460L;

    protected EdgeView createEdgeView(Object cell) {
        if (cell instanceof ChildBranchEdge) {
            return new ChildBranchView(cell);
        } else if (cell instanceof SplitEdge || cell instanceof JoinEdge) {
            return new SplitJoinEdgeView(cell);
        } else {
            return super.createEdgeView(cell);
        }
    }

    protected VertexView createVertexView(Object cell) {
        if (cell instanceof PDGraphCell || cell instanceof ChildBranchEdge || cell instanceof PDStartGraphCell) {
            return new PDListVertexView(cell);
        } else if (cell instanceof QTAreaGraphCell) {
            return new QTAreaVertexView(cell);
        }

        return new VertexView(cell);
    }

}
