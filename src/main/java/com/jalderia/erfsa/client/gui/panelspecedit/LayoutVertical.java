/*
 * Layout manager that stacks the visible children top-down at the container's full inner width,
 * hgap from each side and vgap apart, each child at its preferred height. The preferred and
 * minimum sizes share one computation. layoutContainer adds vgap between children the same way, so
 * a container given its preferred height fits all of them exactly.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top-down, each at its preferred height and the full width of the
 * container, hgap pixels from the left and right border and vgap pixels apart.
 */
public class LayoutVertical implements LayoutManager
{
	private final int hgap;
	private final int vgap;

	public LayoutVertical(int hgap, int vgap)
	{
		this.hgap = hgap;
		this.vgap = vgap;
	}

	/**
	 * No per-component state is kept, because every pass reads parent.getComponents() afresh.
	 */
	@Override
	public void addLayoutComponent(String name, Component comp)
	{
	}

	@Override
	public void removeLayoutComponent(Component comp)
	{
	}

	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return layoutSize(parent, true);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		return layoutSize(parent, false);
	}

	/**
	 * Width is the widest child; height is the sum of child heights plus vgap between them.
	 * Example: heights 20 and 30 with widths 100 and 80, vgap 5, hgap 4 and zero insets give a
	 * height of 20+5+30+10 = 65 and a width of 100+8 = 108.
	 */
	private Dimension layoutSize(Container parent, boolean preferred)
	{
		Insets insets = parent.getInsets();
		int width = 0;
		int height = 0;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			Dimension d = preferred ? c.getPreferredSize() : c.getMinimumSize();
			width = Math.max(width, d.width);
			// vgap is added only once height is above zero, so a zero-height child at the top adds
			// no gap before the next.
			height += (height > 0 ? vgap : 0) + d.height;
		}
		return new Dimension(width + 2 * hgap + insets.left + insets.right, height + 2 * vgap + insets.top + insets.bottom);
	}

	@Override
	public void layoutContainer(Container parent)
	{
		Insets insets = parent.getInsets();
		int x = insets.left + hgap;
		int y = insets.top + vgap;
		// Every child gets the container's inner width regardless of its own preferred width.
		int width = parent.getWidth() - insets.left - insets.right - 2 * hgap;
		for (Component c : parent.getComponents())
		{
			if (!c.isVisible())
				continue;
			// Children are always laid out at their preferred height, even when only the minimum
			// size was available.
			int height = c.getPreferredSize().height;
			c.setBounds(x, y, width, height);
			y += height + vgap;
		}
	}
}
