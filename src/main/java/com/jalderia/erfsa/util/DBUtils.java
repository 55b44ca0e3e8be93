package com.jalderia.erfsa.util;

import java.io.IOException;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.LoggerFactory;

/**
 * JDBC helpers.
 */
public final class DBUtils {

	private DBUtils() {
	}

	/**
	 * Closes the statement (if not null), logging instead of throwing a failure.
	 */
	public static void closeQuietly(Statement statement) {
		if (statement == null) {
			return;
		}
		try {
			statement.close();
		} catch (SQLException e) {
			// Only SQLException is caught; a runtime exception from close still reaches the
			// caller.
			LoggerFactory.getLogger(DBUtils.class).warn("Error closing statement", e);
		}
	}

	/**
	 * Closes the result set (if not null), logging instead of throwing a failure.
	 */
	public static void closeQuietly(ResultSet resultSet) {
		if (resultSet == null) {
			return;
		}
		try {
			resultSet.close();
		} catch (SQLException e) {
			LoggerFactory.getLogger(DBUtils.class).warn("Error closing result set", e);
		}
	}

	/**
	 * @return the whole content of the clob, null for null
	 */
	public static String readAsString(Clob clob) throws SQLException {
		if (clob == null) {
			return null;
		}
		try {
			// readCharacterStream closes the reader, also when reading fails.
			return IOUtils.readCharacterStream(clob.getCharacterStream());
		} catch (IOException e) {
			// Wrapped so callers only handle SQLException; the IOException stays the cause.
			throw new SQLException("Error reading clob", e);
		}
	}
}
