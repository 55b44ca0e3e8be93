/*
 * Saves and loads the requester record tied to an ERF id in the erf_requester table, using a JDBC
 * Connection passed in by the caller that these methods never commit or close. saveRequester works
 * as an upsert: it tries an UPDATE keyed by erf_id and falls back to an INSERT when no row
 * matched. selectRequester reads the row back into an ErfRequestor, and delete removes it by
 * erf_id. The connection pool is only handed on to the ErfSqlData superclass through the
 * constructor.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecRequester extends ErfSqlData 
{
	/**
	 * Both queries end in "erf_id=" or "erf_id = ", so callers append the int id straight onto the
	 * text instead of binding a parameter.
	 */
	private static String m_sREQ_DEL = "DELETE FROM erf_requester WHERE erf_id=";
  private static String m_sREQ_SEL = "SELECT requester_id,name,email,extension,module from ERF_REQUESTER WHERE erf_id = ";

    private Logger logger = LoggerFactory.getLogger(ErfSqlSpecRequester.class);

    public ErfSqlSpecRequester(IErfConnectionPool conPool)
    {
        super(conPool);
    }

    /**
     * Returns null on success or when req is null, and an ErfError when the UPDATE or INSERT
     * throws or the INSERT writes no row. A SQLException escapes only from closing the statement
     * in the finally block.
     */
    public ErfError saveRequester(Connection con,int iErfId, ErfRequestor req) throws SQLException
    {
        logger.info("saveRequester req = " + req);
        ErfError err= null;
        int result;
        // A null requester writes nothing and reports no error.
        if(req == null)
            return null;
        
        String insertQuery = "INSERT INTO erf_requester (erf_id, requester_id, name, extension, email, module) values (?,?,?,?,?,?)";

        String updateQuery = "UPDATE erf_requester set requester_id = ?,"+
                             "name = ?,"+
                             "extension = ?,"+
                             "email = ?," +
                             "module = ?" +
                             " WHERE erf_id = ?";
        PreparedStatement stmt = null;
        try
        {            
            stmt = con.prepareStatement(updateQuery);
            // values are stored as text, "null" for missing ones
            stmt.setString(1, String.valueOf(req.userId));
            stmt.setString(2, String.valueOf(req.userName));
            stmt.setString(3, String.valueOf(req.phone));
            stmt.setString(4, String.valueOf(req.emailId));
            stmt.setString(5, String.valueOf(req.module));
            stmt.setInt(6, iErfId);
            logger.debug("updateQuery = " + updateQuery);
            // executeUpdate returns the number of rows changed; 0 means no row exists yet for this
            // erf_id, as on a first save, so the else branch inserts one.
            result = stmt.executeUpdate();

            if(result >0)
            {
                logger.info("Requestor Record updated successfully");
            }
            else
            {
                logger.debug("insertQuery = " + insertQuery);
                // The UPDATE statement is closed before the variable is reused, because the
                // finally block closes only the statement the variable holds last.
                stmt.close();
                stmt = con.prepareStatement(insertQuery);
                stmt.setInt(1, iErfId);
                stmt.setString(2, String.valueOf(req.userId));
                stmt.setString(3, String.valueOf(req.userName));
                stmt.setString(4, String.valueOf(req.phone));
                stmt.setString(5, String.valueOf(req.emailId));
                stmt.setString(6, String.valueOf(req.module));
                result = stmt.executeUpdate();

                if(result <=0)
                 err= new ErfError("Problem in save requester information.");
            }
        }
        catch(SQLException  exp)
        {
          err= new ErfError("Problem in saving requester information.");
          logger.error("saveRequester", exp);
        }
        finally
        {
           if (stmt != null)
               stmt.close();
        }
      return err;
    }

    /**
     * Returns null when no row matches or the query fails, and logs errors instead of throwing
     * them. The SELECT lists email before extension, so column 3 fills emailId and column 4 fills
     * phone.
     */
    public ErfRequestor selectRequester(Connection con,int iErfId)
    {
        logger.info("getRequester iErfId = " + iErfId);
        ErfRequestor req = null;
        Statement stmt = null;
        ResultSet rs = null;
        String query = m_sREQ_SEL + iErfId;
        
        try 
        {
            stmt = con.createStatement();
            logger.debug("query = " + query);
            rs = stmt.executeQuery(query);
            int col = 1;
            while(rs.next())
            {
                req = new ErfRequestor();
                // trim on a NULL column throws a NullPointerException. The catch below logs it,
                // and the partly filled req is still returned.
                req.userId = rs.getString(col++).trim();
                req.userName = rs.getString(col++).trim();
                req.emailId  = rs.getString(col++).trim();
                req.phone = rs.getString(col++).trim();
                req.module = rs.getString(col++).trim();
            }
        }
        catch (Exception e)
        {
            logger.error("getRequester, problem while selecting requester. erfid="+iErfId, e);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();

                if (stmt != null)
                    stmt.close();
            }
            catch (SQLException ex)
            {
                logger.error("getRequester, closing stuff", ex);
            }
        }
      logger.debug("req = " + req);
      return req;
    }

    /**
     * Unlike the save and select methods, this lets a SQLException reach the caller.
     */
    protected void delete(Connection con, int iErfId) throws SQLException 
    {
        Statement stmt = con.createStatement();
        logger.debug("deleteRequester = " + m_sREQ_DEL + iErfId);
        stmt.executeUpdate(m_sREQ_DEL+ iErfId);
        stmt.close();
    }	
}
