/*
 * Persists a PD list and its children. get loads the list through ErfSql_ERF_PD and attaches its
 * split/merge entries from ErfSql_ERF_SPLITMERGE. save writes the list row when it is new, then
 * hands each PD and split/merge entry to those classes. del removes the children before the list
 * row itself. save, del and _del all read the pdlist field, so it must be set first by the
 * two-argument constructor or a prior get; every helper created here shares the one connection.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMergeList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PDLIST {
  
  /**
   * Set by the two-argument constructor or replaced by get; save, del and _del all act on it.
   */
  PDList pdlist;
  Connection con;

  private static String m_sINS = "insert into ERF_PDLIST(PDLIST_ID,PDLISTID_ERFINTERN) VALUES(?,?) ";
  private static String m_sDEL = "delete from ERF_PDLIST where PDLIST_ID=? ";
  private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PDLIST.class);

  public ErfSql_ERF_PDLIST(Connection con, PDList pdlist) {
    this.pdlist = pdlist;
    this.con = con;
  }  

  public ErfSql_ERF_PDLIST(Connection con) {
    this.con = con;
  }  
  public PDList get (int pdlist_id) throws Exception {    
	  // The PD helper returns the list, its split/merge entries are then loaded and stored on it,
	  // and the same object stays in this field for later save or del calls.
	  pdlist = new ErfSql_ERF_PD(con).get(pdlist_id);
	  pdlist.setListPSMs(new ErfSql_ERF_SPLITMERGE(con).get(pdlist));

    return pdlist;
  }
  
  /**
   * Save the PD list (inserted if new) with its PDs and split/merge entries,
   * and delete the PDs and split/merge entries marked for removal.
   */ 
  public boolean save() throws Exception {  
    // The list row is inserted before any PD or split/merge row is written for its ID.
    if (pdlist.isNew()) {
      insert();
    }
    for (int i = 0; i < pdlist.getPDSize(); i++) {
      // Each PD is saved with the list ID and its position i in the list.
      new ErfSql_ERF_PD(con).save(pdlist.getPD(i), pdlist.getID(), i);
    }
    save(pdlist.getListPSMs());
    for (int i = 0; i < pdlist.getToDelPDSize(); i++) {
      new ErfSql_ERF_PD(con).del(pdlist.getToDelPD(i));
    }
    // Always true; failures surface only as exceptions.
    return true;
  }
  
  private void save(SplitMergeList sml) throws Exception{
    for (int i=0;i<sml.getSplitMergeCount();i++){
    	new ErfSql_ERF_SPLITMERGE(con).save(sml.getSplitMerge(i), pdlist);
    	
    }
    
    for (int i=0; i<sml.getSplitMergeToDelCount();i++){
    	new ErfSql_ERF_SPLITMERGE(con).del(sml.getSplitMergeToDel(i));
    }
  }
  
  /**
   * Unlike the private save, this removes the current entries as well as those marked for
   * deletion, because the whole list is being removed.
   */
  private void del(SplitMergeList sml) throws Exception{
	    for (int i=0; i<sml.getSplitMergeCount();i++){
	    	new ErfSql_ERF_SPLITMERGE(con).del(sml.getSplitMerge(i));
	    	
	    }	    
	    for (int i=0; i<sml.getSplitMergeToDelCount();i++){
	    	new ErfSql_ERF_SPLITMERGE(con).del(sml.getSplitMergeToDel(i));
	    }
	  }
  
  public void del() throws Exception {
	  del(pdlist.getListPSMs());
    for (int i = 0; i < pdlist.getPDSize(); i++) {
      new ErfSql_ERF_PD(con).del(pdlist.getPD(i));
    }
    for (int i = 0; i < pdlist.getToDelPDSize(); i++) {
      new ErfSql_ERF_PD(con).del(pdlist.getToDelPD(i));
    }
    // The list row goes last, after all its PDs and split/merge entries.
    _del();
  }
  
  /**
   * Delete the PD list row from the database (skipped for negative ids).
   */
  public void _del() throws Exception{
    if (pdlist.getID() < 0) {
      return;
    }
    PreparedStatement pstmt = null;
    try {
      pstmt = con.prepareStatement(m_sDEL);
      pstmt.setInt(1,pdlist.getID());

      logger.debug("query = "+m_sDEL+", 1="+pdlist.getID());
      
      int result = pstmt.executeUpdate();
      logger.info("del result="+result);

    } catch (SQLException se) {
      // The cause is logged here because the rethrown Exception carries only a message.
      logger.error("del",se);
      throw new Exception("Problem in deleting pdlist ");
    } finally{	
    	if(pstmt!=null) pstmt.close();
    }
  }
  
  private void insert() throws Exception {
	    PreparedStatement pstmt = null;
	    try {	    	
	      pstmt = con.prepareStatement(m_sINS);

	      pstmt.setInt(1,pdlist.getID());
	      pstmt.setLong(2,pdlist.getErfInternID());
	      logger.debug("query = "+m_sINS+" 1="+pdlist.getID()+" 2="+pdlist.getErfInternID());

	      
	      int result = pstmt.executeUpdate();
	      logger.info("insert result="+result);
	    } catch (SQLException se) {
	      logger.error("insert",se);
	      throw new Exception("Problem in save new pdlist");
	    } finally{	
	    	if(pstmt!=null) pstmt.close();
	    }
	  }
  
}
