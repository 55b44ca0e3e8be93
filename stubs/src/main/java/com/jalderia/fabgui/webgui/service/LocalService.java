// Stand-in for the web-GUI framework's local service interface (maker's portal framework, not
// available): the client-side half of a plug-in service, shipped to the portal by serialization.
package com.jalderia.fabgui.webgui.service;

public interface LocalService {

	/** @return the name the service is registered and grabbed under, e.g. "EFSA.Service.ErfsaService" */
	String getServiceName();
}
