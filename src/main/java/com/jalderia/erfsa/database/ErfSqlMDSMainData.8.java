package com.jalderia.erfsa.database;
import com.jalderia.ems.bl.mq.rms.SiViewMachineRecipe;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpPar;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;
import com.jalderia.erfsa.util.Helper;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger logger = LoggerFactory.getLogger(ErfSqlMDSMainData.class);

	/**
	 * Returns true if tool/toolgroup provided as <code>fieldValue</code> is a
	 * batch tool, else false
	 * 
	 * @param fieldValue equipment id or equipment type to look up
	 * @param whichField "TOOLGROUP" to look up by equipment type, otherwise
	 *            the lookup is by equipment id.
	 * 
	 * @return true if is a batch tool/toolgroup
	 */
	public boolean isBatchTool(String fieldValue, String whichField) {
		String res = null;
		String sQuery = null;
		final String methodName = "isBatchTool";
		logger.info(methodName);

		if (Helper.isStrEmpty(fieldValue)) {
			return false;
		}
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		// Any value other than exactly "TOOLGROUP", including null, selects the lookup by EQP_ID.
		if ("TOOLGROUP".equals(whichField)) {
			sQuery = "Select MLTRCP_CAPA from FREQP where EQP_TYPE = ?";
		} else {
			sQuery = "Select MLTRCP_CAPA from FREQP where EQP_ID = ?";
		}
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_FREQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n"
					+ "fieldValue=" + fieldValue);
			pstmt = con.prepareStatement(sQuery);
			// The value is trimmed before binding, but the emptiness check above ran on the
			// untrimmed string, so a string of spaces still reaches the query.
			pstmt.setString(1, fieldValue.trim());
			rs = pstmt.executeQuery();
			if (rs.next()) {
				res = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\n+field="
					+ whichField + ", eqp_type/epq_id=" + fieldValue
					+ ", query=" + sQuery, e);
		} finally {
			// This runs on success and on error, so the connection goes back under the same pool
			// key it was taken from.
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_FREQP);
		}
		logger.debug(methodName + "field=" + whichField + ", eqp_type/epq_id="
				+ fieldValue + " --> MLTRCP_CAPA=" + res);
		// A missing row or a swallowed SQL error leaves res null, so both cases count as "not a
		// batch tool". The column value is compared without regard to case, so "BATCH" or "batch"
		// also match.
		return res != null && res.equalsIgnoreCase("Batch");
	}

	/**
	 * @return the recipe parameters of the given logical recipe for all
	 *         equipments. Returns an empty list if
	 *         <code>logicalRecipeId</code> is blank or no elements found.
	 */
	public RecipeRelationLogEqpParList getRecipeParameterList(
			String logicalRecipeId) {

		final String methodName = "getRecipeParameterList";
		logger.info(methodName + " " + logicalRecipeId);

		RecipeRelationLogEqpParList result = new RecipeRelationLogEqpParList();

		if (StringUtils.isBlank(logicalRecipeId)) {
			logger.debug(methodName + ": missing parameter logicalRecipeId");
			return result;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "SELECT m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name, p.rparm_default, p.use_current_value "
				+ "FROM v_mrcp_eqp m, v_lrcp_mrcp_para p "
				+ "WHERE m.recipe_id = p.recipe_id and p.lc_recipe_id = ? "
				+ "ORDER BY p.lc_recipe_id";
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "entity="
					+ logicalRecipeId);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, logicalRecipeId.trim());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				RecipeRelationLogEqpPar element = new RecipeRelationLogEqpPar(
						rs.getString(1), rs.getString(2), rs.getString(3),
						rs.getString(4), rs.getString(5), rs.getBoolean(6));
				// Rows are merged through insertOrUptdate instead of being appended, so the list's
				// own rules decide what happens to repeated keys.
				result.insertOrUptdate(element);

			}
		} catch (SQLException e) {
			String err = ":Database Error during getting logical Recipes (ERSAuto) ";

			logger.error(methodName + err + "for:\n+entity=" + logicalRecipeId
					+ "\n query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);

		}

		logger.info(methodName + "entity=" + logicalRecipeId + ", res="
				+ result);
		return result;

	}

	/**
	 * get Recipe parameters for ERSAuto mode (ERSRecipeName and
	 * ERSModuleList) for all eqps given by <code>entity</code> parameter.
	 * 
	 * @param entity equipment ids to search for, separated by ", " or new
	 *            lines.
	 * @param logicalRecipe (optional) Logical recipe, or null to search all
	 *            logical recipes not starting with 'e'.
	 * 
	 * @return recipe-relation-eqp-par-list, in which each object belongs to
	 *         the ERSRecipeName or ERSModuleList parameter. Empty list will be
	 *         returned, if <code>entity</code> is null or empty
	 * @throws Exception on a database error
	 * 
	 */
	public RecipeRelationLogEqpParList getERSAutoRecipes(String entity,
			String logicalRecipe) throws Exception {
		logger.info("getERSAutoRecipes entity: " + entity
				+ ", logicalRecipe: " + logicalRecipe);
		RecipeRelationLogEqpParList result = new RecipeRelationLogEqpParList();
		RecipeRelationLogEqpPar element = null;
		if (Helper.isStrEmpty(entity)) {
			return result;
		}

		String logRecipeParam = null;

		if (logicalRecipe == null) {
			// With no logical recipe the condition has no "?" placeholder, which is why a
			// parameter is bound further down only when logicalRecipe is non-null.
			logRecipeParam = "LC_RECIPE_ID not like 'e%' and";
		} else {
			logRecipeParam = "LC_RECIPE_ID=? and";
		}

		StringBuilder eqpPara = new StringBuilder();
		// Newlines become ", " first so one split covers both separators. For example "A, B\nC"
		// turns into "A, B, C" and then into [A, B, C]. A plain comma with no following space does
		// not split.
		String[] entities = entity.replaceAll("\n", ", ").split(", ");
		for (String eqp : entities) {
			if (!Helper.isStrEmpty(eqp))
				eqpPara.append("'").append(eqp.trim().replace("'", "''")).append("',");
		}

		// {0} holds the logical recipe condition, which ends in "and" so that it joins the eqp_id
		// clause. {1} is the quoted id list with its last comma cut off, for example "'A','B',"
		// becomes "'A','B'".
		String[] optionalPara = new String[] { logRecipeParam,
				eqpPara.substring(0, eqpPara.length() - 1) };

		// In a MessageFormat pattern a doubled quote '' prints as one quote. The template
		// therefore produces RParm_name='ERSRecipeName' in the SQL. A quote added here without
		// doubling would switch off placeholder parsing.
		MessageFormat queryTemplate = new MessageFormat(
				"select m.eqp_id, p.lc_recipe_id, p.recipe_id, p.rparm_name, p.rparm_default, p.use_current_flag from v_mrcp_eqp m, "
						+ "v_lrcp_mrcp_para p where {0} eqp_id IN ({1}) "
						+ "and m.recipe_id = p.recipe_id and "
						+ "(RParm_name=''ERSRecipeName'' or RParm_name=''ERSModuleList'') order by p.lc_recipe_id");

		String sQuery = queryTemplate.format(optionalPara);

		final String methodName = "getERSAutoRecipes";

		logger.info(methodName);

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "entity="
					+ entity);

			pstmt = con.prepareStatement(sQuery);
			// Parameter 1 exists only when {0} was filled with "LC_RECIPE_ID=? and". The two
			// branches must be kept in step.
			if (logicalRecipe != null) {
				pstmt.setString(1, logicalRecipe.trim());
			}
			rs = pstmt.executeQuery();

			while (rs.next()) {
				element = new RecipeRelationLogEqpPar(rs.getString(1),
						rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5), rs.getBoolean(6));
				result.insertOrUptdate(element);

			}
		} catch (SQLException e) {
			String err = ":Database Error during getting logical Recipes (ERSAuto) ";

			logger.error(methodName + err + "for:\n+entity=" + entity
					+ "\n query=" + sQuery, e);

			// Unlike the other lookups in this class, this one passes the database error on
			// instead of returning a partial list. The equipment-specific settings below are then
			// never added.
			throw new Exception(err, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);

		}

		// with a logical recipe, add its equipment-specific ERS parameters
		if (logicalRecipe != null) {
			// The settings are looked up with the split strings exactly as they came from the
			// input, without trimming. A key must match that form for its parameters to be added.
			Map<String, RecipeSetting> eqpSpecificSettings = getLogicalRecipeSettings(
					logicalRecipe, false);
			if (eqpSpecificSettings != null) {
				for (String eqp : entities) {
					RecipeSetting setting = eqpSpecificSettings.get(eqp);
					if (setting != null) {
						for (RecipeParameter p : setting.getRecipeParameter()) {
							// Use only ERSRecipeName and ERSModuleList
							if (!"ERSRecipeName".equals(p.getName())
									&& !"ERSModuleList".equals(p.getName()))
								continue;

							element = new RecipeRelationLogEqpPar(
									eqp,
									logicalRecipe,
									setting.getEquipmentRecipe(),
									p.getName(),
									p.getValue(),
									p.isUseCurrentValue()
								);
							// These elements go into the same list as the database rows through
							// insertOrUptdate. That method decides how an entry for the same
							// equipment and parameter is merged.
							result.insertOrUptdate(element);
						}
					}
				}
			}
		}

		logger.info(methodName + "entity=" + entity + ", res=" + result);
		return result;

	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machines. The empty result means that no entity from the input list
	 * provides the ERSRecipe parameter, or that an SQL error occurred. The
	 * result list contains only entities that have the ERSRecipe parameter.
	 * 
	 * @throws IllegalArgumentException is thrown when number of list entities
	 *             exceeds permitted limit (1000)
	 * 
	 * @param entities containing entities to check for ERSAuto recipe (one or
	 *            more) machines' representations
	 * @return the entities that have the ERSRecipe parameter
	 * 
	 */
	public List<String> filterEQPsERSAuto(List<String> entities)
			throws IllegalArgumentException {
		List<String> resultVec = new Vector<String>();

		String sQuery = " select distinct( m.eqp_id ) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where m.eqp_id in (";
		final String methodName = "filterEQPsERSAuto";
		String para = null;

		logger.info(methodName
				+ " Entities size: "
				+ (entities != null ? entities.size() : "null"));

		if (entities == null || entities.size() == 0) {
			logger.debug(methodName + " ends - input list was empty.");
			return resultVec;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// The ids are built into the SQL text as quoted literals, so nothing is bound on the
		// statement below.
		para = collection2quotedStr(entities);
		sQuery = sQuery.concat(para);
		sQuery = sQuery
				.concat(") and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName') order by m.eqp_id");

		logger.debug(methodName + ": sQuery=" + sQuery);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);

			pstmt = con.prepareStatement(sQuery);
			rs = pstmt.executeQuery();

			while (rs.next()) {
				resultVec.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// Error code 1795 is the database error for an IN list with more than 1000
			// expressions. Only that case reaches the caller, as IllegalArgumentException. Every
			// other SQL error is logged and returns whatever rows were read.
			if (e.getErrorCode() == 1795) {
				throw new IllegalArgumentException(
						"The number of elements in entity list is too much\n(more than 1000).",
						e);
			} else {
				logger.error(methodName + ": Error during filtering entities"
						+ " for ERSAuto " + "for:\n" + "entities=" + entities
						+ "\n query=" + sQuery, e);
			}
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "entities=" + entities + ", res="
				+ resultVec);
		return resultVec;
	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machines. The empty result means that no logical recipe from the input
	 * list has the ERSRecipe parameter on the given machines, or that an SQL
	 * error occurred. The result list contains strings from list
	 * <code>logicalRecipes</code> that have ERSRecipe parameter.
	 * 
	 * @throws IllegalArgumentException is thrown when number of list entities
	 *             exceeds permitted limit (1000)
	 * @param logicalRecipes logical recipes to check (an empty list is
	 *            returned if <code>null</code> or empty)
	 * @param entities list (one or more) containing machines' representations
	 * @return list with logical recipes that satisfy following criteria -
	 *         machine that can host those recipe have ERSAuto parameters of
	 *         given machine/tool group.
	 * 
	 */
	public List<String> getRecipesWithERSParams(List<String> logicalRecipes,
			List<String> entities) {
		List<String> resultVec = new ArrayList<String>();

		String sQuery = " select distinct( p.lc_recipe_id) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where p.lc_recipe_id in (";
		final String methodName = "getRecipesWithERSParams";
		String para = null;

		logger.info(methodName
				+ " "
				+ MessageFormat
						.format("logicalRecipies size: {0}, entities size: {1}",
								logicalRecipes != null ? logicalRecipes.size()
										: "null", entities != null ? entities
										.size() : null));

		// A null or empty recipe list returns before any connection is taken.
		if (logicalRecipes == null || logicalRecipes.isEmpty()) {
			logger.debug(methodName + " ends - input list was empty.");
			return resultVec;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// logical recipes
		para = collection2quotedStr(logicalRecipes);
		sQuery = sQuery.concat(para);
		sQuery = sQuery.concat(") and m.eqp_id in (");
		// entities
		para = collection2quotedStr(entities);
		sQuery = sQuery.concat(para);
		sQuery = sQuery
				.concat(") and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName')");

		logger.debug(methodName + ": sQuery=" + sQuery);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			pstmt = con.prepareStatement(sQuery);

			rs = pstmt.executeQuery();

			while (rs.next()) {
				resultVec.add(rs.getString(1));
			}
		} catch (SQLException e) {
			// Either IN list can exceed the 1000 expression limit. Both lists map to the same
			// exception.
			if (e.getErrorCode() == 1795) {
				throw new IllegalArgumentException(
						"The number of elements in list is too much\n(more than 1000).",
						e);
			} else {
				logger.error(methodName + ": Error during filtering "
						+ "logicalRecipes for ERSAuto " + "for:\n"
						+ "logicalRecipes=" + logicalRecipes + "\n query="
						+ sQuery, e);
			}
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "logicalRecipes=" + logicalRecipes + ", res="
				+ resultVec);
		return resultVec;
	}

	/**
	 * This method returns the check for ERSRecipe parameters for the given
	 * machine. The result is the logical recipe if it has the ERSRecipe
	 * parameter for the given eqp, or null if it has none, the logical recipe
	 * is blank or an SQL error occurred.
	 * 
	 * @param logicalRecipe recipe to be checked
	 * @param entity to be checked.
	 * @return the logical recipe or null
	 * 
	 */
	public String getRecipeWithERSParamsSingle(String logicalRecipe,
			String entity) {
		String sQuery = " select distinct( p.lc_recipe_id) from v_mrcp_eqp m, v_lrcp_mrcp_para p"
				+ " where p.lc_recipe_id=? and m.eqp_id=?"
				+ " and (m.recipe_id = p.recipe_id) and (RParm_name='ERSRecipeName')";
		final String methodName = "getRecipeSingleWithERSParams";
		String res = null;
		logger.info(methodName + " logicalRecipe: " + logicalRecipe
				+ ", entity: " + entity);
		// A blank recipe returns null before the query, the same value as "no match" and "SQL
		// error".
		if (Helper.isStrBlank(logicalRecipe)) {
			logger.debug(methodName + " ends - input recipe was empty.");
			return null;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		logger.debug(methodName + ": sQuery=" + sQuery + ", logicalRecipe="
				+ logicalRecipe + ", entity=" + entity);

		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MRCP_EQP);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, logicalRecipe.trim());
			// entity is trimmed with no null check, while only logicalRecipe was checked above.
			pstmt.setString(2, entity.trim());

			rs = pstmt.executeQuery();
			// read data--if there are some, it should be only one record.
			if (rs.next()) {
				res = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(methodName
					+ ": Error during filtering logicalRecipe for ERSAuto "
					+ "for:\n" + "logicalRecipe=" + logicalRecipe + " entity="
					+ entity + "\n query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}
		logger.debug(methodName + "logicalRecipe=" + logicalRecipe
				+ " entity=" + entity + " res=" + res);
		return res;
	}

	/**
	 * Joins the trimmed elements as comma separated SQL string literals.
	 */
	private String collection2quotedStr(Collection<String> list) {
		// Each element is trimmed, its single quotes are doubled and it is wrapped in quotes. For
		// example [a, b'c] gives 'a','b''c'. Elements must not be null.
		StringBuilder sbPara = new StringBuilder();
		for (String elem : list) {
			sbPara.append("'");
			sbPara.append(elem.trim().replace("'", "''"));
			sbPara.append("'");
			sbPara.append(",");
		}
		// This removes the trailing comma left by the loop. Callers pass at least one element, so
		// there is a comma to cut.
		sbPara.delete(sbPara.length() - 1, sbPara.length());
		String para = sbPara.toString();
		return para;
	}

	/**
	 * Method returns Machine Recipes of a logical recipe on a tool using the
	 * V_LRCP_MRCP and V_MRCP_EQP views.
	 * 
	 * @param logicalRecipe
	 * @param toolId
	 * @return List of SiViewMachineRecipe (recipe namespace, physical recipe,
	 *         equipment)
	 */
	public List<SiViewMachineRecipe> getMachineRecipe(String logicalRecipe,
			String toolId) {
		final String methodName = "getMachineRecipe";
		logger.info(methodName + " logicalRecipe: " + logicalRecipe
				+ ", toolId: " + toolId);

		List<SiViewMachineRecipe> result = new ArrayList<SiViewMachineRecipe>();

		// Both ids are required. Either one empty returns an empty list without a query.
		if (Helper.isStrEmpty(logicalRecipe) || Helper.isStrEmpty(toolId)) {
			return result;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "SELECT DISTINCT " + "m.RECIPE_ID, "
				+ "m.RECIPE_NAMESPACE_ID, " + "m.PHYSICAL_RECIPE_ID, "
				+ "m.EQP_ID "
				+ "FROM V_LRCP_MRCP l "
				+ "JOIN V_MRCP_EQP m ON l.RECIPE_ID = m.RECIPE_ID "
				+ "WHERE l.LC_RECIPE_ID = ? " + "AND m.EQP_ID = ?";
		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n"
							+ "logicalRecipe=" + logicalRecipe + ", toolId="
							+ toolId);

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, logicalRecipe.trim());
			pstmt.setString(2, toolId.trim());
			rs = pstmt.executeQuery();

			while (rs.next()) {
				// Only columns 2 to 4 are used. RECIPE_ID is selected but does not go into the
				// built object.
				SiViewMachineRecipe siViewMachineRecipe = new SiViewMachineRecipe.Builder()
						.recipeNamespace(rs.getString(2))
						.recipeName(rs.getString(3))
						.equipment(rs.getString(4)).build();
				result.add(siViewMachineRecipe);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\n" + "logicalRecipe="
					+ logicalRecipe + ", toolId=" + toolId + ", query="
					+ sQuery, e);

		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_MRCP_EQP);
		}

		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * Method looks up a Machine Recipe in FRMRCP.
	 * 
	 * @param machineRecipe
	 * @return Property RECIPE_ID, empty if not found
	 */
	public Properties getMachineRecipe(String machineRecipe) {

		final String methodName = "getMachineRecipe";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe);

		Properties res = new Properties();
		if (Helper.isStrEmpty(machineRecipe)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select distinct RECIPE_ID"
				+ " FROM FRMRCP WHERE RECIPE_ID"
				+ " = ?";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("machineRecipe=").append(machineRecipe).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// The property key is the column name the driver reports for the first column, so
				// callers read the entry under that name.
				res.put(rs.getMetaData().getColumnName(1), rs.getString(1));
			} else {
				// No row is logged as a warning and returns an empty Properties object, which is
				// the same result as a database error.
				logger.warn(methodName + " got no record for:\t" + "machineRecipe="
						+ machineRecipe + ", query=" + sQuery);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.info(methodName + ",ErfSqlMDSMainData:getMachineRecipe res=" + res);

		return res;
	}

	/**
	 * Method looks up a Machine Recipe assigned to a tool in FRMRCP and
	 * FRMRCP_EQP.
	 * 
	 * @param machineRecipe
	 * @param toolId
	 * @return Property RECIPE_ID, empty if not found
	 */
	public Properties getMachineRecipeByMREqp(String machineRecipe,
			String toolId) {

		final String methodName = "getMachineRecipeByMREqp";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe + ":TOOLID="
				+ toolId);

		Properties res = new Properties();

		if (Helper.isStrEmpty(machineRecipe) || Helper.isStrEmpty(toolId)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		// The two tables are joined on D_THESYSTEMKEY. The recipe id and the tool id must both
		// match on the joined row.
		String sQuery = "select distinct MR.RECIPE_ID " +
				"  FROM FRMRCP MR, FRMRCP_EQP MRE " + "WHERE "
				+ "MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND "
				+ "RECIPE_ID" + " = ? and " + "EQP_ID"
				+ " = ?";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("logicalRecipe=").append(machineRecipe)
					.append(", toolId=").append(toolId).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			pstmt.setString(2, toolId.trim());
			rs = pstmt.executeQuery();

			if (rs.next()) {
				// At most one row is read. DISTINCT already folds duplicates of the recipe id.
				res.put(rs.getMetaData().getColumnName(1), rs.getString(1));
			} else {
				logger.warn(methodName + " got no record for:\t" + "machineRecipe="
						+ machineRecipe + ", toolId=" + toolId + ", query="
						+ sQuery);
			}
		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", toolId=" + toolId + ", query="
					+ sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + res);

		return res;
	}

	/**
	 * Method returns List of EqpId for the Machine Recipe.
	 * 
	 * @param machineRecipe
	 * @return List
	 */
	public List<String> getEqpsByMachineRecipe(String machineRecipe) {

		final String methodName = "getMachineRecipeByMREqp";
		logger.info(methodName);
		logger.info(methodName + ":MACHINERECIPE=" + machineRecipe);

		List<String> res = new ArrayList<>();
		if (Helper.isStrEmpty(machineRecipe)) {
			return res;
		}

		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;

		String sQuery = "select distinct EQP_ID " +
				"  FROM FRMRCP MR, FRMRCP_EQP MRE " + "WHERE "
				+ "MR.D_THESYSTEMKEY = MRE.D_THESYSTEMKEY AND "
				+ "RECIPE_ID" + " = ? ";

		try {
			con = m_conPool
					.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.info(new StringBuilder().append(methodName)
					.append(": sQuery=").append(sQuery).append("\n")
					.append("logicalRecipe=").append(machineRecipe).toString());

			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, machineRecipe.trim());
			rs = pstmt.executeQuery();

			// Every matching equipment is collected. DISTINCT removes duplicates that come from
			// several joined rows.
			while (rs.next()) {
				res.add(rs.getString(1));
			}
			
			// An empty result is logged as a warning and still returned as an empty list, not
			// null.
			if (res.isEmpty()) {
				logger.warn(methodName + " got no eqps for:\t" + "machineRecipe="
						+ machineRecipe + ", query=" + sQuery);
			}

		} catch (SQLException e) {
			logger.error(methodName + " got no record for:\t" + "machineRecipe="
					+ machineRecipe + ", query=" + sQuery, e);
		} finally {
			close(methodName, con, pstmt, rs, false,
					IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + res);

		return res;
	}

}
