/*
 * Writes a module contact list for one erf id into erf_module_contacts and reads it back. save
 * first applies the list's pending deletions, then inserts contacts flagged new and updates the
 * rest, all on the caller's connection, which this class never commits or returns. Each step
 * reuses one prepared statement for its rows and turns a SQLException into a plain Exception whose
 * message names the module of the contact being written.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.erfspec.SerializableContact;
import com.jalderia.erfsa.serializables.erfspec.SerializableContactList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecContactsData extends ErfSqlData  
{
    /**
     * contact_ext_pager is always inserted as an empty string and is never updated. get selects it
     * but does not use it.
     */
    private static String m_sCONTACTS_INS = 
		  "INSERT INTO erf_module_Contacts( erf_id,contact_id,module,contact_name,contact_ext_pager) values ( ?, ?, ?, ?, '')";
  private static String m_sCONTACT_DEL = 
	  "DELETE FROM erf_module_contacts WHERE erf_id= ? and contact_id=?";
  private static String m_sCONTACT_DELERFID = 
  "DELETE FROM erf_module_contacts WHERE erf_id= ? ";
    private static String m_sCONTACTS_SEL =
		  "SELECT module,contact_name,contact_ext_pager,contact_id FROM erf_module_contacts WHERE erf_id = ?";
    private static String  m_sCONTACS_UPD = 
		  "UPDATE erf_module_Contacts SET module = ?, contact_name = ? WHERE erf_id = ? AND contact_id= ?"; 

  private Logger logger = LoggerFactory.getLogger(ErfSqlSpecContactsData.class);
  public ErfSqlSpecContactsData(IErfConnectionPool conPool){
    super(conPool);
}
  public ErfSqlSpecContactsData()
{}
  
  /**
   * A null scl does nothing. The first step that throws stops the later ones, and changes already
   * made stay on the connection for the caller to commit or roll back.
   */
  protected void save(Connection con, int erfid, SerializableContactList scl)
  throws Exception
{
    logger.info("save");
    if( scl == null )
        return;

    deleteContacts( con, erfid, scl);
    insertContacts( con, erfid, scl);
    updateContacts( con, erfid, scl);
}

  
private void deleteContacts( Connection con, int iErfId, SerializableContactList ContactList)
	throws Exception{
    PreparedStatement pstmt =  null;
    try  {
    	pstmt = con.prepareStatement( m_sCONTACT_DEL );
    	// Deletes by (erf id, contact id). An id with no matching row deletes nothing, and nothing
    	// reports it.
    	for (int j = 0; j < ContactList.getContactToDelCount(); j++) {
    		logger.debug("deleteQuery = " + m_sCONTACT_DEL);
    		logger.debug("1 = " + iErfId +", 2 ="+ ContactList.getContactToDel(j));
    		pstmt.setInt(1,iErfId);
        pstmt.setInt(2,ContactList.getContactToDel(j));
        pstmt.executeUpdate();
    	}
    }
	catch( SQLException e )  {
	    logger.error("deleteContacts",e);
	    throw new Exception( "Problem in deleting contacts");
	}
  finally  {
    if( pstmt != null ) pstmt.close();
  }

}

/**
 * Removes every contact of the erf id in one statement. A SQLException propagates as it is, not
 * wrapped.
 */
protected void delete(Connection con, int iErfId)
	throws SQLException{
	logger.debug("stmt = " + m_sCONTACT_DELERFID);
  logger.debug("1 = " + iErfId);
  PreparedStatement pstmt = con.prepareStatement( m_sCONTACT_DELERFID );
  pstmt.setInt(1, iErfId);
  pstmt.executeUpdate();
	if( pstmt != null ) pstmt.close();
}

private void insertContacts( Connection con, int iErfId, SerializableContactList ContactList)
	throws Exception{
    	PreparedStatement pstmt =  null;
    	int contactNumbers;
    	SerializableContact e = null;
		try  {
	        pstmt = con.prepareStatement(  m_sCONTACTS_INS );
	        for (contactNumbers = 0; contactNumbers<ContactList.getContactCount(); contactNumbers++){
	        	e =  ContactList.getContact(contactNumbers);
	        	// Only contacts flagged new are inserted here; updateContacts walks the same list
	        	// and handles the others, so each contact is written once per save.
	        	if(e.isNew()){
		        	logger.debug("insertQuery = " + m_sCONTACTS_INS);
		    		logger.debug("1 = " + iErfId +", 2 = " + e.m_iContactID +", 3 = " + e.m_sModule + ", 4 = " +e.m_sContactName);
		    		pstmt.setInt(1,iErfId);
		            pstmt.setInt(2, e.m_iContactID);
		            pstmt.setString(3, e.m_sModule);
		            pstmt.setString(4, e.m_sContactName );
		            int resultInsert = pstmt.executeUpdate();
		            if( resultInsert == 0 )
		            	logger.error("insertContacts resultInsert==0");
	        	}
	        }
	    }
		catch( SQLException exp ) {
	        logger.error("insertContacts",exp);
	        // e is still null only when prepareStatement fails, and that case gives the
	        // empty-contact message.
	        if( e != null )
	            throw new Exception( "Problem in saving contact information for " + e.m_sModule );
	        else
	            throw new Exception( "Problem in saving contact information for empty contact.");
	    }
   finally  {
    if( pstmt != null ) pstmt.close();
}
}


private void updateContacts( Connection con, int iErfId, SerializableContactList ContactList )
        throws Exception {
    PreparedStatement pstmt =  null;
    int contactNumbers = 0;
    SerializableContact e = null;
    try{
        pstmt = con.prepareStatement( m_sCONTACS_UPD );
        for (contactNumbers = 0; contactNumbers<ContactList.getContactCount(); contactNumbers++) {
            e = ContactList.getContact(contactNumbers);
            if(!e.isNew()){
                logger.debug("updateQuery = " + m_sCONTACS_UPD);
            logger.debug("1 = " + e.m_sModule +", 2 ="+e.m_sContactName +", 3="+ iErfId +", 4="+e.m_iContactID );
          pstmt.setString( 1,  e.m_sModule );
          // The contact name is written exactly as given, the same as on insert.
          pstmt.setString( 2, e.m_sContactName);
          pstmt.setInt( 3, iErfId);
          pstmt.setInt( 4,e.m_iContactID );
                    int resultUpdate = pstmt.executeUpdate();
                    // Zero rows means no row matched this erf id and contact id. It is only warned
                    // about; no insert follows.
                    if(  resultUpdate== 0 )
                         logger.warn("updateContacts resultUpdate==0");
            }
        }
      }
    catch( SQLException exp )  {
        logger.error("updateContacts",exp);
        if( e != null ) {
            throw new Exception( "Problem in saving contact information for " + e.m_sModule );
        }
        else  {
            throw new Exception( "Problem in saving contact information for empty contact.");
        }
      }
    finally  {
      if( pstmt != null ) pstmt.close();
    }
}

  /**
   * Appends to ContactList without clearing it, so calling it twice on the same list duplicates
   * entries. A null module or name becomes an empty string, and other values are trimmed. Any
   * exception, not only a SQLException, is rethrown as a plain Exception.
   */
  protected void get(Connection con, int id, SerializableContactList ContactList )
    throws Exception
  {
    logger.info("getContacts id = "+id);
    ResultSet rs = null;
    PreparedStatement pstmt = null;
    if( ContactList == null )
        return;

    try {
        logger.debug("query = " + m_sCONTACTS_SEL);
        logger.debug("1 = " + id);
        pstmt = con.prepareStatement( m_sCONTACTS_SEL );
        pstmt.setInt(1, id );
        rs = pstmt.executeQuery();
        while( rs.next() ) {
            SerializableContact e =
              new SerializableContact( rs.getString(1) == null ?       "" : rs.getString(1).trim(),
                  rs.getString(2) == null ? "" : rs.getString(2).trim(),  rs.getInt(4));

            logger.debug("e = " + e);
            ContactList.addContact( e );
        }
    } catch( Exception ex ) {
      logger.error("getContacts",ex);
        throw new Exception("Error in getting contact data.");
    } finally {
      if( rs != null )  rs.close();
      if( pstmt != null ) pstmt.close();
  }
    logger.debug("ContactList.getContactCount() = " + ContactList.getContactCount());
  }
}
