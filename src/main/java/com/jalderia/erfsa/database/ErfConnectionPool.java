/*
 * Resolves JDBC data sources through JNDI and hands out connections from them, keyed by database
 * service. initialize must run first: it empties the map, looks up the JNDI name of each
 * DBServiceEnum constant and keeps only the sources that resolve. dequeueConnection picks a source
 * by a table's service key or by the ERF1 default, and returns a connection with auto-commit off,
 * or null when none can be had. queueConnection ends the caller's transaction with a commit or a
 * rollback and then closes the connection. The map of data sources is the only state these calls
 * share.
 */
package com.jalderia.erfsa.database;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfConnectionPool implements IErfConnectionPool {
    private static final String CLAIM_CONN_NOT_AVAILABLE = "dequeueConnection, this connection is not available";
    private static final String TABLE = "table = ";

    private static final String DEQUEUE_CONNECTION = "dequeueConnection";
    private static final String QUEUE_CONNECTION = "queueConnection, commit: {}";

    private static final String DELIM = "|";
    private static final String INIT = "setDBSerinitializevice ";

    /**
     * Maps a service key to its resolved DataSource; initialize fills it, and getConnection and
     * getDBServiceName read it.
     */
    private Map<String, DataSource> mDataSources = new HashMap<>();

    private Logger logger = LoggerFactory.getLogger(ErfConnectionPool.class);

    /** {@inheritDoc} */
    @Override
    public void initialize() {

        logger.info(INIT);

        // Clearing first means a repeated call drops services that no longer resolve instead of
        // keeping stale entries.
        releaseActDBServices();

        InitialContext cxt = null;
        try {
            cxt = new InitialContext();
        } catch (NamingException e) {
            logger.error("Create initial context failed", e);
        }

        // When the context could not be created, the map stays empty, so every later
        // dequeueConnection returns null.
        if (cxt == null) {
            logger.error("No context available for lookup!");
        } else {
            logger.debug("InitialContext was created: {}", cxt);

            for (DBServiceEnum dbService : DBServiceEnum.values()) {
                String datasourceName = dbService.getJndiName();

                DataSource ds = null;

                try {
                    logger.debug("lookup for datasource: {}", datasourceName);

                    // A blank or null JNDI name skips the lookup and leaves ds null, so that
                    // service is left out of the map.
                    if (!StringUtils.isBlank(datasourceName)) {
                        ds = (DataSource) cxt.lookup(datasourceName);
                    }
                    else
                        logger.debug("Datasource not specified for service name: {}", dbService.getKey());
                } catch (NamingException ex) {
                    logger.warn("Resolve of DBService '{}' was not successful and will be not available.", datasourceName);
                }

                if (ds != null) {
                    // Stored under getKey(), while getConnection reads by the constant's name(),
                    // so the two must agree for the service to be found later.
                    mDataSources.put(dbService.getKey(), ds);
                }
                else
                    logger.warn("DataSource '{}' is not available.", datasourceName);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDBServiceName() {
        Set<String> keySet = mDataSources.keySet();

        // For keys A and B this gives "A|B" or "B|A", as HashMap order is unspecified; an empty
        // map gives an empty string.
        return StringUtils.join(keySet, DELIM);
    }

    /**
     * Returns null for a null key, for a service missing from the map, or when the DataSource
     * throws, so callers must check the result.
     */
    private Connection getConnection(DBServiceEnum dbServiceKey) {
        logger.debug("getConnection: {}", dbServiceKey);

        if (dbServiceKey == null)
            return null;

        String key = dbServiceKey.name();

        Connection connection = null;

        DataSource ds = mDataSources.get(key);
        if (ds == null) {
            logger.warn("DataSource for {} was not found!", dbServiceKey);
            return connection;
        }

        logger.debug("Using DataSource: {}", ds);

        try {
            connection = ds.getConnection();
        } catch (SQLException e) {
            logger.error("Get connection", e);
        }

        if (connection != null) {
            logger.debug("Created connection: {}", connection);

            // Auto-commit is turned off so the work stays in one transaction that queueConnection
            // ends; if setting it fails, the connection is still returned with the driver's
            // default.
            boolean autoCommit = false;
            try {
                connection.setAutoCommit(autoCommit);
                logger.debug("Connection auto-commit was set to {}.", autoCommit);
            } catch (SQLException e) {
                logger.warn("Connection auto-commit was not set to {}.", autoCommit);
            }
        } else {
            logger.warn("Connection was not created for source {}.", dbServiceKey);
        }

        return connection;
    }

    /**
     * Logs only the message of the first warning in the chain, and closes in finally so the
     * connection is released even when commit or rollback throws; that exception still propagates.
     */
    private void closeConnection(Connection con, boolean success) throws SQLException {
        if (con != null) {
            try {
                if (success) {
                    con.commit();
                } else {
                    con.rollback();
                }

                SQLWarning warnings = con.getWarnings();
                if (warnings != null) {
                      logger.warn(warnings.getMessage());
                }
            } finally {
                con.close();
            }
        }
    }

    private void releaseActDBServices() {
        mDataSources.clear();
    }

    /** {@inheritDoc} */
    @Override
    public Connection dequeueConnection( DBService_Table table) throws SQLException {

        logger.debug(DEQUEUE_CONNECTION);

        logger.debug(TABLE + table);

        // table must not be null, since its service key is read directly.
        return getConnection(table.getDBServiceKey());
    }

    /** {@inheritDoc} */
    @Override
    public Connection dequeueConnection() throws SQLException {

        logger.debug(DEQUEUE_CONNECTION);

        //Generic connections use ERF1:
        return getConnection(DBServiceEnum.ERF1);
    }

    /** {@inheritDoc} */
    @Override
    public void queueConnection( Connection con, boolean success)
            throws SQLException {

        logger.debug(QUEUE_CONNECTION, success);
        // A null connection is ignored. If commit or rollback throws, the connection is still closed.
        closeConnection(con, success);
    }

    /** {@inheritDoc} */
    @Override
    public void queueConnection( Connection con, boolean success, DBService_Table table)
        throws SQLException {

        // The table is only logged; closing works as in the two-argument overload.
        logger.debug(QUEUE_CONNECTION, success);
        logger.debug(TABLE + table);
        closeConnection(con, success);
    }

}
