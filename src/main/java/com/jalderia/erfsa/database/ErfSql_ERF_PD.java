/*
 * Reads, writes and deletes rows of the ERF_PD table, where each row is one PD belonging to a
 * PDList, and drives the per-PD child tables through the other ErfSql classes. get builds the list
 * from the ERF_PD rows first and then fills each PD from the child tables. save writes the PD row
 * before its children, and del removes the children before the PD row, so every child call works
 * against the same pd.getID(). All calls share the one Connection passed to the constructor; this
 * class never opens, commits or closes it.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.RECIPEMODE;
import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD
{
	private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD.class);

	/**
	 * Shared with every child-table helper created or called below; the caller owns it and decides
	 * transaction boundaries.
	 */
	Connection con;

	/**
	 * Binds 26 values in the listed column order, with PD_ID at position 13; the index numbers
	 * used in insert must follow this list exactly.
	 */
	private static String m_sINS = "INSERT INTO ERF_PD "//
			+ "("//
			+ "    PDLIST_ID, "//
			+ "    MAINPD, "//
			+ "    MODULEPD_ID, "//
			+ "    PD, "//
			+ "    OPERID, "//
			+ "    SORTNR, "//
			+ "    ENTITY, "//
			+ "    RECIPE, "//
			+ "    EQPRECIPE, "//
			+ "    TOOLCRITICAL_FLAG, "//
			+ "    KINDOFRECIPE, "//
			+ "    INSTRUCTIONS, "//
			+ "    PD_ID, "//
			+ "    PDID_ERFINTERN, "//
			+ "    AUTOMATION_TYPE, "//
			+ "    PHOLD_ACTIVE, "//
			+ "    PHOLD_REASONCODE, "//
			+ "    PHOLD_CLAIMMEMO, "//
			+ "    PHOTOLAYER, "//
			+ "    RETICLE_ID, "//
			+ "    CARRIER_CATEGORY, "//
			+ "    AUTO_SEPARATE, "//
			+ "    NONSTD_PHOTOLAYER, "//
			+ "    RESPONSIBLE_PDID_INTERN, "//
			+ "    REWORK_COUNT, "//
			+ "    PROCESS_COUNT "//
			+ ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * PD_ID is absent from SET and is bound last in the WHERE clause, so from PDID_ERFINTERN
	 * onward each index here is one lower than in m_sINS.
	 */
	private static String m_sUPD = "UPDATE ERF_PD SET "//
			+ "    PDLIST_ID=?, "//
			+ "    MAINPD=?, "//
			+ "    MODULEPD_ID=?, "//
			+ "    PD=?, "//
			+ "    OPERID=?, "//
			+ "    SORTNR=?, "//
			+ "    ENTITY=?, "//
			+ "    RECIPE=?, "//
			+ "    EQPRECIPE=?, "//
			+ "    TOOLCRITICAL_FLAG=?, "//
			+ "    KINDOFRECIPE=?, "//
			+ "    INSTRUCTIONS=?, "//
			+ "    PDID_ERFINTERN=?, "//
			+ "    AUTOMATION_TYPE=?, "//
			+ "    PHOLD_ACTIVE=?, "//
			+ "    PHOLD_REASONCODE=?, "//
			+ "    PHOLD_CLAIMMEMO=?, "//
			+ "    PHOTOLAYER=?, "//
			+ "    RETICLE_ID=?, "//
			+ "    CARRIER_CATEGORY=?, "//
			+ "    AUTO_SEPARATE=?, " //
			+ "    NONSTD_PHOTOLAYER=?, "//
			+ "    RESPONSIBLE_PDID_INTERN=?, "//
			+ "    REWORK_COUNT=?, "//
			+ "    PROCESS_COUNT=?"//
			+ " WHERE PD_ID=? ";

	private static String m_sDEL = "delete from ERF_PD where PD_ID=? ";

	/**
	 * Rows come back in SORTNR order, which becomes the order of the PDs in the built PDList; the
	 * column positions here are the indexes read in _get.
	 */
	private static String m_sSEL = "SELECT "//
			+ "    PDLIST_ID, "//
			+ "    MAINPD, "//
			+ "    MODULEPD_ID, "//
			+ "    PD, "//
			+ "    OPERID, "//
			+ "    SORTNR, "//
			+ "    ENTITY, "//
			+ "    RECIPE, "//
			+ "    EQPRECIPE, "//
			+ "    TOOLCRITICAL_FLAG, "//
			+ "    KINDOFRECIPE, "//
			+ "    INSTRUCTIONS, "//
			+ "    PD_ID, "//
			+ "    PDID_ERFINTERN, "//
			+ "    AUTOMATION_TYPE, "//
			+ "    PHOLD_ACTIVE, "//
			+ "    PHOLD_REASONCODE, "//
			+ "    PHOLD_CLAIMMEMO, "//
			+ "    PHOTOLAYER, "//
			+ "    RETICLE_ID, "//
			+ "    CARRIER_CATEGORY, "//
			+ "    AUTO_SEPARATE, "//
			+ "    NONSTD_PHOTOLAYER, "//
			+ "    RESPONSIBLE_PDID_INTERN, "//
			+ "    REWORK_COUNT, "//
			+ "    PROCESS_COUNT "//
			+ "FROM ERF_PD "//
			+ "WHERE PDLIST_ID = ? "//
			+ "ORDER BY SORTNR";

	public ErfSql_ERF_PD(Connection con)
	{
		this.con = con;
	}

	/**
	 * Loads the PD rows first, then fills each PD from the child tables keyed by its ID. The
	 * rework loader also receives the whole list, so it runs after every PD of the list exists.
	 */
	public PDList get(int pdlist_id) throws Exception
	{
		PDList pdlist = _get(pdlist_id);

		for (int i = 0; i < pdlist.getPDSize(); i++)
		{
			PD pd = pdlist.getPD(i);
			new ErfSql_ERF_LOT_PD(con).get(pd.getLotPDList(), pd.getID());
			new ErfSql_ERF_RECIPE_PARAMETER(con).get(pd.getRecipeParameters(), pd.getID());
			ErfSql_ERF_PD_TOOL_RECIPE_REL.get(con, pd.getID(), pd.getToolRecipeRelations());
			ErfSql_ERF_PD_QTIME.get(con, pd);
			ErfSql_ERF_PD_CONTAMINATION_CTRL.get(con, pd);
			ErfSql_ERF_PD_LITHO_PARAM.get(con, pd.getID(), pd.getLithoRecipeParams());
			ErfSql_ERF_PD_REWORK.get(con, pd, pdlist);
		}
		return pdlist;
	}

	/**
	 * Builds a PDList from the ERF_PD rows of one list, then links each PD's responsible-operation
	 * placeholder to the matching PD in the same list.
	 */
	private PDList _get(int pdlist_id) throws Exception
	{
		PreparedStatement pstmt = null;
		ResultSet rslt = null;

		PDList pdlist = new PDList();
		// The list ID comes from the argument; column 1 (PDLIST_ID) is selected but never read.
		pdlist.setID(pdlist_id);

		try
		{
			pstmt = con.prepareStatement(m_sSEL);
			pstmt.setInt(1, pdlist_id);
			logger.debug("query = " + m_sSEL + ", 1=" + pdlist_id);
			rslt = pstmt.executeQuery();
			while (rslt.next())
			{
				PD pd = new PD();

				pd.setNameMainPD(Helper.getStringEmpty(rslt.getString( 2)));
				pd.setModulePDid(Helper.getStringEmpty(rslt.getString( 3)));
				pd.setNamePD    (Helper.getStringEmpty(rslt.getString( 4)));
				pd.setOperId    (Helper.getStringEmpty(rslt.getString( 5)));
				pd.setSVSortNr(rslt.getInt(     6));
				pd.setToolId    (Helper.getStringEmpty(rslt.getString( 7)));

				pd.setSVLogicalRecipe(Helper.getStringEmpty(rslt.getString(8)));
				pd.setToolRecipe(Helper.getStringEmpty(rslt.getString(9)));

				String toolcrit = rslt.getString(10);
				// Only "Y" in any case gives true; NULL or any other value gives false. The same
				// rule applies to the hold, auto-separate and non-standard photolayer flags.
				pd.setToolCritical( (toolcrit==null) ? false : toolcrit.equalsIgnoreCase("Y") );

				String sRecipeKind = rslt.getString(11);
				// Converts the stored sign back with RECIPEMODE.Sign2String, the counterpart of
				// String2Sign used when writing; the raw sign is kept for the automation-type
				// default below.
				pd.setKindOfRecipe( RECIPEMODE.Sign2String( sRecipeKind ) );

				pd.setInstructions(Helper.getStringEmpty(rslt.getString(12)));

				pd.setID (rslt.getInt(13));

				int erfInternId = rslt.getInt(14);
				// getInt returns 0 for SQL NULL, so wasNull is what tells a missing intern ID
				// apart from a real 0; missing becomes -1.
				if ( rslt.wasNull() )
				{
					pd.setErfinternID(-1L);
				}
				else
				{
					pd.setErfinternID(erfInternId);
				}

				// Held until the other columns are read, because an empty value is replaced below
				// using the recipe kind.
				String automationType = rslt.getString(15);

				String processHoldActive = rslt.getString(16);
				pd.setProcessHoldActive(processHoldActive != null && processHoldActive.equalsIgnoreCase("Y"));
				pd.setProcessHoldReasonCode(Helper.getStringEmpty(rslt.getString(17)));
				pd.setProcessHoldClaimMemo(Helper.getStringEmpty(rslt.getString(18)));

				pd.setPhotoLayer(rslt.getString(19));
				pd.setReticleId(rslt.getString(20));
				pd.setCarrierCategory(rslt.getString(21));

				String autoSeparate = rslt.getString(22);
				pd.setAutoSeparate(autoSeparate != null && autoSeparate.equalsIgnoreCase("Y"));

				String nonStdPhotoLayer = rslt.getString(23);
				pd.setNonStandardPhotoLayer(nonStdPhotoLayer != null && nonStdPhotoLayer.equalsIgnoreCase("Y"));

				// Only the intern ID is known at this point, so a placeholder PD carries it until
				// all rows are read and the real PD can be linked.
				long responsibleInternId = rslt.getLong(24);
				if (!rslt.wasNull())
				{
					PD responsibleOper = new PD();
					responsibleOper.setErfinternID(responsibleInternId);
					pd.setResponsibleOperation(responsibleOper);
				}

				int reworkCount = rslt.getInt(25);
				// A NULL column reads as 0 through getInt, so NULL, 0 and negative counts all
				// become null, and insert/update write null back as SQL NULL. For example, 3 stays
				// 3, while NULL gives null.
				pd.setReworkCount(reworkCount > 0 ? reworkCount : null);
				int processCount = rslt.getInt(26);
				pd.setProcessCount(processCount > 0 ? processCount : null);

				// Derives a default when no automation type is stored: an empty kind or "P" gives
				// "UNDEFINED", "S" gives "AUTO-3", and "O" or "E" give "NO AUTO-3". For example, a
				// row with empty AUTOMATION_TYPE and KINDOFRECIPE "S" gets "AUTO-3". Any other
				// kind keeps the empty value as read.
				if (Helper.isStrEmpty(automationType))
				{
					if (Helper.isStrEmpty(sRecipeKind))
					{
						automationType = "UNDEFINED";
					}
					else if (sRecipeKind.equals("S"))
					{
						automationType = "AUTO-3";
					}
					else if (sRecipeKind.equals("P"))
					{
						automationType = "UNDEFINED";
					}
					else if (sRecipeKind.equals("O"))
					{
						automationType = "NO AUTO-3";
					}
					else if (sRecipeKind.equals("E"))
					{
						automationType = "NO AUTO-3";
					}
				}
				pd.setAutomationType(automationType);

				pdlist.appendPD(pd);
			}

			logger.debug("select pdlist=" + pdlist);
		}
		catch (SQLException se)
		{
			logger.error("get", se);
			// The SQLException is written to the log only; the thrown Exception carries just this
			// message.
			throw new Exception("Problem in getting pd data");
		}
		finally
		{
			// The result set is closed before its statement; an SQLException from close propagates
			// to the caller.
			if (rslt != null)
				rslt.close();
			if (pstmt != null)
				pstmt.close();
		}

		// Swaps each placeholder for the real PD with the same intern ID. For example, a row whose
		// RESPONSIBLE_PDID_INTERN is 42 ends up pointing at the list's PD whose erfinternID is 42.
		// When no PD matches, the placeholder stays, with only its intern ID set.
		for (PD pd : pdlist.getAllPDsWithoutRecursion())
		{
			if (pd.getResponsibleOperation() == null)
			{
				continue;
			}

			// Scans the whole list for each PD that has a placeholder, so the cost grows with the
			// square of the list size; the first match wins.
			for (PD ref : pdlist.getAllPDsWithoutRecursion())
			{
				if (pd.getResponsibleOperation().getErfinternID() == ref.getErfinternID())
				{
					pd.setResponsibleOperation(ref);
					break;
				}
			}
		}

		return pdlist;
	}

	/**
	 * Chooses insert or update from pd.isNew(), then saves the child tables keyed by pd.getID().
	 * Insert writes pd.getID() as PD_ID, so the ID must already be set on a new PD. The sortnr
	 * argument, not the PD's own sort number, is what goes into SORTNR. Returns true whenever no
	 * exception is thrown.
	 */
	public boolean save(PD pd, int pdlist_id, int sortnr) throws Exception
	{
		if (pd.isNew())
		{
			insert(pd, pdlist_id, sortnr);
		}
		else
		{
			update(pd, pdlist_id, sortnr);
		}

		new ErfSql_ERF_LOT_PD(con).save(pd.getLotPDList(), pd.getID());
		new ErfSql_ERF_RECIPE_PARAMETER(con).save(pd.getRecipeParameters(), pd.getID());
		ErfSql_ERF_PD_LITHO_PARAM.save(con, pd.getID(), pd.getLithoRecipeParams());
		ErfSql_ERF_PD_TOOL_RECIPE_REL.save(con, pd.getID(), pd.getToolRecipeRelations());
		ErfSql_ERF_PD_QTIME.save(con, pd.getID(), pd.getQueueTimes());
		ErfSql_ERF_PD_CONTAMINATION_CTRL.save(con, pd);
		ErfSql_ERF_PD_REWORK.save(con, pd);

		return true;
	}

	/**
	 * Child rows for this PD_ID are removed before the ERF_PD row itself, the reverse of the order
	 * used by save.
	 */
	public void del(PD pd) throws Exception
	{
		new ErfSql_ERF_LOT_PD(con).del(pd.getLotPDList(), pd.getID());
		new ErfSql_ERF_RECIPE_PARAMETER(con).del(pd.getID());
		ErfSql_ERF_PD_LITHO_PARAM.delete(con, pd.getID());
		ErfSql_ERF_PD_TOOL_RECIPE_REL.delete(con, pd.getID());
		ErfSql_ERF_PD_QTIME.delete(con, pd.getID());
		ErfSql_ERF_PD_CONTAMINATION_CTRL.delete(con, pd.getID());
		ErfSql_ERF_PD_REWORK.delete(con, pd.getID());
		_del(pd);
	}

	private void _del(PD pd) throws Exception
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = con.prepareStatement(m_sDEL);
			pstmt.setInt(1, pd.getID());
			logger.debug("query = " + m_sDEL + ", 1=" + pd.getID());
			// Zero affected rows is only logged, not treated as an error.
			int result = pstmt.executeUpdate();
			logger.debug("del result=" + result);
		}
		catch (SQLException se)
		{
			logger.error("del", se);
			// Unlike the other error paths in this class, the SQLException is attached as the
			// cause.
			throw new Exception("Problem in deleting pd " + pd.getNamePD() + ", PDListIndex=" + pd.getIndexInParent(),
					se);
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Writes a new ERF_PD row for pd under the given list and sort position. Each parameter index
	 * matches its column in m_sINS.
	 */
	private void insert(PD pd, int pdlist_id, int sortnr) throws Exception
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = con.prepareStatement(m_sINS);
			pstmt.setInt(1, pdlist_id);
			pstmt.setString(2, pd.getNameMainPD());
			// An empty module PD ID is stored as SQL NULL, not as an empty string; the hold
			// reason, claim memo, photolayer, reticle and carrier category below follow the same
			// rule.
			if (Helper.isStrEmpty(pd.getModulePDid()))
				pstmt.setNull(3, Types.VARCHAR);
			else
				pstmt.setString(3, pd.getModulePDid());
			pstmt.setString(4, pd.getNamePD());
			pstmt.setString(5, pd.getOperId());
			pstmt.setInt(6, sortnr);
			pstmt.setString(7, pd.getToolId());
			pstmt.setString(8, pd.getSVLogicalRecipe());
			pstmt.setString(9, pd.getToolRecipe());
			// Booleans are stored as "Y"/"N", the form _get reads back as true for "Y".
			String t = (pd.isToolCritical() ? "Y" : "N");
			pstmt.setString(10, t);
			String k = RECIPEMODE.String2Sign(pd.getKindOfRecipe());
			pstmt.setString(11, k);
			pstmt.setString(12, pd.getInstructions());
			pstmt.setInt(13, pd.getID());
			// Written as given, including -1 when _get found no intern ID.
			pstmt.setLong(14, pd.getErfinternID());
			pstmt.setString(15, pd.getAutomationType());

			String processHoldActive = pd.isProcessHoldActive() ? "Y" : "N";
			pstmt.setString(16, processHoldActive);
			pstmt.setString(17, Helper.isStrEmpty(pd.getProcessHoldReasonCode()) ? null : pd.getProcessHoldReasonCode());
			pstmt.setString(18, Helper.isStrEmpty(pd.getProcessHoldClaimMemo()) ? null : pd.getProcessHoldClaimMemo());

			pstmt.setString(19, Helper.isStrEmpty(pd.getPhotoLayer()) ? null : pd.getPhotoLayer());
			pstmt.setString(20, Helper.isStrEmpty(pd.getReticleId()) ? null : pd.getReticleId());
			pstmt.setString(21, Helper.isStrEmpty(pd.getCarrierCategory()) ? null : pd.getCarrierCategory());

			String autoSeparate = pd.isAutoSeparate() ? "Y" : "N";
			pstmt.setString(22, autoSeparate);

			String nonStdPhotoLayer = pd.isNonStandardPhotoLayer() ? "Y" : "N";
			pstmt.setString(23, nonStdPhotoLayer);

			// The responsible operation is stored only as its intern ID, which is what _get later
			// uses to link the PD again.
			PD responsibleOper = pd.getResponsibleOperation();
			if (responsibleOper == null)
			{
				pstmt.setNull(24, Types.BIGINT);
			}
			else
			{
				pstmt.setLong(24, responsibleOper.getErfinternID());
			}

			Integer reworkCount = pd.getReworkCount();
			if (reworkCount == null)
			{
				pstmt.setNull(25, Types.INTEGER);
			}
			else
			{
				pstmt.setInt(25, reworkCount);
			}
			Integer processCount = pd.getProcessCount();
			if (processCount == null)
			{
				pstmt.setNull(26, Types.INTEGER);
			}
			else
			{
				pstmt.setInt(26, processCount);
			}

			logger.debug("query = " + m_sINS + " 1=" + pdlist_id + ", 2=" + pd.getNameMainPD() + ", 3="
					+ pd.getModulePDid() + ", 4=" + pd.getNamePD() + ", 5=" + pd.getOperId() + ", 6=" + pd.getSVSortNr()
					+ ", 7=" + pd.getToolId() + ", 8=" + pd.getSVLogicalRecipe() + ", 9=" + pd.getToolRecipe()
					+ ", 10=" + t + ", 11=" + k + ", 12=" + pd.getInstructions() + ", 13=" + pd.getID() + ", 14="
					+ pd.getErfinternID() + ", 15=" + pd.getAutomationType() + ", 16=" + processHoldActive + ", 17="
					+ pd.getProcessHoldReasonCode() + ", 18=" + pd.getProcessHoldClaimMemo() + ", 19="
					+ pd.getPhotoLayer() + ", 20=" + pd.getReticleId() + ", 21=" + pd.getCarrierCategory() + ", 22="
					+ autoSeparate + ", 23=" + nonStdPhotoLayer + ", 24=" + (responsibleOper == null ? "null"
							: responsibleOper.getErfinternID()) + ", 25=" + reworkCount + ", 26=" + processCount);

			int result = pstmt.executeUpdate();
			logger.debug("insert result=" + result);
		}
		catch (SQLException se)
		{
			logger.error("insert", se);
			// The message names the split lot only when the PD's parent and grandparent exist and
			// the grandparent has a lot name; the SQLException itself reaches only the log.
			throw new Exception("Problem in save new pd " + pd.getNamePD()
					+ (pd.getParent() != null && pd.getParent().getParent() != null
							&& pd.getParent().getParent().getLotname() != null ? ", split "
									+ pd.getParent().getParent().getLotname() : ""));
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Rewrites every column of the row whose PD_ID is pd.getID(), including its list and sort
	 * position. Indices 13 to 25 are one lower than in insert because PD_ID is bound last, at 26.
	 */
	private void update(PD pd, int pdlist_id, int sortnr) throws Exception
	{
		PreparedStatement pstmt = null;

		try
		{
			pstmt = con.prepareStatement(m_sUPD);
			pstmt.setInt(1, pdlist_id);
			pstmt.setString(2, pd.getNameMainPD());
			if (Helper.isStrEmpty(pd.getModulePDid()))
				pstmt.setNull(3, Types.VARCHAR);
			else
				pstmt.setString(3, pd.getModulePDid());
			pstmt.setString(4, pd.getNamePD());
			pstmt.setString(5, pd.getOperId());
			pstmt.setInt(6, sortnr);
			pstmt.setString(7, pd.getToolId());
			pstmt.setString(8, pd.getSVLogicalRecipe());
			pstmt.setString(9, pd.getToolRecipe());
			String t = (pd.isToolCritical() ? "Y" : "N");
			pstmt.setString(10, t);
			String k = RECIPEMODE.String2Sign(pd.getKindOfRecipe());
			pstmt.setString(11, k);
			pstmt.setString(12, pd.getInstructions());
			pstmt.setLong(13, pd.getErfinternID());
			pstmt.setString(14, pd.getAutomationType());

			String processHoldActive = pd.isProcessHoldActive() ? "Y" : "N";
			pstmt.setString(15, processHoldActive);
			pstmt.setString(16, Helper.isStrEmpty(pd.getProcessHoldReasonCode()) ? null : pd.getProcessHoldReasonCode());
			pstmt.setString(17, Helper.isStrEmpty(pd.getProcessHoldClaimMemo()) ? null : pd.getProcessHoldClaimMemo());

			pstmt.setString(18, Helper.isStrEmpty(pd.getPhotoLayer()) ? null : pd.getPhotoLayer());
			pstmt.setString(19, Helper.isStrEmpty(pd.getReticleId()) ? null : pd.getReticleId());
			pstmt.setString(20, Helper.isStrEmpty(pd.getCarrierCategory()) ? null : pd.getCarrierCategory());

			String autoSeparate = pd.isAutoSeparate() ? "Y" : "N";
			pstmt.setString(21, autoSeparate);

			String nonStdPhotoLayer = pd.isNonStandardPhotoLayer() ? "Y" : "N";
			pstmt.setString(22, nonStdPhotoLayer);

			PD responsibleOper = pd.getResponsibleOperation();
			if (responsibleOper == null)
			{
				pstmt.setNull(23, Types.BIGINT);
			}
			else
			{
				pstmt.setLong(23, responsibleOper.getErfinternID());
			}
			Integer reworkCount = pd.getReworkCount();
			if (reworkCount == null)
			{
				pstmt.setNull(24, Types.INTEGER);
			}
			else
			{
				pstmt.setInt(24, reworkCount);
			}
			Integer processCount = pd.getProcessCount();
			if (processCount == null)
			{
				pstmt.setNull(25, Types.INTEGER);
			}
			else
			{
				pstmt.setInt(25, processCount);
			}
			// PD_ID is bound for the WHERE clause, so it is the last parameter rather than the
			// thirteenth.
			pstmt.setInt(26, pd.getID());

			logger.debug("query = " + m_sUPD + " 1=" + pdlist_id + ", 2=" + pd.getNameMainPD() + ", 3="
					+ pd.getModulePDid() + ", 4=" + pd.getNamePD() + ", 5=" + pd.getOperId() + ", 6=" + pd.getSVSortNr()
					+ ", 7=" + pd.getToolId() + ", 8=" + pd.getSVLogicalRecipe() + ", 9=" + pd.getToolRecipe()
					+ ", 10=" + t + ", 11=" + k + ",12=" + pd.getInstructions() + ", 13=" + pd.getErfinternID()
					+ ", 14=" + pd.getAutomationType() + ", 15=" + processHoldActive + ", 16="
					+ pd.getProcessHoldReasonCode() + ", 17=" + pd.getProcessHoldClaimMemo() + ", 18="
					+ pd.getPhotoLayer() + ", 19=" + pd.getReticleId() + ", 20=" + pd.getCarrierCategory() + ", 21="
					+ autoSeparate + ", 22=" + nonStdPhotoLayer + ", 23=" + (responsibleOper == null ? "null"
							: responsibleOper.getErfinternID()) + ", 24=" + reworkCount + ", 25=" + processCount + ", 26="
					+ pd.getID());

			// A PD_ID with no matching row updates nothing and raises no error; the count is only
			// logged.
			int result = pstmt.executeUpdate();
			logger.debug("update result=" + result);
		}
		catch (SQLException se)
		{
			logger.error("update", se);
			// The same optional split-lot suffix as in insert is used here; only the leading
			// wording differs.
			throw new Exception("Problem in save pd " + pd.getNamePD()
					+ (pd.getParent() != null && pd.getParent().getParent() != null
							&& pd.getParent().getParent().getLotname() != null ? ", split "
									+ pd.getParent().getParent().getLotname() : ""));
		}
		finally
		{
			if (pstmt != null)
				pstmt.close();
		}
	}
}
