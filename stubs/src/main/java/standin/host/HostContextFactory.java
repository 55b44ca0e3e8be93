/*
 * Stand-in for the JBoss naming service: an in-memory JNDI context shared by the whole JVM. The
 * launcher names it in java.naming.factory.initial and binds the data sources, the JMS connection
 * factory and the mail session under the names the server code looks up.
 */
package standin.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class HostContextFactory implements InitialContextFactory {

	private static final Map<String, Object> BINDINGS = new ConcurrentHashMap<>();

	/** Binds (or replaces) an object under a JNDI name. */
	public static void bind(String name, Object value) {
		BINDINGS.put(name, value);
	}

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		Hashtable<Object, Object> env = new Hashtable<>(environment == null ? new Hashtable<>() : environment);
		InvocationHandler handler = (proxy, method, args) -> invoke(proxy, env, method, args);
		return (Context) Proxy.newProxyInstance(HostContextFactory.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}

	private static Object invoke(Object proxy, Hashtable<Object, Object> env, Method method, Object[] args) throws Exception {
		switch (method.getName()) {
		case "lookup":
			Object value = BINDINGS.get(String.valueOf(args[0]));
			if (value == null) {
				throw new NameNotFoundException(String.valueOf(args[0]));
			}
			return value;
		case "getEnvironment":
			return env;
		case "close":
			return null;
		case "toString":
			return "HostContext" + BINDINGS.keySet();
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		// Every other Context method, bind and list among them, throws here; a real JNDI naming
		// context carries them out.
		default:
			throw new OperationNotSupportedException(method.getName());
		}
	}
}
