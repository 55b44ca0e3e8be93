package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.gui.util.JOpaquePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;

//TODO: this should become an abstract class, must be more sophisticated to make tables easier, end of colum, ...
public class PanelSimpleForm extends JOpaquePanel
{
	private static final long serialVersionUID = 7910305718374009848L;
	private int widthForLeftCol=0;
	private int defaultInsetTop=0; //top inset of each row, the left column gets a slight extra offset

	/**
	 * One constraints object is reused for every add; GridBagLayout copies it on add, so later
	 * changes to it don't affect components already added.
	 */
	private GridBagConstraints c=new GridBagConstraints();

	public PanelSimpleForm(int widthForLeftCol) {
		this.setLayout(new GridBagLayout());
		c.gridheight=1;
		c.gridwidth=1;
		c.gridy=0; // this row must be incremented to add next line
		defaultInsetTop=5;
		c.insets=new Insets(defaultInsetTop,10,5,10);
		c.fill=GridBagConstraints.HORIZONTAL; //HORIZONTAL will expand the widget to occupy all the free horizontal space
		c.anchor=GridBagConstraints.FIRST_LINE_START;
		
		this.widthForLeftCol=widthForLeftCol;
	}
	
	/**
	 * Adds one two-column row; the left component keeps its width (weightx 0) while the right one
	 * takes all extra horizontal space (weightx 1).
	 */
	public void addFormularRow(JComponent cLeft, JComponent cRight) {
		// Zero or less leaves the left component at its own preferred width.
		if (widthForLeftCol>0) {
			Dimension d=cLeft.getPreferredSize();
			d.width=widthForLeftCol;
			cLeft.setPreferredSize(d);
		}
		c.gridx=0;
		c.weightx=0;
		// insets is shared by both cells, so the top inset must be reset before adding the right
		// component.
		c.insets.top=defaultInsetTop+2; //slight offset to align left label text with textfield text
		this.add(cLeft, c);
		c.gridx=1;
		c.weightx=1;
		c.insets.top=defaultInsetTop;
		this.add(cRight, c);
		c.gridy++; // next row
	}
	
	/**
	 * Add a row of a simple formular with two columns, without stretching the components
	 * to the available width.
	 * @param cLeft A JComponent, by preference a label.
	 * @param cRight A JComponent, by preference a text field or combo box.
	 */
	public void addFormularRowDoNotResize(JComponent cLeft, JComponent cRight) {
		// Fill is restored afterwards so later rows still stretch horizontally.
		int fill_old=c.fill;
		c.fill=GridBagConstraints.NONE;
		addFormularRow(cLeft, cRight);
		c.fill=fill_old;
	}
}
