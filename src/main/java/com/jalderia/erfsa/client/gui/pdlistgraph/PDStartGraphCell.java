package com.jalderia.erfsa.client.gui.pdlistgraph;

import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.util.HTMLUtils;
import com.jalderia.erfsa.util.Helper;

import java.awt.Color;

import javax.swing.BorderFactory;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/** QuickTurn Component representing parent design areas */
public class PDStartGraphCell extends DefaultGraphCell
{

	private static final long serialVersionUID = 7867934550735697620L;
	private static final Color fgColor = new Color(0, 128, 128);

	/** {@link SplitMergeLot} reference - may be the parent PD lot */
	protected SplitMergeLot sml;
	/** this {@link PDListMgr} instance */
	protected PDListMgr mgr;

	
	public PDStartGraphCell(SplitMergeLot sml, PDListMgr mgr)
	{
		super();

		this.sml = sml;
		this.mgr = mgr;

		// The label is HTML so the two lines can be centred within a JLabel-based renderer.
		StringBuilder name = new StringBuilder("<html><center>");
		// we use HTML to display more than one text line, where each line can have its own alignment
		
		// text color is always teal
		name.append("<font color=\"");
		// Formats the colour as a hex colour string for the font tag, e.g. (0,128,128) gives
		// #008080.
		name.append(String.format("#%02x%02x%02x", fgColor.getRed(), fgColor.getGreen(), fgColor.getBlue()));
		name.append("\">");
		
		// lots with an editable PD list show lot name and description, otherwise the main PD is shown
		boolean isChild = sml.getPDList().mayEditPDList();
		
		if (isChild)
		{
			// The lot name is appended unescaped, unlike the description.
			name.append(sml.getLotname());
			
			// Lot description in second line
			name.append("<br>");
			if (Helper.isStrBlank(sml.getLotDescription()))
			{
				// empty placeholder in order to maintain a 2-line display for all boxes
				name.append("&nbsp;");
			}
			else
			{
				name.append(HTMLUtils.escape(sml.getLotDescription()));
			}
		}
		else
		{
			name.append(mgr.getErfAreas().getMainPD());
			// The nbsp keeps a second line, so every box keeps the same two-line height.
			name.append("<br>&nbsp;");
		}
		name.append("</font>"); // close tag for above font-color tag
		
		name.append("</center></html>"); // finally close all HTML tags
		
		userObject = name.toString();
		
		// style attributes
		GraphConstants.setBorder(getAttributes(), BorderFactory.createEmptyBorder());
		GraphConstants.setEditable(getAttributes(), false);
		// All start cells share the PD size group, so step one of the layout gives them a common
		// width.
		ExtendedGraphConstants.setSizeGroup(getAttributes(), "PD");
		// Marks the cell as first, which makes the layout add 10 pixels of extra gap around it.
		ExtendedGraphConstants.setFirst(getAttributes(), true);		
		GraphConstants.setBorderColor(getAttributes(), Color.black);
		
		DefaultPort port = new DefaultPort();

		add(port);
		// The port is the anchor for branch edges; the layout finds the split cell through the
		// port's parent.
		port.setParent(this);
	}


	public SplitMergeLot getSplitMergeLot()
	{
		return sml;
	}


	public boolean isParentBranchVisible()
	{
		// True only when the lot appears in the manager's ERF areas.
		return (mgr.getErfAreas().indexOf(sml) >= 0);
	}

}
