/*
 * Reads lookup and configuration rows for the application (facilities, ERF types, lot numbers,
 * hold reason codes, allowed recipe parameters, validators, checklists, auto-termination settings,
 * litho parameters and config values) through the inherited connection pool. Every public method
 * follows the same pattern: dequeue a connection, run one fixed query, copy each row into a new
 * collection, then pass the connection and statement to the inherited close helper in a finally
 * block. No method throws on a database failure. An SQLException is logged, and the caller gets
 * whatever rows were collected before it, which may be none. The methods keep no per-call state in
 * fields, so they can be called in any order.
 */
package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.ChecklistCsvParser;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.validation.ErfValidator;
import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.DBUtils;
import com.jalderia.erfsa.util.Helper;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * used for ERF_FACILITY ERF_TYPE ERF_CONFIG ERF_PHOLD_REASONCODES
 */
public class ErfSqlMainData extends ErfSqlData {

	/**
	 * Fixed log texts reused by the getters, so each log entry names the method that wrote it.
	 */
	private static final String LOT_NAMES_LENGTH = "lotNames.length = ";

	private static final String GET_LOT_NAMES_CLOSING_STUFF = "getLotNames, closing stuff";
	private static final String GET_LOT_NAMES = "getLotNames ";

	private static final String LIST_TYPES_SIZE = "listTypes.size()= ";
	private static final String GET_TYPE_LIST_CLOSING_STUFF = "getTypeList, closing stuff";
	private static final String GET_TYPE_LIST = "getTypeList ";
	
	private static final String QUERY = "query = ";
	private static final String GET_FACILITY_LIST_SORTED = "getFacilityListSorted";
    /**
     * Facility names come back in sortnr order, and only the name column is read.
     */
    private static String m_sFAC_SEL = "SELECT facility_name from erf_facility order by sortnr";
    /**
     * There is no WHERE or ORDER BY, so every type row is returned in whatever order the database
     * chooses.
     */
    private static String m_sTYPES_SEL =
            "SELECT erf_type_name from erf_type ";
    /**
     * lot_seq is selected only to fix the ascending order, and getLotNames reads just the first
     * column.
     */
    private static String m_sLOTNUMBERSSORTED_SEL =
            "SELECT lot_number,lot_seq from erf_lot_numbers order by lot_seq asc";
    /**
     * Only rows whose ENABLED is exactly 'Y' are returned, so 'N', lower-case 'y' or NULL are
     * excluded.
     */
    private static String m_sENABLEDREASONCODES_SEL =
            "SELECT CODE_ID FROM ERF_PHOLD_REASONCODES WHERE ENABLED = 'Y' ";
    /**
     * The single placeholder is bound to the recipe name passed to getAllowedRecipeParameters.
     */
    private static String m_sALLOWEDRECIPEPARAMETERS_SEL =
            "SELECT PARAMETERNAME FROM ERF_ALLOWED_RCPPS WHERE RECIPE = ?";



  	/**
  	 * These column names must match the labels getEnabledErfValidators reads by name, or that
  	 * lookup fails with an SQLException.
  	 */
  	private static final String QUERY_ENABLED_ERF_VALIDATORS = "SELECT NAME, LOCATION, SEVERITY, CATEGORY, DEPARTMENT,ERROR_CODE FROM ERF_VALIDATOR WHERE ENABLED = 'Y'";

	/**
	 * CONTENT is read as a CLOB and parsed as CSV, one checklist per row.
	 */
	private static final String QUERY_MODULE_CHECKLISTS = "SELECT NAME, CONTENT FROM ERF_CHECKLIST";

	/**
	 * The SORTNR order is preserved by the LinkedHashMap that getAutoTerminationExpirationMap
	 * fills.
	 */
	private static final String QUERY_AUTO_TERMINATION_EXPIRATION = "SELECT REV_STATE, ENABLED, TIME_TO_LIVE, BATCH_SIZE, NOTIFICATION_PERIOD FROM ERF_AUTOTERMINATION ORDER BY SORTNR";

	private static final String QUERY_LITHO_RECIPE_PARAMETERS = "SELECT PARAMNAME, DATATYPE FROM ERF_LITHO_PARAM ORDER BY PARAMNAME";

    /**
     * Both the type filter and the enabled flag apply, and the type is bound per call.
     */
    private static final String QUERY_ENABLED_ERF_CONFIG_VALUES = "SELECT config_value FROM erf_config WHERE config_type = ? AND enabled = 'Y'";

    private Logger logger = LoggerFactory.getLogger(ErfSqlMainData.class);

    /**
     * Constructor
     *
     * @param conPool connection pool to use
     */
    public ErfSqlMainData(IErfConnectionPool conPool) {
        super(conPool);
    }

    /**
     * get all facility names
     *
     * @return vector (String) containing the facility names
     */
    public List<String> getFacilityListSorted() {
		logger.info(GET_FACILITY_LIST_SORTED);
		Vector<String> fac = new Vector<>();
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The connection comes from the shared pool and must be handed back through close in
			// the finally block on every path.
			con = m_conPool.dequeueConnection();
			logger.debug(QUERY + m_sFAC_SEL);
			stmt = con.createStatement();
			rs = stmt.executeQuery(m_sFAC_SEL);
			while (rs.next()) {
				// Each name is trimmed before it is stored, so surrounding blanks in the column
				// never reach the caller.
				fac.addElement(rs.getString(1).trim());
			}
		} catch (SQLException e) {
			// A failure is only logged, and the caller receives the names read so far, possibly
			// none.
			logger.error(GET_FACILITY_LIST_SORTED, e);
		} finally {
            close(GET_FACILITY_LIST_SORTED, con, stmt, null, false);
		}
		logger.debug("fac.size() = " + fac.size());
		return fac;
	}

    /**
     * returns the types defined in erf_types
     *
     * @return list of types
     */
    public List<String> getTypeList() {
		logger.info(GET_TYPE_LIST);
		List<String> listTypes = new ArrayList<>();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection();
			logger.debug(QUERY + m_sTYPES_SEL);
			pstmt = con.prepareStatement(m_sTYPES_SEL);
			rs = pstmt.executeQuery();
			while (rs.next()){
				// Values are stored as read, without trimming, unlike getFacilityListSorted.
				listTypes.add(rs.getString(1));
			}
		} catch (SQLException e) {
			logger.error(GET_TYPE_LIST, e);
		} finally {
			close(GET_TYPE_LIST_CLOSING_STUFF, con, pstmt, rs, false);
		}
		logger.debug(LIST_TYPES_SIZE + listTypes.size());
		return listTypes;
	}

    /**
     * gets lot numbers that are defined in erf_lot_numbers
     *
     * @return vector (String) containing the lot numbers
     */
    public Vector<String> getLotNames() {
		logger.info(GET_LOT_NAMES);
		Vector<String> lotNames = new Vector<>();
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		Connection con = null;
		try {
			con = m_conPool.dequeueConnection();
			logger.debug(QUERY + m_sLOTNUMBERSSORTED_SEL);
			pstmt = con
					.prepareStatement(m_sLOTNUMBERSSORTED_SEL);
			rslt = pstmt.executeQuery();
			while (rslt.next()) {
				// Only lot_number is kept, and the Vector order follows lot_seq ascending.
				lotNames.add(rslt.getString(1));
			}
		} catch (SQLException exp) {
			logger.error(GET_LOT_NAMES, exp);
		} finally {
			close(GET_LOT_NAMES_CLOSING_STUFF, con, pstmt, rslt, false);
		}
		logger.debug(LOT_NAMES_LENGTH + lotNames.size());
		return lotNames;
	}

    /**
     * get all ENABLED Process Hold Reason Codes
     *
     * @return list (String) containing the enabled reason codes
     */
    public List<String> getEnabledProcessHoldReasonCodes() {
        String methodName = "getEnabledProcessHoldReasonCodes";
        logger.info(methodName);
        List<String> reasonCodes = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(QUERY + m_sENABLEDREASONCODES_SEL);
            pstmt = con.prepareStatement(m_sENABLEDREASONCODES_SEL);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                // Only the code values are kept, in the order the database returns them, because
                // the query has no ORDER BY.
                reasonCodes.add(rslt.getString(1));
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rslt, false);
        }
        logger.debug(" res = " + reasonCodes);
        return reasonCodes;
    }

    /**
     * gets recipe parameters that are listet and allowed for use in the modified hold script
     *
     * @return list containing the parameters
     */
    public List<String> getAllowedRecipeParameters(String recipe) {
        String methodName = "getAllowedRecipeParameters";
        logger.info(methodName);
        List<String> parameters = new ArrayList<>();
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(QUERY + m_sALLOWEDRECIPEPARAMETERS_SEL);
            pstmt = con.prepareStatement(m_sALLOWEDRECIPEPARAMETERS_SEL);
            // The recipe is bound as a parameter rather than joined into the SQL text, and a
            // recipe with no matching rows yields an empty list.
            pstmt.setString(1, recipe);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                parameters.add(rslt.getString(1));
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rslt, false);
        }
        logger.debug(" res = " + parameters);
        return parameters;
    }

    /**
     * Builds one ErfValidator per enabled row, reading columns by label rather than position, so
     * the mapping does not depend on the order of the select list.
     */
    public List<ErfValidator> getEnabledErfValidators() {
     
    	String methodName = "getEnabledErfValidators";
        logger.info(methodName);
        
        List<ErfValidator> result = new ArrayList<>();
        
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        
        String query = QUERY_ENABLED_ERF_VALIDATORS;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(query);
            pstmt = con.prepareStatement(query);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
            	result.add( new ErfValidator.Builder()
            						.name(rslt.getString("NAME"))
			                        .location(rslt.getString("LOCATION"))
			                        .severity(rslt.getString("SEVERITY"))
			                        .category(rslt.getString("CATEGORY"))
			                        .department(rslt.getString("DEPARTMENT"))
			                        .errorCode(rslt.getString("ERROR_CODE"))
                                    .build()); 
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rslt, false);
        }
        logger.debug(" res = " + result);
        return result;
   }
    
    /**
     * Maps each checklist NAME to its parsed content. A HashMap is used, so iteration order is not
     * table order, and a repeated NAME keeps the row read last.
     */
    public Map<String, Checklist> getModuleChecklists() {
        String methodName = "getModuleChecklists";
        logger.info(methodName);

        Map<String, Checklist> result = new HashMap<>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String query = QUERY_MODULE_CHECKLISTS;
        try {
            con = m_conPool.dequeueConnection();

            logger.debug(query);

            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String key = rs.getString(1);
                Clob clob = rs.getClob(2);
                // The whole CLOB is read into a String while its row is still the current row,
                // before the parser sees it.
                String rawData = DBUtils.readAsString(clob);
                // Parse errors are caught per row, so one malformed checklist is logged and left
                // out of the map while the remaining rows still load.
                try {
                    Checklist checklist = ChecklistCsvParser.parse(rawData);
                    result.put(key, checklist);
                } catch (RuntimeException e) {
                    logger.error("Error parsing " + key, e);
                }
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rs, false);
        }
        logger.debug(" res = " + result);

        return result;
    }
    
    /**
     * Keys are REV_STATE values in SORTNR order. A repeated REV_STATE replaces the earlier value
     * but keeps the first key's position, as LinkedHashMap does on re-insertion.
     */
    public Map<String, AutoTerminationExpiration> getAutoTerminationExpirationMap() {
     
    	String methodName = "getAutoTerminationExpirationMap";
        logger.info(methodName);
        
        Map<String, AutoTerminationExpiration> result = new LinkedHashMap<>();
        
        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;
        
        String query = QUERY_AUTO_TERMINATION_EXPIRATION;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(query);
            pstmt = con.prepareStatement(query);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
            	// enabled is true only for the exact text "Y", so "y", "N" or NULL give false.
            	// getInt returns 0 for SQL NULL, so a missing TIME_TO_LIVE, BATCH_SIZE or
            	// NOTIFICATION_PERIOD arrives as 0.
            	result.put(rslt.getString("REV_STATE"), new AutoTerminationExpiration.Builder()
            						.revisionState(rslt.getString("REV_STATE"))
			                        .enabled("Y".equals(rslt.getString("ENABLED")))
			                        .timeToLive(rslt.getInt("TIME_TO_LIVE"))
			                        .batchSize(rslt.getInt("BATCH_SIZE"))
			                        .notificationPeriod(rslt.getInt("NOTIFICATION_PERIOD"))
                                    .build()); 
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rslt, false);
        }
        logger.debug(" res = " + result);
        return result;
   }

   /**
    * Returns one RecipeParameter per row with its name and datatype, already sorted by PARAMNAME
    * from the query.
    */
   public List<RecipeParameter> getLithoRecipeParameters() {

        String methodName = "getLithoParameters";

        logger.info(methodName);

        List<RecipeParameter> result = new ArrayList<>();

        PreparedStatement pstmt = null;
        ResultSet rs = null;
        Connection con = null;

        String query = QUERY_LITHO_RECIPE_PARAMETERS;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(query);
            pstmt = con.prepareStatement(query);
            rs = pstmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString(1);
                String type = rs.getString(2);
                result.add(new RecipeParameter.RecipeParameterBuilder()
                        .setName(name)
                        .setDataType(type)
                        .createRecipeParameter());
            }
        } catch (SQLException exp) {
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rs, false);
        }
        logger.debug(" res = " + result);

        return result;
    }

    /**
     * Returns the enabled values for one config_type. Rows that Helper.isStrBlank reports as blank
     * are logged as warnings and left out, so the list can be shorter than the number of matching
     * rows.
     */
    public List<String> getErfConfigValues(String configType) {
        List<String> result = new ArrayList<>();
        String methodName = "getErfConfigValues";
        logger.info(methodName);

        PreparedStatement pstmt = null;
        ResultSet rslt = null;
        Connection con = null;

        String query = QUERY_ENABLED_ERF_CONFIG_VALUES;
        try {
            con = m_conPool.dequeueConnection();
            logger.debug(query);
            pstmt = con.prepareStatement(query);
            pstmt.setString(1, configType);
            rslt = pstmt.executeQuery();
            while (rslt.next()) {
                // The column is read by its label, matching the select list in
                // QUERY_ENABLED_ERF_CONFIG_VALUES.
                String configValue = rslt.getString("config_value");
                if (!Helper.isStrBlank(configValue)) {
                    result.add(configValue);
                } else {
                    logger.warn("Blank entry found for enabled standard processing PDs.");
                }
            }
        } catch (SQLException exp) {
            // The caller cannot tell a failed query from an empty config type, since both return
            // an empty list here.
            logger.error(methodName, exp);
        } finally {
            close(methodName, con, pstmt, rslt, false);
        }
        logger.debug(" res = " + result);
        return result;
    }

}
