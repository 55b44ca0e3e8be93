package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.PDSV_MM;
import com.jalderia.erfsa.util.Helper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);



	public PDListSVMM_Splits getMMData(String erfid, List<String> lotnameList) {
		String methodName = "getMMData";
		logger.info("getSMData erfid2=" + erfid);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// The pattern is erfid-%-%.%, so the lot part is a wildcard and rows for all lots of the
		// ERF are returned.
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
			pstmt.setString(1, erfid);
			rs = pstmt.executeQuery();

			int actSeqno = -1;
			PDSV_MM pd = null;
			while (rs.next()) {

				nameMainPD = rs.getString("MainPD");
				// The lot name is always taken from the MainPD ID, because the query matches every
				// lot of the ERF; the lot filter is applied here, not in SQL.
				lotname = extractLotName(nameMainPD);
				if (lotname == null) {
					logger.warn(methodName + ": " + "MainPD" + " does not contain lotname!!!");
					continue;
				}
				// Rows come ordered by MainPD ID, so the rows of one lot arrive together. A new
				// PDListSVMM is started each time the lot name differs from the previous accepted
				// row, and actSeqno is reset so that row opens a new PD.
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

				pdlistLot.setNameMainPD_SV(nameMainPD);
				// One operation with several tools gives one row per tool with the same seq_no.
				// Because the rows are ordered by seq_no and then Eqp_id, those rows are
				// consecutive and are merged into one PD. This relies on seq_no never being -1.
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
					pd.setAutomationType(extractAutomationType(rs.getString("UData Value")));
					pdlistLot.add(pd);
					actSeqno = pd.getSVSortNr();
				}
			}

		} catch (SQLException e) {
			// On a SQL error the lots read so far are returned; the caller gets no other sign of
			// the failure.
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

		// With isDynamic, the first branch of the UNION finds static branch routes attached to a
		// main route. The second finds static branch routes that no FRPOS_SUBPF row references,
		// reporting them with an empty main route. LOT_NAME is the two characters after the first
		// '-' found at or after position 7.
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
			pstmt.setString(1, erfid + "%");
			// The flag searched for is the opposite of the ERF's own type: 0 (static) when the ERF
			// is dynamic, 1 when it is static.
			pstmt.setInt(2, isDynamic ? 0 : 1);
			// Parameters 3 and 4 exist only in the UNION query; binding them for the simple query
			// would fail.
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

					// Rows from the second UNION part carry '' as MAINPD_ID, which Oracle returns
					// as null. They get the shorter message without split and join points.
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
					// The simple query has no BRANCH_MAINPD_ID column; the route itself is the
					// dynamic branch being reported.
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
	 * Drops blank entries and "-A"/"+A" flags, compared trimmed and case-insensitively. Kept
	 * entries keep their own spaces. Example: "X, -A,Y" gives "X,Y"; null gives "".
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
		// Any old flag is removed first, so the result never holds two flags. Example: "X,+A" with
		// "NO AUTO-3" gives "X,-A"; with any other type it gives "X".
		String result = removeAutomationType(dbUData);
		String type = Helper.getStringEmpty(automationType);
		if (type.equals("NO AUTO-3")) {
			if ((!result.trim().endsWith(",")) && (!Helper.isStrBlank(result))) {
				result = result + ",";
			}
			result += "-A";
		}
		return result;
	}

	/**
	 * Null or empty user data counts as "AUTO-3". Only a "-A" entry means "NO AUTO-3"; "+A" is
	 * treated like no flag.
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
		// Requires a length of at least 5, otherwise substring throws. Example: "E123-AB.01" has
		// length 10, giving substring(5, 7) = "AB".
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
			// The lot name is bound as the second parameter, so only this lot's routes are read.
			// Rows still come in seq_no order, so tools of one operation are merged as in
			// getMMData.
			pstmt.setString(1, erfid);
			pstmt.setString(2, lotname);
			rs = pstmt.executeQuery();

			int actSeqno = -1;
			PDSV_MM pd = null;
			while (rs.next()) {
				result.setNameMainPD_SV(rs.getString("MainPD"));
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
			// On a SQL error the exception text is added as if it were a tool ID, so callers
			// receive it as a list entry rather than an exception.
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
			// A row matches at product spec, product group or technology level; the distinct list
			// merges all three.
			pstmt.setString(2, productID);
			pstmt.setString(3, productGroup);
			pstmt.setString(4, technology);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				result.add(rs.getString(1));
			}

		} catch (SQLException e) {
			logger.error(methodName + ": ", e);
			// As in getTool4PDAll, a failure leaves the exception text in the returned list.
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
			// Error text is appended to the result, as in the other tool lookups.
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
			// Error text is appended to the result, as in the other tool lookups.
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
			// The ID is trimmed before lookup. Only the first row is used, and null is returned
			// when there is no row or the query fails.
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

		if (Helper.isStrEmpty(toolGroup)) {
			return false;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select count(*) from frEqp where eqp_type=?";

		// Stays -1 when the query fails, so an error reads as "group does not exist".
		int res = -1;
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "toolGroup=" + toolGroup);

			pstmt = con.prepareStatement(sQuery);
			// The match is on the trimmed value; callers try other casings themselves.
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
		// Returns null only for a null array. Null or empty entries are skipped, so an all-empty
		// array gives an empty table.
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

			// An entry may be a tool or already a toolgroup name. It is tried as a tool, then as a
			// group as given, then as a group in upper case; it ends under NOT_FOUND only if all
			// three fail.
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
			String theAssociatedTools = allRes.get(oneRes);
			if (theAssociatedTools != null) {
				// Tools of the same group are joined with ",\n" in input order. Example: A and B
				// both in group G give "A,\nB".
				theAssociatedTools += ",\n" + oneTool;
				allRes.put(oneRes, theAssociatedTools);
			} else {
				allRes.put(oneRes, oneTool);
			}
		}

		return allRes;
	}

}
