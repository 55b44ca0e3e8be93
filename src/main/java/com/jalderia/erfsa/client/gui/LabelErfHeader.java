package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ErfsaService;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Label used for header-information
 * 
 * 
 */
public class LabelErfHeader extends JLabel {

	/**
	 * Visual JLabel to set default Look (Font/Color)
	 * 
	 * @param service
	 *            ErfsaService to get color information
	 * @param text
	 *            Text of the Label
	 */
	public LabelErfHeader(ErfsaService service, String text) {
		super(text);
		// Bold 12 point Dialog font; the colour comes from configuration, so the service must not
		// be null.
		setFont(new Font("Dialog", Font.BOLD, 12));
		setForeground(service.getConfigManager().getErfsaColor());
	}
}
