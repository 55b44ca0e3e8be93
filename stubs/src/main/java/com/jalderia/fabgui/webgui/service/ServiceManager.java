// Stand-in for the web-GUI framework's service manager (maker's portal framework, not available):
// the portal's registry of plug-in services; components grab a service by name and the local
// services receive the GUI events.
package com.jalderia.fabgui.webgui.service;

import com.jalderia.fabgui.webgui.plugin.UIComponent;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;
import com.jalderia.fabgui.webgui.servlet.ServiceEntry;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceManager {

	private static final Logger logger = LoggerFactory.getLogger(ServiceManager.class);

	private final Map<String, ServiceEntry> services = new LinkedHashMap<String, ServiceEntry>();
	private final Map<String, List<UIComponent>> users = new LinkedHashMap<String, List<UIComponent>>();

	/** Registers a service under its name. */
	public synchronized void register(ServiceEntry entry) throws RemoteException {
		String name = entry.getServiceName();
		services.put(name, entry);
		users.put(name, new ArrayList<UIComponent>());
		logger.info("service registered: " + name);
	}

	/**
	 * Attaches a component to a registered service.
	 * @throws UIException if no service of that name is registered
	 */
	public synchronized void grabService(UIComponent component, String serviceName) throws UIException {
		List<UIComponent> list = users.get(serviceName);
		if (list == null) {
			throw new UIException("Service not available: " + serviceName);
		}
		if (!list.contains(component)) {
			list.add(component);
		}
		logger.info("service " + serviceName + " grabbed by " + component.getClass().getSimpleName());
	}

	/** @return the service registered under the name, or null */
	public synchronized ServiceEntry getService(String serviceName) {
		return services.get(serviceName);
	}

	/** Hands a GUI event to every registered local service. */
	public void updateData(UIUpdateData theEvent) throws UIException {
		List<ServiceEntry> entries;
		synchronized (this) {
			entries = new ArrayList<ServiceEntry>(services.values());
		}
		for (ServiceEntry e : entries) {
			if (e.getLocalService() instanceof AbstractLocalService) {
				((AbstractLocalService) e.getLocalService()).updateData(theEvent);
			}
		}
	}
}
