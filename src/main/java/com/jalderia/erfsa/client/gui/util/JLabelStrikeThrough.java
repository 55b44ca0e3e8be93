package com.jalderia.erfsa.client.gui.util;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JLabel;

/**
 * A strikethrough JLabel.
 */
public class JLabelStrikeThrough extends JLabel {
	protected boolean strikethrough = false;
	private int thickness = 1;
	private int nbLines = 1;

	public JLabelStrikeThrough(String text) {
		super(text);
	}
	
	public JLabelStrikeThrough() {
		super("");
	}

	/**
	 * Should the text be horizontally stricken through?
	 */
	public boolean isStrikethrough() {
		return strikethrough;
	}

	/**
	 * Set whether the text should be horizontally stricken through.
	 */
	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (strikethrough == true) {
			Rectangle r = new Rectangle(getWidth(), getHeight());
			// Centres the stroke above the descent, shifted up by its total height. With component
			// height 20, descent 4 and one line of thickness 1: (20-4)/2 - 1 + 1 = 8.
			int y = (r.height - getFontMetrics(getFont()).getDescent()) / 2 - nbLines * thickness + 1;
			int x = r.width;
			// Each line is drawn as thickness one-pixel rows, with a 2-pixel gap after it. The
			// stroke spans the full component width, not just the text.
			for (int k = 0; k < nbLines; k++) {
				for (int i = 0; i < thickness; i++) {
					g.drawLine(0, y, x, y);
					y++;
				}
				y += 2;
			}
		}
	}

	public int getThickness() {
		return thickness;
	}

	public void setThickness(int thickness) {
		this.thickness = thickness;
	}

	public int getNbLines() {
		return nbLines;
	}

	public void setNbLines(int nbLines) {
		this.nbLines = nbLines;
	}

}
