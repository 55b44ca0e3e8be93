package com.jalderia.erfsa.database;

import com.jalderia.fabgui.dbservice.exception.TransactionException;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Contract for borrowing and returning database connections; each connection taken by
 * dequeueConnection is expected to come back through queueConnection.
 */
public interface IErfDBDataService {
    public Connection dequeueConnection() throws SQLException, TransactionException;
    /**
     * set the database to use
     * @param db name of the database service
     * @throws SQLException
     * @throws TransactionException
     */
    void setDBService(String db) throws SQLException, TransactionException;

    /**
     * return name of the database service
     * @return name of the database service
     */
    String getDBServiceName();

    /**
     * Hands a connection back; newError tells the implementation whether an error occurred while
     * it was in use.
     */
    void queueConnection(Connection con, boolean newError) throws SQLException;

}
