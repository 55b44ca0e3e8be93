/*
 * Builds a banner panel with a logo image painted at the left edge, a centered headline, and a
 * help button at the right that opens the help server. The headline text and color and the logo
 * name come from the configuration. The logo is loaded as a class resource and waited for with a
 * MediaTracker, so painting sees a fully loaded image. An empty logo name removes both image and
 * border.
 */
package com.jalderia.erfsa.client.gui;

import com.jalderia.erfsa.client.bl.ErfsaService;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Panel with Logo, Label and Help-Button
 * 
 * 
 */
public class PanelLogo extends PanelErfsaService {

	private Image image = null;

	private String m_sLogo = "amdv.jpg";
	private Logger logger = LoggerFactory.getLogger(PanelLogo.class);

	public PanelLogo(ErfsaService service) {
		super(service);
		try {
			// Any exception while building is only logged, so the panel may be left without its
			// logo, headline or button.
			jbInit();
		} catch (Exception ex) {
			logger.error("PanelLogo", ex);
		}
	}

	private void jbInit() throws Exception {
		this.setLayout(new BorderLayout());

		m_sLogo = m_service.getConfigManager().getLogoImg();
		setLogo(m_sLogo);

		add(new ErfsaHeadline(), BorderLayout.CENTER);
		add(new ButtonHelp(), BorderLayout.EAST);
	}

	/**
	 * Headline Label
	 *
	 */
	private class ErfsaHeadline extends JLabel {
		public ErfsaHeadline() {
			super();
			setFont(new Font("Dialog", Font.BOLD, 14));
			setForeground(m_service.getConfigManager().getErfsaColor());
			setText(m_service.getConfigManager().getErfsaHeadline());
			setHorizontalAlignment(SwingConstants.CENTER);
		}
	}

	/**
	 * paint Logo image
	 * 
	 * @param g graphics object
	 */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Dimension d = getSize();
		if (image != null) {
			// Drawn as a square of side height-5 at (10,3): a 40-pixel-high panel gives a 35x35
			// logo. It is painted before the child components, so they draw over it.
			g.drawImage(image, 10, 3, d.height - 5, d.height - 5, this);
		}
	}

	public void setLogo(String logo) {
		m_sLogo = logo;
		if ((m_sLogo == null) || (m_sLogo.length() == 0)) {
			image = null;
			setBorder(null);
			return;
		} else {
			// A non-empty name also gives the panel a titled border with an empty title.
			setBorder(new TitledBorder(""));
		}

		try {
			// If the resource is missing, the ImageIcon constructor throws on the null URL; the
			// error is logged and image keeps its previous value.
			ImageIcon theIcon = new ImageIcon(getClass().getResource(m_sLogo));
			image = theIcon.getImage();
		} catch (Exception ex) {
			logger.error("PanelLogo resouce not found", ex);
		}

		MediaTracker tracker = new MediaTracker(this);
		if (image != null) {
			tracker.addImage(image, 0);
			try {
				try {
					// Blocks until the image has finished loading or failed; load errors are
					// logged but the image is still kept for painting.
					tracker.waitForID(0);
					if (tracker.isErrorID(0)) {
						Object o = tracker.getErrorsID(0);
						logger.error("setLogo, Error :" + o);
					}
				} catch (InterruptedException e) {
					logger.error("setLogo", e);
				}
			} catch (Exception ex) {
				logger.error("setLogo", ex);
			}
		}
	}

	/**
	 * Help-Button
	 *
	 */
	private class ButtonHelp extends JButton {
		public ButtonHelp() {
			super();
			setOpaque(false);
			init();
		}

		private void init() {
			setIcon(new ImageIcon(getClass().getResource("help.gif")));
			setActionCommand("Help");
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					m_service.getHelpServer().help();
				}
			});
			setMnemonic(129);
			setToolTipText("Help");
			setPreferredSize(new Dimension(27, 27));
			setBorderPainted(false);
		}
	}

}
