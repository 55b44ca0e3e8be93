// Stand-in for the portal's wrap layout (maker's portal framework, not available): a FlowLayout
// whose preferred size wraps the components into as many rows as the container's width needs.
package com.jalderia.fabgui.portal.gui.style;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class WrapLayout extends FlowLayout {

	private static final long serialVersionUID = 1L;

	public WrapLayout() {
		super();
	}

	@Override
	public Dimension preferredLayoutSize(Container target) {
		return wrappedSize(target, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container target) {
		Dimension d = wrappedSize(target, false);
		// one pixel narrower than needed, so that a shrinking parent can make the rows wrap
		d.width -= getHgap() + 1;
		return d;
	}

	private Dimension wrappedSize(Container target, boolean preferred) {
		synchronized (target.getTreeLock()) {
			// the width available: the first ancestor that has been laid out
			Container c = target;
			while (c.getWidth() == 0 && c.getParent() != null) {
				c = c.getParent();
			}
			int width = c.getWidth() == 0 ? Integer.MAX_VALUE : c.getWidth();
			Insets insets = target.getInsets();
			int hgap = getHgap();
			int vgap = getVgap();
			int maxRow = width - insets.left - insets.right - 2 * hgap;

			Dimension total = new Dimension(0, 0);
			int rowWidth = 0;
			int rowHeight = 0;
			for (Component m : target.getComponents()) {
				if (!m.isVisible()) {
					continue;
				}
				Dimension d = preferred ? m.getPreferredSize() : m.getMinimumSize();
				if (rowWidth > 0 && rowWidth + hgap + d.width > maxRow) {
					addRow(total, rowWidth, rowHeight, vgap);
					rowWidth = 0;
					rowHeight = 0;
				}
				rowWidth += (rowWidth > 0 ? hgap : 0) + d.width;
				rowHeight = Math.max(rowHeight, d.height);
			}
			addRow(total, rowWidth, rowHeight, vgap);
			total.width += insets.left + insets.right + 2 * hgap;
			total.height += insets.top + insets.bottom + 2 * vgap;
			return total;
		}
	}

	private static void addRow(Dimension total, int rowWidth, int rowHeight, int vgap) {
		total.width = Math.max(total.width, rowWidth);
		if (total.height > 0) {
			total.height += vgap;
		}
		total.height += rowHeight;
	}
}
