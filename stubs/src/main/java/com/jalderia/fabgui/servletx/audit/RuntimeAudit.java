// Stand-in for the servlet framework's RMI audit base class (maker's servletx library, not
// available): an exported remote object that gives RMI clients access to the runtime parameters
// of the servlet that created it.
package com.jalderia.fabgui.servletx.audit;

import com.jalderia.fabgui.servletx.exception.AuditException;
import com.jalderia.fabgui.servletx.servlet.RuntimeParameter;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RuntimeAudit extends UnicastRemoteObject implements RuntimeAuditInterface {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = LoggerFactory.getLogger(RuntimeAudit.class);

	private final String registryName;

	private final transient RuntimeParameter runtime;

	/**
	 * @param registryName the RMI name the server is bound under
	 * @param runtime the runtime parameters this object reads and changes
	 */
	protected RuntimeAudit(String registryName, RuntimeParameter runtime) throws RemoteException, AuditException {
		super();
		if (runtime == null) {
			throw new AuditException("No runtime parameters for " + registryName);
		}
		this.registryName = registryName;
		this.runtime = runtime;
	}

	protected RuntimeParameter getRuntime() {
		return runtime;
	}

	@Override
	public void setRuntimeValue(String name, String value) throws RemoteException {
		logger.info(registryName + ": runtime parameter " + name + " set to " + value + " (was " + runtime.getRuntimeString(name) + ")");
		runtime.setRuntimeParameter(name, value);
	}

	@Override
	public String listRuntimeValues() throws RemoteException {
		return runtime.listRuntimeValues();
	}

	@Override
	public String[] rmiaudit() throws RemoteException {
		return new String[] {
			"setRuntimeValue(L/java/lang/String; name, L/java/lang/String; value)V /*Sets a runtime parameter.*/",
			"listRuntimeValues()L/java/lang/String; /*Lists the runtime parameters.*/",
			"rmiaudit()[L/java/lang/String; /*Describes the remote methods.*/"
		};
	}
}
