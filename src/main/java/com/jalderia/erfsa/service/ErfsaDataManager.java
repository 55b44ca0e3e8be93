package com.jalderia.erfsa.service;

import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.fabgui.webgui.gui.update.InitUpdateData;
import com.jalderia.fabgui.webgui.gui.update.ResetUpdateData;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;
import com.jalderia.fabgui.webgui.service.AbstractLocalService;

/**
 * Implements Service for the plugin
 */
public class ErfsaDataManager extends AbstractLocalService implements ErfsaDataInterface, EFSAConstants {

	private static final long serialVersionUID = 4335104684974553749L;

	private String   m_thePlugInID = "";

	/*
	 * Initialize a new instance of this class for the specified plug-in.
	 * @param thePlugInID the id of the plug-in.
	 */
	public ErfsaDataManager(String thePlugInID) {
		m_thePlugInID = thePlugInID;
	}

	public String getServiceName() {
		// The service name is the plug-in id plus a fixed suffix, so it matches the name built by
		// ErfsaRemoteDataManager for the same id.
		return m_thePlugInID + ".Service.ErfsaService";
	}

	/*
	 * This method is a pre-defined handler for events from a plug-in.
	 * @param theEvent the UI event to process.
    * @exception  UIException - an exception in the plug-in.
	 */
	@Override
	protected void updateData( UIUpdateData theEvent) throws UIException {

		// Process the event.
		super.updateData( theEvent);
		// The superclass handles the event first; these two checks are independent, so an event
		// that is both kinds triggers init and then reset.
		if ( theEvent instanceof InitUpdateData) {
			initService();
		}
		if ( theEvent instanceof ResetUpdateData) {
			resetService();
		}
	}

	/**
	 * Currently does nothing; init and reset events change no state of this class.
	 */
	private void initService() {
	}

	private void resetService() {
	}
}
