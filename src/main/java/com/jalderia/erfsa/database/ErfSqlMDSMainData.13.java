package com.jalderia.erfsa.database;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;
import com.jalderia.erfsa.util.Helper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

	/**
	 * Reads the settings of one logical recipe, either the default ones or the per-equipment ones,
	 * together with their recipe parameters. The result is never null and is empty when the recipe
	 * id matches nothing.
	 */
	public Map<String, RecipeSetting> getLogicalRecipeSettings(String lrcpId, boolean defaultSettings) {
		String methodName = "getLogicalRecipeSettings";
		logger.info("getLogicalRecipeSettings lrcpId: " + lrcpId + ", defaultSettings: " + defaultSettings);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<String, RecipeSetting> ret = new HashMap<>();

		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLRCP);

			// Default settings come from the DSET tables, equipment specific settings from the SSET tables
			String sQuery = defaultSettings ? 
          "SELECT " + 
          "  LRMR.EQP_ID, " +
          "  LRMR.RECIPE_ID, " + 
          "  LRMR.DCDEF_ID, " + 
          "  LRMR.DCSPEC_ID, " + 
          "  LRMR.BINDEF_ID, " + 
          "  LRMR.SMPLSPEC_ID, " +
          "  P.RPARM_NAME, " + 
          "  P.RPARM_UNIT, " +
          "  P.RPARM_DATA_TYPE, " + 
          "  P.RPARM_DEFAULT, " + 
          "  P.RPARM_LOWER_LIMIT, " + 
          "  P.RPARM_UPPER_LIMIT, " +
          "  P.FLAG, " + 
          "  P.RPARM_TAG " +
          "FROM (" +
          "    SELECT" +
          "       R.D_THESYSTEMKEY," + 
          "       S.D_SEQNO," +
          "       '' AS EQP_ID," + 
          "       S.RECIPE_ID," + 
          "       S.DCDEF_ID," +
          "       S.DCSPEC_ID," + 
          "       S.BINDEF_ID," + 
          "       S.SMPLSPEC_ID" +
          "     FROM" + 
          "       FRLRCP R," +
          "       FRLRCP_DSET S" + 
          "     WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY" +
          "       AND R.LCRECIPE_ID = ?" + 
          ") LRMR, " + 
          "FRLRCP_DSET_RPARM P " +
          "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) " + 
          "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+) "
					: "SELECT " + 
          "  LRMR.EQP_ID, " +
          "  LRMR.RECIPE_ID, " + 
          "  LRMR.DCDEF_ID, " + 
          "  LRMR.DCSPEC_ID, " + 
          "  LRMR.BINDEF_ID, " + 
          "  LRMR.SMPLSPEC_ID, " +
          "  P.RPARM_NAME, " + 
          "  P.RPARM_UNIT, " +
          "  P.RPARM_DATA_TYPE, " + 
          "  P.RPARM_DEFAULT, " + 
          "  P.RPARM_LOWER_LIMIT, " + 
          "  P.RPARM_UPPER_LIMIT, " +
          "  P.FLAG, " + 
          "  P.RPARM_TAG " +
          "FROM (" +
          "    SELECT" +
          "       R.D_THESYSTEMKEY," + 
          "       S.D_SEQNO," +
          "       S.EQP_ID," + 
          "       S.RECIPE_ID," + 
          "       '' AS DCDEF_ID," +
          "       S.DCSPEC_ID," + 
          "       '' AS BINDEF_ID," + 
          "       '' AS SMPLSPEC_ID" +
          "     FROM" + 
          "       FRLRCP R," +
          "       FRLRCP_SSET S" + 
          "     WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY" +
          "       AND R.LCRECIPE_ID = ?" + 
          ") LRMR, " + 
          "FRLRCP_SSET_RPARM P " +
          "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) " + 
          "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+)";

			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "lrcp=" + lrcpId);

			pstmt = conn.prepareStatement(sQuery);

			pstmt.setString(1, lrcpId);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				RecipeParameter p = null;
				String paramName = rs.getString("RPARM_NAME");
				// The outer joins yield one row per setting even when it has no parameters, with
				// every parameter column null; such rows still create the setting but add no
				// parameter.
				if (!Helper.isStrEmpty(paramName))
					p = new RecipeParameter.RecipeParameterBuilder().setName(paramName)
							.setValue(rs.getString("RPARM_DEFAULT")).setLowerLimit(rs.getString("RPARM_LOWER_LIMIT"))
							.setUpperLimit(rs.getString("RPARM_UPPER_LIMIT")).setTag(rs.getString("RPARM_TAG"))
							.setUseCurrentValue(rs.getBoolean("FLAG")).createRecipeParameter();

				String equipment = rs.getString("EQP_ID");
				String equipmentRecipe = rs.getString("RECIPE_ID");

				RecipeSetting s;
				// Default settings are keyed by equipment recipe because their EQP_ID is always an
				// empty string, so keying by equipment would merge them all into one entry;
				// equipment-specific settings are keyed by equipment, so two rows for one
				// equipment with different recipes end up in the same setting.
				if (defaultSettings)
					s = ret.get(equipmentRecipe);
				else
					s = ret.get(equipment);

				if (s == null) {
					// The first row seen for a key fixes the setting's equipment, recipe and spec
					// columns; later rows for the same key only add parameters.
					s = new RecipeSetting.RecipeSettingBuilder(equipmentRecipe)
							.setEquipment(equipment)
							.setDcDefinition(rs.getString("DCDEF_ID"))
							.setDcSpec(rs.getString("DCSPEC_ID"))
							.setBinDefinition(rs.getString("BINDEF_ID"))
							.setSampleSpec(rs.getString("SMPLSPEC_ID"))
							.createRecipeSetting();
				}

				// Parameters keep the row order the database returns; the query has no ORDER BY,
				// so that order is not fixed.
				if (p != null)
					s.getRecipeParameter().add(p);

				// Putting the setting back is a no-op once it is in the map, since the same object
				// is looked up and changed in place.
				if (defaultSettings)
					ret.put(equipmentRecipe, s);
				else
					ret.put(equipment, s);
			}
		} catch (SQLException e) {
			// The logged text only shows the query with the id filled in; the statement that ran
			// bound the id as a parameter. Because replaceAll treats the replacement as a pattern,
			// an id containing '$' or '\' can make this line throw.
			logger.error(
					"getLogicalRecipeSettings; Query: " + (defaultSettings ? "SELECT " + 
							          "  LRMR.EQP_ID, " +
							          "  LRMR.RECIPE_ID, " + 
							          "  LRMR.DCDEF_ID, " + 
							          "  LRMR.DCSPEC_ID, " + 
							          "  LRMR.BINDEF_ID, " + 
							          "  LRMR.SMPLSPEC_ID, " +
							          "  P.RPARM_NAME, " + 
							          "  P.RPARM_UNIT, " +
							          "  P.RPARM_DATA_TYPE, " + 
							          "  P.RPARM_DEFAULT, " + 
							          "  P.RPARM_LOWER_LIMIT, " + 
							          "  P.RPARM_UPPER_LIMIT, " +
							          "  P.FLAG, " + 
							          "  P.RPARM_TAG " +
							          "FROM (" +
							          "    SELECT" +
							          "       R.D_THESYSTEMKEY," + 
							          "       S.D_SEQNO," +
							          "       '' AS EQP_ID," + 
							          "       S.RECIPE_ID," + 
							          "       S.DCDEF_ID," +
							          "       S.DCSPEC_ID," + 
							          "       S.BINDEF_ID," + 
							          "       S.SMPLSPEC_ID" +
							          "     FROM" + 
							          "       FRLRCP R," +
							          "       FRLRCP_DSET S" + 
							          "     WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY" +
							          "       AND R.LCRECIPE_ID = ?" + 
							          ") LRMR, " + 
							          "FRLRCP_DSET_RPARM P " +
							          "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) " + 
							          "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+) " : "SELECT " + 
        "  LRMR.EQP_ID, " +
        "  LRMR.RECIPE_ID, " + 
        "  LRMR.DCDEF_ID, " + 
        "  LRMR.DCSPEC_ID, " + 
        "  LRMR.BINDEF_ID, " + 
        "  LRMR.SMPLSPEC_ID, " +
        "  P.RPARM_NAME, " + 
        "  P.RPARM_UNIT, " +
        "  P.RPARM_DATA_TYPE, " + 
        "  P.RPARM_DEFAULT, " + 
        "  P.RPARM_LOWER_LIMIT, " + 
        "  P.RPARM_UPPER_LIMIT, " +
        "  P.FLAG, " + 
        "  P.RPARM_TAG " +
        "FROM (" +
        "    SELECT" +
        "       R.D_THESYSTEMKEY," + 
        "       S.D_SEQNO," +
        "       S.EQP_ID," + 
        "       S.RECIPE_ID," + 
        "       '' AS DCDEF_ID," +
        "       S.DCSPEC_ID," + 
        "       '' AS BINDEF_ID," + 
        "       '' AS SMPLSPEC_ID" +
        "     FROM" + 
        "       FRLRCP R," +
        "       FRLRCP_SSET S" + 
        "     WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY" +
        "       AND R.LCRECIPE_ID = ?" + 
        ") LRMR, " + 
        "FRLRCP_SSET_RPARM P " +
        "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) " + 
        "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+)").replaceAll("\\?", lrcpId), e);
			// On a database error the caller gets whatever settings were read before the failure,
			// possibly none, rather than an exception.
			return ret;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLRCP);
		}

		return ret;
	}

	/**
	 * Returns the user data name/type/value entries of a logical recipe, empty if none exist or
	 * the query fails.
	 */
	public List<PDUserData> getLogicalRecipeUData(String lrcpId) {
		String methodName = "getLogicalRecipeUData";
		logger.info(methodName + " " + lrcpId);
		List<PDUserData> result = new ArrayList<>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		final String query = "SELECT U.NAME, U.TYPE, U.VALUE "
				+ "FROM FRLRCP R, FRLRCP_UDATA U "
				+ "WHERE R.D_THESYSTEMKEY = U.D_THESYSTEMKEY " + "  AND R.LCRECIPE_ID = ?";
		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLRCP);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "lrcpId=" + lrcpId);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, lrcpId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				PDUserData udata = new PDUserData();
				udata.setName(rs.getString("NAME"));
				udata.setType(rs.getString("TYPE"));
				udata.setValue(rs.getString("VALUE"));
				result.add(udata);
			}
		} catch (SQLException e) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", lrcpId), e);
			return result;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLRCP);
		}
		return result;
	}

	/**
	 * The pattern goes straight into a LIKE, so the caller supplies any '%' or '_' wildcards.
	 * Returns an empty list on error.
	 */
	public List<String> getMainPDsForProgramIdPattern(String routeProgramIdPattern) {
		String methodName = "getMainPDsForProgramIdPattern";
		logger.info(methodName + " " + routeProgramIdPattern);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		final String sQuery =
				"select MAINPD_ID from V_MAINPD_UDATA where UD_NAME = 'RouteProgramID' and UD_VALUE like ?";

		Vector<String> result = new Vector<>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_UDATA);

			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "routeProgramIdPattern=" + routeProgramIdPattern);

			pstmt = con.prepareStatement(sQuery);

			pstmt.setString(1, routeProgramIdPattern);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString("MAINPD_ID"));
			}
		} catch (SQLException e) {
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "routeProgramIdPattern=" + routeProgramIdPattern,
					e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_UDATA);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * Maps each PD of the main PD to its photo layer. A PD listed more than once keeps the layer
	 * from the last row read.
	 */
	public Map<String, String> getPhotoLayer(String mainpd) {
		String methodName = "getPhotoLayer";
		logger.info(methodName + " " + mainpd);
		Map<String, String> result = new HashMap<>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = "SELECT PD_ID, PHOTO_LAYER FROM V_MAINPD_FLOW_EXT WHERE MAINPD_ID = ?";
		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "mainpd=" + mainpd);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, mainpd);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.put(rs.getString("PD_ID"), rs.getString("PHOTO_LAYER"));
			}
		} catch (SQLException e) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", mainpd), e);
			return result;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
		}
		return result;
	}

	/**
	 * True only when at least one reticle set linked to the product spec defines the photo layer;
	 * false on error.
	 */
	public boolean isPhotoLayerInReticleSet(String photoLayer, String product) {
		String methodName = "isPhotoLayerInReticleSet";
		logger.info(methodName + " photoLayer: " + photoLayer + ", product: " + product);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = 
				"SELECT COUNT(*) FROM FRRTCLSET_DF DF, FRRTCLSET RS, FRPRODSPEC P " + 
				"WHERE DF.PHOTO_LAYER = ? " + 
				"  AND DF.D_THESYSTEMKEY = RS.D_THESYSTEMKEY " + 
				"  AND RS.RTCLSET_ID = P.RTCLSET_ID " + 
				"  AND P.PRODSPEC_ID = ?";
		boolean result = false;
		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "photoLayer=" + photoLayer + "\n" + "product=" + product);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, photoLayer);
			pstmt.setString(2, product);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				// COUNT(*) always returns exactly one row, so this loop runs once.
				result = rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", photoLayer).replaceFirst("\\?", product), e);
			return result;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
		}
		return result;
	}
	
	/**
	 * Any non-empty result means the equipment is marked as needing a reticle; an unknown
	 * equipment yields false.
	 */
	public boolean isReticleRequired(String equipment) {
		String methodName = "isReticleRequired";
		String res = existValuePerQuery(equipment, methodName, 
				"SELECT 1 FROM FREQP WHERE RETICLE_REQ = 1 AND EQP_ID = ?", IErfConnectionPool.DB_FREQP);
		return !Helper.isStrEmpty(res);
	}
	  
	/**
	 * Builds a sortable flow position from the module and PD sequence numbers, for example module
	 * 2, PD 35 gives (2+1)*10000+35 = 30035. The ordering holds only while SEQNO_PD stays below
	 * 10000.
	 */
	public Map<String, Integer> getMainFlowSeqNOs(String mainpd) {
		String methodName = "getMainFlowSeqNOs";
		logger.info(methodName + " " + mainpd);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query = "SELECT PD_ID, (SEQNO_MODULE+1) * 10000 + SEQNO_PD AS SEQ_NO FROM V_MAINPD_FLOW WHERE MAINPD_ID = ?";
		Map<String, Integer> result = new HashMap<>();
		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "mainpd=" + mainpd);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, mainpd);

			rs = pstmt.executeQuery();

			// A PD listed more than once keeps the sequence number of the last row read.
			while (rs.next()) {
				result.put(rs.getString("PD_ID"), rs.getInt("SEQ_NO"));
			}
		} catch (SQLException e) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", mainpd), e);
			return result;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}
		return result;
	}
	
	/**
	 * Returns the ids that are not found as 'Reticle' durables, so an empty list means every id
	 * exists. Each id runs its own query.
	 */
	public List<String> existReticleIDs(List<String> reticleIDs) {
		String methodName = "existReticleId";
		List<String> result = new ArrayList<String>();
		for (String reticleID: reticleIDs) {
			String res = existValuePerQuery(reticleID, methodName, 
					"SELECT 1 FROM FRDRBL WHERE DRBL_CATEGORY = 'Reticle' AND DRBL_ID = ?", IErfConnectionPool.DB_FRDRBL);
			if (Helper.isStrEmpty(res)) {
				result.add(reticleID);
			}
		}		
		return result;
	}
	
	/**
	 * True when the reticle belongs to a reticle group of the product's reticle set for that photo
	 * layer; false when none matches or the query fails.
	 */
	public boolean existReticleInReticleSet(String reticleId, String product, String photoLayer) {
		String methodName = "existReticleInReticleSet";
		logger.info(methodName);
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query =  
				"SELECT 1 FROM " + 
				"    V_PRODSPEC P, " + 
				"    FRRTCLSET RS, " + 
				"    FRRTCLSET_DF RSDF, " + 
				"    FRRTCLSET_DF_RGRP RSDFG, " + 
				"    V_RTCL R " + 
				"WHERE P.RTCLSET_ID = RS.RTCLSET_ID " + 
				"  AND RS.D_THESYSTEMKEY = RSDF.D_THESYSTEMKEY " + 
				"  AND RSDF.D_THESYSTEMKEY = RSDFG.D_THESYSTEMKEY " + 
				"  AND TO_CHAR(RSDF.D_SEQNO) = RSDFG.D_THETABLEMARKER " + 
				"  AND R.RTCLGRP_ID = RSDFG.IDENTIFIER " + 
				"  AND P.PRODSPEC_ID = ? " + 
				"  AND RSDF.PHOTO_LAYER = ? " + 
				"  AND R.RTCL_ID = ?";
		String result = null;
		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRDRBL);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "product=" + product + "\n" + "photolayer=" + photoLayer + "\n" + "reticle=" + reticleId);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, product);
			pstmt.setString(2, photoLayer);
			pstmt.setString(3, reticleId);

			rs = pstmt.executeQuery();

			// Several matching rows are allowed; only whether any row came back matters.
			while (rs.next()) {
				result = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", product).replaceFirst("\\?", photoLayer).replaceFirst("\\?", reticleId), e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRDRBL);
		}
        return result != null;		
	}	
}
