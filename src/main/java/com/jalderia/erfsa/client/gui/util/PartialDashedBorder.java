/*
 * Paints a dotted border in the line color on only the chosen sides, placing one-pixel dots on
 * every second pixel and nesting one rectangle per unit of thickness.
 */
package com.jalderia.erfsa.client.gui.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class PartialDashedBorder extends LineBorder {

	private static final long serialVersionUID = 4417598659992157379L;
	
	private boolean top, right, bottom, left;

	public PartialDashedBorder(Color color) {
		this(color, true, true, true, true);
	}

	public PartialDashedBorder(Color color, boolean top, boolean right, boolean bottom, boolean left) {
		this(color, 1, top, right, bottom, left);
	}

	public PartialDashedBorder(Color color, int thickness, boolean top, boolean right, boolean bottom, boolean left) {
		super(color, thickness);
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		final Color oldColor = g.getColor();

		g.setColor(lineColor);

		for (int i = 0; i < thickness; i++) {
			// Each pass shrinks the rectangle by one pixel on every side; with thickness 2 on a
			// 10x6 area the passes draw at (0,0,10,6) and (1,1,8,4).
			drawPartialDashedRect(g, x + i, y + i, width - i - i, height - i - i);
		}

		g.setColor(oldColor);
	}

	public void drawPartialDashedRect(Graphics g, int x, int y, int width, int height) {
		int vx, vy;

		// Stepping by 2 leaves a one-pixel gap between dots; for width 5 starting at x=0, dots
		// fall at 0, 2 and 4.
		for (vx = x; vx < (x + width); vx += 2) {
			if (top) {
				g.fillRect(vx, y, 1, 1);
			}
			if (bottom) {
				g.fillRect(vx, y + height - 1, 1, 1);
			}
		}

		for (vy = y; vy < (y + height); vy += 2) {
			if (left) {
				g.fillRect(x, vy, 1, 1);
			}
			if (right) {
				g.fillRect(x + width - 1, vy, 1, 1);
			}
		}
	}
}
