/*
 * Fetches new numeric keys from database sequences. The Object-based getNewId picks the sequence
 * from the runtime type of the object it is given, while the two getNextErfIntern methods use
 * fixed sequence names. Every route ends in the private _getNewId, which runs a nextval query on a
 * connection. The overloads without a connection borrow one from the pool and hand it back in
 * finally, while the overload that takes a connection leaves it with the caller.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlIDProvider extends ErfSqlData {
	private static transient Logger logger = LoggerFactory
			.getLogger(ErfSqlIDProvider.class);
	private static final String  S_ERF_PDID_INTERN="S_ERF_PDID_INTERN";
	private static final  String S_ERF_PDLISTID_INTERN="S_ERF_PDLISTID_INTERN";
	private static final String PROBLEM_IN_GETTING_ID="Problem in getting id.";
	private static final String ERR_GET_NEW_ID="Error in getting new id for ";
	private static final String QUERY="query = ";
	private static final String NEXTVAL_FROM_DUAL=".nextval FROM DUAL";
	private static final String SELECT="SELECT ";
	private static final String ID="newid = ";
	private static final String GET_NEW_ID_COMMIT="getNewId, commit";
	private static final String GET_NEW_ID="getNewId ";
	

	public ErfSqlIDProvider(IErfConnectionPool conPool) {
		super(conPool);
	}

	/**
	 * Only SQLException is wrapped here; the plain Exception thrown for an unmapped class passes
	 * through unchanged. The connection is queued back with flag true whether or not the lookup
	 * succeeded.
	 */
	public int getNewId(Object o) throws Exception {
		logger.debug(GET_NEW_ID + o.getClass().getName());
		int id = -1;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection();
			id = _getNewId(con, o);
		} catch (SQLException se) {
			logger.error(GET_NEW_ID, se);
			throw new Exception(ERR_GET_NEW_ID + o.getClass().getName());
		} finally {
			try {
				m_conPool.queueConnection(con,true);
			} catch (SQLException se2) {
				logger.error(GET_NEW_ID_COMMIT, se2);
				// Thrown from finally, so it replaces any exception already on its way out of the
				// try block.
				throw new Exception(ERR_GET_NEW_ID + o.getClass().getName());
			}

		} // finally
		logger.debug(ID + id);

		return id;
	}

	/**
	 * Runs on the caller's connection and never returns it to the pool, so the caller keeps
	 * ownership.
	 */
	public int getNewId(Connection con, Object o) throws Exception {
		return _getNewId(con, o);
	}

	public int _getNewId(Connection con, Object o) throws Exception {
		
		// The checks run in this order and the first matching type wins; for example, a PD
		// instance yields the next value of S_ERF_PD. A null o fails every test and then throws
		// NullPointerException at getClass.
		if (o instanceof SerializableErfSpec) {
			return _getNewId(con, "S_ERF_SPEC");
		} else if (o instanceof RouteOp) {
			return _getNewId(con, "S_ERF_ROUTE_SEQ");

		} else if (o instanceof PD) {
			return _getNewId(con, "S_ERF_PD");

        } else if (o instanceof PDList) {
            return _getNewId(con, "S_ERF_PDLIST");

		} else if (o instanceof LotWaferArray) {
			return _getNewId(con, "S_ERF_LOT");

		} else if (o instanceof SplitMerge) {
			return _getNewId(con, "S_ERF_SPLITMERGE");

		} else {
			logger.error("getNewId, have no sequence for class "
					+ o.getClass().getName());

			throw new Exception("Internal error, have no sequence for class "
					+ o.getClass().getName());
		}

	}

	private int _getNewId(Connection con, String sequence) throws Exception {
		logger.debug(GET_NEW_ID);

		// For sequence S_ERF_PD the query reads SELECT S_ERF_PD.nextval FROM DUAL, a one-row
		// select from the DUAL table.
		String query = SELECT + sequence + NEXTVAL_FROM_DUAL;

		Statement stmt = null;
		ResultSet rs = null;

		int id = -1;

		try {
			stmt = con.createStatement();
			logger.debug(QUERY + query);
			rs = stmt.executeQuery(query);
			// The value from the last row read is kept, and if no row comes back the method
			// returns -1.
			while (rs.next()) {
				id = rs.getInt(1);
			}

		} catch (SQLException e) {
			logger.error(GET_NEW_ID, e);

			throw new Exception(PROBLEM_IN_GETTING_ID);

		} finally {
			// A failure in these closes propagates as a raw SQLException and replaces the wrapped
			// exception from the catch.
			if (rs != null) {
				rs.close();
			}
			if (stmt != null)
				stmt.close();
		} // finally

		logger.debug(ID + id);

		return id;
	}

	public long getNextErfInternPDID() throws Exception {
		return getNextId(S_ERF_PDID_INTERN);

	}

	public long getNextErfInternPDListID() throws Exception {
		return getNextId(S_ERF_PDLISTID_INTERN);
	}
	
	/**
	 * Unlike getNewId(Object), this catches every Exception, so any failure surfaces with the
	 * sequence name in its message. The int id is widened to long on return.
	 */
	private long getNextId(String s)throws Exception {
		logger.debug(GET_NEW_ID +", s="+s);
		int id = -1;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection();
			id = _getNewId(con, s);
		} catch (Exception se) {
			logger.error(GET_NEW_ID, se);
			throw new Exception(ERR_GET_NEW_ID + s);
		} finally {
			try {
				m_conPool.queueConnection(con, true);
			} catch (SQLException se2) {
				logger.error(GET_NEW_ID, se2);
				throw new Exception(ERR_GET_NEW_ID + s);
			}

		} // finally
		logger.debug(ID + id);

		return id;
		
	}

}
