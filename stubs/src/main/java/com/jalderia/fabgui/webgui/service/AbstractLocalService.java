// Stand-in for the web-GUI framework's local service base (maker's portal framework, not
// available). The portal's ServiceManager hands every GUI event to the registered local services.
package com.jalderia.fabgui.webgui.service;

import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

import java.io.Serializable;

import org.slf4j.LoggerFactory;

public abstract class AbstractLocalService implements LocalService, Serializable {

	private static final long serialVersionUID = 1L;

	/** Handles a GUI event; subclasses override it and call super first. */
	protected void updateData(UIUpdateData theEvent) throws UIException {
		LoggerFactory.getLogger(getClass()).debug(getServiceName() + ": event " + theEvent);
	}
}
