/*
 * Chooses a JTable cell's foreground and background colors from the diff level, the selection
 * state and a strikethrough flag.
 */
package com.jalderia.erfsa.bl.splitting;

import java.awt.Color;

import javax.swing.JTable;

public enum DifferLevel {
	NONE, WARNING, ERROR;
	
	private static Color COLOR_DIFF_ERROR 						= new Color(255, 150, 150);
	private static Color COLOR_DIFF_WARNING 					= new Color(255, 255, 128);
	private static Color COLOR_STRIKE 							= new Color(255, 255, 255);
	private static Color COLOR_STRIKE_BACK						= new Color(232, 180, 145);
	
	/**
	 * For NONE without strikethrough, the table's own colors are used. In every other case an
	 * unselected cell gets the table's selection background as its text color, and a selected cell
	 * gets the level color.
	 */
	public Color createForegroundColor(JTable table, boolean isSelected, boolean isStrikethrough) {
		if ( this == NONE && !isStrikethrough ) {
			if ( isSelected != true ) {
				return table.getForeground();
			}
			else {
				return table.getSelectionForeground();
			}
		}
		else {
			// check for selection
			if ( isSelected != true ) {
				if ( isStrikethrough == true ) {
					return table.getSelectionBackground();
				}
				// no selection
				else {
					return table.getSelectionBackground();
				}
			}
			else {
				// selected
				switch (this) {
					case ERROR:
						return COLOR_DIFF_ERROR;					
					case WARNING:
						return COLOR_DIFF_WARNING;
					default:
						return COLOR_STRIKE;
				}
			}
		}
	}
		
	/**
	 * Mirrors the foreground rule. For example, an unselected WARNING cell gets the yellow
	 * background and a selected one gets the selection background. NONE with strikethrough falls
	 * to COLOR_STRIKE_BACK.
	 */
	public Color createBackgroundColor(JTable table, boolean isSelected, boolean isStrikethrough) {
		if ( this == NONE && !isStrikethrough ) {
			if ( isSelected != true ) {
				return table.getBackground();
			}
			else {
				return table.getSelectionBackground();
			}
		}
		else {
			// check for selection
			if ( isSelected != true ) {
				// no selection
				switch (this) {
				case ERROR:
					return COLOR_DIFF_ERROR;				
				case WARNING:
					return COLOR_DIFF_WARNING;
				default:
					return COLOR_STRIKE_BACK;
				}
			}
			else {
				// selected
				return table.getSelectionBackground();
			}
		}
	}
}
