package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData
{
    private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

    protected static final String ERR_QUERY_NULL_SPLIID_LIST = "LotInfoAtBranchQuery got a null SplitId list.";
    protected static final String ERR_QUERY_EMPTY_ERFID = "LotInfoAtBranchQuery got an empty erfid.";


    /////////////////////////////////////////////////////////
    // shared constants and variables
    /////////////////////////////////////////////////////////

    // for query result
    private static final String EXIST_ROUTE = "existRoute";
    public static final String NOT_FOUND = "NOT_FOUND";
    private static final String BATCH = "Batch";
    public static final String TOOLGROUP = "TOOLGROUP";
    public static final String TOOLNAME = "TOOLNAME";
    public static final String PER_PD = "PD";
    public static final String PER_LOG_RECIPE = "Logical Recipe";
    public static final String PER_MACH_RECIPE = "Machine Recipe";

    public static final String AUTOMATION_TYPE_UDATA_NAME     = "OperationReportingType";
    public static final String AUTOMATION_TYPE_UDATA_TYPE     = "String";
    public static final String AUTOMATION_TYPE_UDATA_ENABLED  = "+A";
    public static final String AUTOMATION_TYPE_UDATA_DISABLED = "-A";

    // define DB columns ERFSA MDS
    private static final String DB_LOTFAMILYID = "LOTFAMILY_ID";
    private static final String DB_ERF_ID = "ERF_ID";
    private static final String DB_ERF_SPLIT_ID = "ERF_SPLIT_ID";
    private static final String DB_ORIGINAL_MAINPD_ID = "ORIG_MAINPD_ID";
    private static final String DB_ORIGINAL_OPERATION = "ORIG_OPE_NO";
    private static final String DB_SPLIT_MAINPD_ID = "SPLIT_MAINPD_ID";
    private static final String DB_SPLIT_OPERATION = "SPLIT_OPE_NO";
    private static final String DB_JOIN_OPERATION = "JOIN_OPE_NO";
    private static final String DB_MERGE_OPERATION = "MERGE_OPE_NO";
    private static final String DB_BRANCH_ID = "BRANCH_ID";
    private static final String DB_EXECUTED_FLAG = "EXECUTED_FLAG";
    private static final String DB_EXECUTED_TIME = "EXECUTED_TIME";
    private static final String DB_UPDATE_TIME = "UPDATE_TIME";

    // method name constants(Erf Prefix)
    private static final String GET_WAFERS_OF_LOT_FAMILY = "getWafersOfLotFamily ";

    // other constants (ErfsSql Prefix)
    private static final String RESULT = "result=";
    private static final String ERFID = ", erfid=";

    // other constants (full)
    private static final String GET_EXP_PSMLIST_FOR_LOT    = "getExpPSMListForLot ";

    // method name constants(Mds Prefix)
    private static final String ROUTES_SIZE = "routes.size() = ";
    private static final String ROUTE_VERSIONS_SIZE = "routeVersions.size() = ";
    private static final String GET_ROUTES_FOR_SELECTED_PRODUCT = "getRoutesForSelectedProduct ";
    private static final String GET_ROUTE_VERSIONS_FOR_SELECTED_MAINPD_PREFIX = "getRouteVersionsForSelectedMainPD ";
    private static final String GET_ROUTES_BY_TYPE = "getRoutesByType ";
    private static final String LIST_OF_ROUTES_SIZE = "listOfRoutes.size() = ";
    private static final String GET_ROUTE_LIST = "getRouteList ";
    private static final String LIST_OPERATIONS_SIZE = "listOperations.size() = ";
    private static final String OPERID = ", operid=";
    private static final String PDDESC = ", pddesc=";
    private static final String PD = "pd=";
    private static final String GET_OPERATION_LIST_OF_ROUTE = "getOperationList of Route ";

    private static final String LIST_MODULES_SIZE = "listModules.size() = ";
    private static final String CODEIDS_SIZE = "codeIds.size() = ";
    private static final String GET_MODULE_LIST = "getModuleList ";
    private static final String GET_CODE_IDS = "getCodeIds ";

    // method name constants(Eda Prefix)
    private static final String LIST_PRODUCT_SIZE = "listProduct.size() = ";
    private static final String GET_PRODUCT_LIST = "getProductList ";

    // method name constants(Erfs Prefix)
    private static final String LOTNAME = "lotname = ";
    private static final String LOG_FUNC1_1 = "getLotForExp_VirtChild";
    private static final String SECOND = ", 2=";
    private static final String BRANCHROUTE = ", branchroute=";
    private static final String VIRTCHILDID = ", virtchildid=";
    private static final String LOG_FUNC1 = "getLotForExp_VirtChild erfid=";

    private static final String EXPID = "expid = ";
    private static final String GET_EXP_ID_FOR_LOT = "getExpIdForLot ";
    private static final String GET_LOTTYPE_LIST = "getLottypeList";
    private static final String GET_FRLOT_FOR_LOT = "getFRLotForLot ";
    private static final String GET_FRLOT_FAMILY_FOR_LOT = "getFRLotFamilyForLot ";

    // logger statements constants
    private static final String FIRST = " 1 = ";
    private static final String QUERY = "query = ";

    /////////////////////////////////////////////////////////
    // queries
    /////////////////////////////////////////////////////////
    
    /**
     * Query to get Lot Types
     */
    private static final String LOTTYPE_SEL
            = "select D_THESYSTEMKEY,lot_type from "+DB_FRLOTTYPE.m_sTabname+" where lot_type = 'Engineering' or "
              +"lot_type = 'Production' order by lottype_id";

    // query to find sublots for lot type
    private static final String SUBLOTTYPE_SEL
            = "select sub_lot_type from " + DB_FRLOTTYPE_SUBTYPE.m_sTabname + " where D_THESYSTEMKEY = ? order by SUB_LOT_TYPE";


    /**
     * Query to get modules: CODE_IDs of category department 
     */
    private static final String MODULES_SEL
            = "select distinct CODE_ID from "+DB_FRCODE.m_sTabname+" where CATEGORY_ID = 'Department' order by CODE_ID";
    

    /**
     * Query to get Codeids from Category
     */
    private static final String CODEID_SEL = "select distinct CODE_ID from "+DB_FRCODE.m_sTabname
                                    + " where CATEGORY_ID = ? order by CODE_ID";

    
    /**
     * Query to verify existence of photolayer
     */
    private static final String PHOTOLAYER_EX
            = "select 1 from "+DB_V_PHOTOLAYER.m_sTabname+" where PHOTO_LAYER = ?";    
   
    /**
     * Query to get main routes
     */
    private static final String ROUTES_SEL
            = "select mainPd_id from "+DB_FVMAINPD.m_sTabname+" where flow_type='Main' order by mainPd_id ";

    /**
     * Query to verify existence of route
     */
    private static final String ROUTE_EXIST
            = "select count(*) from "+DB_FVMAINPD.m_sTabname+" where mainpd_type=? and mainPd_id=?";

    /**
     * Flow_Type of Rework.
     */
    public static final String FLOWTYPE_REWORK = "Rework";

    /**
     * Query to get products
     */
    private static final String PROD_SEL = " SELECT T.prodspec_id FROM "+DB_FRPRODSPEC.m_sTabname+" T "
                                         + "WHERE T.SCH_USER_GRP !='SH-NONE' AND T.STATE <> 'Obsolete' "
                                         + " AND 0 <\t(SELECT COUNT(*) FROM V_MAINPD_UDATA MUD WHERE MUD.MAINPD_ID = T.MAINPD_ID "
                                         + "AND MUD.UD_NAME IN ('RouteTechnology', 'RouteProgramID') AND MUD.UD_VALUE IS NOT NULL) "
                                         + " AND T.STATE IN ('Draft','Complete')"
                                         + " ORDER BY T.prodspec_id ";

    private static final String FVPD_SEL = "SELECT department,pd_type from " + DB_FVPD.m_sTabname + " WHERE  PD_ID = ? ";

    private static final String UD_VALUE  = "UData Value";
    private static final String TOOL_ID   = "Tool Id";
    private static final String RECIPE    = "Recipe";
    private static final String OPER_NO   = "Oper No";
    private static final String MAIN_PD   = "MainPD";
    private static final String OPERATION_ID   = "Operation ID";
    private static final String SEQ_NO   = "seq_no";

    /**
     * Query to get split and join operation for subroutes
     */
    private static final String SMPDSET_DYNAMIC_CHECK_SEL
            = "SELECT MPD.MAINPD_ID, "
            + "SUBP.BRANCH_MAINPD_ID, "
            + "SUBSTR(SUBP.BRANCH_MAINPD_ID, INSTR(SUBP.BRANCH_MAINPD_ID,'-',7)+1,2) AS LOT_NAME, "
            + "POS.OPE_NO AS SPLIT_OPER_NO,"
            + "SUBP.RTN_OPE_NO AS JOIN_OPER_NO, "
            + "BRPD.DYNAMIC_ROUTE_FLAG "
            + "FROM FRPOS POS, FRPOS_SUBPF SUBP,FRPF_POSLIST POSL, FRPF MPD, FRPD BRPD "
            + "WHERE SUBP.BRANCH_MAINPD_ID LIKE ? "
            + "AND SUBP.D_THESYSTEMKEY = POS.D_THESYSTEMKEY "
            + "AND POSL.POS_OBJ = POS.POS_OBJ "
            + "AND MPD.D_THESYSTEMKEY = POSL.D_THESYSTEMKEY " // same D_THESYSTEMKEY
            + "AND MPD.STATE = 1 "
            + "AND BRPD.PD_LEVEL = 'Main' "
            + "AND BRPD.PD_ID = SUBP.BRANCH_MAINPD_ID "
            + "AND BRPD.DYNAMIC_ROUTE_FLAG = ? "
            + " UNION ALL "
            + " SELECT '' AS MAINPD_ID, "
            + "BRPD.MAINPD_ID, "
            + "SUBSTR(BRPD.MAINPD_ID, "
            + " INSTR(BRPD.MAINPD_ID,'-',7)+1,2) AS LOT_NAME, "
            + " '' AS SPLIT_OPER_NO,"
            + "'' AS JOIN_OPER_NO, "
            + "BRPD.DYNAMIC_ROUTE_FLAG "
            + " FROM  FVMAINPD BRPD "
            + " WHERE BRPD.MAINPD_ID LIKE  ? "
            + " AND BRPD.FLOW_TYPE = 'Sub' "
            + " AND BRPD.MAINPD_TYPE = 'Branch' "
            + " AND BRPD.DYNAMIC_ROUTE_FLAG = ? "
            + " AND (SELECT COUNT(*) FROM FRPOS_SUBPF SUBP where SUBP.BRANCH_MAINPD_ID = BRPD.MAINPD_ID) = 0 ";
    
    /**
     * Query to get routes matching a pattern with a given dynamic_route_flag
     */
    private static final String SMPDSET_DYNAMIC_CHECK_SEL_1
           = "select * from FVMAINPD t where t.MAINPD_ID like ? and t.DYNAMIC_ROUTE_FLAG = ?";


    /**
     * Query to get operations with recipe, tool and reporting type of matching routes
     */
    private static final String SMPDSET_SEL_1
            = "Select a.MainPD_ID MainPD, a.seq_no, a.PD_ID \"Operation ID\", "
                + "a.OP_NO \"Oper No\", b.recipe_id \"Recipe\", "
                + "c.Eqp_id \"Tool Id\", "
                + "d.UD_VALUE \"UData Value\" "
                + "From fvpf_po a,  "
                + "v_pd b, "
                + "fvpd_eqp c, "
                + "(select pd_id, ud_value from V_OPERPD_UDATA where ud_name = 'OperationReportingType') d "
                + "Where a.mainpd_id like '";
    
    
    private static final String SMPDSET_SEL_2
                    = "' || '-%-' || '";
    private static final String SMPDSET_SEL_3
                    = "' || '.%' And a.pd_id=c.pd_id (+) and a.pd_id=b.pd_id (+) and a.pd_id=d.pd_id(+)"
                    + "order by a.mainpd_id, a.seq_no, c.Eqp_id";
    
    
    
    ///////////// Routes related queries /////////////
    //#RouteID: getRoutesForSelectedProduct


    private static final String MAINPDFROMPRODUCT_SEL
            = "select distinct MAINPD_ID from " + DB_FRPRODSPEC.m_sTabname + " T where T.prodspec_id like ? "
              + "  AND  0 < (SELECT COUNT( * ) FROM V_MAINPD_UDATA MUD WHERE MUD.MAINPD_ID = T.MAINPD_ID "
              +"AND MUD.UD_NAME IN ('RouteTechnology', 'RouteProgramID') "
              + "AND MUD.UD_VALUE IS NOT NULL) order by MAINPD_ID ";


    //#RouteID: get route versions for selected product (current version)
    //current main PD must be shown at first position
    private static final String MAINPD_CURRENT_VERSIONS_FROM_PRODUCT_SEL
            = "SELECT DISTINCT mainpd_id FROM FRPRODSPEC T WHERE T.PRODSPEC_ID = ? "
             + " AND  0 < (SELECT COUNT( * ) FROM V_MAINPD_UDATA MUD WHERE MUD.MAINPD_ID = T.MAINPD_ID "
             + "AND MUD.UD_NAME IN ('RouteTechnology', 'RouteProgramID') AND MUD.UD_VALUE IS NOT NULL) "
             + " AND T.STATE IN ('Draft','Complete')";


    //#RouteID: get active version of a main PD
    private static final String MAINPD_ACTIVE_MAINPD_VERSION
            = "SELECT ACTIVE_MAINPD_ID FROM V_MAINPD WHERE MAINPD_ID = ?";


    //#RouteID: get route versions for selected main PD (NOT current version)
    //current main PD is not contained at this query
    private static final String MAINPD_VERSIONS_FROM_MAINPD_SEL
            = "SELECT MAINPD_ID " 
                + "FROM V_MAINPD "
                + "WHERE MAINPD_ID LIKE ? "
                + "AND ACTIVE_MAINPD_ID IS NULL "
                + "ORDER BY MAINPD_ID DESC";
    
    
            
    //#MainPd Pattern
    private static final String FRPRODSPEC_SEL
            = "select PRODSPEC_ID, MAINPD_ID, STATE, PRODGRP_ID from " + DB_FRPRODSPEC.m_sTabname 
            + " where prodspec_id = ? ";
    
    
    


    //#RouteID: getOperationsForRoute
    private static final String OPERATIONSFORROUTE_SEL
            = " select FVPF_PO.mainpd_id, FVPF_PO.seq_no, FVPF_PO.modpd_id, "
             + " FVPF_PO.pd_id, V_PD.ope_name, V_PD.description, FVPF_PO.OP_NO "
             + " from " + DB_FVPF_PO.m_sTabname + ", " + DB_FVPD.m_sTabname
             + " where FVPF_PO.pd_id = V_PD.pd_id "
             +" AND FVPF_PO.mainpd_id = ? "
             + " order by mainpd_id,seq_no";
    
    
    // ================Virtual Randomize Pd for Routes==================
    //MAINPD ID can be entered
    private static final String VIRTUAL_RANDOMIZE_PD_ROUTE_SELSEL
            = " SELECT FRPOS.OPE_NO, PDS.MODULE_NO, FRPOS1.OPE_NO, "
                    + "FRPOS1.PD_ID, PDS.PD_ID,  "
                    + "FRPOS.D_THESYSTEMKEY, ROPUD.D_SEQNO, ROPUD.NAME, ROPUD.VALUE  "
                    + "FROM FRPF_POSLIST ROPS, FRPOS FRPOS, FRPF MPD, FRPF_PDLIST PDS, FRPF MPD1, FRPF_POSLIST POS1, "
                    + "FRPOS FRPOS1, FRPF MD, FRPOS_UDATA ROPUD  "
                    + "WHERE ROPS.POS_OBJ = FRPOS.POS_OBJ  "
                    + "AND ROPS.POS_OBJ_SH = FRPOS.POS_OBJ_SH  "
                    + "AND MPD.D_THESYSTEMKEY = ROPS.D_THESYSTEMKEY  "
                    + "AND MPD.PF_OBJ = FRPOS.PF_OBJ  "
                    + "AND MPD.PD_LEVEL = 'Main_Ope'  "
                    + "AND MPD.MAINPD_ID = ?  "
                    + "AND ROPUD.D_THESYSTEMKEY = FRPOS.D_THESYSTEMKEY  "
                    + "AND MPD1.D_THESYSTEMKEY = PDS.D_THESYSTEMKEY  "
                    + "AND PDS.PD_ID = MD.MAINPD_ID  "
                    + "AND POS1.POS_OBJ = FRPOS1.POS_OBJ  "
                    + "AND POS1.D_THESYSTEMKEY = MD.D_THESYSTEMKEY  "
                    + "AND MPD1.STATE = 1  "
                    + "AND MPD1.PD_LEVEL = 'Main_Mod'  "
                    + "AND MD.PD_LEVEL = 'Module'  "
                    + "AND MD.STATE = 1  "
                    + "AND MPD1.MAINPD_ID = MPD.MAINPD_ID  "
                    + "AND FRPOS.OPE_NO = PDS.MODULE_NO || '.' || FRPOS1.OPE_NO  "
                    + "AND ROPUD.NAME = 'RouteOpAutomation'  "
                    + "AND ROPUD.VALUE = 'VRNDM'";
    
    
    
    //search all pd, mainpd that related to the Carrier Casteries Ordering
    private static final String CARRIER_CATEGORY_PD_ROUTE_SEL
            = " select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID, "
            + " NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ FROM FVPF_PO po, "
            +"(SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, "
           + "POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY  "
           + "FROM frpf t, frpf_poslist ops, frpos pos  "
           + " \tWHERE T.STATE = 1  "
           + "   AND T.mainpd_id in (#MAIN-PD-IDS#) "
           + " \tand T.PD_LEVEL = 'Main_Ope'  "
           + " \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY  "
           + " \tand OPS.POS_OBJ = POS.POS_OBJ  "
           + "   AND POS.PF_OBJ = T.PF_OBJ "
           + "   AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP  "
           + " WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )  "
           + " AND PO.PD_ID IN (#PD-IDS#)  "
           + " AND PO.OP_NO =  CCOP.OPE_NO (+) ";
    
    
    
    //search all pd, mainpd that related to the Carrier Casteries Ordering
    private static final String CARRIER_CATEGORY_MAINPD_ROUTE_SEL
        = " select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID, "+
            " NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ  FROM FVPF_PO po, "
            +"(SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, "
           + "POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY  "
           + "FROM frpf t, frpf_poslist ops, frpos pos  "
           + " \tWHERE T.STATE = 1  "
           + "   AND T.mainpd_id IN ( #MAIN-PD-IDS# ) "
           + " \tand T.PD_LEVEL = 'Main_Ope'  "
           + " \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY  "
           + " \tand OPS.POS_OBJ = POS.POS_OBJ  "
           + "   AND POS.PF_OBJ = T.PF_OBJ "
           + "   AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP  "
           + " WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )  "
           + " AND PO.OP_NO =  CCOP.OPE_NO (+) ";
    
    
    //search the carrier categories of the given tools
    private static final String CARRIER_CATEGORY_TOOLS_ROUTE_SEL
            = " select EQP_ID, LISTAGG(NVL(VALUE,' '),',') within group (ORDER BY EQP_ID ASC) AS CCS  "
            + "FROM (SELECT PC.VALUE, P.EQP_ID "
            + "FROM   frport_castcap pc, frport p  where P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY "
            + " and  P.EQP_ID IN ( #TOOLS-IDS# ) "
            + " GROUP BY P.EQP_ID, PC.VALUE) GROUP BY EQP_ID ";


    
    //#RouteID: get FR Lot for get lot id only
    private static final String FRLOT_SEL
            = " select LOT_ID,LOT_STATE,PRODSPEC_ID,MAINPD_ID,SUB_LOT_TYPE,LOT_TYPE, LOT_FAMILY_ID, OPE_NO, CUSTOMER_ID "+
            "FROM "+DB_FRLOT.m_sTabname+" WHERE LOT_ID =?";
    
    //#RouteID: get FR Lot Family
    private static final String FRLOT_FAMILY_SEL
            = " select DISTINCT LOT_FAMILY_ID  "
                + "FROM "+DB_FRLOT.m_sTabname
                + " WHERE INSTR(?, LOT_FAMILY_ID) > 0 ";
    
    //#RouteID: Check if Lot Family empties
    private static final String FRLOT_FAM_NOTEMPTIED_SEL
            = " select LOT_ID,LOT_STATE,PRODSPEC_ID,MAINPD_ID,SUB_LOT_TYPE,LOT_TYPE "
                + "FROM "+DB_FRLOT.m_sTabname
                + " WHERE LOT_FAMILY_ID =? and (LOT_FINISHED_STATE is null or LOT_FINISHED_STATE!='EMPTIED')";
    
    //#RouteID: get active lot names of a lot family
    private static final String FRLOT_LOTNAMESOFFAMILY_SEL
            = " select LOT_ID FROM "+DB_FRLOT.m_sTabname+" WHERE LOT_ID like ? AND LOT_STATE='ACTIVE'";
    
    
    private static final String CHAMBER_SEL
            = " select procrsc_id FROM "+DB_FRPRCRSC.m_sTabname+" WHERE EQP_ID =?";
    
    
    private static final String EXPLOTS_SEL
            = " select EXPERIMENT_ID FROM "+DB_V_EXPERIMENT_LOTS.m_sTabname+" WHERE LOT_ID =?";

    private static final String EXPLOTS_SEL_CHILDBRANCH
    = " select LOT_ID FROM "+DB_V_EXPERIMENT_LOTS.m_sTabname+" WHERE EXPERIMENT_ID=? AND EXPERIMENT_CHILD=? AND LOT_MAINPD=?";
    
    private static final String V_EXPERIMENT_HIST = "SELECT TRIM(LEADING '0' FROM WAFER_ALIAS) AS WAFER_ALIAS, WAFER_ID, LOT_FAMILY_ID, ERF_ID, ERF_SPLIT_ID, "
            + "       MAINPD_ID, SUB_ROUTE_ID, SPLIT_OPER, JOIN_OPER, MERGE_OPER FROM V_EXPERIMENT_HIST" +
            " WHERE DELETE_TIME IS NULL AND LOT_FAMILY_ID = ?";

    private static final String V_EMS_PSM_BY_LOTFAMILY_ID = "SELECT"
         	+"  BRANCH_ID, ERF_ID, ERF_SPLIT_ID, EXECUTED_FLAG, EXECUTED_TIME, FRPLSPLIT_KEY, JOIN_OPE_NO, LOTFAMILY_ID, MERGE_OPE_NO, ORIG_MAINPD_ID,"
         	  +" ORIG_OPE_NO, SPLIT_MAINPD_ID, SPLIT_OPE_NO, UPDATE_TIME"
         	+" FROM V_EMS_PSM WHERE LOTFAMILY_ID like ? AND EXECUTED_FLAG = ? ORDER BY SPLIT_OPE_NO";
}
