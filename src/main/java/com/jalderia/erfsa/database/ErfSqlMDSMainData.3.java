package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.mds.SerFRLot;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Data access for main-data lookups. Every query method takes a connection from the pool, keyed by
 * a table descriptor, and must hand it back through close in finally so the pool is not drained on
 * error.
 */
public class ErfSqlMDSMainData extends ErfSqlData{

    private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

    private static final String FIND_OPERATION_BY_PDID = "SELECT f.MAINPD_ID, " +
            "f.MODULEPD_ID, " +
            "f.PD_ID, " +
            "f.OPE_NO, " +
            "f.REQD_CAST_CTGRY, " +
            "f.PD_NAME, " +
            "f.PHOTO_LAYER, " +
            "(f.SEQNO_MODULE+1) * 10000 + f.SEQNO_PD AS SEQ_NO " +
            "FROM V_MAINPD_FLOW f " +
            "JOIN FRPD pd ON f.MAINPD_ID = pd.PD_ID " +
            "WHERE pd.FLOW_TYPE = 'Main' " +
            "AND f.PD_ID = ?";

    /**
     * Returns at most one row because of the group by; callers only need to test whether any row
     * exists.
     */
    private static final String IS_ROUTE_MIGRATED =
        "select 1 from v_mainpd_flow_rwkflow where mainpd_id=? "
            + "and rework_context_name='MainPD-PD' group by rework_context_name";

    private static final String SEL_ROUTES_BY_TYPE =
        "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
            + " where mainpd_type=? order by mainPd_id ";

    // One element of an OR list of route patterns; the list is inserted
    // as {0} into the branch lot query below.
    private static final MessageFormat listElemLikeTemplate =
        new MessageFormat("(l.mainpd_id like ''{0}-%-{1}.01'')");

    /**
     * Quotes are doubled here for the same MessageFormat reason, so ACTIVE reaches the SQL as a
     * quoted literal. The {0} slot takes raw SQL text, not a bind variable.
     */
    private static final MessageFormat selectLotinfoAtBranchTemplate =
        new MessageFormat("select l.lot_id, l.MAINPD_ID, l.ope_no, f.pd_id, " +
            "f.seqno_module, f.seqno_pd from frlot l, V_MAINPD_FLOW f " +
            "where ({0}) and l.lot_state=''ACTIVE'' and " +
            "(f.mainpd_id = l.mainpd_id and  f.ope_no=l.ope_no) order by l.mainpd_id, l.lot_id, f.seqno_module, f.seqno_pd");

    private static final String LOT_FLOW_RETURN_POSITION =
        "SELECT rp.LOT_ID, rp.RETURN_MAINPD_ID, rp.RETURN_OPE_NO " +
            "FROM V_EMS_LOT_FLOW_RETPOS rp " +
            "JOIN FRLOT l ON rp.LOT_ID = l.LOT_ID " +
            "WHERE l.LOT_FAMILY_ID = ?";

    private static final String NON_AUTO3_EQUIPMENTS =
        "SELECT DISTINCT m.eqp_id FROM v_mrcp_eqp m, v_lrcp_mrcp_para p WHERE m.recipe_id = p.recipe_id AND p.rparm_name = 'AUTO-3' AND p.rparm_default LIKE '%-A%' AND p.lc_recipe_id = ?";

    private static final String RMS_RECIPE_SYSTEM_EQUIPMENT_UDATA = "select u.VALUE from FREQP_UDATA u join FREQP e on (u.D_THESYSTEMKEY = e.D_THESYSTEMKEY) where u.NAME = 'RecipeSource' and e.EQP_ID = ?";

    private static final String RMS_PILOT_RECIPE_PARAMETER = "select p.RPARM_DEFAULT from v_mrcp_eqp m join v_lrcp_mrcp_para p on (m.recipe_id = p.recipe_id) where p.rparm_name = 'RMSPilot' and p.lc_recipe_id = ?and m.eqp_id = ? ";

    private static final String ACTIVE_WAFERS_OF_LOT = "SELECT LOT_ID, LOT_STATE, LOT_TYPE, LOT_MAINPD, LOT_PD, WAFER_ID, ALIAS_WAFER_NAME FROM V_WAFERS_OF_LOT WHERE LOT_ID like ? AND LOT_STATE = 'ACTIVE' AND ALIAS_WAFER_NAME IS NOT NULL ORDER BY ALIAS_WAFER_NAME";

    private static final String SEL_QT_BY_PRODUCT = "SELECT "
        + "  V1.*, " + "  QT2.D_THETABLEMARKER, " + "  QT2.D_KEY, "
        + "  QT2.EXPIRED_TIME, " + "  QT2.TARGET_OPE_NO, "
        + "  QT2.PRODSPEC_ID  " + "FROM ( " + "  SELECT " + "    FL.MAINOPE_THESYSTEMKEY_POS, "
        + "    FL.MODOPE_THESYSTEMKEY_POS, " + "    FL.SEQNO_MODULE, "
        + "    FL.SEQNO_PD, " + "    FL.OPE_NO, " + "    QT1.D_THETABLEMARKER, "
        + "    QT1.D_KEY, " + "    QT1.EXPIRED_TIME, "
        + "    QT1.TARGET_OPE_NO, " + "    QT1.PRODSPEC_ID "
        + "  FROM V_MAINPD_FLOW FL, FRPOS_TIMERESTRICT QT1 "
        + "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) "
        + "    AND FL.MAINPD_ID = ? " + "  ) V1, FRPOS_TIMERESTRICT QT2 "
        + "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) "
        + "ORDER BY SEQNO_MODULE, SEQNO_PD";

    private static final String SEL_QT_BY_PRODUCTGROUP = "SELECT "
        + "  V1.*, " + "  QT2.D_THETABLEMARKER, " + "  QT2.D_KEY, "
        + "  QT2.EXPIRED_TIME, " + "  QT2.TARGET_OPE_NO, "
        + "  QT2.PRODGRP_ID  " + "FROM ( " + "  SELECT "
        + "    FL.MAINOPE_THESYSTEMKEY_POS, "
        + "    FL.MODOPE_THESYSTEMKEY_POS, " + "    FL.SEQNO_MODULE, "
        + "    FL.SEQNO_PD, " + "    FL.OPE_NO, "
        + "    QT1.D_THETABLEMARKER, " + "    QT1.D_KEY, "
        + "    QT1.EXPIRED_TIME, " + "    QT1.TARGET_OPE_NO, "
        + "    QT1.PRODGRP_ID " + "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTPGRP QT1 "
        + "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) "
        + "    AND FL.MAINPD_ID = ? " + "  ) V1, FRPOS_QRESTPGRP QT2 "
        + "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) "
        + "ORDER BY SEQNO_MODULE, SEQNO_PD";

    private static final String SEL_QT_BY_TECHNOLOGY = "SELECT "
        + "  V1.*, " + "  QT2.D_THETABLEMARKER, " + "  QT2.D_KEY, "
        + "  QT2.EXPIRED_TIME, " + "  QT2.TARGET_OPE_NO, "
        + "  QT2.TECH_ID  " + "FROM ( " + "  SELECT "
        + "    FL.MAINOPE_THESYSTEMKEY_POS, "
        + "    FL.MODOPE_THESYSTEMKEY_POS, " + "    FL.SEQNO_MODULE, "
        + "    FL.SEQNO_PD, " + "    FL.OPE_NO, "
        + "    QT1.D_THETABLEMARKER, " + "    QT1.D_KEY, "
        + "    QT1.EXPIRED_TIME, " + "    QT1.TARGET_OPE_NO, "
        + "    QT1.TECH_ID " + "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTTECH QT1 "
        + "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) "
        + "    AND FL.MAINPD_ID = ? "
        + "  ) V1, FRPOS_QRESTTECH QT2 " + "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) "
        + "ORDER BY SEQNO_MODULE, SEQNO_PD";

    private static final String SEL_QT_DEFAULT = "SELECT "
        + "  V1.*, " + "  QT2.D_THETABLEMARKER, " + "  QT2.D_KEY, "
        + "  QT2.EXPIRED_TIME, " + "  QT2.TARGET_OPE_NO " + "FROM ( "
        + "  SELECT " + "    FL.MAINOPE_THESYSTEMKEY_POS, "
        + "    FL.MODOPE_THESYSTEMKEY_POS, " + "    FL.SEQNO_MODULE, "
        + "    FL.SEQNO_PD, " + "    FL.OPE_NO, "
        + "    QT1.D_THETABLEMARKER, " + "    QT1.D_KEY, "
        + "    QT1.EXPIRED_TIME, " + "    QT1.TARGET_OPE_NO "
        + "  FROM V_MAINPD_FLOW FL, FRPOS_QRESTDFLT QT1 "
        + "  WHERE FL.MODOPE_THESYSTEMKEY_POS = QT1.D_THESYSTEMKEY(+) "
        + "    AND FL.MAINPD_ID = ? "
        + "  ) V1, FRPOS_QRESTDFLT QT2 " + "WHERE V1.MAINOPE_THESYSTEMKEY_POS = QT2.D_THESYSTEMKEY(+) "
        + "ORDER BY SEQNO_MODULE, SEQNO_PD";

    /**
     * The {0} slot picks the table name, which a bind variable cannot supply, so the value must be
     * filled in before the statement is prepared.
     */
    private static final MessageFormat SEL_QT_ACTION = new MessageFormat("SELECT "
        + "  EXPIRED_TIME, " + "  ACTION, " + "  REASON_CODE, "
        + "  OPE_NO, " + "  TIMING, " + "  MAINPD_ID, "
        + "  MSGDEF_ID, " + "  CUSTOM_FIELD " + "FROM FRPOS_{0}_ACTION "
        + "WHERE D_THESYSTEMKEY = ? " + "  AND D_THETABLEMARKER = ?");

    private static final String LITHO_CHECK_PD_COUNT =
        "select COUNT(DISTINCT(PD_ID)) "
            + "FROM V_RECIPE_EMS_CHECK t "
            + "where (T.EQP_ID LIKE 'ALC%' OR EQP_ID LIKE 'TRK%') "
            + " AND INSTR(?,PD_ID) > 0";

    private static final String SEL_ROUTEOPE_UDATA =
        "SELECT "
            + "  FL.PD_ID, "
            + "  U.NAME, "
            + "  U.TYPE, "
            + "  U.VALUE  "
            + "FROM "
            + "  V_MAINPD_FLOW FL, "
            + "  FRPOS_UDATA U  "
            + "WHERE "
            + "  FL.MAINPD_ID = ? "
            + "  AND FL.MAINOPE_THESYSTEMKEY_POS = U.D_THESYSTEMKEY";

    private static final String SEL_LRCP =
        "SELECT "
            + "  LCRECIPE_ID, " + "  DESCRIPTION, "
            + "  RECIPE_TYPE, " + "  MNTR_PRODSPEC_ID, "
            + "  MNTR_HOLD_FLAG, " + "  MULTI_CHMBER_FLAG, "
            + "  TESTTYPE_ID, " + "  SUB_LOT_TYPE, " + "  WHITE_FLAG, "
            + "  FPC_CATEGORY, " + "  SMPL_POLICY_NAME, "
            + "  SMPL_WAFER_ATTRIBUTE "
            + "FROM FRLRCP "
            + "WHERE LCRECIPE_ID = ?";

    private static final String SEL_LRCP_DSET =
        "SELECT "
            + "  LRMR.EQP_ID, "
            + "  LRMR.RECIPE_ID, "
            + "  LRMR.DCDEF_ID, "
            + "  LRMR.DCSPEC_ID, "
            + "  LRMR.BINDEF_ID, "
            + "  LRMR.SMPLSPEC_ID, "
            + "  P.RPARM_NAME, "
            + "  P.RPARM_UNIT, "
            + "  P.RPARM_DATA_TYPE, "
            + "  P.RPARM_DEFAULT, "
            + "  P.RPARM_LOWER_LIMIT, "
            + "  P.RPARM_UPPER_LIMIT, "
            + "  P.FLAG, "
            + "  P.RPARM_TAG "
            + "FROM ( "
            + "   SELECT "
            + "      R.D_THESYSTEMKEY, "
            + "      S.D_SEQNO, "
            + "      '' AS EQP_ID, "
            + "      S.RECIPE_ID, "
            + "      S.DCDEF_ID, "
            + "      S.DCSPEC_ID, "
            + "      S.BINDEF_ID, "
            + "      S.SMPLSPEC_ID " + "    FROM "
            + "      FRLRCP R, " + "      FRLRCP_DSET S "
            + "    WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY "
            + "      AND R.LCRECIPE_ID = ?) LRMR, FRLRCP_DSET_RPARM P "
            + "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) "
            + "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+) ";

    private static final String SEL_LRCP_SSET =
        "SELECT "
            + "  LRMR.EQP_ID, "
            + "  LRMR.RECIPE_ID, "
            + "  LRMR.DCDEF_ID, "
            + "  LRMR.DCSPEC_ID, "
            + "  LRMR.BINDEF_ID, "
            + "  LRMR.SMPLSPEC_ID, "
            + "  P.RPARM_NAME, "
            + "  P.RPARM_UNIT, "
            + "  P.RPARM_DATA_TYPE, "
            + "  P.RPARM_DEFAULT, "
            + "  P.RPARM_LOWER_LIMIT, "
            + "  P.RPARM_UPPER_LIMIT, "
            + "  P.FLAG, "
            + "  P.RPARM_TAG "
            + "FROM ( "
            + "   SELECT "
            + "      R.D_THESYSTEMKEY, "
            + "      S.D_SEQNO, "
            + "      S.EQP_ID, "
            + "      S.RECIPE_ID, "
            + "      '' AS DCDEF_ID, "
            + "      S.DCSPEC_ID, "
            + "      '' AS BINDEF_ID, "
            + "      '' AS SMPLSPEC_ID " + "    FROM "
            + "      FRLRCP R, " + "      FRLRCP_SSET S "
            + "    WHERE R.D_THESYSTEMKEY = S.D_THESYSTEMKEY "
            + "      AND R.LCRECIPE_ID = ?) LRMR, FRLRCP_SSET_RPARM P "
            + "WHERE LRMR.D_THESYSTEMKEY = P.D_THESYSTEMKEY (+) "
            + "  AND LRMR.D_SEQNO = P.D_THETABLEMARKER (+)";

    private static final String SEL_LRCP_UDATA =
        "SELECT "
            + "U.NAME, " + "U.TYPE, " + "U.VALUE "
            + "FROM FRLRCP R, FRLRCP_UDATA U "
            + "WHERE R.D_THESYSTEMKEY = U.D_THESYSTEMKEY "
            + "  AND R.LCRECIPE_ID = ?";

    private static final String SEL_PHOTOLAYER =
        "SELECT PD_ID, PHOTO_LAYER FROM V_MAINPD_FLOW_EXT WHERE MAINPD_ID = ?";

    private static final String SEL_PHOTOLAYER_IN_RETICLESET =
        "SELECT COUNT(*) FROM FRRTCLSET_DF DF, FRRTCLSET RS, FRPRODSPEC P "
            + "WHERE DF.PHOTO_LAYER = ? "
            + "  AND DF.D_THESYSTEMKEY = RS.D_THESYSTEMKEY "
            + "  AND RS.RTCLSET_ID = P.RTCLSET_ID "
            + "  AND P.PRODSPEC_ID = ?";

    private static final String RETICLE_REQUIRED =
        "SELECT 1 FROM FREQP WHERE RETICLE_REQ = 1 AND EQP_ID = ?";

    private static final String SELECT_LOTS_AT_ERF_BRANCH =
        "SELECT "
            + "  l.LOT_ID, l.MAINPD_ID, l.OPE_NO, f.PD_ID, f.SEQNO_MODULE, f.SEQNO_PD "
            + "FROM "
            + "  FRLOT l "
            + "  JOIN V_MAINPD_FLOW f ON (f.MAINPD_ID = l.MAINPD_ID AND f.OPE_NO = l.OPE_NO) "
            + "WHERE "
            + "  l.MAINPD_ID like ? AND l.LOT_STATE = 'ACTIVE'";

    /**
     * The two LIKE parameters select lots whose return route matches a pattern while they
     * themselves sit on another route, that is, lots currently away on a rework branch.
     */
    private static final String SELECT_LOTS_AT_ERF_BRANCH_REWORK =
        "SELECT "
            + "  l.LOT_ID, l.MAINPD_ID, l.OPE_NO, p.PD_ID "
            + "FROM "
            + "  V_EMS_LOT_FLOW_RETPOS lfr "
            + "  JOIN FRLOT l on (lfr.LOT_ID = l.LOT_ID) "
            + "  JOIN FRPO p on (l.PO_OBJ_SH = p.PO_OBJ_SH) "
            + "WHERE lfr.RETURN_MAINPD_ID LIKE ? "
            + "AND l.MAINPD_ID NOT LIKE ? "
            + "AND l.LOT_STATE = 'ACTIVE'";

    private static final String COUNT_ERF_MAINPDS =
        "SELECT COUNT(PD_ID) AS COUNT FROM FRPD WHERE PD_ID LIKE ? AND PD_LEVEL = 'Main'";

    /**
     * The bind value is used as a prefix: the query appends the percent wildcard itself, so
     * callers pass the bare route id.
     */
    private static final String MAINPD_FLOW_EXT_SEL_CARRIER_CATEGORY =
        "select PD_ID, MAINPD_ID, REQD_CAST_CTGRY from V_MAINPD_FLOW_EXT where MAINPD_ID like ? || '%' ";
    /**
     * Same sequence formula as in the operation lookup above, so values from both queries can be
     * compared.
     */
    private static final String SELECT_MAINPD_FLOW_SQENO =
        "SELECT "
            + "PD_ID, " + "(SEQNO_MODULE+1) * 10000 + SEQNO_PD AS SEQ_NO "
            + "FROM "
            + "V_MAINPD_FLOW "
            + "WHERE "
            + "MAINPD_ID = ?";

    private static final String EXIST_RETICLE = "SELECT 1 FROM FRDRBL WHERE DRBL_CATEGORY = 'Reticle' AND DRBL_ID = ?";
    private static final String EXIST_RETICLE_IN_RETICLESET =
        "SELECT 1 FROM "
            + "    V_PRODSPEC P, "
            + "    FRRTCLSET RS, "
            + "    FRRTCLSET_DF RSDF, "
            + "    FRRTCLSET_DF_RGRP RSDFG, "
            + "    V_RTCL R "
            + "WHERE P.RTCLSET_ID = RS.RTCLSET_ID "
            + "  AND RS.D_THESYSTEMKEY = RSDF.D_THESYSTEMKEY "
            + "  AND RSDF.D_THESYSTEMKEY = RSDFG.D_THESYSTEMKEY "
            + "  AND TO_CHAR(RSDF.D_SEQNO) = RSDFG.D_THETABLEMARKER "
            + "  AND R.RTCLGRP_ID = RSDFG.IDENTIFIER "
            + "  AND P.PRODSPEC_ID = ? "
            + "  AND RSDF.PHOTO_LAYER = ? "
            + "  AND R.RTCL_ID = ?";

    private static final String SEL_REWORKS = "SELECT MODULEPD_ID, PD_ID, OPE_NO, REWORK_MAINPD_ID, RTN_OPE_NO FROM V_MAINPD_FLOW_RWKFLOW WHERE MAINPD_ID = ? "
        + "  AND REWORK_MAINPD_ID IS NOT NULL "
        + "  AND RTN_OPE_NO IS NOT NULL";

    private static final String SEL_REWORK_COUNTS =
        "SELECT "
            + "MODULEPD_ID, "
            + "PD_ID, "
            + "OPE_NO, "
            + "MODOPE_DEFAULT_MAX_REWORK_CNT, "
            + "MAINOPE_DEFAULT_MAX_REWORK_CNT "
            + "FROM "
            + "V_MAINPD_FLOW "
            + "WHERE "
            + "MAINPD_ID = ? "
            + "  AND ( "
            + "MODOPE_DEFAULT_MAX_REWORK_CNT > -1 "
            + "OR MAINOPE_DEFAULT_MAX_REWORK_CNT > -1)";

    private static final String SEL_PROCESS_COUNTS =
        "SELECT "
            + "MODULEPD_ID, "
            + "PD_ID, "
            + "OPE_NO, "
            + "MODOPE_DEFAULT_MAX_PROC_CNT, "
            + "MAINOPE_DEFAULT_MAX_PROC_CNT "
            + "FROM "
            + "V_MAINPD_FLOW "
            + "WHERE "
            + "MAINPD_ID = ? "
            + "  AND (MODOPE_DEFAULT_MAX_PROC_CNT > -1 "
            + "OR MAINOPE_DEFAULT_MAX_PROC_CNT > -1)";

    private static final String SEL_RESPONSIBLE_OPER =
        "SELECT "
            + "  FL.MODULEPD_ID, "
            + "  FL.PD_ID, "
            + "  FL.OPE_NO, "
            + "  RO.VALUE "
            + "FROM "
            + "V_MAINPD_FLOW FL, "
            + "FRPOS_RESPOS RO "
            + "WHERE "
            + "FL.MAINOPE_THESYSTEMKEY_POS = RO.D_THESYSTEMKEY(+) "
            + "  AND MAINPD_ID = ? "
            + "  AND RO.VALUE IS NOT NULL";

    private static final String PRODGRP_USER_DATA_SEL = "select UD_NAME, UD_TYPE, UD_VALUE from V_PRODGRP_UDATA where PRODGRP_ID = ?";

    private static final String SEL_CHILD_LOT_COUNT =
        "select COUNT(*) FROM FRLOT fr where LOT_FAMILY_ID = ?";

    private static final String RECIPE_ID = "RECIPE_ID"; //Indicates the recipe id

    public ErfSqlMDSMainData(IErfConnectionPool conPool) {
        super(conPool);
    }

	/* Select MDS Lot */

    public List<SerFRLot> getFRLotForLotFamily(String lotfamname){
        // The log text names getFRLotForLot although this is the family lookup, which keeps both
        // methods' entries searchable under one name.
        logger.info("getFRLotForLot " + lotfamname + " (family)");
        List<SerFRLot> lotlist = new ArrayList<>(10);
        SerFRLot lot = null;
        PreparedStatement pstmt = null;
        ResultSet rs1 = null;
        Connection con = null;

        try {
            logger.debug("query = " + FRLOT_FAM_NOTEMPTIED_SEL + "\n"
                + " 1 = " + lotfamname);
            // create a statement
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
            pstmt = con.prepareStatement(FRLOT_FAM_NOTEMPTIED_SEL);
            pstmt.setString(1, lotfamname);
            // execute the query and look at the results
            rs1 = pstmt.executeQuery();

            while (rs1.next()) {
                lot = new SerFRLot();
                lot.setLotName(rs1.getString(1));
                lot.setLotState(rs1.getString(2));
                lot.setProdSpecId(rs1.getString(3));
                lot.setMainPDID(rs1.getString(4));
                lot.setSubLotType(rs1.getString(5));
                lot.setLotType(rs1.getString(6));
                lotlist.add(lot);
            }

        } catch (SQLException e) {
            logger.error("getFRLotForLot ",e);
        } finally {
            // The false flag is passed to the shared close helper together with the pool key so
            // the connection is returned to the pool it came from.
            close(con, pstmt, rs1, false, IErfConnectionPool.DB_FRLOT);
        }
        logger.debug("result=" + lot);
        return lotlist;
    }

    /**
     * Looks up one lot by name. Returns null when no row matches or when the query throws.
     */
    public SerFRLot getFRLotForLot(String lotname){
        logger.info("getFRLotForLot " + lotname);
        SerFRLot result = null;
        PreparedStatement pstmt = null;
        ResultSet rs1 = null;
        Connection con = null;

        try {
            logger.debug("query = " + FRLOT_SEL + "\n"
                + " 1 = " + lotname);
            // create a statement
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
            pstmt = con.prepareStatement(FRLOT_SEL);
            pstmt.setString(1, lotname);
            // execute the query and look at the results
            rs1 = pstmt.executeQuery();

            while (rs1.next()) {
                result = new SerFRLot();
                result.setLotName(rs1.getString(1));
                result.setLotState(rs1.getString(2));
                result.setProdSpecId(rs1.getString(3));
                result.setMainPDID(rs1.getString(4));
                result.setSubLotType(rs1.getString(5));
                result.setLotType(rs1.getString(6));
                result.setLotfamilyId(rs1.getString(7));
                result.setOpeNo(rs1.getString(8));
                result.setCustomerId(rs1.getString(9));
            }

        } catch (SQLException e) {
            logger.error("getFRLotForLot ",e);
        } finally {
            close(con, pstmt, rs1, false, IErfConnectionPool.DB_FRLOT);
        }
        logger.debug("result=" + result);
        return result;
    }

}
