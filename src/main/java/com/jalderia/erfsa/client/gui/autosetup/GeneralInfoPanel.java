package com.jalderia.erfsa.client.gui.autosetup;

import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * generic way to show information about generated setups
 */
public class GeneralInfoPanel extends JPanel {

	/**
	 * serial UID
	 */
	private static final long serialVersionUID = 1L;


	/**
	 * construct new panel
	 * 
	 * @param mySetup
	 */
	public GeneralInfoPanel(final GeneratedSetup mySetup) {
		// Labels go in a right-aligned column and values in a left-aligned one. The first row
		// aligns bottom and the second top, so the pairs sit around the vertical centre.
		setLayout(new MigLayout("fill", "[right]u[left]", "[grow, bottom]u[grow, top]"));
		add(new JLabel("Spec:"), "");
		add(new JLabel(mySetup.getSpecID() + "/" + mySetup.getSpecRev()), "wrap");
		add(new JLabel("Generated branches:"), "");
		add(new JLabel("" + mySetup.getBranches().size()), "");
	}
}
