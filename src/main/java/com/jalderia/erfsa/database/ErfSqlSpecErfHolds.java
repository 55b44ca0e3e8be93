/*
 * Deletes every hold row stored for one spec id in ERF_SPEC_HOLDS, using a connection supplied by
 * the caller.
 */
package com.jalderia.erfsa.database;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecErfHolds extends ErfSqlData
{
	private Logger logger = LoggerFactory.getLogger(ErfSqlSpecErfHolds.class);
	
	private static String m_sHOLDSFORSPECID_DEL = "DELETE FROM ERF_SPEC_HOLDS WHERE SPECID=?";
	Connection con;
	String specid;

	public ErfSqlSpecErfHolds(IErfConnectionPool conPool)
	{
		super(conPool);
	}

	/**
	 * Returns null on success, or a message naming the spec id when the delete fails with a SQL
	 * error, which is logged rather than thrown. Only closing the statement can still throw.
	 * Deleting zero rows counts as success.
	 */
	protected String delHoldList(Connection con, String specid) throws SQLException
	{
		logger.info("delHoldList specid = " + specid);
		PreparedStatement pstmt = null;
		
		String err = null;
		
		try
		{
			logger.debug("stmt = " + m_sHOLDSFORSPECID_DEL);
			logger.debug("1 = " + specid);
			pstmt = con.prepareStatement(m_sHOLDSFORSPECID_DEL);
			pstmt.setString(1, specid);
			pstmt.executeUpdate();
		}
		catch (SQLException exp)
		{
			logger.error("delHoldList",exp);
			err = "Problem in deleting information for specid " + specid;
		}
		finally
		{
			if(pstmt!=null)
				pstmt.close();
		}

		return err;
	}

}
