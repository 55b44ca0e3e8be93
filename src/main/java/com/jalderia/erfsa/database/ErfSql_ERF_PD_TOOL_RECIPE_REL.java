/*
 * Reads, replaces and deletes the ERF_PD_TOOL_RECIPE rows of one PD id, which callers exchange as
 * ToolRecipeRelation objects keyed by entity. All methods are static and work on a connection the
 * caller supplies, which they neither close nor commit. Each method logs any failure and then
 * throws a new Exception whose message carries only the PD id.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.ToolRecipeRelation;
import com.jalderia.erfsa.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_PD_TOOL_RECIPE_REL {

	private static final String COL_ENTITY = "ENTITY";
	private static final String COL_ERSRECIPE = "ERSRECIPE";
	private static final String COL_ERSCHAMBER = "ERSCHAMBER";

	private static final String DELETE = "DELETE FROM ERF_PD_TOOL_RECIPE WHERE PD_ID = ?";
	private static final String INSERT = "INSERT INTO ERF_PD_TOOL_RECIPE(PD_ID, ENTITY, ERSRECIPE, ERSCHAMBER) values(?,?,?,?)";
	private static final String SELECT = "SELECT ENTITY, ERSRECIPE, ERSCHAMBER FROM ERF_PD_TOOL_RECIPE WHERE PD_ID = ? ORDER BY ENTITY";

	private static final String ERROR_GET = "Error reading tool recipe relations for PD %s";
	private static final String ERROR_DELETE = "Error deleting tool recipe relations for PD %s";
	private static final String ERROR_INSERT = "Error inserting tool recipe relation for PD %s";

	private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_TOOL_RECIPE_REL.class);

	public static void get(Connection con, int pdId, Map<String, ToolRecipeRelation> toolRecipeRelations) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			logger.debug(SELECT + pdId);
			pstmt = con.prepareStatement(SELECT);
			pstmt.setInt(1, pdId);
			rslt = pstmt.executeQuery();

			while(rslt.next()) {
				String entity = rslt.getString(COL_ENTITY);
				String recipe = rslt.getString(COL_ERSRECIPE);
				String chamber = rslt.getString(COL_ERSCHAMBER);

				// The map is keyed by entity, so a later row with the same entity replaces an
				// earlier one, and entries the caller already put under other keys stay. The
				// constructor takes chamber before recipe, unlike the column order.
				toolRecipeRelations.put(entity, new ToolRecipeRelation(pdId, entity, chamber, recipe));
			}
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_GET, pdId), e);
			throw new Exception(String.format(ERROR_GET, pdId));
		}
		finally {
			DBUtils.closeQuietly(rslt);
			DBUtils.closeQuietly(pstmt);
		}
	}

	public static void save(Connection con, int pdId, Map<String, ToolRecipeRelation> toolRecipeRelations) throws Exception {
		// Saving replaces rather than merges: all rows of the PD are deleted first, and if that
		// delete fails no insert is tried.
		delete(con, pdId);

		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(INSERT);
			
			// All relations go into one batch in the map's iteration order; an empty map adds
			// nothing to the batch.
			for(ToolRecipeRelation toolRecipeRel : toolRecipeRelations.values()) {
				logger.debug(INSERT + toolRecipeRel);

				pstmt.setInt(1, pdId);
				pstmt.setString(2, toolRecipeRel.getEntity());
				pstmt.setString(3, toolRecipeRel.getErsRecipe());
				pstmt.setString(4, toolRecipeRel.getErsChambers());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_INSERT, pdId), e);
			throw new Exception(String.format(ERROR_INSERT, pdId));
		}
		finally {
			DBUtils.closeQuietly(pstmt);
		}
	}
	
	public static void delete(Connection con, int pdId) throws Exception {
		PreparedStatement pstmt = null;
		try {
			logger.debug(DELETE + pdId);
			pstmt = con.prepareStatement(DELETE);
			pstmt.setInt(1, pdId);
			pstmt.executeUpdate();
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_DELETE, pdId), e);
			throw new Exception(String.format(ERROR_DELETE, pdId));
		}
		finally {
			DBUtils.closeQuietly(pstmt);
		}
	}
}
