package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;

import java.awt.Color;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * Represents a split or merge from a parent erf-area.
 *
 */
public class SplitMergeGraphCell extends DefaultGraphCell {

	private static final long serialVersionUID = 1273094598500186609L;
	/**
	 * The light color marks a split, or a cell that is both split and merge; the dark color marks
	 * a merge seen from its PD.
	 */
	public static final Color COL_SPLIT = new Color(160, 190, 222);
	public static final Color COL_MERGE = new Color(62, 117, 179);

	SplitMerge sm;
	PD pd;
	PDListMgr mgr;

	/**
	 * Constructs a new SplitMergeGraphCell from the SplitMerge {@code sm}
	 * which is seen from the parent PD {@code pd} which should be also the one
	 * and only parent PD of the erf-area {@code pd.getParent()}.
	 * @param sm the SplitMerge
	 * @param pd the PD this SplitMergeGraphCell belongs to
	 */
	public SplitMergeGraphCell(SplitMerge sm, PD pd, PDListMgr mgr) {
		super();
		this.sm = sm;
		this.pd = pd;
		this.mgr = mgr;
		// add default properties
		ExtendedGraphConstants.setDistanceToNext(this.getAttributes(), 0);
		ExtendedGraphConstants.setSizeGroup(this.getAttributes(),"SM");
		GraphConstants.setEditable(this.getAttributes(), false);
		GraphConstants.setOpaque(this.getAttributes(), true);
		// set color according to flows
		Color c = GraphConstants.getBackground(this.getAttributes());
		String text = "";
		// Identity comparison: when split and merge are the same PD, both labels are shown and the
		// split color wins. If pd is neither, the label stays empty and the current background is
		// kept.
		if (sm.getSplitPD() == sm.getMergePD()) {
			// both are possible !
			c = COL_SPLIT;
			text = "S M";
		} else if (sm.getSplitPD() == pd) {
			c = COL_SPLIT;
			text = "S";
		} else if (sm.getMergePD() == pd) {
			c = COL_MERGE;
			text = "M";
		}
		this.setUserObject(text);
		GraphConstants.setBackground(this.getAttributes(), c);
		// set color of border in order to mark hold-flag when it is set
		Color c_border = Color.black;
		// The red border appears only on the split side, so the merge-side cell of a held split
		// keeps a black border.
		if ((sm.getSplitPD() == pd) && sm.getHoldflag()) {
			c_border = Color.red;
		}
		GraphConstants.setBorderColor(this.getAttributes(), c_border);
		// add a default port and set it parent of this vertex
		DefaultPort port = new DefaultPort();
		// Edges connect through this port, which is why the vertex needs its own child port.
		this.add(port);
		port.setParent(this);
	}
	
	/**
	 * Changes the shared SplitMerge model, not only the border; other cells showing the same sm
	 * are not redrawn from here.
	 */
	public void setHoldflag(boolean b) {
		sm.setHoldflag(b);
		// set color of border in order to mark hold-flag when it is set
		Color c_border = Color.black;
		if ((sm.getSplitPD() == pd) && b) {
			c_border = Color.red;
		}
		GraphConstants.setBorderColor(this.getAttributes(), c_border);
	}

	public PD getPD() {
		return pd;
	}
	
	public PDListMgr getMgr() {
		return mgr;
	}

	public SplitMerge getSM() {
		return sm;
	}


}
