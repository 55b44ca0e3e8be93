/*
 * Reads, saves and deletes a pilot lot row in ERF_LOT together with its wafers and wafer
 * samplings. All of this runs on the one connection given to the constructor, which is held
 * alongside the LotWaferArray being filled or written. get loads the lot row and then delegates to
 * ErfSql_ERF_LOT_WAFERS and ErfSql_ERF_LOT_WAFERSAMPLING. save inserts or updates the lot row,
 * depending on isNew, before the same two helpers save. del removes wafers and samplings before
 * the lot row. Statements are closed here, but the connection is never closed.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_LOT {

  LotWaferArray lwa;
  Connection con;
	
  private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_LOT.class);

  public ErfSql_ERF_LOT(Connection con, LotWaferArray lwa) {
	this.lwa   = lwa;
    this.con   = con;
  }
	
  /**
   * Daten zum Pilotlos lesen <Ol>
   * <li>inklusive Wafer
   * <li>inklusive WaferSamplings
   * </Ol>
   */
  public void get() throws Exception {
	// _get may replace a null lwa with a new LotWaferArray, so both helpers then work on that new
	// object.
	_get();
	new ErfSql_ERF_LOT_WAFERS(con).get(lwa);
    new ErfSql_ERF_LOT_WAFERSAMPLING(con).get(lwa);
  }
  
  
  /**
   * Daten zum Pilotlos lesen <Ol>
   * <li>Id
   * <li>Bezeichnung
   * <li>Beschreibung
   * </Ol>
   */
  private void _get() throws Exception {
  	PreparedStatement pstmt = null;
  	ResultSet rslt = null;
	try {
	  pstmt = con.prepareStatement(m_sSEL);
	  // With a null lwa, the query runs with whatever id a fresh LotWaferArray reports.
	  if (lwa==null)
        lwa = new LotWaferArray();
  	  pstmt.setInt(1, lwa.getID());
	  logger.debug( "query = "+m_sSEL+", 1="+lwa.getID() );
	  rslt =  pstmt.executeQuery();
	  // If no row matches, lwa keeps its previous name and description; if several rows match, the
	  // last one read wins.
	  while (rslt.next()) {
		int    lot_id         = rslt.getInt(1);
		String lotname        = Helper.getStringEmpty( rslt.getString(2) );
		String lotDescription = Helper.getStringEmpty( rslt.getString(3) );
		lwa.setID(lot_id);
		lwa.setLotname(lotname);
		lwa.setLotDescription(lotDescription);
      }	
	  logger.info( "select ="+lwa);
	} catch ( SQLException se ) {
	  logger.error("get",se);
	  throw new Exception("Problem in geting lot data");
	} finally {
	  // Close failures in this finally block are not caught and propagate to the caller.
	  if (rslt!=null)
	    rslt.close();
  	  if (pstmt!=null)
	    pstmt.close();
    }
  }

  public boolean save() throws Exception {
	// isNew alone decides between insert and update. The insert uses lwa's own id, because no key
	// is generated here.
	if ( lwa.isNew() ) {
		insert(lwa);
	} else {
		update(lwa);
	}
	// The helpers save only after the lot row is written. The method returns true whenever nothing
	// throws.
	new ErfSql_ERF_LOT_WAFERS(con).save(lwa);
	new ErfSql_ERF_LOT_WAFERSAMPLING(con).save(lwa);
	return true;
  }
	
  public void del() throws Exception {
    ErfSql_ERF_LOT_WAFERS lwafers = new ErfSql_ERF_LOT_WAFERS(con);
    // Wafers and samplings are removed before the ERF_LOT row, so dependent rows go before their
    // lot.
    lwafers.del(lwa);
    new ErfSql_ERF_LOT_WAFERSAMPLING(con).del(lwa);
    del( lwa );
  }
  
  /*
   * private data
   */
  private static String m_sDEL = "delete from ERF_LOT where LOT_ID=?";
  
  /**
   * Deletes only the ERF_LOT row, leaving wafers and samplings untouched. A missing lot yields a
   * result of 0, which is only logged.
   */
  public void del(LotWaferArray lwa) throws Exception {
	PreparedStatement pstmt = null ;
	try {
      pstmt = con.prepareStatement( m_sDEL );
      pstmt.setInt(1, lwa.getID());
      logger.debug( "query = "+m_sDEL +", 1="+lwa.getID());
      int result= pstmt.executeUpdate();
      logger.info( "del result="+result );
	} catch ( SQLException se ) {
      logger.error("del",se);
      throw new Exception("Problem in deleting lot "+lwa.getLotname());
	} finally {
      if (pstmt!=null) 
        pstmt.close();
    } 
  }
  
  private static String m_sINS = 
    "insert into ERF_LOT(LOT_ID,LOT_NAME,LOT_DESC) values(?,?,?)";
  
  private void insert(LotWaferArray lwa) throws Exception {  
    PreparedStatement pstmt = null;
    try {
      pstmt = con.prepareStatement( m_sINS );
      pstmt.setInt(1, lwa.getID());
      pstmt.setString(2, lwa.getLotname());
      pstmt.setString(3, lwa.getLotDescription());
      logger.debug( "query = "+m_sINS+", 1="+lwa.getID()
                    +", 2="+lwa.getLotname()+", 3="+lwa.getLotDescription());
      int result= pstmt.executeUpdate();
      // A zero-row insert is logged without throwing.
      if ( result == 0 )
    	logger.error("insert result="+result+", lotname="+lwa.getLotname());
   	} catch ( SQLException se ) {
   	  logger.error("insert",se);
   	  throw new Exception("Problem in save new lot "+lwa.getLotname());
   	} finally {
   	  if (pstmt!=null) 
   		pstmt.close();
   	} 
  }

  /*
   * private data
   */
  private static String m_sUPD = 
      "update ERF_LOT set LOT_NAME=?, LOT_DESC=? where LOT_ID=?";
    
  private void update(LotWaferArray lwa) throws Exception {  
    PreparedStatement pstmt = null;
    try {
      pstmt = con.prepareStatement( m_sUPD );
      pstmt.setString(1, lwa.getLotname());
      pstmt.setString(2, lwa.getLotDescription());
      // The id is bound last because LOT_ID is the third placeholder, in the WHERE clause.
      // Updating a missing lot affects zero rows, which is only logged.
      pstmt.setInt(3, lwa.getID());
      logger.debug( "query = "+m_sUPD+", 1="+lwa.getID()
                    +", 2="+lwa.getLotname()+", 3="+lwa.getLotDescription());
      int result= pstmt.executeUpdate();
      if ( result == 0 )
    	logger.error("update result="+result+", lotname="+lwa.getLotname());
   	} catch ( SQLException se ) {
   	  logger.error("update",se);
   	  throw new Exception("Problem in save lot "+lwa.getLotname());
   	} finally {
   	  if (pstmt!=null) 
   		pstmt.close();
   	} 
  }
  
  /*
   * private data
   */
  private static String m_sSEL = 
    "select LOT_ID,LOT_NAME,LOT_DESC from ERF_LOT where LOT_ID=?";
}
