package com.jalderia.erfsa.service;

import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.fabgui.webgui.service.AbstractRemoteService;
import com.jalderia.fabgui.webgui.servlet.AbstractServlet;

import java.rmi.RemoteException;

/**
 * Implements Service for the plugin
 */
public class ErfsaRemoteDataManager extends AbstractRemoteService implements ErfsaRemoteDataInterface, EFSAConstants {

	private static final long serialVersionUID = -6267052957024799652L;

	private AbstractServlet  m_theServlet = null;
	private String           m_thePlugInID = "";

	/*
	 * Initialize a new instance of this class for the specified servlet.
	 * @param theServlet the servlet hosting this service.
	 */
	public ErfsaRemoteDataManager(AbstractServlet theServlet) throws RemoteException {
		super();
		m_theServlet = theServlet;
	}

	/**
	 * The servlet-only constructor leaves the plug-in id empty, so the service name then starts
	 * with the suffix alone.
	 */
	public ErfsaRemoteDataManager(String thePlugInID, AbstractServlet theServlet) throws RemoteException {
		super();
		m_thePlugInID = thePlugInID;
		m_theServlet = theServlet;
	}

	public String _getServiceName() throws RemoteException {
		// Same name format as ErfsaDataManager.getServiceName.
		return m_thePlugInID + ".Service.ErfsaService";
	}
}
