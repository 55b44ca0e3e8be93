/*
 * Renders each tree node as plain text on a DefaultTreeCellRenderer whose icons are cleared, and
 * gives unselected rows alternating backgrounds. The node type picks the text: experiment data
 * gives its spec and product fields, a branch node its name, a PD query its ERF PD ID, and a
 * context query its equipment. The same text is also set as the tooltip.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;

public class RmsQueryResultTreeCellRenderer implements TreeCellRenderer {
	private DefaultTreeCellRenderer delegate = new DefaultTreeCellRenderer();
	/**
	 * Both colors are read once, each from a default AlternateRowHighlighter.
	 */
	private Color evenRowBackground = new AlternateRowHighlighter().getEvenRowBackground();
	private Color oddRowBackground = new AlternateRowHighlighter().getOddRowBackground();

	public RmsQueryResultTreeCellRenderer() {
		// With all three icons set to null, rows show only text.
		delegate.setLeafIcon(null);
		delegate.setClosedIcon(null);
		delegate.setOpenIcon(null);
	}

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
		boolean expanded, boolean leaf, int row, boolean hasFocus) {
		String renderedValue = null;
		// Any other node type leaves renderedValue null, and null is passed to the delegate.
		if (value instanceof RmsExperimentData) {
			renderedValue = render((RmsExperimentData) value);
		} else if (value instanceof RmsQueryResultTreeTableModel.BranchNode) {
			renderedValue = render((RmsQueryResultTreeTableModel.BranchNode) value);
		} else if (value instanceof RmsPDQuery) {
			renderedValue = render((RmsPDQuery) value);
		} else if (value instanceof RmsContextQuery) {
			renderedValue = render((RmsContextQuery) value);
		}
		// DefaultTreeCellRenderer returns itself, so one label serves every row, and each call
		// must reset its opacity and background.
		Component c = delegate.getTreeCellRendererComponent(tree, renderedValue, selected, expanded, leaf, row,
			hasFocus);

		// unselected rows get alternating background colors
		if (selected) {
			((DefaultTreeCellRenderer) c).setOpaque(false);
		} else {
			((DefaultTreeCellRenderer) c).setOpaque(true);
			// Row parity picks the color, so row 3 gets evenRowBackground and row 4 gets
			// oddRowBackground.
			c.setBackground((row & 1) == 1 ? evenRowBackground : oddRowBackground);
		}
		((JComponent) c).setToolTipText(renderedValue);
		return c;
	}

	private String render(RmsExperimentData value) {
		// A blank spec ID gives "Experiment[P, G, T]", while spec "S1" at revision "2" gives
		// "S1/2[P, G, T]".
		String name =
			StringUtils.isBlank(value.getSpecId()) ? "Experiment" : value.getSpecId() + "/" + value.getSpecRevision();
		return String.format("%s[%s, %s, %s]", name, value.getProduct(), value.getProductGroup(),
			value.getTechnology());
	}

	private String render(RmsQueryResultTreeTableModel.BranchNode value) {
		return value.getName();
	}

	private String render(RmsPDQuery value) {
		return value.getErfPDID();
	}

	private String render(RmsContextQuery value) {
		return value.getEquipment();
	}
}
