// Stand-in for the web-GUI framework's plug-in servlet (maker's portal framework, not available).
// start() registers the plug-in's services and publishes its parameters and classes; the portal
// (standin.portal.PortalHost) reads them with an HTTP GET on this servlet:
//   GET <servlet>            -> text/plain properties: "GUI.Param.<name>=<value>" for each published
//                               parameter and "<key>=<slash path>" for each class entry
//   GET <servlet>?services   -> Java-serialized ServiceEntry[] (local service + stub of the remote one)
package com.jalderia.fabgui.webgui.servlet;

import com.jalderia.fabgui.webgui.service.RemoteService;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.rmi.NoSuchObjectException;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPlugInServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(AbstractPlugInServlet.class);

	/** Prefix under which GUI clients read the published parameters. */
	public static final String PARAM_PREFIX = "GUI.Param.";

	private final Map<String, ServiceEntry> services = new LinkedHashMap<String, ServiceEntry>();
	private final Map<String, String> parameters = new LinkedHashMap<String, String>();
	private final Map<String, String> classes = new LinkedHashMap<String, String>();
	private volatile boolean started = false;

	protected AbstractPlugInServlet(String displayName) {
		super(displayName);
	}

	protected abstract String getPlugInID();

	public abstract ClassEntry[] getClasses();

	public abstract ServiceEntry[] getServices();

	public abstract ParamEntry[] getParameters();

	/** Registers the services and publishes the parameters and classes of the plug-in. */
	public synchronized void start() {
		services.clear();
		for (ServiceEntry entry : getServices()) {
			try {
				String name = entry.getServiceName();
				if (name == null) {
					logger.warn(getPlugInID() + ": service entry without services skipped");
					continue;
				}
				services.put(name, entry);
				logger.info(getPlugInID() + ": service registered: " + name);
			} catch (Exception ex) {
				logger.error(getPlugInID() + ": service not registered", ex);
			}
		}
		parameters.clear();
		for (ParamEntry p : getParameters()) {
			if (p.getValue() != null) {
				parameters.put(PARAM_PREFIX + p.getName(), p.getValue());
			}
		}
		logger.info(getPlugInID() + ": " + parameters.size() + " parameters published");
		classes.clear();
		for (ClassEntry c : getClasses()) {
			classes.put(c.getKey(), c.getClassPath());
		}
		started = true;
	}

	/** Withdraws the published data and unexports the remote services registered by start(). */
	@Override
	public synchronized void destroy() {
		started = false;
		for (ServiceEntry e : services.values()) {
			if (e.getRemoteService() != null) {
				try {
					UnicastRemoteObject.unexportObject(e.getRemoteService(), true);
				} catch (NoSuchObjectException ex) {
					logger.debug("remote service was not exported", ex);
				}
			}
		}
		services.clear();
		parameters.clear();
		classes.clear();
		super.destroy();
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		if (!started) {
			resp.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "plug-in not started");
			return;
		}
		if (req.getParameter("services") != null) {
			List<ServiceEntry> list = new ArrayList<ServiceEntry>();
			synchronized (this) {
				for (ServiceEntry e : services.values()) {
					RemoteService remote = e.getRemoteService();
					// the client gets a stub of the exported remote service, not a copy of it
					list.add(new ServiceEntry(e.getLocalService(), remote == null ? null : (RemoteService) RemoteObject.toStub(remote)));
				}
			}
			resp.setContentType("application/x-java-serialized-object");
			ObjectOutputStream out = new ObjectOutputStream(resp.getOutputStream());
			out.writeObject(list.toArray(new ServiceEntry[list.size()]));
			out.flush();
			return;
		}
		Properties props = new Properties();
		synchronized (this) {
			props.putAll(parameters);
			props.putAll(classes);
		}
		resp.setContentType("text/plain; charset=UTF-8");
		OutputStreamWriter w = new OutputStreamWriter(resp.getOutputStream(), StandardCharsets.UTF_8);
		props.store(w, getServletInfo() + " (" + getPlugInID() + ")");
		w.flush();
	}
}
