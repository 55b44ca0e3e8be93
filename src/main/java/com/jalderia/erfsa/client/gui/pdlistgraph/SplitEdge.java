/*
 * Defines a fixed, non-interactive edge from a split cell to a branch cell, whose path is computed
 * from the bounds of the two end cells instead of stored route points. The constructor locks the
 * edge's attributes and installs an anonymous routing whose route method forwards to routeEdge.
 * Each routing pass therefore recomputes the same four-point path from wherever the cells
 * currently sit.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Represents the split from PD to another cell, but without route points !
 * The edge is rendered with a fixed route (four points).
 *
 */
public class SplitEdge extends DefaultEdge {

	private static final long serialVersionUID = 2181928787949260940L;

	/**
     * Constructs a SplitEdge
     */
    public SplitEdge() {
        // Labels, editing, moving, resizing, bending and disconnecting are all switched off, so
        // the user cannot alter the computed path.
        GraphConstants.setLabelEnabled(this.getAttributes(), false);
        GraphConstants.setEditable(this.getAttributes(), false);
        GraphConstants.setMoveable(this.getAttributes(), false);
        GraphConstants.setSizeable(this.getAttributes(), false);
        GraphConstants.setBendable(this.getAttributes(), false);
        GraphConstants.setDisconnectable(this.getAttributes(), false);
        GraphConstants.setLineEnd(this.getAttributes(), 4);
        // instantiate our Routing and set it, which draws the three lines for the split edge
		GraphConstants.setRouting(this.getAttributes(), new DefaultEdge.DefaultRouting() 
		{
			private static final long serialVersionUID = -6806001267857245675L;

			@Override
			public List<? extends Object>  route(GraphLayoutCache cache, EdgeView edge) {
				return routeEdge(cache,edge);
			};
			
			@Override
			protected int getLoopStyle() {
				return 11;
			}
			
			@Override
			public int getPreferredLineStyle(EdgeView edge) {
				return getEdgeStyle();
			}

			// Builds the path: up 16 pixels from the top centre of the source, across to the
			// target's centre x at that height, then down to the target's top edge. Example:
			// source bounds x=100, y=200, width 40 and a target with centre x 300 and top 260 give
			// (120,200), (120,184), (300,184), (300,260).
			@Override
			protected List<? extends Object> routeEdge(GraphLayoutCache cache, EdgeView edge) {
				CellView splitCellView = GraphHelper.getSourceCellView(edge);
				CellView firstBranchCellView = GraphHelper.getTargetCellView(edge);
				// Without both end views there is nothing to anchor the path to, so null is
				// returned instead of points.
				if (splitCellView == null || firstBranchCellView == null) {
					return null;
				}
				Rectangle2D splitPoint = GraphConstants.getBounds(splitCellView.getAllAttributes());
				Rectangle2D firstBranchPoint = GraphConstants.getBounds(firstBranchCellView.getAllAttributes());
				List<Point> newPoints = new ArrayList<Point>();
				// The casts truncate coordinates to int, so fractional bounds lose their fraction.
				newPoints.add(new Point((int)splitPoint.getCenterX(), (int)splitPoint.getY()));
				newPoints.add(new Point((int)splitPoint.getCenterX(), (int)splitPoint.getY()-16));
				newPoints.add(new Point((int)firstBranchPoint.getCenterX(), (int)splitPoint.getY()-16));
				newPoints.add(new Point((int)firstBranchPoint.getCenterX(), (int)firstBranchPoint.getY()));
				return newPoints;
			}
		});
    }


}
