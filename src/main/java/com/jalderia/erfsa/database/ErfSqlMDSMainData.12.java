package com.jalderia.erfsa.database;

import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.RouteOperation;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.util.SVHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

	/**
	 * Expands each queue time into one entry per action row from the table matching its context.
	 * Dispatch-precede actions for mainpd are then added.
	 */
	private List<QueueTime> addQTActions(String mainpd, List<QueueTime> qtList, Map<String, Integer> opeSeqNoMapping,
			String context) {
		String methodName = "addQTActions";

		logger.info(methodName + " " + MessageFormat.format("mainpd: {0}, qtList size: {1}, opeSeqNoMapping size: "
				+ "{2}, context: {3}", mainpd, qtList != null ? qtList.size() : "null",
				opeSeqNoMapping != null ? opeSeqNoMapping.size() : "null", context));

		List<QueueTime> queueTimes = new ArrayList<>();

		if (queueTimes != null) {

			// the action table depends on the queue time context
			String table;

			// Any context other than the three names, including null, falls back to the default
			// table.
			if ("Product".equals(context)) {
				table = "TIMERESTRICT";
			} else if ("ProductGroup".equals(context)) {
				table = "QRESTPGRP";
			} else if ("Technology".equals(context)) {
				table = "QRESTTECH";
			} else {
				table = "QRESTDFLT";
			}

			String query = SEL_QT_ACTION.format(new String[] { table });
			Connection conn = null;
			PreparedStatement pstmt = null;
			ResultSet rs = null;

			try {
				conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPOS_TIMERESTRICT_ACTION);
				pstmt = conn.prepareStatement(query);

				for (QueueTime qt : qtList) {
					// A null mapping entry sets a null sequence number. The map itself must not be
					// null, and qtList must not be null, or the loop throws.
					qt.setSvEndSeqNo(opeSeqNoMapping.get(qt.getSvEndOpeNo()));

					pstmt.setString(1, qt.getSystemKey());
					// Queue times with a table marker are keyed as marker + "_actions" + key.
					// Without a marker the plain key is used.
					pstmt.setString(2, qt.getTableMarker() == null? qt.getKey(): qt.getTableMarker()+"_actions"+qt.getKey());

					rs = pstmt.executeQuery();
					int actionCount = 0;
					while (rs.next()) {
						// Each action row becomes its own copy of the queue time, so one queue
						// time can yield several entries in the result.
						QueueTime action = new QueueTime(qt);
						Integer specLimit = rs.getInt(1);
						// Raw limits of 60000 or more are divided by 60000, and smaller ones pass
						// through unchanged. For example, 7200000 becomes 120 and 45 stays 45.
						// Integer division drops any remainder.
						action.setSvSpecLimit(specLimit < 60000 ? specLimit : specLimit / 60000);
						action.setSvAction(rs.getString(2));
						action.setSvReasonCode(rs.getString(3));

						String actionOpeNo = rs.getString(4);
						// An action operation number without a dot is taken as relative to the
						// queue time's start module, so it is prefixed with that module number.
						// Null and already qualified numbers are kept as they are.
						if (actionOpeNo != null && !actionOpeNo.contains(".")) {
							actionOpeNo = SVHelper.combineOpeNo(SVHelper.getModuleNo(qt.getStartOpeNo()), actionOpeNo);
						}
						action.setSvActionOpeNo(actionOpeNo);

						action.setSvTiming(rs.getString(5));
						action.setSvReworkId(rs.getString(6));
						action.setSvMsgId(rs.getString(7));
						action.setSvCriticality(rs.getString(8));

						queueTimes.add(action);
						actionCount++;
					}

					// A queue time with no action rows is still returned once, unchanged, so it is
					// never dropped from the result.
					if (actionCount == 0) {
						queueTimes.add(qt);
					}
					// The result set is closed for every queue time because the same statement is
					// re-executed. The finally block closes only the last one.
					this.close(methodName, rs);
				}

			} catch (SQLException sqle) {
				// On an SQL failure the entries gathered so far are still returned, and the
				// failure is only logged.
				logger.error(methodName, sqle);
			} finally {
				this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRPOS_TIMERESTRICT_ACTION);
			}
		}
		return QTimeUtil.addDispatchPrecedeActions(queueTimes, mainpd);
	}

	public List<QueueTime> getDefaultQueueTimes(String mainpd) {
		return getQueueTimes(mainpd, "Default");
	}

	public List<QueueTime> getQueueTimesByTechnology(String mainpd) {
		return getQueueTimes(mainpd, "Technology");
	}

	public List<QueueTime> getQueueTimesByProductGroup(String mainpd) {
		return getQueueTimes(mainpd, "ProductGroup");
	}

	public List<QueueTime> getQueueTimesByProduct(String mainpd) {
		return getQueueTimes(mainpd, "Product");
	}
	
	/**
	 * Counts distinct operations in pdList that have litho equipment checks, meaning equipment IDs
	 * starting with ALC or TRK. Returns 0 on error.
	 */
	public int getLithoCheckCount(String pdList) {
		String methodName = "getLithoCheckCount ErfSqlMDSMain";
		logger.info(methodName + " " + pdList);

		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			// INSTR matches any PD_ID that occurs as a substring of pdList, so the list's
			// delimiter format decides the matches. A PD_ID that is part of a longer ID also
			// counts.
			String result = "select COUNT(DISTINCT(PD_ID)) FROM V_RECIPE_EMS_CHECK t where (T.EQP_ID LIKE 'ALC%' OR EQP_ID LIKE 'TRK%') "
					+ " AND INSTR(?,PD_ID) > 0";
			
			logger.info(MessageFormat.format("query = {0},setString:1:PDList:{1}", result, pdList));
			
			pstmt = con.prepareStatement(result);
			pstmt.setString(1,pdList);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (SQLException e) {
			logger.error("getLithoCheckCount", e);
		} finally {
			this.close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}

		logger.info("Count:" + count);
		return count;
	}

	/**
	 * Returns every main-flow operation that uses PDID, possibly on several routes. Returns an
	 * empty list on no match or on error.
	 */
	public List<RouteOperation> findRouteOperationsByPDID(String PDID) {
		List<RouteOperation> result = new ArrayList<>();
		String methodName = "findRouteOperationsByPDID";

		logger.info(methodName + " " + PDID);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// SEQ_NO orders operations across modules. Module sequence 2 and PD sequence 5 give
		// (2+1)*10000+5 = 30005, which assumes SEQNO_PD stays below 10000.
		String query = "SELECT "
						+ "f.MAINPD_ID, f.MODULEPD_ID, f.PD_ID, f.OPE_NO, f.REQD_CAST_CTGRY, f.PD_NAME, f.PHOTO_LAYER, (f.SEQNO_MODULE+1) * 10000 + f.SEQNO_PD AS SEQ_NO "
						+ "FROM V_MAINPD_FLOW f "
						+ "JOIN FRPD pd ON f.MAINPD_ID = pd.PD_ID "
						+ "WHERE pd.FLOW_TYPE = 'Main' AND f.PD_ID = ?";
		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			logger.debug(methodName + ": sQuery=" + query + "\n" + "PDID=" + PDID);

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, PDID);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				RouteOperation routeOperation = new RouteOperation.Builder()
						.mainPDID(rs.getString("MAINPD_ID"))
						.modulePDID(rs.getString("MODULEPD_ID"))
						.PDID(rs.getString("PD_ID"))
						.opeNo(rs.getString("OPE_NO"))
						.PDName(rs.getString("PD_NAME"))
						.seqNo(rs.getInt("SEQ_NO"))
						.carrierCategory(rs.getString("REQD_CAST_CTGRY"))
						.photoLayer(rs.getString("PHOTO_LAYER"))
						.build();

				result.add(routeOperation);
			}
		} catch (SQLException sqle) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", PDID), sqle);
		} finally {
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
		}
		return result;
	}

	public List<RouteOperUserData> getRouteOperUserData(String mainpd) {
		String methodName = "getRouteOperUserData";

		logger.info("getRouteOperUserData " + mainpd);

		List<RouteOperUserData> result = new ArrayList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		// Joins each flow operation of the main route to its user data rows through the operation
		// system key. An operation with several entries yields several rows.
		String query = "SELECT " +
			  "  FL.PD_ID, " +
			  "  U.NAME, " +
			  "  U.TYPE, " +
			  "  U.VALUE " +
			  " FROM " +
			  "  V_MAINPD_FLOW FL, " +
			  "  FRPOS_UDATA U " +
			  " WHERE " +
			  "  FL.MAINPD_ID = ? " +
			  "  AND FL.MAINOPE_THESYSTEMKEY_POS = U.D_THESYSTEMKEY";
		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPOS_UDATA);
			logger.debug("getRouteOperUserData: sQuery=" + query + "\n" + "mainpd=" + mainpd);

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				RouteOperUserData udata = new RouteOperUserData(
					rs.getString("PD_ID"),
					rs.getString("NAME"),
					rs.getString("TYPE"),
					rs.getString("VALUE")
				);
				result.add(udata);
			}
		} catch (SQLException sqle) {
			logger.error("getRouteOperUserData; Query: " + query.replaceFirst("\\?", mainpd), sqle);
		} finally {
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRPOS_UDATA);
		}
		return result;
	}

	public LogicalRecipe getLogicalRecipe(String lrcpId) {
		String methodName = "getLogicalRecipe";
		logger.info("getLogicalRecipe " + lrcpId);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		LogicalRecipe ret = null;

		// Default and equipment-specific settings are loaded before the main query, so they are
		// fetched even when the recipe does not exist.
		Map<String, RecipeSetting> defaultRecipeSettings = getLogicalRecipeSettings(lrcpId, true);
		Map<String, RecipeSetting> equipmentSpecificRecipeSettings = getLogicalRecipeSettings(lrcpId, false);

		String query =
			"SELECT " +
			"  LCRECIPE_ID, " +
			"  DESCRIPTION, " +
			"  RECIPE_TYPE, " +
			"  MNTR_PRODSPEC_ID, " +
			"  MNTR_HOLD_FLAG, " +
			"  MULTI_CHMBER_FLAG, " +
			"  TESTTYPE_ID, " +
			"  SUB_LOT_TYPE, " +
			"  WHITE_FLAG, " +
			"  FPC_CATEGORY, " +
			"  SMPL_POLICY_NAME, " +
			"  SMPL_WAFER_ATTRIBUTE " +
			"FROM FRLRCP " +
			"WHERE LCRECIPE_ID = ?";

		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLRCP);

			logger.debug("getLogicalRecipe: sQuery=" + query + "\n" + "lrcp=" + lrcpId);

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, lrcpId);
			rs = pstmt.executeQuery();
			// If several rows match, the last one wins. If no row matches, null is returned.
			while (rs.next()) {
				ret = new LogicalRecipe.LogicalRecipeBuilder(lrcpId)
					.setDescription(rs.getString("DESCRIPTION"))
					.setFpcCategory(rs.getString("FPC_CATEGORY"))
					.setMonitorHold(rs.getBoolean("MNTR_HOLD_FLAG"))
					.setMonitorProduct(rs.getString("MNTR_PRODSPEC_ID"))
					.setMultiChamberSupport(rs.getBoolean("MULTI_CHMBER_FLAG"))
					.setRecipeType(rs.getString("RECIPE_TYPE"))
					.setSubLotType(rs.getString("SUB_LOT_TYPE"))
					.setTestType(rs.getString("TESTTYPE_ID"))
					.setWaferSamplingAttribute(rs.getString("SMPL_WAFER_ATTRIBUTE"))
					.setEquipmentDIDefinitionFlag(false)
					.setWaferSamplingPolicyName(rs.getString("SMPL_POLICY_NAME"))
					.setWhiteDefinition(rs.getBoolean("WHITE_FLAG"))
					.setDefaultRecipeSettings(defaultRecipeSettings)
					.setEquipmentSpecificRecipeSettings(equipmentSpecificRecipeSettings)
					.setUdata(getLogicalRecipeUData(lrcpId))
					.createLogicalRecipe();
			}
		} catch (SQLException e) {
			// replaceAll treats lrcpId as a replacement string, so a "$" or "\" in it can make the
			// logging itself throw.
			logger.error(methodName + "; Query: " + query.replaceAll("\\?", lrcpId), e);
		} finally {
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLRCP);
		}
		return ret;
	}
}
