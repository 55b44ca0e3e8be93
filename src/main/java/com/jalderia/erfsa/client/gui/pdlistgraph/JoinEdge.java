/*
 * Edge from a branch's last cell to its join cell. It cannot be edited, moved, resized, bent or
 * disconnected, and carries no label. Its routing runs down from the source's bottom centre, then
 * across, then into the join cell's right side, passing below any cell in the way.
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

public class JoinEdge extends DefaultEdge {

    private static final long serialVersionUID = 7375009627600280229L;

    public JoinEdge() {
        super();

        GraphConstants.setLabelEnabled(getAttributes(), false);
        GraphConstants.setEditable(getAttributes(), false);
        GraphConstants.setMoveable(getAttributes(), false);
        GraphConstants.setSizeable(getAttributes(), false);
        GraphConstants.setBendable(getAttributes(), false);
        GraphConstants.setDisconnectable(getAttributes(), false);
        GraphConstants.setLineEnd(getAttributes(), 4);

        GraphConstants.setRouting(getAttributes(), new DefaultEdge.DefaultRouting() {

            private static final long serialVersionUID = -6806001267857245675L;

            public List<? extends Object> route(GraphLayoutCache cache, EdgeView edge) {
                return routeEdge(cache, edge);
            }
            
            protected int getLoopStyle() {
                return 11;
            }

            public int getPreferredLineStyle(EdgeView edge) {
                return getEdgeStyle();
            }
            
            // Returns null when either end view cannot be resolved.
            protected List<? extends Object> routeEdge(GraphLayoutCache cache, EdgeView edge) {
                CellView lastBranchCellView = GraphHelper.getSourceCellView(edge);
                CellView joinCellView = GraphHelper.getTargetCellView(edge);

                if (lastBranchCellView != null && joinCellView != null) {
                    Rectangle2D lastBranchPoint = GraphConstants.getBounds(lastBranchCellView.getAllAttributes());
                    Rectangle2D joinPoint = GraphConstants.getBounds(joinCellView.getAllAttributes());

                    List<Point> newPoints = new ArrayList<Point>();
                    newPoints.add(new Point((int) lastBranchPoint.getCenterX(), (int) lastBranchPoint.getMaxY()));

                    int x1 = (int) lastBranchPoint.getCenterX();
                    int x2 = (int) joinPoint.getMaxX();
                    
                    // The horizontal run is at the join's vertical centre or at least 40 below the
                    // source's centre, whichever is lower. For example, a source centre of 100 and
                    // a join centre of 300 give 300. A join centre of 120 gives 140.
                    int y = Math.max((int) joinPoint.getCenterY(), (int) lastBranchPoint.getCenterY() + 40);

                    CellView intersection = GraphHelper.findIntersectingCellView(cache, x1, x2, y);
                    if (intersection == null) {
                        newPoints.add(new Point(x1, y));
                        // When the run lies below the join's centre, the path goes 25 past the
                        // join's right edge, climbs to its centre, then enters from the right.
                        // When they are level, it runs straight in.
                        if (joinPoint.getCenterY() < y) {
                            newPoints.add(new Point((int) joinPoint.getMaxX() + 25, y));
                            newPoints.add(new Point((int) joinPoint.getMaxX() + 25, (int) joinPoint.getCenterY()));
                        }
                        newPoints.add(new Point(x2, (int) joinPoint.getCenterY()));
                    } else {
                        Rectangle2D intersectionBounds = GraphConstants.getBounds(intersection.getAllAttributes());
                        int y2 = (int) intersectionBounds.getMaxY() + 10;
                        newPoints.add(new Point(x1, y2));
                        newPoints.add(new Point(x2 + 25, y2));
                        newPoints.add(new Point(x2 + 25, (int) joinPoint.getCenterY()));
                        newPoints.add(new Point(x2, (int) joinPoint.getCenterY()));
                    }

                    return newPoints;

                }
                return null;
            }

        });

    }

}
