/*
 * Loads enabled notification rules from ERF_NOTIFY, optionally narrowed by rule type and then by
 * rule case. getNotificationsCfg picks one of three statements, binds exactly the placeholders
 * that statement has, and maps each row to an ErfNotify. Database errors are logged, and an empty
 * or partial list is returned.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.notification.ErfNotify;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *Provides selects for Notifications
 */
public class ErfSqlNotify extends ErfSqlData {

	/**
	 * This query has no UNIQUE, so identical rows can appear more than once, unlike the two
	 * filtered queries.
	 */
	private static final String SEL_ALL =
	        "SELECT RULE_TYPE ,RULE_CASE ,APPROVETYPE,RECIPIENTS,MSGTYPE," +
	        "MSGTEXT,MSGTEMPLATE_NAME FROM ERF_NOTIFY where enabled='Y'";
    /**
     * UNIQUE drops rows that match in every selected column.
     */
    private static final String SEL_RULETYPE =
        "SELECT UNIQUE RULE_TYPE ,RULE_CASE ,APPROVETYPE,RECIPIENTS,MSGTYPE," +
        "MSGTEXT,MSGTEMPLATE_NAME FROM ERF_NOTIFY where enabled='Y' and RULE_TYPE=?";
    private static final String SEL_RULETYPE_RULECASE =
            "SELECT UNIQUE RULE_TYPE ,RULE_CASE ,APPROVETYPE,RECIPIENTS,MSGTYPE," +
            "MSGTEXT,MSGTEMPLATE_NAME FROM ERF_NOTIFY where enabled='Y' and RULE_TYPE=? AND RULE_CASE=?";
    private Logger logger = LoggerFactory.getLogger(ErfSqlNotify.class);

	//constructor    
    /**
	 * Constructor
	 * @param conPool connection pool to use
	 */
	public ErfSqlNotify(IErfConnectionPool conPool) {
		super(conPool);
	}
	
	
	/**
	 * get all notifications from db (enabled only)
	 * @param rule_type
	 * @param rule_case
	 * @return  list of all notifications
	 * no exception will be thrown. in case of an error the returned
	 * list will be empty.
	 */
	public List<ErfNotify> getNotificationsCfg(String rule_type, String rule_case){
		logger.info("getNotificationsCfg rule_type = " + rule_type + ", rule_case = " + rule_case);
		List<ErfNotify> resultList = new ArrayList<>();
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try{
			con = m_conPool.dequeueConnection();
			String stmt;
			// A rule case without a rule type is ignored. For example, rule_type "" with rule_case
			// "X" selects SEL_ALL and returns every enabled rule.
			if( rule_type != null && rule_type.length() > 0 ){
				if( rule_case != null && rule_case.length() > 0 ){
					stmt = SEL_RULETYPE_RULECASE;
				} else {
					stmt = SEL_RULETYPE;
				}
			} else {
				stmt = SEL_ALL;
			}
			pstmt = con.prepareStatement(stmt);
			logger.debug("stmt = " + stmt + " " + pstmt);
			// The same tests as the statement choice decide the binding, so the setString calls
			// match the placeholders of the chosen statement. Changing one branch without the
			// other breaks execution.
			if( rule_type != null && rule_type.length() > 0 ){
				if( rule_case != null && rule_case.length() > 0 ){
					pstmt.setString(1, rule_type);
					pstmt.setString(2, rule_case);
					logger.debug("1 = " + rule_type + " " + pstmt);
					logger.debug("2 = " + rule_case + " " + pstmt);
				} else {
					pstmt.setString(1, rule_type);
					logger.debug("1 = " + rule_type + " " + pstmt);
				} 
			}
			rs = pstmt.executeQuery();
			logger.debug("executed " + pstmt);
			while( rs.next()){
				ErfNotify result = new ErfNotify();
				result.setRuleType(rs.getString(1));
				result.setRuleCase(rs.getString(2));
				// APPROVETYPE is read as an int, so an SQL NULL becomes 0.
				result.setApproveType(rs.getInt(3));
				result.setRecipients(rs.getString(4));
				result.setMsgType(rs.getString(5));
				result.setMsgText(rs.getString(6));
				result.setMsgTemplateName(rs.getString(7));
				resultList.add(result);
			}
		} catch (SQLException e){
			logger.error("getNotificationsCfg", e);
		} finally {
			close("getNotificationsCfg", con, pstmt, rs, false);
		}
		logger.debug("getNotificationsCfg nbRecs:" +  resultList.size());
		return resultList;
	}

}
