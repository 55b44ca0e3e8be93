/*
 * Graph vertex that outlines a Q-time area. Its color comes from the area's criticality name: C1
 * is red, C2 and C4 are blue, and NONE or any unmatched name is gray. A titled PartialDashedBorder
 * marks only the sides flagged in the constructor. Fixed insets, a size group and a zero distance
 * to the next vertex are stored as attributes, and QTAreaVertexRenderer reads the insets. setEdges
 * rebuilds the border whenever the side flags change.
 */
package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.client.gui.util.PartialDashedBorder;
import com.jalderia.erfsa.serializables.mds.QTArea;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class QTAreaGraphCell extends DefaultGraphCell {
	
    private static final long serialVersionUID = 3718102992837558568L;
	private static final String SIZEGROUP = "PD"; // Vertices of same size group get width from biggest.
    private static final int DISTANCE_TO_NEXT = 0;
    
    public static final int DEFAULT_INSET_TOP_BOTTOM = 20;
    public static final int DEFAULT_INSET_LEFT_RIGHT = 10;
	public static final int SMALL_INSET_BOTTOM = 0;
	
	private QTArea qtArea;
        private Color color;
	/**
	 * Side flags in the order top, right, bottom, left, matching the argument order of
	 * PartialDashedBorder.
	 */
	private boolean[] edges = new boolean[4];

	public QTAreaGraphCell(QTArea qtArea, boolean top, boolean right, boolean bottom, boolean left) {
		
		super();
		
		this.qtArea = qtArea;
		
		this.edges[0] = top;
		this.edges[1] = right;
		this.edges[2] = bottom;
		this.edges[3] = left;
        
        try {
            // Enum.valueOf throws IllegalArgumentException for a name with no matching constant,
            // for example "C3", which then falls back to gray.
            this.color = CriticalityColors.valueOf(qtArea.getCriticality()).getColor();
        } catch (IllegalArgumentException ex) {
            this.color = Color.GRAY;
        }

		GraphConstants.setGroupOpaque(this.getAttributes(), true);
		GraphConstants.setEditable(this.getAttributes(), false);
		GraphConstants.setSelectable(this.getAttributes(), false);
                
		GraphConstants.setVerticalAlignment(this.getAttributes(), SwingConstants.TOP);
		GraphConstants.setHorizontalAlignment(this.getAttributes(), SwingConstants.LEFT);
        
        GraphConstants.setForeground(this.getAttributes(), this.color);

		ExtendedGraphConstants.setInsets(this.getAttributes(), 
				new Insets(DEFAULT_INSET_TOP_BOTTOM, DEFAULT_INSET_LEFT_RIGHT, DEFAULT_INSET_TOP_BOTTOM, DEFAULT_INSET_LEFT_RIGHT));
		ExtendedGraphConstants.setSizeGroup(this.getAttributes(), QTAreaGraphCell.SIZEGROUP);
		ExtendedGraphConstants.setDistanceToNext(this.getAttributes(), QTAreaGraphCell.DISTANCE_TO_NEXT);
		
		// setEdges applies the border to the attributes.
		this.setEdges(this.edges);
	}


	/**
	 * @return the qtArea
	 */
	public QTArea getQtArea() {
		return qtArea;
	}


	/**
	 * @return the color
	 */
	public Color getColor() {
		return color;
	}

    /**
     * Copies in both directions, so the stored flags change only through setEdges, which also
     * rebuilds the border.
     */
    public boolean[] getEdges() {
		return this.edges.clone();
	}

	/**
	 * Final because the constructor calls it. The array needs at least four entries, and the
	 * border title is the criticality text drawn in the area's color.
	 */
	public final void setEdges(boolean[] edges) {
		this.edges = edges.clone();
		
        GraphConstants.setBorder(this.getAttributes(), 
        		BorderFactory.createTitledBorder(
        				new PartialDashedBorder(this.color, 2, edges[0], edges[1], edges[2], edges[3]), 
        				this.qtArea.getCriticality(), 
        				TitledBorder.LEADING, 
        				TitledBorder.BELOW_TOP, 
        				null, 
        				this.color));
	}
	
	private enum CriticalityColors {
		C1(Color.RED),
		C2(Color.BLUE),
		C4(Color.BLUE),
		NONE(Color.GRAY);
		
		private Color color;
		
		CriticalityColors(Color color) {
			this.color = color;
		}

		/**
		 * @return the color
		 */
		public Color getColor() {
			return color;
		}
		
	}
}
