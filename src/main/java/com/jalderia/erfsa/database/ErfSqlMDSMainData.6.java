package com.jalderia.erfsa.database;
import com.jalderia.erfsa.bl.setupprep.txParamValue;
import com.jalderia.erfsa.serializables.mds.SerFRProdSpec;
import com.jalderia.erfsa.serializables.mds.WaferOfLot;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSM;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewExperimentPSMList;
import com.jalderia.erfsa.util.Helper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class holds read-only lookups against the configured MDS views and tables. Each method
 * takes its connection from a pool keyed by table and gives it back in a finally block, and most
 * methods swallow SQLException, returning an empty or default result instead.
 */
public class ErfSqlMDSMainData extends ErfSqlData {
	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);
	
    private static final String FRPRODSPEC_SEL = "select PRODSPEC_ID, MAINPD_ID, STATE, PRODGRP_ID from " + IErfConnectionPool.DB_FRPRODSPEC.m_sTabname + " where prodspec_id = ? ";
	private static final String FRLOT_LOTNAMESOFFAMILY_SEL = " select LOT_ID FROM "+IErfConnectionPool.DB_FRLOT.m_sTabname+" WHERE LOT_ID like ? AND LOT_STATE='ACTIVE'";

	private static final String CHAMBER_SEL = " select procrsc_id FROM " + IErfConnectionPool.DB_FRPRCRSC.m_sTabname
			+ " WHERE EQP_ID =?";
    private static final String ERFBRANCH_SEL = "select mainPd_id from " + IErfConnectionPool.DB_FVMAINPD.m_sTabname
            + " where flow_type='Sub' and  MainPD_Type='Branch' and MainPD_ID=?";

	/**
	 * Failures are only logged, so an empty list can mean either no rows or a database error.
	 * Callers cannot tell the two apart.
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
			// Rows come back ordered by SPLIT_OPE_NO, a string column, so the order is by text and
			// not by number.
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
			// The lotname is bound as a LIKE pattern without change, so the caller supplies any %
			// wildcard. Without one, this matches a single lot family id.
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
				
				// A null erfid keeps every row of the lot family. Otherwise only rows whose ERF_ID
				// matches exactly are kept, and since getStringEmpty is applied first, a null
				// ERF_ID can only match an empty erfid.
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
			// The connection is taken from the DB_FRLRCP pool but given back under DB_V_EMS_PSM in
			// the finally block below. The two keys must stay in step with how the pool tracks
			// connections.
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLRCP);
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
			// On a database error the partial list is returned, holding any rows read before the
			// failure. The finally block still runs and releases the connection.
			return result;
		} finally {
			this.close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_EMS_PSM);
		}
		return result;
	}
	
	
	public Hashtable<String, String> getWaferIdsOfLotFamily(String lotid) 
	{
		logger.debug("getWafersOfLotFamily " + lotid);
		// Only a dot after the first character counts: "L1.01" searches "L1.%", while ".01" or a
		// name with no dot is searched as given, so then the LIKE matches only that exact id,
		// barring any % or _ it holds.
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
					// A single leading zero is dropped so that keys like "05" and "5" meet. A
					// later row that gives the same key overwrites the earlier one in the table.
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
		// Unlike getWaferIdsOfLotFamily, this always appends ".%": "L1.01" becomes "L1.%", and
		// "L1" with no dot becomes "L1.%" as well, so a dotless id is treated as the family name
		// itself.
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
				// The query filters out null alias names, so no null check is needed here. Only
				// one leading zero is removed, so "007" becomes "07".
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
			// The result stays null if the connection or query fails before this point, and
			// becomes "" once the query has run. With several matching rows, the last row read
			// wins.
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


	public HashMap<String, String> getEMSScriptParamsForLot(String lotid) throws Exception {
		logger.info("getEMSScriptParamsForLot lotid=" + lotid);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String name = null;
		String value = null;
		// The capacity of 4 is only a sizing hint; the map grows as needed. Rows with an empty
		// name are skipped, and a repeated name keeps the last value.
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
					logger.debug(name + "=" + value + ((paramExist)?"":","));
					myRes.put(name, value);
					paramExist = true;
				}
			}
		} catch (SQLException e) {
			logger.error("getEMSScriptParamsForLot ", e);
			// Unlike the other lookups here, a database error is rethrown so the caller can tell a
			// failure from a lot with no parameters. The SQLException itself is only logged and
			// not chained.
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
                // Because the loop keeps overwriting the result, the last row alone decides it.
                // With no rows the result stays false.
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

    public boolean checkErfChildBranchSplitJoin(String mainpd,String childbranch,String oper_split,String oper_join)
    {
        logger.info("checkErfChildBranchSplitJoin mainpd="+mainpd+", childbranch=" + childbranch+", oper_split="+oper_split+", oper_join="+oper_join);
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;
        boolean result = false;
        try
        {
            // The log line shows only the two bind parameters. oper_split and oper_join are
            // compared in Java against each returned row rather than passed to the query.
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
                // The result becomes true as soon as any row's split and join both match, and
                // later rows cannot reset it. Empty database values are compared as "" because
                // getStringEmpty is applied first.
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
			// Only the first row is used. The method returns null when the product is unknown or
			// the query fails, so callers must check for null.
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
		// Everything from the first dot on is cut off: "L1.01.A" gives "L1.%". A lotname with no
		// dot makes indexOf return -1 and substring throw StringIndexOutOfBoundsException, so
		// callers must pass a dotted name.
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
		// The array is sized from the collected results. It is empty, never null, when nothing
		// matched or the query failed.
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
		// The same presized array is filled twice, once for logging and once for the return value.
		// Both calls copy the same list, so the returned contents are identical either way.
		String[] sarr = new String[result.size()];
        if(logger.isDebugEnabled())
            logger.debug(methodName + ": result=" + Helper.objArray2String(result.toArray(sarr)));      
		
        return result.toArray(sarr);       
    }
	
	
}
