/*
 * Reads and replaces the name/value recipe parameter rows stored for a PD id in
 * ERF_RECIPE_PARAMETER. An instance is bound to the connection given to its constructor. Its
 * methods prepare and close their own statements but never close, commit or roll back that
 * connection.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSql_ERF_RECIPE_PARAMETER {
	Connection con;
	
	private static String m_sDEL = "delete from ERF_RECIPE_PARAMETER where PD_ID=?";
	private static String m_sINS = "insert into ERF_RECIPE_PARAMETER(PD_ID, NAME, VALUE) values(?,?,?)";
	
	private static String m_sSEL = "select NAME, VALUE from ERF_RECIPE_PARAMETER where PD_ID=? order by NAME";
	
	private Logger logger = LoggerFactory.getLogger(ErfSql_ERF_RECIPE_PARAMETER.class);
	
	public ErfSql_ERF_RECIPE_PARAMETER (Connection con) {
		this.con = con;
	}
	
	public void get(List<RecipeParameter> recipeParameters, int erf_pd_id) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			pstmt = con.prepareStatement(m_sSEL);
			pstmt.setInt(1,erf_pd_id);
			logger.debug("query = "+m_sSEL+", 1="+erf_pd_id);
			rslt = pstmt.executeQuery();
			while (rslt.next() ) {
				// Columns are read by position, so they must stay in the SELECT's order, name
				// first and then value.
				String name = rslt.getString(1);
				String value = rslt.getString(2);
				RecipeParameter rcp = new RecipeParameter.RecipeParameterBuilder().setName(name).setValue(value).createRecipeParameter();
				recipeParameters.add(rcp);
			}
			// The logged size is that of the whole list, including any entries the caller added
			// before this call.
			logger.info("select size()="+recipeParameters.size());
		} catch (SQLException se) {
			logger.error("get", se);
			throw new Exception("Problem in geting recipe parameter data");
		} finally {
			if (rslt != null) { rslt.close(); }
			if (pstmt != null) { pstmt.close(); }
		}
	}
	
	public boolean save(List<RecipeParameter> recipeParameters, int erf_pd_id) throws Exception {
		// Rows are replaced, not merged. A failed delete stops the save, and a failure on a later
		// insert leaves the delete and the earlier inserts already run on the connection. true is
		// the only value ever returned.
		del(erf_pd_id);
		for(RecipeParameter param : recipeParameters) {
			insert(param, erf_pd_id);
		}
		return true;
	}
	
	public void del(int erf_pd_id) throws Exception {
		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(m_sDEL);
			pstmt.setInt(1, erf_pd_id);
			logger.debug("query = " + m_sDEL + ", 1=" + erf_pd_id);
			int result = pstmt.executeUpdate();
			logger.info("del result=" + result);
		} catch (SQLException se) {
			logger.error("del", se);
			throw new Exception("Problem in deleting recipe parameters for erf_pd_id " + erf_pd_id);
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
	
	private void insert(RecipeParameter recipeParameter, int erf_pd_id) throws Exception {
		PreparedStatement pstmt = null;
		try {
			// A new statement is prepared and closed for each parameter, so saving n parameters
			// runs n+1 statements when the delete is counted.
			pstmt = con.prepareStatement(m_sINS);
			pstmt.setInt(1, erf_pd_id);
			pstmt.setString(2,recipeParameter.getName());
			pstmt.setString(3,recipeParameter.getValue());
			logger.debug("query = " + m_sINS + ", 1=" + erf_pd_id + ", 2=" + recipeParameter.getName() + ", 3=" + recipeParameter.getValue());
			int result = pstmt.executeUpdate();
			logger.info("insert result=" + result);
		} catch (SQLException se) {
			logger.error("insert", se);
			throw new Exception("Problem in save recipe parameters for erf_pd_id " + erf_pd_id);
		} finally {
			if (pstmt != null) {
				pstmt.close();
			}
		}
	}
}
