/*
 * Builds a dynamic MuxSmProxy that sends every interface call over RMI to a remote facade, as the
 * method name plus its arguments. The facade is looked up lazily from the proxy URL and then
 * cached in the handler. A RemoteException clears the cache, so the next call looks the facade up
 * again, and the failure reaches the caller as an unchecked IllegalStateException.
 */
package com.jalderia.ems.mux.impl;

import com.jalderia.ems.mux.MuxSmProxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Naming;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MuxSmProxy that forwards every transaction to the M-UX facade bound at the proxy URL.
 */
public final class MuxSmProxyClient implements InvocationHandler {

	private static Logger logger = LoggerFactory.getLogger(MuxSmProxyClient.class);

	private final String proxyUrl;
	private MuxSmFacade facade;

	private MuxSmProxyClient(String proxyUrl) {
		this.proxyUrl = proxyUrl;
	}

	public static MuxSmProxy create(String proxyUrl) {
		return (MuxSmProxy) Proxy.newProxyInstance(MuxSmProxy.class.getClassLoader(), new Class<?>[] { MuxSmProxy.class },
				new MuxSmProxyClient(proxyUrl));
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		// equals, hashCode and toString are answered by this handler itself and never reach the
		// facade.
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		logger.debug("M-UX {}", method.getName());
		try {
			// The proxy passes null args for a method without parameters, so an empty array is
			// sent in that case.
			return getFacade().call(method.getName(), args == null ? new Object[0] : args);
		} catch (RemoteException e) {
			// a broken connection is looked up again on the next call
			facade = null;
			throw new IllegalStateException("M-UX call " + method.getName() + " failed at " + proxyUrl + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Synchronized, so concurrent first calls do one lookup. A failed lookup leaves the cache
	 * empty and is rethrown as IllegalStateException, which the RemoteException catch in invoke
	 * does not intercept.
	 */
	private synchronized MuxSmFacade getFacade() {
		if (facade == null) {
			try {
				facade = (MuxSmFacade) Naming.lookup(proxyUrl);
			} catch (Exception e) {
				throw new IllegalStateException("M-UX facade not reachable at " + proxyUrl + ": " + e.getMessage(), e);
			}
		}
		return facade;
	}

	@Override
	public String toString() {
		return "MuxSmProxy[" + proxyUrl + "]";
	}
}
