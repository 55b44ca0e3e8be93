package com.jalderia.erfsa.client.gui.pdlistgraph;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * Custom VertexView for our PDList graph.
 * <br>
 * Keeps a reference to a {@link PDListGraphRenderer} instance which is use for all cells.
 */
public class PDListVertexView extends VertexView 
{

	/** 
	 * this static reference allows access to the renderer components for all views
	 * one renderer component is able to display all cell types
	 */
	public static transient PDListGraphRenderer renderer = new PDListGraphRenderer();
	 
	/**
	 * Every view returns the one shared renderer, so rendering state must not be kept per cell in
	 * it.
	 */
	public PDListVertexView(Object cell) 
	{
		super(cell);
	}

	/**
	 * The same static renderer instance is returned for every cell type.
	 */
	@Override
	public CellViewRenderer getRenderer() 
	{
		return renderer;
	}

}
