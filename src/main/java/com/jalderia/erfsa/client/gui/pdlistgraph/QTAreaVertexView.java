/*
 * Draws an area vertex with one renderer shared by all instances and recomputes the group
 * rectangle around its children with padding on each side. getRenderer returns the static
 * renderer. updateGroupBounds filters the child views, joins their bounds into one rectangle and
 * widens it by the insets stored in the cell's attributes.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jgraph.components.labels.MultiLineVertexView;

import java.awt.Insets;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphConstants;

class QTAreaVertexView extends MultiLineVertexView {

	private static final long serialVersionUID = -15100939677666811L;

	/**
	 * Because this field is static, every instance of this view paints through the same renderer
	 * object.
	 */
	public static transient QTAreaVertexRenderer qtAreaRenderer = new QTAreaVertexRenderer();

	
    /**
     * Constructs a VertexView object.
     *
     * @param cell  the model object this view is will represent.
     */
    public QTAreaVertexView(Object cell) {
        super(cell);
    }
	
    /**
     * Returns the renderer instance for this view.
     */
    @Override
    public CellViewRenderer getRenderer() {
		return qtAreaRenderer;
    }

    /**
     * Updates the rectangle in which all children are bounded in the local view  
     * coordinates, without transformations.
     */
    @Override
    protected void updateGroupBounds() {
    	CellView[] childViewsArray = getChildViews();
    	LinkedList<CellView> result = new LinkedList<CellView>();    	
        for (int i=0; i<childViewsArray.length; i++) {
        	if (includeInGroupBounds(childViewsArray[i])) {
        		result.add(childViewsArray[i]);
        	}
        }
        // The filtered list is copied into an array of exactly its size, because getBounds takes
        // an array of views.
        childViewsArray = new CellView[result.size()];
        result.toArray(childViewsArray);
        Rectangle2D r = getBounds(childViewsArray);
        // A single inset from the attributes pads all four sides, unless an Insets value is
        // present, which then sets each side separately.
        int top = GraphConstants.getInset(getAllAttributes());
        int right = top;
        int bottom = top;
        int left = top;
        Insets insets = ExtendedGraphConstants.getInsets(getAllAttributes());
        if (insets != null) {
            top = insets.top;
            right = insets.right;
            bottom = insets.bottom;
            left = insets.left;
        }
        // Example: children spanning (10,20,100,50) with inset 5 give (5,15,110,60), and Insets of
        // top 2, left 3, bottom 4, right 5 give (7,18,108,56). A null union leaves groupBounds
        // null.
        if (r != null)
            r.setFrame(r.getX() - left, r.getY() - top, r.getWidth() + left
                    + right, r.getHeight() + top + bottom);
        groupBounds = r;
    }
}
