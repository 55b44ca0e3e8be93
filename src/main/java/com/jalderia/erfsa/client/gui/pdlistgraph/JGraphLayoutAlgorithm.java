package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jgraph.JGraph;

/**
 * Base of the graph layouts (the layout base of the older JGraph layout add-on, which JGraph 5.13
 * no longer has): a layout moves the dynamic cells and leaves the static ones where they are.
 */
public abstract class JGraphLayoutAlgorithm {

    /**
     * Implementations place dynamicCells and must leave staticCells where they are.
     */
    public abstract void run(JGraph graph, Object[] dynamicCells, Object[] staticCells);

    /**
     * Runs the layout on the given cells; all other vertices of the graph are static.
     */
    public static void applyLayout(JGraph graph, JGraphLayoutAlgorithm layout, Object[] cells) {
        List<Object> dynamic = Arrays.asList(cells);
        List<Object> statics = new ArrayList<Object>();
        for (Object vertex : JGraphUtilities.getVertices(graph.getModel(), graph.getDescendants(graph.getRoots()))) {
            // Matching uses equals() with a linear search for each vertex, so the cost grows with
            // vertices times cells.
            if (!dynamic.contains(vertex)) {
                statics.add(vertex);
            }
        }
        // The caller's array is passed on as given, so the layout sees the cells in the caller's
        // order.
        layout.run(graph, cells, statics.toArray());
    }
}
