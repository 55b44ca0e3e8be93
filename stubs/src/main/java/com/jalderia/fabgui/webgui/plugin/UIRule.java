// Stand-in for the web-GUI framework's rule (maker's portal framework, not available): a
// non-visual part of a plug-in that the portal sends GUI events to.
package com.jalderia.fabgui.webgui.plugin;

import com.jalderia.fabgui.webgui.data.Selector;

import org.slf4j.LoggerFactory;

public class UIRule {

	private final Selector selector;

	public UIRule(Selector selector) {
		this.selector = selector;
	}

	/** @return the plug-in interface of this rule's plug-in, or null when the portal has none */
	public UIPlugInInterface getUIPlugIn() throws UIException {
		return PlugInRegistry.lookup(selector);
	}

	/** Handles a GUI event; subclasses override it and call super first. */
	public synchronized void updateData(UIUpdateData theEvent) throws UIException {
		LoggerFactory.getLogger(getClass()).debug(selector + ": event " + theEvent);
	}
}
