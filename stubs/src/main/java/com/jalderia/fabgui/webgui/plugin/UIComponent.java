// Stand-in for the web-GUI framework's component base (maker's portal framework, not available):
// a Swing panel the portal creates through a plug-in's component factory and sends GUI events to.
package com.jalderia.fabgui.webgui.plugin;

import com.jalderia.fabgui.webgui.data.Selector;

import javax.swing.JPanel;

import org.slf4j.LoggerFactory;

public abstract class UIComponent extends JPanel {

	private static final long serialVersionUID = 1L;

	private final Selector selector;

	protected UIComponent(Selector selector) {
		this.selector = selector;
	}

	/** @return the plug-in interface of this component's plug-in, or null when the portal has none */
	public UIPlugInInterface getUIPlugIn() throws UIException {
		return PlugInRegistry.lookup(selector);
	}

	/** @return the id of this component, its selector (it starts with the plug-in id and a dot) */
	public String getConfigID() throws UIException {
		return selector.getSelector();
	}

	/** Handles a GUI event; subclasses override it and call super first. */
	public void updateData(UIUpdateData theEvent) throws UIException {
		LoggerFactory.getLogger(getClass()).debug(selector + ": event " + theEvent);
	}
}
