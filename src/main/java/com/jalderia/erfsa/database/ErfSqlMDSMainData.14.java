package com.jalderia.erfsa.database;
import com.jalderia.erfsa.serializables.EquipmentRecipe;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.util.VersionedID;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only lookups against main-PD flow views, recipe and lot tables. Every method borrows a
 * pooled connection for one query and returns it in finally; on SQLException the error is logged
 * and whatever was collected so far is returned, so callers see an empty or partial result rather
 * than an exception.
 */
public class ErfSqlMDSMainData extends ErfSqlData {

	private Logger				 logger											= LoggerFactory.getLogger(ErfSqlMDSMainData.class);

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link List} of {@link ExportReworkProcess}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, List<ExportReworkProcess>> getReworks(String mainpd) {

		String methodName = "getReworks";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<PDMatcher, List<ExportReworkProcess>> result = new HashMap<>();

		try {
			// The pool key passed here must match the one handed to close in finally, or the
			// connection would go back under a different key.
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW_RWKFLOW);
			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "REWORK_MAINPD_ID, " // 4
							+ "RTN_OPE_NO " // 5
							+ "FROM V_MAINPD_FLOW_RWKFLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND REWORK_MAINPD_ID IS NOT NULL   "
							+ "AND RTN_OPE_NO IS NOT NULL"
			);

			logger.debug(methodName + ": query=" + "SELECT "
					+ "MODULEPD_ID, "
					+ "PD_ID, "
					+ "OPE_NO, "
					+ "REWORK_MAINPD_ID, "
					+ "RTN_OPE_NO "
					+ "FROM V_MAINPD_FLOW_RWKFLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND REWORK_MAINPD_ID IS NOT NULL   "
					+ "AND RTN_OPE_NO IS NOT NULL"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);
				String reworkRoute = rs.getString(4);
				String joinOpeNo = rs.getString(5);

				ExportReworkProcess rework = new ExportReworkProcess();
				rework.setMainPDID(new VersionedID(reworkRoute));
				rework.setJoinOpeNo(joinOpeNo);

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				// Several rework routes can hang off the same operation, so rows with an equal
				// PDMatcher key are collected into one list in query order; this relies on
				// PDMatcher equality over main PD, module, PD and OPE_NO.
				List<ExportReworkProcess> list = result.get(key);
				if (list == null) {
					list = new ArrayList<>();
				}
				list.add(rework);

				// Putting the list back is required only on first insertion; later puts replace
				// the entry with the same list instance.
				result.put(key, list);

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW_RWKFLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link Integer}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, Integer> getReworkCounts(String mainpd) {

		String methodName = "getReworkCounts";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map<PDMatcher, Integer> result = new HashMap<PDMatcher, Integer>();

		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "MODOPE_DEFAULT_MAX_REWORK_CNT, " // 4
							+ "MAINOPE_DEFAULT_MAX_REWORK_CNT " // 5
							+ "FROM V_MAINPD_FLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND ( MODOPE_DEFAULT_MAX_REWORK_CNT > -1 "
							+ "OR MAINOPE_DEFAULT_MAX_REWORK_CNT > -1)"
			);

			logger.debug(methodName + ": query=" + "SELECT "
					+ "MODULEPD_ID, " // 1
					+ "PD_ID, " // 2
					+ "OPE_NO, " // 3
					+ "MODOPE_DEFAULT_MAX_REWORK_CNT, " // 4
					+ "MAINOPE_DEFAULT_MAX_REWORK_CNT " // 5
					+ "FROM V_MAINPD_FLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND ( MODOPE_DEFAULT_MAX_REWORK_CNT > -1 "
					+ "OR MAINOPE_DEFAULT_MAX_REWORK_CNT > -1)"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);

				int modCount = rs.getInt(4);
				// wasNull must be checked right after getInt, because getInt returns 0 for SQL
				// NULL and 0 would otherwise be indistinguishable from a real zero limit.
				if (rs.wasNull()) {
					modCount = -1;
				}

				int mainCount = rs.getInt(5);
				if (rs.wasNull()) {
					mainCount = -1;
				}

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				// The main-operation limit wins whenever it is positive; otherwise the
				// module-operation limit is used. Example: main 3, module 5 gives 3; main 0 or
				// NULL (-1), module 5 gives 5.
				Integer value = mainCount > 0 ? mainCount : modCount;
				// Only positive limits are kept, so a zero on both levels, or a NULL paired with
				// zero, leaves the operation out of the map even though the query returned the
				// row.
				if (value > 0) {
					result.put(key, value);
				}
			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link Integer}
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, Integer> getProcessCounts(String mainpd) {

		String methodName = "getProcessCounts";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Map<PDMatcher, Integer> result = new HashMap<PDMatcher, Integer>();

		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "MODULEPD_ID, " // 1
							+ "PD_ID, " // 2
							+ "OPE_NO, " // 3
							+ "MODOPE_DEFAULT_MAX_PROC_CNT, " // 4
							+ "MAINOPE_DEFAULT_MAX_PROC_CNT " // 5
							+ "FROM V_MAINPD_FLOW "
							+ "WHERE MAINPD_ID = ?   "
							+ "AND (MODOPE_DEFAULT_MAX_PROC_CNT > -1 OR MAINOPE_DEFAULT_MAX_PROC_CNT > -1)"
			);

			logger.debug(methodName + ": query=" + "SELECT "
			+ "MODULEPD_ID, "
					+ "PD_ID, "
					+ "OPE_NO, "
					+ "MODOPE_DEFAULT_MAX_PROC_CNT, "
					+ "MAINOPE_DEFAULT_MAX_PROC_CNT "
					+ "FROM V_MAINPD_FLOW "
					+ "WHERE MAINPD_ID = ?   "
					+ "AND (MODOPE_DEFAULT_MAX_PROC_CNT > -1 OR MAINOPE_DEFAULT_MAX_PROC_CNT > -1)"
					+ "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);
			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);

				int modCount = rs.getInt(4);
				// A NULL column becomes -1 here, matching the "> -1" filter in the query, so a
				// missing limit never counts as positive.
				if (rs.wasNull()) {
					modCount = -1;
				}

				int mainCount = rs.getInt(5);
				if (rs.wasNull()) {
					mainCount = -1;
				}

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd)
						.setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo)
						.build();

				// Same precedence as the rework counts: main 2, module 4 gives 2; main -1, module
				// 4 gives 4; main 0, module 0 yields no entry.
				Integer value = mainCount > 0 ? mainCount : modCount;
				if (value > 0) {
					result.put(key, value);
				}

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * {@link Map} with key: {@link PDMatcher} and value: {@link String}.<br>
	 * The value is the responsible OPE_NO of the operation
	 * 
	 * @param mainpd
	 * @return
	 */
	public Map<PDMatcher, String> getResponsibleOpeNOs(String mainpd) {

		String methodName = "getResponsibleOpeNOs";
		logger.info(methodName);

		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		Map<PDMatcher, String> result = new HashMap<PDMatcher, String>();

		try {
			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_MAINPD_FLOW);

			pstmt = conn.prepareStatement(""
							+ "SELECT "
							+ "  FL.MODULEPD_ID, " // 1
							+ "  FL.PD_ID, " // 2
							+ "  FL.OPE_NO, " // 3
							+ "  RO.VALUE " // 4
							+ "FROM V_MAINPD_FLOW FL, FRPOS_RESPOS RO "
							+ "WHERE FL.MAINOPE_THESYSTEMKEY_POS = RO.D_THESYSTEMKEY(+) "
							+ "  AND MAINPD_ID = ? "
							+ "  AND RO.VALUE IS NOT NULL"
			);

			logger.debug(methodName + ": query="
			+ "SELECT "
			+ "  FL.MODULEPD_ID, "
					+ "  FL.PD_ID, "
					+ "  FL.OPE_NO, "
					+ "  RO.VALUE "
					+ "FROM V_MAINPD_FLOW FL, FRPOS_RESPOS RO "
					+ "WHERE FL.MAINOPE_THESYSTEMKEY_POS = RO.D_THESYSTEMKEY(+) "
					+ "  AND MAINPD_ID = ? "
					+ "  AND RO.VALUE IS NOT NULL" + "\nmainpd=" + mainpd);

			pstmt.setString(1, mainpd);

			rs = pstmt.executeQuery();
			while (rs.next()) {

				String modulePDID = rs.getString(1);
				String pdID = rs.getString(2);
				String opeNo = rs.getString(3);
				String responsibleOper = rs.getString(4);

				PDMatcher key = new PDMatcher.PDMatcherBuilder().setMainPDName(mainpd).setModuleName(modulePDID).setPdName(pdID).setOpeNo(opeNo).build();

				// Redundant with the SQL filter, but keeps null values out of the map if the query
				// changes. A later row with the same key overwrites an earlier one.
				if (responsibleOper != null) {
					result.put(key, responsibleOper);
				}

			}
		} catch (SQLException e) {
			logger.error(methodName, e);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_V_MAINPD_FLOW);
		}

		return result;

	}

	/**
	 * Returns PDUserData for prod group
	 * 
	 * @param proggrpid
	 * @return {@link List} of {@link PDUserData}
	 */
	public List<PDUserData> getProdGrpUserData(String proggrpid) {
		String methodName = "getProdGrpUserData";
		logger.info(methodName + " " + proggrpid);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select UD_NAME, UD_TYPE, UD_VALUE from V_PRODGRP_UDATA where PRODGRP_ID = ?";
		List<PDUserData> result = new ArrayList<PDUserData>();
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_PRODGRP_UDATA);
			logger.debug(methodName + ": sQuery=" + sQuery + "\n" + "proggrpid=" + proggrpid);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, proggrpid);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Each row becomes a separate PDUserData tagged with the requested product group
				// id; an unknown group yields an empty list.
				PDUserData data = new PDUserData(proggrpid);
				data.setName(rs.getString("UD_NAME"));
				data.setType(rs.getString("UD_TYPE"));
				data.setValue(rs.getString("UD_VALUE"));
				result.add(data);
			}
		} catch (SQLException e) {
			logger.error(methodName + ": sQuery=" + sQuery + "\n" + "proggrpid=" + proggrpid, e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_PRODGRP_UDATA);
		}
		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * get {@link EquipmentRecipe} for given {@code pd}
	 * 
	 * @param pd
	 * @param logicalRecipe
	 * @return
	 */
	public Set<EquipmentRecipe> getEquipmentRecipe(String pd, VersionedID logicalRecipe) {
		String methodName = "getEquipmentRecipe";
		logger.info(methodName + " " + MessageFormat.format("PD: {0}, LogicalRecipe: {1}", pd, logicalRecipe));
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Connection con = null;
		String sQuery = "select distinct MACHINE_RECIPE_ID, EQP_ID from V_RECIPE_EMS_CHECK where PD_ID = ? AND LOGICAL_RECIPE_ID = ? order by MACHINE_RECIPE_ID, EQP_ID";
		// LinkedHashSet keeps the ORDER BY order of machine recipe and equipment while dropping
		// duplicates judged by EquipmentRecipe equality.
		Set<EquipmentRecipe> result = new LinkedHashSet<EquipmentRecipe>();
		try {
			con = m_conPool.dequeueConnection(IErfConnectionPool.DB_V_RECIPE_EMS);
			logger.debug(methodName + ": sQuery=" + sQuery);
			pstmt = con.prepareStatement(sQuery);
			pstmt.setString(1, pd);
			// logicalRecipe must not be null; only its identifier is bound, so two VersionedIDs
			// with the same identifier select the same rows.
			pstmt.setString(2, logicalRecipe.getIdentifier());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String recipe = rs.getString(1);
				String toolId = rs.getString(2);
				result.add(new EquipmentRecipe(new VersionedID(recipe), toolId));
			}
		} catch (SQLException e) {
			logger.error(MessageFormat.format("{0}: sQuery={1}{2}PD: {3}, LogicalRecipe: {4}", methodName, sQuery, "\n", pd, logicalRecipe), e);
		} finally {
			close(methodName, con, pstmt, rs, false, IErfConnectionPool.DB_V_RECIPE_EMS);
		}
		logger.debug(methodName + ", res=" + result);
		return result;
	}

	/**
	 * Counts the lots in FRLOT that belong to the given lot family.
	 * 
	 * @param lotFamilyId
	 * @return
	 */
	public int getChildLotCountForLotFamilyId(String lotFamilyId) {

		String methodName = "getChildLotCountForLotFamilyId";
		String query = "select COUNT(*) FROM FRLOT fr " + "where LOT_FAMILY_ID = ?";
		logger.info(methodName + " " + methodName);

		int count = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {

			conn = m_conPool.dequeueConnection(IErfConnectionPool.DB_FRLOT);

			logger.debug(methodName + ": sQuery=" + query + "\n" + "lotFamilyId=" + lotFamilyId);

			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, lotFamilyId);

			rs = pstmt.executeQuery();
			// COUNT(*) always yields exactly one row, so the loop runs once; count stays 0 only if
			// the query fails.
			while (rs.next()) {
				count = rs.getInt(1);
			}

		} catch (SQLException sqle) {
			// The lot family id is substituted into the logged text only; the executed statement
			// still uses the bound parameter. A null lotFamilyId would make replaceFirst throw
			// inside this catch block.
			logger.error(methodName + "; Query: " + query.replaceFirst("\\?", lotFamilyId), sqle);
		} finally {
			close(methodName, conn, pstmt, rs, false, IErfConnectionPool.DB_FRLOT);
		}

		return count;
	}

}
