/*
 * Stores the product characteristics of one erf id in ERF_PRODCHAR. saveProdChar replaces the
 * whole set by deleting the id's rows and inserting one row per list entry. getProdChar appends
 * the stored rows to a caller's list, and delete only removes them. The erf id is appended to the
 * SELECT and DELETE text as an int rather than bound as a parameter.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.SerializableProductCharList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecProdchar extends ErfSqlData
{
	private static String m_sPRODCHAR_SEL = "SELECT ATTRID,ATTRNAME,NVL(VALUE,''),NVL(VALUEDESC,'') from ERF_PRODCHAR WHERE erf_id=";
	private static String m_sPRODCHAR_DEL  = "DELETE FROM ERF_PRODCHAR WHERE erf_id=";
	private static String m_sPRODCHAR_INS  = "INSERT INTO ERF_PRODCHAR ( ERF_ID, ATTRID, ATTRNAME, VALUE, VALUEDESC) VALUES (?,?,?,?,?)";
	private Logger logger = LoggerFactory.getLogger(ErfSqlSpecProdchar.class);

	public ErfSqlSpecProdchar(IErfConnectionPool conPool)
	{
		super(conPool);
	}


	/**
	 * A null list returns null without touching the table, while an empty list clears the id's
	 * rows. Any SQL failure yields an ErfError, and rows deleted or inserted before it are not
	 * undone here.
	 */
	protected ErfError saveProdChar(Connection con, int iErfId, SerializableProductCharList values) throws SQLException
	{
		if (values == null)
			return null;

		ErfError err = null;
		Statement stmt = null;
		PreparedStatement pstmt = null;

		try
		{
			stmt = con.createStatement();

			logger.debug("deleteProdChar = " + m_sPRODCHAR_DEL + iErfId);
			stmt.executeUpdate( m_sPRODCHAR_DEL + iErfId);

			pstmt = con.prepareStatement(m_sPRODCHAR_INS);
			for (int i = 0; i < values.size(); i++)
			{
				logger.debug("insertQuery = " + m_sPRODCHAR_INS + ", 1=" + iErfId + ", 2=" + values.get(i).m_sAttrId);
				pstmt.setInt(1, iErfId);
				pstmt.setObject(2, values.get(i).m_sAttrId);
				pstmt.setString(3, String.valueOf(values.get(i).m_sAttrName));
				// Only the first value of each characteristic and its description are stored.
				pstmt.setString(4, String.valueOf(values.get(i).getFirstValue()));
				pstmt.setString(5, String.valueOf(values.get(i).getFirstValueDesc()));
				int resultInsert = pstmt.executeUpdate();
				if(resultInsert == 0)	
				{
					logger.error("saveProdChar resultInsert==0");
				}
			}
		}
		catch (SQLException exp)
		{
			err = new ErfError("Problem in saving product characteristics.");
			logger.error("saveProdChar",exp);
		}
		finally
		{
			if(pstmt != null)
				pstmt.close();
			if(stmt != null)
				stmt.close();
		}

		return err;
	}

	/**
	 * Appends rows to result without clearing it and returns true once all rows are read. Any
	 * exception, not only SQL ones, is logged and gives false, and entries already appended stay
	 * in result. Null name, value and description columns become empty strings; the attribute id
	 * is passed on as read.
	 */
	protected boolean getProdChar(Connection con, int id, SerializableProductCharList result) throws SQLException
	{
		logger.info("getProdChar id = " + id);
		ResultSet rs = null;
		Statement stmt = null;
		boolean success = false;

		try
		{
			stmt = con.createStatement();
			logger.debug("query = " + m_sPRODCHAR_SEL + id);
			rs = stmt.executeQuery(m_sPRODCHAR_SEL + id);
			while (rs.next())
			{
				result.add(rs.getString(1),(rs.getString(2)!=null)?rs.getString(2):"",(rs.getString(3)!=null)?rs.getString(3):"",(rs.getString(4) != null) ? rs.getString(4) : "");
			}
			success = true;
		}
		catch (Exception ex)
		{
			logger.error("getProdChar",ex);
		}
		finally
		{
			if(rs!=null)
            	rs.close();
			if(stmt!=null)
				stmt.close();
		}
		logger.debug("getProdChar result.size() = " + result.size());
		return success;
	}
	
	/**
	 * A failure here propagates to the caller as SQLException instead of becoming an ErfError.
	 */
	protected void delete(Connection con, int iErfId) throws SQLException
	{
		Statement stmt = con.createStatement();
		logger.debug("deleteProdChar = " + m_sPRODCHAR_DEL + iErfId);
		stmt.executeUpdate( m_sPRODCHAR_DEL + iErfId);
		stmt.close();
	}
}
