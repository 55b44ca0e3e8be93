/*
 * Reads material type names from ERF_MATERIAL_TYPES through the inherited connection pool, either
 * as a list without blacklisted names or as a name-to-priority map covering every row. Both
 * methods dequeue a connection, run one fixed query, and in finally close the result set and
 * statement and return the connection to the pool. Any failure is logged and rethrown as a plain
 * Exception whose message carries no cause.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.util.Helper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides material type selects 
 * 
 *     erf_material_types 
 *      material_name
 *      priority
 *      
 *     erf_material_blacklist
 *      MATERIAL_NAME
 */
public class ErfSqlMaterialType  extends ErfSqlData {

    /**
     * Lists every material with its priority in ascending order. The order is lost once the rows
     * go into the HashMap.
     */
    private static final String SEL_ALL =
	        "SELECT MATERIAL_NAME, PRIORITY FROM ERF_MATERIAL_TYPES ORDER BY PRIORITY";
    /**
     * Excludes names found in the blacklist table and sorts by name rather than priority. Under
     * NOT IN, a NULL MATERIAL_NAME in the blacklist makes the whole result empty.
     */
    private static final String SEL_FILTERED =
            "SELECT MATERIAL_NAME, PRIORITY from ERF_MATERIAL_TYPES where MATERIAL_NAME not in (select MATERIAL_NAME from ERF_MATERIAL_BLACKLIST) order by MATERIAL_NAME";

    private Logger logger = LoggerFactory.getLogger(ErfSqlMaterialType.class);
    
    /**
	 * Constructor
	 * @param conPool connection pool to use
	 */
	public ErfSqlMaterialType(IErfConnectionPool conPool) {
		super(conPool);
	}
	
	/**
	 * get a list of material types that are not blacklisted
	 * @return the material types as a list of Strings
	 * @throws Exception
	 */
	public Vector<String> getMaterialTypesVector() throws Exception {
		logger.info("getMaterialTypes");		
		Connection con = null;
		Vector<String> vec = new Vector<String>();
		vec.removeAllElements();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			con = m_conPool.dequeueConnection();			
			pstmt = con.prepareStatement(SEL_FILTERED);
			logger.debug("stmt = " + SEL_FILTERED);
			rs = pstmt.executeQuery();
			while( rs.next()){
				// A NULL name becomes an empty string instead of being dropped, so the Vector size
				// always equals the row count.
				vec.add(rs.getString(1) == null ? "" : rs.getString(1).trim());
			}
		} catch (Exception e) {
			logger.error("getMaterialTypes, problem while selecting material type list.", e);
			// The original exception is only logged, and callers see just this generic message.
			throw new Exception("Error in getting material type list");
		} finally {
			try {
				if( rs != null )
					rs.close();
				if( pstmt != null )
					pstmt.close();
				if( con != null )
					m_conPool.queueConnection(con,false);
			} catch (SQLException ex) {
				logger.error("getMaterialTypes, closing stuff", ex);
			}
		}
		logger.debug("vec = " + Helper.vector2String(vec, ","));
		return (vec);
	}
	
/**
 * get a map of material types by priority. lower number -> higher priority.
 * @return the material types a hashmap for faster handling
 * @throws Exception
 */
public Map<String, Integer> getMaterialTypesMap() throws Exception{
	logger.info("getMaterialTypes");		
	Connection con = null;
	Map<String, Integer> map = new HashMap<>();
	PreparedStatement pstmt = null;
	ResultSet rs = null;
	try {
		con = m_conPool.dequeueConnection();			
		pstmt = con.prepareStatement(SEL_ALL);
		logger.debug("stmt = " + SEL_ALL);
		rs = pstmt.executeQuery();
		while( rs.next()){
			// Names are trimmed. When two rows trim to the same name, the later row wins, which
			// under ORDER BY PRIORITY is the larger number. A NULL priority is stored as 0.
			map.put(rs.getString(1).trim(), rs.getInt(2));
		}
	} catch (Exception e) {
		logger.error("getMaterialTypesMap, problem while selecting material type list.", e);
		throw new Exception("Error in getting material type list");
	} finally {
		try {
			if( rs != null )
				rs.close();
			if( pstmt != null )
				pstmt.close();
			if( con != null )
				m_conPool.queueConnection(con,false);
		} catch (SQLException ex) {
			logger.error("getMaterialTypesMap, closing stuff", ex);
		}
	}
	return map;
}

}
