/*
 * Reads and writes ERF_SPLITMERGE rows, each tying a split PD and a merge PD of one PD list to a
 * parent lot, and hands the parent lot and the per-lot entries to the ERF_LOT and
 * ERF_SPLITMERGELOT helpers on the same connection. get loads the rows for a PD list, then fills
 * each parent lot and its lot entries. save writes the parent lot first, inserts or updates the
 * row, then saves the current lot entries and deletes the pending ones. del runs in reverse: lot
 * entries first, then the row, then the parent lot.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeList;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_SPLITMERGE
{
	/**
	 * Every statement here and every helper created below use this one connection, so all of their
	 * work runs on the same connection and its transaction.
	 */
	Connection con;
	
	private static String m_sDEL="delete from ERF_SPLITMERGE where SPLITMERGE_ID=? ";	
	/**
	 * SPLITMERGE_ID is supplied by the caller rather than generated here, so the SplitMerge must
	 * carry its id before insert runs.
	 */
	private static String m_sINS="insert into ERF_SPLITMERGE( SPLIT_PD_ID, MERGE_PD_ID, PDLIST_ID, SPLITMERGE_ID,LOT_ID_PARENT) values(?,?,?,?,?)";		
	/**
	 * The id is bound last because it is the WHERE key, so parameter positions differ from the
	 * insert.
	 */
	private static String m_sUPD="update ERF_SPLITMERGE set SPLIT_PD_ID=?, MERGE_PD_ID=?, PDLIST_ID=?, LOT_ID_PARENT=? where SPLITMERGE_ID=? ";	
	/**
	 * Column 3 (PDLIST_ID) is selected but _get does not read it; the PD list is the one passed
	 * in.
	 */
	private static String m_sSEL="select SPLIT_PD_ID, MERGE_PD_ID, PDLIST_ID, SPLITMERGE_ID, LOT_ID_PARENT from ERF_SPLITMERGE where pdlist_id=?";	


	private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_SPLITMERGE.class);
	

	public ErfSql_ERF_SPLITMERGE(Connection con)
	{
		this.con=con;
	}	
	/**
	 * Loading happens in two phases: _get builds SplitMerge objects whose parent lot holds only an
	 * id, then this loop has the lot helper fill each lot and the lot-entry helper load its
	 * entries, resolving join PDs against the same pdlist. An empty result gives an empty list and
	 * no helper calls.
	 */
	public SplitMergeList get(PDList pdlist) throws Exception
	{
		
		SplitMergeList sml = _get( pdlist );
		
		for( int i = 0; i < sml.getSplitMergeCount(); i++ )
		{
			SplitMerge sm = sml.getSplitMerge( i );
			new ErfSql_ERF_LOT(con, sm.getParentLot()).get();
			new ErfSql_ERF_SPLITMERGELOT(con).get(sm,pdlist);
		}
		return sml;
	}
	
	private SplitMergeList _get(PDList pdlist) throws Exception 
	{
	
		SplitMergeList sml=new SplitMergeList();
		sml.setParent(pdlist);
		
		PreparedStatement pstmt=null;
		ResultSet rslt=null;
		try
		{
			pstmt = con.prepareStatement(m_sSEL);
			pstmt.setInt(1,pdlist.getID());
			logger.debug("query = "+m_sSEL+", 1="+pdlist.getID());
			rslt = pstmt.executeQuery();
			
			while( rslt.next() )
			{
				SplitMerge sm=new SplitMerge();
				
				int split_pd_id   = rslt.getInt(1);
				int merge_pd_id   = rslt.getInt(2);
				int sm_id 		  = rslt.getInt(4);
				int lotid		  = rslt.getInt(5);

				// PD ids are resolved through the given pdlist, so the split and merge PDs are
				// objects of that list.
				sm.setMergePD(pdlist.findPD(merge_pd_id));
				sm.setSplitPD(pdlist.findPD(split_pd_id));
				sm.setPSM_Id(sm_id);	
				// A stub that carries only the lot id; get fills in the rest afterwards.
				LotWaferArray lwa = new LotWaferArray();
				lwa.setID(lotid);
				sm.setParentLot(lwa);
				
				sml.addSplitMerge(sm);
				
			}
			logger.info("select sml="+sml);
		}
		catch (SQLException se) 
		{
	    	logger.error("get", se);
	    	// The SQLException is logged but not chained, so the caller sees only this message.
	    	throw new Exception("Problem in getting SplitMerge data");
	    }	
	    finally
	    {
	      	if (rslt != null) rslt.close();
			if (pstmt != null) pstmt.close();
	    }	
		return sml;	
	}
	/**
	 * The parent lot is saved before the row that stores its id. The loop index becomes each
	 * entry's sort number, so the list order here is the order get later reads back. Failures
	 * surface as exceptions; the method returns true in every other case.
	 */
	public boolean save(SplitMerge sm, PDList pdlist) throws Exception
	{
		new ErfSql_ERF_LOT(con, sm.getParentLot()).save();
		
		if (sm.isNew()) 
			insert(sm,pdlist);
	   	else 
	     	update(sm,pdlist);
			
		for( int i = 0; i < sm.getSplitMergeLotCount(); i++ ) 
		{
			// i is stored as SORTNR; for example, the third entry gets 2.
			new ErfSql_ERF_SPLITMERGELOT(con).save(sm.getSplitMergeLot(i),sm.getPSM_Id(),i);
		}
		for( int i = 0; i < sm.getSplitMergeLotCountToDel(); i++ ) 
		{
			new ErfSql_ERF_SPLITMERGELOT(con).del(sm.getSplitMergeLotToDel(i), sm.getPSM_Id());
		}
		
		return true;
	}
	
	/**
	 * Both the current and the pending-delete lot entries are removed before the row itself, and
	 * the parent lot is deleted last.
	 */
	public void del(SplitMerge sm) throws Exception  
	{
		for( int i = 0; i < sm.getSplitMergeLotCount(); i++ )
		{
			new ErfSql_ERF_SPLITMERGELOT(con).del(sm.getSplitMergeLot(i), sm.getPSM_Id());
		}
		for( int i = 0; i < sm.getSplitMergeLotCountToDel(); i++ )
		{
			new ErfSql_ERF_SPLITMERGELOT(con).del(sm.getSplitMergeLotToDel(i), sm.getPSM_Id());
		}
		_del(sm);
		new ErfSql_ERF_LOT(con, sm.getParentLot()).del();
	}	
	private void _del(SplitMerge sm) throws Exception
	{   

		PreparedStatement pstmt=null;
		try
		{			
			pstmt = con.prepareStatement(m_sDEL);
			pstmt.setInt(1,sm.getPSM_Id());
			
			logger.debug("query = "+m_sDEL+", 1="+sm.getPSM_Id());
			int result = pstmt.executeUpdate();
			logger.info("del result="+result);			
		}
		catch (SQLException se)
		{
	    	logger.error("del", se);
	    	throw new Exception("Problem in deleting SplitMerge at PD "+sm.getSplitPD().getOperId());
		}
	    finally
	    {
	    	if (pstmt != null) pstmt.close();
		}
	}
	private void insert(SplitMerge sm, PDList pdlist) throws Exception
	{
		PreparedStatement pstmt=null;

		try
		{
			pstmt = con.prepareStatement(m_sINS);
			// Parameters follow the column order of m_sINS.
			pstmt.setInt(1,sm.getSplitPD().getID());
			pstmt.setInt(2,sm.getMergePD().getID());
			pstmt.setInt(3,pdlist.getID());
			pstmt.setInt(4,sm.getPSM_Id());
			pstmt.setInt(5,sm.getParentLot().getID());
			
			logger.debug("query = "+m_sINS+", 1="+sm.getSplitPD().getID()+", 2="+sm.getMergePD().getID()
										+", 3="+pdlist.getID()
										+", 4="+sm.getPSM_Id()
										+", 5= "+sm.getParentLot().getID());
			
			int result = pstmt.executeUpdate();
			logger.info("insert result="+result);
		}
		catch (SQLException se)
		{
      		logger.error("insert", se);
      		throw new Exception("Problem in save new SplitMerge at PD "+sm.getSplitPD().getOperId());
	    }
	    finally
	    {
		    if (pstmt != null) pstmt.close();
	    }
	}
	
	private void update(SplitMerge sm, PDList pdlist) throws Exception
	{
		PreparedStatement pstmt=null;
		
		try
		{
			pstmt = con.prepareStatement(m_sUPD);
			// Parameter 5 is the id in the WHERE clause, so the SPLITMERGE_ID itself is never
			// changed by an update.
			pstmt.setInt(1,sm.getSplitPD().getID());
			pstmt.setInt(2,sm.getMergePD().getID());
			pstmt.setInt(3,pdlist.getID());
			pstmt.setInt(4,sm.getParentLot().getID());
			pstmt.setInt(5,sm.getPSM_Id());
									
			logger.debug("query = "+m_sUPD+", 1="+sm.getSplitPD().getID()+", 2="+sm.getMergePD().getID()
					+", 3="+pdlist.getID()
					+", 4="+sm.getParentLot().getID()
					+", 5= "+sm.getPSM_Id());
			
			int result = pstmt.executeUpdate();			
			logger.info("update result="+result);
		}
		catch (SQLException se)
		{
	    	logger.error("update", se);
	    	throw new Exception("Problem in save SplitMerge at PD "+sm.getSplitPD().getOperId());
		}
	    finally
	    {
		    if (pstmt != null) pstmt.close();
	    }
	}
}
