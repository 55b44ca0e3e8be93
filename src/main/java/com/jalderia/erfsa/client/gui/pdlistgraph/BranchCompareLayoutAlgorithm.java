package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.awt.Rectangle;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.GraphConstants;

/**
 * Lays out the visible branches side by side, one column per branch in the order the branches
 * first appear among the cells (the main route first), the cells of a branch top-down in their
 * order. Branches that are not visible get no column.
 */
public class BranchCompareLayoutAlgorithm extends JGraphLayoutAlgorithm {

    private static final int START_X = 10;
    private static final int START_Y = 10;
    private static final int DISTANCE_X = 40;
    private static final int DISTANCE_Y = 20;

    private final Set<String> visibleBranches;

    public BranchCompareLayoutAlgorithm(Set<String> visibleBranches) {
        this.visibleBranches = visibleBranches;
    }

    @Override
    public void run(JGraph graph, Object[] dynamicCells, Object[] staticCells) {
        CellView[] views = graph.getGraphLayoutCache().getMapping(dynamicCells);
        // Columns follow the iteration order of this map.
        Map<String, Vector<CellView>> branches = GraphHelper.groupCellsByAttribute(views, ExtendedGraphConstants.BRANCH);
        Rectangle max = GraphHelper.findMaximumBounds(graph, views, false);
        // Every cell gets the same size: the largest bounds plus 5 pixels wide and 3 high.
        int width = max.width + 5;
        int height = max.height + 3;

        Map<Object, Map<String, Object>> viewMap = new Hashtable<Object, Map<String, Object>>();
        int x = START_X;
        // With a width of 100 the columns start at x 10, 150 and 290.
        for (Map.Entry<String, Vector<CellView>> branch : branches.entrySet()) {
            if (!visibleBranches.contains(branch.getKey())) {
                continue;
            }
            int y = START_Y;
            for (CellView view : branch.getValue()) {
                Map<String, Object> map = new Hashtable<String, Object>();
                GraphConstants.setBounds(map, new Rectangle(x, y, width, height));
                viewMap.put(view.getCell(), map);
                // With a height of 30 the cells of a column start at y 10, 60 and 110.
                y += height + DISTANCE_Y;
            }
            x += width + DISTANCE_X;
        }
        // All new bounds are applied in one edit of the layout cache.
        graph.getGraphLayoutCache().edit(viewMap, null, null, null);
    }
}
