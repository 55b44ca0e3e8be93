/*
 * Reads and updates rows of the ERF report tables, either with direct SQL on T_REPORT_ERF and its
 * revision-state history or by calling procedures of the PG_REPORTERF package. Every public method
 * follows the same sequence: dequeue a connection from the pool inherited from ErfSqlData, prepare
 * and bind one statement, and execute it. In a finally block it then closes the statement and
 * hands the connection back with a success flag that becomes true only after execution finished.
 * The ACTIVITY_TS column links the methods: updateTimestampErfReport sets it, getChangedERFReports
 * lists the rows where it is set, and updateNextAprovalsErfReport clears it. SQL failures are
 * logged and rethrown as a checked Exception, except in updateErfReport and getErfReportByErfId,
 * which throw IllegalStateException.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.report.ErfReport;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlReportData extends ErfSqlData
{
  /**
   * Procedure calls use JDBC escape syntax, and each question mark is bound by position in the
   * method that runs it.
   */
  private static final String STMT_EXP_REPORT = "{call PG_REPORTERF.exportErfReport(?,?,?) }";
  private static final String STMT_DEL_REPORT = "{call PG_REPORTERF.deleteErfReport(?,?) }";
  private static final String STMT_UPD_REPORT = "{call PG_REPORTERF.updateErfReport(?,?,?,?) }";
  private static final String STMT_UPD_ATTACHEDLOTS = "{call PG_REPORTERF.updateAttachedLots(?,?) }";
  /**
   * Marks a spec revision as changed; rows with a non-null ACTIVITY_TS are the ones
   * STMT_SEL_REPORTS_ACTIVITY returns.
   */
  private static final String STMT_UPD_ACTIVITY_TS = "update T_REPORT_ERF set ACTIVITY_TS=sysdate where specid=? and specrev=?";
  /**
   * Storing the next approval states also sets ACTIVITY_TS back to NULL, so the row drops out of
   * the changed-report query.
   */
  private static final String STMT_UPD_NEXTAPPR = "update T_REPORT_ERF set NEXTAPPROVALSTATES=?,ACTIVITY_TS=NULL where specid=? and specrev=?";
  /**
   * TS is filled from the database clock, so only the ERF id, state name and history index are
   * bound.
   */
  private static final String STMT_INS_ERFREVSTATE_HISTORY = "insert into T_REPORT_ERF_REVSTATE_HISTORY (ERF_ID, SPECREVSTATE_NAME, TS, AHISTIDX) values (?,?,sysdate,?)";
  private static final String STMT_SEL_REPORTS_ACTIVITY = "select specid,specrev from T_REPORT_ERF where ACTIVITY_TS IS NOT NULL";
  /**
   * The left outer join keeps a report row even when T_SPEC has no matching SPECID; CREATION_TS is
   * then read as null.
   */
  private static final String STMT_SEL_REPORT_BY_ERFID= "SELECT r.SPECID, r.SPECREV, r.NAME, r.REQUESTOR_ID, s.CREATION_TS " +
		  "FROM T_REPORT_ERF r LEFT OUTER JOIN T_SPEC s ON (r.SPECID = s.SPECID) " +
		  "WHERE r.ERF_ID = ?";

  private Logger logger = LoggerFactory.getLogger( ErfSqlReportData.class );

  public ErfSqlReportData( IErfConnectionPool conPool )
  {
    super(conPool);
  }  
  
  /**
   * Gets changed ERFs from report db
   * @return list of changed ERFs (SPECID + SPECREV)
   * @throws Exception
   */
  public List<SerializableSpecSystem> getChangedERFReports() throws Exception
  {
    logger.info("getChangedERFs");
   
    // Stays empty when no row has ACTIVITY_TS set, so callers get an empty list, never null.
    List<SerializableSpecSystem> result = new ArrayList<>();
    SerializableSpecSystem ss;
    
    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rslt = null;
    boolean success = false;

    try
    {
      con = m_conPool.dequeueConnection();
      
      pstmt = con.prepareStatement( STMT_SEL_REPORTS_ACTIVITY );
      rslt = pstmt.executeQuery();
      while (rslt.next())
      {
        ss = new SerializableSpecSystem();
        ss.setSPECID(rslt.getString(1));
        ss.setSPECREV(rslt.getString(2));
        result.add(ss);
      }

      // Set only after every row was read, so an SQLException inside the loop hands the connection
      // back with false.
      success = true;
    }
    catch( SQLException exp )
    {
      logger.error("getChangedERFs", exp);
      throw new Exception( "Problem in getting report-records." );
    }
    finally
    {
      try
      {
        if( rslt != null ) rslt.close();
        if( pstmt != null ) pstmt.close();
        // The connection goes back to the pool on every path, with the flag telling the pool
        // whether the work completed; a close failure here throws a new Exception instead of
        // returning the list.
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error("getChangedERFs, commit", e);
        throw new Exception("Problem in getting changed erfs.");
      }
    }
    
    logger.info("getChangedERFs nmb# = {}", result.size());
    
    return result;
  }
  
  /**
   * Update ACTIVITY_TS with "sysdate"
   * @param specid
   * @param specrev
   * @throws Exception
   */
  public void updateTimestampErfReport( String specid, String specrev ) throws Exception
  {
    String methodname = "updateTimestampErfReport";
    logger.info(methodname + " " + specid + " " + specrev);
    
    PreparedStatement pstmt = null;
    Connection con = null;
    boolean success = false;
    int cnt = 0;
    
    try
    {
      con = m_conPool.dequeueConnection();
      
      pstmt = con.prepareCall(STMT_UPD_ACTIVITY_TS );
      pstmt.setString(1, specid );
      pstmt.setString(2, specrev);
      
      logger.debug("stmt = {}, 1 = {}, 2 = {}", STMT_UPD_ACTIVITY_TS, specid, specrev);

      // executeUpdate returns the number of rows matching specid and specrev; a count of zero is
      // only logged at debug level and raises no error.
      cnt = pstmt.executeUpdate();
      
      logger.debug("executed, rowcount={} {}", cnt, pstmt);
  
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured update timestamp in Erf report data." );
    }
    finally
    {
      try
      {
        if( pstmt != null ) pstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured update timestamp in Erf report data for spec " + specid + specrev );
      }
    }
  }
  
  
  /**
   * Update NEXTAPPROVALSTATES
   * @param specid
   * @param specrev
   * @param nextapprovals
   * @throws Exception
   */
  public void updateNextAprovalsErfReport( String specid, String specrev, String nextapprovals ) throws Exception
  {
    String methodname = "updateNextAprovalsErfReport";
    logger.info(methodname + " " + specid + " " + specrev);
    
    PreparedStatement pstmt = null;
    Connection con = null;
    boolean success = false;
    int cnt = 0;
    
    try
    {
      con = m_conPool.dequeueConnection();
      
      pstmt = con.prepareCall(STMT_UPD_NEXTAPPR );
      // Indexes follow the statement text: the approval states come first, then specid and specrev
      // for the WHERE clause.
      pstmt.setString(1, nextapprovals );
      pstmt.setString(2, specid);
      pstmt.setString(3, specrev);
      
      logger.debug("stmt = {}, 2 = {}, 3 = {}, 1 = {}", STMT_UPD_NEXTAPPR, specid, specrev, nextapprovals);

      // As with the timestamp update, no rows matching is not treated as a failure.
      cnt = pstmt.executeUpdate();
      
      logger.debug("executed, rowcount={} {}", cnt, pstmt);
  
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured update nextapprovals in Erf report data." );
    }
    finally
    {
      try
      {
        if( pstmt != null ) pstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured update nextapprovals in Erf report data for spec " + specid + specrev );
      }
    }
  }
  
  /**
   * Update attached lots
   * @param specid
   * @param specrev
   * @throws Exception
   */
  public void updateAttachedLotsErfReport( String specid, String specrev ) throws Exception
  {
    String methodname = "updateAttachedLotsErfReport";
    logger.info(methodname + " " + specid + " " + specrev);
    
    CallableStatement cstmt = null;
    Connection con = null;
    boolean success = false;

    try
    {
      con = m_conPool.dequeueConnection();
      
      cstmt = con.prepareCall(STMT_UPD_ATTACHEDLOTS );
      cstmt.setString(1, specid);
      cstmt.setString(2, specrev);
      
      logger.debug("stmt = {}, 1 = {}, 2 = {}", STMT_UPD_ATTACHEDLOTS, specid, specrev);

      // execStoredProc comes from ErfSqlData and runs the bound procedure call; success is set
      // only if it returns without an SQLException.
      execStoredProc(cstmt);
      
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured updateing attached lots of Erf report data." );
    }
    finally
    {
      try
      {
        if( cstmt != null ) cstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured updateing attached lots of Erf report data for spec " + specid + specrev );
      }
    }
  }
  
  /**
   * Export Erf report
   * @param specid
   * @param specrev
   * @throws Exception
   */
  public void exportErfReport( String specid, String specrev ) throws Exception
  {
    String methodname = "exportErfReport";
    logger.info(methodname + " " + specid + " " + specrev);
    
    CallableStatement cstmt = null;
    Connection con = null;
    boolean success = false;

    try
    {
      // The flag is fixed at true, so the procedure's third argument is always 1.
      boolean updateNextApps = true;
      
      con = m_conPool.dequeueConnection();
      
      cstmt = con.prepareCall(STMT_EXP_REPORT );
      cstmt.setString(1, specid);
      cstmt.setString(2, specrev);
      // The boolean is passed to the procedure as an integer, 1 for true and 0 for false.
      cstmt.setInt(3, (updateNextApps?1:0));
      
      logger.debug("stmt = {}, 1 = {}, 2 = {}, updateNextApps={}", STMT_EXP_REPORT, specid, specrev, updateNextApps);

      execStoredProc(cstmt);
      
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured exporting Erf report data." );
    }
    finally
    {
      try
      {
        if( cstmt != null ) cstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured during export Erf Report Data for spec " + specid + specrev );
      }
    }
  }
  
  /**
   * Delete Erf Report entry for specid/specrev
   * @param specid
   * @param specrev
   * @throws Exception
   */
  public void deleteErfReport( String specid, String specrev ) throws Exception
  {
    String methodname = "deleteErfReport";
    logger.info(methodname + " " + specid + " " + specrev);
    
    CallableStatement cstmt = null;
    Connection con = null;
    boolean success = false;

    try
    {
      con = m_conPool.dequeueConnection();
      
      // Which rows are removed is decided inside the PG_REPORTERF procedure; this method only
      // supplies specid and specrev.
      cstmt = con.prepareCall(STMT_DEL_REPORT );
      cstmt.setString(1, specid);
      cstmt.setString(2, specrev);
      
      logger.debug("stmt = {}, 1 = {}, 2 = {}", STMT_DEL_REPORT, specid, specrev);

      execStoredProc(cstmt);
      
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured deleting Erf report data." );
    }
    finally
    {
      try
      {
        if( cstmt != null ) cstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured during delete Erf Report Data for spec " + specid + specrev );
      }
    }
  }

  /**
   * Update Erf Report db-data
   * @param specid
   * @param specrev
   * @param user
   * @param astateId
   */
  public void updateErfReport( String specid, String specrev, String user, int astateId )
  {
    String methodname = "updateErfReport";
    logger.info(methodname + " " + specid + " " + specrev);

    CallableStatement cstmt = null;
    Connection con = null;
    boolean success = false;

    try
    {
      con = m_conPool.dequeueConnection();

      cstmt = con.prepareCall(STMT_UPD_REPORT );
      cstmt.setString(1, specid);
      cstmt.setString(2, specrev);
      // The procedure takes the state id third and the user fourth, which is not the order of this
      // method's parameters.
      cstmt.setInt(3, astateId);
      cstmt.setString(4, user);

      logger.debug("stmt = {}, 1 = {}, 2 = {}, 3 = {}, 4 = {}", STMT_UPD_REPORT, specid, specrev, astateId, user);

      execStoredProc(cstmt);

      success = true;
    } catch (SQLException e) {
      // Every SQLException, including SQL state 65000, ends in an IllegalStateException; state
      // 65000 only lowers the log entry from error to info.
      if ("65000".equals(e.getSQLState())) {
        // SQL State 65000 means the package is not available, so this is not an error; just indicate in log
        logger.info(methodname + " PG_REPORTERF.UPDATEERFREPORT not available, disabled report update");
      } else {
        // This is a unexpected SQL error
        logger.error(methodname, e);
      }
      throw new IllegalStateException("Error occured updating Erf report data: " + e);
    } finally {
      // Cleanup here uses the inherited close helper with the method name, passing null for the
      // result set.
      close(methodname, con, cstmt, null, success);
    }
  }

  /**
   * Insert ErfRevStateHistory entry for erfid
   * @param erfid
   * @param state
   * @throws Exception
   */
  public void insertErfRevStateHistory( int erfid, String state, Long histIdx ) throws Exception
  {
    String methodname = "insertErfRevStateHistory";
    logger.info(methodname + " " + erfid + " " + state + "  - histIdx: " + histIdx);
    
    PreparedStatement pstmt = null;
    Connection con = null;
    boolean success = false;
    int cnt = 0;
    
    try
    {
      con = m_conPool.dequeueConnection();
      
      pstmt = con.prepareCall(STMT_INS_ERFREVSTATE_HISTORY );
      pstmt.setInt(1, erfid);
      pstmt.setString(2, state);
      // A null histIdx is bound through setObject so AHISTIDX receives SQL NULL instead of
      // unboxing the Long.
      if(histIdx != null) pstmt.setLong(3, histIdx);
      else pstmt.setObject(3, null);
      
      logger.debug("stmt = {}, 1 = {}, 2 = {}, 3 = {}", STMT_INS_ERFREVSTATE_HISTORY, erfid, state, histIdx);

      cnt = pstmt.executeUpdate();
      
      logger.debug("executed, rowcount={} {}", cnt, pstmt);
  
      success = true;
    }
    catch( SQLException e )
    {
      logger.error(methodname,e);
      throw new Exception( "Error occured insert ErfRevStateHistory in Erf report data." );
    }
    finally
    {
      try
      {
        if( pstmt != null ) pstmt.close();
        if( con != null ) m_conPool.queueConnection( con, success );
      }
      catch( SQLException e )
      {
        logger.error(methodname,e);
        throw new Exception( "Error occured insert ErfRevStateHistory in Erf report data for erfid " + erfid );
      }
    }
  }
 
  /**
   * Retrieve an ErfReport from the table t_report_erf
   * 
   * @param erfId
   *          the id of the erf to be retrieved
   * @return
   *          the erf report or null if erf-id is not found
   */
  public ErfReport getErfReportByErfId(int erfId) {
    String methodname = "getErfReportByErfId";
    logger.info(methodname + " erfId=" + erfId);

    Connection con = null;
    PreparedStatement pstmt = null;
    ResultSet rs = null;
    try {      
      con = m_conPool.dequeueConnection();

      pstmt = con.prepareStatement(STMT_SEL_REPORT_BY_ERFID);
      pstmt.setInt(1, erfId);

      logger.debug("stmt = {}, 1 = {}", STMT_SEL_REPORT_BY_ERFID, erfId);

      rs = pstmt.executeQuery();
      // Only the first matching row is read; any further rows with the same ERF_ID are ignored.
      if (!rs.next()) {
        return null;
      }
      // CREATION_TS is fetched as an Object and cast to java.util.Date; a null from the outer join
      // passes the cast and reaches the builder as null.
      ErfReport result = new ErfReport.Builder()
      .specId(rs.getString("SPECID"))
      .specRev(rs.getString("SPECREV"))
      .name(rs.getString("NAME"))
      .requestorId(rs.getString("REQUESTOR_ID"))
      .creationTS((Date) rs.getObject("CREATION_TS"))
      .build();
      return result;
    } catch (SQLException e) {
      logger.error(methodname, e);
      throw new IllegalStateException("Error executing " + methodname);
    } finally {
      // The connection is handed back with false as the success flag on every path, including when
      // a report was found.
      close(con, pstmt, rs, false);
    }
  }
}
