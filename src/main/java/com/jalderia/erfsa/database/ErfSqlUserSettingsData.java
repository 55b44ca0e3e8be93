/*
 * Reads, upserts and deletes per-user settings in ERF_USER_SETTINGS, where each setting is keyed
 * by user id, type and name. Each method takes a connection from m_conPool, inherited from
 * ErfSqlData, and passes it to close along with a flag that is true only when no error was
 * recorded. getUserSettings builds its WHERE clause from optional filters and groups the rows into
 * a map from type to a name-to-value map. saveUserSetting and deleteUserSetting check their
 * arguments in a fixed order, report the first problem as an ErfError, and return null on success.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.serializables.ErfError;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlUserSettingsData extends ErfSqlData {

	public ErfSqlUserSettingsData(IErfConnectionPool conPool) {
		super(conPool);
	}
	
	private Logger logger = LoggerFactory.getLogger(ErfSqlUserSettingsData.class);
	private static String SEL_BASIC = "SELECT STYPE, SNAME, SVALUE FROM ERF_USER_SETTINGS where USERID=? ";
	private static String SEL_WHERE_STYPE = "and STYPE=? ";
	private static String SEL_WHERE_SNAME = "and SNAME=? ";
	
	private static String MERGE = "MERGE into ERF_USER_SETTINGS using dual on (USERID=? and STYPE=? and SNAME=?) "+
	"when matched then update set SVALUE=? "+
	"when not matched then insert (USERID, STYPE, SNAME, SVALUE) values (?,?,?,?)";	

	private static String DELETE = "DELETE from ERF_USER_SETTINGS where USERID=? and STYPE=? and SNAME=?";
	
	private static String ERR_USERID = "Missing paramter userId";
	private static String ERR_STYPE  = "Missing paramter sType";
	private static String ERR_SNAME  = "Missing paramter sName";
	private static String ERR_SVALUE = "Missing paramter sValue";
	
	private static String ERR_SEL = "Problem in selecting user settings";
	private static String ERR_SAVE = "Problem in saving user settings";
	private static String ERR_DEL = "Problem in deleting user settings";
	
	 	
	public Map<String,Map<String,String>> getUserSettings(String userId, String sType, String sName) throws SQLException {
		final String meth = "getUserSettings";
		logger.info(meth + " userId = " + userId + ", sType = " + sType + ", sName = " + sName);
		Connection con = null;
		String err = null;
		Map<String,Map<String,String>> settings = new HashMap<String, Map<String,String>>();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		int cntrec = 0;
		// A null or empty userId skips the query entirely, and the caller gets an empty map, the
		// same result as a user with no settings.
		if (null!=userId && userId.length()>0 ) {
			
			try {
				con = m_conPool.dequeueConnection();

				// Filters are appended type first, then name. For example, sType "ui" with sName
				// null gives "... USERID=? and STYPE=? " with two placeholders.
				String stmt = SEL_BASIC;

				if ( null!= sType && !sType.isEmpty() ) {
					stmt += SEL_WHERE_STYPE;
				}
				
				if ( null!= sName && !sName.isEmpty() ) {
					stmt += SEL_WHERE_SNAME;
				}

				pstmt = con.prepareStatement(stmt);
				logger.debug("stmt = " + stmt + " " + pstmt);
				
				// Parameters are bound with the same null-or-empty checks and in the same order
				// used to build the clause, so each placeholder gets its matching value.
				int ci=1;
				pstmt.setString(ci++, userId);
				
				if ( null!= sType && !sType.isEmpty()) {
					pstmt.setString(ci++, sType);
				}

				
				if ( null!= sName && !sName.isEmpty() ) {
					pstmt.setString(ci++, sName);
				}

				rs = pstmt.executeQuery();
				logger.debug("executed " + pstmt);
				while (rs.next()) {
					String type = rs.getString(1);
					String name = rs.getString(2);
					String value = rs.getString(3);
					// Rows (ui,a,1), (ui,b,2) and (x,a,3) become {ui={a=1,b=2}, x={a=3}}. A
					// repeated name within one type keeps the value of the later row.
					Map<String,String> type_settings = settings.get(type);
					if ( null != type_settings ) {
						type_settings.put(name, value);
					} else {
						type_settings = new HashMap<String, String>();
						type_settings.put(name, value);
						settings.put(type, type_settings);
					}					
					cntrec++;
				}				
			} catch ( SQLException e ) {
				// The exception is logged but not rethrown, so the caller receives whatever rows
				// were grouped before the failure.
				logger.error(meth+"get", e);
				err = ERR_SEL;
			} finally {
				// err==null is true only when the query ran without an SQLException.
				close(meth, con, pstmt, rs, err==null);
			}
			logger.debug(meth + "get records: " + cntrec);
			
		} else {
			logger.error(meth+"get " +ERR_USERID);
			err = ERR_USERID;
		}		
		
		return settings;
	}	
	
	public ErfError saveUserSetting(String userId, String sType, String sName, String sValue) throws SQLException {
		final String meth = "saveUserSetting";
		logger.info(meth + " userId = " + userId + ", sType = " + sType + ", sName = " + sName + ", sValue = "+sValue);
		ErfError err = null;
		Connection con = null;
		PreparedStatement pstmt = null;

		// Checks run in the order userId, sType, sName, sValue, and only the first missing one is
		// reported. An empty sValue is rejected, so a setting cannot be stored as an empty string.
		if ( null!= userId && !userId.isEmpty() ) {
			if ( null!= sType && !sType.isEmpty() ) {
				if ( null!= sName && !sName.isEmpty() ) {
					if ( null!= sValue && !sValue.isEmpty()) {
						
						try {
							con = m_conPool.dequeueConnection();

							// MERGE against dual either updates SVALUE of the row with the same
							// three keys or inserts a new row. This means saving the same key
							// twice leaves a single row holding the latest value.
							String stmt = MERGE;

							pstmt = con.prepareStatement(stmt);
							logger.debug("stmt = " + stmt + " " + pstmt);
							
							// Eight placeholders are bound: three for the ON condition, one for
							// the update value, and four for the insert. The keys and value are
							// therefore bound twice, in exactly this order.
							int ci=1;
							pstmt.setString(ci++, userId);
							pstmt.setString(ci++, sType);
							pstmt.setString(ci++, sName);
							pstmt.setString(ci++, sValue);

							pstmt.setString(ci++, userId);
							pstmt.setString(ci++, sType);
							pstmt.setString(ci++, sName);
							pstmt.setString(ci++, sValue);
							
							
							int result = pstmt.executeUpdate();
							
							// Zero affected rows is only logged, and the method still returns null
							// as if it had succeeded.
							if ( result==0) {
								logger.error(meth + " resultUpdate==0");
							}
							
							
						} catch ( SQLException e ) {
							logger.error(meth, e);
							err = new ErfError(ERR_SAVE);
						} finally {
							close(meth, con, pstmt, null, err==null);
						}
					
					} else {
						logger.error(meth + " "+ERR_SVALUE);
						err = new ErfError(ERR_SVALUE);
					}					
				} else {
					logger.error(meth + " "+ERR_SNAME);
					err = new ErfError(ERR_SNAME);
				}			
			} else {
				logger.error(meth + " "+ERR_STYPE);
				err = new ErfError(ERR_STYPE);
			}			
		} else {
			logger.error(meth + " "+ERR_USERID);
			err = new ErfError(ERR_USERID);
		}			

		return err;
	}	
	
	public ErfError deleteUserSetting(String userId, String sType, String sName) throws SQLException {
		final String meth = "deleteUserSetting";
		logger.info(meth + " userId = " + userId + ", sType = " + sType + ", sName = " + sName);
		ErfError err = null;
		Connection con = null;
		PreparedStatement pstmt = null;

		if ( null!= userId && !userId.isEmpty() ) {
			if ( null!= sType && !sType.isEmpty() ) {
				// As in saveUserSetting, the keys are checked in the order userId, sType, sName,
				// and the first missing one is returned as an ErfError.
				if ( null!= sName && !sName.isEmpty() ) {
						
						try {
							con = m_conPool.dequeueConnection();

							String stmt = DELETE;
							pstmt = con.prepareStatement(stmt);
							logger.debug("stmt = " + stmt + " " + pstmt);
							
							int ci=1;
							pstmt.setString(ci++, userId);
							pstmt.setString(ci++, sType);
							pstmt.setString(ci++, sName);

							int result = pstmt.executeUpdate();
							
							// Deleting a setting that does not exist affects zero rows. This is
							// logged but still returns null.
							if ( result==0) {
								logger.error(meth + " resultUpdate==0");
							}
							
							
						} catch ( SQLException e ) {
							logger.error(meth, e);
							err = new ErfError(ERR_DEL);
						} finally {
							close(meth, con, pstmt, null, err==null);
						}
										
				} else {
					logger.error(meth + " "+ERR_SNAME);
					err = new ErfError(ERR_SNAME);
				}			
			} else {
				logger.error(meth + " "+ERR_STYPE);
				err = new ErfError(ERR_STYPE);
			}			
		} else {
			logger.error(meth + " "+ERR_USERID);
			err = new ErfError(ERR_USERID);
		}			

		return err;
	}	
}
