/*
 * Wraps an interface implementation in a JDK dynamic proxy that forwards each call to the wrapped
 * object and logs any failure before rethrowing it. create builds the proxy, invoke forwards the
 * call by reflection, and log writes the class, method, arguments and exception.
 */
package com.jalderia.ems.api;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInvocationHandler<T> implements InvocationHandler, Serializable
{
	private static final long serialVersionUID = 262108641851200415L;

	public static <T> T  create(Class<T> interfaceType, T instance)
	{
		// The proxy implements only interfaceType, so callers can cast it to that interface alone.
		return (T) Proxy.newProxyInstance(instance.getClass().getClassLoader(),
				new Class[] { interfaceType }, new LoggingInvocationHandler<T>(instance));
	}
	
	private T delegate;

	public LoggingInvocationHandler(T delegate)
	{
		this.delegate = delegate;
	}
	 
	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
	{
		String className = delegate.getClass().getSimpleName();
		String methodName = method.getName();
		try
		{
			return method.invoke(delegate, args);
		}
		catch (InvocationTargetException e)
		{
			// The reflection wrapper is unwrapped so callers receive the delegate's own exception,
			// not InvocationTargetException.
			log(className, methodName, args, e.getCause());
			throw e.getCause();
		}
		catch (Throwable t)
		{
			log(className, methodName, args, t);
			throw t;
		}
	}

	private void log(String className, String methodName, Object[] arguments, Throwable throwable)
	{
		Logger logger = LoggerFactory.getLogger(LoggingInvocationHandler.class);
		try
		{

			String args;
			if (arguments == null || arguments.length == 0)
				args = "";
			else
				args = StringUtils.join(arguments, ", ");
			
			logger.error(String.format("%s.%s(%s) threw %s", className, methodName, args, throwable), throwable);
		}
		catch (Throwable t)
		{
			logger.warn("Error during logging: " + t, t);
			logger.error(String.format("%s.%s threw %s", className, methodName, throwable), throwable );				
		}
	}

}
