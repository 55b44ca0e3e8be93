/*
 * Persists ERF_SPLITMERGE_LOT rows, each linking one split-merge entry to a lot, a join PD and a
 * sub-route PD list, together with a sort number and a main PD SV setup name. get reads a
 * split-merge's rows in SORTNR order, builds stub sub-routes, then swaps each stub for the list
 * loaded by the PD list helper while keeping values read here. save writes the lot and sub-route
 * before the row; del removes the row and then the sub-route. Rows are addressed by split-merge id
 * plus PD list id, never by lot id.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_SPLITMERGELOT
{
	Connection con;
	
	/**
	 * The key is the split-merge id plus the sub-route PD list id; the lot id plays no part in
	 * finding the row.
	 */
	private static String m_sDEL="delete from ERF_SPLITMERGE_LOT where SPLITMERGE_ID=? and PDLIST_ID=?";	
	private static String m_sINS="insert into ERF_SPLITMERGE_LOT(JOIN_PD_ID,LOT_ID, SPLITMERGE_ID, PDLIST_ID, SORTNR, MAINPD_SVSETUP) "
										+ "values(?,?,?,?,?,?)";		
	private static String m_sUPD="update ERF_SPLITMERGE_LOT set JOIN_PD_ID=?, LOT_ID=?, SORTNR=?, MAINPD_SVSETUP=? "
										+ "where SPLITMERGE_ID=? and PDLIST_ID=?";	
	/**
	 * The comma join with erf_pdlist is an inner join, so lot rows whose PD list has no erf_pdlist
	 * row are not returned. It also supplies PDLISTID_ERFINTERN.
	 */
	private static String m_sSEL="select JOIN_PD_ID,LOT_ID, SPLITMERGE_ID, lot.PDLIST_ID, lot.MAINPD_SVSETUP, PDLISTID_ERFINTERN "
										+ " from  ERF_SPLITMERGE_LOT lot, erf_pdlist pdlist where SPLITMERGE_ID=? and lot.pdlist_id=pdlist.pdlist_id ORDER BY SORTNR";	
	
	/**
	 * Public so a caller can prepare it once and pass it to updateMainPDSV; its parameters are SV
	 * name, split-merge id, PD list id.
	 */
	public static String UPD_MAINPDSV = "update ERF_SPLITMERGE_LOT set MAINPD_SVSETUP=? "
			+ "where SPLITMERGE_ID=? and PDLIST_ID=?";
	private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_SPLITMERGELOT.class);
	
	public ErfSql_ERF_SPLITMERGELOT(Connection con)
	{
		this.con=con;
	}	
	
	/**
	 * pdlist is the parent route used only to resolve join PDs. After _get, each lot is filled and
	 * its sub-route reloaded by id; the erf intern id and main PD SV name read by the join are
	 * copied onto the reloaded list so they survive the swap.
	 */
	public void get(SplitMerge sm, PDList pdlist)throws Exception
	{
		_get( sm, pdlist );
		for( int i = 0; i < sm.getSplitMergeLotCount(); i++ ) 
		{
			SplitMergeLot sml = sm.getSplitMergeLot( i );
			new ErfSql_ERF_LOT(con, sml).get();
			PDList subroute = new ErfSql_ERF_PDLIST(con).get(sml.getPDList().getID()); 
			subroute.setErfInternID(sml.getPDList().getErfInternID()); 
			subroute.setNameMainPD_SV(sml.getPDList().getNameMainPD_SV()); 
			sml.setPDList(subroute);
		}
	}

	private void _get(SplitMerge sm, PDList pdlist)throws Exception
	{		
		PreparedStatement pstmt=null;
		ResultSet rslt=null;
		
		try
		{
			pstmt = con.prepareStatement(m_sSEL);
			pstmt.setInt(1,sm.getPSM_Id());
			logger.debug("query = "+m_sSEL+", 1="+sm.getPSM_Id());
			
			rslt = pstmt.executeQuery();
			
			while( rslt.next() )
			{
				
				int join_pd_id   = rslt.getInt(1);				
				int lot_id 		 = rslt.getInt(2);
				int pdlist_id 	 = rslt.getInt(4);
				String mainPDSV = rslt.getString(5);
				// A NULL column is mapped to an empty string rather than null.
				if ( rslt.wasNull() ) mainPDSV = "";
				// JDBC getInt yields 0 when the column is NULL.
				int erfInternID = rslt.getInt(6);
				
				SplitMergeLot sml = new SplitMergeLot();
				sml.setID(lot_id);
				sml.setJoinPD(pdlist.findPD(join_pd_id));
				PDList subroute = new PDList(); 
				subroute.setNameMainPD_SV(mainPDSV); 
				subroute.setID(pdlist_id); 
				subroute.setErfInternID(erfInternID); 
				sml.setPDList(subroute);				
				
				sm.addSplitMergeLot(sml);
			}			
			logger.info("select sm="+sm);			
		}
		catch (SQLException se)
		{
	    	logger.error("get", se);
	    	throw new Exception("Problem in getting SplitMergeLot data", se);
	    }
	    finally
	    {
	    	if (rslt != null) rslt.close();
	    	if (pstmt != null) pstmt.close();
	    }	
	}
	/**
	 * The lot and its sub-route are saved before the row that refers to their ids. cnt becomes
	 * SORTNR, which get orders by. The method returns true whenever no exception is thrown.
	 */
	public boolean save(SplitMergeLot sml, int psm_id,  int cnt) throws Exception
	{
		new ErfSql_ERF_LOT(con, sml).save();
		new ErfSql_ERF_PDLIST(con, sml.getPDList()).save();
		
		if (sml.isNew()) 
			insert( sml, psm_id, cnt );
	   	else 
	     	update( sml, psm_id, cnt );
		return true;
	}
	/**
	 * Removes the link row and the sub-route PD list; the lot itself is not deleted here.
	 */
	public void del(SplitMergeLot sml, int psm_id) throws Exception  
	{
		_del( sml, psm_id);
		new ErfSql_ERF_PDLIST(con, sml.getPDList()).del();
	}	
	private void _del(SplitMergeLot sml, int psm_id) throws Exception  
	{

		PreparedStatement pstmt=null;
		try
		{			
			pstmt = con.prepareStatement(m_sDEL);
			pstmt.setInt(1,psm_id);
			// The row is chosen by the sub-route's PD list id, not by the lot id.
			pstmt.setInt(2,sml.getPDList().getID());
			
			logger.debug("query = "+m_sDEL+", 1="+psm_id+", 2="+sml.getPDList().getID());

			int result = pstmt.executeUpdate();
			logger.info("del result="+result);			
		}
		catch (SQLException se)
	    {
	    	logger.error("del", se);
	    	throw new Exception("Problem in deleting SplitMerge for Lot "+sml.getLotname(), se);
	    }
	    finally
	      {
	      	if (pstmt != null) pstmt.close();
		}
	}
		
	private void insert(SplitMergeLot sml, int psm_id, int cnt) throws Exception 
	{
		PreparedStatement pstmt=null;

		try
		{
			pstmt = con.prepareStatement(m_sINS);
			pstmt.setInt(1,sml.getJoinPD().getID());
			pstmt.setInt(2,sml.getID());
			pstmt.setInt(3,psm_id);
			pstmt.setInt(4,sml.getPDList().getID());
			// cnt, the entry's position in its split-merge, is stored as the sort number.
			pstmt.setInt(5,cnt);
			pstmt.setString(6,sml.getPDList().getNameMainPD_SV());
			
			logger.debug("query = "+m_sINS+", 1="+sml.getJoinPD().getID()+", 2="+sml.getID()
														+", 3="+psm_id
														+", 4="+sml.getPDList().getID()
														+", 5="+cnt
														+", 6="+sml.getPDList().getNameMainPD_SV());
					
			int result = pstmt.executeUpdate();
			logger.info("insert result="+result);			
		}
		catch (SQLException se)
		{
	    	logger.error("insert", se);
	    	throw new Exception("Problem in save new SplitMerge for Lot "+sml.getLotname(), se);
	    }
	    finally
	    {
	    	if (pstmt != null) pstmt.close();
		}
	}
	
	private void update(SplitMergeLot sml, int psm_id, int cnt) throws Exception 
	{
		PreparedStatement pstmt=null;
		
		try
		{
			// The WHERE clause binds psm_id and the sub-route id, so an update can change the lot,
			// join PD, order and SV name but cannot move the row to another split-merge or
			// sub-route.
			pstmt = con.prepareStatement(m_sUPD);
			pstmt.setInt(1,sml.getJoinPD().getID());
			pstmt.setInt(2,sml.getID());
			pstmt.setInt(3,cnt);
			pstmt.setString(4,sml.getPDList().getNameMainPD_SV());						
			pstmt.setInt(5,psm_id);
			pstmt.setInt(6,sml.getPDList().getID());
					
			logger.debug("query = "+m_sUPD+", 1="+sml.getJoinPD().getID()+", 2="+sml.getID()
								+", 3="+cnt
								+", 4="+psm_id
								+", 5="+sml.getPDList().getID()
								+", 6="+sml.getPDList().getNameMainPD_SV());
			
			int result = pstmt.executeUpdate();
			logger.info("update result="+result);			

		}
		catch (SQLException se)
	    {
	    	logger.error("update", se);
	    	throw new Exception("Problem in save SplitMerge for Lot "+sml.getLotname(), se);
	    }
	    finally
	      {
	      	if (pstmt != null) pstmt.close();
		}
	}
	/**
	 * Updates the main PD SV setup of the split-merge entry owning the given
	 * sub-route; nothing happens if the sub-route or its owner is missing.
	 * */
	public void updateMainPDSV( PreparedStatement pstmt , PDList splitPDList) throws SQLException
	{		
		if (splitPDList == null ||
				splitPDList.getParent() == null ||
				splitPDList.getParent().getParent() == null )
			return;
		
		// The split-merge id is taken from two levels up the parent chain and widened to long for
		// binding.
		long splitmergeID = splitPDList.getParent().getParent().getPSM_Id();
		String namePDSV = splitPDList.getNameMainPD_SV();
		int splitPDListID = splitPDList.getID();
		
		updateMainPDSV(pstmt, splitmergeID, namePDSV, splitPDListID);
	}
	
	
	/**
	 * Binds the SV name, split-merge id and PD list id into the positions of UPD_MAINPDSV and
	 * executes; pstmt must have been prepared from that string. The statement is owned by the
	 * caller and is not closed here, so it can be reused for several lists.
	 */
	protected static void updateMainPDSV( PreparedStatement pstmt , long splitmergeID, String namePDSV, int splitPDListID) throws SQLException
	{		
		pstmt.setString(1,namePDSV );						
		pstmt.setLong(2,splitmergeID);
		pstmt.setLong(3,splitPDListID);			
		pstmt.executeUpdate();
	}
}
