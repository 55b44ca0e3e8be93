/*
 * Window that shows the startup logo. The constructor installs a transparent BorderLayout panel as
 * the work place, and the first init event seen while a plugin is attached reads the parameters
 * and places a PanelLogo, built from the inherited service, in its center.
 */
package com.jalderia.erfsa.client.gui.window;

import com.jalderia.erfsa.client.gui.PanelLogo;
import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.gui.update.InitUpdateData;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Startup window showing the logo panel.
 */
public class LogoErfsaWindow extends ErfsaWindow {


	final JPanel theLayer = new JPanel(new BorderLayout());

	public LogoErfsaWindow(Selector sel) {
		super(sel);

        theLayer.setOpaque(false);
        setWorkPlace(theLayer,false);
    }


    //------------------------------------------------------------------------
    // Interface to PlugIn ---------------------------------------------------
    public void updateData(UIUpdateData theEvent) throws UIException {
        super.updateData(theEvent);
        UIPlugInInterface thePlugIn = getUIPlugIn();
        if (thePlugIn != null) {
            // The logo panel is only added once the plugin exists, because readParams has to run
            // before PanelLogo is built from the service.
            if (theEvent instanceof InitUpdateData) {
        	     super.readParams();
        	     theLayer.add(new PanelLogo(service),BorderLayout.CENTER);
            }
        }
    }
    //-------------------------------------------------------------------------
}
