/*
 * Saves and loads the requester record of an ERF in the erf_requestor table, binding every value,
 * including the erf_id in the select and delete, as a statement parameter. saveRequestor, also
 * reached through save, updates by erf_id and inserts when no row matched. It signals failure by
 * throwing a plain Exception rather than returning an error object. selectRequestor maps the row
 * onto an ErfRequestor through its setters, and delete removes the row. Every method works on the
 * Connection passed in and leaves it open.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecRequestor extends ErfSqlData 
{
	private static String m_sREQ_DEL = "DELETE FROM erf_requestor WHERE erf_id= ? ";
  private static String m_sREQ_SEL = "SELECT requestor_id,name,email,extension,module from ERF_REQUESTOR WHERE erf_id = ? ";
  private static String m_sREQ_UPD = "UPDATE erf_requestor set requestor_id = ? ,  name = ?, extension = ?, email = ?, module = ? WHERE erf_id = ? ";
  private static String m_sREQ_INS = "INSERT INTO erf_requestor (erf_id, requestor_id, name, extension, email, module) values (?,?,?,?,?,?)";

    private Logger logger = LoggerFactory.getLogger(ErfSqlSpecRequestor.class);

    public ErfSqlSpecRequestor(IErfConnectionPool conPool)
    {
        super(conPool);
    }
    /**
     * Passes no connection pool on; the methods shown here all work on the Connection given as an
     * argument.
     */
    public ErfSqlSpecRequestor(){}

    /**
     * Entry point with the generic name save, delegating unchanged to saveRequestor.
     */
    public void save(Connection con,int iErfId, ErfRequestor req) throws Exception
    {
      saveRequestor(con,iErfId,req);
    }

    /**
     * Field values are bound as they are, without the String.valueOf conversion the erf_requester
     * code uses.
     */
    public void saveRequestor(Connection con,int iErfId, ErfRequestor req) throws Exception
    {
      logger.info("saveRequestor req = " + req);
      int result;
      if(req == null)
         return;
    	PreparedStatement pstmt = null;
     
      try
      {            
                logger.debug("stmt = " + m_sREQ_UPD + ", 1 = " + req.userId);
                pstmt = con.prepareStatement(m_sREQ_UPD);
                pstmt.setString(1, req.userId);
                pstmt.setString(2, req.userName);
                pstmt.setString(3, req.phone);
                pstmt.setString(4, req.emailId);
                pstmt.setString(5, req.module);
                pstmt.setInt(6, iErfId);
                result = pstmt.executeUpdate();
                // Closed here because pstmt is reassigned for the INSERT. When the UPDATE path is
                // taken, the finally block closes it again, and JDBC defines closing a closed
                // statement as having no effect.
                pstmt.close();

            if(result >0)
            {
                logger.info("Requestor Record updated successfully");
                
            }
            else
            {
              logger.debug("stmt = " + m_sREQ_INS +", 1 = " + iErfId + ", 2 = " + req.userId);
                pstmt = con.prepareStatement(m_sREQ_INS);
                pstmt.setInt(1, iErfId);
                pstmt.setString(2, req.userId);
                pstmt.setString(3, req.userName);
                pstmt.setString(4, req.phone);
                pstmt.setString(5, req.emailId);
                pstmt.setString(6, req.module);
                int iresult = pstmt.executeUpdate();

                // An INSERT that reports 0 rows is treated as a failure.
                if(iresult <=0)
                 throw new Exception("Problem in save requestor information.");
            }
           }
           catch(SQLException  exp)
           {
            logger.error("saveRequestor", exp);
            // A SQLException is replaced by a generic Exception whose cause is only logged. The
            // Exception thrown when the insert writes no row is not a SQLException, so it passes
            // through this catch unchanged.
            throw new Exception("Problem in saving requestor information.");
            }

            finally
            {
               if (pstmt != null)
                   pstmt.close();
            }
    }

    /**
     * Returns null when no row matches or any step fails, and logs errors rather than throwing
     * them. The SELECT order puts email in column 3, mapped to emailId, and extension in column 4,
     * mapped to phone.
     */
    public ErfRequestor selectRequestor(Connection con,int iErfId)
    {
        logger.info("selectRequestor iErfId = " + iErfId);
        ErfRequestor req = null;
        PreparedStatement pstmt = null;        
        ResultSet rs = null;
        try 
        {
          logger.debug("query = " + m_sREQ_SEL + ", 1 = " + iErfId);
          pstmt = con.prepareStatement(m_sREQ_SEL);
          pstmt.setInt(1, iErfId);
          rs = pstmt.executeQuery();
            int col = 1;
            while(rs.next())
            {
                req = new ErfRequestor();
                req.setUserId(rs.getString(col++));
                req.setUserName(rs.getString(col++));
                req.setEmailId(rs.getString(col++));
                req.setPhone(rs.getString(col++));
                req.setModule(rs.getString(col++));
            }
        }
        catch (Exception e)
        {
            logger.error("selectRequestor, problem while selecting requestor. erfid="+iErfId, e);
        }
        finally
        {
            try
            {
                if (rs != null)
                    rs.close();
                if (pstmt!= null)
                    pstmt.close();
            }
            catch (SQLException ex)
            {
                logger.error("selectRequestor, closing stuff", ex);
            }
        }
      logger.debug("req = " + req);
      return req;
    }

    /**
     * Any SQLException from preparing or executing the delete reaches the caller.
     */
    protected void delete(Connection con, int  iErfId) throws SQLException 
    {
    	logger.debug("deleteRequestor = " + m_sREQ_DEL + ", 1 = " + iErfId);
    	PreparedStatement pstmt = con.prepareStatement(m_sREQ_DEL);
               pstmt.setInt(1, iErfId);
               pstmt.executeUpdate();
               pstmt.close();
    }	
}
