package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * 
 * help panel providing access to modulePD of editor
 */
public class ModulePDPanel extends JPanel {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * construct new panel
	 * 
	 * @param modPd
	 */
	public ModulePDPanel(final ExportModulePD modPd) {
		// This uses the same two-column label/value layout as GeneralInfoPanel.
		setLayout(new MigLayout("fill", "[right]u[left]", "[grow, bottom]u[grow, top]"));
		add(new JLabel("ModulePD:"), "");
		add(new JLabel(modPd.getId().toString()), "wrap");
		add(new JLabel("Source:"), "");
		add(new JLabel(modPd.getSourceID().toString()), "");
	}
}
