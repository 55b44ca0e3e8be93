package com.jalderia.erfsa.database;

/**
 * SQL query strings used to read and check main-PD, recipe, tool and
 * process-hold data.
 */
public class ErfSqlMDSMainData extends ErfSqlData {

    /**
     * Binds ERF_ID first, then EXECUTED_FLAG. Rows come sorted by SPLIT_OPE_NO, so the splits of
     * one ERF are returned in the order they occur on the route.
     */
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

    /**
     * Returns every name/value pair stored for the lot.
     */
    private static final String EMSSCRIPTPARAMS_SEL = 
        "select name,value from V_EMS_SCRIPT_PARAM where lot_id=?";

    /**
     * Binds lot first and parameter name second. It returns one value, or no row if the parameter
     * is not set.
     */
    private static final String SCRIPTPARAM_SEL = 
        "select value from V_EMS_SCRIPT_PARAM where lot_id=? and name=?";

    /**
     * Returns the id back only when it names a Sub flow of type Branch. No row means it is not a
     * branch.
     */
    private static final String ERFBRANCH_SEL =
        "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
          + " where flow_type='Sub' and "
          + " MainPD_Type='Branch' and " + "MainPD_ID=?";

    /**
     * Binds the main PD id first and the branch main PD id second. It returns the operation the
     * branch splits off at and the operation it returns to.
     */
    private static final String ERFBRANCH_SPLITJOIN_SEL =
            "select a.ope_no, b.rtn_ope_no from "
          + IErfConnectionPool.DB_FRPOS.m_sTabname + " a, "
          + IErfConnectionPool.DB_FRPOS_SUBPF.m_sTabname + " b, "
          + IErfConnectionPool.DB_FRPF.m_sTabname
          + " c where a.d_thesystemkey = b.d_thesystemkey and a.pf_obj = c.pf_obj and c.mainpd_id=? and b.branch_mainpd_id=?";

    /**
     * Binds PD_ID first, then the ProdSpec, ProdGrp and Technology ids in that order. AND binds
     * tighter than OR, so each level is paired with its own id. The outer parentheses keep the
     * PD_ID filter applied to all three alternatives.
     */
    private static final String TOOLS4PD_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK"
          + " where PD_ID=?"
          + " and ("
          + "RECIPE_LEVEL='ProdSpec' and RECIPE_LEVEL_ID=? or"
          + " RECIPE_LEVEL='ProdGrp' and RECIPE_LEVEL_ID=? or"
          + " RECIPE_LEVEL='Technology' and RECIPE_LEVEL_ID=?"
          + ") order by eqp_id desc";

    /**
     * Same tool list as TOOLS4PD_SEL, but without the recipe level filter.
     */
    private static final String TOOLS4PDALL_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK "
          + "where PD_ID=? order by eqp_id desc";

    /**
     * No bind value; it lists every tool in the view, sorted descending.
     */
    private static final String TOOLSAll_SEL =
        "select distinct(eqp_id) from V_RECIPE_EMS_CHECK "
          + "order by eqp_id desc";

    /**
     * Gives the product group and technology of a product spec. These are the level ids that
     * TOOLS4PD_SEL needs after the spec id itself.
     */
    private static final String PRODUCTDETAILS_SEL =
        "select PG.PRODGRP_ID, PG.TECH_ID from "
          + "FRPRODSPEC P, FRPRODGRP PG "
          + "where  P.PRODGRP_ID = PG.PRODGRP_ID "
          + "and P.PRODSPEC_ID = ?";

    /**
     * No bind value; it lists tools whose E10 state is NST.
     */
    private static final String TOOLSNonSched_SEL =
        "Select EQP_ID from T_TOOL where E10 = 'NST' "
          + "order by eqp_id desc";

    private static final String TOOLGroup_SEL =
        "select eqp_type from frEqp where eqp_id=?";

    /**
     * count(*) always yields exactly one row. A value of 0 means no tool of that type exists.
     */
    private static final String TOOLGroup_EXIST =
        "select count(*) from frEqp where eqp_type=?";

    /**
     * count(*) always yields exactly one row. A value of 0 means the tool id is unknown.
     */
    private static final String TOOL_EXIST =
        "select count(*) from frEqp where eqp_id=?";

    /**
     * Several tools can share one type, so this may return more than one capacity row.
     */
    private static final String TOOLGROUP_CHECKBATCH =
        "Select MLTRCP_CAPA from FREQP where EQP_TYPE = ?";

    /**
     * Returns at most one capacity row per tool id.
     */
    private static final String TOOLID_CHECKBATCH =
        "Select MLTRCP_CAPA from FREQP where EQP_ID = ?";

    /**
     * Binds PD first and logical recipe second. The sort by machine recipe, then tool, groups the
     * tools of each machine recipe together.
     */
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

    /**
     * Binds one logical recipe id and returns all of its parameters per tool.
     */
    private static final String RECIPE_PARAMETER_LIST_BY_LOGICAL_RECIPE_ID =
        "SELECT m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name,"
          + " p.rparm_default, p.use_current_value"
          + " FROM v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " WHERE m.recipe_id = p.recipe_id and p.lc_recipe_id = ?"
          + " ORDER BY p.lc_recipe_id";

    /**
     * Opening half of a query. The caller appends a comma-separated tool list and then
     * ERSAUTO_ENTITY_SEL_TWO. An empty list would leave "in ()", which is not valid SQL.
     */
    private static final String ERSAUTO_ENTITY_SEL_ONE =
        " select distinct( m.eqp_id ) from v_mrcp_eqp m,"
          + " v_lrcp_mrcp_para p where m.eqp_id in (";

    /**
     * Closing half that follows the tool list. Only tools with an ERSRecipeName parameter are
     * kept, sorted by tool id.
     */
    private static final String ERSAUTO_ENTITY_SEL_TWO =
        ") and (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName') order by m.eqp_id";

    /**
     * Opening half. The caller appends a logical recipe list and then ERSAUTO_RECIPE_SEL_TWO. The
     * list must not be empty.
     */
    private static final String ERSAUTO_RECIPE_SEL_ONE =
        " select distinct( p.lc_recipe_id) from"
          + " v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " where p.lc_recipe_id in (";

    /**
     * Closing half that follows the recipe list. Only recipes that carry an ERSRecipeName
     * parameter are kept.
     */
    private static final String ERSAUTO_RECIPE_SEL_TWO =
        ") and (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName')";

    /**
     * Binds the logical recipe first and the tool second. It returns a row only if that pair has
     * an ERSRecipeName parameter.
     */
    private static final String ERSAUTO_RECIPE_SEL_SINGLE =
        " select distinct( p.lc_recipe_id) from"
          + " v_mrcp_eqp m, v_lrcp_mrcp_para p"
          + " where p.lc_recipe_id=? and m.eqp_id=? and"
          + " (m.recipe_id = p.recipe_id) and"
          + " (RParm_name='ERSRecipeName')";

    /**
     * Binds the logical recipe first and the tool second.
     */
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
  
  
  
    /**
     * Maps a department code to its letter. No row means the code is unknown.
     */
    private static final String MODULE_SHORTY_SEL =
        "select DEPARTMENT_LETTER from V_DEPARTMENT where " + "CODE_ID=?";
    
    
    /**
     * The sort groups the rows by namespace, physical recipe and version, and lists the tools
     * inside each group.
     */
    private static final String GET_MACHINE_RECIPES = 
    		"select MRE.EQP_ID, MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID " +
    	    "from FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " +
    	    "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " +
    	    "and LRD.RECIPE_ID = MR.RECIPE_ID " +
    	    "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " +
    	    "and LR.LCRECIPE_ID = ? "+
    	    "order by MR.NAMESPACE, MR.PHYSICAL_RECIPE_ID, MR.VERSION_ID, MRE.EQP_ID";
    
    /**
     * Returns each tool together with its machine recipe, sorted by tool.
     */
    private static final String GET_EQP4LOGRECIPE = 
    		"select MRE.EQP_ID, MR.RECIPE_ID from " +
    	    "FRLRCP LR, FRLRCP_DSET LRD, FRMRCP MR, FRMRCP_EQP MRE " +
    	    "where LR.D_THESYSTEMKEY = LRD.D_THESYSTEMKEY " +
    	    "and LRD.RECIPE_ID = MR.RECIPE_ID " +
    	    "and MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY " +
    	    "and LR.LCRECIPE_ID = ? order BY " +
    	    "MRE.EQP_ID";

	
	/**
	 * Uses LIKE, so the caller supplies any wildcards in the bound value.
	 */
	private static final String GET_SIMILAR_LOGICAL_RECIPE = 
			"select distinct LR.LCRECIPE_ID LOGICAL_RECIPE from FRLRCP LR where LR.LCRECIPE_ID like ? "+
			"order by LOGICAL_RECIPE";
	
	/**
	 * Returns a row only on an exact id match. It serves as an existence check.
	 */
	private static final String GET_EXACT_LOGICAL_RECIPE = 
			"select LR.LCRECIPE_ID LOGICAL_RECIPE from FRLRCP LR where LR.LCRECIPE_ID = ?";
    
    /**
     * No bind value; it reads every code in the ProcessHold category.
     */
    private static final String PROCESS_HOLD_REASON_CODES_SEL =
    	"select code_id, description from FRCODE where category_id='ProcessHold'";

    /**
     * Binds the route id first and the user id second. Only holds of type ProcessHold placed by
     * that user are returned.
     */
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

    /**
     * Uses LIKE on the RouteProgramID user data, so the bound pattern controls the wildcard
     * matching.
     */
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

    /**
     * Returns one row per context of the PD, each naming the logical recipe for its tech, group or
     * spec.
     */
    private static final String PD_CONTEXT_SEL =
        "SELECT SEQNO_CONTEXT, CONTEXT_NAME, TECH_ID, PRODGRP_ID, PRODSPEC_ID, LC_RECIPE_ID FROM "
        + "V_OPERPD_LRCP WHERE PD_ID = ?";

    /**
     * Binds module PD, PD and PD number, in that order.
     */
    private static final String MODPD_OPER_RWKFLOW_SEL = 
        " select MODULEPD_ID, PD_ID, PD_NO, MANDATORY_FLAG,"
        + " PRE1_SCRIPT_ID, PRE2_SCRIPT_ID, POST_SCRIPT_ID, DEFAULT_LAG_TIME "
        + " from V_MODPD_OPER_RWKFLOW "
        + " where MODULEPD_ID = ? and PD_ID = ? and PD_NO = ? ";

    /**
     * Binds main PD, module PD and module number, in that order.
     */
    private static final String MAINPD_MODULE_SEL = 
        " select MAINPD_ID, MODULEPD_ID, MODULE_NO, STAGE_ID "
        + " from V_MAINPD_MODULE "
        + " where MAINPD_ID = ? and MODULEPD_ID = ? and MODULE_NO = ? ";

    /**
     * Binds main PD, module PD, PD and operation number, in that order.
     */
    private static final String MAINPD_FLOW_EXT_SEL =
        "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID,"
        + " MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID,"
        + " MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME"
        + " from V_MAINPD_FLOW_EXT"
        + " where MAINPD_ID = ? and MODULEPD_ID = ? and PD_ID = ? and OPE_NO = ? ";

    /**
     * Same columns as MAINPD_FLOW_EXT_SEL, for callers without a module PD. It binds main PD, PD
     * and operation number.
     */
    private static final String MAINPD_FLOW_EXT_SEL_NO_MODULEPD =
            "select MAINPD_ID, MODULEPD_ID, PD_ID, SEQNO_PD, MODULE_NO, PD_NO, STAGE_ID,"
            + " MAINOPE_PRE1_SCRIPT_ID, MAINOPE_PRE2_SCRIPT_ID,"
            + " MAINOPE_POST_SCRIPT_ID, REQD_CAST_CTGRY, PHOTO_LAYER, MAINOPE_DEFAULT_LAG_TIME"
            + " from V_MAINPD_FLOW_EXT"
            + " where MAINPD_ID = ? and PD_ID = ? and OPE_NO = ? ";

}
