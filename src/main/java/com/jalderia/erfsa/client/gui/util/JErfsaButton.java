package com.jalderia.erfsa.client.gui.util;

import com.jalderia.erfsa.client.bl.ErfsaService;

import javax.swing.JButton;

/**
 * Own button type which takes over some generic styles like foreground color
 */
public class JErfsaButton extends JButton {

	ErfsaService m_service;

	public JErfsaButton() {
		super();

		init();
	}

	public JErfsaButton(ErfsaService service, String text) {
		super(text);

		m_service = service;

		init();
	}

	private void init() {
		// Only the constructor that takes a service sets the configured colour. The no-argument
		// constructor keeps the default foreground.
		if (m_service != null) {
			super.setForeground(m_service.getConfigManager().getErfsaColor());
		}
	}
}
