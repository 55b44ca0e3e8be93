package com.jalderia.erfsa.database;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSMList;
import com.jalderia.erfsa.serializables.siview.setupprep.SiViewExperimentPSMWafer;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

    private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

    private static final String ROUTES_SEL = "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
                                                    + " where flow_type='Main' order by mainPd_id ";

    private static final String ROUTE_EXIST = "select count(*) from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
    + " where mainpd_type=? and mainPd_id=?";

    /**
     * Returns carrier category per "pd:mainpd" key for the given comma separated MainPD ids,
     * narrowed to the given PD ids when pds is not blank.
     */
    public Map<String, String> getCarrierCategoryOfPDSelected(String pds, String mainpds) {
        logger.debug("getCarrierCategoryOfPDSelected  IN ERF: " + mainpds);
        Map<String, String> pdCC = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);

            // An empty or blank mainpds still yields one element, so the IN list always gets at
            // least one placeholder and the statement stays valid; a null mainpds throws before
            // any query runs.
            ArrayList<String> mainPdsList = new ArrayList<String>(Arrays.asList(mainpds.split(",")));

            // one bind placeholder per MainPD id
            String mainPdsListIn = StringUtils.join(Collections.nCopies(mainPdsList.size(), "?"), ",");

            if (!Helper.isStrBlank(pds)) {
                ArrayList<String> pdList = new ArrayList<String>(Arrays.asList(pds.split(",")));

                // one bind placeholder per PD id
                String pdsListIn = StringUtils.join(Collections.nCopies(pdList.size(), "?"), ",");

                // PD_ID and MAINPD_ID are joined with ':' to form the map key, matching the
                // "pd:mainpd" keys built in getMMDataCarrierCategory. Rows with no matching
                // operation still appear through the outer join and get a single space as
                // category.
                String query = " select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID,  NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ "
                        + "FROM FVPF_PO po, (SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY "
                        + " FROM frpf t, frpf_poslist ops, frpos pos   "
                        + "\tWHERE T.STATE = 1     AND T.mainpd_id in (#MAIN-PD-IDS#)  "
                        + "\tand T.PD_LEVEL = 'Main_Ope'   \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY   \tand OPS.POS_OBJ = POS.POS_OBJ     AND POS.PF_OBJ = T.PF_OBJ    AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP   "
                        + "WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )   AND PO.PD_ID IN (#PD-IDS#)   AND PO.OP_NO =  CCOP.OPE_NO (+) ";

                // replaceAll is safe here because the replacement is only question marks and
                // commas, with no dollar signs or backslashes that it would treat as group
                // references.
                query = query.replaceAll("#MAIN-PD-IDS#", mainPdsListIn);
                query = query.replaceAll("#PD-IDS#", pdsListIn);

                pstmt = con.prepareStatement(query);
                // the MainPD list appears twice in the query, followed by the PD list
                int paramIndex = 1;
                for (String mainPd : mainPdsList) {
                    pstmt.setString(paramIndex++, mainPd);
                }
                for (String mainPd : mainPdsList) {
                    pstmt.setString(paramIndex++, mainPd);
                }
                for (String pd : pdList) {
                    pstmt.setString(paramIndex++, pd);
                }
                logger.debug("query = " + query + "\n 1 = " + mainpds + ", 2=" + pds);
            } else {
                pstmt = con.prepareStatement((" select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID,  NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ "
                        + " FROM FVPF_PO po, (SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY "
                        + " FROM frpf t, frpf_poslist ops, frpos pos   "
                        + "\tWHERE T.STATE = 1     AND T.mainpd_id IN ( #MAIN-PD-IDS# )  "
                        + "\tand T.PD_LEVEL = 'Main_Ope'   \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY   \tand OPS.POS_OBJ = POS.POS_OBJ     AND POS.PF_OBJ = T.PF_OBJ    AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP   "
                        + "WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )   AND PO.OP_NO =  CCOP.OPE_NO (+) ").replaceAll("#MAIN-PD-IDS#", mainPdsListIn));
                // the MainPD list appears twice in the query
                int paramIndex = 1;
                for (String mainPd : mainPdsList) {
                    pstmt.setString(paramIndex++, mainPd);
                }
                for (String mainPd : mainPdsList) {
                    pstmt.setString(paramIndex++, mainPd);
                }
                logger.debug("query = " + (" select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID,  NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ "
                        + " FROM FVPF_PO po, (SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY "
                        + " FROM frpf t, frpf_poslist ops, frpos pos   "
                        + "\tWHERE T.STATE = 1     AND T.mainpd_id IN ( #MAIN-PD-IDS# )  "
                        + "\tand T.PD_LEVEL = 'Main_Ope'   \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY   \tand OPS.POS_OBJ = POS.POS_OBJ     AND POS.PF_OBJ = T.PF_OBJ    AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP   "
                        + "WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )   AND PO.OP_NO =  CCOP.OPE_NO (+) ").replaceAll("#MAIN-PD-IDS#", mainPdsListIn) + "\n 1 = " + mainpds
                        + ", 2=" + pds);
            }
            rs = pstmt.executeQuery();
            // With DISTINCT on the key and category pair, one key can still come back with several
            // categories; the later row overwrites the earlier one in the map.
            while (rs.next())
                pdCC.put(rs.getString(1), rs.getString(2));

        } catch (SQLException e) {
            logger.error("getCarrierCategoryOfPDSelected PD SELECT FOR ERF:", e);
        } finally {

            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
        }

        logger.debug("getCarrierCategoryOfPDSelected PD SELECT FOR ERF size:" + pdCC.size());

        return pdCC;
    }

    /**
     * specid is used as a prefix match: for specid "ABC" the pattern becomes ABC% and matches
     * every MainPD id starting with ABC. A null specid binds null and matches nothing.
     */
    public Map<String, String> getMMDataCarrierCategory(String specid) {
        logger.debug("getMMDataCarrierCategory  IN ERF SPECID: " + specid);
        Map<String, String> pdCC = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
            pstmt = con.prepareStatement(
                    "select PD_ID, MAINPD_ID, REQD_CAST_CTGRY from V_MAINPD_FLOW_EXT where MAINPD_ID like ? || '%' ");
            pstmt.setString(1, specid);

            logger.debug(
                    "query = select PD_ID, MAINPD_ID, REQD_CAST_CTGRY from V_MAINPD_FLOW_EXT where MAINPD_ID like ? || '%' "
                            + "\n 1 = " + specid);

            rs = pstmt.executeQuery();
            // Key is built as "pd:mainpd" so results line up with getCarrierCategoryOfPDSelected;
            // for duplicate keys the last row wins.
            while (rs.next())
                pdCC.put(rs.getString(1) + ":" + rs.getString(2), rs.getString(3));

        } catch (SQLException e) {
            logger.error("getMMDataCarrierCategory PD SELECT FOR ERF SPECID:" + specid, e);
        } finally {

            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
        }

        logger.debug("getMMDataCarrierCategory PD SELECT FOR ERF specid size:" + pdCC.size());

        return pdCC;
    }

    /**
     * Returns a comma separated list of carrier categories per tool id for the given comma
     * separated tool ids; a null tools string throws before the query runs.
     */
    public Map<String, String> getCarrierCategoryOfToolsSelected(String tools) {
        logger.debug("getCarrierCategoryOf Tools Selected  IN ERF: " + tools);
        Map<String, String> toolCC = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
            // Logged before the placeholders are filled in, so the logged text still shows the
            // #TOOLS-IDS# marker.
            logger.debug(
                    "query =  select EQP_ID, LISTAGG(NVL(VALUE,' '),',') within group (ORDER BY EQP_ID ASC) AS CCS  "
                            + "FROM (SELECT PC.VALUE, P.EQP_ID FROM   frport_castcap pc, frport p  where "
                            + "P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY " + " and  P.EQP_ID IN ( #TOOLS-IDS# )  "
                            + "GROUP BY P.EQP_ID, PC.VALUE) GROUP BY EQP_ID " + "\n 1 = " + tools);
            ArrayList<String> toolsList = new ArrayList<String>(Arrays.asList(tools.split(",")));

            // one bind placeholder per tool id
            String toolsListIn = StringUtils.join(Collections.nCopies(toolsList.size(), "?"), ",");

            pstmt = con.prepareStatement(
                    (" select EQP_ID, LISTAGG(NVL(VALUE,' '),',') within group (ORDER BY EQP_ID ASC) AS CCS  "
                            + "FROM (SELECT PC.VALUE, P.EQP_ID FROM   frport_castcap pc, frport p  where "
                            + "P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY " + " and  P.EQP_ID IN ( #TOOLS-IDS# )  "
                            + "GROUP BY P.EQP_ID, PC.VALUE) GROUP BY EQP_ID ").replaceAll("#TOOLS-IDS#", toolsListIn));
            int paramIndex = 1;
            for (String tool : toolsList) {
                pstmt.setString(paramIndex++, tool);
            }

            rs = pstmt.executeQuery();
            // The outer query already groups by EQP_ID, so each tool normally arrives once; the
            // concatenation branch only matters if a tool shows up in more than one row, and then
            // appends with a comma, e.g. "A" then "B" gives "A,B".
            while (rs.next()) {
                String eqp = rs.getString(1);
                String eqp_cc = rs.getString(2);
                // A null aggregated value would make the later concat fail with a
                // NullPointerException, but NVL in the query turns null capabilities into a space.
                if (toolCC.get(eqp) == null) {
                    toolCC.put(eqp, eqp_cc);
                } else {
                    toolCC.put(eqp, toolCC.get(eqp).concat(",").concat(eqp_cc));
                }
            }

        } catch (SQLException e) {
            logger.error("getCarrierCategoryOf Tools Selected PD SELECT FOR ERF:", e);
        } finally {
            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
        }
        logger.debug("getCarrierCategoryOf Tools Selected PD SELECT FOR ERF size:" + toolCC.size());
        return toolCC;
    }

    /**
     * Lists only MainPDs with flow type 'Main', sorted by id; an empty vector on error.
     */
    public Vector<String> getRouteList() {
        logger.debug("getRouteList ");
        Vector<String> listOfRoutes = new Vector<String>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVMAINPD);

            logger.debug("query = " + ROUTES_SEL);

            pstmt = con.prepareStatement(ROUTES_SEL);
            rs = pstmt.executeQuery();

            while (rs.next())
                listOfRoutes.addElement(rs.getString(1));
        } catch (SQLException e) {
        	logger.error("getRouteList ", e);
        } finally {
            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_FVMAINPD);
        }

        logger.debug("listOfRoutes.size() = " + listOfRoutes.size());
        
        return listOfRoutes;
    }
    
    /**
     * True only when at least one route of the given type and id exists; any SQL error yields
     * false, so false does not prove absence.
     */
    public boolean existRoute(String flowType, String routeId) {
        logger.debug("existRoute: flowType: " + flowType + ", routeId: " + routeId);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        boolean res = false;
        
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVMAINPD);

            logger.debug("query = " + ROUTE_EXIST + ": " + flowType + "," + routeId);

            pstmt = con.prepareStatement(ROUTE_EXIST);
            pstmt.setString(1, flowType);
            pstmt.setString(2, routeId);
            rs = pstmt.executeQuery();
            if(rs.next()) {
            	res = rs.getInt(1) > 0;
            }
        } catch (SQLException e) {
        	logger.error("existRoute", e);
        } finally {
            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_FVMAINPD);
        }
        
        logger.debug("existRoute:" + res);
        
        return res;
    }

    /**
     * A null product returns an empty vector without touching the database. The product is used as
     * a prefix pattern through the appended wildcard.
     */
    public Vector<String> getRoutesForSelectedProduct(String product) {
        logger.debug("getRoutesForSelectedProduct " + product);
        Vector<String> routes = new Vector<String>();
        if (product == null) {
            return routes;
        }
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);

            logger.debug("query = " + MAINPDFROMPRODUCT_SEL + "\n" + " 1 = " + product);

            pstmt = con.prepareStatement(MAINPDFROMPRODUCT_SEL);
            pstmt.setString(1, ErfListFilter.appendWildcard(product, "%"));
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                routes.addElement(rslt.getString(1));
            }
        } catch (Exception exp) {
            logger.error("getRoutesForSelectedProduct ", exp);
        } finally {
            this.close(con, pstmt, rslt, false, IErfConnectionPool.DB_FVPF_PO);
        }
        logger.debug("routes.size() = " + routes.size());
        return routes;
    }

    /**
     * Returns null when sProduct is blank or no qualifying MainPD is found, but a VersionedID
     * wrapping null when sMainPD is null; callers must handle both. sMainPD itself is only
     * null-checked and logged.
     */
    public VersionedID getDefaultRouteVersionsForMainPD(String sProduct, String sMainPD) {
        logger.debug("getRouteVersionsForSelectedMainPD " + sMainPD);
        if (sMainPD == null) {
            return new VersionedID(null);
        }
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        VersionedID defaultVersion = null;
        
        if(!StringUtils.isBlank(sProduct)) {
            try {
                con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);

                logger.debug("query = SELECT DISTINCT mainpd_id FROM FRPRODSPEC T WHERE T.PRODSPEC_ID = ?  AND  0 < (SELECT COUNT( * ) FROM V_MAINPD_UDATA MUD WHERE MUD.MAINPD_ID = T.MAINPD_ID AND MUD.UD_NAME IN ('RouteTechnology', 'RouteProgramID') AND MUD.UD_VALUE IS NOT NULL)  AND T.STATE IN ('Draft','Complete')\n 1 = "
                        + sProduct);
                
                // Find the Main PD which is assigned to the selected Product with
                // a UDATA assignment for Technology or Program ID.
                pstmt = con.prepareStatement("SELECT DISTINCT mainpd_id "
                        + "FROM FRPRODSPEC T "
                        + "WHERE T.PRODSPEC_ID = ? "
                        + " AND  0 < (SELECT COUNT( * ) "
                        + "FROM V_MAINPD_UDATA MUD "
                        + "WHERE MUD.MAINPD_ID = T.MAINPD_ID "
                        + "AND MUD.UD_NAME IN ('RouteTechnology', 'RouteProgramID') "
                        + "AND MUD.UD_VALUE IS NOT NULL) "
                        + " AND T.STATE IN ('Draft','Complete')");
                
                pstmt.setString(1, sProduct);
                rslt = pstmt.executeQuery();
                // Only the first row is kept; further rows are logged and skipped, so which MainPD
                // wins depends on the row order the database returns.
                while (rslt.next()) {
                    if (defaultVersion != null) {
                        logger.warn("Default MainPD Version is already set to " + defaultVersion + "\n"
                                + "Non Unique relation between product and MainPD version not allowed, skipping value: " + rslt.getString(1));
                        continue;
                    }
                    defaultVersion = new VersionedID(rslt.getString(1));
                }
                
            } catch (Exception exp) {
                logger.error("getRouteVersionsForSelectedMainPD ", exp);
            } finally {
                this.close(con, pstmt, rslt, false, IErfConnectionPool.DB_FVPF_PO);
            }
            
            // A "##" version stands for the active one, so look up the current active MainPD version
            if(defaultVersion!=null && "##".equals(defaultVersion.getVersion())) {
                // defaultVersion is reset so that a failed lookup of the active version returns
                // null rather than the "##" placeholder version.
                VersionedID activeVersionMainPD = defaultVersion;
                defaultVersion = null;
                try {
                    // The first connection was already returned in the finally block above, so a
                    // fresh one is dequeued; pstmt and rslt are reassigned for the same reason.
                    con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
    
                    logger.debug("query = SELECT ACTIVE_MAINPD_ID FROM V_MAINPD WHERE MAINPD_ID = ?\n 1 = "
                            + activeVersionMainPD);
                    
                    pstmt = con.prepareStatement("SELECT ACTIVE_MAINPD_ID FROM V_MAINPD WHERE MAINPD_ID = ?");
                    pstmt.setString(1, activeVersionMainPD.getIdentifier());
                    rslt = pstmt.executeQuery();
                    boolean first = true;
                    // Unlike the first query, later rows overwrite earlier ones here, so the last
                    // returned active version is used.
                    while (rslt.next()) {
                        String value = rslt.getString(1);
                        defaultVersion = new VersionedID(value);
                        if (!first)
                            logger.warn("Query to get current active version returned mor than one value: {}", value);
                        first = false;
                    }
                    
                } catch (Exception exp) {
                    logger.error("getRouteVersionsForSelectedMainPD ", exp);
                } finally {
                    this.close(con, pstmt, rslt, false, IErfConnectionPool.DB_FVPF_PO);
                }
                if(defaultVersion ==null)
                    logger.error("Could not get the current active version for MainPD {}",activeVersionMainPD);
            }
        }
        logger.debug("routeVersions.size() = " + defaultVersion);
        return defaultVersion;
    }

    /**
     * Returns rows of the experiment history not marked deleted for one lot family, with leading
     * zeros stripped from the wafer alias, e.g. "007" becomes "7". An empty list on error.
     */
    public List<SiViewExperimentPSMWafer> getSiViewExperimentPSMWafers(String lotfamilyId) {
        String methodName = "getSiViewExperimentPSMWafers";
        String query = "SELECT TRIM(LEADING '0' FROM WAFER_ALIAS) AS WAFER_ALIAS, WAFER_ID, LOT_FAMILY_ID, ERF_ID, ERF_SPLIT_ID,        MAINPD_ID, SUB_ROUTE_ID, SPLIT_OPER, JOIN_OPER, MERGE_OPER FROM V_EXPERIMENT_HIST "
                + "WHERE DELETE_TIME IS NULL "
                + "AND LOT_FAMILY_ID = ?";
        logger.debug(methodName + " " + lotfamilyId);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        List<SiViewExperimentPSMWafer> result = new ArrayList<SiViewExperimentPSMWafer>();
        try {
            logger.debug("query = " + query + ", 1 = " + lotfamilyId);
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_EXPERIMENT_HIST);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, lotfamilyId);
            rs = pstmt.executeQuery();
            
            while (rs.next()) {
                result.add(new SiViewExperimentPSMWafer.Builder()
                    .waferAlias(rs.getString("WAFER_ALIAS"))
                    .waferId(rs.getString("WAFER_ID"))
                    .lotFamilyId(rs.getString("LOT_FAMILY_ID"))
                    .erfSpecId(rs.getString("ERF_ID"))
                    .erfSplitLotName(rs.getString("ERF_SPLIT_ID"))
                    .sourceRouteId(rs.getString("MAINPD_ID"))
                    .targetRouteId(rs.getString("SUB_ROUTE_ID"))
                    .splitOpeNo(rs.getString("SPLIT_OPER"))
                    .joinOpeNo(rs.getString("JOIN_OPER"))
                    .mergeOpeNo(rs.getString("MERGE_OPER"))
                    .build());
            }
        } catch (SQLException e) {
            logger.error(methodName, e);
        } finally {
            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_V_EXPERIMENT_HIST);
        }
        logger.debug("result=" + result);
        return result;
    }
    
    /**
     * The lot family is the part of lotname before the first dot, and ".%" matches all lots of
     * that family; e.g. "AB123.01" gives "AB123.%". A lotname without a dot makes substring throw
     * StringIndexOutOfBoundsException.
     */
    public SerSiViewExperimentPSMList getExpPSMListForLotFamily(String lotname, String erfid, int EXECUTED_FLAG) {
        String lotfamily = lotname.substring(0, lotname.indexOf("."));
        return getExpPSMListForLot(lotfamily + ".%", erfid, EXECUTED_FLAG);
    }
}
