package com.jalderia.erfsa.client.gui.pdlistgraph;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.tree.TreeNode;

import org.jgraph.JGraph;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;

/**
 * Lays out a PD list graph in four passes, each committed to the layout cache before the next
 * reads bounds back from the cell views.
 */
public class PDListLayoutAlgorithm extends JGraphLayoutAlgorithm
{
	// layout and routing constants
	public static final int PDDISTANCE_NEXT = 20;
	public static final int BRANCHDISTANCE_FIRST = 40;
	public static final int BRANCHDISTANCE_NEXT = 25;
	public static final int START_Y = 10;
	public static final int START_X = 20;
	
	/** largest bounds of all cells */
	protected Rectangle maxBounds = null;
	/** maximum depth of qt areas */
	protected int maxQTDepth = 0;
	


	@Override
	public void run(JGraph graph, Object[] dynamicCells, Object[] staticCells)
	{
		CellView[] selectedCellViews = graph.getGraphLayoutCache().getMapping(dynamicCells);
		
		// Order matters: widths must be final before centering, since centering uses each cell's
		// width, and vertical placement reads the bounds that centering stored.
		setWidthOfSizeGroups(graph, selectedCellViews);
		moveToCenterX(graph, selectedCellViews);
		layoutPDCells(graph, dynamicCells);
		layoutBranchRoutes(graph);
		// Runs last because it reads maxBounds and maxQTDepth, which are only set in
		// moveToCenterX.
		adjustQTAreas(graph);
	}


	/**
	 * 1st STEP (A): align all cells in each size group to the same width.
	 * 
	 * Iterates through all cells in size groups and manipulates their bounds attribute (width).
	 *  
	 * @param graph
	 * @param selectedCellViews
	 */
	protected void setWidthOfSizeGroups(JGraph graph, CellView[] selectedCellViews)
	{
		Map<Object, Map<String, Object>> viewMap = new Hashtable<Object, Map<String, Object>>();
		Map<String, Vector<CellView>> sizeGroups = GraphHelper.groupCellsByAttribute(selectedCellViews, "SIZEGROUP");

		for (String sizeGroup : sizeGroups.keySet())
		{
			Vector<CellView> group = sizeGroups.get(sizeGroup);
			CellView[] cellViews = new CellView[group.size()];
			group.copyInto(cellViews);

			// get maximum width and height for current size group (="block")
			Rectangle maxWH = GraphHelper.findMaximumBounds(graph, cellViews, true);

			for (CellView cellView : cellViews)
			{
				// create the bounds attribute using our calculated maximum width
				Rectangle2D rect = cellView.getBounds();
				// Coordinates are truncated to int, so fractional bounds lose their fraction here.
				Rectangle bounds = new Rectangle((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
				Object o = cellView.getCell();
				
				if (o instanceof PDStartGraphCell)
				{
					// Start cells may grow beyond the group maximum to fit their preferred size,
					// so they can end up wider than the rest of their group.
					bounds.width = Math.max((int) graph.getUI().getPreferredSize(graph, cellView).getWidth(), maxWH.width) + 5;
					bounds.height = Math.max((int) graph.getUI().getPreferredSize(graph, cellView).getHeight(), maxWH.height) + 3;
				}
				else
				{
					// some space is added so that the max bounds are wider than the cell's content
					bounds.width = maxWH.width + 5;
					bounds.height = maxWH.height + 3;
				}

				// and finally update the view
				Object cell = cellView.getCell();
				Map<String, Object> map = new Hashtable<String, Object>();
				GraphConstants.setBounds(map, bounds);

				viewMap.put(cell, map);
			}
		}

		// All size groups are committed in one edit, so cells not in any size group keep their
		// bounds.
		graph.getGraphLayoutCache().edit(viewMap, null, null, null);
	}

	
	/**
	 * 1st STEP (B): Move all cells horizontally so that they're centered and quick turns can be routed
	 * 
	 * @param graph
	 * @param selectedCellViews
	 */
	protected void moveToCenterX(JGraph graph, CellView[] selectedCellViews)
	{
		Map<Object, Map<String, Object>> viewMap = new Hashtable<Object, Map<String, Object>>();
		maxQTDepth = GraphHelper.getMaxQTDepth(graph);
		maxBounds = GraphHelper.findMaximumBounds(graph, selectedCellViews, false);
		
		//x is the horizontal center of the center line; therefore half of the width of the widest cell plus the space required on each side
		//is calculated
		int x = Math.round((maxBounds.width + 2 * maxQTDepth * 10) / 2) + START_X;

		for (CellView cellView : selectedCellViews)
		{
			Rectangle2D rect = (Rectangle2D) cellView.getBounds().clone();
			Rectangle bounds = new Rectangle((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
			// Every cell gets the same centre x, so narrower cells are indented symmetrically.
			bounds.x = (x - (int) Math.round(rect.getWidth() / 2));

			// and finally update the view
			Object cell = cellView.getCell();
			Map<String, Object> map = new Hashtable<String, Object>();
			GraphConstants.setBounds(map, bounds);

			viewMap.put(cell, map);
		}

		graph.getGraphLayoutCache().edit(viewMap, null, null, null);
	}
	
	
	/**
	 * 2nd STEP: Layout of PD Cell frames
	 * 
	 * @param graph
	 * @param dynamicCells
	 */
	protected void layoutPDCells(JGraph graph, Object[] dynamicCells)
	{
		Map<Object, Map<String, Object>> viewMap = new Hashtable<Object, Map<String, Object>>();
		Rectangle prevBounds = null;
		int posY = START_Y; //most top value
		// A negative value means the previous cell gave no distance to the next, so placement
		// falls back to the running posY.
		int distanceToNext = -1;

		for (Object o : dynamicCells)
		{
			if (o instanceof DefaultGraphCell)
			{
				CellView cellView = graph.getGraphLayoutCache().getMapping(o, false);
				// get cell bounds (x and width stay untouched)
				Rectangle2D rect = cellView.getBounds();
				Rectangle bounds = new Rectangle((int) rect.getX(), (int) rect.getY(), (int) rect.getWidth(), (int) rect.getHeight());
				
				// if more than one PD cell is available set new y value in relation to the previous one
				boolean isFirst = ExtendedGraphConstants.isFirst(cellView.getAllAttributes());
				// Cells flagged as first get an extra 10 pixels of gap above them.
				int offset = (isFirst) ? 10 : 0;

				if (prevBounds != null && distanceToNext >= 0)
				{
					//if we have other PD cells, set the y coordinate to where the previous PD ends + a user defined value
					bounds.y = prevBounds.y + distanceToNext + prevBounds.height + offset;
					posY += distanceToNext + bounds.height + offset;
				}
				//case where the quick turn area is defined after at least one PD
				else if (prevBounds != null && (o instanceof QTAreaGraphCell))
				{
					//place the area directly below the previous cell and enlarge it a bit
					bounds.y = prevBounds.y + prevBounds.height + offset;
					// Widening by 10 on each side keeps the area centred on the same x.
					bounds.x = bounds.x - 10;
					bounds.width = bounds.width + 20;
					bounds.height = bounds.height + 5;
					posY += bounds.height + offset;
				}
				else
				{
					bounds.y = posY + offset;
					// The offset is counted twice so the gap below a first cell matches the gap
					// above it.
					posY += bounds.height + PDDISTANCE_NEXT + 2 * offset;
				}

				Object cell = cellView.getCell();
				Map<String, Object> map = new Hashtable<String, Object>();
				GraphConstants.setBounds(map, bounds);

				viewMap.put(cell, map);
				
				prevBounds = bounds;
				// Read after placement so it applies to the cell that follows, not to this one.
				distanceToNext = ExtendedGraphConstants.getDistanceToNext(cellView.getAllAttributes());
			}
		}

		graph.getGraphLayoutCache().edit(viewMap, null, null, null);
	}


	/**
	 * 3rd STEP: Layout of Routes; Splits and joins are routed outside the PD frames
	 * 
	 * @param graph
	 */
	protected void layoutBranchRoutes(JGraph graph)
	{
		// branch routes are layouted at a specific x-position
		//Calculate x-position of routes which is the max. width of the areas + space for quick turn lines + the space up to center
		double x = 0;
		double y1 = 0;
		double y2 = 0;
		DefaultGraphCell splitNode = null;
		DefaultGraphCell mergeNode = null;
		Rectangle2D splitPoint = null;
		Rectangle2D mergePoint = null;
		DefaultGraphModel dgm = (DefaultGraphModel) graph.getModel();

		for (Object o : DefaultGraphModel.getDescendants(dgm, dgm.getRoots().toArray()))
		{
			// only branch edges are routed
			if (!(o instanceof ChildBranchEdge)) continue;

			ChildBranchEdge childBranchEdge = (ChildBranchEdge) o;
			EdgeView edgeView = (EdgeView) graph.getGraphLayoutCache().getMapping(childBranchEdge, false);
			
			// compute centerline of branch to layout this specific branchedge
			if ((splitNode == null && childBranchEdge.getSource() != null) ||
					(childBranchEdge.getSource() != null && (DefaultGraphCell) ((DefaultPort) childBranchEdge.getSource()).getParent() != splitNode))
			{
				// a new split cell: start the routes again at the right of all cells
				splitNode = (DefaultGraphCell) ((DefaultPort) childBranchEdge.getSource()).getParent();
				CellView parentView = graph.getGraphLayoutCache().getMapping(splitNode, false);
				Rectangle2D parentPoint = GraphConstants.getBounds(parentView.getAllAttributes());
				
				splitPoint = parentPoint;
				
				if(maxBounds == null)
				{
					// Falls back to the split cell's own width if centering has not yet run.
					x = parentPoint.getWidth();
				}
				else
				{
					x = maxBounds.getWidth();
				}
				
				// Routes start right of the widest cell plus the quick turn margins on both sides,
				// so they never cross the frames.
				x = x + 2 * maxQTDepth * 10;
				x = x + BRANCHDISTANCE_FIRST;
				y1 = parentPoint.getCenterY();
			}

			if ((mergeNode == null && childBranchEdge.getTarget() != null) ||
					(childBranchEdge.getTarget() != null && (DefaultGraphCell) ((DefaultPort) childBranchEdge.getTarget()).getParent() != mergeNode))
			{
				mergeNode = (DefaultGraphCell) ((DefaultPort) childBranchEdge.getTarget()).getParent();
				CellView parentView = graph.getGraphLayoutCache().getMapping(mergeNode, false);
				Rectangle2D parentPoint = GraphConstants.getBounds(parentView.getAllAttributes());
				
				mergePoint = parentPoint;
				y2 = parentPoint.getCenterY();
				
				//Case where split and merge are the same cell, therefore the edge has to be moved up or down so 
				//that both ends do not meet in one point
				if(mergeNode == splitNode)
				{
					// Separates the two ends by 12 pixels when an edge leaves and re-enters the
					// same cell.
					y1 = y1 - 6;
					y2 = y2 + 6;
				}
			}


			AttributeMap attributes = edgeView.getAllAttributes();
			List<Point> newPoints = new ArrayList<Point>();
			
			if (splitPoint != null)
			{
				// The end points use the cell's top-left corner, not its centre; the routing
				// decides the final attachment.
				newPoints.add(new Point((int) splitPoint.getX(), (int) splitPoint.getY()));
			}

			newPoints.add(new Point((int) x, (int) y1));
			newPoints.add(new Point((int) x, (int) y2));

			if (mergePoint != null)
			{
				newPoints.add(new Point((int) mergePoint.getX(), (int) mergePoint.getY()));
			}

			//set the routing points of the edge
			GraphConstants.setPoints(edgeView.getAllAttributes(), newPoints);
			
			//Set the label on the edge on the correct place based on the label width 
			int labelWidth = getLabelWidth(childBranchEdge);
			// The label is centred vertically between the two ends and sits 5 pixels right of the
			// vertical segment.
			GraphConstants.setLabelPosition(attributes, new Point((int) x + 5 + labelWidth / 2, (int) (y1 + (y2 - y1) / 2.0)));
			
			//Create special routing
			setAttributesRouting(attributes);
			GraphConstants.setBendable(attributes, true);
			
			//Assign to edge
			childBranchEdge.setAttributes(attributes);

			// the next route is placed right of this one, leaving room for the label
			x = x + (labelWidth > 0 ? labelWidth + 10 : BRANCHDISTANCE_NEXT);
		}
	}


	/**
	 * Sets a loop routing on the given edge attributes.
	 * 
	 * @param attributes
	 */
	protected void setAttributesRouting(AttributeMap attributes)
	{
		// The Throwable catch covers a LoopRouting lacking route(GraphLayoutCache, EdgeView) at
		// run time; the fallback keeps the default routing.
		try
		{
			GraphConstants.setRouting(attributes, new DefaultEdge.LoopRouting()
			{
				private static final long serialVersionUID = -2927328854094627917L;


				@Override
				public List route(GraphLayoutCache cache, EdgeView edge)
				{
					return routeEdge(cache, edge);
				}


				protected int getLoopStyle()
				{
					return 11;
				}
			});
		}
		catch (Throwable t)
		{
			// fallback for jgraph versions without route(GraphLayoutCache, EdgeView)
			GraphConstants.setRouting(attributes, new DefaultEdge.LoopRouting()
			{
				private static final long serialVersionUID = -1077723452050000105L;


				protected int getLoopStyle()
				{
					return 11;
				}
			});
		}
	}


	/**
	 * Computes the preferred width of the label of the given branch edge.
	 * 
	 * @param myChildBranchEdge
	 * @return
	 */
	protected int getLabelWidth(ChildBranchEdge myChildBranchEdge)
	{
		JLabel tstLabel;

		if (myChildBranchEdge.sml != null && myChildBranchEdge.sml.getLotname() != null)
		{
			tstLabel = new JLabel(myChildBranchEdge.sml.getLotname());
		}
		else
		{
			// With no lot name, a two-character sample text still gives a non-zero width.
			tstLabel = new JLabel("AA");
		}

		int labelWidth = tstLabel.getPreferredSize().width;

		return labelWidth;
	}


	/**
	 * 4th STEP (=last step):
	 * Since the layout engine only sums up the child cells and then adds the user defined insets, the layout isn't entirely correct yet. There may either
	 * be a lot of space between the last child and the bottom inset margin, or there may be too little space if the last child has a negative offset.
	 * Furthermore, QT Areas that consist of only one or more SplitMerge cells need additional space on both sides because in this case it cannot rely on
	 * help from the child areas.
	 * This step is needed to set the insets of all QT areas accordingly to both conditions: preventing too large bottom insets and providing enough space
	 * of SplitMerge-Only QT areas.
	 * 
	 * @param graph
	 */
	protected void adjustQTAreas(JGraph graph)
	{
		Map<Object, Map<String, Object>> viewMap = new Hashtable<Object, Map<String, Object>>();
		DefaultGraphModel dgm = (DefaultGraphModel) graph.getModel();
		
		for (Object o : DefaultGraphModel.getDescendants(dgm, dgm.getRoots().toArray()))
		{
			// only QT areas are adjusted
			if (!(o instanceof QTAreaGraphCell)) continue;
			
			QTAreaGraphCell qtCell = (QTAreaGraphCell) o;
			int childCount = qtCell.getChildCount();

			// Empty areas are skipped; getLastChild below needs at least one child.
			if (childCount == 0) continue;
			
			Map<String, Object> map = new Hashtable<String, Object>();
			TreeNode last = qtCell.getLastChild();
			Insets insets = new Insets(20, 10, 20, 10);
			// compute bottom inset attribute
			
			// QT areas ending in SMCell or QTArea cells have no bottom offset
			// QT Areas ending in any other child cell get the default margin 
			if (last instanceof SplitMergeGraphCell || last instanceof QTAreaGraphCell)
			{
				// An area ending in a split/merge or a nested area gets no bottom margin, since
				// the nested element already provides spacing.
				insets.bottom = 0;
			}

			// if a QT Area holds ONLY SplitMerge cells, additional space is required on both sides to assure a minimum offset
			boolean onlySMCells = true;
			for (Object child : qtCell.getChildren())
			{
				if (!(child instanceof SplitMergeGraphCell))
				{
					onlySMCells = false;
					break;
				}
			}
			
			if (onlySMCells)
			{
				// Only the last child's width is used, on the assumption that all split/merge
				// cells in the area share a width.
				CellView childView = graph.getGraphLayoutCache().getMapping(last, false);
				Rectangle2D bounds = GraphConstants.getBounds(childView.getAllAttributes());
				int smWidth = (int) bounds.getWidth();
				
				// Pads each side by half the width difference so the area matches the widest cell;
				// e.g. 200 and 120 add 40 per side. Needs maxBounds, so moveToCenterX must run
				// first.
				insets.left += ((maxBounds.width - smWidth) / 2);
				insets.right += ((maxBounds.width - smWidth) / 2);
			}
			
			// set the new view attributes
			ExtendedGraphConstants.setInsets(map, insets);
			viewMap.put(qtCell, map);
		}
		
		graph.getGraphLayoutCache().edit(viewMap, null, null, null);
	}
	
	
}
