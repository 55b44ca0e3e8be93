/*
 * Builds a static about panel that stacks, in one grid column, a logo loaded from the class's
 * package, the version text and the last-change text. The constructor runs jbInit once, and any
 * failure there is only printed, leaving the panel as far as it got.
 */
package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.EFSAConstants2;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * About screen
 */
public class PanelAbout extends JPanel {

	private ImageIcon m_dmasIcon = null;

	public PanelAbout() {
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception {
		
		// Passing the still-null field makes loadIcon look the file up; when the resource is
		// absent the icon stays null and the label shows no image.
		m_dmasIcon = loadIcon(m_dmasIcon, "dmas_black_original_140.png");
		
		// without a version set this is a development build
		String erfsaVersion 	= 
				(EFSAConstants2.ERFSA_VERSION == null) ? "DEVELOPMENT" : EFSAConstants2.ERFSA_VERSION;
		
		String erfsaLastchange  = EFSAConstants2.ERFSA_LASTCHANGE;
		
		GridBagConstraints constraints = new GridBagConstraints();
		setLayout(new GridBagLayout());
		addComponent(new JLabel( m_dmasIcon ), constraints,0,0,1,1);
		addComponent(new JLabel("EMS Version : "+erfsaVersion), constraints,0,1,1,1);
		addComponent(new JLabel(erfsaLastchange), constraints,0,2,1,1);
	}
	
	private ImageIcon loadIcon(ImageIcon imgIcon, String fileName) {
		if (imgIcon == null) {
			URL myurl = 
				this.getClass().getResource(fileName);
			if (myurl != null) {
				imgIcon = new ImageIcon(myurl);
			}
		}
		return imgIcon;
	}
	
	/**
	 * The one constraints object is reused, so each call overwrites position and span before
	 * adding; here rows 0 to 2 stack in column 0.
	 */
	private void addComponent(
			 Component comp,
			  GridBagConstraints cons,
			  int x,
			  int y,
			  int w,
			  int h){
			    cons.gridx=x;
			    cons.gridy=y;
			    cons.gridwidth=w;
			    cons.gridheight=h;
			    add(comp, cons);
			 }

}
