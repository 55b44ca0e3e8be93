// Stand-in for the web-GUI framework's progress panel (maker's portal framework, not available):
// a text above a running (indeterminate) progress bar.
package com.jalderia.fabgui.webgui.gui.style;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

public class ProgressPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel progressLabel;

	public ProgressPanel(String text) {
		super(new BorderLayout(0, 8));
		setBorder(BorderFactory.createEmptyBorder(12, 16, 12, 16));
		progressLabel = new JLabel(text, SwingConstants.CENTER);
		JProgressBar bar = new JProgressBar();
		bar.setIndeterminate(true);
		add(progressLabel, BorderLayout.NORTH);
		add(bar, BorderLayout.CENTER);
	}

	public JLabel getProgressLabel() {
		return progressLabel;
	}
}
