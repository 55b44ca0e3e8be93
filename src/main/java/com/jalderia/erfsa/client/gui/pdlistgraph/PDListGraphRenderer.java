package com.jalderia.erfsa.client.gui.pdlistgraph;

import org.jgraph.graph.VertexRenderer;

/**
 * The one renderer of all PD list vertices; the labels of PD and start cells are HTML, which the
 * label-based vertex renderer displays as such.
 */
public class PDListGraphRenderer extends VertexRenderer {

    /**
     * No behaviour of its own; all drawing comes from VertexRenderer.
     */
    private static final long serialVersionUID = 1L;
}
