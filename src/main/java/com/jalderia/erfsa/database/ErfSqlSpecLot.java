/*
 * Reads and writes the lots of one route operation. Each lot is one erf_entity row, and its wafers
 * are erf_wafers rows; both are keyed by seq_key and lot_id. getLots rebuilds Lot objects into a
 * RouteOp and loads each lot's wafer flags through getWaferArray on the same connection. saveLot
 * inserts or updates the entity row and then rewrites that lot's wafer rows through saveWafers.
 * Every delete method removes wafer rows before entity rows, and every method works on the
 * connection passed in by the caller.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.RECIPEMODE;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.serializables.ErfError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlSpecLot extends ErfSqlData
{
	/**
	 * getLots reads these columns back by position, so their order here must match the order of
	 * the reads there. Rows come sorted by lot_id.
	 */
	private static String m_sENTITIES_SEL = "SELECT lot_id, lot_number,entity,recipe,eqprecipe, entity_comments,kindOfRecipe, LOT_NUMBER_MERGE,LOT_NUMBER_PARENT,SKIP_FLAG,DEL_FLAG,toolcritical_flag  from erf_entity WHERE seq_key= ? order by lot_id";
	private static String m_sENTITIES_DEL = "DELETE FROM erf_entity WHERE seq_key= ?";
	private static String m_sENTITIES_DELLOTNUMBER = "DELETE FROM erf_entity WHERE seq_key= ? and lot_id=?";
	private static String m_sWAFERS_SEL = "SELECT wafer_number from erf_wafers WHERE seq_key=? and lot_id=?";
	private static String m_sWAFERS_DEL = "DELETE FROM erf_wafers WHERE seq_key=?";
	private static String m_sWAFERS_DELLOTNUMBER = "DELETE FROM erf_wafers WHERE seq_key=? and lot_id=?";
	private static String m_sENTITY_INS = "INSERT INTO erf_entity ( seq_key, lot_id, lot_number, entity, recipe,eqprecipe, entity_comments, kindOfRecipe, LOT_NUMBER_MERGE,LOT_NUMBER_PARENT,SKIP_FLAG,DEL_FLAG,toolcritical_flag ) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
	/**
	 * Key columns come last, so the update binds the eleven data values as parameters 1 to 11 and
	 * seq_key and lot_id as 12 and 13. The insert puts the keys first instead.
	 */
	private static String m_sENTITY_UPD = " UPDATE erf_entity SET lot_number = ?,entity = ?,recipe = ?,eqprecipe = ?,entity_comments = ?,kindofRecipe = ?,LOT_NUMBER_MERGE = ?,LOT_NUMBER_PARENT = ?,SKIP_FLAG = ?, DEL_FLAG = ?,  toolcritical_flag = ?  WHERE seq_key = ? AND lot_id = ?";
	private static String m_sWAFERS_INS = "INSERT INTO erf_wafers ( seq_key,wafer_number,lot_id) VALUES (?,?,?)";
	
	private Logger logger = LoggerFactory.getLogger(ErfSqlSpecLot.class);

	public ErfSqlSpecLot(IErfConnectionPool conPool)
	{
		super(conPool);
	}
	
	/**
	 * Loads every lot of the route given by routeKey into roop and returns true. On any
	 * SQLException, including one thrown while reading a lot's wafers, it logs and returns false,
	 * and the lots already added stay in roop. Exceptions from the cleanup in finally are not
	 * caught here.
	 */
	protected boolean getLots(Connection con, RouteOp roop,int routeKey) throws SQLException
	{
		final String methodName = "getLots";
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		boolean success = false;
		boolean bJoin = false;
		boolean bDel = false;
		boolean toolcrit = false;
		try
		{
			logger.debug("stmt = " + m_sENTITIES_SEL);
			logger.debug("1 = " + routeKey);
			pstmt = con.prepareStatement(m_sENTITIES_SEL);
		
			pstmt.setInt(1, routeKey);
			rslt = pstmt.executeQuery();
			int cntcol = 1;
			while (rslt.next())
			{
				cntcol = 1;
				int id = rslt.getInt(cntcol++);
				String sLotname = StringUtils.trimToEmpty(rslt.getString(cntcol++));
				String sEntityName = StringUtils.trimToNull(rslt.getString(cntcol++));
				// A null or blank entity, recipe or equipment recipe becomes "N/A". A blank lot
				// name or comment becomes an empty string, and blank merge and parent lot names
				// stay null.
				sEntityName = (sEntityName == null) ? "N/A" : sEntityName;
				String sRecipeName = StringUtils.trimToNull(rslt.getString(cntcol++));
				sRecipeName = (sRecipeName == null) ? "N/A" : sRecipeName;
				String sEqprecipe = StringUtils.trimToNull(rslt.getString(cntcol++));
				sEqprecipe = (sEqprecipe == null) ? "N/A" : sEqprecipe;
				String sComments = StringUtils.trimToEmpty(rslt.getString(cntcol++));
				String sRecipeKind = StringUtils.trimToEmpty(rslt.getString(cntcol++));
				// The stored recipe kind is a sign that RECIPEMODE.Sign2String turns back into
				// text; saveLot writes it with the reverse call String2Sign.
				sRecipeKind = RECIPEMODE.Sign2String(sRecipeKind);
				String sMLName = StringUtils.trimToNull(rslt.getString(cntcol++));
				String sPLName = StringUtils.trimToNull(rslt.getString(cntcol++));
				String sJoin =rslt.getString(cntcol++);
				// Flag columns hold "Y" or "N" as saveLot writes them. The match ignores case, and
				// null or any other value reads as false.
				bJoin = (sJoin == null)? false:sJoin.equalsIgnoreCase("Y");
				String sDel =rslt.getString(cntcol++);
				bDel =(sDel == null)? false:sDel.equalsIgnoreCase("Y");
				String stoolcrit =rslt.getString(cntcol++);
				// Each lot runs its own wafer query through getWaferArray while this result set is
				// still open, so a route with ten lots issues eleven queries.
				toolcrit = (stoolcrit == null) ? false: stoolcrit.equalsIgnoreCase("Y");
				// add lot to Routeop
				roop.add(new Lot(id,sPLName, sLotname, sMLName, sEntityName, sRecipeName, sEqprecipe, sComments, sRecipeKind,bJoin, bDel,toolcrit,getWaferArray(con, routeKey,id), roop));
				
			}
		}
		catch (SQLException se)
		{
			logger.error("getLots",se);
			return success;
		}
		finally
		{
			close(methodName , null, pstmt , rslt , false);
		}

		success = true;
		return success;
	}

	
	/**
	 * Returns a 25-slot array in which slot n-1 is true when wafer n of the lot is stored; wafers
	 * 1 and 3 give true at indexes 0 and 2. A wafer number outside 1 to 25 makes the indexing
	 * throw ArrayIndexOutOfBoundsException, which getLots does not catch.
	 */
	private boolean[]getWaferArray(Connection con, int iRouteKey, int iLotId) throws SQLException
	{
		final String methodName = "getWaferArray";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		boolean[] barr = new boolean[25];
		try
		{
			logger.debug("stmt = " + m_sWAFERS_SEL);
			logger.debug("1 = " + iRouteKey);
			logger.debug("2 = " + iLotId);
			pstmt = con.prepareStatement(m_sWAFERS_SEL);
			pstmt.setInt(1, iRouteKey);
			pstmt.setInt(2, iLotId);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				// initialize waferarray
				barr[rs.getInt(1) - 1] = true;
			}

		}
		catch (SQLException e)
		{
			logger.error("getWafers",e);
			// After a SQL error the exception is passed on to the caller.
			throw e;
		}
		finally
		{
			close(methodName , null, pstmt , rs , false);
		}
		return barr;
	}
	
	/**
	 * Removes all lots of a route: its wafer rows first, then its entity rows. A SQL failure is
	 * logged and returned as an ErfError instead of thrown, and if the wafer delete fails, the
	 * entity delete is not attempted. Returns null on success.
	 */
	protected ErfError deleteLots(Connection con, int iRouteSeqKey) throws SQLException
	{
		logger.info("deleteLots iRouteSeqKey = " + iRouteSeqKey);
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ErfError err = null;
		try
		{
			logger.debug("delQuery = " + m_sWAFERS_DEL + ", 1="+iRouteSeqKey);
			pstmt = con.prepareStatement(m_sWAFERS_DEL);
			pstmt.setInt(1, iRouteSeqKey);
			pstmt.executeUpdate();
			logger.debug("delQuery = " + m_sENTITIES_DEL + ", 1="+iRouteSeqKey);
			pstmt2 = con.prepareStatement(m_sENTITIES_DEL);
			pstmt2.setInt(1, iRouteSeqKey);
			pstmt2.executeUpdate();
		}
		catch (SQLException e)
		{
			err = new ErfError("Problem in deleting Entity");
			logger.error("deleteLots",e);
		}
		finally
		{
			if(pstmt!=null) 
				pstmt.close();
			if(pstmt2!=null) 
				pstmt2.close();
		}
		return err;
	}
	/**
	 * Does the same two-step delete as deleteLots, limited to one lot_id, so the other lots of the
	 * route keep their rows.
	 */
	protected ErfError deleteLot(Connection con, int iRouteSeqKey, int iLotId) throws SQLException
	{
		logger.info("deleteLots RouteSeqKey = " + iRouteSeqKey + " , LotId = " + iLotId);
		ErfError err = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		try
		{
			logger.debug("delQuery = " + m_sWAFERS_DELLOTNUMBER + ", 1="+iRouteSeqKey+ ", 2="+iLotId);
			pstmt = con.prepareStatement(m_sWAFERS_DELLOTNUMBER);
			pstmt.setInt(1, iRouteSeqKey);
			pstmt.setInt(2, iLotId);
			pstmt.executeUpdate();
			
			pstmt2 = con.prepareStatement(m_sENTITIES_DELLOTNUMBER);
			pstmt2.setInt(1, iRouteSeqKey);
			pstmt2.setInt(2, iLotId);
			pstmt2.executeUpdate();
		}
		catch (SQLException e)
		{
			err = new ErfError("Problem in deleting Entity");
			logger.error("deleteLots",e);
		}
		finally
		{
			if(pstmt!=null) 
				pstmt.close();
			if(pstmt2!=null) 
				pstmt2.close();
		}
		return err;
	}
	
	/**
	 * Writes one lot and then its wafers. Returns null on success, or an ErfError naming the lot
	 * and sOper. lot.isNew() chooses insert or update. An update that matches no row is only
	 * logged, so the call can still return null when the lot's row is absent.
	 */
	protected ErfError saveLot(Connection con, int iRouteSeqKey, Lot lot, String sOper) throws SQLException
	{
		logger.info("saveLot iRouteSeqKey = " + iRouteSeqKey);
		PreparedStatement pstmt = null;
		ErfError err = null;

		try
		{
			if (lot.isNew())		// Insert to the table
			{
				logger.debug("stmt = " + m_sENTITY_INS);
				logger.debug("1 = " + iRouteSeqKey + ",2 = " + lot.getID());
				pstmt = con.prepareStatement(m_sENTITY_INS);
				pstmt.setInt(1, iRouteSeqKey);
				pstmt.setInt(2, lot.getID());
				pstmt.setString(3, lot.getLotname());
				pstmt.setString(4, fixEscapeSequence(lot.getEntity()));
				pstmt.setString(5, fixEscapeSequence(lot.getLogicalRecipeId()));
				pstmt.setString(6, fixEscapeSequence(lot.getEqpRecipeId()));
				pstmt.setString(7, fixEscapeSequence(lot.getInstructions()));
				pstmt.setString(8, RECIPEMODE.String2Sign(lot.getKindOfRecipe()));
				// Merge and parent lot names are stored only when the lot reports having them;
				// otherwise the column is set to SQL null.
				pstmt.setString(9, (lot.hasMergeLot())?lot.getMergeToLot():null);
				pstmt.setString(10, (lot.hasParentLot())?lot.getParentLot():null);
				pstmt.setString(11, (lot.isJoined())?"Y":"N");
				pstmt.setString(12, (lot.isDelFlag())?"Y":"N");
				pstmt.setString(13, (lot.isToolCritical())?"Y":"N");
				int resultInsert = pstmt.executeUpdate();
				if(resultInsert == 0)	
					logger.error("saveLot resultInsert==0");
			}
			else			// Update the record
			{
				logger.debug("stmt = " + m_sENTITY_UPD);
				logger.debug("1 = " + iRouteSeqKey + ",2 = " + lot.getID());
				pstmt = con.prepareStatement(m_sENTITY_UPD);
				pstmt.setString(1, lot.getLotname());
				pstmt.setString(2, fixEscapeSequence(lot.getEntity()));
				pstmt.setString(3, fixEscapeSequence(lot.getLogicalRecipeId()));
				pstmt.setString(4, fixEscapeSequence(lot.getEqpRecipeId()));
				pstmt.setString(5, fixEscapeSequence(lot.getInstructions()));
				pstmt.setString(6, RECIPEMODE.String2Sign(lot.getKindOfRecipe()));
				pstmt.setString(7, (lot.hasMergeLot())?lot.getMergeToLot():null);
				pstmt.setString(8, (lot.hasParentLot())?lot.getParentLot():null);
				pstmt.setString(9, (lot.isJoined())?"Y":"N");
				pstmt.setString(10, (lot.isDelFlag())?"Y":"N");
				pstmt.setString(11, (lot.isToolCritical())?"Y":"N");
				pstmt.setInt(12, iRouteSeqKey);				
				pstmt.setInt(13, lot.getID());
				int result = pstmt.executeUpdate();
				if(result == 0)	
					logger.error("saveLot resultUpdate==0");
			}
		}
		catch (SQLException exp)
		{
			logger.error("saveLot",exp);
			err = new ErfError("Problem in saving information for Lot Number  "+lot.getLotname() + " in Operation " + sOper);
		}
		finally
		{
			if(pstmt!=null) 
				pstmt.close();
		}
		// Wafers are written only when the entity statement succeeded, so a failed entity save
		// leaves the lot's stored wafer rows untouched.
		if (err == null)
			err = saveWafers(con, iRouteSeqKey, lot.getID(), lot.getLotname(), lot.getWaferArray());	
		return err;
	}
	
	/**
	 * Replaces the lot's wafer rows. It deletes all rows for this seq_key and lot_id, then inserts
	 * one row per entry, where get(i) yields the wafer number; a lot holding wafers 4 and 9 ends
	 * with exactly two rows. Rows changed before a SQL failure are not undone here, and an
	 * ErfError is returned.
	 */
	private ErfError saveWafers(Connection con, int iRouteSeqKey, int iLotId, String lotname, Lot.WaferArray wafers) throws SQLException
	{
		logger.info("saveWafers");
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		ErfError err = null;

		try
		{
			// Delete the existing wafers of the lot first
			logger.debug("stmt = " + m_sWAFERS_DELLOTNUMBER);
			logger.debug("1 = " + iRouteSeqKey + ", 2=" + iLotId);
			pstmt = con.prepareStatement(m_sWAFERS_DELLOTNUMBER);
			pstmt.setInt(1, iRouteSeqKey);
			pstmt.setInt(2, iLotId);
			pstmt.executeUpdate();

			logger.debug("stmt = " + m_sWAFERS_INS);
			pstmt2 = con.prepareStatement(m_sWAFERS_INS);
			// The prepared insert is reused for every wafer and all three parameters are rebound
			// each pass. An empty wafer list leaves the lot with no wafer rows after the delete
			// above.
			for (int i = 0; i < wafers.length; i++)
			{
				logger.debug("1 = " + iRouteSeqKey +  ", 2=" + wafers.get(i) +  ", 3=" + iLotId);
				pstmt2.setInt(1, iRouteSeqKey);
				pstmt2.setInt(2, wafers.get(i));
				pstmt2.setInt(3, iLotId);
				pstmt2.executeUpdate();
			}
		}
		catch (SQLException exp)
		{
			logger.error("saveWafers",exp);
			err = new ErfError("Problem in saving  wafer-information for lot " + lotname );
		}
		finally
		{
			if(pstmt!=null)
				pstmt.close();
			if(pstmt2!=null)
				pstmt2.close();
		}

		return err;
	}
	
	/**
	 * Deletes all wafer and entity rows of one seq_key like deleteLots, but lets any SQLException
	 * reach the caller instead of returning an ErfError.
	 */
	protected void deleteWafersEntities(Connection con, int seqToDel) throws SQLException
	{
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		try
		{
			logger.debug("delete");
            logger.debug("deleteWafers = " + m_sWAFERS_DEL + ", 1 = " + seqToDel);
            pstmt = con.prepareStatement(m_sWAFERS_DEL);
            pstmt.setInt(1, seqToDel);
            pstmt.executeUpdate();
            
            logger.debug("deleteLots = " + m_sENTITIES_DEL + ", 1 = " + seqToDel);
            pstmt2 = con.prepareStatement(m_sENTITIES_DEL);
            pstmt2.setInt(1, seqToDel);
            pstmt2.executeUpdate();
		}
		catch (SQLException se)
		{
			throw se;
		}
		finally
		{
			if(pstmt!=null)
				pstmt.close();
			if(pstmt2!=null)
				pstmt2.close();
		}

	}
}
