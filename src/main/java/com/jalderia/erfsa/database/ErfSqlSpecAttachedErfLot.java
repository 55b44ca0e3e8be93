/*
 * Reads and maintains lot-to-spec attachments in the ERF_SPEC_LOT table, where a row counts as
 * attached while DETACH_TS is null, and detaching stamps DETACH_TS instead of deleting the row.
 * Read methods run one parameterized select each and collect the rows into a SerLotAttachList, a
 * String array or a count. The save paths run three steps on one connection in a fixed order:
 * detach the live row of re-attached lots, insert new attachments, then detach lots marked for
 * removal. The connection goes back to the pool with a flag that is true only when no step threw.
 * A per-lot SQL failure is recorded on that lot with addError rather than thrown, so later steps
 * skip the lot through hasError.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecAttachedErfLot extends ErfSqlData 
{
  //by order of query
  private static String m_sATTACHEDLOTSFORSPECID_SEL =
    "SELECT LOTNUMBER,SPECREV FROM ERF_SPEC_LOT WHERE SPECID = ? AND DETACH_TS is null";
  private static String m_sATTACHEDLOTSFORSPECIDANDREV_SEL =
    "SELECT LOTNUMBER FROM ERF_SPEC_LOT WHERE SPECID = ? AND SPECREV = ? AND DETACH_TS is null";
  private static String m_sGETSPECIDFORLOT_SEL =
    "SELECT SPECID FROM ERF_SPEC_LOT WHERE LOTNUMBER = ? AND DETACH_TS is null";  
  //by order of Update
  private static String m_sATTACHEDLOTSFORSPECID_INS = 
    "INSERT INTO ERF_SPEC_LOT(SPECID,SPECREV,LOTNUMBER) VALUES (?,?,?)";

  /**
   * Detaches by stamping DETACH_TS with the database's sysdate. It matches any live row for the
   * spec and lot whatever its SPECREV, which is why the same statement serves both removal and
   * clearing an old revision before a re-attach.
   */
  private static String m_sATTACHEDLOTSFORSPECID_UPD = 
      "UPDATE ERF_SPEC_LOT SET DETACH_TS=sysdate WHERE SPECID=? AND LOTNUMBER=? AND DETACH_TS is null";
  
  private Logger logger = LoggerFactory.getLogger(ErfSqlSpecAttachedErfLot.class);
    
    public ErfSqlSpecAttachedErfLot(IErfConnectionPool conPool){
        super(conPool);
    }
    public ErfSqlSpecAttachedErfLot()
    {}

    /**
     * The caller owns con and must return it. A null or empty specid returns early and leaves
     * result untouched. Every live row for the spec is added whatever its revision, carrying the
     * stored SPECREV next to the requested one: a lot stored at rev B, read for rev C, is added as
     * (lot, B, C).
     */
    protected void getAttachedLots(Connection con, String specid, String specrev,
                                   String product, String mainpd, SerLotAttachList result )
      throws Exception
    {
        PreparedStatement pstmt = null;
        ResultSet rslt = null;

        if( specid == null || specid.length() == 0 )
            return;

        result.setSpecId( specid );
        result.setSpecRev( specrev );
        result.setProduct( product );
        result.setMainPD( mainpd );

        try {
            logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_SEL);
            logger.debug("1 = " + specid);
            pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_SEL);
            pstmt.setString(1, specid);
            rslt = pstmt.executeQuery();
            while( rslt.next() ) {
                result.addAttachedLotName(  rslt.getString(1), rslt.getString(2),  specrev);
            }
        }
        catch( SQLException se ) {
            logger.error("getAttachedLots", se);
            // The SQLException is only logged; callers get a plain Exception carrying this
            // message, without the cause.
            throw new Exception("Error in getting attached lot data.");
        }
        finally  {
            if( rslt != null )   rslt.close();
            if( pstmt != null )  pstmt.close();
        }
    }


    /**
     * Borrows a pooled connection for the read and returns it in finally with the flag false,
     * since the read writes nothing.
     */
    public void getAttachedLots(String specid, String specrev,
                     String product, String mainpd, SerLotAttachList result )
        throws  Exception
    {
        Connection con = null;
        try {
            con  = m_conPool.dequeueConnection();
            getAttachedLots( con, specid, specrev,product,mainpd, result );
        }
        finally {
            if (con != null)
                m_conPool.queueConnection(con, false);
        }
    }   

    
    /**
     * Returns the SPECID of every live attachment of lotname, one element per row, in the order
     * the database returns them. Connection, statement and result set are released by close in
     * finally before the list is turned into an array.
     */
    public String[] getAttachedErfIdForLot( String lotname )
    throws  Exception
  {
      logger.info("getAttachedErfIdForLot lotname="+lotname);
        Connection con = null;
        PreparedStatement pstmt = null;
      String [] erfIds = null;  
      List <String> result = new ArrayList<String>();
        ResultSet rslt = null;
      try
        {
          con  = m_conPool.dequeueConnection();
            logger.debug("stmt = " + m_sGETSPECIDFORLOT_SEL);
            logger.debug("1 = " + lotname);
            pstmt = con.prepareStatement( m_sGETSPECIDFORLOT_SEL);
            pstmt.setString(1, lotname);
            rslt = pstmt.executeQuery();
            while( rslt.next() )
             result.add(  rslt.getString(1) );
        }
      catch( SQLException exp ) 
        {
          logger.error("getAttachedErfIdForLot", exp);
          throw new Exception("Problem in getting erfid for lot.");
        }
      finally 
        {
          close( con, pstmt, rslt, false );
        }  
      erfIds = Helper.toStringArray(result);
      logger.info("getAttachedErfIdForLot = "+Helper.strArray2String(erfIds));
      return erfIds;
    }   


    /**
     * Reads by SPECID with the same select as getAttachedLots. It keeps only LOTNUMBER and drops
     * SPECREV, so lots attached at every revision of the spec are returned together.
     */
    public String[] getAttachedLotForErfId( String erfid )
    throws  Exception
  {
      logger.info("getAttachedLotForErfId erfid="+erfid);
      Connection con = null;
        PreparedStatement pstmt = null;
      String [] lotNames = null;  
      List <String> result = new ArrayList<String>();
        ResultSet rslt = null;
      try
        {
          con  = m_conPool.dequeueConnection();
            logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_SEL);
            logger.debug("1 = " + erfid);
            pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_SEL);
            pstmt.setString(1, erfid);
            rslt = pstmt.executeQuery();
            while( rslt.next() )
             result.add(  rslt.getString(1) );
        }
      catch( SQLException exp ) 
        {
          logger.error("getAttachedLotForErfId", exp);
          throw new Exception("Problem in getting lotnames for erfid.");
        }
      finally 
        {
          close( con, pstmt, rslt, false );
        }  
      lotNames = Helper.toStringArray(result);
      logger.info("getAttachedLotForErfId = "+Helper.strArray2String(lotNames));
      return lotNames;
    }  
    
    /**
     * Counts by stepping through the result set rather than with SQL COUNT. Only live rows at
     * exactly this spec and revision count: two lots at rev A and one at rev B give 2 for rev A.
     */
    public int getAttachedLotCount( String specId, String specRev )
    throws  Exception
  {
      logger.debug("getAttachedLotCount specId="+specId+" specRev="+specRev);
      Connection con = null;
        PreparedStatement pstmt = null;
      int count=0;
        ResultSet rslt = null;
      try
        {
          con  = m_conPool.dequeueConnection();
            logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECIDANDREV_SEL);
            logger.debug("1 = " + specId);
            logger.debug("2 = " +specRev);
            pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECIDANDREV_SEL);
            pstmt.setString(1, specId);
            pstmt.setString(2, specRev);
            rslt = pstmt.executeQuery();
            while( rslt.next() )
              count++;
        }
      catch( SQLException exp ) 
        {
          logger.error("getAttachedLotCount", exp);
          throw new Exception("Problem in getting lot count for erfid.");
        }
      finally 
        {
          close( con, pstmt, rslt, false );
        }  
      logger.info("getAttachedLotCount = "+count);
      return count;
    }  

    /**
     * Runs the three list-wide steps on one borrowed connection. The old-revision detach has to
     * come before the insert; otherwise the insert would leave the lot with two live rows for the
     * spec, one per revision. Removal runs last and only drops lots marked for detach.
     */
    public SerLotAttachList saveAttachedLot( SerLotAttachList list )
      throws Exception
    {
        logger.info("saveAttachedLot(SerLotAttachList list)");
        Connection con = null;
        ErfError err = null;

        try {
            con = m_conPool.dequeueConnection();
            // detach old revision
            list = updateOld4ReAttach( con, list );

            list = saveAttachedLot( con, list );
            list = delAttachedLot( con, list );
        }
        catch( SQLException exp ) 
        {
          logger.error("saveAttachedLot", exp);
            err = new ErfError("Problem in saving lot list.");
        }

        // Returning the connection has its own try, so a failure while committing or releasing
        // still becomes an error even when every step succeeded.
        try {
        if( con != null )
        m_conPool.queueConnection(con, err==null);
        }
        catch( Exception e) 
        {
            err = new ErfError("Problem in saving lot list.");
          logger.error("saveAttachedLot, commit", e);
        }

        // The thrown message comes from Helper and the error text; the original SQLException is
        // only logged.
        if( err != null )
            throw new Exception( Helper.getExceptionMessage(getClass().getSimpleName(), err.m_sErrTxt ) );

        return list;
    }

/**
 * Saves one lot on its own connection. A lot scheduled for redo skips the old-revision detach and
 * the insert, but still goes through the removal step.
 */
public SerLotAttachList saveAttachedLot( SerLotAttachList.SerLot lot, SerLotAttachList list )
    throws Exception
  {
      logger.info("saveAttachedLot(SerLotAttachList list)");
      Connection con = null;
      ErfError err = null;
      try {
          con = m_conPool.dequeueConnection();
        if( !list.isLotScheduledForRedo( lot ) ) {
          //         detach old revision
          list = updateOld4ReAttach( con, lot, list );

          list = saveAttachedLot( con, lot, list );
        }
          list = delAttachedLot( con, lot, list );
      }
      catch( SQLException exp )
      {
        logger.error("saveAttachedLot", exp);
          err = new ErfError("Problem while saving lot list.");
      }
      finally
      {
        // close returns false when releasing or committing fails, and that turns an otherwise
        // successful run into an error.
        if( !close("saveAttachedLot(SerLotAttachList list)", con, null, null, err==null))
          err = new ErfError("Problem during commit saving lot list.");
      }

      if( err != null )
          throw new Exception( Helper.getExceptionMessage(getClass().getSimpleName(), err.m_sErrTxt ) );

      return list;
  }


    /**
     * Uses one prepared statement for all inserts and rebinds it for each lot. Lots with an error,
     * lots scheduled for redo and lots without an attached lot name are skipped. A failing insert
     * marks only that lot and the loop goes on, so this method throws only from prepareStatement
     * or close.
     */
    public SerLotAttachList saveAttachedLot( Connection con, SerLotAttachList list )
      throws SQLException
	{
        logger.info("saveAttachedLot list = "+list);
        PreparedStatement pstmt = null;
        String lotname = null, specrev = null;
        SerLotAttachList.SerLot sl = null;
        logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_INS);
        pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_INS );

        for( SerLotAttachList.SerLotEnumeration e = list.elementsToSave(); e.hasMoreElements(); ) {
          sl = e.nextElement();

          lotname = sl.getLotName_Attached();
          specrev = sl.getSpecRev();

          if( sl.hasError() || list.isLotScheduledForRedo( sl ))
            continue;

          if( lotname == null || lotname.length() <= 0 )
              continue;
          logger.debug("1 = " + list.getSpecId()+",2 = " + specrev + ",3 = " + lotname);
            try {
                pstmt.setString( 1, list.getSpecId());
                pstmt.setString( 2, specrev );
                pstmt.setString( 3,   lotname );
                // A zero row count is logged, but the lot is still marked saved below.
                int resultInsert = pstmt.executeUpdate();
          if (resultInsert == 0)
              logger.error("saveAttachedLot resultInsert==0");

                sl.setSavedOk();
            }
            catch( SQLException exp ) {
          logger.error("saveAttachedLot", exp);
                sl.addError("Problem in saving information for specid " + list.getSpecId() + " and lotnumber " + lotname );
            }
        }
      if( pstmt != null ) pstmt.close();
        return list;
    }


/**
 * Unlike the list version, this also skips a lot that is already saved, and it closes its own
 * statement in finally.
 */
public SerLotAttachList saveAttachedLot( Connection con, SerLotAttachList.SerLot lot, SerLotAttachList list )
    throws SQLException
  {
    logger.info("saveAttachedLot lot = "+lot+" list = "+list);
    PreparedStatement pstmt = null;
    String lotname = lot.getLotName_Attached();
    String specrev = lot.getSpecRev();

      if (lot.isSaved())
          return list;
      if( lot.hasError() || list.isLotScheduledForRedo( lot ))
          return list;

      if( lotname == null || lotname.length() <= 0 )
          return list;

      logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_INS);
      pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_INS );
      logger.debug("1 = " + list.getSpecId()+",2 = " + specrev + ",3 = " + lotname);
      try {
          pstmt.setString( 1, list.getSpecId());
          pstmt.setString( 2, specrev );
          pstmt.setString( 3,   lotname );
          int resultInsert = pstmt.executeUpdate();
          if (resultInsert == 0)
              logger.error("saveAttachedLot resultInsert==0");

          lot.setSavedOk();
      }
      catch( SQLException exp ) {
          logger.error("saveAttachedLot", exp);
          lot.addError("Problem in saving information for specid " + list.getSpecId() + " and lotnumber " + lotname );
      }
      finally {
          close("saveAttachedLot", null, pstmt, null, !lot.hasError()  );
      }

      return list;
}

/**
 * Detaches each lot from elementsToDel that has no error and has a lot name, then removes it from
 * the list, so the returned list no longer holds it. A failed update leaves the lot in the list
 * with an error attached.
 */
public SerLotAttachList delAttachedLot( Connection con, SerLotAttachList list )
      throws SQLException  {
        logger.info("delAttachedLot list = "+list);
        PreparedStatement pstmt = null;
        String lotname = null;
        SerLotAttachList.SerLot sl = null;
        logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_UPD);
        pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_UPD );

        for( SerLotAttachList.SerLotEnumeration e = list.elementsToDel(); e.hasMoreElements(); ) {
          sl = e.nextElement();

            if( sl.hasError() )
              continue;

            lotname = sl.getLotName_Attached();
            if( lotname == null || lotname.length() <= 0 )
                continue;
          logger.debug("1 = " + list.getSpecId() + ",2 = " + lotname );
                try {
                    pstmt.setString( 1, list.getSpecId());
                    pstmt.setString( 2,   lotname );
                    // The update count is not checked, so a lot with no live row for the spec is
                    // still removed from the list.
                    pstmt.executeUpdate();

                    list.remove(sl);
                }
                catch( SQLException exp ) {
              logger.error("delAttachedLot", exp);
                    sl.addError("Problem in updating information for specid " + list.getSpecId() + " and lotnumber " + lotname );
                }
        }
      if( pstmt != null ) pstmt.close();
        return list;
    }

/**
 * Acts only when the lot is marked for detach and has no error. On success the lot leaves the
 * list, just as in the list version.
 */
public SerLotAttachList delAttachedLot( Connection con, SerLotAttachList.SerLot lot, SerLotAttachList list )
    throws SQLException  {
      logger.info("delAttachedLot lot = "+lot+" list = "+list);
      PreparedStatement pstmt = null;
      String lotname =  lot.getLotName_Attached();

      if( !lot.isDetach() || lot.hasError() )
        return list;

      if( lotname == null || lotname.length() <= 0 )
        return list;

      logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_UPD);
      pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_UPD );
      logger.debug("1 = " + list.getSpecId() + ",2 = " + lotname );
      try {
            pstmt.setString( 1, list.getSpecId());
            pstmt.setString( 2,   lotname );
            pstmt.executeUpdate();

            list.remove(lot);
      }
      catch( SQLException exp ) {
        logger.error("delAttachedLot", exp);
          lot.addError("Problem in updating information for specid " + list.getSpecId() + " and lotnumber " + lotname );
      }
      finally {
        close("delAttachedLot", null, pstmt, null, !lot.hasError()  );
      }

      return list;
}

    /**
     * For each lot in elementsReAttached that has no error, is not scheduled for redo and has a
     * name, clears its live row for the spec at whatever revision. This lets the following insert
     * leave a single live row; on success the lot is marked with setOldRevDetached.
     */
    public SerLotAttachList updateOld4ReAttach( Connection con, SerLotAttachList list )
      throws SQLException
	{
        logger.info("updateOld4ReAttach list = "+list);
        PreparedStatement pstmt = null;
        String lotname = null;
        SerLotAttachList.SerLot sl = null;
        logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_UPD);
        pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_UPD );

        for( SerLotAttachList.SerLotEnumeration e = list.elementsReAttached(); e.hasMoreElements(); ) {
          sl = e.nextElement();

            if( sl.hasError() )
              continue;

          if( list.isLotScheduledForRedo( sl ) )
            continue;

            lotname = sl.getLotName_Attached();
            if( lotname == null || lotname.length() <= 0 )
                continue;

            logger.debug("1 = " + list.getSpecId() + ",2 = " + lotname );
                try {
                    pstmt.setString( 1, list.getSpecId());
                    pstmt.setString( 2,   lotname );
                    pstmt.executeUpdate();

                    sl.setOldRevDetached();
                }
                catch( SQLException exp ) {
            logger.error("detachOtherVersions", exp);
                    sl.addError("Problem in updating information for specid " + list.getSpecId() + " and lotnumber " + lotname );
                }
        }
      if( pstmt != null ) pstmt.close();
        return list;
    }

  /**
   * Acts only for a lot attached at another revision that is not being detached, has no error and
   * is not scheduled for redo. A lot marked for detach is left to delAttachedLot, so it is not
   * stamped twice.
   */
  public SerLotAttachList updateOld4ReAttach( Connection con, SerLotAttachList.SerLot lot, SerLotAttachList list)
    throws SQLException
  {
    logger.info("updateOld4ReAttach lot = "+lot+" list = "+list);
    PreparedStatement pstmt = null;
    String lotname = lot.getLotName_Attached();

    if( !lot.isAtOtherRev() )
      return list;

    if( lot.isDetach() )
      return list;

    if( lot.hasError() )
      return list;

    if( list.isLotScheduledForRedo( lot ) )
      return list;

    if( lotname == null || lotname.length() <= 0 )
      return list;

    logger.debug("stmt = " + m_sATTACHEDLOTSFORSPECID_UPD);
    pstmt = con.prepareStatement( m_sATTACHEDLOTSFORSPECID_UPD );
    logger.debug("1 = " + list.getSpecId() + ",2 = " + lotname );
          try {
            pstmt.setString( 1, list.getSpecId());
            pstmt.setString( 2,   lotname );
            pstmt.executeUpdate();

          lot.setOldRevDetached();
      }
      catch( SQLException exp ) {
        logger.error("detachOtherVersions", exp);
        lot.addError("Problem in updating information for specid " + list.getSpecId() + " and lotnumber " + lotname );
      }
    finally {
      close("updateOld4ReAttach", null, pstmt, null, !lot.hasError()  );
    }

    return list;
}
  

}
