/*
 * Lays out form rows as label/field pairs in a two-column grid, with each left component
 * right-aligned toward its field. The row count is fixed at construction, and each addFormularRow
 * call fills the next two grid cells.
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.gui.util.JOpaquePanel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComponent;

/**
 * Panel with left+right column layout for formulars
 * 
 * 
 */
public class PanelFormular extends JOpaquePanel {

	private JOpaquePanel m_tmppanel = null;

	private int m_iWidthForRightCol = 0;

	public PanelFormular(int rows, int iWidthForRightCol) {
		super();
		// GridLayout with a nonzero row count ignores the column argument and derives columns from
		// the component count: with 3 rows, a fourth pair makes 8 cells and therefore 3 columns,
		// which breaks the left/right pairing.
		this.setLayout(new GridLayout(rows, 2));
		m_iWidthForRightCol = iWidthForRightCol;
	}

	public void addFormularRow(JComponent cLeft, JComponent cRight) {
		m_tmppanel = new JOpaquePanel(new FlowLayout(FlowLayout.RIGHT));
		m_tmppanel.add(cLeft);
		this.add(m_tmppanel);
		m_tmppanel = new JOpaquePanel();
		m_tmppanel.add(cRight);
		this.add(m_tmppanel);
		// A width of 0 or less keeps each right component's own preferred size; otherwise only the
		// width is replaced and the height stays.
		if (m_iWidthForRightCol > 0) {
			Dimension d = cRight.getPreferredSize();
			d.width = m_iWidthForRightCol;
			cRight.setPreferredSize(d);
		}
	}
}
