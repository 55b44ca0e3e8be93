package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.GraphModel;

/**
 * Graph helpers of the older JGraph layout add-on that JGraph 5.13 no longer has.
 */
public class JGraphUtilities {

    /**
     * Static helpers only, so the class is never instantiated.
     */
    private JGraphUtilities() {
    }

    /**
     * The vertices among the cells: cells that are neither edges nor ports, in the given order.
     */
    public static Object[] getVertices(GraphModel model, Object[] cells) {
        List<Object> vertices = new ArrayList<Object>();
        for (Object cell : cells) {
            // Null entries are skipped. Any cell the model reports as neither edge nor port counts
            // as a vertex.
            if (cell != null && !model.isEdge(cell) && !model.isPort(cell)) {
                vertices.add(cell);
            }
        }
        return vertices.toArray();
    }
}
