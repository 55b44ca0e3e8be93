package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.mds.LotAtPosition;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.mds.LotFlowReturnposition;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

    private static final String SEL_ROUTES_BY_TYPE = "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname + " where mainpd_type=? order by mainPd_id ";

    private static final MessageFormat listElemLikeTemplate = new MessageFormat("(l.mainpd_id like ''{0}-%-{1}.01'')");

    /**
     * Method to determine whether the given route has already been migrated in SiView or not.
     * @param routeId ERF route ID of the route
     * @return true if the route has been migrated in SiView; false otherwise
     */
    public boolean isRouteMigrated(String routeId) {
    	String methodName = "isRouteMigrated";
        // Any returned value counts as migrated; the group by collapses matching rows so at most
        // one row comes back.
        String res = existValuePerQuery(routeId, methodName, "select 1 from v_mainpd_flow_rwkflow where mainpd_id=? and rework_context_name='MainPD-PD' group by rework_context_name", IErfConnectionPool.DB_V_MAINPD_FLOW_RWKFLOW);
        return !Helper.isStrEmpty(res);
    }


    /**
     * Method to get ERF route IDs of all routes with the given type (Main or Sub).
     * @param type ERF route type
     * @return Vector of erf route IDs having given type
     */
    public Vector<String> getRoutesByType(String type)  {
    	logger.debug("getRoutesByType " + type);
        Vector<String> routes = new Vector<>();
        // Empty or null type returns an empty vector without touching the database.
        if (Helper.isStrEmpty(type)) {
        	return routes;
        }
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        try {
    	    con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
    	    logger.debug("query = " + SEL_ROUTES_BY_TYPE + "\n" + " 1 = " + type);
    		pstmt = con.prepareStatement(SEL_ROUTES_BY_TYPE);
    		pstmt.setString(1, type);
    		rslt = pstmt.executeQuery();
    		while(rslt.next()) {
    			routes.addElement(rslt.getString(1));
    		}
        } catch (Exception exp) {
            logger.error("getRoutesByType ", exp);
        } finally {
        	close(con, pstmt, rslt, false, IErfConnectionPool.DB_FVPF_PO);
        }
        logger.debug("routes.size() = " + routes.size());
        return routes;
    }

    /**
     * Get all ERF main lots of the route with ERF-specification id 'ERFid' and sub lots with split id from 'splitIds'
     * which are currently in a specific side branch of this route.
     *
     * @param erfid
     *            the ERF specification ID of the ERF main route
     * @param splitIds
     *            a list of Split IDs to find
     * @return a {@link LotAtPosition} List containing the information of all lots in the given branch
     * @throws Exception
     */
    public LotAtPositionList getLotInfoAtBranch(String erfid, List<String> splitIds) throws Exception {
    	String methodName = "getLotInfoAtBranch";
    	logger.info(methodName + " " + MessageFormat.format("ErfId: {0}, splitIds size: {1}", erfid, splitIds != null ? splitIds.size() : "null"));

    	// The result list.
        LotAtPositionList result = new LotAtPositionList();
        LotAtPosition elem = null;

        if (Helper.isStrEmpty( erfid )) {
        	throw new IllegalArgumentException("LotInfoAtBranchQuery got an empty erfid.");
        }
        if ( splitIds == null) {
        	throw new IllegalArgumentException("LotInfoAtBranchQuery got a null SplitId list.");
        }
        // Returning early keeps formatLikeList4Query from being called with an empty list.
        if (splitIds.isEmpty()) {
        	return result;
        }

        // PreparedStatement
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        StringBuffer queryBranchesBuf = formatLikeList4Query(erfid, splitIds);

        // The conditions are inserted as text rather than bound parameters because the number of
        // LIKE clauses depends on the list size.
        String sQuery = selectLotinfoAtBranchTemplate.format(new String[] { queryBranchesBuf.toString() });

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "splitIds=" + splitIds);
            pstmt = con.prepareStatement(sQuery);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                elem = new LotAtPosition(rs.getString("lot_id"), rs.getString("MAINPD_ID"), rs.getString("ope_no"), rs.getString("pd_id"));
                result.add(elem);
            }
        } catch (SQLException sqle) {
	        logger.error(methodName + ": sQuery=" + sQuery + "\n" + "mainPDID=", sqle);
            // Only SQLException is wrapped and rethrown; unlike the other readers this method does
            // not swallow read errors.
            throw new Exception("SQLException during database read getLotInfoAtBranch." + sqle.getErrorCode(), sqle);
        } finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
        }
        return result;
    }

    /**
     * Method to get all active lots that are within ERF sidebranches for one route.
     * @param specId ERF specification ID of the route
     * @return a {@link LotAtPosition} list of all lots in any branch of the main route.
     */
    public List<LotAtPosition> getActiveLotsAtErfBranches(String specId) {
    	String methodName = "getLotsAtErfBranches";
    	logger.info(methodName);
    	// Matches every route whose id starts with the spec id and a dash, so the main route
    	// without a suffix is not included.
    	String specIdPattern = specId + "-%";
    	return getActiveLotsAtErfBranch(specIdPattern);
    }


    /**
     * Method to get all lots that are within one ERF sidebranch.
     * @param branchId ERF specification ID of the sidebranch
     * @return a {@link LotAtPosition} list of all lots in the given branch
     */
    public List<LotAtPosition> getActiveLotsAtErfBranch(String branchId) {
    	String methodName = "getLotsAtErfBranch";
    	logger.info(methodName + " " + branchId);
    	List<LotAtPosition> result = new ArrayList<>();
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	String query = "SELECT " +
    					  "  l.LOT_ID, l.MAINPD_ID, l.OPE_NO, f.PD_ID, f.SEQNO_MODULE, f.SEQNO_PD " +
    					"FROM " +
    					  "  FRLOT l " +
    					"  JOIN V_MAINPD_FLOW f ON (f.MAINPD_ID = l.MAINPD_ID AND f.OPE_NO = l.OPE_NO) " +
    					"WHERE " +
    					"  l.MAINPD_ID like ? AND l.LOT_STATE = 'ACTIVE'";

    	try {
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
    		logger.debug(methodName + ": query=" + query + "\n" + "branchId=" + branchId);
    		pstmt = conn.prepareStatement(query);
    		pstmt.setString(1, branchId);
    		rs = pstmt.executeQuery();
    		while (rs.next()) {
    			result.add(new LotAtPosition.Builder()
    						 .lotid(rs.getString("LOT_ID"))
    						 .mainPDid(rs.getString("MAINPD_ID"))
    						 .opeNo(rs.getString("OPE_NO"))
    						 .pdid(rs.getString("PD_ID"))
    						 .build());
    		}
    	} catch (SQLException e) {
    		// A failure of the first query is only logged and the second query still runs, so the
    		// result may hold just the returning lots.
    		logger.error(methodName, e);
    	} finally {
    		close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
    	}

    	// Active lots outside the branch whose return position lies in the branch
    	query = "SELECT " +
   					  "  l.LOT_ID, l.MAINPD_ID, l.OPE_NO, p.PD_ID " +
   					"FROM " +
   					  "  V_EMS_LOT_FLOW_RETPOS lfr " +
   					  "  JOIN FRLOT l on (lfr.LOT_ID = l.LOT_ID) " +
   					  "  JOIN FRPO p on (l.PO_OBJ_SH = p.PO_OBJ_SH) " +
   					"WHERE " +
   					"lfr.RETURN_MAINPD_ID LIKE ? AND l.MAINPD_ID NOT LIKE ? AND l.LOT_STATE = 'ACTIVE'";

    	try {
    		// The connection of the first query was given back in its finally block before being
    		// reassigned here.
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
    		logger.debug(methodName + ": query=" + query + "\n" + "branchId=" + branchId);
    		pstmt = conn.prepareStatement(query);
    		pstmt.setString(1, branchId);
    		pstmt.setString(2, branchId);
    		rs = pstmt.executeQuery();
    		while (rs.next()) {
    			result.add(new LotAtPosition.Builder()
   						 .lotid(rs.getString("LOT_ID"))
   						 .mainPDid(rs.getString("MAINPD_ID"))
   						 .opeNo(rs.getString("OPE_NO"))
   						 .pdid(rs.getString("PD_ID"))
   						 .build());
    		}
    	} catch (SQLException e) {
    		logger.error(methodName, e);
    		return result;
    	} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
    	}
    	return result;
    }


    /**
     * Method to check, if the given route has a SiView setup or not.
     * @param specId ERF spec ID of the route
     * @return true if the route has a SiView setup; false otherwise
     */
    public boolean hasSiViewSetup(String specId) {
    	String methodName = "hasSiViewSetup";
    	logger.info(methodName + " " + specId);
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	String specIdPattern = specId + "-%";
    	String query = "SELECT COUNT(PD_ID) AS COUNT FROM FRPD WHERE PD_ID LIKE ? AND PD_LEVEL = 'Main'";

    	try {
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPD);
    		logger.debug(methodName + ": query=" + query + "\n" + "specId=" + specId);
    		pstmt = conn.prepareStatement(query);
    		pstmt.setString(1, specIdPattern);
    		rs = pstmt.executeQuery();

    		// COUNT always yields one row, so the false after the try is reached only if that row
    		// is missing.
    		if(rs.next()) {
    			return rs.getInt("COUNT") > 0;
    		}
    	} catch(SQLException e) {
    		logger.error(methodName, e);
    		return false;
    	} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRPD);
    	}
    	return false;
    }


    /**
     * Builds the condition part of a sql query which matches the branch routes of the given
     * ERF main route for all given split IDs, the single LIKE clauses joined by " or ".
     *
     * @param erfid
     *            the ERF specification ID of the ERF main route
     * @param splitIds
     *            a non-empty list of strings representing Split IDs.
     * @return the LIKE clauses joined by " or "
     */
    private StringBuffer formatLikeList4Query(String erfid, List<String> splitIds) {
		String queryElem = null;
		StringBuffer queryElemBuf = new StringBuffer();
		// single quotes are doubled so the values stay inside the sql string literal
		String safeErfid = erfid == null ? null : erfid.replace("'", "''");

		for (String oneSplitId : splitIds) {
			String safeSplitId = oneSplitId == null ? null : oneSplitId.replace("'", "''");
			// MessageFormat treats a single quote in the pattern as a quote character, which is
			// why the template writes '' to emit one literal quote around the LIKE value. Each
			// element looks like (l.mainpd_id like 'E1-%-S1.01').
			queryElem = listElemLikeTemplate.format(new String[] {safeErfid, safeSplitId});
			queryElemBuf.append(queryElem);
			queryElemBuf.append(" or ");
		}

		// replace the trailing " or "
		queryElemBuf.replace(queryElemBuf.lastIndexOf(" or "), queryElemBuf.length(), "");

		return queryElemBuf;
    }

    /**
     * Method to get all {@link LotFlowReturnposition}s for a specific lot family with corresponding lots,
     * where the lots are in ERF rework.
     * @param lotFamilyId ID of the lot family
     * @param mainPDId ERF ID of the route
     * @return map of lot IDs and {@link LotFlowReturnposition}s
     */
    public Map<String, LotFlowReturnposition> getLotFlowReturnpositionsOfLotFamily(String lotFamilyId, String mainPDId) {
    	// TreeMap keeps the result sorted by lot id; if a lot has several return positions on this
    	// route, the last row read wins.
    	Map<String, LotFlowReturnposition> result = new TreeMap<>();
    	String methodName = "getLotFlowReturnpositionsOfLotFamily";
    	logger.info(methodName + " lotFamilyId: " + lotFamilyId + ", MainPDID: " + mainPDId);
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;
    	String query = "SELECT rp.LOT_ID, rp.RETURN_MAINPD_ID, rp.RETURN_OPE_NO " +
    		    	   "FROM V_EMS_LOT_FLOW_RETPOS rp JOIN FRLOT l ON rp.LOT_ID = l.LOT_ID " +
    		    	   "WHERE l.LOT_FAMILY_ID = ?";

    	try {
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_EMS_LOT_FLOW_RETPOS);
    		logger.debug(methodName + ": sQuery=" + query + "\n" + "lotFamilyId=" + lotFamilyId);
    		pstmt = conn.prepareStatement(query);
    		pstmt.setString(1, lotFamilyId);
    		rs = pstmt.executeQuery();
    		while (rs.next()) {
    			String lotId = rs.getString("LOT_ID");
    			String returnMainPDID = rs.getString("RETURN_MAINPD_ID");
    			String returnOpeNo = rs.getString("RETURN_OPE_NO");
    			// Rows are filtered in Java rather than in SQL; mainPDId must be non-null or this
    			// throws NullPointerException, which is not caught here.
    			if(!mainPDId.equals(returnMainPDID)) {
    				continue;
    			}

    			LotFlowReturnposition entry = new LotFlowReturnposition(lotId, returnMainPDID, returnOpeNo);
    			result.put(lotId, entry);
    		}
    	} catch (SQLException sqle) {
    		// The id is pasted into the logged query only to make it readable in the log; the
    		// statement itself uses the bound parameter.
    		logger.error(methodName + "; Query: " + query.replaceFirst("\\?", lotFamilyId), sqle);
    		return result;
    	} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_EMS_LOT_FLOW_RETPOS);
    	}
    	return result;
    }


    public List<String> getNonAuto3Equipments(String logicalRecipeId) {
    	String methodName = "getLotFlowReturnpostions";
    	String query = "SELECT DISTINCT m.eqp_id FROM v_mrcp_eqp m, v_lrcp_mrcp_para p "
    					+ "WHERE m.recipe_id = p.recipe_id AND p.rparm_name = 'AUTO-3' "
    					+ "AND p.rparm_default LIKE '%-A%' AND p.lc_recipe_id = ?";
    	logger.info(methodName + " " + logicalRecipeId);
    	List<String> result = new ArrayList<>();
    	Connection conn = null;
    	PreparedStatement pstmt = null;
    	ResultSet rs = null;

    	try {
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
    		logger.debug(methodName + ": sQuery=" + query + "\n" + "logicalRecipeId=" + logicalRecipeId);
    		pstmt = conn.prepareStatement(query);
    		pstmt.setString(1, logicalRecipeId);
    		rs = pstmt.executeQuery();
    		while (rs.next()) {
    			result.add(rs.getString(1));
    		}
    	} catch (SQLException sqle) {
    		logger.error(methodName + "; Query: " + query.replaceFirst("\\?", logicalRecipeId), sqle);
    		return result;
    	} finally {
    		close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MRCP_EQP);
    	}
    	return result;
    }


    /**
     * Method to get all queue times of one type for the given route.
     * @param mainpd ID of the ERF route
     * @param context queue time type
     * @return list of queue times of the given type
     */
    private List<QueueTime> getQueueTimes(String mainpd, String context) {
        String methodName = "getQueueTimesBy" + context;
        logger.info(methodName + " mainpd: " + mainpd + ", context: " + context);
        Map<String, Integer> opeSeqNoMapping = new HashMap<>();
        List<QueueTime> queueTimes = new ArrayList<>();
        Connection c = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        String key = null;
        String systemKey = null;
        String startOpeNo = null;
        String endOpeNo = null;
        String tableMarker = null;
        int offset = 1;

        try {
	        c = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);
	        // Any context other than Technology, ProductGroup or Product falls through to the
	        // default queue time table.
	        if ("Technology".equals(context)) {
	            pstmt = c.prepareStatement(
                "SELECT " +
	              "  V1.*, " +
	              "  QT2.D_THETABLEMARKER, " +
	              "  QT2.D_KEY, " +
	              "  QT2.EXPIRED_TIME, " +
	              "  QT2.TARGET_OPE_NO, " +
	              "  QT2.TECH_ID " +
	              "FROM ( " +
	              "  SELECT " +
	              "    FL.MAINOPE_THESYSTEMKEY_POS, " +
	              "    FL.MODOPE_THESYSTEMKEY_POS, " +
	              "    FL.SEQNO_MODULE, " +
	              "    FL.SEQNO_PD, " +
	              "    FL.OPE_NO, " +
	              "    QT1.D_THETABLEMARKER, " +
	              "    QT1.D_KEY, " +
	              "    QT1.EXPIRED_TIME, " +
	              "    QT1.TARGET_OPE_NO, " +
	              "    QT1.TECH_ID " +
	              "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTTECH QT1 " +
	              "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) " +
	              "    AND FL.MAINPD_ID = ? " +
	              "  ) V1, FRPOS_QRESTTECH QT2 " +
	              "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) " +
	              "ORDER BY SEQNO_MODULE, SEQNO_PD");
	        } else if ("ProductGroup".equals(context)) {
	            pstmt = c.prepareStatement(
                "SELECT " +
	              "  V1.*, " +
	              "  QT2.D_THETABLEMARKER, " +
	              "  QT2.D_KEY, " +
	              "  QT2.EXPIRED_TIME, " +
	              "  QT2.TARGET_OPE_NO, " +
	              "  QT2.PRODGRP_ID " +
	              "FROM ( " +
	              "  SELECT " +
	              "    FL.MAINOPE_THESYSTEMKEY_POS, " +
	              "    FL.MODOPE_THESYSTEMKEY_POS, " +
	              "    FL.SEQNO_MODULE, " +
	              "    FL.SEQNO_PD, " +
	              "    FL.OPE_NO, " +
	              "    QT1.D_THETABLEMARKER, " +
	              "    QT1.D_KEY, " +
	              "    QT1.EXPIRED_TIME, " +
	              "    QT1.TARGET_OPE_NO, " +
	              "    QT1.PRODGRP_ID " +
	              "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTPGRP QT1 " +
	              "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) " +
	              "    AND FL.MAINPD_ID = ? " +
	              "  ) V1, FRPOS_QRESTPGRP QT2 " +
	              "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) " +
	              "ORDER BY SEQNO_MODULE, SEQNO_PD");
	        } else if ("Product".equals(context)) {
	            pstmt = c.prepareStatement(
                "SELECT " +
	              "  V1.*, " +
	              "  QT2.D_THETABLEMARKER, " +
	              "  QT2.D_KEY, " +
	              "  QT2.EXPIRED_TIME, " +
	              "  QT2.TARGET_OPE_NO, " +
	              "  QT2.PRODSPEC_ID " +
	              "FROM ( " +
	              "  SELECT " +
	              "    FL.MAINOPE_THESYSTEMKEY_POS, " +
	              "    FL.MODOPE_THESYSTEMKEY_POS, " +
	              "    FL.SEQNO_MODULE, " +
	              "    FL.SEQNO_PD, " +
	              "    FL.OPE_NO, " +
	              "    QT1.D_THETABLEMARKER, " +
	              "    QT1.D_KEY, " +
	              "    QT1.EXPIRED_TIME, " +
	              "    QT1.TARGET_OPE_NO, " +
	              "    QT1.PRODSPEC_ID " +
	              "  FROM V_MAINPD_FLOW FL, FRPOS_TIMERESTRICT QT1 " +
	              "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) " +
	              "    AND FL.MAINPD_ID = ? " +
	              "  ) V1, FRPOS_TIMERESTRICT QT2 " +
	              "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) " +
	              "ORDER BY SEQNO_MODULE, SEQNO_PD");
	        } else {
	            pstmt = c.prepareStatement(
                "SELECT " +
	              "  V1.*, " +
	              "  QT2.D_THETABLEMARKER, " +
	              "  QT2.D_KEY, " +
	              "  QT2.EXPIRED_TIME, " +
	              "  QT2.TARGET_OPE_NO " +
	              "FROM ( " +
	              "  SELECT " +
	              "    FL.MAINOPE_THESYSTEMKEY_POS, " +
	              "    FL.MODOPE_THESYSTEMKEY_POS, " +
	              "    FL.SEQNO_MODULE, " +
	              "    FL.SEQNO_PD, " +
	              "    FL.OPE_NO, " +
	              "    QT1.D_THETABLEMARKER, " +
	              "    QT1.D_KEY, " +
	              "    QT1.EXPIRED_TIME, " +
	              "    QT1.TARGET_OPE_NO " +
	              "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTDFLT QT1 " +
	              "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) " +
	              "    AND FL.MAINPD_ID = ? " +
	              "  ) V1, FRPOS_QRESTDFLT QT2 " +
	              "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) " +
	              "ORDER BY SEQNO_MODULE, SEQNO_PD");
	            // The default query has one column fewer in both the inner and outer part, so
	            // every outer column index computed with offset shifts down by one; the reads of
	            // column 15 below only happen for the three named contexts, where it exists.
	            offset--;
	        }
	        pstmt.setString(1, mainpd);
	        rs = pstmt.executeQuery();

            while (rs.next()) {
            	// Read relevant information from result set
            	String modKey = rs.getString(7);
            	// Column positions are fixed by the select list: V1 contributes 10 columns in
            	// Technology/ProductGroup/Product (9 in the default branch), so the outer QT2
            	// columns start at 11; offset is 1 for the three named contexts and 0 for the
            	// default, so 11 + offset is QT2.D_KEY in every branch.
            	String mainKey = rs.getString(11 + offset);
            	startOpeNo = rs.getString(5);
            	// Builds one sortable number from module and pd sequence, module weighted by
            	// 10000; SEQNO_MODULE 2 and SEQNO_PD 35 give (2 + 1) * 10000 + 35 = 30035.
            	// Ordering stays correct only while SEQNO_PD is below 10000.
            	int startSeqNo = (rs.getInt(3) + 1) * 10000 + rs.getInt(4);

            	//Create mapping for sequence numbers
            	opeSeqNoMapping.put(startOpeNo, startSeqNo);

            	// Skip operation, if no queue time starts here
            	if (modKey == null && mainKey == null) {
            		continue;
            	}

            	// When both the main and module level carry a queue time, only the main one is
            	// kept for this operation.
            	if (mainKey != null) { //It's a main queue time, since the main flow shows it
            		systemKey = rs.getString(1);
            		tableMarker = rs.getString(10 + offset);
            		key = mainKey;
            		Integer controLimit = rs.getInt(12 + offset);
            		endOpeNo = rs.getString(13 + offset);
            		// Column 15 is QT2's context specific id, present only for the three named
            		// contexts.
            		String product = "Product".equals(context) ? rs.getString(15) : null;
            		String productGroup = "ProductGroup".equals(context) ? rs.getString(15) : null;
            		String technology = "Technology".equals(context) ? rs.getString(15) : null;

            		QueueTime qt = new QueueTime.QTimeBuilder(mainpd)
            		    .setSystemKey(systemKey)
            		    .setTableMarker(tableMarker)
            		    .setKey(key)
            		    .setStartSeqNo(startSeqNo)
            		    .setStartOpeNo(startOpeNo)
            		    .setSvEndOpeNo(endOpeNo)
            		    .setControlLimit(controLimit < 60000 ? controLimit : controLimit/60000)
            		    .setTechnology(technology)
            		    .setProductGroup(productGroup)
            		    .setProduct(product)
            		    .createQueueTime();
            		queueTimes.add(qt);
            	} else {	//It must be a queue time in a sidebranch
            		systemKey = rs.getString(2);
            		tableMarker = rs.getString(6);
            		key = modKey;
            		Integer controLimit = rs.getInt(8);
            		// The module level stores only the target operation inside the module, so the
            		// end operation is rebuilt with the module number taken from the start
            		// operation.
            		endOpeNo = SVHelper.combineOpeNo(SVHelper.getModuleNo(startOpeNo), rs.getString(9));
            		// Column 10 is QT1's context specific id (TECH_ID, PRODGRP_ID or PRODSPEC_ID);
            		// it exists only in the three named contexts, which these conditions guard.
            		String product = "Product".equals(context) ? rs.getString(10) : null;
            		String productGroup = "ProductGroup".equals(context) ? rs.getString(10) : null;
            		String technology = "Technology".equals(context) ? rs.getString(10) : null;

            		QueueTime qt = new QueueTime.QTimeBuilder(mainpd)
	            	    .setSystemKey(systemKey)
	            	    .setTableMarker(tableMarker)
	            	    .setKey(key)
	            	    .setStartSeqNo(startSeqNo)
	            	    .setStartOpeNo(startOpeNo)
	            	    .setSvEndOpeNo(endOpeNo)
	            	    .setControlLimit(controLimit < 60000 ? controLimit : controLimit/60000)
	            	    .setTechnology(technology)
	            	    .setProductGroup(productGroup)
	            	    .setProduct(product)
	            	    .createQueueTime();
	            	queueTimes.add(qt);
            	}
            }
        } catch (SQLException e) {
        	logger.error(methodName, e);
        } finally  {
        	close(methodName, c, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
        }
        // On SQLException the list built so far, possibly empty, is still handed to addQTActions.
        return addQTActions(mainpd, queueTimes, opeSeqNoMapping, context);
    }

}
