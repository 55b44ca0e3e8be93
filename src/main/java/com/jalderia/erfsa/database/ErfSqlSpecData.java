/*
 * Reads, writes and deletes ERF specifications in an Oracle database, and builds the filtered list
 * queries shown to users. Each public method takes a connection from the inherited pool, runs one
 * or more statements and hands the connection back with a commit flag, so each call is its own
 * transaction. save and completeDelErf first take a row lock, then write or delete the ERF_SPEC
 * row and its dependent tables through helper classes that share the same connection. List queries
 * are assembled from string fragments whose SELECT columns are read back by fixed position, so the
 * fragments and the readers must change together.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.erfspec.ErfRequest;
import com.jalderia.erfsa.serializables.erfspec.SerializableDetails;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.util.DBUtils;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.pfm.data.PFMEventObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Relies on ErfSqlData for m_conPool, getNullableDate and the close overloads used by most methods
 * below.
 */
public class ErfSqlSpecData extends ErfSqlData {

	/**
	 * Vendor error code checked in insertGeneral and updateGeneral to choose the "maybe a value is
	 * to long" message instead of the generic save failure.
	 */
	private static final int ERR_ORA1401 = 1401;
	/**
	 * Separator for requested-lot strings: getSpecList and getERFListBuildQuery split on it, and
	 * saveRequestedLots uses it to join the lot list for logging.
	 */
	private static final String DELIM = ",";
	
	private static final String USER_LIST_SIZE = "userList.size() = ";
	private static final String GET_USER_LIST = "getUserList";
	private static final String SET_LAST_CHANGE_TO_NOW_COMMIT = "setLastChangeToNow, commit";
	private static final String SET_LAST_CHANGE_TO_NOW_UPDATE_QUERY_0 = "setLastChangeToNow updateQuery==0";
	private static final String SET_LAST_CHANGE_TO_NOW = "setLastChangeToNow";
	private static final String INSERT_GENERAL_RESULT_INSERT_0 = "insertGeneral resultInsert==0";
	private static final String INSERT_GENERAL = "insertGeneral ";
	private static final String COULD_NOT_SAVE_GENERAL_INFORMATION = ", could not save general information.";
	private static final String COULD_NOT_SAVE_GENERAL_INFO_BRANCH_TYPE = ", could not save general information branch types.";
	private static final String ERR_SAVE_GENERAL_VALUE_TO_LONG = ", could not save general information, maybe a value is to long.";
	private static final String SAVE_FAILED_FOR_THE_ERF = "Save failed for the erf ";
	private static final String UPDATE_GENERAL_RESULT_UPDATE_0 = "updateGeneral resultUpdate==0";
	private static final String THIRD = ", 3 = ";
	private static final String UPDATE_GENERAL = "updateGeneral ";
	private static final String SET_SPEC_TYPE_COMMIT = "setSpecType, commit";
	private static final String SET_SPEC_TYPE = "setSpecType ";
	private static final String SET_SPEC_TYPE_RESULT_UPDATE_0 = "setSpecType resultUpdate==0";
	private static final String SECOND = ", 2 = ";
	private static final String STMT = "stmt = ";
	private static final String DELETE_ERF_SPEC_COMMIT = "deleteErfSpec, commit";
	private static final String DELETE_ERF_SPEC = "deleteErfSpec ";
	private static final String DELETE_ERF_SPEC_ERF_TO_DEL = "deleteErfSpec erfToDel = ";
	private static final String GET_ERF_SHORT_FROM_LIST_I_ERFID = "getErfShortFromList iErfid = ";
	private static final String ORDER_BY_ES_CREATE_DATE_DESC = " order by es.create_date desc";
	private static final String WHERE = "where ";
	private static final String ERF_ID_IN_SELECT = "es.erf_id in (select erl.erf_id from erf_request_lot erl ";
	private static final String ERL_LOTNAME_LIKE = "(erl.lotname LIKE '";
	private static final String GET_SPEC_LIST_ERF_VIEW_ROUTE = "getSpecList erfViewRoute=";
	private static final String ES_SPECTYPE = "es.SPECTYPE = '";
	private static final String ES_MODULE = "es.module = '";
	private static final String ES_OWNER_ID = "es.owner_id = '";
	private static final String ES_PRODUCT = "es.product = '";
	private static final String ES_PRODUCT_LIKE = "es.product like '";
	private static final String ES_FACILITY = "es.facility = '";
	private static final String S_SPECSTATE_ID = "s.specstate_id ";
	private static final String SR_SPECREVSTATE_ID = "sr.SPECREVSTATE_ID ";
	private static final String ES_PRIMARY_ROUTE_IN = "es.primary_route in (";
	private static final String ES_MAIN_ROUTE_LIKE = "es.primary_route like '";
	private static final String REQUESTED_LOT = ", requestedLot = ";
	private static final String ES_REQUESTOR = "es.requestor_id = '";
	private static final String SR_REQUESTOR = "sr.requestorid = '";
	private static final String ES_ERFID = "es.erf_id = ";
	private static final String ES_NAME_LIKE = "es.name like '";
	private static final String S_NAME_LIKE = "s.name like '";
	private static final String ES_DESC_LIKE = "es.description like '";
	private static final String ESS_SPECID = "ess.SPECID = '";
	private static final String S_SPECID = "s.SPECID = '";
	private static final String ESS_SPECID_LIKE = "ess.SPECID like '";
	private static final String S_SPECID_LIKE = "s.SPECID like '";
	private static final String SRS_NAME_LIKE = "srs.NAME like '";
	private static final String SAH_TS = "sah.TS";
	private static final String ERF_SPECTYPE = ", erfSpectype = ";
	private static final String ERF_VIEW_ROUTE = ", erfViewRoute = ";
	private static final String ERF_VIEW_MODULE = ", erfViewModule = ";
	private static final String ERF_VIEW_PRODUCT = ", erfViewProduct = ";
	private static final String ERF_VIEW_EDITOR = ", erfViewEditor = ";
	private static final String ERF_VIEW_FACILITY = ", erfViewFacility = ";
	private static final String LOGIN_USER_ID = ", loginUserId = ";
	private static final String LOGIN_FACILITY = "loginFacility = ";
	private static final String FILTER = "filter = ";
	private static final String ERF_ID = "erfId = ";
	private static final String SPEC_ID = "specId = ";
	private static final String MAIN_PDS = "mainPDs = ";
	private static final String LIMIT = "limit = ";
	private static final String GET_ERF_REVS = "getERFRevs";
	private static final String GET_GENERAL = "getGeneral ";
	private static final String ERR_GET_GENERAL_DATA = "Error in getting general data occured.";
	private static final String FIRST = ", 1 = ";
	private static final String SPEC_WAS_SAVED = "Spec was saved.";
	private static final String GET_GENERAL_LAST_CHANGE_ERF_ID = "getGeneralLastChange erfId = ";
	private static final String RESULT = "result = ";
	private static final String LOG_FUNC1_1 = "checkGeneralLastChange";
	private static final String QUERY = "query = ";
	private static final String DT_LAST_CHANGE = ", dtLastChange = ";
	private static final String LOG_FUNC1 = "checkGeneralLastChange erfId = ";
	private static final String END = "END ";
	private static final String START = "START ";
	private static final String GET_FOR_ID = "get erfspec for id = ";
	private static final String SAVE_COMMIT = "save, commit";
	private static final String PROBLEM_IN_SAVING_SPEC = "Problem in saving spec.";
	private static final String PROBLEM_IN_SAVING_LOTS = "Problem in saving requested lots.";
	private static final String SAVE_END_FOR_ERFID = "save end for erfid=";
	private static final String WARN_SPEC_CHANGED_SINCE_LOADING = "This ErfSpec was changed since loading.";
	private static final String ERROR_SPEC_MIGRATED_SINCE_LOADING = "This ErfSpec was migrated since loading.";
	private static final String OWNER = " owner=";
	private static final String SAVE_STARTS_FOR_ERFID = "save starts for erfid=";
	private static final String SAVE_LOTS_STARTS_FOR_ERFID = "save requested lots starts for erfid=";
	private static final String REQLOTS = " reqLots=";
	private static final String OR = "OR";
	private static final String _OR_ = " OR ";
	private static final String OPEN_PAR = "(";
	private static final String CLOS_PAR = ") ";
	private static final String TRUNC = "TRUNC(";
	private static final String TO_DATE_OPEN = "TO_DATE('";
	private static final String TO_DATE_CLOSE = "','YYYY-MM-DD') ";
	private static final String _AND_ = " AND ";
	private static final String APOSTROPH = "'";
	private static final String NULL = "is null";
	private static final String EQ = "= ";
	private static final String GE = ">= ";
	private static final String LE = "<= ";
	/**
	 * Together with SELECT_LIMIT_CLOSE, wraps the whole list query so that ROWNUM cuts after
	 * ordering. With limit 5 the text becomes SELECT * FROM (<query ... order by ...>) WHERE
	 * ROWNUM <= 5, which gives the first five sorted rows.
	 */
	private static final String SELECT_LIMIT_OPEN = "SELECT * FROM (";
	private static final String SELECT_LIMIT_CLOSE = ") WHERE ROWNUM <= ";
	/**
	 * Counts rows whose LAST_CHANGE equals the timestamp the client loaded. A count of 0 means the
	 * stored value differs, and checkGeneralLastChange then reports false.
	 */
	private static final String SELECT_LAST_CHANGE = "SELECT count(*) from ERF_SPEC WHERE ERF_ID = ? AND LAST_CHANGE = ?";
	/**
	 * Column order is fixed. getGeneral starts reading at index 2 (FACILITY) and takes each later
	 * column by position up to EXPIRATION_TS at 28, so inserting a column here shifts every setter
	 * after it. create_date comes back as text formatted by TO_CHAR, not as a date.
	 */
	private static final String m_sGENERAL_SEL = "SELECT erf_id,FACILITY,version,name,owner_id,product,description,reason,alternate_name,alternate_extension,TO_CHAR(create_date,'MONTH DD, YYYY'),summary, lottype,sublottype, erf_type, primary_route, productrelated_route, future,  REQUEST_COMMENTFOREXEC, REQUEST_LOTCOUNT , PPCD, PPCD_Level, PRF, MRB, POR, last_change, branch_type, EXPIRATION_TS  from ERF_SPEC WHERE erf_id = ? ";
	/**
	 * Outer-joins the spec-system link with Oracle (+) syntax, so ERFs without a linked spec still
	 * appear with null specid and specrev. The text already ends in a WHERE condition, so
	 * getSpecList appends each filter with a leading AND.
	 */
	private static final String SPECLIST_SEL = "SELECT es.name, es.version, es.requestor_id, es.erf_id, es.summary, es.create_date,es.facility,es.owner_id,ess.specid,ess.specrev,es.future,es.request_lotcount from ERF_SPEC es, erf_spec_specsystem ess where es.erf_id = ess.erf_id (+) ";
	/**
	 * Appended to every list query so that only rows with OWNING_APP 1 return. insertGeneral and
	 * updateGeneral always write 1 to that column.
	 */
	private static final String ERFLIST_WHERE_OWNING_APP_COMPATIBILITY = " and es.OWNING_APP = 1";
	/**
	 * Finds rows where a spec id matching the bound pattern belongs to an ERF owned by a different
	 * application. checkErfSpecOwningApp treats any such row as invalid.
	 */
	private static final String OWNING_APP_CHECK = "select es.erf_id, ess.specid, es.owning_app from erf_spec es JOIN erf_spec_specsystem ess ON es.erf_id = ess.erf_id where ess.specid like ? AND es.owning_app != ?";
	/**
	 * The 28 columns here and in ERFLISTTERMINATED_SEL must line up one to one. They are joined by
	 * UNION and read by position in getERFList(String). The aliases SORTNR, SPECID and CREATE_DATE
	 * are what ERFLIST_ORDER_BY sorts on.
	 */
	private static final String ERFLIST_SEL = "SELECT DISTINCT es.name, es.version, es.requestor_id, es.erf_id, es.summary, es.create_date create_date,es.facility,es.owner_id, ess.specid specid,ess.specrev,es.future,es.request_lotcount, es.CTADDER, es.ERF_TYPE, srs.NAME as SRS_NAME, es.LAST_CHANGE, es.LOTTYPE, es.SUBLOTTYPE, es.PPCD, es.PPCD_LEVEL, es.PRF, es.PRIMARY_ROUTE, es.PRODUCT, es.REASON, es.REQUEST_COMMENTFOREXEC,es.SPECTYPE, sr.SUBMIT_TS, srs.SORTNR SORTNR ";
	/**
	 * Supplies nulls or constants for every ERF_SPEC column these spec records lack. erf_id is the
	 * constant 0, so such rows come back with ID 0, and sr.submit_ts stands in as create_date.
	 */
	private static final String ERFLISTTERMINATED_SEL = "SELECT DISTINCT s.name, null as version, sr.requestorid, 0 as erf_id, null as summary, sr.submit_ts create_date,s.fac,null as owner_id, s.specid specid,sr.specrev,null as future,null as request_lotcount, null as CTADDER, null as ERF_TYPE, srs.NAME as SRS_NAME, null as LAST_CHANGE, null as LOTTYPE, null as SUBLOTTYPE, null as PPCD, null as PPCD_LEVEL, null as PRF, null as PRIMARY_ROUTE, null as PRODUCT, null as REASON, null as REQUEST_COMMENTFOREXEC,s.SPECTYPE, sr.SUBMIT_TS, srs.SORTNR SORTNR ";
	private static final String ERFLIST_FROM_BASIC = "from ERF_SPEC es, erf_spec_specsystem ess, T_SPEC_REV sr, T_SPEC_REVSTATES srs, T_SPEC s ";
	private static final String ERFLISTTERMINATED_FROM_BASIC = "from T_SPEC_REV sr, T_SPEC_REVSTATES srs, T_SPEC s ";
	private static final String ERFLIST_FROM_PSUBMDATE = ", T_SPEC_APPROVALHISTORY sah ";
	/**
	 * Every join is outer, so an ERF with no spec-system entry, no revision or no revision state
	 * is still listed. The other filters are then appended with AND.
	 */
	private static final String ERFLIST_WHERE_BASIC = "WHERE es.erf_id = ess.erf_id (+) and ess.SPECID=sr.SPECID (+) and ess.SPECREV=sr.SPECREV (+) and sr.SPECREVSTATE_ID=srs.SPECREVSTATE_ID (+) and ess.SPECID=s.SPECID (+) ";
	/**
	 * Selects specs of type ERF with specstate 1 whose spec id has no erf_spec_specsystem row, so
	 * these records have no ERF_SPEC counterpart.
	 */
	private static final String ERFLISTTERMINATED_WHERE_BASIC = "WHERE s.SPECID=sr.SPECID and sr.SPECREVSTATE_ID=srs.SPECREVSTATE_ID and s.specstate_id = 1 AND S.SPECTYPE='ERF' and s.SPECID not in (select x.specid from erf_spec_specsystem x where x.specid=s.specid) ";
	/**
	 * Draft clauses chosen in getERFListBuildQuery. A null revision state is treated as a draft.
	 * This variant keeps drafts, and lets revisions with state 10 through only when EFFECTIVE is
	 * 1. The NODRAFTS variants drop the null case, and ONLYDRAFTS keeps only it.
	 */
	private static final String ERFLIST_WHERE_WITHDRAFTS_MOST_EFF = "and (sr.EFFECTIVE=1 or sr.SPECREVSTATE_ID!=10 or sr.SPECREVSTATE_ID is null) ";
	private static final String ERFLIST_WHERE_ONLYDRAFTS = "and sr.SPECREVSTATE_ID is null ";
	private static final String ERFLIST_WHERE_NODRAFTS_MOST_EFF = "and (sr.EFFECTIVE=1 or sr.SPECREVSTATE_ID!=10) ";
	private static final String ERFLIST_WHERE_NODRAFTS_ALL_EFF = "and sr.SPECREVSTATE_ID is not null ";
	/**
	 * Used only with a submit-time filter. It joins the approval history of the linked revision
	 * and keeps approval states 11 and 0, whose TS column the date bounds are compared against.
	 */
	private static final String ERFLIST_WHERE_PSUBMDATE = "and ess.SPECID=sah.SPECID and ess.SPECREV=sah.SPECREV and (sah.APPROVALSTATE_ID = 11 OR sah.APPROVALSTATE_ID = 0) ";
	/**
	 * Adds to the OWNING_APP 1 check two more rules: a linked spec, if present, must also have
	 * OWNING_APP 1, and its revision state must have OWNING_APP 1 or 2.
	 */
	private static final String ERFLIST_WHERE_OWNING_APP = ERFLIST_WHERE_OWNING_APP_COMPATIBILITY + " and (s.specid is null OR s.OWNING_APP = 1) and (srs.specstate_id is null OR srs.OWNING_APP in(1,2))";
	private static final String ERFLISTTERMINATED_WHERE_OWNING_APP = " and s.OWNING_APP = 1 and (srs.specstate_id is null OR srs.OWNING_APP in(1,2))";
	/**
	 * Sorts by alias so both UNION branches sort the same way. nulls first puts rows without a
	 * sort number or spec id at the top, and the newest creation date breaks ties.
	 */
	private static final String ERFLIST_ORDER_BY = "  order by SORTNR nulls first, SPECID desc nulls first, CREATE_DATE desc";
	private static final String SPECSHORT_SEL = "SELECT facility, name, version , requestor_id, erf_id, summary, create_date from ERF_SPEC WHERE erf_id = ? ";
	private static final String SPEC_DEL = "DELETE FROM ERF_SPEC WHERE erf_id= ? ";
	/**
	 * Thirty columns but 28 placeholders. create_date and LAST_CHANGE are filled with sysdate by
	 * the database, so the parameter indexes in insertGeneral skip them.
	 */
	private static final String SPECGENERAL_INS = "INSERT INTO ERF_SPEC ( erf_id,FACILITY,version,name,owner_id, requestor_id, product,description,reason,alternate_name,alternate_extension, create_date , summary,  lottype, sublottype, erf_type, primary_route, productrelated_route, future, REQUEST_COMMENTFOREXEC, REQUEST_LOTCOUNT, PPCD, PPCD_LEVEL, PRF, MRB, POR, LAST_CHANGE, BRANCH_TYPE, OWNING_APP, EXPIRATION_TS) values ( ?,?,?,?,?,?,?,?,?,?,?,sysdate,?,?,?,?,?,?,?,?,?,?,?,?,?,?,sysdate, ?,?,?)";
	/**
	 * Parameter order differs from the insert: erf_id is last at 28 and erf_type sits at 11.
	 * LAST_CHANGE is reset to sysdate on every update, and that is the value the optimistic check
	 * in save compares later.
	 */
	private static final String SPECGENERAL_UPD = "UPDATE ERF_SPEC SET version =?, name  =?,FACILITY  =?,requestor_id =?,owner_id =?, product = ?,description = ?,reason = ?,alternate_name = ?,alternate_extension = ?, erf_type = ?,summary = ?,lottype = ?,sublottype = ?, primary_route = ?, productrelated_route = ?, future = ?,REQUEST_COMMENTFOREXEC = ?,REQUEST_LOTCOUNT = ?, PPCD = ?,PPCD_Level = ?,   PRF = ?, MRB = ?, POR = ?, LAST_CHANGE = sysdate, BRANCH_TYPE = ?, OWNING_APP = ? , EXPIRATION_TS = ? WHERE erf_id = ?";
	private static final String SPECGENERAL_BRANCH_ROUTE_TYPE_UPD = "UPDATE ERF_SPEC SET BRANCH_TYPE = ?, LAST_CHANGE = sysdate WHERE erf_id = ?";
	private static final String GENERAL_LASTCHANGE = "SELECT LAST_CHANGE from ERF_SPEC WHERE ERF_ID = ?";
	/**
	 * Locks one fixed row of erf_exclusive. Any other transaction running the same statement waits
	 * until this one commits or rolls back.
	 */
	private static final String LOCK = "select semaphor_number from erf_exclusive where semaphor_number=1 for update";
	private static final String SPECLIST_SELREQUESTOR = "SELECT DISTINCT REQUESTOR_ID FROM ERF_SPEC ORDER BY REQUESTOR_ID";
	private static final String ERFSPEC_UPDSPECTYPE = "UPDATE ERF_SPEC SET SPECTYPE= ? WHERE ERF_ID=?";
	private static final String ERFSPEC_UPDLASTCHANGE = "UPDATE ERF_SPEC SET LAST_CHANGE = sysdate WHERE ERF_ID=?";

	/**
	 * First split level for an ERF. It takes the main pdlists of the erf id bound at index 1 and
	 * returns (splitmerge_id, branch pdlist_id) pairs. The rows are ordered by splitmerge_id
	 * because getSplitMergeLotKeys groups consecutive rows.
	 */
	private static final String SPLITS_LEVEL1 = "select smlzwei.splitmerge_id, smlzwei.pdlist_id from erf_mainpdlist mpd,  erf_splitmerge sm, erf_splitmerge_lot smlEins, erf_splitmerge_lot smlZwei where mpd.erf_id = ? and mpd.pdlist_id=sm.pdlist_id and sm.splitmerge_id=smleins.splitmerge_id and smlEins.pdlist_id=smlzwei.pdlist_id and smlzwei.splitmerge_id = sm.splitmerge_id order by smlzwei.splitmerge_id";
	/**
	 * Next split level: the splits whose parent pdlist is the bound pdlist id, ordered the same
	 * way so they can be grouped.
	 */
	private static final String SPLITS_LEVELNEXT = "select smlNext.splitmerge_id, smlNext.pdlist_id from erf_splitmerge smNext, erf_splitmerge_lot smlNext  where smlnext.splitmerge_id = smnext.splitmerge_id and smnext.pdlist_id = ? order by smlNext.splitmerge_id";

	/**
	 * Counts PD rows in branches split from the ERF's main pdlists whose entity is not 'perSpec'
	 * and contains ALC or TRK. The erf_id bound at index 1 is the erf_mainpdlist column.
	 */
	private static final String LITHO_CHECK_PD_COUNT = " select count(*) from erf_mainpdlist pds, erf_splitmerge sm, erf_splitmerge_lot sml, erf_pd erfpd " + " where sm.pdlist_id = pds.pdlist_id and sm.splitmerge_id = sml.splitmerge_id " + " and erfpd.pdlist_id = sml.pdlist_id " + " and erfpd.entity <> 'perSpec' " + " and (instr(erfpd.entity,'ALC') > 0 or instr(erfpd.entity,'TRK') > 0) and erf_id = ? ";

	/**
	 * Returns one row per PD of the branches split from pdlists that are themselves branches of
	 * the main pdlists for the given spec id and revision. These are the second split level;
	 * getGrandChildBranchCount counts the rows.
	 */
	private static final String GRAND_CHILD_BR_CNT_CHECK = " SELECT PD.PD, PD.MAINPD, PD.MODULEPD_ID, SML.PDLIST_ID, CHLOT.LOT_NAME AS CHILDBRANCH, PL.LOT_NAME AS PARENTBRANCH " + " FROM ERF_SPLITMERGE_LOT SML, ERF_SPLITMERGE SM, ERF_PD PD, ERF_LOT CHLOT, ERF_LOT PL " + " where  SML.SPLITMERGE_ID = SM.SPLITMERGE_ID " + " AND SML.LOT_ID = CHLOT.LOT_ID " + " and SM.LOT_ID_PARENT = PL.LOT_ID " + " and SML.PDLIST_ID = PD.PDLIST_ID " + " AND SM.PDLIST_ID IN ( " + " SELECT PDLIST_ID FROM ( " + " select  ERFSML.PDLIST_ID " + " from  ERF_SPLITMERGE ERFSM, ERF_SPLITMERGE_LOT ERFSML " + " where  ERFSM.SPLITMERGE_ID = ERFSML.SPLITMERGE_ID\t\t \t" + "AND ERFSM.PDLIST_ID IN (SELECT  ERFMPDL.PDLIST_ID " + " FROM ERF_SPEC_SPECSYSTEM ERFSPEC,ERF_MAINPDLIST ERFMPDL " + " WHERE ERFMPDL.ERF_ID = ERFSPEC.ERF_ID " + " and ERFSPEC.SPECID = ? AND ERFSPEC.SPECREV = ?))) ";

	private Logger logger = LoggerFactory.getLogger(ErfSqlSpecData.class);

	/**
	 * Class constructor
	 */
	public ErfSqlSpecData(IErfConnectionPool conPool) {
		super(conPool);
	}
    
    public ErfSqlSpecData() {
    }

	/**
	 * Doubles apostrophes so a value can be embedded in an SQL string literal.
	 */
	private static String escapeSql(String value) {
		// StringUtils.replace turns every apostrophe into two, so the value a'b becomes a''b
		// inside the quoted literal. It adds no surrounding quotes; callers wrap the result in
		// APOSTROPH.
		return StringUtils.replace(value, APOSTROPH, "''");
	}

	/**
	 * Locks the erf exclusively (necessary at the beginning of transactions).
	 * 
	 * @throws SQLException
	 */
	private void lock(Connection con, int erfid) throws SQLException {
		// erfid only appears in the log. The lock covers every ERF, so calls to save and
		// completeDelErf wait on one another until the holder's transaction ends in
		// queueConnection. It must run on the same connection as the writes it guards.
		logger.info("* * * * lock: erfid=" + erfid);
		PreparedStatement pstmt = con.prepareStatement(LOCK);
		pstmt.execute();
		pstmt.close();
	}

    /**
     * Clears the main-PD SV setup on every branch below the ERF's main pdlists, walking all split
     * levels. It runs on the caller's connection and leaves commit or rollback to the caller.
     */
    public void resetMainPDSV(Connection con, int erfid) throws Exception {
        logger.debug("resetMainPDSV for erfid=" + erfid);
        // The erf id is passed where getSplitMergeLotKeys takes a pdlist id, because SPLITS_LEVEL1
        // binds the erf id at index 1.
        Hashtable<Integer, List<Integer>> splitMerges = getSplitMergeLotKeys(con, erfid, SPLITS_LEVEL1);

        resetMainPDSV(con, splitMerges);
    }
    
    /**
     * Turns ordered (splitmerge_id, pdlist_id) rows into a map from each split to its branch
     * pdlists. Example: rows (7,20), (7,21), (9,30) give {7:[20,21], 9:[30]}. Grouping only
     * compares each row with the previous one, so the query must order by column 1. A SQLException
     * is wrapped in a plain Exception.
     */
    private Hashtable<Integer, List<Integer>> getSplitMergeLotKeys(Connection con, Integer splitPDListID, String query) throws Exception {
        List<Integer> lstActBranches = null;
        Hashtable<Integer, List<Integer>> splitMerges = new Hashtable<Integer, List<Integer>>();
        int actSplitMerge;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            pstmt = con.prepareStatement(query);
            pstmt.setInt(1, splitPDListID);
            rs = pstmt.executeQuery();
            int prevSplitMerge = -1;
            actSplitMerge = -1;
            while (rs.next()) {
                actSplitMerge = rs.getInt(1);
                // A new id starts a fresh list. The map holds that same list object, so later adds
                // for the id land in the map without another put.
                if (actSplitMerge != prevSplitMerge) {
                    lstActBranches = new ArrayList<Integer>();
                    splitMerges.put(actSplitMerge, lstActBranches);
                }
                lstActBranches.add(rs.getInt(2));
                prevSplitMerge = actSplitMerge;
            }
        } catch (SQLException e) {
            throw new Exception("Error during getSplitMergeLotKeys for erfid=" + splitPDListID, e);
        } finally {
            // Passes null for the connection so only the statement and result set are closed; the
            // caller keeps using the connection.
            close("getSplitMergeLotKeys", null, pstmt, rs, false);
        }
        return splitMerges;
    }

    /**
     * Depth-first walk. For each branch pdlist it clears the value, then loads the splits below
     * that pdlist and recurses; the walk stops at pdlists with no splits beneath them. The last
     * ids seen are kept only to name the failing entry in the wrapped exception.
     */
    private void resetMainPDSV(Connection con, Hashtable<Integer, List<Integer>> splitMergesAct) throws Exception {
        PreparedStatement pstmtUpd = null;
        int lastSplitMergeId = -1;
        int lastPdlisId = -1;
        try {
            Set<Integer> keySet = splitMergesAct.keySet();
            for (Integer splitMergeId : keySet) {
                lastSplitMergeId = splitMergeId;
                List<Integer> lstPDListIds = splitMergesAct.get(splitMergeId);
                for (Integer splitPDListID : lstPDListIds) {
                    lastPdlisId = splitPDListID;
                    // A statement is prepared and closed for each branch. The close in finally
                    // covers a statement that is still open when the update throws.
                    pstmtUpd = con.prepareStatement(ErfSql_ERF_SPLITMERGELOT.UPD_MAINPDSV);
                    // Writes an empty string as the new value for this split and branch pair.
                    ErfSql_ERF_SPLITMERGELOT.updateMainPDSV(pstmtUpd, splitMergeId, "", splitPDListID);
                    close("resetMainPDSV", null, pstmtUpd, null, false);
                    Hashtable<Integer, List<Integer>> splitMergesNext = getSplitMergeLotKeys(con, splitPDListID, SPLITS_LEVELNEXT);
                    resetMainPDSV(con, splitMergesNext);
                }
            }
        } catch (SQLException e) {
            throw new Exception("Error during reset erf_splitmerge_lot.MainPD_SVSetup for splitPDListID=" + lastPdlisId + " splitMergeId=" + lastSplitMergeId, e);
        } finally {
            close("resetMainPDSV", null, pstmtUpd, null, false);
        }
    }

	/**
	 * Writes the main-PD SV value for every split pdlist the manager holds, reusing one prepared
	 * statement in a single transaction. The commit flag passed to close is err == null. It
	 * returns null on success, or an ErfError when a SQLException occurred.
	 */
	public ErfError saveMainPDSV(PDListMgr pdlistMgr) throws Exception {
		Connection con = null;
		ErfError err = null;
		PreparedStatement pstmt = null;

		Hashtable<String, PDList> splitPDLists = pdlistMgr.getAllSplitPDList();

		try {
			con = m_conPool.dequeueConnection();
			pstmt = con.prepareStatement(ErfSql_ERF_SPLITMERGELOT.UPD_MAINPDSV);

			ErfSql_ERF_SPLITMERGELOT saveMgr = new ErfSql_ERF_SPLITMERGELOT(con);

			Set<String> splitlots = splitPDLists.keySet();
			for (String oneSplitLot : splitlots) {
				PDList splitPDList = splitPDLists.get(oneSplitLot);
				saveMgr.updateMainPDSV(pstmt, splitPDList);
			}
		} catch (SQLException exp) {
			err = new ErfError("Saving MainPDName_SV failed.");
			logger.error(err.getErrTxt(), exp);
		} finally {
			close("saveMainPDSV", con, pstmt, null, err == null);
		}
		return err;
	}

	/**
	 * Runs the whole save in one transaction: two guard checks, then id allocation, the lock, the
	 * ERF_SPEC row, every dependent table, and finally a re-read of LAST_CHANGE. That last step
	 * yields an ErfError that carries the new timestamp back to the caller.
	 */
	public ErfError save(SerializableErfSpec spec, String pfmClassname) {
		logger.debug(SAVE_STARTS_FOR_ERFID + spec.getErfId() + OWNER + spec.getGeneral().getOwnerId());
		Connection con = null;
		ErfError err = null;
		PFMEventObject po = null;
		try {
			con = m_conPool.dequeueConnection();
			boolean validOwningApp = true;
			// The owning-app check applies only when a spec id is linked. A match against an ERF
			// owned by another application marks the spec as migrated and blocks the save.
			if (spec.getSpecSystem() != null && spec.getSpecSystem().hasSpecId()) {
				validOwningApp = checkErfSpecOwningApp(con, spec.getSpecSystem().getSPECID(), 1);
			}
			if (!validOwningApp) {
				err = new ErfError(ErfError.INVALID_OWNING_APP, ERROR_SPEC_MIGRATED_SINCE_LOADING);
			}
			boolean checklastchange = true;
			// New ERFs (id 0 or less) and specs without a loaded timestamp skip the optimistic
			// check. Otherwise a stored LAST_CHANGE that differs from the loaded one yields the
			// warning. If both checks fail, this warning replaces the migration error.
			if (spec.getErfId() > 0 && spec.getLastChange() != null) {
				checklastchange = checkGeneralLastChange(con, spec.getErfId(), spec.getLastChange());
			}
			if (!checklastchange) {
				err = new ErfError(ErfError.LASTCHANGED_WARNING, WARN_SPEC_CHANGED_SINCE_LOADING);
			}
			if (validOwningApp && checklastchange) {
				// The new id comes from the id provider on the same connection and is written into
				// spec, so the later steps and the caller see it.
				if (spec.getErfId() <= 0) {
					spec.setErfId(ErfSqlDataMgr.getInstance().getDBSpecErfIDprovider().getNewId(con, spec));
				}
				// From here the lock is held until queueConnection ends the transaction below.
				lock(con, spec.getErfId());

				po = MonitorTool.beginMeasurement(pfmClassname, "pureSaveERF", " erfid=" + spec.getErfId() + ", erfname=" + spec.getGeneral().getErfName());

				// Chooses insert or update from spec.isNew(), not from whether an id was just
				// assigned.
				save(con, spec.getErfId(), spec.isNew(), spec.getGeneral(), spec.getDetails(), spec.getRequest());
				new ErfSql_ERF_MAINPDLIST(con, spec.getErfId(), spec.getPDListMgr()).save();
				new ErfSqlSpecRequestor().save(con, spec.getErfId(), spec.getGeneral().getRequester());

				new ErfSqlSpecContactsData().save(con, spec.getErfId(), spec.getContacts());
				new ErfSqlSpecShippingData().save(con, spec.getErfId(), spec.getShippings());
				new ErfSqlSpecRequestData().save(con, spec.getErfId(), spec.getRequest().getRequestLotnames());
				new ErfSqlSpecSystemData().save(con, spec.getErfId(), spec.getSpecSystem());

				new ErfSqlSpecValidationResultData().save(con, spec.getErfId(), spec.getValidationResultList());
				// Inside this branch err is still null, so the route save always runs. Each later
				// step runs only while the previous step returned no error.
				if (err == null || !err.hasError()) {
					err = ErfSqlDataMgr.getInstance().getDBRouteOps().saveRouteOpList(con, spec.getErfId(), spec.getRouteOperations());
				}
				if (err == null || !err.hasError()) {
					err = ErfSqlDataMgr.getInstance().getDBCycleTimeData().saveWorkParamList(con, spec.getErfId(), spec.getCTAdder());
				}
				if (err == null || !err.hasError()) {
					// On success, err becomes the ErfError holding the fresh LAST_CHANGE, the erf
					// id and "Spec was saved.". The client needs that timestamp for its next save
					// to pass checkGeneralLastChange.
					err = getGeneralLastChange(con, spec.getErfId());
				}
			}
		} catch (SQLException exp) {
			// Every exception, including the wrapped ones from insertGeneral and updateGeneral, is
			// logged and replaces err with a generic ErfError.
			logger.error(PROBLEM_IN_SAVING_SPEC, exp);
			err = new ErfError(PROBLEM_IN_SAVING_SPEC);
		} catch (Exception exp) {
			logger.error(PROBLEM_IN_SAVING_SPEC, exp);
			err = new ErfError(PROBLEM_IN_SAVING_SPEC);
		}

		try {
			if (con != null) {
				// The flag is true only when err is non-null and reports no error. A null err is
				// treated as failure, which is why the success path ends with the ErfError from
				// getGeneralLastChange.
				m_conPool.queueConnection(con, err == null ? false : !err.hasError());
			}
		} catch (Exception e) {
			err = new ErfError(PROBLEM_IN_SAVING_SPEC);
			logger.error(SAVE_COMMIT, e);
		}

		// The measurement begins only after the lock, so po stays null, and nothing is ended, when
		// a check fails or an earlier exception occurs.
		if (po != null) {
			MonitorTool.endMeasurement(po);
		}

		logger.debug(SAVE_END_FOR_ERFID + spec.getErfId() + OWNER + spec.getGeneral().getOwnerId());

		return err;
	}

	/**
	 * Replaces only the requested lot names of an ERF, in its own transaction, without the lock or
	 * the last-change check. Unlike save, a null err here means success and is passed as true.
	 */
	public ErfError saveRequestedLots(int erfId, List<String> requestLotnames) {
		logger.debug(SAVE_LOTS_STARTS_FOR_ERFID + erfId + REQLOTS + Helper.vector2String(requestLotnames, DELIM));
		Connection con = null;
		ErfError err = null;
		try {
			con = m_conPool.dequeueConnection();
			new ErfSqlSpecRequestData().save(con, erfId, requestLotnames);
		} catch (SQLException exp) {
			logger.error(PROBLEM_IN_SAVING_LOTS, exp);
			err = new ErfError(PROBLEM_IN_SAVING_LOTS);
		} catch (Exception exp) {
			logger.error(PROBLEM_IN_SAVING_LOTS, exp);
			err = new ErfError(PROBLEM_IN_SAVING_LOTS);
		}

		try {
			if (con != null) {
				m_conPool.queueConnection(con, err == null || !err.hasError());
			}
		} catch (Exception e) {
			err = new ErfError(PROBLEM_IN_SAVING_LOTS);
			logger.error(SAVE_COMMIT, e);
		}

		return err;
	}

	/**
	 * Loads a full spec on one connection. General data comes first because later readers use its
	 * primary route, product, and the spec system's id and revision. Any exception makes the
	 * method return null instead of a partial spec. The connection always goes back with false,
	 * since nothing is written.
	 */
	public SerializableErfSpec get(int iErfId) {
		logger.debug(START + GET_FOR_ID + iErfId);
		SerializableErfSpec spec = new SerializableErfSpec();
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection();
			getGeneral(con, spec, iErfId);
			// getGeneral sets the erf id on spec only when the ERF_SPEC row is found.
			new ErfSql_ERF_MAINPDLIST(con, spec.getErfId(), spec.getPDListMgr()).get();
			if (spec.getPDListMgr() != null) {
				// The main PD is the primary route that getGeneral just read.
				spec.getPDListMgr().setMainPD(spec.getGeneral().getErfPrimaryRoute());
			}
			new ErfSqlSpecSystemData().get(con, iErfId, spec.getSpecSystem());
			new ErfSqlSpecContactsData().get(con, iErfId, spec.getContacts());
			new ErfSqlSpecShippingData().get(con, iErfId, spec.getShippings());
			// Calling the method to get the requested lot
			new ErfSqlSpecRequestData().get(con, iErfId, spec.getRequest().getRequestLotnames());

			new ErfSqlSpecValidationResultData().get(con, iErfId, spec.getValidationResultList());

			// now get all attached lots
			new ErfSqlSpecAttachedErfLot().getAttachedLots(con, spec.getSpecSystem().getSPECID(), spec.getSpecSystem().getSPECREV(), spec.getGeneral().getErfProduct(), spec.getGeneral().getErfPrimaryRoute(), spec.getSpecAttachedLots());
			// Route operations and cycle-time data are read through the shared ErfSqlDataMgr
			// instances, on the same connection.
			ErfSqlDataMgr.getInstance().getDBRouteOps().getRouteOp(con, iErfId, spec.getRouteOperations());
			spec.setCTAdder(ErfSqlDataMgr.getInstance().getDBCycleTimeData().loadAll(con, iErfId));
		} catch (Exception e) {
			logger.error("get", e);
			logger.error("Error occured during load, deliver null-spec");
			spec = null;
		} finally {
			try {
				m_conPool.queueConnection(con, false);
			} catch (SQLException se2) {
				logger.error("get", se2);
			}
		}
		logger.debug(END + GET_FOR_ID + iErfId);
		return spec;
	}

	/**
	 * Returns true only when the query finds no ERF with a matching spec id owned by another
	 * application. specid is bound to a LIKE, so % or _ in it act as wildcards. A SQLException
	 * leaves valid false, which save reports as a migrated spec.
	 */
	private boolean checkErfSpecOwningApp(Connection con, String specid, int owningAppId) {
		String methodName = "checkErfSpecOwningApp";
		logger.debug(methodName + " specId: " + specid + ", owning app: " + owningAppId);
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		boolean valid = false;
		String errorMessage = "Error checking owning app for specId: " + specid;

		try {
			pstmt = con.prepareStatement(OWNING_APP_CHECK);
			pstmt.setString(1, specid);
			pstmt.setInt(2, owningAppId);

			rs = pstmt.executeQuery();

			valid = !rs.next();
		} catch (SQLException ex) {
			logger.error(errorMessage, ex);
		} finally {
			close(methodName, null, pstmt, rs, false);
		}
		logger.debug(methodName + " is valid? " + valid);
		return valid;
	}

	/**
	 * Exact-match optimistic check: true when ERF_SPEC still holds this erf id with the
	 * LAST_CHANGE the client loaded. The count query yields one row, so the loop sets result once.
	 * A database error also yields false, which save turns into the changed-since-loading warning.
	 */
	private boolean checkGeneralLastChange(Connection con, int erfID, Timestamp dtLastChange) {
		logger.debug(LOG_FUNC1 + erfID + DT_LAST_CHANGE + dtLastChange);
		boolean result = false;
		ResultSet rslt = null;
		PreparedStatement ps = null;
		try {
			String s = SELECT_LAST_CHANGE;
			ps = con.prepareStatement(s);
			ps.setInt(1, erfID);
			ps.setTimestamp(2, dtLastChange);
			logger.debug(QUERY + s + ' ' + erfID + ' ' + dtLastChange);
			rslt = ps.executeQuery();
			while (rslt.next()) {
				result = rslt.getInt(1) > 0;
			}
		} catch (SQLException e) {
			logger.error(LOG_FUNC1_1, e);
		} finally {
			DBUtils.closeQuietly(rslt);
			DBUtils.closeQuietly(ps);
		}
		logger.debug(RESULT + result);
		return result;
	}

	/**
	 * Reads the LAST_CHANGE that the insert or update just set to sysdate. The ErfError is always
	 * new, and its fields are filled only when the row is found. A SQLException is logged and
	 * leaves it unfilled, so save still receives a non-null err.
	 */
	private ErfError getGeneralLastChange(Connection con, int erfID) {
		logger.debug(GET_GENERAL_LAST_CHANGE_ERF_ID + erfID);
		ResultSet rslt = null;
		PreparedStatement ps = null;
		ErfError err = new ErfError();
		try {
			ps = con.prepareStatement(GENERAL_LASTCHANGE);
			ps.setInt(1, erfID);
			logger.debug(QUERY + GENERAL_LASTCHANGE + erfID);
			rslt = ps.executeQuery();
			while (rslt.next()) {
				err.dtLastChange = rslt.getTimestamp(1);
				err.id = erfID;
				err.m_sErrTxt = SPEC_WAS_SAVED;
			}
		} catch (SQLException e) {
			logger.error(LOG_FUNC1_1, e);
		} finally {
			DBUtils.closeQuietly(rslt);
			DBUtils.closeQuietly(ps);
		}
		logger.debug(RESULT + err.dtLastChange);
		return err;
	}

	private void getGeneral(Connection con, SerializableErfSpec e, int iErfId) throws Exception {
		ResultSet rslt = null;
		PreparedStatement pstmt = null;
		SerializableGeneral sg = e.getGeneral();
		SerializableDetails sd = e.getDetails();
		ErfRequest request = e.getRequest();
		try {
			logger.debug(QUERY + m_sGENERAL_SEL + FIRST + iErfId);
			pstmt = con.prepareStatement(m_sGENERAL_SEL);
			pstmt.setInt(1, iErfId);
			rslt = pstmt.executeQuery();
			// col starts at 1 and is incremented before each read, so the first read is column 2
			// (FACILITY) and erf_id in column 1 is skipped. The last read, with col reaching 28,
			// is EXPIRATION_TS.
			int col = 1;
			// erf_id is bound as the key. When no row matches, the spec keeps its defaults and its
			// id is not set.
			while (rslt.next()) {
				sg.setErfFac(rslt.getString(++col));
				sg.setErfVersion(rslt.getString(++col));
				sg.setErfName(rslt.getString(++col));
				sg.setOwnerId(rslt.getString(++col));

				sg.setErfProduct(rslt.getString(++col));
				sd.setErfDescription(rslt.getString(++col));
				sd.setErfReason(rslt.getString(++col));
				sg.setAltContactName(rslt.getString(++col));
				sg.setAltContactPhone(rslt.getString(++col));
				sg.setErfCreateDate(rslt.getString(++col));
				sg.setErfSummary(rslt.getString(++col));
				sg.setLottype(rslt.getString(++col));
				sg.setSubLottype(rslt.getString(++col));
				sg.setErfType(rslt.getString(++col));
				sg.setErfPrimaryRoute(rslt.getString(++col));
				sg.setErfProductRelatedRoute(rslt.getString(++col));

				// Column 18, future, feeds the priority value; the writers store it from
				// getSelectedPriorityValue.
				sg.setErfPriorityValue(rslt.getString(++col));
				request.setRequestCommentForExec(rslt.getString(++col));
				request.setRequestLotCount(rslt.getInt(++col));
				sg.setPPCD(rslt.getString(++col));
				sg.setPPCDLevel(rslt.getInt(++col));
				sg.setPRF(rslt.getString(++col));
				sg.setMRB(rslt.getString(++col));
				String por = rslt.getString(++col);
				// Only the exact text Y gives true; N, any other text and null give false. This
				// matches the Y or N that insertGeneral and updateGeneral write.
				sg.setPOR(por == null ? false : "Y".equals(por));
				e.setLastChange(rslt.getTimestamp(++col));
				// D in any case marks a dynamic branch type. The writers store D or S, while
				// updateBranchType stores whatever string it is given.
				sg.setBranchTypeDynamic("D".equalsIgnoreCase(rslt.getString(++col)));
				sg.setExpirationDate(rslt.getTimestamp(++col));
				e.setErfId(iErfId);

			}
			// The requester is loaded on the same connection even when no ERF_SPEC row matched.
			sg.setRequester(ErfSqlDataMgr.getInstance().getDBRequester().selectRequestor(con, iErfId));
		} catch (SQLException exp) {
			logger.error(GET_GENERAL, exp);
			throw new Exception(ERR_GET_GENERAL_DATA);
		} catch (Exception exp2) {
			logger.error(GET_GENERAL, exp2);
			throw new Exception(ERR_GET_GENERAL_DATA);
		} finally {
			DBUtils.closeQuietly(rslt);
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Returns a SpecList Vector with entries of the type ErfSpecShort from
	 * the database, which correspond to the input parameters
	 * 
	 * @param loginFacility
	 *            The logged in user's facility.
	 * @param loginUserId
	 *            The logged in userId.
	 * @param erfViewFacility
	 *            The facility as set in the view.
	 * @param erfViewEditor
	 *            The editor as set in the view.
	 * @param erfViewProduct
	 *            The product as set in the view.
	 * @param erfViewModule
	 *            The module as set in the view.
	 * @param erfSpecType
	 *            The SPECTYPE as set in the view.
	 */
	public Vector<ErfSpecShort> getSpecList(String loginFacility, String loginUserId, String erfViewFacility, String erfViewEditor, String erfViewProduct, String erfViewModule, String erfViewRoute,
			String erfSpecType, String requestedLot) {
		// Adds AND-joined filters on top of SPECLIST_SEL. The view arguments must be non-null,
		// because equals and length are called on them. 'all' is compared case-sensitively except
		// for the route, and the route is only logged, never used as a filter.
		logger.debug(OPEN_PAR + LOGIN_FACILITY + loginFacility + ')' + LOGIN_USER_ID + loginUserId + ERF_VIEW_FACILITY + erfViewFacility + ERF_VIEW_EDITOR + erfViewEditor + ERF_VIEW_PRODUCT + erfViewProduct
				+ ERF_VIEW_MODULE + erfViewModule + ERF_VIEW_ROUTE + erfViewRoute + ERF_SPECTYPE + erfSpecType + REQUESTED_LOT
				+ requestedLot);

		Vector<String> vecAdd = new Vector<String>(); // keeps possible
														// selection criteria as
														// array elements
		// only if field hasn't the value "all" and if it isn't empty
		if (!erfViewFacility.equals("all") && erfViewFacility.length() > 0) {
			vecAdd.add(ES_FACILITY + escapeSql(erfViewFacility) + "'");
		}
		if (!erfViewEditor.equals("all") && erfViewEditor.length() > 0) {
			vecAdd.add(ES_OWNER_ID + escapeSql(erfViewEditor) + "'");
		}
		if (!erfViewProduct.equals("all") && erfViewProduct.length() > 0) {
			vecAdd.add(ES_PRODUCT + escapeSql(erfViewProduct) + "'");
		}
		if (!erfViewModule.equals("all") && erfViewModule.length() > 0) {
			vecAdd.add(ES_MODULE + escapeSql(erfViewModule) + "'");
		}
		if (!erfViewRoute.equalsIgnoreCase("all") && erfViewRoute.length() > 0) {
			logger.debug(GET_SPEC_LIST_ERF_VIEW_ROUTE + erfViewRoute);
		}
		// The spec-type condition is added unconditionally, unlike the view filters above.
		vecAdd.add(ES_SPECTYPE + escapeSql(erfSpecType) + APOSTROPH);
		if (!Helper.isStrEmpty(requestedLot) && !requestedLot.equalsIgnoreCase("all")) {
			// Splits on commas and trims each name. 'L1, L2' becomes (erl.lotname LIKE 'L1')
			// OR(erl.lotname LIKE 'L2') inside a subquery on erf_request_lot, so an ERF matches if
			// any of its requested lots matches. Names are LIKE patterns, so % in a name acts as a
			// wildcard.
			StringTokenizer tok = new StringTokenizer(requestedLot, DELIM);
			String lotNamesStr = "";
			while (tok.hasMoreTokens()) {
				lotNamesStr = lotNamesStr + ERL_LOTNAME_LIKE + escapeSql(tok.nextToken().trim()) + APOSTROPH + CLOS_PAR;
				if (tok.hasMoreTokens()) {
					lotNamesStr = lotNamesStr + OR;
                }
            }
			vecAdd.add(ERF_ID_IN_SELECT + WHERE + lotNamesStr + ") ");
        }
		StringBuffer erfQuery = new StringBuffer();
		// Each criterion gets a leading AND because SPECLIST_SEL already ends in a WHERE
		// condition. An empty vecAdd leaves only the base join.
		for (int i = 0; i < vecAdd.size(); i++) {
			erfQuery.append(_AND_);
			erfQuery.append(vecAdd.elementAt(i));
        }
		
		erfQuery.append(ERFLIST_WHERE_OWNING_APP_COMPATIBILITY);

		return getSpecList(SPECLIST_SEL + erfQuery.toString() + ORDER_BY_ES_CREATE_DATE_DESC);
	}

	/**
	 * Runs a finished query text and maps each row by position in SPECLIST_SEL's order: 1 name, 4
	 * erf_id, 6 create_date, 11 future as priority, 12 lot count. Null strings become empty
	 * strings. A SQLException is logged and the rows read so far are returned. The connection goes
	 * back with false.
	 */
	private Vector<ErfSpecShort> getSpecList(String query) {
		Connection con = null;
		Vector<ErfSpecShort> result = new Vector<ErfSpecShort>();
		ResultSet rslt = null;
		Statement stmt = null;
		try {
			con = m_conPool.dequeueConnection();
			stmt = con.createStatement();
			logger.debug(QUERY + query);
			rslt = stmt.executeQuery(query);
			while (rslt.next()) {
				ErfSpecShort s = new ErfSpecShort();
				s.setATTACHEDCOUNT(0);
				s.setCREATE_DATE(getNullableDate(rslt, 6));
				s.setFACILITY(StringUtils.defaultString(rslt.getString(7)));
				s.setID(rslt.getInt(4));
				s.setNAME(StringUtils.defaultString(rslt.getString(1)));
				s.setOWNERID(StringUtils.defaultString(rslt.getString(8)));
				s.setPRIORITY(rslt.getString(11) == null ? "" : rslt.getString(11));
				s.setREQUEST_LOTCOUNT(rslt.getInt(12));
				s.setREQUESTORID(StringUtils.defaultString(rslt.getString(3)));
				s.setSPECID(StringUtils.defaultString(rslt.getString(9)));
				s.setSPECREV(StringUtils.defaultString(rslt.getString(10)));
				s.setSUMMARY(StringUtils.defaultString(rslt.getString(5)));
				s.setVERSION(StringUtils.defaultString(rslt.getString(2)));
				result.add(s);
			}
		} catch (SQLException e) {
			logger.error("getSpecList ", e);
		} finally {
			try {
				DBUtils.closeQuietly(rslt);
				DBUtils.closeQuietly(stmt);
				if (con != null) {
					m_conPool.queueConnection(con, false);
				}
			} catch (SQLException e) {
				logger.error("getSpecList,closing stuff", e);
			}
		}
		logger.debug("result.size() = " + result.size());
		return result;
	}

	/**
	 * This method returns list of ErfSpecShort objects. Optional filter mainPDs
	 * instructs to limit list to given program id.
	 */
	public List<ErfSpecShort> getERFList(ErfListFilter filter) {
		// A limit of 0 keeps the query out of the ROWNUM wrapper.
		List<String> mainPDs = getMainPDs(filter);
		return getERFList(filter, null, mainPDs, 0);
	}

	/**
	 * With includesAttachedLotCount set, each returned row triggers its own getAttachedLotCount
	 * lookup by spec id and revision, replacing the 0 set while reading.
	 */
	public List<ErfSpecShort> getERFList(ErfListFilter filter, int limit, boolean includesAttachedLotCount) throws Exception {
		List<String> mainPDs = getMainPDs(filter);
		List<ErfSpecShort> result = getERFList(filter, null, mainPDs, limit);
		if (includesAttachedLotCount) {
			for (ErfSpecShort s : result) {
				s.setATTACHEDCOUNT(ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedLotCount(s.getSPECID(), s.getSPECREV()));
			}
		}
		return result;
	}

	/**
	 * Returns null when no program id is set. Otherwise it returns the main PDs for the program-id
	 * pattern, which getERFListBuildQuery turns into a primary_route IN list. An empty list adds
	 * no restriction.
	 */
	private List<String> getMainPDs(ErfListFilter filter) {
		List<String> mainPDs = null;
		if (filter.getProgramId() != null && filter.getProgramId().length() > 0) {
			mainPDs = ErfSqlDataMgr.getInstance().getDBMDSMain().getMainPDsForProgramIdPattern(filter.getProgramId());
		}
		return mainPDs;
	}

	/**
	 * Assembles the list query in this order: the optional ROWNUM wrapper, the ERFLIST select and
	 * joins, the approval-history join when a submit date is set, the draft clause, every
	 * collected criterion joined by AND, the owning-app checks, an optional UNION of
	 * terminated-only specs, the ordering, and the row limit. vecAdd applies only to the first
	 * UNION branch; the second branch builds its own list.
	 */
	protected String getERFListBuildQuery(ErfListFilter filter, Integer erfId, List<String> mainPDs, int limit) {
		Vector<String> vecAdd = new Vector<String>();

		// Facility, owner and requestor must match exactly, while product and main route become
		// LIKE patterns with the wildcard appended. Each filter is skipped when its value is blank
		// or exactly 'all'.
		appendNonAllOrEmptyToQuery(vecAdd, filter.getFacility(), ES_FACILITY, APOSTROPH);
		appendNonAllOrEmptyToQuery(vecAdd, filter.getErfOwner(), ES_OWNER_ID, APOSTROPH);
		appendNonAllOrEmptyToQuery(vecAdd, filter.getProduct(), ES_PRODUCT_LIKE, APOSTROPH, "%");
		appendNonAllOrEmptyToQuery(vecAdd, filter.getMainRoute(), ES_MAIN_ROUTE_LIKE, APOSTROPH, "%");
		appendNonAllOrEmptyToQuery(vecAdd, filter.getErfRequestor(), ES_REQUESTOR, APOSTROPH);
		// The spec name matches either the ERF name or the linked spec id as a LIKE pattern. Free
		// text matches the name or the description. No wildcard is added to either here.
		if (!Helper.isStrBlank(filter.getSpecName())) {
			StringBuilder sb = new StringBuilder();
			sb.append(OPEN_PAR).append(ES_NAME_LIKE).append(escapeSql(filter.getSpecName())).append(APOSTROPH).append(_OR_).append(ESS_SPECID_LIKE).append(escapeSql(filter.getSpecName())).append(APOSTROPH).append(CLOS_PAR);
			vecAdd.add(sb.toString());
		}
		if (!Helper.isStrBlank(filter.getText())) {
			StringBuilder sb = new StringBuilder();
			sb.append(OPEN_PAR).append(ES_NAME_LIKE).append(escapeSql(filter.getText())).append(APOSTROPH).append(_OR_).append(ES_DESC_LIKE).append(escapeSql(filter.getText())).append(APOSTROPH).append(CLOS_PAR);
			vecAdd.add(sb.toString());
		}

		StringBuilder sbSpecType = new StringBuilder();
		sbSpecType.append(ES_SPECTYPE).append(escapeSql(filter.getSpecType())).append(APOSTROPH);
		vecAdd.add(sbSpecType.toString());

		// Start value: without showAllEffRev, drafts are kept and revisions with state 10 must be
		// effective; with it, no draft clause is added at all.
		String where_drafts = filter.isShowAllEffRev() ? "" : ERFLIST_WHERE_WITHDRAFTS_MOST_EFF;
		boolean isOnlyTerminated = false;
		// State 'all' or blank keeps the start value unless drafts are hidden. DRAFTS keeps only
		// draft rows. Any other state hides drafts. TERMINATED switches to the terminated-only
		// condition, and any other name filters on the revision state's name with LIKE.
		if ("all".equalsIgnoreCase(filter.getErfState()) || Helper.isStrBlank(filter.getErfState())) {
			// default
			if (!filter.isShowDrafts()) {
				where_drafts = filter.isShowAllEffRev() ? ERFLIST_WHERE_NODRAFTS_ALL_EFF : ERFLIST_WHERE_NODRAFTS_MOST_EFF;
			}
		} else {
			if ("DRAFTS".equals(filter.getErfState())) {
				where_drafts = ERFLIST_WHERE_ONLYDRAFTS;
			} else {
				// Example: state TERMINATED with showAllEffRev false gives where_drafts =
				// ERFLIST_WHERE_NODRAFTS_MOST_EFF and isOnlyTerminated true, and adds no srs.NAME
				// filter.
				where_drafts = filter.isShowAllEffRev() ? ERFLIST_WHERE_NODRAFTS_ALL_EFF : ERFLIST_WHERE_NODRAFTS_MOST_EFF;
				isOnlyTerminated = "TERMINATED".equals(filter.getErfState());
				if (!isOnlyTerminated) {
					StringBuilder sb = new StringBuilder();
					sb.append(SRS_NAME_LIKE).append(escapeSql(filter.getErfState())).append(APOSTROPH);
					vecAdd.add(sb.toString());
				}
			}
		}

		// Spec-state condition. Terminated-only asks for specstate 1 together with revision state
		// 30. showTerminated also admits a null state or 0. Otherwise only null or 0 pass, with
		// the text (s.specstate_id is null OR s.specstate_id = 0) .
		if (isOnlyTerminated) {
			StringBuilder sbT = new StringBuilder();
			sbT.append(OPEN_PAR);
			sbT.append(S_SPECSTATE_ID).append(EQ).append(1);
			sbT.append(_AND_);
			sbT.append(SR_SPECREVSTATE_ID).append(EQ).append(30);
			sbT.append(CLOS_PAR);
			vecAdd.add(sbT.toString());
		} else if (filter.isShowTerminated()) {
			// empty specstate is possible
			StringBuilder sbT = new StringBuilder();
			sbT.append(OPEN_PAR);
			sbT.append(S_SPECSTATE_ID).append(NULL).append(_OR_);
			sbT.append(S_SPECSTATE_ID).append(EQ).append(0).append(_OR_);
			sbT.append(OPEN_PAR).append(S_SPECSTATE_ID).append(EQ).append(1);
			sbT.append(_AND_);
			sbT.append(SR_SPECREVSTATE_ID).append(EQ).append(30);
			sbT.append(CLOS_PAR);
			sbT.append(CLOS_PAR);
			vecAdd.add(sbT.toString());
		} else {
			StringBuilder sbT = new StringBuilder();
			sbT.append(OPEN_PAR);
			sbT.append(S_SPECSTATE_ID).append(NULL).append(_OR_);
			sbT.append(S_SPECSTATE_ID).append(EQ).append(0);
			sbT.append(CLOS_PAR);
			vecAdd.add(sbT.toString());
		}

		// erfId narrows the first branch to one ERF; getErfShortSingle passes it here.
		if (erfId != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(ES_ERFID).append(erfId);
			vecAdd.add(sb.toString());
		}

		boolean isSubmitTime = false;
		// Dates are compared by whole day. TRUNC drops the time of sah.TS and each bound is
		// formatted as yyyy-MM-dd, so both bounds include their day. isSubmitTime later adds the
		// approval-history join that these conditions need.
		if (filter.getSubmitTimeFrom() != null || filter.getSubmitTimeTo() != null) {
			isSubmitTime = true;
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			if (filter.getSubmitTimeFrom() != null) {
				StringBuilder sbS = new StringBuilder();
				sbS.append(TRUNC).append(SAH_TS).append(CLOS_PAR).append(GE).append(TO_DATE_OPEN).append(sdf.format(filter.getSubmitTimeFrom())).append(TO_DATE_CLOSE);
				vecAdd.add(sbS.toString());
			}
			if (filter.getSubmitTimeTo() != null) {
				StringBuilder sbS = new StringBuilder();
				sbS.append(TRUNC).append(SAH_TS).append(CLOS_PAR).append(LE).append(TO_DATE_OPEN).append(sdf.format(filter.getSubmitTimeTo())).append(TO_DATE_CLOSE);
				vecAdd.add(sbS.toString());
			}
		}
		// Example: mainPDs [A, B] adds es.primary_route in ('A','B') , with each name escaped,
		// quoted and separated by a comma only.
		if (mainPDs != null && mainPDs.size() > 0) {
			StringBuilder sbM = new StringBuilder();
			sbM.append(ES_PRIMARY_ROUTE_IN);
			for (int i = 0; i < mainPDs.size(); i++) {
				String mainPD = mainPDs.get(i);
				if (i > 0) {
					sbM.append(',');
				}
				sbM.append('\'').append(escapeSql(mainPD)).append('\'');
			}
			sbM.append(CLOS_PAR);
			vecAdd.add(sbM.toString());
		}

		// The same comma-split lot subquery as in getSpecList, built with a StringBuilder. The
		// trailing CLOS_PAR closes the IN subquery.
		if (filter.getRequestedLots() != null && !Helper.isStrEmpty(filter.getRequestedLots()) && !filter.getRequestedLots().equalsIgnoreCase("all")) {
			StringTokenizer tok = new StringTokenizer(filter.getRequestedLots(), DELIM);
			StringBuilder sbL = new StringBuilder();
			sbL.append(ERF_ID_IN_SELECT);
			sbL.append(WHERE);
			while (tok.hasMoreTokens()) {
				sbL.append(ERL_LOTNAME_LIKE).append(escapeSql(tok.nextToken().trim())).append(APOSTROPH).append(CLOS_PAR);
				if (tok.hasMoreTokens()) {
					sbL.append(OR);
				}
			}
			sbL.append(CLOS_PAR);
			vecAdd.add(sbL.toString());
		}

		StringBuffer erfQuery = new StringBuffer();
		// The wrapper opens here and closes after ORDER BY, so the ROWNUM limit counts rows in
		// sorted order across both UNION branches.
		if (limit > 0) {
			erfQuery.append(SELECT_LIMIT_OPEN); 
		}
		erfQuery.append(ERFLIST_SEL);
		erfQuery.append(ERFLIST_FROM_BASIC);
		if (isSubmitTime) {
			erfQuery.append(ERFLIST_FROM_PSUBMDATE);
		}

		erfQuery.append(ERFLIST_WHERE_BASIC);
		erfQuery.append(where_drafts);
		if (isSubmitTime) {
			erfQuery.append(ERFLIST_WHERE_PSUBMDATE);
		}
		for (int i = 0; i < vecAdd.size(); i++) {
			erfQuery.append(_AND_);
			erfQuery.append(vecAdd.elementAt(i));
		}

		erfQuery.append(ERFLIST_WHERE_OWNING_APP);

		// Owner, product and main route count as restricting unless they are exactly 'all'
		// (case-sensitive), so a null or empty value counts too. Any non-empty lot list or program
		// id also counts. When any of these restrict, the terminated-only branch is left out, as
		// the log message states.
		boolean isMigratedErfUnsupportedFilterValue = !"all".equals(filter.getErfOwner()) || !"all".equals(filter.getProduct()) || !"all".equals(filter.getMainRoute())
				|| (filter.getRequestedLots() != null && !filter.getRequestedLots().isEmpty())
				|| (filter.getProgramId() != null && !filter.getProgramId().isEmpty());

		if (isMigratedErfUnsupportedFilterValue) {
			logger.debug("Filter using values which are not supported for migrated ERFs, terminated ERFs are not added to the resulting list.");
		}

		// The UNION branch is added only when terminated specs are wanted and no unsupported
		// filter is set. Its criteria always include the wider spec-state condition, even for
		// terminated-only requests. It is restricted by ERFLISTTERMINATED_WHERE_OWNING_APP instead
		// of the ERF_SPEC checks.
		if (!isMigratedErfUnsupportedFilterValue && (filter.isShowTerminated() || isOnlyTerminated)) {
			// Select all specs of type ERF which are not contained in erf_spec_specsystem.
			erfQuery.append(" UNION ");
			erfQuery.append(ERFLISTTERMINATED_SEL);
			erfQuery.append(ERFLISTTERMINATED_FROM_BASIC);
			erfQuery.append(ERFLISTTERMINATED_WHERE_BASIC);
			Vector<String> vecAddTerm = new Vector<String>(); // keeps
																// possible
																// selection
																// criteria as
																// array
																// elements

			// empty specstate is possible
			StringBuilder sbM = new StringBuilder();
			sbM.append(OPEN_PAR);
			sbM.append(S_SPECSTATE_ID).append(NULL).append(_OR_);
			sbM.append(S_SPECSTATE_ID).append(EQ).append(0).append(_OR_);
			sbM.append(OPEN_PAR).append(S_SPECSTATE_ID).append(EQ).append(1);
			sbM.append(_AND_);
			sbM.append(SR_SPECREVSTATE_ID).append(EQ).append(30);
			sbM.append(CLOS_PAR);
			sbM.append(CLOS_PAR);
			vecAddTerm.add(sbM.toString());

			// Here the date bounds compare against the revision's SUBMIT_TS, because this branch
			// has no approval-history join.
			if (filter.getSubmitTimeFrom() != null || filter.getSubmitTimeTo() != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				if (filter.getSubmitTimeFrom() != null) {
					StringBuilder sbFrom = new StringBuilder();
					sbFrom.append(TRUNC).append("sr.SUBMIT_TS").append(CLOS_PAR).append(GE).append(TO_DATE_OPEN).append(sdf.format(filter.getSubmitTimeFrom())).append(TO_DATE_CLOSE);
					vecAddTerm.add(sbFrom.toString());
				}
				if (filter.getSubmitTimeTo() != null) {
					StringBuilder sbTo = new StringBuilder();
					sbTo.append(TRUNC).append("sr.SUBMIT_TS").append(CLOS_PAR).append(LE).append(TO_DATE_OPEN).append(sdf.format(filter.getSubmitTimeTo())).append(TO_DATE_CLOSE);
					vecAddTerm.add(sbTo.toString());
				}
			}
			// Both the requestor and the owner filters compare against sr.requestorid, the only
			// user column in this branch. The free-text filter below matches the spec name only.
			if (!"all".equalsIgnoreCase(filter.getErfRequestor()) && !Helper.isStrBlank(filter.getErfRequestor())) {
				StringBuilder sb = new StringBuilder();
				sb.append(SR_REQUESTOR).append(escapeSql(filter.getErfRequestor())).append(APOSTROPH);
				vecAddTerm.add(sb.toString());
			}
			if (!"all".equalsIgnoreCase(filter.getErfOwner()) && !Helper.isStrBlank(filter.getErfOwner())) {
				StringBuilder sb = new StringBuilder();
				sb.append(SR_REQUESTOR).append(escapeSql(filter.getErfOwner())).append(APOSTROPH);
				vecAddTerm.add(sb.toString());
			}
			if (!Helper.isStrBlank(filter.getSpecName())) {
				StringBuilder sb = new StringBuilder();
				sb.append(OPEN_PAR).append(S_NAME_LIKE).append(escapeSql(filter.getSpecName())).append(APOSTROPH).append(_OR_).append(S_SPECID_LIKE).append(escapeSql(filter.getSpecName())).append(APOSTROPH).append(CLOS_PAR);
				vecAddTerm.add(sb.toString());
			}
			if (!Helper.isStrBlank(filter.getText())) {
				StringBuilder sb = new StringBuilder();
				sb.append(OPEN_PAR).append(S_NAME_LIKE).append(escapeSql(filter.getText())).append(APOSTROPH).append(CLOS_PAR);
				vecAddTerm.add(sb.toString());
			}
			for (int i = 0; i < vecAddTerm.size(); i++) {
				erfQuery.append(_AND_);
				erfQuery.append(vecAddTerm.elementAt(i));
			}
			erfQuery.append(ERFLISTTERMINATED_WHERE_OWNING_APP);
		}

		// ORDER BY follows the UNION, so it sorts the combined rows of both branches.
		erfQuery.append(ERFLIST_ORDER_BY);

		if (limit > 0) {
			erfQuery.append(SELECT_LIMIT_CLOSE);
			erfQuery.append(limit);
		}
		return erfQuery.toString();
	}

	private void appendNonAllOrEmptyToQuery(Vector<String> vecAdd, String value, String prefix, String suffix) {
		appendNonAllOrEmptyToQuery(vecAdd, value, prefix, suffix, null);
	}

	/**
	 * Appends prefix, escaped value and suffix when the value is neither exactly 'all' nor blank.
	 * When a wildcard is given, ErfListFilter.appendWildcard reworks the value first, and escaping
	 * runs on its result.
	 */
	private void appendNonAllOrEmptyToQuery(Vector<String> vecAdd, String value, String prefix, String suffix, String wildcardAnyString) {
		logger.debug(MessageFormat.format("appendNonEmptyToQuery: {0}", value));
		if (!"all".equals(value) && !Helper.isStrBlank(value)) {
			StringBuilder sb = new StringBuilder();
			sb.append(prefix);
			if (Helper.isStrBlank(wildcardAnyString)) {
				sb.append(escapeSql(value));
			} else {
				sb.append(escapeSql(ErfListFilter.appendWildcard(value, wildcardAnyString)));
			}
			sb.append(suffix);
			vecAdd.add(sb.toString());
		}
	}

	/**
	 * Builds and runs the list query. filter must be non-null, since its toString is logged and
	 * its getters are read during the build.
	 */
	public List<ErfSpecShort> getERFList(ErfListFilter filter, Integer erfId, List<String> mainPDs, int limit) {
		logger.debug(FILTER + '(' + filter.toString() + ')' + ", " + ERF_ID + erfId + ", " + MAIN_PDS + mainPDs + ", " + LIMIT + limit);
		return getERFList(getERFListBuildQuery(filter, erfId, mainPDs, limit));
	}

	/**
	 * Lists every row for one spec id from both sources: ERFs linked to it, and spec records
	 * without an ERF_SPEC row. Unlike getERFListBuildQuery, it adds no draft, spec-state or
	 * owning-app clause, so all revisions appear, sorted by ERFLIST_ORDER_BY.
	 */
	public List<ErfSpecShort> getERFRevs(String specId, boolean includesAttachedLotCount) throws Exception {
		logger.debug(GET_ERF_REVS + " " + SPEC_ID + specId);
		StringBuffer erfQuery = new StringBuffer();
		erfQuery.append(ERFLIST_SEL);
		erfQuery.append(ERFLIST_FROM_BASIC);
		erfQuery.append(ERFLIST_WHERE_BASIC);
		erfQuery.append(" AND ess.SPECID = '" + escapeSql(specId) + "'");
		erfQuery.append(" UNION ");
		erfQuery.append(ERFLISTTERMINATED_SEL);
		erfQuery.append(ERFLISTTERMINATED_FROM_BASIC);
		erfQuery.append(ERFLISTTERMINATED_WHERE_BASIC);
		erfQuery.append(" AND s.SPECID = '" + escapeSql(specId) + "'");
		erfQuery.append(ERFLIST_ORDER_BY);

		List<ErfSpecShort> result = getERFList(erfQuery.toString());
		if (includesAttachedLotCount) {
			for (ErfSpecShort s : result) {
				s.setATTACHEDCOUNT(ErfSqlDataMgr.getInstance().getDBSpecAttachedErfLot().getAttachedLotCount(s.getSPECID(), s.getSPECREV()));
			}
		}
		return result;
	}

	/**
	 * Maps each row by the positions shared by ERFLIST_SEL and ERFLISTTERMINATED_SEL, for example
	 * 15 SRS_NAME to ERFSTATE and 26 SPECTYPE to SPEC_TYPE. Nulls become empty strings. A
	 * SQLException is logged and the rows read so far are returned.
	 */
	private List<ErfSpecShort> getERFList(String query) {
		String methodName = "getERFList";
		Connection con = null;
		List<ErfSpecShort> result = new ArrayList<ErfSpecShort>();
		ResultSet rs = null;
		Statement stmt = null;
		try {
			con = m_conPool.dequeueConnection();
			logger.debug(QUERY + query);
			stmt = con.createStatement();
			rs = stmt.executeQuery(query);
			while (rs.next()) {
				ErfSpecShort s = new ErfSpecShort();

				s.setATTACHEDCOUNT(0);
				s.setCREATE_DATE(getNullableDate(rs, 6));
				s.setCTADDER(StringUtils.defaultString(rs.getString(13)));
				s.setERF_TYPE(StringUtils.defaultString(rs.getString(14)));
				s.setERFSTATE(StringUtils.defaultString(rs.getString(15)));
				s.setFACILITY(StringUtils.defaultString(rs.getString(7)));
				// Rows from the terminated-only branch carry the constant 0 here.
				s.setID(rs.getInt(4));
				s.setLAST_CHANGE(getNullableDate(rs, 16));
				s.setLOTTYPE(StringUtils.defaultString(rs.getString(17)));
				s.setNAME(StringUtils.defaultString(rs.getString(1)));
				s.setOWNERID(StringUtils.defaultString(rs.getString(8))); 
				s.setPPCD(StringUtils.defaultString(rs.getString(19)));
				s.setPRF(StringUtils.defaultString(rs.getString(21)));
				s.setPRIMARYROUTE(StringUtils.defaultString(rs.getString(22)));
				s.setPRIORITY(rs.getString(11) == null ? "" : rs.getString(11));
				s.setPRODUCT(StringUtils.defaultString(rs.getString(23)));
				s.setREASON(StringUtils.defaultString(rs.getString(24)));
				s.setREQUEST_COMMENTFOREXEC(StringUtils.defaultString(rs.getString(25)));
				s.setREQUEST_LOTCOUNT(rs.getInt(12));
				s.setREQUESTORID(StringUtils.defaultString(rs.getString(3)));
				s.setSPEC_TYPE(StringUtils.defaultString(rs.getString(26)));
				s.setSPECID(StringUtils.defaultString(rs.getString(9)));
				s.setSPECREV(StringUtils.defaultString(rs.getString(10)));
				s.setSUBLOTTYPE(StringUtils.defaultString(rs.getString(18)));
				s.setSUMMARY(StringUtils.defaultString(rs.getString(5)));
				s.setVERSION(StringUtils.defaultString(rs.getString(2)));

				result.add(s);
			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, con, stmt, rs, false);
		}
		logger.debug(methodName + " result.size() = " + result.size());
		return result;
	}

	/**
	 * Runs the list query restricted to iErfid with the caller's filter, no main-PD list and no
	 * limit. Exactly one row is returned; zero rows or several rows raise an Exception whose
	 * message says which case occurred.
	 */
	public ErfSpecShort getErfShortSingle(ErfListFilter filter, int iErfid) throws Exception {
		logger.debug(GET_ERF_SHORT_FROM_LIST_I_ERFID + iErfid);
		List<ErfSpecShort> erfList = getERFList(filter, iErfid, null, 0);

		if (erfList.size() > 0) {
			if (erfList.size() == 1) {
				return erfList.get(0);
			}
			throw new Exception("Non unique result for erf id: " + iErfid);
		}
		throw new Exception("Empty result for erf id: " + iErfid);
	}

	/**
	 * @param iErfid
	 *            The erfid which is read from the table erf_spec.
	 */
	public ErfSpecShort getErfShort(int iErfid) {
		// Reads columns by position: 1 facility, 2 name, 3 version, 4 requestor, 6 summary, 7
		// create date; column 5, erf_id, is not copied. If the row is missing or a SQLException
		// occurs, the returned object keeps its defaults. A null summary becomes a single space.
		String methodName = "getErfShort";
		logger.debug(methodName + " erfid=" + iErfid);
		ErfSpecShort s = new ErfSpecShort();
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			try {
				con = m_conPool.dequeueConnection();
				logger.debug(QUERY + SPECSHORT_SEL + FIRST + iErfid);
				pstmt = con.prepareStatement(SPECSHORT_SEL);
				pstmt.setInt(1, iErfid);
				rs = pstmt.executeQuery();
				if (rs.next()) {
					s.setFACILITY(rs.getString(1));
					s.setNAME(rs.getString(2));
					s.setVERSION(rs.getString(3));
					s.setREQUESTORID(rs.getString(4));
					s.setCREATE_DATE(rs.getDate(7));
					s.setSUMMARY(rs.getString(6));
					if (s.getSUMMARY() == null) {
						s.setSUMMARY(" ");
					}
				}
			} catch (SQLException e) {
				logger.error(methodName, e);
			} finally {
				close(methodName, con, pstmt, rs, false);
			}
		} catch (NumberFormatException ex) {
			logger.error(methodName, ex);
		}
		logger.debug("s = " + s);
		return s;
	}

	/**
	 * @param erfids
	 *            The list of ids which should be deleted.
	 * @return True if all erfs can be deleted or false if there were problems
	 *         with some specs.
	 */
	public boolean deleteErfSpec(int[] erfids) {
		// Each id is deleted in its own transaction, so ids before the first failure stay deleted
		// and ids after it are not attempted.
		for (int i = 0; i < erfids.length; i++) {
			if (!completeDelErf(erfids[i])) {
				return false;
            }
        }

		return true;
	}

	/**
	 * Deletes all datafrom the erf with the erfid = erfToDel from the database.
	 * 
	 * @param erfToDel
	 *            The id of the erf to delete.
	 */
	public boolean completeDelErf(int erfToDel) {
		// Takes the lock, removes every dependent record and only then the ERF_SPEC row itself,
		// all on one connection. queueConnection receives success, which is true only if every
		// step finished.
		logger.debug(DELETE_ERF_SPEC_ERF_TO_DEL + erfToDel);
		Connection con = null;
		boolean success = false;
		try {
			con = m_conPool.dequeueConnection();
			lock(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBSpec_Specsystem().del(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBRequester().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBShipping().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBContacts().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBRouteOps().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBProdchar().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBRequest().delete(con, erfToDel);
			ErfSqlDataMgr.getInstance().getDBCycleTimeData().delete(con, erfToDel);
			new ErfSql_ERF_MAINPDLIST(con, erfToDel).del();

			new ErfSqlSpecValidationResultData().delete(con, erfToDel);

			delete(con, erfToDel);
			success = true;
		} catch (SQLException exp) {
			logger.error(DELETE_ERF_SPEC, exp);
		} catch (Exception e) {
			logger.error(DELETE_ERF_SPEC, e);
		}
		try {
			if (con != null) {
				m_conPool.queueConnection(con, success);
            }
		} catch (Exception ex) {
			logger.error(DELETE_ERF_SPEC_COMMIT, ex);
		}
		return success;
	}

	/**
	 * Delete the basic data for an erf.
	 * 
	 * @param erfToDel
	 *            The erf id which should be deleted
	 */
	private void delete(Connection con, int erfToDel) throws SQLException {
		// The caller owns the connection and the transaction. The SQLException is rethrown
		// unchanged so that completeDelErf reports failure.
		PreparedStatement pstmt = null;
		try {
			logger.debug("stmt = " + SPEC_DEL + FIRST + erfToDel);
			pstmt = con.prepareStatement(SPEC_DEL);
			pstmt.setInt(1, erfToDel);
			pstmt.executeUpdate();
		} catch (SQLException se) {
			throw se;
		} finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Updates the spectype of the erfs with the given ids.
	 * 
	 * @param erfids
	 *            The erf_ids which should be updated.
	 */
	public boolean setSpecType(int[] erfids, String spectyp) {
		// Applies one spec type to all ids with a single reused statement in one transaction.
		// success turns true after the first id even if no row matched, so an empty array returns
		// false. Any SQLException resets success to false for the whole batch.
		PreparedStatement pstmt = null;
		Connection con = null;

		boolean success = false;
		try {
			con = m_conPool.dequeueConnection();
			pstmt = con.prepareStatement(ERFSPEC_UPDSPECTYPE);
			int resultUpdate;
			logger.debug(STMT + ERFSPEC_UPDSPECTYPE);
			for (int i = 0; i < erfids.length; i++) {
				logger.debug(FIRST + spectyp + SECOND + erfids[i]);
				pstmt.setString(1, spectyp);
				pstmt.setInt(2, erfids[i]);
				resultUpdate = pstmt.executeUpdate();
				if (resultUpdate == 0) {
					logger.error(SET_SPEC_TYPE_RESULT_UPDATE_0);
				}
				success = true;
			}
		} catch (SQLException se) {
			logger.error(SET_SPEC_TYPE, se);
			success = false;
		} finally {
			DBUtils.closeQuietly(pstmt);
			try {
				m_conPool.queueConnection(con, success);
			} catch (SQLException se2) {
				logger.error(SET_SPEC_TYPE_COMMIT, se2);
			}
		}
		return success;
	}

	/**
	 * Null general data skips the ERF_SPEC write; save still goes on to write the dependent
	 * tables.
	 */
	private void save(Connection con, int erfid, boolean isNew, SerializableGeneral sg, SerializableDetails sd, ErfRequest reg) throws Exception {
		if (sg == null) {
			return;
        }
		if (isNew) {
			insertGeneral(con, erfid, sg, sd, reg); 
		} else {
			updateGeneral(con, erfid, sg, sd, reg);
        }
	}

	/**
	 * Writes all general columns of an existing erf id. Free-text fields pass through an
	 * escape-sequence helper. POR is stored as Y or N, branch type as D or S, and OWNING_APP as 1.
	 * Zero updated rows is only logged, so a missing row does not fail the save.
	 */
	private void updateGeneral(Connection con, int erfid, SerializableGeneral sg, SerializableDetails sd, ErfRequest req) throws Exception {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(SPECGENERAL_UPD);
			logger.debug(STMT + SPECGENERAL_UPD + FIRST + erfid + THIRD + sg.getErfName());
			pstmt.setString(1, sg.getErfVersion());
			pstmt.setString(2, sg.getErfName());
			pstmt.setString(3, sg.getErfFacility());
			pstmt.setString(4, sg.getRequester().userId);
			pstmt.setString(5, sg.getOwnerId());
			pstmt.setString(6, sg.getErfProduct());
			pstmt.setString(7, fixEscapeSequence(sd.getErfDescription()));
			pstmt.setString(8, fixEscapeSequence(sd.getErfReason()));

			pstmt.setString(9, sg.getAltContactName());
			pstmt.setString(10, sg.getAltContactPhone());
			pstmt.setString(11, sg.getErfType());
			pstmt.setString(12, fixEscapeSequence(sg.getErfSummary()));

			pstmt.setString(13, sg.getLottype());
			pstmt.setString(14, sg.getSubLottype());

			// Adds the erfPrimaryRoute and erfProductRelatedRoute to the query
			pstmt.setString(15, sg.getErfPrimaryRoute());
			pstmt.setString(16, sg.getErfProductRelatedRoute());

			pstmt.setString(17, sg.getSelectedPriorityValue());
			pstmt.setString(18, req.getRequestCommentForExec());
			pstmt.setInt(19, req.getRequestLotCount());
			pstmt.setString(20, sg.getPPCD());
			pstmt.setInt(21, sg.getPPCDLevel());
			pstmt.setString(22, sg.getPRF());
			pstmt.setString(23, sg.getMRB());
			pstmt.setString(24, sg.isPOR() ? "Y" : "N");
			pstmt.setString(25, sg.isBranchTypeDynamic() ? "D" : "S");
			pstmt.setInt(26, 1);
			// Converts the expiration date to a Timestamp, or binds SQL NULL when none is set.
			pstmt.setTimestamp(27, sg.getExpirationDate() == null ? null : new Timestamp(sg.getExpirationDate().getTime()));
			pstmt.setInt(28, erfid);

			if (pstmt.executeUpdate() == 0) {
				logger.error(UPDATE_GENERAL_RESULT_UPDATE_0);
            }
		} catch (SQLException exp) {
			logger.error(UPDATE_GENERAL, exp);
			// Error code 1401 gets the message suggesting a value is too long; any other SQL error
			// gets the generic one. The original exception is only logged.
			if (exp.getErrorCode() == ERR_ORA1401) {
				throw new Exception(SAVE_FAILED_FOR_THE_ERF + sg.getErfName() + ERR_SAVE_GENERAL_VALUE_TO_LONG);
			} else {
				throw new Exception(SAVE_FAILED_FOR_THE_ERF + sg.getErfName() + COULD_NOT_SAVE_GENERAL_INFORMATION);
			}
		} finally {
			DBUtils.closeQuietly(rs);
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Inserts the erfs general information into the ERF_SPEC table
	 * 
	 * @param erfid
	 *            The id of the erf
	 * @param sg
	 *            The general information of the tab
	 * @param sd
	 *            The details information of the tab
	 * @throws Exception
	 *             The exception which was caught in the method.
	 */
	private void insertGeneral(Connection con, int erfid, SerializableGeneral sg, SerializableDetails sd, ErfRequest req) throws Exception {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			logger.debug(QUERY + SPECGENERAL_INS + FIRST + erfid + THIRD + sg.getErfName());
			pstmt = con.prepareStatement(SPECGENERAL_INS);
			// erf_id is bound first here, while the update binds it last. The later indexes follow
			// the insert column list, with create_date left to sysdate.
			pstmt.setInt(1, erfid);
			pstmt.setString(2, sg.getErfFacility());
			pstmt.setString(3, sg.getErfVersion());
			pstmt.setString(4, sg.getErfName());
			pstmt.setString(5, sg.getOwnerId());
			pstmt.setString(6, sg.getRequester().userId);
			pstmt.setString(7, sg.getErfProduct());
			pstmt.setString(8, fixEscapeSequence(sd.getErfDescription()));
			pstmt.setString(9, fixEscapeSequence(sd.getErfReason()));
			pstmt.setString(10, sg.getAltContactName());
			pstmt.setString(11, sg.getAltContactPhone());
			pstmt.setString(12, fixEscapeSequence(sg.getErfSummary()));

			pstmt.setString(13, sg.getLottype());
			pstmt.setString(14, sg.getSubLottype());

			// Adds the erfPrimaryRoute and erfProductRelatedRoute to the query
			// and the ERF Type
			pstmt.setString(15, sg.getErfType());
			pstmt.setString(16, sg.getErfPrimaryRoute());
			pstmt.setString(17, sg.getErfProductRelatedRoute());
			pstmt.setString(18, sg.getSelectedPriorityValue());
			pstmt.setString(19, req.getRequestCommentForExec());
			pstmt.setInt(20, req.getRequestLotCount());
			pstmt.setString(21, sg.getPPCD());
			pstmt.setInt(22, sg.getPPCDLevel());
			pstmt.setString(23, sg.getPRF());
			pstmt.setString(24, sg.getMRB());
			pstmt.setString(25, sg.isPOR() ? "Y" : "N");
			pstmt.setString(26, sg.isBranchTypeDynamic() ? "D" : "S");
			// OWNING_APP is always 1, the value the list queries filter on, so inserted ERFs
			// appear in them.
			pstmt.setInt(27, 1);
			pstmt.setTimestamp(28, sg.getExpirationDate() == null ? null : new Timestamp(sg.getExpirationDate().getTime()));

			if (pstmt.executeUpdate() == 0) {
				logger.error(INSERT_GENERAL_RESULT_INSERT_0);
            }
		} catch (SQLException exp) {
			logger.error(INSERT_GENERAL, exp);
			if (exp.getErrorCode() == ERR_ORA1401) {
				throw new Exception(SAVE_FAILED_FOR_THE_ERF + sg.getErfName() + ERR_SAVE_GENERAL_VALUE_TO_LONG);
			} else {
				throw new Exception(SAVE_FAILED_FOR_THE_ERF + sg.getErfName() + COULD_NOT_SAVE_GENERAL_INFORMATION);
			}
		} finally {
			DBUtils.closeQuietly(rs);
			DBUtils.closeQuietly(pstmt);
		}
	}

	/**
	 * Stores branchType as given and sets LAST_CHANGE to sysdate, in its own transaction.
	 * getGeneral treats D, in any case, as dynamic. Returns null when the row was updated. When no
	 * row matched it also returns null, but queues the connection with false. A failure to close
	 * or queue replaces err with a message that includes the cause.
	 */
	public ErfError updateBranchType(int erfid, String branchType) {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		Connection con = null;
		boolean success = false;
		ErfError err = null;
		try {
			con = m_conPool.dequeueConnection();
			pstmt = con.prepareStatement(SPECGENERAL_BRANCH_ROUTE_TYPE_UPD);
			logger.debug(STMT + SPECGENERAL_BRANCH_ROUTE_TYPE_UPD + FIRST + branchType + SECOND + erfid);
			pstmt.setString(1, branchType);
			pstmt.setInt(2, erfid);

			if (pstmt.executeUpdate() == 0) {
				logger.error(UPDATE_GENERAL_RESULT_UPDATE_0);
			} else {
				success = true;
			}
		} catch (SQLException exp) {
			logger.error(UPDATE_GENERAL, exp);
			err = new ErfError(SAVE_FAILED_FOR_THE_ERF + branchType + COULD_NOT_SAVE_GENERAL_INFO_BRANCH_TYPE);

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException se2) {
				logger.error(SET_SPEC_TYPE_COMMIT, se2);
				err = new ErfError(SAVE_FAILED_FOR_THE_ERF + branchType + COULD_NOT_SAVE_GENERAL_INFO_BRANCH_TYPE + se2.getMessage());
			}
		}
		try {
			m_conPool.queueConnection(con, success);
		} catch (SQLException se2) {
			logger.error(SET_SPEC_TYPE_COMMIT, se2);
			err = new ErfError(SAVE_FAILED_FOR_THE_ERF + branchType + COULD_NOT_SAVE_GENERAL_INFO_BRANCH_TYPE + se2.getMessage());
		}
		return err;
	}

	/**
	 * Just sets LAST_CHANGE = sysdate on erf_spec tabele for the order with the given erfid.
	 * 
	 * @param erfid
	 *            The order for which the last chage shall be set to now.
	 */
	public ErfError setLastChangeToNow(int erfid) {
		// Setting LAST_CHANGE means clients holding the old timestamp get the
		// changed-since-loading warning on their next save. The commit flag is err == null, and a
		// missing row is only logged.
		Connection con = null;
		ErfError err = null;

		PreparedStatement pstmt = null;
		try {
			con = m_conPool.dequeueConnection();
			logger.debug(STMT + ERFSPEC_UPDLASTCHANGE + FIRST + erfid);
			pstmt = con.prepareStatement(ERFSPEC_UPDLASTCHANGE);
			pstmt.setInt(1, erfid);
			if (pstmt.executeUpdate() == 0) {
				logger.error(SET_LAST_CHANGE_TO_NOW_UPDATE_QUERY_0);
            }
		} catch (SQLException exp) {
			err = new ErfError(SAVE_FAILED_FOR_THE_ERF + erfid + ", could not save LAST_CHANGE.");
			logger.error(SET_LAST_CHANGE_TO_NOW, exp);
		} finally {
			try {
				DBUtils.closeQuietly(pstmt);
				m_conPool.queueConnection(con, err == null);
			} catch (SQLException se2) {
				logger.error(SET_LAST_CHANGE_TO_NOW_COMMIT, se2);
			}
		}
		return err;
	}

	/**
	 * Just gets REQUESTOR_IDs from erf_spec, no double-entries.
	 * 
	 * @return The vector of the requestor-ids.
	 */
	public Vector<String> getUserList() {
		// DISTINCT with ORDER BY yields each requestor id once, sorted. Values are trimmed after
		// reading, so ids that differ only in surrounding spaces can appear twice.
		Vector<String> userList = new Vector<String>();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection();
			logger.debug(QUERY + SPECLIST_SELREQUESTOR);
			stmt = con.createStatement();
			rs = stmt.executeQuery(SPECLIST_SELREQUESTOR);
			while (rs.next()) {
				userList.addElement(rs.getString(1).trim());
            }
		} catch (SQLException e) {
			logger.error(GET_USER_LIST, e);
		} finally {
			close(GET_USER_LIST, con, stmt, rs, false);
		}
		logger.debug(USER_LIST_SIZE + userList.size());
		return userList;
	}

    
	  /**
	   * Returns the LITHO_CHECK_PD_COUNT result for one ERF. 0 means either no matching PD or a
	   * database error, which is only logged. Uses the close overload without a method name.
	   */
	  public int getLithoCheckCount(int erfid) {
	    String get_litho_check = "getLithoCheckCount";
	    Connection con = null; 
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    int count = 0;

	    try
	    {
	      con = m_conPool.dequeueConnection(); 
	      logger.debug(QUERY + LITHO_CHECK_PD_COUNT + ":setInt:" + erfid); 
	      pstmt = con.prepareStatement(LITHO_CHECK_PD_COUNT);
	      pstmt.setInt(1, erfid);
	      rs = pstmt.executeQuery();
	      while (rs.next()) {
	        count = rs.getInt(1);
	      }
	    } catch (SQLException e) {
	      logger.error(get_litho_check, e);
	    } finally
	    {
	      close(con, pstmt, rs, false);
	    }

	    logger.debug(get_litho_check + ": Count:" + count);

	    return count;
	  }

	  /**
	   * Counts the rows returned, one per PD in a second-level branch, not distinct branches. -1
	   * marks a database error, so callers can tell it apart from zero.
	   */
	  public int getGrandChildBranchCount(String specid, String specrev) {
	    String grandChildBranchCount = "getGrandChildBranchCount";
	    Connection con = null; 
	    PreparedStatement pstmt = null;
	    ResultSet rs = null;

	    int count = 0;

	    try
	    {
	      con = m_conPool.dequeueConnection(); 
	      logger.debug(QUERY + GRAND_CHILD_BR_CNT_CHECK + FIRST + specid + SECOND + specrev);
	      pstmt = con.prepareStatement(GRAND_CHILD_BR_CNT_CHECK);
	      pstmt.setString(1, specid);
	      pstmt.setString(2, specrev);
	      rs = pstmt.executeQuery();
	      while (rs.next()) {
	        count++;
	      }
	    } catch (SQLException e)
	    {
	      logger.error(grandChildBranchCount, e);
	      count = -1;
	    }
	    finally {
	      close(con, pstmt, rs, false);
	    }

	    logger.debug(grandChildBranchCount + ": Count:" + count);

	    return count;
	  }
    
}
