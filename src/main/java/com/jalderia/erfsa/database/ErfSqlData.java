package com.jalderia.erfsa.database;

import com.jalderia.erfsa.util.Helper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for SQL data classes: holds the connection pool and shared close and retry helpers.
 */
public abstract class ErfSqlData
{
	protected IErfConnectionPool	m_conPool;
	private static Logger logger = LoggerFactory.getLogger(ErfSqlData.class);

	/**
	 * Upper bound on attempts in execStoredProc.
	 */
	protected static final int	iMaxTries		= 3;

	/**
	 * Constructor for ErfSqlData
	 * @param conPool
	 */
	public ErfSqlData(IErfConnectionPool conPool)
	{
		m_conPool = conPool;
	}//ErfSqlData(...)

	/**
	 * Constructor for ErfSqlData
	 */
	public ErfSqlData()
	{	}

	//fix Oracle restriction, every single quote must be escaped - '
	protected String fixEscapeSequence(String inputString)
	{
		// A null input is returned as null; an input without quotes is returned untrimmed, since
		// returnString still holds the original.
		String returnString = inputString;

		try
		{
			//avoid NullPointerException
			inputString = inputString.trim();
		}
		catch (Exception exp)
		{
			//no exception output necessary, this is normal behaviour when the string is null
			inputString = "";
		}
		
		//search for every quote and escape it
		if (inputString.indexOf("'") >= 0)
		{
			// Only in this branch is the trimmed text returned, e.g. " O'Neil " becomes "O''Neil".
			returnString = inputString.replace("'", "''");
		}
		
		return returnString;
	}//fixEscapeSequence(String)

	/**
	 * Executes a CallableStatement and retries it up to iMaxTries times
	 * as long as the execution fails with error code 4068.
	 * Any other error code is rethrown immediately without further tries.
	 * 
	 * @param cstmt The CallableStatement (can be one of the Callable-Family) to be executed.
	 * @return true: when the Statement ( e.g. ResultSet ) points to something.
	 * @return false: when the statement returned no ResultSet or all tries failed.
	 * @throws SQLException when the failed statement has an error code other than 4068.
	 */
	protected static boolean execStoredProc(CallableStatement cstmt) throws SQLException
	{
		for (int i = 0; i < iMaxTries; i++)
		{
			try
			{
				boolean b = cstmt.execute();

				if (i > 0)
				{
					logger.info("execStoredProc, another try was successful");
				}//if(...)

				return b;
			} //try
			catch (SQLException se)
			{
				// Only error code 4068 is retried; every other code leaves the loop at once.
				if (se.getErrorCode() != 4068)
					throw se;
				
				logger.error("execStoredProc", se);
			}//catch
		}//for

		//reached when all tries failed with error code 4068
		logger.error("SqlData execStoredProc, giving up after 3 tries, do not try statement again.");
		// false is also what a successful call returns when it yields no result set, so callers
		// cannot tell the two apart.
		return false;
	}//execStoredProc(CallableStatement)

	/**
	 * Returns the Date that is read with the given row of the given resultSet
	 * Returns null if the current field is never set, a real Date otherwise.
	 * @param rs The resultset from which to read the Date
	 * @param col The Number of the Colum
	 * @return the Date, or null
	 * @throws SQLException If something went wrong reading the resultSet
	 */
	protected Date getNullableDate(ResultSet rs, int col) throws SQLException
	{
		// Reads the column twice; a NULL timestamp gives null instead of an exception.
		if (rs.getTimestamp(col) == null)
			return null;
		
		Date date = new Date(rs.getTimestamp(col).getTime());
		return date;
	}//getNullableDate(ResultSet, int)

    /**
     * Shortcut for helper.close<>() with unknown methodname
     * @param con
     * @param stmt
     * @param rs
     * @param commit
     */
    protected boolean close(Connection con, Statement stmt, ResultSet rs, boolean commit) {
        // Index 2 of the stack trace is the caller of this overload, used as the log prefix.
        return close(Thread.currentThread().getStackTrace()[2].getMethodName(), con, stmt, rs, commit, null);
    }

    /**
     * Shortcut for helper.close<>() with unknown methodname
     * @param con
     * @param stmt
     * @param rs
     * @param commit
     * @param db
     */
    protected boolean close(Connection con, Statement stmt, ResultSet rs, boolean commit, IErfConnectionPool.DBService_Table db) {
        return close(Thread.currentThread().getStackTrace()[2].getMethodName(), con, stmt, rs, commit, db);
    }

    /**
     * Shortcut for helper.close<>() with known methodname
     * @param methodName Pass the name of this method
     * @param con
     * @param stmt
     * @param rs
     * @param commit
     */
    protected boolean close(String methodName, Connection con, Statement stmt, ResultSet rs, boolean commit) {
        return close( methodName, con, stmt, rs, commit, null );
    }

	/**
	 * Helper method to close DB resources no matter what.
	 * @param methodName Pass the name of this method
	 * @param con Connection that requires commit or rollback
	 * @param stmt Any DB Statement object
	 * @param rs Any DB ResultSet object
	 * @param commit true => commit, false => rollback
	 * @param db
	 */
	protected boolean close(String methodName, Connection con, Statement stmt, ResultSet rs, boolean commit, IErfConnectionPool.DBService_Table db) {
        boolean result = true;

		// A blank name is replaced so log lines stay attributable.
		if (Helper.isStrBlank(methodName)) { methodName = "UNKNOWN METHOD"; }

		try {
			// Each resource is closed in its own try so one failure does not keep the later ones,
			// and finally the connection, from being released.
			if (rs != null)   { rs.close(); }
		} catch (SQLException ex) {
			logger.error( methodName + ": Closing stuff - Error while closing ResultSet!", ex);
		}
		try {
			if (stmt != null) { stmt.close(); }
		} catch (SQLException ex) {
			logger.error( methodName + ": Closing stuff - Error while closing Statement!", ex);
		}
		try {
			if (con != null) {
                // queueConnection receives the commit flag, so closing with false discards
                // uncommitted work.
                if ( db == null ) { m_conPool.queueConnection(con, commit); }
                else              { m_conPool.queueConnection(con, commit, db); }
            }
		} catch (SQLException ex) {
			logger.error( methodName + ": Closing stuff - Error while closing Connection - commit=" + commit + "!", ex);
            // Only a failed commit reports false; a failed rollback still returns true.
            if ( commit ) { result = false; }
		}

        return result;
	}

	/**
	 * Helper method to close a single result set.
	 * @param methodName Pass the name of this method
	 * @param rs Any DB ResultSet object
	 */
	protected void close(String methodName, ResultSet rs) {

		if (Helper.isStrBlank(methodName)) { methodName = "UNKNOWN METHOD"; }

		try {
			if (rs != null)   { rs.close(); }
		} catch (SQLException ex) {
			logger.error( methodName + ": Closing stuff - Error while closing ResultSet!", ex);
		}
	}
}//class ErfSqlData
