/*
 * Builds a read-only panel for one PD. A null PD, or one whose id equals its source id, gets a
 * single centered message; any other PD gets two right-aligned labels with their values, for id
 * and source.
 */
package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.serializables.siview.setup.ExportPD;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * help panel providing access to PD of editor
 */
public class PDPanel extends JPanel {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * construct new panel
	 * 
	 * @param pd
	 */
	public PDPanel(final ExportPD pd) {

		// The null check must come first because the other branches call pd.getId().
		if (pd == null) {
			setLayout(new BorderLayout());
			add(new JLabel("Initialization failed because PD object was NULL.", JLabel.CENTER), BorderLayout.CENTER);
		}
		else if (pd.getId().equals(pd.getSourceID())) {
			setLayout(new BorderLayout());
			add(new JLabel("PD '" + pd.getId() + "' is purely standard. No editing possible.", JLabel.CENTER), BorderLayout.CENTER);
		}
		else {
			// Two columns separated by a unit gap: right-aligned captions and left-aligned values.
			setLayout(new MigLayout("fill", "[right]u[left]", "[grow, bottom]u[grow, top]"));
			add(new JLabel("PD:"), "");
			add(new JLabel(pd.getId().toString()), "wrap");
			add(new JLabel("Source:"), "");
			add(new JLabel(pd.getSourceID().toString()), "");
		}
	}
}
