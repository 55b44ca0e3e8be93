package com.jalderia.erfsa.database;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.VersionedID;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData{
	
	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);
		
	/**
	 * Existence probe: the select only needs to return a row, so the constant 1 is enough and no
	 * column data is read.
	 */
	private static final String PHOTOLAYER_EX = "select 1 from "+IErfConnectionPool.DB_V_PHOTOLAYER.m_sTabname+" where PHOTO_LAYER = ?";
	
	/**
	 * Returns one PDUserData per user-data row of the main PD. No rows and a failed query both
	 * give an empty list, so a caller cannot tell them apart.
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
			// The pool key given here must match the one passed to close in the finally block, so
			// the connection goes back to the pool it came from.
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
	 * Returns "" both when no row matches and when the query fails. Only the first row is read.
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
				// A null DESCRIPTION is passed through Helper.getStringEmpty rather than returned
				// as is.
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

	/**
	 * Always returns an object carrying the given id. When no row matches or the query fails, all
	 * other attributes keep their defaults.
	 */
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
				// Only a stored 1 counts as white. A NULL column reads as 0 through getInt, so it
				// gives false.
				result.setWhiteDefinitionFlag(rs.getInt("WHITE_FLAG") == 1);
				result.setFpcCategory(rs.getString("FPC_CATEGORY"));
				// getDouble and getInt read NULL as 0, so a missing time or WPH cannot be told
				// apart from a real zero.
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
	 * Same contract as getMainPDUserData, but keyed by operation PD: empty on no rows and on
	 * error.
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
	 * Sorts each context row into the slot for its context kind. Within one kind, a later row with
	 * the same key replaces the earlier recipe, because the maps use put.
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
				// Context names are compared exactly and case-sensitively. Any other value is only
				// logged and its row is skipped.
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
			
			// The pdId is pasted into the query text only so the log shows a runnable statement;
			// the executed query still binds it as a parameter.
			logger.error(methodName + "; Query: " + query.replace("?", pdId), sqle);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_OPERPD_LRCP);
		}
		
		return result;
	}
	
	/**
	 * A null dummy set disables the check. Otherwise the version is stripped before lookup, so
	 * every version of a placeholder recipe maps to "". Example: if the unversioned form of "R1.2"
	 * is in the set, the result is "".
	 */
	protected String checkRecipePlaceholder(String recipeName, Set<String> recipeDummies) {
		if (recipeDummies == null) {
			return recipeName;
		}
		return recipeDummies.contains(VersionedID.getUnversionedId(recipeName)) ? "" : recipeName;
	}
	
	/**
	 * Returns null when no row matches. On a database error it returns an object carrying an
	 * AutoSetupErrorReport instead, so callers can tell "not found" from "failed".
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
			// Every row is iterated, but only the first one fills the result; later rows are
			// ignored.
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
			// The error is attached to whatever object exists at that point, which may already
			// hold data from the first row.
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
	 * Returns null when no row matches and also when the query fails; unlike getModulePDOperation,
	 * no error report is attached.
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
	
	/**
	 * Same null-versus-error contract as getModulePDOperation. Only the first matching flow row is
	 * used.
	 */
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
			// Bind positions differ between the two query texts. Without a module PD, PDID is
			// parameter 2; with one, modulePDID takes 2 and PDID moves to 3. This test must stay
			// in step with the one that picks sQuery.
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
	
	/**
	 * True when the photo layer probe returned a non-empty value, which means the layer exists in
	 * the view.
	 */
	public boolean existPhotoLayer(String val) {
		String methodName = "existPhotoLayer";
		String res = existValuePerQuery(val, methodName, PHOTOLAYER_EX, IErfConnectionPool.DB_V_PHOTOLAYER);
		return !Helper.isStrEmpty(res);
	}

}
