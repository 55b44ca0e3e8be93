// Stand-in for the JNDI client context of the BRMS application server: named by the
// BRMS_CONN_INITIAL_CONTEXT_FACTORY setting, its context looks up the connector bean of the
// stand-in engine running in this JVM under BEAN_NAME (the BRMS_CONN_BEAN_NAME setting).
package standin.brms;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

public class BrmsInitialContextFactory implements InitialContextFactory
{
	/** the name the connector is bound under */
	public static final String BEAN_NAME = "BRMSConnectorRemote";

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment)
	{
		final Hashtable<Object, Object> env = new Hashtable<>(environment);
		InvocationHandler handler = (proxy, method, args) ->
		{
			switch (method.getName())
			{
				case "lookup":
					String name = String.valueOf(args[0]);
					if (BEAN_NAME.equals(name))
						return BrmsEngine.getInstance();
					throw new NameNotFoundException(name + " not bound");
				case "close":
					return null;
				case "getEnvironment":
					return env;
				case "toString":
					return "BrmsContext[" + env.get(Context.PROVIDER_URL) + "]";
				case "hashCode":
					return System.identityHashCode(proxy);
				case "equals":
					return proxy == args[0];
				default:
					throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(BrmsInitialContextFactory.class.getClassLoader(),
				new Class<?>[] { Context.class }, handler);
	}
}
