/*
 * Keeps the list of requested lot names for one erf id in ERF_REQUEST_LOT. get reloads a caller's
 * list from the table, save replaces the stored names by calling delete and then inserting each
 * name, and delete removes them all. SQL failures are logged and rethrown as a plain Exception
 * carrying only a short message.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecRequestData extends ErfSqlData
{

	private static String m_sSEL = "SELECT LOTNAME FROM ERF_REQUEST_LOT WHERE ERF_ID = ? ";
	private static String m_sINS = "INSERT INTO ERF_REQUEST_LOT (ERF_ID, LOTNAME ) VALUES (?,?)";
	private static String m_sDEL = "DELETE FROM ERF_REQUEST_LOT WHERE ERF_ID = ? ";

	private Logger logger = LoggerFactory.getLogger(ErfSqlSpecRequestData.class);

	public ErfSqlSpecRequestData(IErfConnectionPool conPool)
	{
		super(conPool);
	}
	
	public ErfSqlSpecRequestData()
	{
	}

	/**
	 * The list is cleared first, so afterwards it holds only this id's names, trimmed, with a null
	 * name stored as an empty string. Errors while closing are only logged.
	 */
	public void get(Connection con, int iErfId, List<String> vec) throws Exception
	{
		logger.info("selectRequestLotList iErfId = " + iErfId);
		vec.clear();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try
		{
			pstmt = con.prepareStatement(m_sSEL);
			logger.debug("stmt = " + m_sSEL);
			logger.debug("iErfId = " + iErfId);
			pstmt.setInt(1,iErfId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				vec.add((rs.getString(1) == null)?"":rs.getString(1).trim()); // adding lotnames
			}
		}
		catch (Exception e) 
		{
			logger.error("selectRequestLotList, problem while selecting request-lotlist. erfid=" + iErfId,e);
			throw new Exception("Error in getting requestor-lotlist");
		}
		finally 
		{
			try 
			{
				if (rs!=null) 
					rs.close();
				if (pstmt!=null) 
					pstmt.close();
			}
			catch (SQLException ex) 
			{
				logger.error("selectRequestLotList, closing stuff",ex);
				
			}
		}
		logger.debug("vec = " + Helper.vector2String(vec, ","));
	}

	/**
	 * The old names are deleted before the try, so a delete failure reaches the caller unchanged.
	 * An empty list just clears the id's rows.
	 */
	public void save(Connection con, int iErfId, List<String> lotnames) throws Exception
	{
		PreparedStatement pstmt = null;
		delete(con,iErfId);
		logger.info("save requested Lots of iErfId=" + iErfId);
		try
		{
			if(lotnames.size() > 0)
			{
				pstmt = con.prepareStatement(m_sINS);
				// ERF_ID is bound once outside the loop because a prepared statement keeps
				// parameter values between executions, so only the lot name is rebound for each
				// row.
				pstmt.setInt(1,iErfId);
				for (int i = 0; i < lotnames.size(); i++)
				{
					String s = lotnames.get(i);
					logger.debug("stmt = " + m_sINS + ", 1 =" + iErfId+", 3 = " + s);
					pstmt.setString(2, s);
					pstmt.executeUpdate();
				}
			}
		}
		catch (SQLException e)
		{
			logger.error("save requestlotnames",e);
			throw new Exception ("Problem in saving request-lotnames.");
		}
		finally
		{
			if(pstmt!=null)
				pstmt.close();
		}
	}
	
	public void delete(Connection con, int iErfId) throws Exception
	{
		logger.info("del requested Lots of iErfId=" + iErfId);
		PreparedStatement pstmt = null;
		try
		{
			try
			{
				pstmt = con.prepareStatement(m_sDEL);
				logger.debug("stmt = " + m_sDEL);
				logger.debug("iErfId = " + iErfId);
				pstmt.setInt(1,iErfId);
				int cnt = pstmt.executeUpdate();
				logger.debug("delete, cnt=" + cnt);
			}
			catch (SQLException exp)
			{
				logger.error("save, Problem in deleting SpecId-Values.",exp);
				throw new Exception ("Problem in deleting SpecId-Values.");
			}
		}
		finally
		{
			try
			{
				if(pstmt!=null)
					pstmt.close();
			}
			catch (Exception e)
			{
				// A failure while closing is reported as the same delete problem.
				logger.error("del, commit",e);
				throw new Exception ("Problem in deleting SpecId-Values.");
			}
		}
	}
}
