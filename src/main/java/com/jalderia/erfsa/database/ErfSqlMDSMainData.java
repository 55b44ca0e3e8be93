package com.jalderia.erfsa.database;

import static com.jalderia.erfsa.database.IErfConnectionPool.*;

import com.jalderia.ems.adapter.MESAdapter;
import com.jalderia.ems.bl.mq.rms.SiViewMachineRecipe;
import com.jalderia.erfsa.bl.setupprep.txParamValue;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.PDSV_MM;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpPar;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.qtime.QTimeUtil;
import com.jalderia.erfsa.serializables.EquipmentRecipe;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.mds.LotAtPosition;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.mds.LotFlowReturnposition;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.RouteOperation;
import com.jalderia.erfsa.serializables.mds.SerFRLot;
import com.jalderia.erfsa.serializables.mds.SerFRProdSpec;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.mds.WaferOfLot;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProcessHoldVO;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSM;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSMList;
import com.jalderia.erfsa.serializables.siview.setupprep.SiViewExperimentPSMWafer;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.VersionedID;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SQL query strings used to read and check main-PD, recipe, tool and
 * process-hold data.
 */
public class ErfSqlMDSMainData extends ErfSqlData
{
    /**
     * Per-instance logger. Most methods log their inputs at info or debug level and the SQL text
     * before running it, and this is the main trail when a query fails, because most methods
     * swallow the SQLException after logging it.
     */
    private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

    protected static final String ERR_QUERY_NULL_SPLIID_LIST = "LotInfoAtBranchQuery got a null SplitId list.";
    protected static final String ERR_QUERY_EMPTY_ERFID = "LotInfoAtBranchQuery got an empty erfid.";


    /////////////////////////////////////////////////////////
    // shared constants and variables
    /////////////////////////////////////////////////////////

    // for query result
    private static final String EXIST_ROUTE = "existRoute";
    /**
     * Public marker used instead of a real value. getPerSpecTools adds it as the only element when
     * no tool matches, and getModuleLetter returns it when no department row exists. getToolGroups
     * stores tools it cannot resolve under a local constant with the same text.
     */
    public static final String NOT_FOUND = "NOT_FOUND";
    private static final String BATCH = "Batch";
    /**
     * The value of whichField that makes isBatchTool look a tool up by equipment type (tool
     * group). isBatchTool compares against the same literal text, and any other value, TOOLNAME
     * included, looks the tool up by equipment id.
     */
    public static final String TOOLGROUP = "TOOLGROUP";
    public static final String TOOLNAME = "TOOLNAME";
    /**
     * These three strings equal the selectCriteria literals that getPerSpecTools switches on: PD,
     * Logical Recipe and Machine Recipe. Any other criterion only logs a warning and returns an
     * empty list.
     */
    public static final String PER_PD = "PD";
    public static final String PER_LOG_RECIPE = "Logical Recipe";
    public static final String PER_MACH_RECIPE = "Machine Recipe";

    /**
     * User data name and type of an operation's reporting type, plus its two flag tokens.
     * extractAutomationType, removeAutomationType and injectAutomationType look for the same +A
     * and -A tokens, case-insensitively, among the comma-separated items of such a user data
     * value.
     */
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
    
	//*********************  queries *******************************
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
	 * Existence probe: the select only needs to return a row, so the constant 1 is enough and no
	 * column data is read.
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

    /**
     * Reads department and PD type for one PD id. getPDData builds a SerFVPD from the first row,
     * treats a second row as an error and treats no row as a missing module.
     */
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
    
    
    /**
     * Lists the processing resource ids of one equipment id. getChamber returns them in database
     * order as a String array.
     */
    private static final String CHAMBER_SEL
            = " select procrsc_id FROM "+DB_FRPRCRSC.m_sTabname+" WHERE EQP_ID =?";
    
    
    /**
     * Experiment id of one lot. getExpIdForLot keeps the value of the last row when several rows
     * match.
     */
    private static final String EXPLOTS_SEL
            = " select EXPERIMENT_ID FROM "+DB_V_EXPERIMENT_LOTS.m_sTabname+" WHERE LOT_ID =?";

    /**
     * Lot of an experiment for a given child id on a given main PD. getLotForExp_VirtChild binds
     * erfid, child id and branch route in this order and keeps the last LOT_ID read.
     */
    private static final String EXPLOTS_SEL_CHILDBRANCH
    = " select LOT_ID FROM "+DB_V_EXPERIMENT_LOTS.m_sTabname+" WHERE EXPERIMENT_ID=? AND EXPERIMENT_CHILD=? AND LOT_MAINPD=?";
    
    private static final String V_EXPERIMENT_HIST = "SELECT TRIM(LEADING '0' FROM WAFER_ALIAS) AS WAFER_ALIAS, WAFER_ID, LOT_FAMILY_ID, ERF_ID, ERF_SPLIT_ID, "
            + "       MAINPD_ID, SUB_ROUTE_ID, SPLIT_OPER, JOIN_OPER, MERGE_OPER FROM V_EXPERIMENT_HIST" +
            " WHERE DELETE_TIME IS NULL AND LOT_FAMILY_ID = ?";

    private static final String V_EMS_PSM_BY_LOTFAMILY_ID = "SELECT"
         	+"  BRANCH_ID, ERF_ID, ERF_SPLIT_ID, EXECUTED_FLAG, EXECUTED_TIME, FRPLSPLIT_KEY, JOIN_OPE_NO, LOTFAMILY_ID, MERGE_OPE_NO, ORIG_MAINPD_ID,"
         	  +" ORIG_OPE_NO, SPLIT_MAINPD_ID, SPLIT_OPE_NO, UPDATE_TIME"
         	+" FROM V_EMS_PSM WHERE LOTFAMILY_ID like ? AND EXECUTED_FLAG = ? ORDER BY SPLIT_OPE_NO";


    private static final String V_EMS_PSM_BY_SPEC_ID =
        "SELECT "
        + " LOTFAMILY_ID, ERF_ID, ERF_SPLIT_ID, ORIG_MAINPD_ID, ORIG_OPE_NO,"
        + " SPLIT_MAINPD_ID,  SPLIT_OPE_NO, JOIN_OPE_NO,"
        + " MERGE_OPE_NO, EXECUTED_FLAG, EXECUTED_TIME,"
        + " UPDATE_TIME, BRANCH_ID"
        + " FROM V_EMS_PSM"
        + " WHERE ERF_ID = ?"
        + " AND EXECUTED_FLAG = ?"
        + " ORDER BY SPLIT_OPE_NO";

    // Private constants
    private static final String WAFERSOFLOT_SEL = "select " +
        "ALIAS_WAFER_NAME , WAFER_ID" + " FROM V_WAFERS_OF_LOT" +
        " WHERE " + "LOT_ID like ?";

    private static final String EMSSCRIPTPARAMS_SEL = 
        "select name,value from V_EMS_SCRIPT_PARAM where lot_id=?";

    private static final String SCRIPTPARAM_SEL = 
        "select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?";

    /**
     * Matches the id only if it is a route with flow type Sub and type Branch. hasErfChildBranch
     * treats any returned non-empty id as found.
     */
    private static final String ERFBRANCH_SEL =
        "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
          + " where flow_type='Sub' and "
          + " MainPD_Type='Branch' and " + "MainPD_ID=?";

    /**
     * Returns the operation number (a.ope_no) and return operation number (b.rtn_ope_no) of every
     * position on main PD c that branches into the given branch route. Parameter 1 is the main PD
     * and parameter 2 the branch; checkErfChildBranchSplitJoin compares each pair with the
     * expected split and join operations.
     */
    private static final String ERFBRANCH_SPLITJOIN_SEL =
            "select a.ope_no, b.rtn_ope_no from "
          + IErfConnectionPool.DB_FRPOS.m_sTabname + " a, "
          + IErfConnectionPool.DB_FRPOS_SUBPF.m_sTabname + " b, "
          + IErfConnectionPool.DB_FRPF.m_sTabname
          + " c where a.d_thesystemkey = b.d_thesystemkey and a.pf_obj = c.pf_obj and c.mainpd_id=? and b.branch_mainpd_id=?";

    private static final String TOOLS4PD_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK"
          + " where PD_ID=?"
          + " and ("
          + "RECIPE_LEVEL='ProdSpec' and RECIPE_LEVEL_ID=? or"
          + " RECIPE_LEVEL='ProdGrp' and RECIPE_LEVEL_ID=? or"
          + " RECIPE_LEVEL='Technology' and RECIPE_LEVEL_ID=?"
          + ") order by eqp_id desc";

    private static final String TOOLS4PDALL_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK "
          + "where PD_ID=? order by eqp_id desc";

    private static final String TOOLSAll_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK "
          + "order by eqp_id desc";

    private static final String PRODUCTDETAILS_SEL =
        "select PG.PRODGRP_ID, PG.TECH_ID from "
          + "FRPRODSPEC P, FRPRODGRP PG "
          + "where  P.PRODGRP_ID = PG.PRODGRP_ID "
          + "and P.PRODSPEC_ID = ?";

    private static final String TOOLSNonSched_SEL =
        "Select EQP_ID from T_TOOL where E10 = 'NST' "
          + "order by eqp_id desc";

    private static final String TOOLGroup_SEL =
        "select eqp_type from frEqp where eqp_id=?";

    private static final String TOOLGroup_EXIST =
        "select count(*) from frEqp where eqp_type=?";

    private static final String TOOL_EXIST =
        "select count(*) from frEqp where eqp_id=?";

    private static final String TOOLGROUP_CHECKBATCH =
        "Select MLTRCP_CAPA from FREQP where EQP_TYPE = ?";

    private static final String TOOLID_CHECKBATCH =
        "Select MLTRCP_CAPA from FREQP where EQP_ID = ?";

    private static final String EQP_RECIPE_BY_PD_AND_LR =
        "select distinct MACHINE_RECIPE_ID, EQP_ID from V_RECIPE_EMS_CHECK "
          + "where PD_ID = ? AND LOGICAL_RECIPE_ID = ? "
          + "order by MACHINE_RECIPE_ID, EQP_ID";

    // Format pattern with placeholders {0} and {1}; quotes are doubled for it
    private static final String ERSAUTO_REC_PARA_SEL =
        "select m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name,"
          + " p.rparm_default, p.use_current_flag"
          + " from v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " where {0} eqp_id IN ({1}) and m.recipe_id = p.recipe_id and"
          + " (RParm_name=''ERSRecipeName'' or RParm_name=''ERSModuleList'') order by p.lc_recipe_id";

    private static final String RECIPE_PARAMETER_LIST_BY_LOGICAL_RECIPE_ID =
        "SELECT m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name,"
          + " p.rparm_default, p.use_current_value"
          + " FROM v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " WHERE m.recipe_id = p.recipe_id and p.lc_recipe_id = ?"
          + " ORDER BY p.lc_recipe_id";

    private static final String ERSAUTO_ENTITY_SEL_ONE =
        " select distinct( m.eqp_id ) from v_mrcp_eqp m,"
          + " v_lrcp_mrcp_para p where m.eqp_id in (";

    private static final String ERSAUTO_ENTITY_SEL_TWO =
        ") and (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName') order by m.eqp_id";

    private static final String ERSAUTO_RECIPE_SEL_ONE =
        " select distinct( p.lc_recipe_id) from"
          + " v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " where p.lc_recipe_id in (";

    private static final String ERSAUTO_RECIPE_SEL_TWO =
        ") and (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName')";

    private static final String ERSAUTO_RECIPE_SEL_SINGLE =
        " select distinct( p.lc_recipe_id) from"
          + " v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " where p.lc_recipe_id=? and m.eqp_id=? and"
          + " (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName')";

    private static final String GET_MRCP_BY_LRCP_AND_EQP =
        "SELECT DISTINCT m.RECIPE_ID, m.RECIPE_NAMESPACE_ID,"
          + " m.PHYSICAL_RECIPE_ID, m.EQP_ID"
          + " FROM V_LRCP_MRCP l JOIN V_MRCP_EQP m ON"
          + " l.RECIPE_ID = m.RECIPE_ID"
          + " WHERE l.LC_RECIPE_ID = ? AND m.EQP_ID = ?";

    // Machine recipe, if it is set up for the given tool
    private static final String MACHINE_EQP_RECIPE_SEL = "select distinct "
    + "MR.RECIPE_ID "
    + "  FROM FRMRCP MR, FRMRCP_EQP MRE"
    + " WHERE MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND RECIPE_ID = ? and EQP_ID = ?";
    
    // Machine recipe, if it exists
    private static final String MACHINE_RECIPE_SEL_1 = "select distinct "
            + "RECIPE_ID "
            + "FROM FRMRCP WHERE RECIPE_ID = ?";
    // Tools of a machine recipe
    private static final String MACHINE_RECIPE_EQPS_SEL = "select distinct "
            + "EQP_ID " + "  FROM FRMRCP MR, FRMRCP_EQP MRE"
            + " WHERE MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND RECIPE_ID = ? ";
    
    // Tools of a PD
    private static final String PERSPEC_TOOLS_AT_PD_SEL = "select distinct "
            + "EQP_ID " + " from V_RECIPE_EMS_CHECK where PD_ID = ? order by EQP_ID";
    
    // PD, tool and cassette category for the PDs put in at #PD-IDS#
    private static final String PERSPEC_TOOLS_CC_AT_PD_SEL = 
    		"WITH VEMS AS " + 
                    " (  SELECT " + 
                    " MRE.EQP_ID, MR.RECIPE_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, LR.LCRECIPE_ID, " + 
                    " \t\tPD.PD_ID, PD.PD_LEVEL, 'na', 'na' " + 
                    " \tFROM FRPD PD, FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " + 
                    " \tWHERE PD.PD_ID in (#PD-IDS#) " + 
                    " \t\tAND LRD.RECIPE_ID = MR.RECIPE_ID " + 
                    " \t\tAND MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " + 
                    " \t\tAND LR.LCRECIPE_OBJ = PD.RECIPE_OBJ " + 
                    " \t\tAND MR.PHYSICAL_RECIPE_ID != 'MISSING-RECIPE' " + 
                    " \t\tAND MRE.EQP_ID <> 'A-DISPO' " + 
                    " \t\tAND LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " + 
                    " \tUNION " + 
                    " \tSELECT DISTINCT MRE.EQP_ID, MR.RECIPE_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, LR.LCRECIPE_ID, " + 
                    " \t\tR.PD_ID, R.PD_LEVEL, R.RECIPE_LEVEL, R.RECIPE_LEVEL_ID " + 
                    " \tFROM  " + 
                    " \t\t( " + 
                    " \t\t\tSELECT 'ProdSpec' AS RECIPE_LEVEL, PD_LR.PRODSPEC_ID AS RECIPE_LEVEL_ID,  " + 
                    " \t\t\tPD.PD_ID, PD.PD_LEVEL, PD_LR.RECIPE_ID " + 
                    " \t\t\t\tFROM FRPD PD, FRPD_LCRECIPE PD_LR " + 
                    " \t\t\t\tWHERE PD.PD_ID in (#PD-IDS#) " + 
                    " \t\t\t\tAND PD.D_THESYSTEMKEY = PD_LR.D_THESYSTEMKEY " + 
                    " \t\t\tUNION " + 
                    " \t\t\tSELECT 'ProdGrp', PD_LRP.PRODGRP_ID, PD.PD_ID, PD.PD_LEVEL, PD_LRP.RECIPE_ID " + 
                    " \t\t\t\tFROM FRPD PD, FRPD_LCRECIPEPGRP PD_LRP " + 
                    " \t\t\t\tWHERE PD.PD_ID in (#PD-IDS#) " + 
                    " \t\t\t\tAND PD.D_THESYSTEMKEY = PD_LRP.D_THESYSTEMKEY " + 
                    " \t\t\tUNION " + 
                    " \t\t\tSELECT 'Technology', PD_LRT.TECH_ID, PD.PD_ID, PD.PD_LEVEL, PD_LRT.RECIPE_ID " + 
                    " \t\t\t\tFROM FRPD PD, FRPD_LCRECIPETECH PD_LRT " + 
                    " \t\t\t\tWHERE PD.PD_ID in (#PD-IDS#) " + 
                    " \t\t\t\tAND PD.D_THESYSTEMKEY = PD_LRT.D_THESYSTEMKEY " + 
                    " \t\t) " + 
                    " \t\tR, FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " + 
                    " \tWHERE R.RECIPE_ID = LR.LCRECIPE_ID " + 
                    " \t\tAND LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " + 
                    " \t\tAND LRD.RECIPE_ID = MR.RECIPE_ID " + 
                    " \t\tAND MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " + 
                    " \t\t) " + 
                    " SELECT DISTINCT VEMS.PD_ID, NVL(P.EQP_ID, ' ') AS EQP, NVL( PC.VALUE, ' ') AS EQPCC " + 
                    " \tFROM FRPORT_CASTCAP PC, FRPORT P, VEMS " + 
                    " \tWHERE P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY (+) " + 
                    " \tAND VEMS.EQP_ID = P.EQP_ID";
    
    
    // PD, tool and cassette category for the PDs of the routes put in at #MAIN-PD-IDS#
    private static final String PERSPEC_TOOLS_CC_AT_MAINPD_SEL = 
  		  " WITH VEMS AS" + 
  					" ( SELECT  MRE.EQP_ID, MR.RECIPE_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, LR.LCRECIPE_ID, " + 
  					" PD.PD_ID, PD.PD_LEVEL, 'na', 'na' " + 
  					" FROM FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE, FRPD PD, FVPF_PO ROUTE " + 
  					" WHERE LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " + 
  					" AND LRD.RECIPE_ID = MR.RECIPE_ID " + 
  					" AND MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " + 
  					" AND LR.LCRECIPE_OBJ = PD.RECIPE_OBJ " + 
  					" AND MR.PHYSICAL_RECIPE_ID != 'MISSING-RECIPE' " + 
  					" AND ROUTE.MAINPD_ID IN (#MAIN-PD-IDS#) " + 
  					" AND PD.PD_ID = ROUTE.PD_ID " + 
  					" AND MRE.EQP_ID <> 'A-DISPO' " + 
  					" UNION " + 
  					" SELECT  MRE.EQP_ID, MR.RECIPE_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, LR.LCRECIPE_ID, " + 
  					" R.PD_ID, R.PD_LEVEL, R.RECIPE_LEVEL, R.RECIPE_LEVEL_ID " + 
  					" FROM " + 
  					" ( " + 
  					" \tSELECT 'ProdSpec' AS RECIPE_LEVEL, PD_LR.PRODSPEC_ID AS RECIPE_LEVEL_ID, PD.PD_ID, PD.PD_LEVEL, PD_LR.RECIPE_ID " + 
  					" \t\tFROM FRPD PD, FRPD_LCRECIPE PD_LR " + 
  					" \t\tWHERE PD.D_THESYSTEMKEY = PD_LR.D_THESYSTEMKEY " + 
  					" \tUNION " + 
  					" \tSELECT 'ProdGrp', PD_LRP.PRODGRP_ID, PD.PD_ID, PD.PD_LEVEL, PD_LRP.RECIPE_ID " + 
  					" \t\tFROM FRPD PD, FRPD_LCRECIPEPGRP PD_LRP " + 
  					" \t\tWHERE PD.D_THESYSTEMKEY = PD_LRP.D_THESYSTEMKEY " + 
  					" \tUNION " + 
  					" \tSELECT 'Technology', PD_LRT.TECH_ID, PD.PD_ID, PD.PD_LEVEL, PD_LRT.RECIPE_ID " + 
  					" \t\tFROM FRPD PD, FRPD_LCRECIPETECH PD_LRT " + 
  					" \t\tWHERE PD.D_THESYSTEMKEY = PD_LRT.D_THESYSTEMKEY " + 
  					" ) " + 
  					" R, FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE, FVPF_PO ROUTE " + 
  					" WHERE ROUTE.MAINPD_ID IN (#MAIN-PD-IDS#) " + 
  					" AND R.PD_ID = ROUTE.PD_ID " + 
  					" AND R.RECIPE_ID = LR.LCRECIPE_ID " + 
  					" AND LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " + 
  					" AND LRD.RECIPE_ID = MR.RECIPE_ID " + 
  					" AND MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY) " +  
  					" SELECT DISTINCT VEMS.PD_ID, NVL(P.EQP_ID, ' ') AS EQP, NVL(PC.VALUE, ' ') AS EQPCC " + 
  					" FROM FRPORT_CASTCAP PC, FRPORT P, VEMS " + 
  					" WHERE VEMS.EQP_ID = P.EQP_ID " + 
  					" AND P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY (+)";
  
    
    // Tools of a logical recipe
    private static final String PERSPEC_TOOLS_AT_LOGRECIPE_SEL
    = "select distinct(MRE.EQP_ID) from FRLRCP LR, FRLRCP_DSET LRD, "
    		+ "FRMRCP MR, FRMRCP_EQP MRE "
    		+ "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY "
    		+ "and LRD.RECIPE_ID = MR.RECIPE_ID "
    		+ "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY "
    		+ "and LR.LCRECIPE_ID=? order by MRE.EQP_ID";
  
    
    // Tools of a machine recipe that belongs to a logical recipe
  private static final String PERSPEC_TOOLS_AT_MACHRECIPE_SEL
  = "select distinct(MRE.EQP_ID) from FRLRCP LR, FRLRCP_DSET LRD, "
  		+ "FRMRCP MR, FRMRCP_EQP MRE "
		+ "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY "
		+ "and LRD.RECIPE_ID = MR.RECIPE_ID "
		+ "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY "
		+ "and MR.RECIPE_ID=? order by MRE.EQP_ID";
  
  
  
    private static final String MODULE_SHORTY_SEL =
        "select DEPARTMENT_LETTER from V_DEPARTMENT where " + "CODE_ID=?";
    
    
    private static final String GET_MACHINE_RECIPES = 
    		"select MRE.EQP_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID " +
    	    "from FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " +
    	    "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " +
    	    "and LRD.RECIPE_ID = MR.RECIPE_ID " +
    	    "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " +
    	    "and LR.LCRECIPE_ID = ? "+
    	    "order by MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID, MRE.EQP_ID";
    
    private static final String GET_EQP4LOGRECIPE = 
    		"select MRE.EQP_ID, MR.RECIPE_ID from " +
    	    "FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " +
    	    "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " +
    	    "and LRD.RECIPE_ID = MR.RECIPE_ID " +
    	    "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " +
    	    "and LR.LCRECIPE_ID = ? order BY " +
    	    "MRE.EQP_ID";

	
	private static final String GET_SIMILAR_LOGICAL_RECIPE = 
			"select distinct LR.LCRECIPE_ID LOGICAL_RECIPE from FRLRCP LR where LR.LCRECIPE_ID like ? "+
			"order by LOGICAL_RECIPE";
	
	private static final String GET_EXACT_LOGICAL_RECIPE = 
			"select LR.LCRECIPE_ID LOGICAL_RECIPE from FRLRCP LR where LR.LCRECIPE_ID = ?";
    
    private static final String PROCESS_HOLD_REASON_CODES_SEL =
    	"select code_id, description from FRCODE where category_id='ProcessHold'";

    private static final String PROCESS_HOLDS_SEL =
    	"select ope_no, user_id, reason_code, claim_memo"
    	+ " from frpd_processhold"
    	+ " where route_id = ? and hold_type='ProcessHold' and user_id = ?";

    private static final String MAIN_PD_ATTRIBUTES_SEL = 
    	"select DESCRIPTION, FLOW_TYPE, MAINPD_TYPE, START_BANK_ID, END_BANK_ID"
    	+ " from V_MAINPD where MAINPD_ID = ?";

    private static final String MAIN_PD_USER_DATA_SEL = 
    	"select UD_NAME, UD_TYPE, UD_VALUE"
    	+ " from V_MAINPD_UDATA where MAINPD_ID = ?";

    private static final String MAIN_PDS_FOR_PROGRAM_ID_PATTERN_SEL = 
        "select MAINPD_ID from V_MAINPD_UDATA where UD_NAME = 'RouteProgramID' and UD_VALUE like ?";

    private static final String MODULE_PD_DESCRIPTION_SEL = 
    	"select DESCRIPTION from V_MODPD where MODULEPD_ID = ?";

    private static final String PD_ATTRIBUTES_SEL = 
    	"select PD_NAME, DESCRIPTION, PD_TYPE, DEPARTMENT, DEFAULT_LC_RECIPE_ID,"
    	+ " WHITE_FLAG, FPC_CATEGORY, STD_PROC_TIME, STD_WAIT_TIME, STD_WPH"
    	+ " from V_OPERPD where PD_ID = ?";

    private static final String PD_USER_DATA_SEL = 
    	"select UD_NAME, UD_TYPE, UD_VALUE"
    	+ " from V_OPERPD_UDATA where PD_ID = ?";

    private static final String PD_CONTEXT_SEL =
        "SELECT SEQNO_CONTEXT, CONTEXT_NAME, TECH_ID, PRODGRP_ID, PRODSPEC_ID, LC_RECIPE_ID FROM "
        + "V_OPERPD_LRCP WHERE PD_ID = ?";

    private static final String MODPD_OPER_RWKFLOW_SEL = 
        " select MODULEPD_ID, PD_ID, PD_NO, MANDATORY_FLAG,"
        + " PRE1_SCRIPT_ID, PRE2_SCRIPT_ID, POST_SCRIPT_ID, DEFAULT_LAG_TIME "
        + " from V_MODPD_OPER_RWKFLOW "
        + " where MODULEPD_ID = ? and PD_ID = ? and PD_NO = ? ";

    private static final String MAINPD_MODULE_SEL = 
        " select MAINPD_ID, MODULEPD_ID, MODULE_NO, STAGE_ID "
        + " from V_MAINPD_MODULE "
        + " where MAINPD_ID = ? and MODULEPD_ID = ? and MODULE_NO = ? ";

    private static final String MAINPD_FLOW_EXT_SEL =
        "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID,"
        + " MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID,"
        + " MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME"
        + " from V_MAINPD_FLOW_EXT"
        + " where MAINPD_ID = ? and MODULEPD_ID = ? and PD_ID = ? and OPE_NO = ? ";

    private static final String MAINPD_FLOW_EXT_SEL_NO_MODULEPD =
            "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID,"
            + " MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID,"
            + " MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME"
            + " from V_MAINPD_FLOW_EXT"
            + " where MAINPD_ID = ? and PD_ID = ? and OPE_NO = ? ";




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

    private static final String IS_ROUTE_MIGRATED =
        "select 1 from v_mainpd_flow_rwkflow where mainpd_id=? "
            + "and rework_context_name='MainPD-PD' group by rework_context_name";

    /**
     * Route ids of one mainpd_type, sorted by id; getRoutesByType binds the type as its only
     * parameter.
     */
    private static final String SEL_ROUTES_BY_TYPE =
        "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
            + " where mainpd_type=? order by mainPd_id ";

    // One element of an OR list of route patterns; the list is inserted
    // as {0} into the branch lot query below.
    private static final MessageFormat listElemLikeTemplate =
        new MessageFormat("(l.mainpd_id like ''{0}-%-{1}.01'')");

    /**
     * {0} receives the OR-joined LIKE clauses from formatLikeList4Query. The doubled quotes around
     * ACTIVE are MessageFormat escaping and come out as a normal single-quoted SQL literal. Rows
     * are ordered by route, lot and flow position (module, then PD sequence), so the entries of
     * one lot stay together.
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
     * {0} is the action table suffix that addQTActions picks from the queue time context
     * (TIMERESTRICT, QRESTPGRP, QRESTTECH or QRESTDFLT), so the query reads for example
     * FRPOS_QRESTTECH_ACTION. The two ? stay JDBC parameters for system key and table marker.
     * addQTActions reads the columns by position, so the select order must not change.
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

    private static final String MAINPD_FLOW_EXT_SEL_CARRIER_CATEGORY =
        "select PD_ID, MAINPD_ID, REQD_CAST_CTGRY from V_MAINPD_FLOW_EXT where MAINPD_ID like ? || '%' ";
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

    /**
     * Passes the pool to ErfSqlData. Every query method below takes its connections from it as
     * m_conPool and hands them back through close under the same table key.
     */
    public ErfSqlMDSMainData(IErfConnectionPool conPool) {
        super(conPool);
    }

	/* Select MDS Lot */

    public List<SerFRLot> getFRLotForLotFamily(String lotfamname){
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

            // Each row becomes one SerFRLot. FRLOT_FAM_NOTEMPTIED_SEL keeps only lots of the
            // family whose finished state is null or different from EMPTIED, so emptied lots are
            // left out. Unlike getFRLotForLot, this method does not fill lot family id, operation
            // number or customer.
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
            close(con, pstmt, rs1, false, IErfConnectionPool.DB_FRLOT);
        }
        // Logs only the last lot read, or null when the family has no lot; the returned list holds
        // all of them.
        logger.debug("result=" + lot);
        return lotlist;
    }

    /**
     * Looks up one lot by exact LOT_ID and fills every column of FRLOT_SEL, indexes 1 to 9 in
     * select order. If several rows matched, the last one wins. Null is returned when no lot
     * exists or when the query fails, so callers cannot tell the two cases apart from the result.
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






	/**
	 * Get the new LotFamilyIDs for the following comma separated lotnames (if they exists in MDS)
	 * @param lotFamilyIds - comma separated list of LotFamilyIds
	 * @return - the valid LotFamilyIDs in the given string
	 */
	public List<String> getFRLotFamilyIdsForLot(String lotFamilyIds) {
		logger.info("getFRLotFamilyIdsForLot " + lotFamilyIds);
		List<String> result = new ArrayList<String>();
		// A string shorter than 4000 characters is checked with a single query. A longer one is
		// cut into chunks: each chunk ends at the last comma at or before index 3934 and is
		// checked on its own. The loop then continues with the rest until the rest is short enough
		// for one final query, and the results of all chunks are collected in order.
		if (lotFamilyIds.length() < 4000) {
			return verifyFRLotFamilyIds(lotFamilyIds);
		} else {
			int lastIndexComma = 1;
			while (lastIndexComma > 0) {
				// the remaining part fits into one query
				if (lotFamilyIds.length() < 4000) {
					result.addAll(verifyFRLotFamilyIds(lotFamilyIds));
					break;
				}
				// lastIndexOf searches backwards from index 3934. Example: with commas at 3900 and
				// 3950, the chunk is the first 3900 characters and the rest starts at index 3900.
				lastIndexComma = lotFamilyIds.lastIndexOf(",", 3934);
				String lotFamilyIdsStr = "";
				if (lastIndexComma != -1) {
					lotFamilyIdsStr = lotFamilyIds.substring(0, lastIndexComma);
				} else {
					lotFamilyIdsStr = lotFamilyIds.substring(0, lotFamilyIds.length());
				}
				if (!Helper.isStrEmpty(lotFamilyIdsStr)) {
					result.addAll(verifyFRLotFamilyIds(lotFamilyIdsStr));
					// The rest starts at the comma itself, so the next chunk begins with a leading
					// comma; the substring match in FRLOT_FAMILY_SEL is not affected by it.
					lotFamilyIds = lotFamilyIds.substring(lastIndexComma);
				}
			}
		}
		return result;
	}

	/**
	 * Sends the whole comma-separated string as one bind value. FRLOT_FAMILY_SEL keeps each
	 * distinct LOT_FAMILY_ID found as a substring of it (INSTR > 0), so a family id that is part
	 * of a longer listed text also matches. Example: family AB1 matches the input 'XAB12,CD3'.
	 * Null input returns an empty list without a query.
	 */
	private List<String> verifyFRLotFamilyIds(String lotnames) {
		List<String> result = new ArrayList<String>();
		if (lotnames == null) return result;
		logger.info("getFRLotFamilyForLot " + lotnames);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			logger.debug("query = " + FRLOT_FAMILY_SEL + "\n" +
				" 1 = " + lotnames);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
			pstmt = con.prepareStatement(FRLOT_FAMILY_SEL);
			pstmt.setString(1, lotnames);
			for(rs = pstmt.executeQuery(); rs.next();) {
				result.add(rs.getString(1));
			}
		} catch (SQLException e) {
			logger.error("getFRLotFamilyForLot ", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
		}
		logger.debug("result=" + result);
		return result;
	}


	/**
	 * Return list of available Lottype properties from SiView.
	 */
	public Vector<Vector<String>> getLottypeList() {
		logger.info("getLottypeList");
		String materialTypeQuery = LOTTYPE_SEL;
		logger.debug(materialTypeQuery);
		Connection con = null;
		Vector<Vector<String>> vMat = new Vector<Vector<String>>(2);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOTTYPE);
			logger.debug("query = " + materialTypeQuery);
			pstmt = con.prepareStatement(materialTypeQuery);
			// The statement has no bind parameters.
			for(rs = pstmt.executeQuery(); rs.next();) {
				// Each inner vector is [D_THESYSTEMKEY, lot_type], both trimmed. LOTTYPE_SEL
				// returns only the Engineering and Production lot types, ordered by lottype_id,
				// and the key is what getSubLottypeList expects.
				Vector<String> v = new Vector<String>(2);
				v.add(rs.getString(1).trim());
				v.add(rs.getString(2).trim());
				vMat.add(v);
			}
		} catch (SQLException exp) {
			logger.error("getLottypeList", exp);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRLOTTYPE);
		}
		logger.debug("vMat.size() = " + vMat.size());
		return vMat;
	}

	/**
	 * Return list of available Sublottype properties from SiView
	 */
	public Vector<String> getSubLottypeList(String D_THESYSTEMKEY) {
		logger.debug("getSubLottypeList D_THESYSTEMKEY=" + D_THESYSTEMKEY);
		String materialTypeQuery = SUBLOTTYPE_SEL;
		logger.debug(materialTypeQuery);
		Connection con = null;
		Vector<String> vMat = new Vector<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOTTYPE_SUBTYPE);
			logger.debug("query=" + materialTypeQuery + "\n" +
				" 1 = " + D_THESYSTEMKEY);
			pstmt = con.prepareStatement(materialTypeQuery);
			// D_THESYSTEMKEY is the first element of an entry from getLottypeList. The sub lot
			// types come back sorted by SUB_LOT_TYPE and trimmed.
			pstmt.setString(1, D_THESYSTEMKEY);
			for(rs = pstmt.executeQuery(); rs.next();) {
				vMat.add(rs.getString(1).trim());
			}
		} catch (SQLException exp) {
			logger.error("getSubLottypeList", exp);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRLOTTYPE_SUBTYPE);
		}
		logger.debug("vMat.size() = " + vMat.size());
		return vMat;
	}

	/**
	 * Returns the experiment id of the lot from EXPLOTS_SEL: the last row if several match, null
	 * when none is found or the query fails.
	 */
	public String getExpIdForLot(String lotid) {
		logger.info("getExpIdForLot " + lotid);
		Connection con = null;
		String expid = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_EXPLOTS);
			logger.debug("query = " + EXPLOTS_SEL + "\n" +
				" 1 = " + lotid);
			pstmt = con.prepareStatement(EXPLOTS_SEL);
			pstmt.setString(1, lotid);
			for(rs = pstmt.executeQuery(); rs.next();) {
				expid = rs.getString(1);
			}
		} catch (SQLException exp) {
			logger.error("getExpIdForLot ", exp);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_EXPLOTS);
		}
		logger.debug("expid = " + expid);
		return expid;
	}

	/**
	 * Finds the lot that experiment erfid has for the given child id on the given main PD
	 * (EXPLOTS_SEL_CHILDBRANCH). Returns the LOT_ID of the last matching row, or null when none
	 * matches or the query fails.
	 */
	public String getLotForExp_VirtChild(String erfid, String virtchildid,
		String branchroute) {
		logger.info("getLotForExp_VirtChild erfid=" + erfid +
			", virtchildid=" + virtchildid +
			", branchroute=" + branchroute);
		Connection con = null;
		String lotname = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_EXPLOTS);
			logger.debug("query = " + EXPLOTS_SEL_CHILDBRANCH + "\n" +
				" 1 = " + erfid +
				", 2=" + virtchildid +
				", 3=" + branchroute);
			pstmt = con.prepareStatement(EXPLOTS_SEL_CHILDBRANCH);
			pstmt.setString(1, erfid);
			pstmt.setString(2, virtchildid);
			pstmt.setString(3, branchroute);
			for(rs = pstmt.executeQuery(); rs.next();) {
				lotname = rs.getString(1);
			}
		} catch (SQLException exp) {
			logger.error("getLotForExp_VirtChild", exp);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_EXPLOTS);
		}
		logger.debug("lotname = " + lotname);
		return lotname;
	}

	/**
	 * Product specs from PROD_SEL, trimmed and sorted. Products of scheduler group SH-NONE are
	 * left out, and only Draft or Complete products are kept. A product is also left out unless
	 * its main PD has a non-null RouteTechnology or RouteProgramID user data value.
	 */
	public List<String> getProductList() {
		logger.info("getProductList ");
		List<String> listProduct = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPRODSPEC);
			logger.debug("query = " + PROD_SEL);
			pstmt = con.prepareStatement(PROD_SEL);
			for(rs = pstmt.executeQuery(); rs.next();) {
				listProduct.add(rs.getString(1).trim());
			}
		} catch (SQLException e) {
			logger.error("getProductList ", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRPRODSPEC);
		}
		logger.debug("listProduct.size() = " + listProduct.size());
		return listProduct;
	}

	/**
	 * Distinct CODE_IDs of category Department from FRCODE, trimmed and sorted. The result is the
	 * same as getCodeIds("Department"). An empty list means no code exists or the query failed.
	 */
	public List<String> getModuleList() {
		logger.debug("getModuleList ");
		List<String> listModules = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			logger.debug("query = " + MODULES_SEL);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
			pstmt = con.prepareStatement(MODULES_SEL);
			for(rs = pstmt.executeQuery(); rs.next();) {
				listModules.add(rs.getString(1).trim());
			}
		} catch (SQLException e) {
			logger.error("getModuleList ", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
		}
		logger.debug("listModules.size() = " + listModules.size());
		return listModules;
	}

	/**
	 * Distinct code ids of any FRCODE category, trimmed and sorted by CODE_ID. An unknown category
	 * gives an empty list; errors are logged under the label getModuleList.
	 */
	public List<String> getCodeIds(String category) {
		logger.debug("getCodeIds (" + category + ")");
		List<String> codeIds = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			logger.debug("query = " + CODEID_SEL);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
			pstmt = con.prepareStatement(CODEID_SEL);
			pstmt.setString(1, category);
			for(rs = pstmt.executeQuery(); rs.next();) {
				codeIds.add(rs.getString(1).trim());
			}
		} catch (SQLException e) {
			logger.error("getModuleList ", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
		}
		logger.debug("codeIds.size() = " + codeIds.size());
		return codeIds;
	}

	/**
	 * Runs determineModule(PDList) on the PD list of each split/merge lot and concatenates the
	 * returned error texts in enumeration order. An empty result means no PD was reported as
	 * missing. An exception from the per-list call propagates and stops the remaining lots.
	 */
	public String determineModule(SplitMergeLotList erfaeralist) throws Exception {
		String errString = "";
		SplitMergeLotList.SplitMergeLotEnumeration enu =
			erfaeralist.elementsSplitMergeLot();
		while (enu.hasMoreElements()) {
			errString += determineModule(enu.nextElement().getPDList());
		}
		return errString;
	}

	/**
	 * 	Takes the given pdlist and adds the data for Module got from the database
	 *  for each pd in FVPD_SEL.
	 *
	 * @param pdlist list whose pds shall be set with Module data from database
	 * @return the collected error messages for pds without Module data
	 * @throws Exception if more than one Module is found in database for a pd
	 */
	public String determineModule(PDList pdlist) throws Exception {
		logger.info("determineModule " + pdlist);
		SerFVPD mySiviewPd = null;
		String errStr = "";
		for (int i = 0; i < pdlist.getPDSize(); i++) {
			try {
				PD pd = pdlist.getPD(i);
				// getPDData throws NoModule4pdException when the PD has no row and returns null
				// when its query failed. Both cases become error text here, so the loop continues
				// with the next PD. A PD with several rows throws a plain Exception, which is not
				// caught and ends the whole call.
				mySiviewPd = getPDData(pd.getNamePD());
				if (mySiviewPd == null) {
					errStr += "\nNo SiView PD found for pd=" + pd.toString();
				} else {
					pd.setModule(mySiviewPd.getModule());
				}
			} catch (NoModule4pdException nm5pd) {
				// A newline separates this message from earlier ones; the null branch above starts
				// its own text with a newline instead.
				if (!Helper.isStrEmpty(errStr)) errStr += "\n";
				errStr += nm5pd.getMessage();
			}
		}
		//if a pdlist contains a splitmerge list determine the module in these pdlists, too
		for (int i = 0; i < pdlist.getPSMListSize(); i++) {
			// Recursion: split/merge lists nested inside this PD list are handled by the same
			// method, so modules are set at any nesting depth and their errors are appended to
			// this list's text.
			SplitMerge sm = pdlist.getListPSMs().getSplitMerge(i);
			for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
				SplitMergeLot sml = sm.getSplitMergeLot(j);
				errStr += determineModule(sml.getPDList());
			}
		}
		return errStr;
	}

	/**
	 * 	Takes the given routeoplist and adds the data for Module got from the database
	 *  for each routeop in FVPD_SEL.
	 *
	 * @param  rooplist list whose routeops shall be set with Module data from database
	 * @throws Exception if no Module could be found in database for a routeop
	 */
	public void determineModule(RouteOpList rooplist) throws Exception {
		// Unlike the PD list variant, no error text is collected: a PD without a module throws out
		// of the loop, and route ops handled before it keep the module already set.
		for (int i = 0; i < rooplist.getRouteOpCount(); i++) {
			RouteOp roop = rooplist.getRouteOp(i);
			roop.setModule(getPDData(roop.getNamePD()).getModule());
		}
	}

	/**
	 * Get pd data (Module) for the given pd from MDS (table fvpd)
	 *
	 * @param  pd_id id of the pd
	 * @return SerFVPD serializable object: Result of SQL statement
	 * @throws Exception when more than 1 result rows found
	 * @throws NoModule4pdException when no result rows found
	 */
	public SerFVPD getPDData(String pd_id) throws Exception, NoModule4pdException {
		logger.debug("getPDData: pd_id=" + pd_id);
		SerFVPD result = null;
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPD);
			logger.debug("query=" + FVPD_SEL + "\n" +
				"pd_id=" + pd_id);
			ps = con.prepareStatement(FVPD_SEL);
			ps.setString(1, pd_id);
			rs = ps.executeQuery();
			// Only the first row is used; a second row throws a plain Exception, and no row throws
			// NoModule4pdException. Both are thrown inside try, but only SQLException is caught,
			// so they reach the caller after finally has closed the resources.
			if (rs.next()) {
				result = new SerFVPD(Helper.getStringEmpty(rs.getString(1)),
					Helper.getStringEmpty(rs.getString(2)));
				logger.debug("query result: " + result);
				if (rs.next()) throw new Exception(
						"More than one Module to pd_id=" + pd_id + " found!");
			} else throw new NoModule4pdException("No Module to pd_id=" + pd_id + " found!");
		} catch (SQLException se) {
			logger.error("getPDData", se);
		} finally {
			close(con, ps, rs, false, IErfConnectionPool.DB_FVPD);
		}
		logger.debug("result = " + result);
		return result;
	}

	/**
	 * 	Get all operation for the given RouteName
	 *
	 * @param routeName RouteName
	 * @return SerializableOperList serializable object: resulting OperationList
	 */
	public SerializableOperList getOperationList(String routeName) {
		logger.debug("getOperationList of Route " + routeName);
		SerializableOperList listOperations = new SerializableOperList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			logger.debug("query = " + OPERATIONSFORROUTE_SEL + "\n" +
				" 1 = " + routeName);
			pstmt = con.prepareStatement(OPERATIONSFORROUTE_SEL);
			pstmt.setString(1, routeName);
			// OPERATIONSFORROUTE_SEL joins the route's operations with PD data, ordered by seq_no.
			// Column 2 (seq_no) becomes the sort number, column 5 (ope_name) is passed as pddesc
			// and column 7 (OP_NO) as operid; null values become "". The stored route id is the
			// routeName argument, not column 1.
			for(rs = pstmt.executeQuery(); rs.next();) {
				int sortnr = rs.getInt(2);
				String modpd_id = Helper.getStringEmpty(rs.getString(3));
				String pd = rs.getString(4);
				String pddesc =
					rs.getString(5) == null ? "" : rs.getString(5);
				String operid =
					rs.getString(7) == null ? "" : rs.getString(7);
				logger.debug("pd=" + pd + ", pddesc=" + pddesc + ", operid=" +
					operid);
				listOperations.add(routeName, modpd_id, pd, pddesc, operid, sortnr);
			}
		} catch (SQLException e) {
			logger.error("getOperationList of Route ", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
		}
		logger.debug("listOperations.size() = " + listOperations.size());
		return listOperations;
	}

    /**
     * Returns the module-level PD id (FRPOS1.PD_ID, column 4) of each operation on the main route
     * whose route-operation user data RouteOpAutomation equals VRNDM. The query matches each main
     * operation number against module number + '.' + module operation number, and only active
     * module definitions (STATE = 1) take part. Duplicate PD ids are not removed.
     */
    public List<String> getMainRouteOperationUDataVirtualRandomize(String mainPDID) {
        logger.debug("GET VIRTUAL RANDOMIZE PD IN ROUTE: " + mainPDID);
		List<String> listOperations = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			String queryString = " SELECT FRPOS.OPE_NO, PDS.MODULE_NO, FRPOS1.OPE_NO, FRPOS1.PD_ID, PDS.PD_ID, "+
                        " FRPOS.D_THESYSTEMKEY, ROPUD.D_SEQNO, ROPUD.NAME, ROPUD.VALUE "+
                        " FROM FRPF_POSLIST ROPS, FRPOS FRPOS, FRPF MPD, FRPF_PDLIST PDS, FRPF MPD1, FRPF_POSLIST POS1, FRPOS FRPOS1, FRPF MD, FRPOS_UDATA ROPUD "+
                        " WHERE ROPS.POS_OBJ = FRPOS.POS_OBJ "+
                        " AND ROPS.POS_OBJ_SH = FRPOS.POS_OBJ_SH "+
                        " AND MPD.D_THESYSTEMKEY = ROPS.D_THESYSTEMKEY "+
                        " AND MPD.PF_OBJ = FRPOS.PF_OBJ "+
                        " AND MPD.PD_LEVEL = 'Main_Ope' "+
                        " AND MPD.MAINPD_ID = ? "+
                        " AND ROPUD.D_THESYSTEMKEY = FRPOS.D_THESYSTEMKEY "+
                        " AND MPD1.D_THESYSTEMKEY = PDS.D_THESYSTEMKEY "+
                        " AND PDS.PD_ID = MD.MAINPD_ID "+
                        " AND POS1.POS_OBJ = FRPOS1.POS_OBJ "+
                        " AND POS1.D_THESYSTEMKEY = MD.D_THESYSTEMKEY "+
                        " AND MPD1.STATE = 1 "+
                        " AND MPD1.PD_LEVEL = 'Main_Mod' "+
                        " AND MD.PD_LEVEL = 'Module' "+
                        " AND MD.STATE = 1 "+
                        " AND MPD1.MAINPD_ID = MPD.MAINPD_ID "+
                        " AND FRPOS.OPE_NO = PDS.MODULE_NO || '.' || FRPOS1.OPE_NO "+
                        " AND ROPUD.NAME = 'RouteOpAutomation' "+
                        " AND ROPUD.VALUE = 'VRNDM'";
			logger.debug("query = " + queryString + "\n" +
				" 1 = " + mainPDID);
			pstmt = con.prepareStatement(queryString);
			pstmt.setString(1, mainPDID);
			for(rs = pstmt.executeQuery(); rs.next();) {
                String pd = rs.getString(4);
                logger.debug("pd=" + pd);
                listOperations.add(pd);
			}
		} catch (SQLException e) {
			logger.error("VIRTUAL RANDOMIZE PD SELECT FOR ROUTE:", e);
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
		}
        logger.debug("VIRTUAL RANDOMIZE PD SELECT FOR ROUTE size:" +listOperations.size());
		return listOperations;
	}






    /**
     * Maps 'PD_ID:MAINPD_ID' to the required carrier category of that operation, with ' ' when
     * none is set (NVL). mainpds and, when it is not blank, pds are comma-separated lists. The
     * outer join on OP_NO keeps operations that have no category row.
     */
    public Map<String, String> getCarrierCategoryOfPDSelected(String pds, String mainpds) {
        logger.debug("getCarrierCategoryOfPDSelected  IN ERF: " + mainpds);
        Map<String, String> pdCC = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);

            // The list is split on commas without trimming, so 'A, B' binds ' B' with its leading
            // space. An empty mainpds still gives one element, the empty string.
            ArrayList<String> mainPdsList = new ArrayList<String>(Arrays.asList(mainpds.split(",")));

            // one bind placeholder per MainPD id
            String mainPdsListIn = StringUtils.join(Collections.nCopies(mainPdsList.size(), "?"), ",");

            if (!Helper.isStrBlank(pds)) {
                ArrayList<String> pdList = new ArrayList<String>(Arrays.asList(pds.split(",")));

                // one bind placeholder per PD id
                String pdsListIn = StringUtils.join(Collections.nCopies(pdList.size(), "?"), ",");

                String query = " select DISTINCT  PO.PD_ID || ':' || PO.MAINPD_ID AS PD_MAINPD_ID,  NVL(CCOP.REQD_CAST_CTGRY,' ') AS CR_CTGRY_SEQ "
                        + "FROM FVPF_PO po, (SELECT  T.MAINPD_ID AS MPDID, OPS.D_SEQNO AS DSEQNO, OPS.D_KEY AS DKEY, POS.OPE_NO, POS.PHOTO_LAYER, POS.REQD_CAST_CTGRY "
                        + " FROM frpf t, frpf_poslist ops, frpos pos   "
                        + "\tWHERE T.STATE = 1     AND T.mainpd_id in (#MAIN-PD-IDS#)  "
                        + "\tand T.PD_LEVEL = 'Main_Ope'   \tand OPS.D_THESYSTEMKEY = T.D_THESYSTEMKEY   \tand OPS.POS_OBJ = POS.POS_OBJ     AND POS.PF_OBJ = T.PF_OBJ    AND POS.PF_OBJ_SH = T.PF_OBJ_SH) CCOP   "
                        + "WHERE PO.mainpd_id IN ( #MAIN-PD-IDS# )   AND PO.PD_ID IN (#PD-IDS#)   AND PO.OP_NO =  CCOP.OPE_NO (+) ";

                // replaceAll reads its target as a regex, but the markers contain no special
                // characters and the replacement only '?' and ',', so the substitution is literal.
                query = query.replaceAll("#MAIN-PD-IDS#", mainPdsListIn);
                query = query.replaceAll("#PD-IDS#", pdsListIn);

                pstmt = con.prepareStatement(query);
                // the MainPD list appears twice in the query, followed by the PD list
                int paramIndex = 1;
                // Binding order must follow the order of the placeholders in the text: the inner
                // subquery's IN list, then the outer PO.mainpd_id list, then the PD list. Example:
                // mainpds 'M1,M2' and pds 'P1' bind M1, M2, M1, M2, P1 as parameters 1 to 5.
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
                // Without PDs, the query drops the PD filter and returns every operation of the
                // listed MainPDs.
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
            // The same PD used at several operations of one route yields one key, and put keeps
            // the category read last.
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
     * Maps 'PD_ID:MAINPD_ID' to REQD_CAST_CTGRY for every operation of all MainPDs whose id starts
     * with specid; the query appends '%' to the bound value, so '%' or '_' inside specid also act
     * as wildcards. A missing category is stored as null, unlike getCarrierCategoryOfPDSelected,
     * which stores ' '.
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
     * Maps each listed tool id to the carrier categories of its ports, joined with commas. The
     * inner query groups by tool and value so each category appears once, LISTAGG joins them per
     * tool, and NVL turns a null value into ' '. The join between port and capability rows is an
     * inner join, so tools without such rows are missing from the map.
     */
    public Map<String, String> getCarrierCategoryOfToolsSelected(String tools) {
        logger.debug("getCarrierCategoryOf Tools Selected  IN ERF: " + tools);
        Map<String, String> toolCC = new HashMap<String, String>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
            logger.debug(
                    "query =  select EQP_ID, LISTAGG(NVL(VALUE,' '),',') within group (ORDER BY EQP_ID ASC) AS CCS  "
                            + "FROM (SELECT PC.VALUE, P.EQP_ID FROM   frport_castcap pc, frport p  where "
                            + "P.D_THESYSTEMKEY = PC.D_THESYSTEMKEY " + " and  P.EQP_ID IN ( #TOOLS-IDS# )  "
                            + "GROUP BY P.EQP_ID, PC.VALUE) GROUP BY EQP_ID " + "\n 1 = " + tools);
            // Split without trimming, as in getCarrierCategoryOfPDSelected; each element gets its
            // own placeholder and is bound in list order.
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
            while (rs.next()) {
                String eqp = rs.getString(1);
                String eqp_cc = rs.getString(2);
                // The outer GROUP BY returns one row per tool, so the append branch only runs if
                // the same EQP_ID comes back twice. It then joins both strings with a comma; for
                // example, 'A,B' and 'C' become 'A,B,C'.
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
     * Returns per PD id the tools of its recipes with their carrier categories (PD.getToolCC),
     * for the given comma separated PD ids. When comma separated MainPD ids are given, the PDs of
     * those routes are read instead, narrowed to the given PD ids when pds is not blank.
     */
    public Map<String, PD> getPerSpecToolsCC4PDs(String pds, String mainpds) {
        logger.debug("getPerSpecToolsCC4PDs IN ERF: " + pds + " / " + mainpds);
        Map<String, PD> pdToolsCC = new HashMap<String, PD>();
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPD);

            // A blank pds gives an empty list rather than [""]. In MainPD mode that turns the
            // Java-side PD filter below off.
            List<String> pdList = Helper.isStrBlank(pds) ? Collections.<String>emptyList()
                    : Arrays.asList(pds.split(","));
            String query;
            List<String> paramList;
            // PD mode: #PD-IDS# occurs once in the PD's own recipe branch and once in each of the
            // ProdSpec, ProdGrp and Technology unions, so the list is added four times in text
            // order. Example: 'P1,P2' binds P1, P2, P1, P2, P1, P2, P1, P2. The own-recipe branch
            // also drops tool A-DISPO and physical recipe MISSING-RECIPE; the three context unions
            // do not.
            if (Helper.isStrBlank(mainpds)) {
                // the PD list appears four times in the query
                query = PERSPEC_TOOLS_CC_AT_PD_SEL.replaceAll("#PD-IDS#",
                        StringUtils.join(Collections.nCopies(pdList.size(), "?"), ","));
                paramList = new ArrayList<String>();
                for (int i = 0; i < 4; i++) {
                    paramList.addAll(pdList);
                }
            } else {
                // the MainPD list appears twice in the query
                List<String> mainPdsList = Arrays.asList(mainpds.split(","));
                query = PERSPEC_TOOLS_CC_AT_MAINPD_SEL.replaceAll("#MAIN-PD-IDS#",
                        StringUtils.join(Collections.nCopies(mainPdsList.size(), "?"), ","));
                // MainPD mode binds the route list twice, once for the ROUTE.MAINPD_ID IN list of
                // each UNION branch; for example, 'R1' binds R1, R1.
                paramList = new ArrayList<String>(mainPdsList);
                paramList.addAll(mainPdsList);
            }
            logger.debug("query = " + query + "\n params = " + paramList);

            pstmt = con.prepareStatement(query);
            int paramIndex = 1;
            for (String param : paramList) {
                pstmt.setString(paramIndex++, param);
            }

            rs = pstmt.executeQuery();
            while (rs.next()) {
                String pdId = rs.getString("PD_ID");
                // In MainPD mode the query returns all PDs of the routes. When pds is also given,
                // rows of other PDs are dropped here rather than in SQL.
                if (!Helper.isStrBlank(mainpds) && !pdList.isEmpty() && !pdList.contains(pdId)) {
                    continue;
                }
                // One PD object per PD id collects its tools: getToolCC maps each EQP to the list
                // of its port carrier categories. Each distinct row adds one entry, so TOOL1 with
                // categories A and B gives TOOL1 -> [A, B]. A port without a category row
                // contributes ' ' (NVL in the query).
                PD pd = pdToolsCC.get(pdId);
                if (pd == null) {
                    pd = new PD();
                    pd.setNamePD(pdId);
                    pdToolsCC.put(pdId, pd);
                }
                String eqp = rs.getString("EQP");
                ArrayList<String> ccs = pd.getToolCC().get(eqp);
                if (ccs == null) {
                    ccs = new ArrayList<String>();
                    pd.getToolCC().put(eqp, ccs);
                }
                ccs.add(rs.getString("EQPCC"));
            }
        } catch (SQLException e) {
            logger.error("getPerSpecToolsCC4PDs PD SELECT FOR ERF:", e);
        } finally {
            this.close(con, pstmt, rs, false, IErfConnectionPool.DB_FRPD);
        }
        logger.debug("getPerSpecToolsCC4PDs PD SELECT FOR ERF size:" + pdToolsCC.size());
        return pdToolsCC;
    }

    /**
     * Route ids with flow_type Main from FVMAINPD, sorted; the vector is empty when none exist or
     * the query fails.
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
     * True when FVMAINPD has at least one row with the given mainpd_type and id; COUNT(*) always
     * returns one row. Despite its name, flowType is bound to the mainpd_type column. The result
     * is false when the query fails.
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
     * Distinct main PD ids of products that match the product value after
     * ErfListFilter.appendWildcard with '%'. Only main PDs with a RouteTechnology or
     * RouteProgramID user data value count. A null product returns an empty vector without a
     * query, and any Exception, not only SQLException, is logged and swallowed.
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
     * Finds the main PD version assigned to sProduct. Step one reads the product's main PD from
     * FRPRODSPEC (Draft or Complete products whose route has RouteTechnology or RouteProgramID
     * data). If that version is '##', step two asks V_MAINPD for the ACTIVE_MAINPD_ID of its
     * identifier. A null sMainPD returns new VersionedID(null) at once, and a blank sProduct
     * returns null.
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
                while (rslt.next()) {
                    // The first row read becomes the default version; each later distinct value
                    // only produces a warning and is skipped.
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
                // The '##' version moves to activeVersionMainPD and defaultVersion is reset, so a
                // failed or empty lookup returns null rather than the placeholder. Its
                // getIdentifier() is the value bound to MAINPD_ID.
                VersionedID activeVersionMainPD = defaultVersion;
                defaultVersion = null;
                try {
                    // A second connection is taken; the first was already handed back by the
                    // previous finally block.
                    con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
    
                    logger.debug("query = SELECT ACTIVE_MAINPD_ID FROM V_MAINPD WHERE MAINPD_ID = ?\n 1 = "
                            + activeVersionMainPD);
                    
                    pstmt = con.prepareStatement("SELECT ACTIVE_MAINPD_ID FROM V_MAINPD WHERE MAINPD_ID = ?");
                    pstmt.setString(1, activeVersionMainPD.getIdentifier());
                    rslt = pstmt.executeQuery();
                    boolean first = true;
                    // If several rows come back, the last one wins and every row after the first
                    // is logged as a warning.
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
     * Lists the wafers recorded in V_EXPERIMENT_HIST for one lot family, skipping rows with a
     * DELETE_TIME. TRIM(LEADING '0') strips all leading zeros from the alias in SQL, so '007'
     * becomes '7'; getWafersOfLotFamily strips only one zero in Java. Each row maps to one wafer
     * object, with MAINPD_ID as the source route and SUB_ROUTE_ID as the target route.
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
     * Turns a lot id into a family pattern by cutting at the first '.', then delegates. Example:
     * 'AB123.01' becomes 'AB123.%'. The lot id must contain a '.', because substring throws when
     * indexOf returns -1.
     */
    public SerSiViewExperimentPSMList getExpPSMListForLotFamily(String lotname, String erfid, int EXECUTED_FLAG) {
        String lotfamily = lotname.substring(0, lotname.indexOf("."));
        return getExpPSMListForLot(lotfamily + ".%", erfid, EXECUTED_FLAG);
    }

	


	/**
	 * Reads planned split/merge rows from V_EMS_PSM whose LOTFAMILY_ID matches the LIKE pattern
	 * lotname and whose EXECUTED_FLAG equals the given value, ordered by SPLIT_OPE_NO. A non-null
	 * erfid keeps only rows with exactly that ERF_ID; null keeps all rows. String columns go
	 * through Helper.getStringEmpty before each entry is built.
	 */
	public SerSiViewExperimentPSMList getExpPSMListForLot(String lotname, String erfid, int EXECUTED_FLAG)
	{
		logger.info("getExpPSMListForLot " + lotname 
				+ ", erfid=" + erfid
				+ "executedFlag " + EXECUTED_FLAG);
		SerSiViewExperimentPSMList result = new SerSiViewExperimentPSMList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try
		{
			String query  = 
					"SELECT "
					+" BRANCH_ID, ERF_ID, ERF_SPLIT_ID, EXECUTED_FLAG, EXECUTED_TIME,"
					+" FRPLSPLIT_KEY, JOIN_OPE_NO, LOTFAMILY_ID, MERGE_OPE_NO,"
					+" ORIG_MAINPD_ID, ORIG_OPE_NO, SPLIT_MAINPD_ID, SPLIT_OPE_NO,"
					+" UPDATE_TIME FROM V_EMS_PSM WHERE LOTFAMILY_ID like ? AND EXECUTED_FLAG = ?"
					+" ORDER BY SPLIT_OPE_NO";
			logger.debug("query = " + query + " 1 = " + lotname + ", 2=" + EXECUTED_FLAG);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_EMS_PSM);
			pstmt = con.prepareStatement(query);
			// lotname is a LIKE pattern; getExpPSMListForLotFamily passes 'family.%', and a plain
			// lot id matches only that exact family id.
			pstmt.setString(1, lotname);
			pstmt.setInt(2, EXECUTED_FLAG);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				SerSiViewExperimentPSM psm;
				psm = new SerSiViewExperimentPSM.Builder()
						.lotFamilyId(Helper.getStringEmpty(rs.getString("LOTFAMILY_ID")))
						.erfId(Helper.getStringEmpty(rs.getString("ERF_ID")))
						.erfSplitId(Helper.getStringEmpty(rs.getString("ERF_SPLIT_ID")))
						.originalMainPDId(Helper.getStringEmpty(rs.getString("ORIG_MAINPD_ID")))
						.originalOpeNo(Helper.getStringEmpty(rs.getString("ORIG_OPE_NO")))
						.splitMainPDId(Helper.getStringEmpty(rs.getString("SPLIT_MAINPD_ID")))
						.splitOpeNo(Helper.getStringEmpty(rs.getString("SPLIT_OPE_NO")))
						.mergeOpeNo(Helper.getStringEmpty(rs.getString("MERGE_OPE_NO")))
						.joinOpeNo(Helper.getStringEmpty(rs.getString("JOIN_OPE_NO")))
						.branchId(Helper.getStringEmpty(rs.getString("BRANCH_ID")))
						.executedFlag(rs.getInt("EXECUTED_FLAG"))
						.executedTime(rs.getTimestamp("EXECUTED_TIME"))
						.updateTime(rs.getTimestamp("UPDATE_TIME"))
						.build();
				
				// The erfid filter runs in Java after the query, so rows of other ERFs are still
				// read and built before they are dropped; the comparison is an exact,
				// case-sensitive equals.
				if(erfid != null)
				{
					if(psm.getErfId().equals(erfid))
						result.add(psm);
				}
				else
					result.add(psm);
			}
		}
		catch(SQLException e)
		{
			logger.error("getExpPSMListForLot ", e);

		}
		finally
		{
			close(con, pstmt, rs, false, IErfConnectionPool.DB_V_EMS_PSM);
		}
		logger.debug("result=" + result);
		return result;
	}
	
	/**
	 * Maps rows the same way as getExpPSMListForLot, but selects by exact ERF_ID in SQL and does
	 * not filter by lot family. On an SQLException the list read so far is returned, and finally
	 * still closes the resources.
	 */
	public SerSiViewExperimentPSMList getExpPSMListBySpecId(String specId, int executedFlag) {
		String methodName = "getExpPSMListBySpecId";
		logger.info(methodName + " specId: " + specId + ", executedFlag: " + executedFlag);
		SerSiViewExperimentPSMList result = new SerSiViewExperimentPSMList();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String query =
				  "SELECT "
				+ " LOTFAMILY_ID, ERF_ID, ERF_SPLIT_ID,"
				+ " ORIG_MAINPD_ID, ORIG_OPE_NO,"
				+ " SPLIT_MAINPD_ID,  SPLIT_OPE_NO, JOIN_OPE_NO,"
				+ " MERGE_OPE_NO, EXECUTED_FLAG, EXECUTED_TIME,"
				+ " UPDATE_TIME, BRANCH_ID"
				+ " FROM V_EMS_PSM WHERE ERF_ID = ? AND EXECUTED_FLAG = ?"
				+ " ORDER BY SPLIT_OPE_NO";
		try {
			// The connection is taken from the DB_V_EMS_PSM pool and given back under the same key in
			// the finally block below.
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_EMS_PSM);
			logger.debug(methodName + ": query=" + query + "\n"
						   + "specId=" + specId + "\n"
						   + "executedFlag=" + executedFlag);
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, specId);
			pstmt.setInt(2, executedFlag);
			rs = pstmt.executeQuery();
			
			while(rs.next()) {
				SerSiViewExperimentPSM psm = new SerSiViewExperimentPSM.Builder()
						.lotFamilyId(Helper.getStringEmpty(rs.getString("LOTFAMILY_ID")))
						.erfId(Helper.getStringEmpty(rs.getString("ERF_ID")))
						.erfSplitId(Helper.getStringEmpty(rs.getString("ERF_SPLIT_ID")))
						.originalMainPDId(Helper.getStringEmpty(rs.getString("ORIG_MAINPD_ID")))
						.originalOpeNo(Helper.getStringEmpty(rs.getString("ORIG_OPE_NO")))
						.splitMainPDId(Helper.getStringEmpty(rs.getString("SPLIT_MAINPD_ID")))
						.splitOpeNo(Helper.getStringEmpty(rs.getString("SPLIT_OPE_NO")))
						.mergeOpeNo(Helper.getStringEmpty(rs.getString("MERGE_OPE_NO")))
						.joinOpeNo(Helper.getStringEmpty(rs.getString("JOIN_OPE_NO")))
						.branchId(Helper.getStringEmpty(rs.getString("BRANCH_ID")))
						.executedFlag(rs.getInt("EXECUTED_FLAG"))
						.executedTime(rs.getTimestamp("EXECUTED_TIME"))
						.updateTime(rs.getTimestamp("UPDATE_TIME"))
						.build();
				result.add(psm);
			}
		} catch (SQLException e) {
			logger.error(methodName, e);
			return result;
		} finally {
			// This close variant takes methodName as well, with the same pool key that served
			// dequeueConnection.
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_EMS_PSM);
		}
		return result;
	}
	
	
	/**
	 * Maps wafer alias to wafer id for every lot of the family, inactive lots included. The
	 * pattern cuts at the last '.', so 'AB123.01' gives 'AB123.%'; with no '.', or a '.' at index
	 * 0, the id is used unchanged and LIKE matches only that text. One leading '0' is removed, so
	 * '07' becomes '7' and '007' becomes '07'. Rows with an empty alias or wafer id are skipped,
	 * and a repeated alias overwrites the earlier id.
	 */
	public Hashtable<String, String> getWaferIdsOfLotFamily(String lotid) 
	{
		logger.debug("getWafersOfLotFamily " + lotid);
		int idx_punkt = lotid.lastIndexOf(".", lotid.length());
		String lotfamily = idx_punkt > 0 ? lotid.substring(0,idx_punkt)+".%": lotid;
		Hashtable<String, String> result = new Hashtable<String, String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try
		{
			String query = "select ALIAS_WAFER_NAME , WAFER_ID FROM V_WAFERS_OF_LOT WHERE LOT_ID like ?";
			logger.debug("query = " + query + ", 1 = " + lotfamily);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_WAFERSOFLOT);
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, lotfamily);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String aliaswafername = Helper.getStringEmpty(rs.getString(1));
				if(aliaswafername != null && aliaswafername.length() > 0)
				{
					if(aliaswafername.substring(0,1).equals("0"))
						aliaswafername = aliaswafername.substring(1);
					String waferid = Helper.getStringEmpty(rs.getString(2));
					logger.debug("getWafersOfLotFamily " + aliaswafername+ " " + waferid);
					if(waferid != null && waferid.length() > 0)
							result.put(aliaswafername,waferid);
				}
			}
		}
		catch(SQLException e)
		{
			logger.error("getWafersOfLotFamily ", e);
		}
		finally
		{
			close(con, pstmt, rs, false, IErfConnectionPool.DB_WAFERSOFLOT);
		}
		logger.debug("result=" + result);
		return result;
	}
	
	
	/**
	 * Lists the wafers of the family's active lots whose alias is not null, sorted by alias. The
	 * pattern is the text before the last '.' plus '.%', so 'AB123.01' gives 'AB123.%', and an id
	 * without '.' also gets '.%' appended, so 'AB123' gives 'AB123.%'. The LOT_PD column is stored
	 * as the lot's operation number.
	 */
	public List<WaferOfLot> getWafersOfLotFamily(String lotFamilyId) 
	{
		logger.debug("getWafersOfLot " + lotFamilyId);
		List<WaferOfLot> result = new ArrayList<WaferOfLot>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String query = 
				"SELECT LOT_ID, LOT_STATE, LOT_TYPE, LOT_MAINPD, LOT_PD, WAFER_ID, ALIAS_WAFER_NAME"
				+ " FROM V_WAFERS_OF_LOT WHERE LOT_ID like ? AND LOT_STATE = 'ACTIVE'"
				+ " AND ALIAS_WAFER_NAME IS NOT NULL"
				+ " ORDER BY ALIAS_WAFER_NAME";
		String lotFamilyParameter = lotFamilyId.contains(".") ? lotFamilyId.substring(0, lotFamilyId.lastIndexOf(".")) : lotFamilyId;
		lotFamilyParameter = lotFamilyParameter + ".%";
		try
		{
			logger.debug("query = " + query + ", 1 = " + lotFamilyParameter);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_WAFERSOFLOT);
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, lotFamilyParameter);
			rs = pstmt.executeQuery();
			while (rs.next())
			{
				String waferAliasName = rs.getString("ALIAS_WAFER_NAME");
				// The SQL excludes null aliases, so the alias is never null here. Only a single
				// leading '0' is dropped.
				if (waferAliasName.startsWith("0")) {
					waferAliasName = waferAliasName.substring(1);
				}
				WaferOfLot wafer = new WaferOfLot.Builder()
						.waferAliasName(waferAliasName)
						.lotId(rs.getString("LOT_ID"))
						.lotState(rs.getString("LOT_STATE"))
						.lotType(rs.getString("LOT_TYPE"))
						.lotMainPD(rs.getString("LOT_MAINPD"))
						.lotOpeNo(rs.getString("LOT_PD"))
						.waferId(rs.getString("WAFER_ID")).build();
				result.add(wafer);
			}
		}
		catch(SQLException e)
		{
			logger.error("getWafersOfLot", e);
		}
		finally
		{
			close(con, pstmt, rs, false, IErfConnectionPool.DB_WAFERSOFLOT);
		}
		logger.debug("result=" + result);
		return result;
	}

	/**
	 * Returns the value of one named script parameter of a lot from V_EMS_SCRIPT_PARAM. The result
	 * is "" when the query runs but finds nothing, the last value when several rows match, and
	 * null only when getting the connection, preparing or executing fails.
	 */
	public String getScriptParam4Lot(String lotid,String name)
	{
		String methodname = "getScriptParam4Lot ";
		logger.info(methodname + "lotid=" + lotid);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String result = null;
		try
		{
			String query = "select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?";
			logger.debug("query = " + query + ", 1 = " + lotid + ", 2 = " + name);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_EMSSCRIPTPAR);
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, lotid);
			pstmt.setString(2, name);
			rs = pstmt.executeQuery();
			result = "";
			while (rs.next())
			{
				result = Helper.getStringEmpty(rs.getString(1));
			}
		}
		catch(SQLException e)
		{
			logger.error(methodname, e);
		}
		finally
		{
			close(con, pstmt, rs, false, IErfConnectionPool.DB_EMSSCRIPTPAR);
		}
		logger.debug("result=" + result);
		return result;
	}

	public String getScriptParamPPCDForLot(String lotid)
	{
		return getScriptParam4Lot(lotid,txParamValue.m_sScriptParamPPCD);
	}


	/**
	 * Collects all script parameters of a lot as a map from name to value. Rows with an empty name
	 * are skipped, and a repeated name keeps its last value. Unlike the single-value lookup, an
	 * SQLException is logged and rethrown as a plain Exception with a fixed message and no cause
	 * attached.
	 */
	public HashMap<String, String> getEMSScriptParamsForLot(String lotid) throws Exception {
		logger.info("getEMSScriptParamsForLot lotid=" + lotid);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String name = null;
		String value = null;
		HashMap<String, String> myRes = new HashMap<String, String>(4);
		boolean paramExist = false;
		try {
			String query = "select name,value from V_EMS_SCRIPT_PARAM where lot_id=?";
			logger.debug("query = " + query + ", 1 = " + lotid);
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_EMSSCRIPTPAR);
			pstmt = con.prepareStatement(query);
			pstmt.setString(1, lotid);
			rs = pstmt.executeQuery();
			name = "";
			while( rs.next() ) {
				name = Helper.getStringEmpty(rs.getString(1));
				value = Helper.getStringEmpty(rs.getString(2));
				if(!Helper.isStrEmpty(name)) {
					// paramExist only changes the log text: the first parameter is logged with a
					// trailing comma, later ones without one.
					logger.debug(name + "=" + value + ((paramExist)?"":","));
					myRes.put(name, value);
					paramExist = true;
				}
			}
		} catch (SQLException e) {
			logger.error("getEMSScriptParamsForLot ", e);
			throw new Exception("Database error during reading Scriptparameter for lot.");
		} finally {
			close(con, pstmt, rs, false, IErfConnectionPool.DB_EMSSCRIPTPAR);
		}	
		return myRes;
	}

	public String getScriptParamErfIdForLot(String lotid)
	{
		return getScriptParam4Lot(lotid,txParamValue.m_sScriptParamERFID);
	}

    /**
     * True when ERFBRANCH_SEL finds the id as a route with flow type Sub and type Branch, and the
     * returned id is not empty. With several rows, the last one decides; a failed query gives
     * false.
     */
    public boolean hasErfChildBranch(String childbranch)
    {
        logger.info("hasErfChildBranch childbranch=" + childbranch);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        boolean result = false;
        try
        {
            String query = ERFBRANCH_SEL;
            logger.debug("query = " + query + ", 1 = " + childbranch);
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVMAINPD);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, childbranch);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                result = Helper.getStringEmpty(rs.getString(1)).length() > 0;
            }
        }
        catch (SQLException e)
        {
            logger.error("hasErfChildBranch ", e);

        }
        finally
        {
            close(con, pstmt, rs, false, IErfConnectionPool.DB_FVMAINPD);
        }
        logger.debug("result=" + result);
        return result;
    }

    /**
     * True when at least one position on mainpd that branches into childbranch has exactly
     * oper_split as its operation number and oper_join as its return operation. The comparison is
     * a case-sensitive String.equals after getStringEmpty, so a null oper_split or oper_join never
     * matches. A failed query gives false.
     */
    public boolean checkErfChildBranchSplitJoin(String mainpd,String childbranch,String oper_split,String oper_join)
    {
        logger.info("checkErfChildBranchSplitJoin mainpd="+mainpd+", childbranch=" + childbranch+", oper_split="+oper_split+", oper_join="+oper_join);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        boolean result = false;
        try
        {
            String query = ERFBRANCH_SPLITJOIN_SEL;
            logger.debug("query = " + query + ", 1 = " + mainpd +", 2 = " + childbranch);
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVMAINPD);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, mainpd);
            pstmt.setString(2, childbranch);
            rs = pstmt.executeQuery();
            while (rs.next())
            {
                String split=Helper.getStringEmpty(rs.getString(1));
                String join=Helper.getStringEmpty(rs.getString(2));
                if( split.equals(oper_split) && join.equals(oper_join) )
                    result = true;
            }
        }
        catch (SQLException e)
        {
            logger.error("checkErfChildBranchSplitJoin ", e);

        }
        finally
        {
            close(con, pstmt, rs, false, IErfConnectionPool.DB_FVMAINPD);
        }
        logger.debug("result=" + result);
        return result;
    }

	/**
	 * Reads product id, main PD, state and product group for one product spec, using only the
	 * first row. Returns null when no row exists or the query fails.
	 */
	public SerFRProdSpec getProduct(String product_id) {
		
		logger.info("getProduct product_id=" + product_id);
		SerFRProdSpec result=null;
		Connection con=null;
		PreparedStatement ps=null;
		ResultSet rs=null;
		try {
			con= m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPRODSPEC);
			logger.debug("query=" + FRPRODSPEC_SEL + "\n"
							 + "product_id="+product_id);
			ps=con.prepareStatement(FRPRODSPEC_SEL);
			ps.setString(1, product_id);
			rs=ps.executeQuery();
			if(rs.next()){
				 result = new SerFRProdSpec.Builder()
				 	.prodSpecId(Helper.getStringEmpty(rs.getString( 1)))
					.mainPDId(  Helper.getStringEmpty(rs.getString( 2)))
					.state(	    Helper.getStringEmpty(rs.getString( 3)))
					.prodGrp(   Helper.getStringEmpty(rs.getString( 4)))
				 	.build();
				
					logger.debug("query result: " + result);
			}
		}
		catch (SQLException se) {
			logger.error("getProduct", se);
		}
		finally {
			close(con,ps,rs,false,IErfConnectionPool.DB_FRPRODSPEC);
		}
		logger.debug("result = " + result);
		
		return result;
	}

	/**
     * Gets the names of all active lots of the lot family of the given lotname.
     * 
     * @param lotname
     *            the lotname
     * @return the active lots of the lot family
     */
	public String[] getActiveLotsOfLotFamily(String lotname) {
		String methodName = "getActiveLotsOfLotFamily";
        logger.info(methodName + ": lotname=" + lotname);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
		String sQuery = FRLOT_LOTNAMESOFFAMILY_SEL;
		// The family pattern keeps the text before the first '.', so 'AB123.01.02' gives
		// 'AB123.%'. The lot name must contain a '.', otherwise substring throws. Only lots in
		// state ACTIVE are returned.
		String sLotFamilyName = lotname.substring(0,lotname.indexOf('.'))+".%";
		Vector<String> result = new Vector<String>();
		try
        {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
			logger.debug(methodName + ": sQuery="	+ sQuery + "\n"
							+ " sLotFamilyName=" + sLotFamilyName);

            pstmt = con.prepareStatement(FRLOT_LOTNAMESOFFAMILY_SEL);
            pstmt.setString(1, sLotFamilyName);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
            	result.add(rs.getString(1));
            }
        }
        catch(SQLException e)
        {
        	logger.error(methodName + ": ", e);

        }
        finally
        {
        	close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
        }
        if(logger.isDebugEnabled())
            logger.debug(methodName + ": result=" + Helper.vector2String(result, ","));      
		// toArray with an array of the right size fills that same array and returns it.
		String[] sarr = new String[result.size()];
        return result.toArray(sarr);       
    }


	/**
     * Gets the chamber list of the equipment.
     * 
     * @param eqpId
     *            the equipment-ID
     * @return the procrscs
     */
	
	public String[] getChamber(String eqpId) {
		String methodName = "getChamber";
        logger.info(methodName + ": eqpId=" + eqpId);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
		String sQuery = CHAMBER_SEL;
		List<String> result = new ArrayList<String>();
		try
        {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPRCRSC);
			logger.debug(methodName + ": sQuery="	+ sQuery + "\n"
							+ " eqpId=" + eqpId);

            pstmt = con.prepareStatement(CHAMBER_SEL);
            pstmt.setString(1, eqpId);
            rs = pstmt.executeQuery();

            while(rs.next())
            {
            	result.add(rs.getString(1));
            }
        }
        catch(SQLException e)
        {
        	logger.error(methodName + ": ", e);

        }
        finally
        {
        	close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRPRCRSC);
        }
		// The array is sized once and used for both the debug log and the return value; each
		// toArray call fills it with the same contents.
		String[] sarr = new String[result.size()];
        if(logger.isDebugEnabled())
            logger.debug(methodName + ": result=" + Helper.objArray2String(result.toArray(sarr)));      
		
        return result.toArray(sarr);       
    }
	
	





	/**
	 * Reads the operations of all lot routes of one ERF. The pattern erfid || '-%-' || '%' || '.%'
	 * matches, for example, 'ERF1-X-AB.01', and rows come ordered by route, seq_no and tool.
	 * extractLotName gives each route its lot name, and lots missing from a non-null lotnameList
	 * are skipped. Consecutive rows with the same seq_no form one operation with several tools.
	 */
	public PDListSVMM_Splits getMMData(String erfid, List<String> lotnameList) {
		String methodName = "getMMData";
		logger.info("getSMData erfid2=" + erfid);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// The (+) outer joins keep operations that have no tool, recipe or OperationReportingType
		// user data; those columns then read as null.
		String sQuery = new StringBuilder()
				.append("Select a.MainPD_ID MainPD, a.seq_no, a.PD_ID \"Operation ID\", a.OP_NO \"Oper No\", b.recipe_id \"Recipe\", c.Eqp_id \"Tool Id\", d.UD_VALUE \"UData Value\" ")
				.append("From fvpf_po a,  v_pd b, fvpd_eqp c, ")
				.append("(select pd_id, ud_value from V_OPERPD_UDATA where ud_name = 'OperationReportingType') d ")
				.append("Where a.mainpd_id like ?")
				.append(" || '-%-' || '")
				.append("%")
				.append("' || '.%' ")
				.append("And a.pd_id=c.pd_id (+) and a.pd_id=b.pd_id (+) and a.pd_id=d.pd_id(+)")
				.append("order by a.mainpd_id, a.seq_no, c.Eqp_id")
				.toString();

		PDListSVMM_Splits result = new PDListSVMM_Splits();

		String nameMainPD = null;
		String lotname = null;
		String actLotname = null;
		PDListSVMM pdlistLot = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			logger.debug(methodName + ": sQuery=" + sQuery);

			pstmt = con.prepareStatement(sQuery);
			// erfid is bound as the pattern prefix, so any '%' or '_' inside it act as LIKE
			// wildcards.
			pstmt.setString(1, erfid);
			rs = pstmt.executeQuery();

			int actSeqno = -1;
			PDSV_MM pd = null;
			while (rs.next()) {

				nameMainPD = rs.getString("MainPD");
				// extractLotName takes the two characters before the last three; for example,
				// 'ERF1-X-AB.01' gives 'AB'.
				lotname = extractLotName(nameMainPD);
				if (lotname == null) {
					logger.warn(methodName + ": " + "MainPD" + " does not contain lotname!!!");
					continue;
				}
				// A change of lot name starts a new PDListSVMM and resets actSeqno, so a seq_no
				// from the previous lot cannot be taken for another tool of the same operation. A
				// lot name that comes back after another lot's rows gets a second list.
				if (!lotname.equals(actLotname)) {
					// change lot
					if ((lotnameList != null) && !lotnameList.contains(lotname)) {
						// not in considered lots
						continue;
					}
					// set up for new lot
					actLotname = lotname;
					pdlistLot = new PDListSVMM(lotname);
					result.add(pdlistLot);
					actSeqno = -1;
				}
				if ((lotnameList != null) && !lotnameList.contains(actLotname)) {
					continue;
				}

				// Every row overwrites the list's main PD name, so a lot with several matching
				// routes keeps the last one in sort order.
				pdlistLot.setNameMainPD_SV(nameMainPD);
				// The ORDER BY makes rows of one operation arrive together, sharing seq_no: the
				// first row creates the PDSV_MM, and the following ones only add their tool id.
				// Example: rows (10, TOOL_A) and (10, TOOL_B) give one operation with both tools.
				if (actSeqno == rs.getInt("seq_no")) {
					// pd exist already append tool id
					pd.appendToolId(rs.getString("Tool Id"));
				} else {
					// append PD to List
					pd = new PDSV_MM(rs.getString("Operation ID"),
							rs.getString("Oper No"),
							rs.getString("Tool Id"),
							Helper.getStringEmpty(rs.getString("Recipe")),
							rs.getInt("seq_no"));
					// extractAutomationType maps the OperationReportingType user data to AUTO-3 or
					// NO AUTO-3; null user data from the outer join gives AUTO-3.
					pd.setAutomationType(extractAutomationType(rs.getString("UData Value")));
					pdlistLot.add(pd);
					actSeqno = pd.getSVSortNr();
				}
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(methodName + ": result=" + result.toString());
		}
		return result;
	}
	
	
	/**
	 * checks the MM routes of an ERF for branches that conflict with the defined branch type
	 * @param erfid
	 * @param isDynamic true -> the ERF is defined with a dynamic branch, so static branches are reported;
	 *                  false -> dynamic branches are reported
	 * @return one message per conflicting branch found
	 */
	public List<String> checkMM4DynamicBranch(String erfid,boolean isDynamic) {
		String methodName = "checkMM4DynamicBranch";
		logger.info("checkMM4DynamicBranch erfid=" + erfid);

		
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// The dynamic case uses UNION ALL. The first part finds branches attached at a position of
		// an active main route (MPD.STATE = 1), with split and join operation. The second part
		// finds branch routes not attached to any position. In both parts LOT_NAME is the two
		// characters after the first '-' found from position 7 of the branch id. The static case
		// simply lists routes with the searched flag.
		String sQuery = (isDynamic ? 

					"SELECT MPD.MAINPD_ID, SUBP.BRANCH_MAINPD_ID, SUBSTR(SUBP.BRANCH_MAINPD_ID, INSTR(SUBP.BRANCH_MAINPD_ID,'-',7)+1,2) AS LOT_NAME, "
				+ "POS.OPE_NO AS SPLIT_OPER_NO,SUBP.RTN_OPE_NO AS JOIN_OPER_NO, BRPD.DYNAMIC_ROUTE_FLAG "
				+ "FROM FRPOS POS, FRPOS_SUBPF SUBP,"
				+ "FRPF_POSLIST POSL, FRPF MPD, FRPD BRPD "
				+ "WHERE SUBP.BRANCH_MAINPD_ID LIKE ? "
				+ "AND SUBP.D_THESYSTEMKEY = POS.D_THESYSTEMKEY "
				+ "AND POSL.POS_OBJ = POS.POS_OBJ "
				+ "AND MPD.D_THESYSTEMKEY = POSL.D_THESYSTEMKEY "
				+ "AND MPD.STATE = 1 "
				+ "AND BRPD.PD_LEVEL = 'Main' "
				+ "AND BRPD.PD_ID = SUBP.BRANCH_MAINPD_ID "
				+ "AND BRPD.DYNAMIC_ROUTE_FLAG = ?  "
				+ "UNION ALL  "
				+ "SELECT '' AS MAINPD_ID, BRPD.MAINPD_ID, SUBSTR(BRPD.MAINPD_ID,  INSTR(BRPD.MAINPD_ID,'-',7)+1,2) AS LOT_NAME,  "
				+ "'' AS SPLIT_OPER_NO,'' AS JOIN_OPER_NO, BRPD.DYNAMIC_ROUTE_FLAG  "
			    + "FROM  FVMAINPD BRPD  "
				+ "WHERE BRPD.MAINPD_ID LIKE  ? "
				+ " AND BRPD.FLOW_TYPE = 'Sub'  "
				+ "AND BRPD.MAINPD_TYPE = 'Branch'  "
				+ "AND BRPD.DYNAMIC_ROUTE_FLAG = ?  "
				+ "AND (SELECT COUNT(*) FROM FRPOS_SUBPF SUBP where SUBP.BRANCH_MAINPD_ID = BRPD.MAINPD_ID) = 0 "
				
				: "select * from FVMAINPD t where t.MAINPD_ID like ? and t.DYNAMIC_ROUTE_FLAG = ?");
		
				
		List<String> result = new ArrayList<String>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRPOS);
			logger.debug(methodName + ": sQuery=" + sQuery);

			pstmt = con.prepareStatement(sQuery);
			// Parameter 2 is the flag being searched: 0 (static) when the ERF is dynamic, 1 when
			// it is static. The dynamic query repeats the pattern and flag 0 for its second part
			// as parameters 3 and 4.
			pstmt.setString(1, erfid + "%");
			pstmt.setInt(2, isDynamic ? 0 : 1);
			if (isDynamic) {
				pstmt.setString(3, erfid + "%");
				pstmt.setInt(4, 0);
			}
			
			
			rs = pstmt.executeQuery();

			String dynamicBrCheckMsg = "";
			if (isDynamic) {
				dynamicBrCheckMsg = 
						"ERF [%s] is defined to have a dynamic branch \n but a static branch [%s] on lot [%s] was found on main route [%s] at branch point [%s]  and join point [%s]";
				
				String dynamicBrCheckMsg_1 = "ERF [%s] is defined to have a dynamic branch \n but a static branch [%s] on lot [%s] was found. Sub process not attached "
						+ "to Main Route.";
				
				while (rs.next()) {

					String mainRoute = rs.getString("MAINPD_ID");
					String branchRoute = rs.getString("BRANCH_MAINPD_ID");
					String lotName = rs.getString("LOT_NAME");
					String splitOperNo = rs.getString("SPLIT_OPER_NO");
					String joinOperNo = rs.getString("JOIN_OPER_NO");

					// Rows from the second UNION part carry an empty MAINPD_ID, which may be read
					// back as null. Both null and blank values select the 'not attached to main
					// route' message.
					if (mainRoute != null && mainRoute.trim().length() > 0) {
						result.add(String.format(dynamicBrCheckMsg, erfid, branchRoute, lotName, mainRoute, splitOperNo, joinOperNo));
					} else {
						result.add(String.format(dynamicBrCheckMsg_1, erfid, branchRoute, lotName));
					}
					
				}
			} else {
				dynamicBrCheckMsg = 
						"ERF [%s] is defined to have a static branch \n but a dynamic branch [%s] was found in Siview.";
				
				while (rs.next()) {
					String mainRoute = rs.getString("MAINPD_ID");
					result.add(String.format(dynamicBrCheckMsg, erfid, mainRoute));
				}
			}
		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRPOS);
		}
		
		

		if (logger.isDebugEnabled()) {
			logger.debug(methodName + ": result=" + result.toString());
		}
		return result;
	}

	/**
	 * Splits a comma-separated user data value and drops blank items and the flags +A and -A,
	 * compared trimmed and case-insensitively. The remaining items are joined again with ',', each
	 * keeping its own spacing. Example: 'X, -A,Y' becomes 'X,Y', and 'B, +a' becomes 'B'. An empty
	 * input gives "".
	 */
	public static String removeAutomationType(String dbUData) {
		String result = "";
		boolean first = true;
		for (String param : Helper.getStringEmpty(dbUData).split(",")) {
			if (Helper.isStrBlank(param) || param.trim().equalsIgnoreCase("-A") || param.trim().equalsIgnoreCase("+A")) {
				continue;
			}
			if (first) {
				first = false;
			} else {
				result += ",";
			}
			result += param;
		}
		return result;
	}

	/**
	 * removes the automation flags from a user data value and appends "-A" when the automation type is "NO AUTO-3"
	 *
	 * @param dbUData user data value from the database
	 * @param automationType automation type to store
	 * @return value suitable for the database
	 */
	public static String injectAutomationType(String dbUData, String automationType) {
		String result = removeAutomationType(dbUData);
		String type = Helper.getStringEmpty(automationType);
		if (type.equals("NO AUTO-3")) {
			// A comma is added only when the cleaned value is not blank and does not already end
			// with one. Example: 'X,Y' with NO AUTO-3 gives 'X,Y,-A', an empty value gives '-A',
			// and any other automation type returns the cleaned value unchanged.
			if ((!result.trim().endsWith(",")) && (!Helper.isStrBlank(result))) {
				result = result + ",";
			}
			result += "-A";
		}
		return result;
	}

	/**
	 * Counterpart of injectAutomationType. It returns NO AUTO-3 when any trimmed comma-separated
	 * item equals -A, ignoring case, and AUTO-3 otherwise, including for null or empty input. '+A'
	 * is not looked at, so 'X,+A' also gives AUTO-3.
	 */
	public static String extractAutomationType(String dbUData) {
		if (Helper.isStrEmpty(dbUData)) {
			return "AUTO-3";
		}
		for (String param : dbUData.split(",")) {
			if (param.trim().equalsIgnoreCase("-A")) {
				return "NO AUTO-3";
			}
		}
		return "AUTO-3";
	}

	// ###########################################################################

	/**
	 * the lot name is made of the two characters in front of the last three characters of nameMainPD
	 *
	 * @param nameMainPD
	 * @return lot name, null if nameMainPD is null
	 */
	protected static String extractLotName(String nameMainPD) {
		if (nameMainPD == null)
			return null;
		// Example: 'ERF1-X-AB.01' has length 12, so begin is 7 and end is 9, giving 'AB'. Names
		// must be at least five characters long, otherwise substring throws.
		int endIdx = nameMainPD.length() - 3;
		int beginIndex = nameMainPD.length() - 5;
		String res = nameMainPD.substring(beginIndex, endIdx);

		return res;
	}

// ###########################################################################		
	public PDListSVMM getMMDataForLot(String erfid, String lotname) {
		String methodName = "getMMDataForLot";
		logger.info(methodName + ": erfid2=" + erfid + " lotname=" + lotname);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// Single-lot version of getMMData. The pattern is erfid || '-%-' || lotname || '.%', with
		// both values bound, so 'ERF1' and 'AB' match 'ERF1-X-AB.01'. All matching routes fill one
		// list, whose main PD name ends up as the last route read. The recipe is stored as read,
		// without the getStringEmpty applied in getMMData.
		String sQuery = "Select a.MainPD_ID MainPD, a.seq_no, a.PD_ID \"Operation ID\", a.OP_NO \"Oper No\", b.recipe_id \"Recipe\", c.Eqp_id \"Tool Id\", d.UD_VALUE \"UData Value\" "
				+ "From fvpf_po a,  v_pd b, fvpd_eqp c, "
				+ "(select pd_id, ud_value from V_OPERPD_UDATA where ud_name = 'OperationReportingType') d "
				+ "Where a.mainpd_id like ?"
				+ " || '-%-' || "
				+ "?"
				+ " || '.%' "
				+ "And a.pd_id=c.pd_id (+) and a.pd_id=b.pd_id (+) and a.pd_id=d.pd_id(+)order by a.mainpd_id, a.seq_no, c.Eqp_id";

		PDListSVMM result = new PDListSVMM(lotname);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			logger.debug(methodName + ": sQuery=" + sQuery);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, erfid);
			pstmt.setString(2, lotname);
			rs = pstmt.executeQuery();

			int actSeqno = -1;
			PDSV_MM pd = null;
			while (rs.next()) {
				result.setNameMainPD_SV(rs.getString("MainPD"));
				// Same grouping rule as getMMData: consecutive rows with an equal seq_no form one
				// operation whose tool ids are appended.
				if (actSeqno == rs.getInt("seq_no")) {
					// pd exist already append tool id
					pd.appendToolId(rs.getString("Tool Id"));
				} else {
					// append PD to List
					pd = new PDSV_MM(rs.getString("Operation ID"), rs.getString("Oper No"), rs.getString("Tool Id"), rs.getString("Recipe"),
							rs.getInt("seq_no"));
					pd.setAutomationType(extractAutomationType(rs.getString("UData Value")));
					result.add(pd);
					actSeqno = pd.getSVSortNr();
				}
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FVPF_PO);
		}
		if (logger.isDebugEnabled()) {
			logger.debug(methodName + ": result=" + result.toString());
		}
		return result;
	}

// ###########################################################################	
	/*
	 * get all Tools defined in a pd.
	 * 
	 * @param namePD_SV PD_ID of a pd
	 * @return Vector<String> alle registrierten Tools
	 */

	public Vector<String> getTool4PDAll(String namePD_SV) {
		String methodName = "getTool4PDAll";
		logger.info(methodName + ": namePD_SV=" + namePD_SV);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// Distinct tools of the PD over all recipe levels, sorted in descending order.
		String sQuery = "select distinct(eqp_id) from V_RECIPE_EMS_CHECK where PD_ID=? order by eqp_id desc";

		Vector<String> result = new Vector<String>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "namePD_SV=" + namePD_SV);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, namePD_SV);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
			// On an SQLException the exception text is added to the vector, so the returned list
			// then holds that text as its last element. getTool4PD, getToolsAll and
			// getToolsNonScheduled do the same.
			result.add(e.toString());
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}

		return result;
	}

// ###########################################################################	
	/*
	 * get all Tools defined in a pd for a product.
	 * 
	 * @param namePD_SV PD_ID of a pd
	 * @param productID product id
	 * @param productGroup product group
	 * @param technology Technology
	 * @return Vector<String> alle registrierten Tools
	 */

	public Vector<String> getTool4PD(String namePD_SV, String productID, String productGroup, String technology) {

		String methodName = "getTool4PD";
		logger.debug(methodName + ": namePD_SV=" + namePD_SV);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// Tools whose recipe for the PD is defined at product, product group or technology level
		// for the given ids. AND binds tighter than OR, so each RECIPE_LEVEL is paired with its
		// own id; productID P1, for example, only matches rows with level ProdSpec and id P1.
		// Sorted in descending order.
		String sQuery = "select distinct(eqp_id) from V_RECIPE_EMS_CHECK where PD_ID=? and ("
				+ "RECIPE_LEVEL='ProdSpec' and RECIPE_LEVEL_ID=? or RECIPE_LEVEL='ProdGrp' and RECIPE_LEVEL_ID=? or RECIPE_LEVEL='Technology' and RECIPE_LEVEL_ID=?"
				+ ") order by eqp_id desc";

		Vector<String> result = new Vector<String>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "namePD_SV=" + namePD_SV + ", productID=" + productID + ", productGroup=" + productGroup
					+ ", technology=" + technology);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, namePD_SV);
			pstmt.setString(2, productID);
			pstmt.setString(3, productGroup);
			pstmt.setString(4, technology);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
			result.add(e.toString());
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}

		return result;

	}

// ###########################################################################	
	/*
	 * get all Tools from V_RECIPE_EMS_CHECK.
	 * 
	 * @return Vector<String> alle registrierten Tools
	 */
	public Vector<String> getToolsAll() {
		String methodName = "getToolsAll";
		logger.info(methodName);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// All distinct tools in V_RECIPE_EMS_CHECK, sorted in descending order, with the same
		// error handling as getTool4PDAll.
		String sQuery = "select distinct(eqp_id) from V_RECIPE_EMS_CHECK order by eqp_id desc";

		Vector<String> result = new Vector<String>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery);

			pstmt = con.prepareStatement(sQuery);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
			result.add(e.toString());
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}

		return result;
	}

// ###########################################################################	
	/*
	 * get all non scheduled Tools (E10 = 'NST') from T_TOOL.
	 * 
	 * @return Vector<String> alle nicht eingeplanten Tools
	 */
	public Vector<String> getToolsNonScheduled() {
		String methodName = "getToolsNonScheduled";
		logger.info(methodName);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "Select EQP_ID from T_TOOL where E10 = 'NST' order by eqp_id desc";
		Vector<String> result = new Vector<String>();

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_T_TOOL);
			logger.debug(methodName + ": sQuery=" + sQuery);

			pstmt = con.prepareStatement(sQuery);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
			result.add(e.toString());
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_T_TOOL);
		}

		return result;
	}

// ###########################################################################	
	/*
	 * get the Toolgroup (eqp_type) of a tool from frEqp
	 * returns null if the supplied eqp_id is not in frEqp
	 * @return Toolgroup
	 */

	public String getToolGroupOfTool(String oneTool) {
		String methodName = "getToolGroupOfTool";
		logger.info(methodName + " " + oneTool);

		// Null returns null without a query. Otherwise the id is trimmed before binding, and the
		// first eqp_type found is returned, or null when the tool is unknown or the query fails.
		if (oneTool == null)
			return null;

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select eqp_type from frEqp where eqp_id=?";

		String res = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "oneTool=" + oneTool);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, oneTool.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				res = rs.getString(1);
			}

		} catch (SQLException e) {
			logger.error(methodName + " got no Toolgroup:\n" + " eqp_id=" + oneTool + ", " + "query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
		}

		logger.debug(methodName + ": eqp_id=" + oneTool + " --> eqp_type=" + res);
		return res;
	}

// ###########################################################################	
	/*
	 * checks if toolgroup is valid
	 * 
	 * @return true if frEqp holds at least one tool of this toolgroup
	 */
	private boolean existToolGroup(String toolGroup) {
		String methodName = "existToolGroup";
		logger.info(methodName + " " + toolGroup);

		// An empty group name returns false without a query. res stays -1 when the query fails, so
		// a failure counts the same as a group with no tools; the name is trimmed before binding.
		if (Helper.isStrEmpty(toolGroup)) {
			return false;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select count(*) from frEqp where eqp_type=?";

		int res = -1;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "toolGroup=" + toolGroup);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, toolGroup.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				res = rs.getInt(1);
			}

		} catch (SQLException e) {
			logger.error(methodName + " got no Toolgroup:\n" + " eqp_id=" + toolGroup + ", " + "query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
		}

		logger.debug(methodName + ": eqp_type=" + toolGroup + " --> records=" + res);
		return (res > 0);
	}

// ###########################################################################	
	/*
	 * get Toolgroups for the supplied Tools. used to get the toolgroup for the supplied list.
	 * 
	 * @param allToolsList tools to look up
	 * @return Toolgroup -> comma separated tools of the supplied list; tools without a toolgroup are stored under NOT_FOUND
	 */

	public Hashtable<String, String> getToolGroups(String[] allToolsList) {
		final String NOTFOUND = "NOT_FOUND";
		logger.info("getToolGroups");

		if (allToolsList == null)
			return null;

		Hashtable<String, String> allRes = new Hashtable<String, String>();

		for (int i = 0; i < allToolsList.length; i++) {
			String oneRes = null;
			String oneTool = allToolsList[i];
			if ((oneTool == null) || (oneTool.length() == 0)) {
				continue;
			}

			// Each entry is resolved in this order: as a tool id (its eqp_type), then as a group
			// name as given, then as an upper-cased group name, else NOT_FOUND. Example: 'tg1',
			// where only 'TG1' is a group, is filed under 'TG1'. An entry can cost up to three
			// queries. A null array returns null, and null or empty entries are skipped.
			oneRes = getToolGroupOfTool(oneTool);
			if (Helper.isStrEmpty(oneRes)) {
				// check if oneTool is a valid toolGroup
				if (existToolGroup(oneTool)) {
					oneRes = oneTool;
				} else if (existToolGroup(oneTool.toUpperCase())) {
					oneRes = oneTool.toUpperCase();
				} else {
					oneRes = NOTFOUND;
				}
			}
			// Entries of one group are joined with ',\n', so T1 and T2 in group G give G ->
			// 'T1,\nT2'. The original entry text, untrimmed, is what gets stored.
			String theAssociatedTools = allRes.get(oneRes);
			if (theAssociatedTools != null) {
				theAssociatedTools += ",\n" + oneTool;
				allRes.put(oneRes, theAssociatedTools);
			} else {
				allRes.put(oneRes, oneTool);
			}
		}

		return allRes;
	}




	/**
	 * Returns true if tool/toolgroup provided as <code>fieldValue</code> is a
	 * batch tool, else false
	 * 
	 * @param fieldValue equipment id or equipment type to look up
	 * @param whichField "TOOLGROUP" to look up by equipment type, otherwise
	 *            the lookup is by equipment id.
	 * 
	 * @return true if is a batch tool/toolgroup
	 */
	public boolean isBatchTool(String fieldValue, String whichField) {
		String res = null;
		String sQuery = null;
		final String methodName = "isBatchTool";
		logger.info(methodName);

		if (Helper.isStrEmpty(fieldValue)) {
			return false;
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		// Only the first FREQP row is checked; for a tool group this is whichever tool of that
		// type the database returns first. The value is trimmed before binding.
		if ("TOOLGROUP".equals(whichField)) {
			sQuery = "Select MLTRCP_CAPA from FREQP where EQP_TYPE = ?";
		} else {
			sQuery = "Select MLTRCP_CAPA from FREQP where EQP_ID = ?";
		}
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n"
					+ "fieldValue=" + fieldValue);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, fieldValue.trim());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				res = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\n+field="
					+ whichField + ", eqp_type/epq_id=" + fieldValue
					+ ", query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
		}
		logger.debug(methodName + "field=" + whichField + ", eqp_type/epq_id="
				+ fieldValue + " --> MLTRCP_CAPA=" + res);
		// MLTRCP_CAPA must equal Batch, ignoring case; null, any other value or a failed query
		// give false.
		return res != null && res.equalsIgnoreCase("Batch");
	}

	/**
	 * @return the recipe parameters of the given logical recipe for all
	 *         equipments. Returns an empty list if
	 *         <code>logicalRecipeId</code> is blank or no elements found.
	 */
	public RecipeRelationLogEqpParList getRecipeParameterList(
			String logicalRecipeId) {

		final String methodName = "getRecipeParameterList";
		logger.info(methodName + " " + logicalRecipeId);

		RecipeRelationLogEqpParList result = new RecipeRelationLogEqpParList();

		if (StringUtils.isBlank(logicalRecipeId)) {
			logger.debug(methodName + ": missing parameter logicalRecipeId");
			return result;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "SELECT m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name, p.rparm_default, p.use_current_value "
				+ "FROM v_mrcp_eqp m, v_lrcp_mrcp_para p "
				+ "WHERE m.recipe_id = p.recipe_id and p.lc_recipe_id = ? "
				+ "ORDER BY p.lc_recipe_id";
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "entity="
					+ logicalRecipeId);
			pstmt = con.prepareStatement(sQuery);
			// The id is trimmed before binding. The result is not narrowed to one equipment, so
			// every tool that hosts a machine recipe of this logical recipe contributes its
			// parameters.
			pstmt.setString(1, logicalRecipeId.trim());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Columns are, in order: equipment, logical recipe, machine recipe, parameter
				// name, default value, and the use_current_value flag read with getBoolean. Each
				// element is handed to insertOrUptdate.
				RecipeRelationLogEqpPar element = new RecipeRelationLogEqpPar(
						rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getString(5), rs.getBoolean(6));
				result.insertOrUptdate(element);

			}
		} catch (SQLException e) {
			String err = ":Database Error during getting logical Recipes (ERSAuto) ";

			logger.error(methodName + err + "for:\n+entity=" + logicalRecipeId
					+ "\n query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);

		}

		logger.info(methodName + "entity=" + logicalRecipeId + ", res="
				+ result);
		return result;

	}

	/**
	 * get Recipe parameters for ERSAuto mode (ERSRecipeName and
	 * ERSModuleList) for all eqps given by <code>entity</code> parameter.
	 * 
	 * @param entity equipment ids to search for, separated by ", " or new
	 *            lines.
	 * @param logicalRecipe (optional) Logical recipe, or null to search all
	 *            logical recipes not starting with 'e'.
	 * 
	 * @return recipe-relation-eqp-par-list, in which each object belongs to
	 *         the ERSRecipeName or ERSModuleList parameter. Empty list will be
	 *         returned, if <code>entity</code> is null or empty
	 * @throws Exception on a database error
	 * 
	 */
	public RecipeRelationLogEqpParList getERSAutoRecipes(String entity,
			String logicalRecipe) throws Exception {
		logger.info("getERSAutoRecipes entity: " + entity
				+ ", logicalRecipe: " + logicalRecipe);
		RecipeRelationLogEqpParList result = new RecipeRelationLogEqpParList();
		RecipeRelationLogEqpPar element = null;
		if (Helper.isStrEmpty(entity)) {
			return result;
		}

		String logRecipeParam = null;

		// Without a logical recipe, the filter covers every logical recipe not starting with 'e',
		// and no parameter is bound. With one, LC_RECIPE_ID=? takes its trimmed value as parameter
		// 1.
		if (logicalRecipe == null) {
			logRecipeParam = "LC_RECIPE_ID not like 'e%' and";
		} else {
			logRecipeParam = "LC_RECIPE_ID=? and";
		}

		StringBuilder eqpPara = new StringBuilder();
		// Newlines become ', ' before splitting on ', ', so 'T1\nT2, T3' gives T1, T2 and T3,
		// while 'T1,T2' without a space stays one item. Each id is trimmed, its single quotes are
		// doubled, and it is wrapped in quotes, so the IN list holds SQL literals rather than bind
		// values.
		String[] entities = entity.replaceAll("\n", ", ").split(", ");
		for (String eqp : entities) {
			if (!Helper.isStrEmpty(eqp))
				eqpPara.append("'").append(eqp.trim().replace("'", "''")).append("',");
		}

		// substring drops the trailing comma; for example, T1 and T2 give {1} = 'T1','T2' with
		// each id quoted.
		String[] optionalPara = new String[] { logRecipeParam,
				eqpPara.substring(0, eqpPara.length() - 1) };

		// MessageFormat needs the doubled quotes around ERSRecipeName and ERSModuleList to emit
		// single quotes. The equipment literals come in through {1} as arguments, so MessageFormat
		// leaves their quotes untouched.
		MessageFormat queryTemplate = new MessageFormat(
				"select m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name, p.rparm_default, p.use_current_flag from v_mrcp_eqp m, "
						+ "v_lrcp_mrcp_para p where {0} eqp_id IN ({1}) "
						+ "and m.recipe_id = p.recipe_id and "
						+ "(RParm_name=''ERSRecipeName'' or RParm_name=''ERSModuleList'') order by p.lc_recipe_id");

		String sQuery = queryTemplate.format(optionalPara);

		final String methodName = "getERSAutoRecipes";

		logger.info(methodName);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "entity="
					+ entity);

			pstmt = con.prepareStatement(sQuery);
			if (logicalRecipe != null) {
				pstmt.setString(1, logicalRecipe.trim());
			}
			rs = pstmt.executeQuery();

			while (rs.next()) {
				element = new RecipeRelationLogEqpPar(rs.getString(1),
						rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getBoolean(6));
				result.insertOrUptdate(element);

			}
		} catch (SQLException e) {
			String err = ":Database Error during getting logical Recipes (ERSAuto) ";

			logger.error(methodName + err + "for:\n+entity=" + entity
					+ "\n query=" + sQuery, e);

			// Unlike most methods here, a database error is rethrown as Exception with the cause
			// attached; finally closes the resources before the exception leaves the method.
			throw new Exception(err, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);

		}

		// with a logical recipe, add its equipment-specific ERS parameters
		if (logicalRecipe != null) {
			// The equipment-specific settings (SSET tables) of the logical recipe add
			// ERSRecipeName and ERSModuleList entries for the requested tools. The lookup uses the
			// split items as they are, without trimming, and each parameter goes through
			// insertOrUptdate like the rows from the query.
			Map<String, RecipeSetting> eqpSpecificSettings = getLogicalRecipeSettings(
					logicalRecipe, false);
			if (eqpSpecificSettings != null) {
				for (String eqp : entities) {
					RecipeSetting setting = eqpSpecificSettings.get(eqp);
					if (setting != null) {
						for (RecipeParameter p : setting.getRecipeParameter()) {
							// Use only ERSRecipeName and ERSModuleList
							if (!"ERSRecipeName".equals(p.getName())
									&& !"ERSModuleList".equals(p.getName()))
								continue;

							element = new RecipeRelationLogEqpPar(
									eqp,
									logicalRecipe,
									setting.getEquipmentRecipe(),
									p.getName(),
									p.getValue(),
									p.isUseCurrentValue()
								);
							result.insertOrUptdate(element);
						}
					}
				}
			}
		}

		logger.info(methodName + "entity=" + entity + ", res=" + result);
		return result;

	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machines. The empty result means that no entity from the input list
	 * provides the ERSRecipe parameter, or that an SQL error occurred. The
	 * result list contains only entities that have the ERSRecipe parameter.
	 * 
	 * @throws IllegalArgumentException is thrown when number of list entities
	 *             exceeds permitted limit (1000)
	 * 
	 * @param entities containing entities to check for ERSAuto recipe (one or
	 *            more) machines' representations
	 * @return the entities that have the ERSRecipe parameter
	 * 
	 */
	public List<String> filterEQPsERSAuto(List<String> entities)
			throws IllegalArgumentException {
		List<String> resultVec = new Vector<String>();

		String sQuery = " select distinct( m.eqp_id ) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where m.eqp_id in (";
		final String methodName = "filterEQPsERSAuto";
		String para = null;

		logger.info(methodName
				+ " Entities size: "
				+ (entities != null ? entities.size() : "null"));

		if (entities == null || entities.size() == 0) {
			logger.debug(methodName + " ends - input list was empty.");
			return resultVec;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// collection2quotedStr inlines the ids as quoted literals. The result is the sorted subset
		// of tools that have any machine recipe with an ERSRecipeName parameter.
		para = collection2quotedStr(entities);
		sQuery = sQuery.concat(para);
		sQuery = sQuery
				.concat(") and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName') order by m.eqp_id");

		logger.debug(methodName + ": sQuery=" + sQuery);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);

			pstmt = con.prepareStatement(sQuery);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				resultVec.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// An SQLException with vendor error code 1795 becomes an IllegalArgumentException
			// carrying the 'more than 1000' message. Any other error is only logged, and the list
			// read so far is returned.
			if (e.getErrorCode() == 1795) {
				throw new IllegalArgumentException(
						"The number of elements in entity list is too much\n(more than 1000).",
						e);
			} else {
				logger.error(methodName + ": Error during filtering entities"
						+ " for ERSAuto " + "for:\n" + "entities=" + entities
						+ "\n query=" + sQuery, e);
			}
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "entities=" + entities + ", res="
				+ resultVec);
		return resultVec;
	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machines. The empty result means that no logical recipe from the input
	 * list has the ERSRecipe parameter on the given machines, or that an SQL
	 * error occurred. The result list contains strings from list
	 * <code>logicalRecipes</code> that have ERSRecipe parameter.
	 * 
	 * @throws IllegalArgumentException is thrown when number of list entities
	 *             exceeds permitted limit (1000)
	 * @param logicalRecipes logical recipes to check (an empty list is
	 *            returned if <code>null</code> or empty)
	 * @param entities list (one or more) containing machines' representations
	 * @return list with logical recipes that satisfy following criteria -
	 *         machine that can host those recipe have ERSAuto parameters of
	 *         given machine/tool group.
	 * 
	 */
	public List<String> getRecipesWithERSParams(List<String> logicalRecipes,
			List<String> entities) {
		List<String> resultVec = new ArrayList<String>();

		String sQuery = " select distinct( p.lc_recipe_id) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where p.lc_recipe_id in (";
		final String methodName = "getRecipesWithERSParams";
		String para = null;

		logger.info(methodName
				+ " "
				+ MessageFormat
						.format("logicalRecipies size: {0}, entities size: {1}",
								logicalRecipes != null ? logicalRecipes.size()
										: "null", entities != null ? entities
										.size() : null));

		if (logicalRecipes == null || logicalRecipes.isEmpty()) {
			logger.debug(methodName + " ends - input list was empty.");
			return resultVec;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// logical recipes
		para = collection2quotedStr(logicalRecipes);
		// Both lists are inlined as quoted literals. Example: recipes ['R1'] and tools ['T1','T2']
		// give "p.lc_recipe_id in ('R1') and m.eqp_id in ('T1','T2')". DISTINCT removes duplicate
		// recipe ids.
		sQuery = sQuery.concat(para);
		sQuery = sQuery.concat(") and m.eqp_id in (");
		// entities
		para = collection2quotedStr(entities);
		sQuery = sQuery.concat(para);
		sQuery = sQuery
				.concat(") and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName')");

		logger.debug(methodName + ": sQuery=" + sQuery);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			pstmt = con.prepareStatement(sQuery);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				resultVec.add(rs.getString(1));
			}
		} catch (SQLException e) {
			if (e.getErrorCode() == 1795) {
				throw new IllegalArgumentException(
						"The number of elements in list is too much\n(more than 1000).",
						e);
			} else {
				logger.error(methodName + ": Error during filtering "
						+ "logicalRecipes for ERSAuto " + "for:\n"
						+ "logicalRecipes=" + logicalRecipes + "\n query="
						+ sQuery, e);
			}
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "logicalRecipes=" + logicalRecipes + ", res="
				+ resultVec);
		return resultVec;
	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machine. The result is the logical recipe if it has the ERSRecipe
	 * parameter for the given eqp, or null if it has none, the logical recipe
	 * is blank or an SQL error occurred.
	 * 
	 * @param logicalRecipe recipe to be checked
	 * @param entity to be checked.
	 * @return the logical recipe or null
	 * 
	 */
	public String getRecipeWithERSParamsSingle(String logicalRecipe,
			String entity) {
		String sQuery = " select distinct( p.lc_recipe_id) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where p.lc_recipe_id=? and m.eqp_id=?"
				+ " and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName')";
		final String methodName = "getRecipeSingleWithERSParams";
		String res = null;
		logger.info(methodName + " logicalRecipe: " + logicalRecipe
				+ ", entity: " + entity);
		if (Helper.isStrBlank(logicalRecipe)) {
			logger.debug(methodName + " ends - input recipe was empty.");
			return null;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		logger.debug(methodName + ": sQuery=" + sQuery + ", logicalRecipe="
				+ logicalRecipe + ", entity=" + entity);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, logicalRecipe.trim());
			// Both values are trimmed before binding, so entity must not be null when a logical
			// recipe is given.
			pstmt.setString(2, entity.trim());

			rs = pstmt.executeQuery();
			// read data--if there are some, it should be only one record.
			if (rs.next()) {
				res = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(methodName
					+ ": Error during filtering logicalRecipe for ERSAuto "
					+ "for:\n" + "logicalRecipe=" + logicalRecipe + " entity="
					+ entity + "\n query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "logicalRecipe=" + logicalRecipe
				+ " entity=" + entity + " res=" + res);
		return res;
	}

	/**
	 * Joins the trimmed elements as comma separated SQL string literals.
	 */
	private String collection2quotedStr(Collection<String> list) {
		StringBuilder sbPara = new StringBuilder();
		for (String elem : list) {
			sbPara.append("'");
			// Doubling single quotes keeps a value like O'K inside its literal as 'O''K'. Example:
			// [' A ', 'B'] gives 'A','B', with each item quoted.
			sbPara.append(elem.trim().replace("'", "''"));
			sbPara.append("'");
			sbPara.append(",");
		}
		// Removes the final comma. The list must not be empty, since delete(-1, 0) on an empty
		// builder throws.
		sbPara.delete(sbPara.length() - 1, sbPara.length());
		String para = sbPara.toString();
		return para;
	}

	/**
	 * Method returns Machine Recipes of a logical recipe on a tool using the
	 * V_LRCP_MRCP and V_MRCP_EQP views.
	 * 
	 * @param logicalRecipe
	 * @param toolId
	 * @return List of SiViewMachineRecipe (recipe namespace, physical recipe,
	 *         equipment)
	 */
	public List<SiViewMachineRecipe> getMachineRecipe(String logicalRecipe,
			String toolId) {
		final String methodName = "getMachineRecipe";
		logger.info(methodName + " logicalRecipe: " + logicalRecipe
				+ ", toolId: " + toolId);

		List<SiViewMachineRecipe> result = new ArrayList<SiViewMachineRecipe>();

		if (Helper.isStrEmpty(logicalRecipe) || Helper.isStrEmpty(toolId)) {
			return result;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "SELECT DISTINCT " + "m.RECIPE_ID, "
				+ "m.RECIPE_NAMESPACE_ID, " + "m.PHYSICAL_RECIPE_ID, "
				+ "m.EQP_ID "
				+ "FROM V_LRCP_MRCP l "
				+ "JOIN V_MRCP_EQP m ON l.RECIPE_ID = m.RECIPE_ID "
				+ "WHERE l.LC_RECIPE_ID = ? " + "AND m.EQP_ID = ?";
		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n"
							+ "logicalRecipe=" + logicalRecipe + ", toolId="
							+ toolId);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, logicalRecipe.trim());
			pstmt.setString(2, toolId.trim());
			rs = pstmt.executeQuery();

			// RECIPE_ID (column 1) only takes part in DISTINCT and is not stored; each element
			// keeps namespace, physical recipe and equipment. Empty inputs return an empty list
			// without a query, and both values are trimmed.
			while (rs.next()) {
				SiViewMachineRecipe siViewMachineRecipe = new SiViewMachineRecipe.Builder()
						.recipeNamespace(rs.getString(2))
						.recipeName(rs.getString(3))
						.equipment(rs.getString(4)).build();
				result.add(siViewMachineRecipe);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\n" + "logicalRecipe="
					+ logicalRecipe + ", toolId=" + toolId + ", query="
					+ sQuery, e);

		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * Method looks up a Machine Recipe in FRMRCP.
	 * 
	 * @param machineRecipe
	 * @return Property RECIPE_ID, empty if not found
	 */
	public Properties getMachineRecipe(String machineRecipe) {

		final String methodName = "getMachineRecipe";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe);

		Properties res = new Properties();
		if (Helper.isStrEmpty(machineRecipe)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select distinct RECIPE_ID"
				+ " FROM FRMRCP WHERE RECIPE_ID"
				+ " = ?";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("machineRecipe=").append(machineRecipe).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// The key is the column name that the result set metadata reports for column 1,
				// and the value is the recipe id found. A missing recipe gives an empty Properties
				// object plus a warning.
				res.put(rs.getMetaData().getColumnName(1), rs.getString(1));
			} else {
				logger.warn(methodName + " got no record for:\t" + "machineRecipe="
						+ machineRecipe + ", query=" + sQuery);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.info(methodName + ",ErfSqlMDSMainData:getMachineRecipe res=" + res);

		return res;
	}

	/**
	 * Method looks up a Machine Recipe assigned to a tool in FRMRCP and
	 * FRMRCP_EQP.
	 * 
	 * @param machineRecipe
	 * @param toolId
	 * @return Property RECIPE_ID, empty if not found
	 */
	public Properties getMachineRecipeByMREqp(String machineRecipe,
			String toolId) {

		final String methodName = "getMachineRecipeByMREqp";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe + ":TOOLID="
				+ toolId);

		Properties res = new Properties();

		if (Helper.isStrEmpty(machineRecipe) || Helper.isStrEmpty(toolId)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select distinct MR.RECIPE_ID " +
				"  FROM FRMRCP MR, FRMRCP_EQP MRE " + "WHERE "
				+ "MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND "
				+ "RECIPE_ID" + " = ? and " + "EQP_ID"
				+ " = ?";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("logicalRecipe=").append(machineRecipe)
					.append(", toolId=").append(toolId).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			pstmt.setString(2, toolId.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// Keyed the same way as getMachineRecipe. isMachineRecipeToolIdsExistsInSiview
				// tests the key RECIPE_ID and compares its value with the requested recipe,
				// ignoring case.
				res.put(rs.getMetaData().getColumnName(1), rs.getString(1));
			} else {
				logger.warn(methodName + " got no record for:\t" + "machineRecipe="
						+ machineRecipe + ", toolId=" + toolId + ", query="
						+ sQuery);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", toolId=" + toolId + ", query="
					+ sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + res);

		return res;
	}

	/**
	 * Method returns List of EqpId for the Machine Recipe.
	 * 
	 * @param machineRecipe
	 * @return List
	 */
	public List<String> getEqpsByMachineRecipe(String machineRecipe) {

		// methodName reuses the text getMachineRecipeByMREqp, so the log lines of both methods
		// carry that label.
		final String methodName = "getMachineRecipeByMREqp";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe);

		List<String> res = new ArrayList<>();
		if (Helper.isStrEmpty(machineRecipe)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select distinct EQP_ID " +
				"  FROM FRMRCP MR, FRMRCP_EQP MRE " + "WHERE "
				+ "MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND "
				+ "RECIPE_ID" + " = ? ";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("logicalRecipe=").append(machineRecipe).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				res.add(rs.getString(1));
			}
			
			if (res.isEmpty()) {
				logger.warn(methodName + " got no eqps for:\t" + "machineRecipe="
						+ machineRecipe + ", query=" + sQuery);
			}

		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + res);

		return res;
	}




// Database lookups for recipes, equipment, product details, process holds and main process definitions.
    /**
     * V_RECIPE, selectCriteria must be one of "Logical Recipe", "Machine Recipe",
     * "PD"
     */
    public List<String> getPerSpecTools(String selectValue, String selectCriteria) {
        String methodName = "getPerSpecTools";
        logger.info(methodName);
        List<String> res = new ArrayList<>(10);
        String sQuery = null;
        // selectCriteria is compared with equals and must not be null. Logical Recipe walks
        // logical recipe, DSET, machine recipe and equipment; Machine Recipe starts at the machine
        // recipe id; PD uses V_RECIPE_EMS_CHECK.
        if (selectCriteria.equals("Logical Recipe")) {
            sQuery = "select distinct(MRE.EQP_ID) from FRLRCP LR, " //
                    + "FRLRCP_DSET LRD, " //
                    + "FRMRCP MR, " //
                    + "FRMRCP_EQP MRE " //
                    + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                    + "and LRD.RECIPE_ID = MR.RECIPE_ID and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                    + "and LR.LCRECIPE_ID=? order by MRE.EQP_ID";
        } else if (selectCriteria.equals("Machine Recipe")) {
            sQuery = "select distinct(MRE.EQP_ID) from FRLRCP LR, " //
                    + "FRLRCP_DSET LRD, " //
                    + "FRMRCP MR, " //
                    + "FRMRCP_EQP MRE " //
                    + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                    + "and LRD.RECIPE_ID = MR.RECIPE_ID and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                    + "and MR.RECIPE_ID=? order by MRE.EQP_ID";
        } else if (selectCriteria.equals("PD")) {
            sQuery = "select distinct EQP_ID  from V_RECIPE_EMS_CHECK where PD_ID = ? order by EQP_ID";
        } else {
            // nothing to do...
            logger.warn(methodName + ": unsupported selectCriteria: " + selectCriteria);
            return res;
        }

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + ", selectValue=" + selectValue);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, selectValue);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res.add(rs.getString(1)); // EQP_ID
            }

            // A query that finds nothing returns the single element NOT_FOUND, so a successful
            // call never yields an empty list. After an SQLException the list stays empty.
            if (res.isEmpty()) {
                res.add("NOT_FOUND");
            }
        } catch (SQLException e) {
            logger.error(methodName + ": value=" + selectValue + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    /**
     * Returns the DEPARTMENT_LETTER of the given department code: NOT_FOUND when no row exists,
     * null when the query fails, otherwise the value of the first row.
     */
    public String getModuleLetter(String modulName) {
        String methodName = "getModuleLetter";
        logger.info(methodName + " " + modulName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select " //
                + "DEPARTMENT_LETTER " //
                + "from V_DEPARTMENT " //
                + "where CODE_ID=?";

        String res = null;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_DEPARTMENT);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "modulName=" + modulName);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, modulName);
            rs = pstmt.executeQuery();

            if (!rs.next()) {
                res = "NOT_FOUND";
            } else {
                res = rs.getString(1); // DEPARTMENT_LETTER
            }
        } catch (SQLException e) {
            logger.error(methodName + ": modulName=" + modulName + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_DEPARTMENT);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    /**
     * Maps each tool able to run the logical recipe to a machine recipe id, walking FRLRCP,
     * FRLRCP_DSET, FRMRCP and FRMRCP_EQP. A tool with several machine recipes keeps the one read
     * last; rows are sorted by tool only, so the order among recipes of one tool decides which one
     * that is.
     */
    public Map<String, String> getEqpAndRecipeByLogRecipe(String logicalRecipeAndVersion) {
        String methodName = "getEqpAndRecipeByLogRecipe";
        logger.info(methodName + " " + logicalRecipeAndVersion);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select " //
                + "MRE.EQP_ID, MR.RECIPE_ID from FRLRCP LR, FRLRCP_DSET LRD, " //
                + "FRMRCP MR, FRMRCP_EQP MRE " //
                + "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " //
                + "and LRD.RECIPE_ID = MR.RECIPE_ID " //
                + "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " //
                + "and LR.LCRECIPE_ID = ? order BY MRE.EQP_ID";

        Map<String, String> ret = new HashMap<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, logicalRecipeAndVersion);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                ret.put(rs.getString("EQP_ID"), rs.getString("RECIPE_ID"));
            }
        } catch (SQLException e) {
            logger.error(methodName + ": logicalRecipeAndVersion=" + logicalRecipeAndVersion //
                    + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }

        logger.debug(methodName + ", res=" + ret);
        return ret;
    }

    public Vector<String> getEQPs4Recipe(String logicalRecipeAndVersion) {
        // The tool ids are the key set of getEqpAndRecipeByLogRecipe, copied into a Vector in
        // HashMap iteration order, which is not sorted.
        return new Vector<String> (getEqpAndRecipeByLogRecipe(logicalRecipeAndVersion).keySet());
    }

    /**
     * Builds one RecipeCheckElement per (machine recipe, tool) row of the logical recipe, ordered
     * by namespace, physical recipe, version and tool. modulName only names the list and appears
     * in error logs.
     */
    public RecipeCheckList getMESRecipes(String logicalRecipeAndVersion, String modulName) {
        String methodName = "getMESRecipes";
        logger.info(methodName + " logicalRecipeAndVersion: " + logicalRecipeAndVersion + ", modulName: " + modulName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select MRE.EQP_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID " //
                + "from FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE" //
                + " where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY" //
                + " and LRD.RECIPE_ID = MR.RECIPE_ID" //
                + " and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY" //
                + " and LR.LCRECIPE_ID = ?" //
                + " order by MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID, MRE.EQP_ID";

        RecipeCheckList res = new RecipeCheckList(modulName);

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, logicalRecipeAndVersion);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                RecipeCheckElement element = new RecipeCheckElement();
                element.setRequestedToolId(rs.getString(1));
                element.setRecipeNamespace(rs.getString(2));
                element.setMachineRecipe(rs.getString(3));
                element.setMachineRecipeVersion(rs.getString(4));
                res.addElement(element);
            }
        } catch (SQLException e) {
            logger.error(methodName + ": modulName=" + modulName + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    /**
     * Prefix search: '%' is appended to the input, so 'LR_ETCH' matches both 'LR_ETCH.01' and
     * 'LR_ETCH2'. The result is sorted by id.
     */
    public List<String> getLogicalRecipes(String logicalRecipeAndVersion) {
        String methodName = "getLogicalRecipes";
        logger.info(methodName + " " + logicalRecipeAndVersion);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select distinct LR.LCRECIPE_ID LOGICAL_RECIPE " //
                + "from FRLRCP LR where LR.LCRECIPE_ID like ? order by LOGICAL_RECIPE";

        List<String> res = new ArrayList<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, logicalRecipeAndVersion + "%");
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res.add(rs.getString(1)); // LOGICAL_RECIPE
            }
        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "logicalRecipeAndVersion=" + logicalRecipeAndVersion, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    /**
     * Exact-match existence test through existValuePerQuery: true when a row comes back with a
     * non-empty id.
     */
    public boolean existLogicalRecipe(String logicalRecipeAndVersion) {
        String methodName = "existLogicalRecipe";

        String res = existValuePerQuery(logicalRecipeAndVersion, methodName,
                "select LR.LCRECIPE_ID LOGICAL_RECIPE " //
                        + "from FRLRCP LR where LR.LCRECIPE_ID = ?",
                IErfConnectionPool.DB_V_RECIPE_EMS);
        return !Helper.isStrEmpty(res);
    }

    /**
     * Returns "1" or "0" as text. Null, empty or 'perSpec' (in any case) count as existing without
     * a query; any other id goes through existLogicalRecipe.
     */
    public String isLogicalRecipeExistsInSiview(String logicalRecipe)
            throws RemoteException {
        String isExists = "1";
        if(logicalRecipe != null && logicalRecipe.length() > 0 && !logicalRecipe.equalsIgnoreCase("perSpec")){
            isExists = existLogicalRecipe(logicalRecipe) ? "1" : "0";
        }
        return isExists;
    }

    /**
     * Returns "1" only when the machine recipe is assigned to every tool in the comma-separated
     * toolId list, and "0" at the first tool without it. Example: recipe MR1 with 'T1,T2', where
     * only T1 has MR1, gives "0" at T2. Null, empty or 'perSpec' recipes return "1" without a
     * query; toolId must not be null otherwise.
     */
    public String isMachineRecipeToolIdsExistsInSiview(String machineRecipe, String toolId)
            throws RemoteException {
        String isExists = "1";
        if(machineRecipe != null && machineRecipe.length() > 0 && !machineRecipe.equalsIgnoreCase("perSpec")){
            String[] tools = null;
            if (toolId.indexOf(",") > -1) {
                tools = toolId.split(",");
            } else {
                tools = new String[]{ toolId };
            }
            logger.info("ER Tool Id Check:ER:"+ machineRecipe + ":toolId:" + toolId + ":tools:" + Arrays.asList(tools));
            if(tools != null && tools.length > 0){
                for (String toolIdUsed : tools) {
                    Properties prop = getMachineRecipeByMREqp(machineRecipe, toolIdUsed);
                    if (prop != null && prop.containsKey("RECIPE_ID")) {
                        isExists = (prop.get("RECIPE_ID").toString().equalsIgnoreCase(machineRecipe) ? "1" : "0");
                        // isExists only ever holds one of the literals "1" or "0", so comparing
                        // the reference with "0" gives the same result as equals.
                        if(isExists == "0"){
                            return isExists;
                        }
                    } else {
                        return "0";
                    }
                }
            }
        }
        return isExists;
    }

    /**
     * Shared helper for one-parameter existence checks. It binds val as parameter 1 of sQuery on
     * the pool entry dbTable and returns column 1 of the last row, or null when no row exists or
     * the query fails. Callers treat a non-empty result as "exists".
     */
    private String existValuePerQuery(String val, String methodName, String sQuery,
            IErfConnectionPool.DBService_Table dbTable) {
        logger.info(methodName + " val: " + val);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String res = null;
        try {
            con = m_conPool.dequeueConnection(dbTable);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + methodName + "val=" + val);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, val);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                res = rs.getString(1);
            }
        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "val=" + val, e);
        } finally {
            close(methodName, con, pstmt, rs, false, dbTable);
        }
        logger.debug(methodName + ", res=" + res);
        return res;
    }

    public boolean[] existEqps(String[] toolsArr) {
        String methodName = "existEqps";
        logger.info(methodName + " ToolsArr: " + Helper.strArray2String(toolsArr));
        // An array that Helper.isListEmpty reports empty gives {false}, which is a one-element
        // array, not an array of the input length.
        if (Helper.isListEmpty(toolsArr)) {
            return new boolean[] { false };
        }

        boolean[] resArr = new boolean[toolsArr.length];
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        String sQuery = "select count(*) from frEqp where eqp_id=?";

        int res = -1;
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
            logger.debug(methodName + ": sQuery=" + sQuery);
            pstmt = con.prepareStatement(sQuery);

            for (int i = 0; i < toolsArr.length; i++) {
                pstmt.setString(1, toolsArr[i].trim()); // EQP_ID
                // One prepared statement is executed again for each tool. Under JDBC rules,
                // executing it again closes the previous result set, so only the last result set
                // reaches close.
                rs = pstmt.executeQuery();

                if (rs.next()) {
                    res = rs.getInt(1);
                } else {
                    res = -1;
                }
                // COUNT(*) returns one row, so an entry is true exactly when frEqp holds the
                // trimmed id. An SQLException stops the loop, and entries not yet reached stay
                // false.
                resArr[i] = res > 0;
            }
        } catch (SQLException e) {
            logger.error(methodName + " exception querying tools=" + Helper.strArray2String(toolsArr)
                    + ", query=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
        }
        logger.debug(MessageFormat.format("{0}: tools={1} --> result={2}", methodName //
                , Helper.strArray2String(toolsArr), Arrays.toString(resArr)));
        return resArr;
    }

    public ProductDetails getProductDetails(String productID) {
        String methodName = "getProductDetails";
        logger.info(methodName + " " + productID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select PG.PRODGRP_ID, PG.TECH_ID "
                + "from FRPRODSPEC P, FRPRODGRP PG "
                + "where  P.PRODGRP_ID = PG.PRODGRP_ID and P.PRODSPEC_ID = ?";

        // The result always carries the product id. Product group and technology stay unset when
        // no row matches or the query fails.
        ProductDetails result = new ProductDetails(productID);
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
            logger.debug(methodName + ": sQuery=" + sQuery);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, productID);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                result.setProductGroupID(rs.getString(1));
                result.setTechnologyID(rs.getString(2));
            }

        } catch (SQLException e) {
            logger.error(methodName + ": ", e);
            return result;
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
        }

        return result;
    }

    /**
     * Reason codes for process holds
     * 
     * @return code_id, description.
     */
    public Hashtable<String, String> getProcessHoldReasonCodes() {
        String methodName = "getProcessHoldReasonCodes";
        logger.info(methodName);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select code_id, description from FRCODE where category_id='ProcessHold'";

        Hashtable<String, String> result = new Hashtable<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
            logger.debug(methodName + ": sQuery=" + sQuery);

            pstmt = con.prepareStatement(sQuery);
            rs = pstmt.executeQuery();

            while (rs.next()) {
                String desc = rs.getString("description");
                // wasNull turns a null description into "", because a Hashtable rejects null
                // values.
                if (rs.wasNull()) {
                    desc = "";
                }
                result.put(rs.getString("code_id"), desc);
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
        }

        logger.debug(methodName + ", res=" + result);
        return result;
    }

    public List<ProcessHoldVO> getProcessHolds(String mainPDID) {
        String methodName = "getProcessHolds";
        logger.info(methodName + " " + mainPDID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select ope_no, user_id, reason_code, claim_memo from frpd_processhold "//
                + "where route_id = ? and hold_type='ProcessHold' and user_id = ?";

        List<ProcessHoldVO> processHoldList = new ArrayList<>();
        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRCODE);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID);

            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, mainPDID);
            // user_id is bound to the user reported by MESAdapter.getInstance(), so process holds
            // set by other users are not returned.
            pstmt.setString(2, MESAdapter.getInstance().getSiViewUser());
            rs = pstmt.executeQuery();

            while (rs.next()) {
                ProcessHoldVO processHold = ProcessHoldVO.create(mainPDID, rs.getString("OPE_NO"),
                        rs.getString("USER_ID"), rs.getString("REASON_CODE"), rs.getString("CLAIM_MEMO"));
                processHoldList.add(processHold);
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FRCODE);
        }

        logger.debug(methodName + ", res=" + processHoldList);
        return processHoldList;
    }

    public MainPDAttributes getMainPDAttributes(String mainPDID) {
        String methodName = "getMainPDAttributes";
        logger.info(methodName + " " + mainPDID);

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String sQuery = "select DESCRIPTION, FLOW_TYPE, MAINPD_TYPE, START_BANK_ID, END_BANK_ID "
                + "from V_MAINPD where MAINPD_ID = ?";

        // The object is always named after mainPDID. Description, flow type, main PD type and
        // banks come from the first V_MAINPD row and stay unset when none exists or the query
        // fails.
        MainPDAttributes result = new MainPDAttributes(mainPDID);

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID);
            pstmt = con.prepareStatement(sQuery);
            pstmt.setString(1, mainPDID);
            rs = pstmt.executeQuery();

            if (rs.next()) {
                result.setDescription(rs.getString("DESCRIPTION"));
                result.setFlowType(rs.getString("FLOW_TYPE"));
                result.setMainProcessDefinitionType(rs.getString("MAINPD_TYPE"));
                result.setStartBank(rs.getString("START_BANK_ID"));
                result.setEndBank(rs.getString("END_BANK_ID"));
            }

        } catch (SQLException e) {
            logger.error(methodName + ": sQuery=" + sQuery + "\n" //
                    + "mainPDID=" + mainPDID, e);
        } finally {
            close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD);
        }

        logger.debug(methodName + ", res=" + result);
        return result;
    }


	
		
	
	/**
	 * Returns one PDUserData per user data entry of the main PD (name, type, value), in database
	 * order; the list is empty on error.
	 */
	public List<PDUserData> getMainPDUserData(String mainPDID){
		String methodName = "getMainPDUserData";
		logger.info(methodName + " " + mainPDID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select UD_NAME, UD_TYPE, UD_VALUE from V_MAINPD_UDATA where MAINPD_ID = ?";
		Vector<PDUserData> result = new Vector<PDUserData>();
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_UDATA);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "mainPDID=" + mainPDID);
			pstmt = con.prepareStatement(sQuery);
			
			pstmt.setString(1, mainPDID);
			rs = pstmt.executeQuery();
			while (rs.next()){
				PDUserData data = new PDUserData(mainPDID);
				data.setName(rs.getString("UD_NAME"));
				data.setType(rs.getString("UD_TYPE"));
				data.setValue(rs.getString("UD_VALUE"));
				result.add(data);
			}
		}catch(SQLException e){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "mainPDID=" + mainPDID, e);
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_UDATA);
		}
		
		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	/**
	 * Description of the module PD; "" when no row exists or the query fails.
	 */
	public String getModulePDDescription(String modulePDID){
		String methodName = "getModulePDDescription";
		logger.info(methodName + " " + modulePDID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select DESCRIPTION from V_MODPD where MODULEPD_ID = ?";
		String result = "";
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MODPD);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "modulePDID=" + modulePDID);
			pstmt = con.prepareStatement(sQuery);
			
			pstmt.setString(1, modulePDID);
			rs = pstmt.executeQuery();
			if (rs.next()){
				result = Helper.getStringEmpty(rs.getString("DESCRIPTION"));
			}
		}catch(SQLException e){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "modulePDID=" + modulePDID, e);
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MODPD);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}

	public PDAttributes getPDAttributes(String PDID) {
		String methodName = "getPDAttributes";
		logger.info(methodName + " " + PDID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select PD_NAME, DESCRIPTION, PD_TYPE, DEPARTMENT, DEFAULT_LC_RECIPE_ID, WHITE_FLAG, "
				+ "FPC_CATEGORY, STD_PROC_TIME, STD_WAIT_TIME, STD_WPH from V_OPERPD where PD_ID = ?";
		PDAttributes result = new PDAttributes(PDID);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_OPERPD);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "PDID=" + PDID);
			pstmt = con.prepareStatement(sQuery);

			pstmt.setString(1, PDID);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				result.setProcessDefinitionName(rs.getString("PD_NAME"));
				result.setDescription(rs.getString("DESCRIPTION"));
				result.setPDType(rs.getString("PD_TYPE"));
				result.setDepartment(rs.getString("DEPARTMENT"));
				result.setDefaultLogicalRecipeId(rs.getString("DEFAULT_LC_RECIPE_ID"));
				// WHITE_FLAG 1 means true; anything else, including SQL NULL read as 0, means
				// false. getDouble and getInt also return 0 for NULL, so a missing standard time
				// or WPH reads as 0.
				result.setWhiteDefinitionFlag(rs.getInt("WHITE_FLAG") == 1);
				result.setFpcCategory(rs.getString("FPC_CATEGORY"));
				result.setStandardProcessTime(rs.getDouble("STD_PROC_TIME"));
				result.setStandardWaitTime(rs.getDouble("STD_WAIT_TIME"));
				result.setStandardWPH(rs.getInt("STD_WPH"));

			}
		} catch (SQLException sqle) {
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "PDID=" + PDID, sqle);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_OPERPD);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	/**
	 * Same as getMainPDUserData, but for an operation PD, read from V_OPERPD_UDATA.
	 */
	public List<PDUserData> getPDUserData(String PDID){
		String methodName = "getPDUserData";
		logger.info(methodName + " " + PDID);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select UD_NAME, UD_TYPE, UD_VALUE from V_OPERPD_UDATA where PD_ID = ?";
		Vector<PDUserData> result = new Vector<PDUserData>();
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_OPERPD_UDATA);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "PDID=" + PDID);
			pstmt = con.prepareStatement(sQuery);
			
			pstmt.setString(1, PDID);
			rs = pstmt.executeQuery();
			while (rs.next()){
				PDUserData data = new PDUserData(PDID);
				data.setName(rs.getString("UD_NAME"));
				data.setType(rs.getString("UD_TYPE"));
				data.setValue(rs.getString("UD_VALUE"));
				result.add(data);
			}
		}catch(SQLException e){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "PDID=" + PDID, e);
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_OPERPD_UDATA);
		}
		
		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	/**
	 * Sorts the PD's logical recipe context rows by CONTEXT_NAME into the default recipe or the
	 * maps per product, product group and technology; unknown contexts are only logged. A repeated
	 * key keeps the recipe read last, and a second Default row overwrites the first.
	 */
	public PDLogicalRecipes getPDLogicalRecipes(String pdId) {
		String methodName = "getPDLogicalRecipes"; 
		logger.info(methodName + " " + pdId);
		PDLogicalRecipes result = new PDLogicalRecipes(); 
		
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try {
			String sql = "SELECT SEQNO_CONTEXT, CONTEXT_NAME, TECH_ID, PRODGRP_ID, PRODSPEC_ID, LC_RECIPE_ID FROM " +
					"V_OPERPD_LRCP " +
					"WHERE PD_ID = ?";
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_OPERPD_LRCP);
			logger.debug(methodName + ": sQuery=" + sql + "\n" + "pdId=" + pdId);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, pdId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String contextName = rs.getString("CONTEXT_NAME");
				String logicalRecipeId = rs.getString("LC_RECIPE_ID");
				if ("Default".equals(contextName)) {
					result.setDefaultLogicalRecipe(logicalRecipeId);
				} else if ("Product".equals(contextName)) {
					String product = rs.getString("PRODSPEC_ID");
					result.getLogicalRecipeByProduct().put(product, logicalRecipeId);
				} else if ("ProductGroup".equals(contextName)) {
					String productGroup = rs.getString("PRODGRP_ID");
					result.getLogicalRecipeByProductGroup().put(productGroup, logicalRecipeId);
				} else if ("Technology".equals(contextName)) {
					String technology = rs.getString("TECH_ID");
					result.getLogicalRecipeByTechnology().put(technology, logicalRecipeId);
				} else {
					logger.warn(methodName + ": Unknown context: " + contextName);
				}
			}
		} catch (SQLException sqle) {
			String query = "SELECT SEQNO_CONTEXT, CONTEXT_NAME, TECH_ID, PRODGRP_ID, PRODSPEC_ID, LC_RECIPE_ID FROM " +
					"V_OPERPD_LRCP " +
					"WHERE PD_ID = ?";
			
			// The logged query has the PD id pasted in for '?' only to make the log readable; that
			// text is never executed.
			logger.error(methodName + "; Query: " + query.replace("?", pdId), sqle);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_OPERPD_LRCP);
		}
		
		return result;
	}
	
	/**
	 * Returns "" when the unversioned id of the recipe is one of the dummy names, and the name
	 * unchanged otherwise. A null set disables the check.
	 */
	protected String checkRecipePlaceholder(String recipeName, Set<String> recipeDummies) {
		if (recipeDummies == null) {
			return recipeName;
		}
		return recipeDummies.contains(VersionedID.getUnversionedId(recipeName)) ? "" : recipeName;
	}
	
	/**
	 * Builds the ModulePDOperation from the first row only; later rows are read and ignored. No
	 * row gives null. On an SQLException an object carrying an AutoSetupErrorReport is returned
	 * instead, so callers must check for null and for errors.
	 */
	public ModulePDOperation getModulePDOperation(String moduleID, String PDID, String PDNo){
		String methodName = "getModulePDOperation";
		logger.info(methodName + " ModuleId: " + moduleID + ", PDID: " + PDID + ", PDNo: " + PDNo);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = " select MODULEPD_ID, PD_ID, PD_NO, MANDATORY_FLAG, PRE1_SCRIPT_ID, PRE2_SCRIPT_ID, " +
				"POST_SCRIPT_ID, DEFAULT_LAG_TIME " +
				" from V_MODPD_OPER_RWKFLOW " +
				" where MODULEPD_ID = ? and PD_ID = ? and PD_NO = ? ";
		ModulePDOperation result = null;
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MODPD_OPER_RWKFLOW);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" +
					"moduleID=" + moduleID + "\n" +
					"PDID=" + PDID + "\n" +
					"PDNo=" + PDNo);
			pstmt = con.prepareStatement(sQuery);
			
			pstmt.setString(1, moduleID);
			pstmt.setString(2, PDID);
			pstmt.setString(3, PDNo);
			rs = pstmt.executeQuery();
			while (rs.next()){
				if (result == null){
					result = new ModulePDOperation();
					result.setOperationNo(rs.getString("PD_NO"));
					result.setMandatoryOperation(SVHelper.translateBoolean(rs.getString("MANDATORY_FLAG")));
					result.setPre1Script(rs.getString("PRE1_SCRIPT_ID"));
					result.setPre2Script(rs.getString("PRE2_SCRIPT_ID"));
					result.setPostScript(rs.getString("POST_SCRIPT_ID"));
				}
			}
		}catch(SQLException sqle){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" +
					"moduleID=" + moduleID + "\n" +
					"PDID=" + PDID + "\n" +
					"PDNo=" + PDNo, sqle);
			if (result == null){
				result = new ModulePDOperation();
			}
			result.addError(new AutoSetupErrorReport("Error during read ModPDOpe from database:\n",
					sqle.getMessage(), 
					sqle.getErrorCode()));
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MODPD_OPER_RWKFLOW);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	/**
	 * Returns the module number and stage of one module on a main PD. The result is null when no
	 * row exists or the query fails, and no error object is attached, unlike getModulePDOperation.
	 */
	public MainPDModule getMainPDModule(String mainPDID, String modulePDID, String moduleNo){
		String methodName = "getMainPDModule";
		logger.info(methodName + " MainPDID: " + mainPDID + ", modulePDID: " + modulePDID + ", moduleNo: " + moduleNo);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = " select MAINPD_ID, MODULEPD_ID, MODULE_NO, STAGE_ID " +
				" from V_MAINPD_MODULE " +
				" where MAINPD_ID = ? and MODULEPD_ID = ? and MODULE_NO = ? ";
		MainPDModule result = null;
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_MODULE);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" +
					"mainPDID=" + mainPDID + "\n" +
					"modulePDID=" + modulePDID + "\n" +
					"moduleNo=" + moduleNo);
			pstmt = con.prepareStatement(sQuery);
			
			pstmt.setString(1, mainPDID);
			pstmt.setString(2, modulePDID);
			pstmt.setString(3, moduleNo);
			rs = pstmt.executeQuery();
			if (rs.next()){
				result = new MainPDModule();
				result.setModuleOperationNo(rs.getString("MODULE_NO"));
				result.setStageID(rs.getString("STAGE_ID"));
			}
		}catch(SQLException sqle){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" +
					"mainPDID=" + mainPDID + "\n" +
					"modulePDID=" + modulePDID + "\n" +
					"moduleNo=" + moduleNo, sqle);
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_MODULE);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	public MainPDOperation getMainPDOperation(String mainPDID, String modulePDID, String PDID, String opeNo){
		String methodName = "getMainPDOperation";
		logger.info(methodName + " MainPDID: " + mainPDID + ", modulePDID: " + modulePDID + ", PDID: " + PDID + ", opeNo: " + opeNo);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		// the module PD is only part of the filter when one is given
		String sQuery = modulePDID == null
				? "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID, " +
	                    "MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID, MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME " +
						"from V_MAINPD_FLOW_EXT where MAINPD_ID = ? and PD_ID = ? and OPE_NO = ? "
				: "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID, " +
	                    "MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID, MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME " +
						"from V_MAINPD_FLOW_EXT where MAINPD_ID = ? and MODULEPD_ID = ? and PD_ID = ? and OPE_NO = ? ";
		MainPDOperation result = null;
		
		try{
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
			// The parameter order follows the chosen text: without a module PD, the parameters are
			// main PD, PD and operation number; with one, the module PD goes in as parameter 2 and
			// the rest move up by one.
			if (modulePDID == null){
				logger.debug(methodName + ": sQuery=" + sQuery + "\n" +
						"mainPDID=" + mainPDID + "\n" +
						"modulePDID=" + modulePDID + "\n" +
						"PDID=" + PDID + "\n" +
						"opeNo=" + opeNo);
				pstmt = con.prepareStatement(sQuery);
				
				pstmt.setString(1, mainPDID);
				pstmt.setString(2, PDID);
				pstmt.setString(3, opeNo);
			} else {
				logger.debug(methodName + ": sQuery=" + sQuery + "\n" +
						"mainPDID=" + mainPDID + "\n" +
						"modulePDID=" + modulePDID + "\n" +
						"PDID=" + PDID + "\n" +
						"opeNo=" + opeNo);
				pstmt = con.prepareStatement(sQuery);
				
				pstmt.setString(1, mainPDID);
				pstmt.setString(2, modulePDID);
				pstmt.setString(3, PDID);
				pstmt.setString(4, opeNo);
			}
			rs = pstmt.executeQuery();
			// Stage, scripts, carrier category and photo layer come from the first row only. The
			// result is null when no row exists; on an SQLException an object with an error report
			// is returned instead.
			if (rs.next()){
				result = new MainPDOperation();
				result.setStageID(rs.getString("STAGE_ID"));
				result.setPre1Script(rs.getString("MAINOPE_PRE1_SCRIPT_ID"));
				result.setPre2Script(rs.getString("MAINOPE_PRE2_SCRIPT_ID"));
				result.setPostScript(rs.getString("MAINOPE_POST_SCRIPT_ID"));
				result.setCarrierCategory(rs.getString("REQD_CAST_CTGRY"));
				result.setPhotoLayer(rs.getString("PHOTO_LAYER"));
			}
		}catch(SQLException sqle){
			logger.error(methodName + ": sQuery=" + sQuery + "\n" +
					"mainPDID=" + mainPDID + "\n" +
					"modulePDID=" + modulePDID + "\n" +
					"PDID=" + PDID + "\n" +
					"opeNo=" + opeNo, sqle);
			if (result == null){
				result = new MainPDOperation();
			}
			result.addError(new AutoSetupErrorReport("Error during read MainPDOpe from database:\n",
					sqle.getMessage(), 
					sqle.getErrorCode()));
		}finally{
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_EXT);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}
	
	public boolean existPhotoLayer(String val) {
		String methodName = "existPhotoLayer";
		// PHOTOLAYER_EX selects the constant 1, which existValuePerQuery returns as the non-empty
		// text "1" when the layer exists.
		String res = existValuePerQuery(val, methodName, PHOTOLAYER_EX, IErfConnectionPool.DB_V_PHOTOLAYER);
		return !Helper.isStrEmpty(res);
	}






    /**
     * Method to determine whether the given route has already been migrated in SiView or not.
     * @param routeId ERF route ID of the route
     * @return true if the route has been migrated in SiView; false otherwise
     */
    public boolean isRouteMigrated(String routeId) {
    	String methodName = "isRouteMigrated";
        // A route counts as migrated when V_MAINPD_FLOW_RWKFLOW has at least one row with rework
        // context MainPD-PD; GROUP BY collapses those rows into one row holding 1.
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
        // An empty type returns an empty vector without a query; any Exception, not only
        // SQLException, is logged and swallowed.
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

        // An empty erfid or a null list is a caller error and throws IllegalArgumentException. An
        // empty list is valid and returns an empty result without a query, which also keeps
        // formatLikeList4Query from receiving an empty list.
        if (Helper.isStrEmpty( erfid )) {
        	throw new IllegalArgumentException("LotInfoAtBranchQuery got an empty erfid.");
        }
        if ( splitIds == null) {
        	throw new IllegalArgumentException("LotInfoAtBranchQuery got a null SplitId list.");
        }
        if (splitIds.isEmpty()) {
        	return result;
        }

        // PreparedStatement
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        StringBuffer queryBranchesBuf = formatLikeList4Query(erfid, splitIds);

        // Example: erfid 'ERF1' with split ids AB and CD gives where ((l.mainpd_id like
        // 'ERF1-%-AB.01') or (l.mainpd_id like 'ERF1-%-CD.01')) and l.lot_state='ACTIVE'. The
        // values are inlined, so no parameters are bound before executeQuery.
        String sQuery = selectLotinfoAtBranchTemplate.format(new String[] { queryBranchesBuf.toString() });

        try {
            con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
            logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "splitIds=" + splitIds);
            pstmt = con.prepareStatement(sQuery);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                // Lot, route, operation number and PD id are kept; the seqno columns only serve
                // the ORDER BY.
                elem = new LotAtPosition(rs.getString("lot_id"), rs.getString("MAINPD_ID"), rs.getString("ope_no"), rs.getString("pd_id"));
                result.add(elem);
            }
        } catch (SQLException sqle) {
	        logger.error(methodName + ": sQuery=" + sQuery + "\n" + "mainPDID=", sqle);
            // The SQL error is rethrown with its vendor code appended to the message and the
            // original exception attached as the cause.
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
    	// Appending '-%' matches every route that starts with 'specId-'; for example, 'ERF1' gives
    	// 'ERF1-%', which covers all of its branch routes.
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
    	// Part one lists the active lots whose current route matches branchId, a LIKE pattern,
    	// joined with the flow to find the PD at each lot's operation number.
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
    		conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);
    		logger.debug(methodName + ": query=" + query + "\n" + "branchId=" + branchId);
    		pstmt = conn.prepareStatement(query);
    		// The pattern is bound twice, matching lots whose return route fits it while their
    		// current route does not. NOT LIKE keeps lots already found in part one out of this
    		// part. A fresh connection is taken because the first one was handed back.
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
    		// An error in part two still returns the lots found by part one.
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

    		// True when at least one FRPD row of level Main has an id starting with 'specId-'. The
    		// return happens inside try, and finally still closes the resources.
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

		// Every element, the last one included, is followed by ' or '. The last separator is
		// removed after the loop, which needs at least one element; getLotInfoAtBranch returns
		// early for an empty list.
		for (String oneSplitId : splitIds) {
			String safeSplitId = oneSplitId == null ? null : oneSplitId.replace("'", "''");
			// listElemLikeTemplate gives (l.mainpd_id like 'ERF1-%-AB.01') for erfid ERF1 and
			// split id AB. '%' and '_' inside the values still act as LIKE wildcards, and
			// MessageFormat renders a null split id as the text null.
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
    			// Only return positions on mainPDId are kept, compared exactly in Java, so
    			// mainPDId must not be null. The TreeMap orders the entries by lot id, and a lot
    			// with several return rows keeps the last one read.
    			if(!mainPDId.equals(returnMainPDID)) {
    				continue;
    			}

    			LotFlowReturnposition entry = new LotFlowReturnposition(lotId, returnMainPDID, returnOpeNo);
    			result.put(lotId, entry);
    		}
    	} catch (SQLException sqle) {
    		logger.error(methodName + "; Query: " + query.replaceFirst("\\?", lotFamilyId), sqle);
    		return result;
    	} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_EMS_LOT_FLOW_RETPOS);
    	}
    	return result;
    }


    /**
     * Tools on which a machine recipe of the logical recipe has an AUTO-3 parameter whose default
     * value contains '-A'. Log lines of this method carry the label getLotFlowReturnpostions.
     */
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
        // opeSeqNoMapping records operation number to sequence number for every flow row, with or
        // without a queue time. addQTActions uses it to find the sequence number of each queue
        // time's end operation.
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
        // offset shifts the indexes of the outer QT2 columns. Each context query carries one more
        // inner column (TECH_ID, PRODGRP_ID or PRODSPEC_ID) than the default query, so offset is 1
        // for them and is lowered to 0 for the default tables.
        int offset = 1;

        try {
	        c = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);
	        // The context selects the queue time tables: FRPOS_QRESTTECH, FRPOS_QRESTPGRP,
	        // FRPOS_TIMERESTRICT, and FRPOS_QRESTDFLT for any other value. Each query outer-joins
	        // the flow twice, QT1 on the module operation's system key and QT2 on the main
	        // operation's key. One flow row can therefore carry a module and a main queue time
	        // definition at once, and the main one takes precedence below.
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
	            offset--;
	        }
	        pstmt.setString(1, mainpd);
	        rs = pstmt.executeQuery();

            while (rs.next()) {
            	// Read relevant information from result set
            	String modKey = rs.getString(7);
            	String mainKey = rs.getString(11 + offset);
            	startOpeNo = rs.getString(5);
            	// Example: SEQNO_MODULE 2 and SEQNO_PD 5 give (2+1)*10000+5 = 30005, the same
            	// formula that getMainFlowSeqNOs and findRouteOperationsByPDID compute in SQL.
            	int startSeqNo = (rs.getInt(3) + 1) * 10000 + rs.getInt(4);

            	//Create mapping for sequence numbers
            	opeSeqNoMapping.put(startOpeNo, startSeqNo);

            	// Skip operation, if no queue time starts here
            	if (modKey == null && mainKey == null) {
            		continue;
            	}

            	if (mainKey != null) { //It's a main queue time, since the main flow shows it
            		systemKey = rs.getString(1);
            		tableMarker = rs.getString(10 + offset);
            		key = mainKey;
            		// Limits of 60000 or more are divided by 60000 with integer division, so
            		// 7200000 becomes 120 and 90000 becomes 1. Smaller values stay as they are,
            		// and getInt reads SQL NULL as 0.
            		Integer controLimit = rs.getInt(12 + offset);
            		endOpeNo = rs.getString(13 + offset);
            		// Column 15 is the context id of the QT2 row. Only the field matching the
            		// context is set; the others stay null.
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
            		// The end operation is built with SVHelper.combineOpeNo from the start
            		// operation's module number and the module row's TARGET_OPE_NO. Main-flow rows
            		// take TARGET_OPE_NO directly instead.
            		endOpeNo = SVHelper.combineOpeNo(SVHelper.getModuleNo(startOpeNo), rs.getString(9));
            		// Column 10 is QT1's context id. In the default query, column 10 holds a
            		// different column, but the context checks leave all three fields null there.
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
        // The actions are read in a second pass through addQTActions, after this connection has
        // been handed back.
        return addQTActions(mainpd, queueTimes, opeSeqNoMapping, context);
    }




	/**
	 * Expands each queue time into one copy per action row of the context's FRPOS_<table>_ACTION
	 * table, or keeps it unchanged when it has no action, and sets its end sequence number from
	 * opeSeqNoMapping. The result then goes through QTimeUtil.addDispatchPrecedeActions. All queue
	 * times run on one prepared statement, in list order.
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
					// get returns null when the end operation is not in this route's flow, and
					// that null is passed to setSvEndSeqNo as is.
					qt.setSvEndSeqNo(opeSeqNoMapping.get(qt.getSvEndOpeNo()));

					pstmt.setString(1, qt.getSystemKey());
					// The table marker parameter is the queue time key itself when there is no
					// marker, otherwise marker + '_actions' + key; for example, marker '3' and key
					// 'K1' give '3_actionsK1'.
					pstmt.setString(2, qt.getTableMarker() == null? qt.getKey(): qt.getTableMarker()+"_actions"+qt.getKey());

					rs = pstmt.executeQuery();
					int actionCount = 0;
					while (rs.next()) {
						QueueTime action = new QueueTime(qt);
						Integer specLimit = rs.getInt(1);
						// Same limit conversion as in getQueueTimes: values of 60000 or more are
						// divided by 60000, and smaller ones are kept.
						action.setSvSpecLimit(specLimit < 60000 ? specLimit : specLimit / 60000);
						action.setSvAction(rs.getString(2));
						action.setSvReasonCode(rs.getString(3));

						String actionOpeNo = rs.getString(4);
						// An action operation number without '.' is combined with the module
						// number of the queue time's start operation through SVHelper; a null
						// value stays null.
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

					// A queue time without any action row is kept once, unchanged, so it does not
					// drop out of the result.
					if (actionCount == 0) {
						queueTimes.add(qt);
					}
					// Each queue time's result set is closed inside the loop; the finally block
					// covers the last one together with the statement and connection.
					this.close(methodName, rs);
				}

			} catch (SQLException sqle) {
				logger.error(methodName, sqle);
			} finally {
				this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRPOS_TIMERESTRICT_ACTION);
			}
		}
		return QTimeUtil.addDispatchPrecedeActions(queueTimes, mainpd);
	}

	public List<QueueTime> getDefaultQueueTimes(String mainpd) {
		// Any context other than Technology, ProductGroup or Product selects the default tables,
		// so "Default" is simply one such value.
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
	 * Counts the distinct PDs in V_RECIPE_EMS_CHECK whose tool id starts with ALC or TRK and whose
	 * PD id occurs anywhere in pdList as a substring (INSTR). pdList can be any text that contains
	 * the ids, such as 'PD1,PD2', and an id that is part of a longer one also counts. Returns 0 on
	 * error.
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
	 * Returns every occurrence of the PD on routes whose FRPD entry has flow type Main, with
	 * module, operation number, name, carrier category, photo layer and sequence number. The
	 * sequence number is (SEQNO_MODULE+1)*10000+SEQNO_PD, so module 0 and PD 7 give 10007. The
	 * list is empty on error.
	 */
	public List<RouteOperation> findRouteOperationsByPDID(String PDID) {
		List<RouteOperation> result = new ArrayList<>();
		String methodName = "findRouteOperationsByPDID";

		logger.info(methodName + " " + PDID);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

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

	/**
	 * User data attached to the main operations of the route, one entry per (PD, user data row); a
	 * PD used at several operations yields entries for each of them.
	 */
	public List<RouteOperUserData> getRouteOperUserData(String mainpd) {
		String methodName = "getRouteOperUserData";

		logger.info("getRouteOperUserData " + mainpd);

		List<RouteOperUserData> result = new ArrayList<>();

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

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

	/**
	 * Assembles a LogicalRecipe from FRLRCP, the default settings (DSET), the equipment-specific
	 * settings (SSET) and the user data. The settings are read before the main query; the user
	 * data is read inside the row loop, while this connection is still held. Returns null when no
	 * row exists or the query fails, and the equipment DI definition flag is always set to false.
	 */
	public LogicalRecipe getLogicalRecipe(String lrcpId) {
		String methodName = "getLogicalRecipe";
		logger.info("getLogicalRecipe " + lrcpId);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		LogicalRecipe ret = null;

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
			while (rs.next()) {
				// A repeated LCRECIPE_ID row would rebuild the recipe, and the last row read wins.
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
			logger.error(methodName + "; Query: " + query.replaceAll("\\?", lrcpId), e);
		} finally {
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLRCP);
		}
		return ret;
	}



	/**
	 * Maps the recipe settings of a logical recipe. With defaultSettings, the DSET tables are read
	 * and the map is keyed by machine recipe id, since EQP_ID is selected as ''. Otherwise the
	 * SSET tables are read and the map is keyed by equipment id. A setting without parameters
	 * still appears, with an empty parameter list.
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
				// A setting without parameters comes back as one row with null parameter columns
				// because of the outer join; such a row creates the setting but adds no parameter.
				if (!Helper.isStrEmpty(paramName))
					p = new RecipeParameter.RecipeParameterBuilder().setName(paramName)
							.setValue(rs.getString("RPARM_DEFAULT")).setLowerLimit(rs.getString("RPARM_LOWER_LIMIT"))
							.setUpperLimit(rs.getString("RPARM_UPPER_LIMIT")).setTag(rs.getString("RPARM_TAG"))
							.setUseCurrentValue(rs.getBoolean("FLAG")).createRecipeParameter();

				String equipment = rs.getString("EQP_ID");
				String equipmentRecipe = rs.getString("RECIPE_ID");

				RecipeSetting s;
				// Rows of one setting share a key: the first row builds it, taking DC definition,
				// DC spec, bin definition and sample spec from that row, and later rows only add
				// parameters. In SSET mode, DCDEF_ID, BINDEF_ID and SMPLSPEC_ID are selected as
				// empty literals.
				if (defaultSettings)
					s = ret.get(equipmentRecipe);
				else
					s = ret.get(equipment);

				if (s == null) {
					s = new RecipeSetting.RecipeSettingBuilder(equipmentRecipe)
							.setEquipment(equipment)
							.setDcDefinition(rs.getString("DCDEF_ID"))
							.setDcSpec(rs.getString("DCSPEC_ID"))
							.setBinDefinition(rs.getString("BINDEF_ID"))
							.setSampleSpec(rs.getString("SMPLSPEC_ID"))
							.createRecipeSetting();
				}

				if (p != null)
					s.getRecipeParameter().add(p);

				// put runs for every row; for an existing key it stores the same object again.
				if (defaultSettings)
					ret.put(equipmentRecipe, s);
				else
					ret.put(equipment, s);
			}
		} catch (SQLException e) {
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
			return ret;
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLRCP);
		}

		return ret;
	}

	/**
	 * Name, type and value of each user data entry of the logical recipe. The PDUserData objects
	 * are built without an owner id, and the list is empty on error.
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
	 * Main PDs whose RouteProgramID user data matches the pattern as given; the caller supplies
	 * any LIKE wildcards.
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
	 * Maps PD id to photo layer for the route's operations. A PD used at several operations keeps
	 * the layer read last, and a missing layer is stored as null.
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
	 * True when the product's reticle set has a definition for the photo layer, i.e. the count is
	 * greater than 0; false when the query fails.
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
	 * True when FREQP marks the equipment with RETICLE_REQ = 1.
	 */
	public boolean isReticleRequired(String equipment) {
		String methodName = "isReticleRequired";
		String res = existValuePerQuery(equipment, methodName, 
				"SELECT 1 FROM FREQP WHERE RETICLE_REQ = 1 AND EQP_ID = ?", IErfConnectionPool.DB_FREQP);
		return !Helper.isStrEmpty(res);
	}
	  
	/**
	 * Maps PD id to (SEQNO_MODULE+1)*10000+SEQNO_PD; for example, module 1 and PD 3 give 20003. A
	 * PD used at several operations keeps the value read last.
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
	 * Returns the ids that do not exist as reticles, in input order, with one query per id through
	 * existValuePerQuery. An empty input gives an empty list, and a failed query counts as not
	 * existing.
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
	 * True when the reticle belongs to a reticle group listed for the photo layer in the product's
	 * reticle set. TO_CHAR turns D_SEQNO into text so it can be compared with D_THETABLEMARKER.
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



	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link List} of {@link ExportReworkProcess}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, List<ExportReworkProcess>> getReworks(String mainpd) {

		String methodName = "getReworks";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<PDMatcher, List<ExportReworkProcess>> result = new HashMap<>();

		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_RWKFLOW);
			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "REWORK_MAINPD_ID, " // 4
							+ "RTN_OPE_NO " // 5
							+ "FROM V_MAINPD_FLOW_RWKFLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND REWORK_MAINPD_ID IS NOT NULL   "
							+ "AND RTN_OPE_NO IS NOT NULL"
			);

			logger.debug(methodName + ": query=" + "SELECT "
					+ "MODULEPD_ID, "
					+ "PD_ID, "
					+ "OPE_NO, "
					+ "REWORK_MAINPD_ID, "
					+ "RTN_OPE_NO "
					+ "FROM V_MAINPD_FLOW_RWKFLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND REWORK_MAINPD_ID IS NOT NULL   "
					+ "AND RTN_OPE_NO IS NOT NULL"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			// Each row becomes one rework target (route as a VersionedID, plus the join
			// operation). Rows with equal PDMatcher keys (main PD, module, PD, operation number)
			// collect in one list, so an operation with two rework routes maps to two entries.
			while (rs.next()) {
				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);
				String reworkRoute = rs.getString(4);
				String joinOpeNo = rs.getString(5);

				ExportReworkProcess rework = new ExportReworkProcess();
				rework.setMainPDID(new VersionedID(reworkRoute));
				rework.setJoinOpeNo(joinOpeNo);

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				List<ExportReworkProcess> list = result.get(key);
				if (list == null) {
					list = new ArrayList<>();
				}
				list.add(rework);

				result.put(key, list);

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_RWKFLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link Integer}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, Integer> getReworkCounts(String mainpd) {

		String methodName = "getReworkCounts";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<PDMatcher, Integer> result = new HashMap<PDMatcher, Integer>();

		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "MODOPE_DEFAULT_MAX_REWORK_CNT, " // 4
							+ "MAINOPE_DEFAULT_MAX_REWORK_CNT " // 5
							+ "FROM V_MAINPD_FLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND ( MODOPE_DEFAULT_MAX_REWORK_CNT > -1 "
							+ "OR MAINOPE_DEFAULT_MAX_REWORK_CNT > -1)"
			);

			logger.debug(methodName + ": query=" + "SELECT "
					+ "MODULEPD_ID, " // 1
					+ "PD_ID, " // 2
					+ "OPE_NO, " // 3
					+ "MODOPE_DEFAULT_MAX_REWORK_CNT, " // 4
					+ "MAINOPE_DEFAULT_MAX_REWORK_CNT " // 5
					+ "FROM V_MAINPD_FLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND ( MODOPE_DEFAULT_MAX_REWORK_CNT > -1 "
					+ "OR MAINOPE_DEFAULT_MAX_REWORK_CNT > -1)"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);

				int modCount = rs.getInt(4);
				// wasNull maps SQL NULL to -1, because getInt alone would report it as 0.
				if (rs.wasNull()) {
					modCount = -1;
				}

				int mainCount = rs.getInt(5);
				if (rs.wasNull()) {
					mainCount = -1;
				}

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				// The main-operation count wins when it is positive, otherwise the
				// module-operation count is used, and only positive values are stored. Examples:
				// main -1 and module 3 give 3; main 2 and module 5 give 2; main 0 and module 0
				// give no entry.
				Integer value = mainCount > 0 ? mainCount : modCount;
				if (value > 0) {
					result.put(key, value);
				}
			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link Integer}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, Integer> getProcessCounts(String mainpd) {

		String methodName = "getProcessCounts";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Map<PDMatcher, Integer> result = new HashMap<PDMatcher, Integer>();

		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "MODOPE_DEFAULT_MAX_PROC_CNT, " // 4
							+ "MAINOPE_DEFAULT_MAX_PROC_CNT " // 5
							+ "FROM V_MAINPD_FLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND (MODOPE_DEFAULT_MAX_PROC_CNT > -1 OR MAINOPE_DEFAULT_MAX_PROC_CNT > -1)"
			);

			logger.debug(methodName + ": query=" + "SELECT "
			+ "MODULEPD_ID, "
					+ "PD_ID, "
					+ "OPE_NO, "
					+ "MODOPE_DEFAULT_MAX_PROC_CNT, "
					+ "MAINOPE_DEFAULT_MAX_PROC_CNT "
					+ "FROM V_MAINPD_FLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND (MODOPE_DEFAULT_MAX_PROC_CNT > -1 OR MAINOPE_DEFAULT_MAX_PROC_CNT > -1)"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);

				int modCount = rs.getInt(4);
				if (rs.wasNull()) {
					modCount = -1;
				}

				int mainCount = rs.getInt(5);
				if (rs.wasNull()) {
					mainCount = -1;
				}

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				// Same rule as getReworkCounts: a positive main count wins, else the module count
				// applies, and a value is stored only when it is positive.
				Integer value = mainCount > 0 ? mainCount : modCount;
				if (value > 0) {
					result.put(key, value);
				}

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link String}.<br>
	 * The value is the responsible OPE_NO of the operation
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, String> getResponsibleOpeNOs(String mainpd) {

		String methodName = "getResponsibleOpeNOs";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Map<PDMatcher, String> result = new HashMap<PDMatcher, String>();

		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			// The (+) outer join together with RO.VALUE IS NOT NULL keeps only operations that
			// have a responsible operation value; a repeated key keeps the last value read.
			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "  FL.MODULEPD_ID, " // 1
							+ "  FL.PD_ID, " // 2
							+ "  FL.OPE_NO, " // 3
							+ "  RO.VALUE " // 4
							+ "FROM V_MAINPD_FLOW FL, FRPOS_RESPOS RO "
							+ "WHERE FL.MAINOPE_THESYSTEMKEY_POS = RO.D_THESYSTEMKEY(+) "
							+ "  AND MAINPD_ID = ? "
							+ "  AND RO.VALUE IS NOT NULL"
			);

			logger.debug(methodName + ": query="
			+ "SELECT "
			+ "  FL.MODULEPD_ID, "
					+ "  FL.PD_ID, "
					+ "  FL.OPE_NO, "
					+ "  RO.VALUE "
					+ "FROM V_MAINPD_FLOW FL, FRPOS_RESPOS RO "
					+ "WHERE FL.MAINOPE_THESYSTEMKEY_POS = RO.D_THESYSTEMKEY(+) "
					+ "  AND MAINPD_ID = ? "
					+ "  AND RO.VALUE IS NOT NULL" + "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);

			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);
				String responsibleOper = rs.getString(4);

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd).setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo).build();

				if (responsibleOper != null) {
					result.put(key, responsibleOper);
				}

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * Returns PDUserData for prod group
	 * 
	 * @param proggrpid
	 * @return {@link List} of {@link PDUserData}
	 */
	public List<PDUserData> getProdGrpUserData(String proggrpid) {
		String methodName = "getProdGrpUserData";
		logger.info(methodName + " " + proggrpid);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select UD_NAME, UD_TYPE, UD_VALUE from V_PRODGRP_UDATA where PRODGRP_ID = ?";
		List<PDUserData> result = new ArrayList<PDUserData>();
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_PRODGRP_UDATA);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "proggrpid=" + proggrpid);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, proggrpid);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Each entry carries the product group id as its owner, as getMainPDUserData does
				// with the main PD id.
				PDUserData data = new PDUserData(proggrpid);
				data.setName(rs.getString("UD_NAME"));
				data.setType(rs.getString("UD_TYPE"));
				data.setValue(rs.getString("UD_VALUE"));
				result.add(data);
			}
		} catch (SQLException e) {
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "proggrpid=" + proggrpid, e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_PRODGRP_UDATA);
		}
		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * get {@link EquipmentRecipe} for given {@code pd}
	 * 
	 * @param pd
	 * @param logicalRecipe
	 * @return
	 */
	public Set<EquipmentRecipe> getEquipmentRecipe(String pd, VersionedID logicalRecipe) {
		String methodName = "getEquipmentRecipe";
		logger.info(methodName + " " + MessageFormat.format("PD: {0}, LogicalRecipe: {1}", pd, logicalRecipe));
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select distinct MACHINE_RECIPE_ID, EQP_ID from V_RECIPE_EMS_CHECK where PD_ID = ? AND LOGICAL_RECIPE_ID = ? order by MACHINE_RECIPE_ID, EQP_ID";
		// LinkedHashSet keeps the query order (machine recipe, then tool) and drops entries that
		// are equal by EquipmentRecipe's equality. logicalRecipe must not be null, since its
		// getIdentifier() is bound as LOGICAL_RECIPE_ID.
		Set<EquipmentRecipe> result = new LinkedHashSet<EquipmentRecipe>();
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, pd);
			pstmt.setString(2, logicalRecipe.getIdentifier());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String recipe = rs.getString(1);
				String toolId = rs.getString(2);
				result.add(new EquipmentRecipe(new VersionedID(recipe), toolId));
			}
		} catch (SQLException e) {
			logger.error(MessageFormat.format("{0}: sQuery={1}{2}PD: {3}, LogicalRecipe: {4}", methodName, sQuery, "\n", pd, logicalRecipe), e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * Counts the lots in FRLOT that belong to the given lot family.
	 * 
	 * @param lotFamilyId
	 * @return
	 */
	public int getChildLotCountForLotFamilyId(String lotFamilyId) {

		String methodName = "getChildLotCountForLotFamilyId";
		String query = "select COUNT(*) FROM FRLOT fr " + "where LOT_FAMILY_ID = ?";
		logger.info(methodName + " " + methodName);

		// COUNT(*) returns a single row, so count becomes its value. It stays 0 on error, the same
		// result as for an unknown family.
		int count = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);

			logger.debug(methodName + ": sQuery=" + query + "\n" + "lotFamilyId=" + lotFamilyId);

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, lotFamilyId);

			rs = pstmt.executeQuery();
			while (rs.next()) {
				count = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", lotFamilyId), sqle);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
		}

		return count;
	}


}
