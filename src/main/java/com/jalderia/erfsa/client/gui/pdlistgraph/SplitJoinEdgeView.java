/*
 * Edge view whose point lookups return null for any index outside the stored point list instead of
 * passing that index to the superclass.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.awt.geom.Point2D;

import org.jgraph.graph.EdgeView;

public class SplitJoinEdgeView extends EdgeView {

	private static final long serialVersionUID = 1334409813644340349L;

	/**
     * Constructs a SplitJoinEdgeView
     * @param cell the Object to base the EdgeView on.
     */
    public SplitJoinEdgeView(Object cell) {
        super(cell);
    }
    
    @Override
    public Point2D getPoint(int index) {
        // getPoint also treats a missing point list as out of range and returns null.
        if (points != null && index >= 0 && index < points.size())
            	return super.getPoint(index);
            else
            	return null;
    }

    @Override
    protected Point2D getPointLocation(int index) {
    	if (index >= 0 && index < points.size()) {
    		return super.getPointLocation(index);
    	} else {
    		return null;
    	}
    }
}
