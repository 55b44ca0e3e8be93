package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.RouteOpList;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.util.Helper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads lot types, sub lot types, code ids, experiment lots, PD modules and route operations from
 * the MDS tables. Each query borrows a connection from the pool and hands it back in finally. A
 * SQLException is logged and swallowed, so callers get whatever was collected before the failure,
 * often an empty list or null.
 */
public class ErfSqlMDSMainData extends ErfSqlData {
	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);
	private final static String PD = "pd=";

	//*********************  queries *******************************
	private final static String LOTTYPE_SEL = "select D_THESYSTEMKEY,lot_type from " +
		IErfConnectionPool.DB_FRLOTTYPE.m_sTabname + " where lot_type = \'Engineering\' or lot_type = \'Production\' order by lottype_id";

	private final static String SUBLOTTYPE_SEL = "select sub_lot_type from " +
		IErfConnectionPool.DB_FRLOTTYPE_SUBTYPE.m_sTabname + " where D_THESYSTEMKEY = ? " +
		"order by SUB_LOT_TYPE";
	private final static String MODULES_SEL = "select distinct CODE_ID from " + IErfConnectionPool.DB_FRCODE.m_sTabname + " where CATEGORY_ID = 'Department' order by CODE_ID";
	private final static String CODEID_SEL = "select distinct CODE_ID from " + IErfConnectionPool.DB_FRCODE.m_sTabname + " where CATEGORY_ID = ? order by CODE_ID";

	private final static String FVPD_SEL = "SELECT department,pd_type from " + IErfConnectionPool.DB_FVPD.m_sTabname + " WHERE  PD_ID = ? ";
	/**
	 * INSTR(?, LOT_FAMILY_ID) > 0 returns every family id that occurs anywhere inside the bound
	 * string. Ids that are a substring of a longer id in the list are returned as well.
	 */
	private final static String FRLOT_FAMILY_SEL = " select DISTINCT LOT_FAMILY_ID  FROM " + IErfConnectionPool.DB_FRLOT.m_sTabname + " WHERE INSTR(?, LOT_FAMILY_ID) > 0 ";
	private final static String EXPLOTS_SEL = " select EXPERIMENT_ID FROM " + IErfConnectionPool.DB_V_EXPERIMENT_LOTS.m_sTabname + " WHERE LOT_ID =?";
	private final static String EXPLOTS_SEL_CHILDBRANCH = " select LOT_ID FROM " + IErfConnectionPool.DB_V_EXPERIMENT_LOTS.m_sTabname + " WHERE EXPERIMENT_ID=? AND EXPERIMENT_CHILD=? AND LOT_MAINPD=?";

	/**
	 * Get the new LotFamilyIDs for the following comma separated lotnames (if they exists in MDS)
	 * @param lotFamilyIds - comma separated list of LotFamilyIds
	 * @return - the valid LotFamilyIDs in the given string
	 */
	public List<String> getFRLotFamilyIdsForLot(String lotFamilyIds) {
		logger.info("getFRLotFamilyIdsForLot " + lotFamilyIds);
		List<String> result = new ArrayList<String>();
		// Input under 4000 characters goes to the database as a single bind value. Longer input is
		// cut into comma-bounded chunks that each stay below that length.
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
				// Each cut is made at the last comma at or before index 3934. For a 5000-character
				// list with commas at 3900 and 3950, the first chunk is characters 0 to 3899. The
				// rest, from the comma at 3900 onward, is carried into the next pass.
				lastIndexComma = lotFamilyIds.lastIndexOf(",", 3934);
				String lotFamilyIdsStr = "";
				if (lastIndexComma != -1) {
					lotFamilyIdsStr = lotFamilyIds.substring(0, lastIndexComma);
				} else {
					lotFamilyIdsStr = lotFamilyIds.substring(0, lotFamilyIds.length());
				}
				if (!Helper.isStrEmpty(lotFamilyIdsStr)) {
					result.addAll(verifyFRLotFamilyIds(lotFamilyIdsStr));
					// The remainder keeps its leading comma. The INSTR match in the query only
					// tests whether an id occurs inside the string, so that comma does not stop
					// ids from matching.
					lotFamilyIds = lotFamilyIds.substring(lastIndexComma);
				}
			}
		}
		return result;
	}

	/**
	 * A null input returns an empty list without touching the database.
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
		// Each inner vector holds two entries: the system key first and the lot type second. The
		// key is the value getSubLottypeList expects, and only Engineering and Production types
		// are selected.
		Vector<Vector<String>> vMat = new Vector<Vector<String>>(2);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOTTYPE);
			logger.debug("query = " + materialTypeQuery);
			pstmt = con.prepareStatement(materialTypeQuery);
			// Runs the query text through executeQuery(String) on the prepared statement; the
			// statement has no bind parameters.
			for(rs = pstmt.executeQuery(materialTypeQuery); rs.next();) {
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
	 * If several experiment rows exist for the lot, the last row read wins. With no rows, the
	 * result is null.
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
	 * Matches experiment, child and main PD together. With several matching rows, the last lot
	 * read is returned. With none, the result is null.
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
	 * CODE_ID values for the given category, distinct and ordered, with whitespace trimmed.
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
	 * Concatenates the error strings of every lot's PD list in enumeration order. An empty result
	 * means every PD received a module.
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
				mySiviewPd = getPDData(pd.getNamePD());
				// Null is what getPDData returns after a swallowed SQLException. That case is
				// reported as a missing SiView PD.
				if (mySiviewPd == null) {
					errStr += "\nNo SiView PD found for pd=" + pd.toString();
				} else {
					pd.setModule(mySiviewPd.getModule());
				}
			} catch (NoModule4pdException nm5pd) {
				// Adds a newline separator only after an earlier message, so a first error does
				// not start with a blank line.
				if (!Helper.isStrEmpty(errStr)) errStr += "\n";
				errStr += nm5pd.getMessage();
			}
		}
		//if a pdlist contains a splitmerge list determine the module in these pdlists, too
		for (int i = 0; i < pdlist.getPSMListSize(); i++) {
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
			// Null columns become empty strings, so a SerFVPD built here never carries a null
			// department or type.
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
			// Columns 2, 3, 4, 5 and 7 of each row are used: sort number, module PD id, PD,
			// description and operation id. Null description and null operation id become empty
			// strings, while a null PD is passed on as is.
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
     * Returns the PD ids (FRPOS1.PD_ID) of module operations on the given main route whose
     * route-op user data has RouteOpAutomation set to VRNDM. Only module definitions and
     * main-module entries with STATE 1 take part.
     */
    public List<String> getMainRouteOperationUDataVirtualRandomize(String mainPDID) {
        logger.debug("GET VIRTUAL RANDOMIZE PD IN ROUTE: " + mainPDID);
		List<String> listOperations = new ArrayList<String>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FVPF_PO);
			// The main route operation number is matched as module number, a dot, and the module
			// operation number. For example, module "1000" and operation "200" give "1000.200".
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

}
