package com.jalderia.erfsa.database;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.util.DBUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers for the ERF_PD_REWORK rows of one PD; the caller owns the connection and any
 * transaction, so nothing here commits or closes it.
 */
public class ErfSql_ERF_PD_REWORK {
	
	private static final String COL_MAINPD_ID = "REWORK_MAINPD_ID";
	private static final String COL_JOIN_PD = "JOIN_PDID_INTERN";
	private static final String DELETE = "DELETE FROM ERF_PD_REWORK WHERE PD_ID = ?";
	private static final String INSERT = "INSERT INTO ERF_PD_REWORK(PD_ID, REWORK_MAINPD_ID, JOIN_PDID_INTERN) values(?,?,?)";
	private static final String SELECT = "SELECT REWORK_MAINPD_ID, JOIN_PDID_INTERN FROM ERF_PD_REWORK WHERE PD_ID = ?";

	private static final String ERROR_GET = "Error reading reworks for PD %s";
	private static final String ERROR_DELETE = "Error deleting reworks for PD %s";
	private static final String ERROR_INSERT = "Error inserting reworks for PD %s";

	private static Logger logger = LoggerFactory.getLogger(ErfSql_ERF_PD_REWORK.class);

	/**
	 * Fill reworks attribute of the given pd by extracting them from database
	 * @param con Database connection
	 * @param pd The pd for which the reworks should be obtained
	 * @param pdList Special treatment for join point. The JoinOperation inside the rework object is set to the
	 * 				 structure of the already created PD with the matching internal id
	 * @throws Exception
	 */
	public static void get(Connection con, PD pd, PDList pdList) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rslt = null;
		try {
			logger.debug(SELECT + pd.getID());
			pstmt = con.prepareStatement(SELECT);
			pstmt.setInt(1, pd.getID());
			rslt = pstmt.executeQuery();
			while(rslt.next()) {
				Rework rework = new Rework();
				rework.setReworkRoute(rslt.getString(COL_MAINPD_ID));
				long joinInternId = rslt.getLong(COL_JOIN_PD);
				// A NULL JOIN_PDID_INTERN means the rework has no join point; wasNull must be
				// checked because getLong returns 0 for NULL.
				if (!rslt.wasNull()) { // only wires to intern join operation points are stored, so it must be initialized the field joinOperation
					// This PD only carries the internal id until the loop below swaps it for the
					// real PD from pdList.
					PD joinOper = new PD();
					joinOper.setErfinternID(joinInternId);
					rework.setJoinOperation(joinOper);
				}
				// Rows are appended to whatever reworks the PD already holds; nothing is cleared
				// first, so calling get twice duplicates them.
				pd.getReworks().add(rework);
			}
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_GET, pd.getID()), e);
			throw new Exception(String.format(ERROR_GET, pd.getID()));
		}
		finally {
			DBUtils.closeQuietly(rslt);
			DBUtils.closeQuietly(pstmt);
		}

		// replace the dummy join operations with the really created ones
		for(Rework rework : pd.getReworks()) {
			if (rework.getJoinOperation() == null)
				continue;

			long erfInternalId = rework.getJoinOperation().getErfinternID();
			// If no PD in pdList has a matching internal id, the join operation is left null, and
			// a later save would write NULL.
			rework.setJoinOperation(null);

			// get the real structure referenced by erfInternalId
			for(PD ref : pdList.getAllPDsWithoutRecursion()) {
				if (erfInternalId == ref.getErfinternID()) {
					rework.setJoinOperation(ref);
					break;
				}
			}
		}
	}

	public static void save(Connection con, PD pd) throws Exception {
		// Save replaces rather than merges: all existing rows for the PD are deleted before the
		// current reworks are inserted.
		delete(con, pd.getID());

		PreparedStatement pstmt = null;
		try {
			pstmt = con.prepareStatement(INSERT);

			for(Rework rework : pd.getReworks()) {
				logger.debug(INSERT + rework);

				pstmt.setInt(1, pd.getID());
				pstmt.setString(2, rework.getReworkRoute());
				
				if (rework.getJoinOperation() == null) {
					// Keeps NULL distinct from internal id 0 so that get can tell "no join point"
					// apart from a real id.
					pstmt.setNull(3, Types.BIGINT);
				}
				else {
					pstmt.setLong(3, rework.getJoinOperation().getErfinternID());
				}
				
				pstmt.addBatch();
			}
			// An empty rework list still executes an empty batch, leaving the PD with no rows.
			pstmt.executeBatch();
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_INSERT, pd.getID()), e);
			throw new Exception(String.format(ERROR_INSERT, pd.getID()));
		}
		finally {
			DBUtils.closeQuietly(pstmt);
		}
	}

	public static void delete(Connection con, int pdId) throws Exception {
		PreparedStatement pstmt = null;
		try {
			logger.debug(DELETE + pdId);
			pstmt = con.prepareStatement(DELETE);
			pstmt.setInt(1, pdId);
			pstmt.executeUpdate();
		}
		catch (Exception e) {
			logger.error(String.format(ERROR_DELETE, pdId), e);
			throw new Exception(String.format(ERROR_DELETE, pdId));
		}
		finally {
			DBUtils.closeQuietly(pstmt);
		}
	}
}
