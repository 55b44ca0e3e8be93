package standin.db;

// Stand-in for the four Oracle databases of the server (ERF1, MDS1, SETUPDB1, GEMD): each is an H2
// database in Oracle mode, created from the shipped DDL and seed data, and handed out through a
// DataSource that does the Oracle parser's part for the two constructs H2 can't parse.

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Databases {

	private static final Logger logger = LoggerFactory.getLogger(Databases.class);

	private Databases() {
	}

	/**
	 * Opens the database of data source name (ERF1, MDS1, SETUPDB1 or GEMD) at jdbcUrl. When it
	 * holds no table yet, db/NAME-schema.sql and db/NAME-data.sql are run from the classpath. The
	 * database stays open (and its file locked) until the JVM ends, which shuts it down.
	 */
	public static DataSource open(String name, String jdbcUrl) {
		JdbcDataSource h2 = new JdbcDataSource();
		h2.setURL(jdbcUrl + ";DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE");
		try (Connection con = h2.getConnection(); Statement stmt = con.createStatement()) {
			boolean empty;
			try (ResultSet rs = stmt.executeQuery(
					"SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) {
				rs.next();
				empty = rs.getInt(1) == 0;
			}
			if (empty) {
				logger.info("creating database {} at {}", name, jdbcUrl);
				runScript(stmt, "/db/" + name + "-schema.sql");
				runScript(stmt, "/db/" + name + "-data.sql");
			}
		} catch (SQLException e) {
			throw new IllegalStateException("cannot open database " + name + " at " + jdbcUrl, e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (Connection con = h2.getConnection(); Statement stmt = con.createStatement()) {
				stmt.execute("SHUTDOWN");
			} catch (SQLException e) {
				logger.warn("cannot shut database " + name + " down", e);
			}
		}, "shutdown-" + name));
		return new OracleSyntaxDataSource(h2);
	}

	private static void runScript(Statement stmt, String resource) throws SQLException {
		if (Databases.class.getResource(resource) == null) {
			throw new IllegalStateException("missing resource " + resource);
		}
		stmt.execute("RUNSCRIPT FROM 'classpath:" + resource + "' CHARSET 'UTF-8'");
	}
}
