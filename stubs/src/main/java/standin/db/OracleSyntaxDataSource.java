/*
 * Hands out each target Connection inside a dynamic proxy whose handler passes a String first
 * argument of prepare*, execute*, addBatch and nativeSQL through OracleSyntax.rewrite before
 * delegating; the other DataSource methods go straight to the target.
 */
package standin.db;

// Stand-in for the Oracle server's SQL parser in front of the H2 databases: a DataSource whose
// connections and statements hand every SQL text through OracleSyntax.rewrite on its way to H2.

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.sql.DataSource;

public class OracleSyntaxDataSource implements DataSource {

	private final DataSource target;

	public OracleSyntaxDataSource(DataSource target) {
		this.target = target;
	}

	@Override
	public Connection getConnection() throws SQLException {
		return wrap(target.getConnection());
	}

	@Override
	public Connection getConnection(String username, String password) throws SQLException {
		return wrap(target.getConnection(username, password));
	}

	private static Connection wrap(Connection con) {
		return (Connection) Proxy.newProxyInstance(OracleSyntaxDataSource.class.getClassLoader(),
				new Class<?>[] { Connection.class }, new Rewriting(con));
	}

	/**
	 * Rewrites the first argument of every method whose first parameter is the SQL text
	 * (prepareStatement, prepareCall, nativeSQL, execute*, addBatch) and wraps the statements
	 * created without text, whose execute methods take it.
	 */
	private static class Rewriting implements InvocationHandler {
		private final Object target;

		Rewriting(Object target) {
			this.target = target;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if ("equals".equals(method.getName()) && args != null && args.length == 1) {
				return proxy == args[0];
			}
			if ("hashCode".equals(method.getName()) && args == null) {
				return System.identityHashCode(proxy);
			}
			if (args != null && args.length > 0 && args[0] instanceof String && isSqlMethod(method.getName())) {
				args[0] = OracleSyntax.rewrite((String) args[0]);
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			// Only createStatement results are wrapped; a statement reached another way, as
			// through a ResultSet's getStatement, sends its SQL to H2 unrewritten.
			if ("createStatement".equals(method.getName())) {
				result = Proxy.newProxyInstance(OracleSyntaxDataSource.class.getClassLoader(),
						new Class<?>[] { Statement.class }, new Rewriting(result));
			}
			return result;
		}

		private static boolean isSqlMethod(String name) {
			return name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch")
					|| name.equals("nativeSQL");
		}
	}

	@Override
	public PrintWriter getLogWriter() throws SQLException {
		return target.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) throws SQLException {
		target.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) throws SQLException {
		target.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() throws SQLException {
		return target.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		return target.getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this)) {
			return iface.cast(this);
		}
		return target.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || target.isWrapperFor(iface);
	}
}
