package standin.db;

// Stand-in for the Oracle PL/SQL package PG_REPORTERF of the ERF1 database: its four procedures,
// bound as H2 aliases in ERF1-schema.sql, keep the report tables T_REPORT_ERF up to date.

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public final class ReportErf {

	private ReportErf() {
	}

	/**
	 * Writes the report row of a spec revision from its ERF; with updateNextApps = 1 the row is
	 * marked active, so the report job recomputes its next approval states.
	 */
	public static void exportErfReport(Connection con, String specid, String specrev, int updateNextApps)
			throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("INSERT INTO T_REPORT_ERF "
				+ "(ERF_ID, SPECID, SPECREV, NAME, REQUESTOR_ID, SPECREVSTATE_NAME, ACTIVITY_TS) "
				+ "SELECT es.ERF_ID, ess.SPECID, ess.SPECREV, es.NAME, es.REQUESTOR_ID, srs.NAME, "
				+ "CASE WHEN ? = 1 THEN SYSDATE END "
				+ "FROM ERF_SPEC_SPECSYSTEM ess JOIN ERF_SPEC es ON es.ERF_ID = ess.ERF_ID "
				+ "LEFT JOIN T_SPEC_REV sr ON sr.SPECID = ess.SPECID AND sr.SPECREV = ess.SPECREV "
				+ "LEFT JOIN T_SPEC_REVSTATES srs ON srs.SPECREVSTATE_ID = sr.SPECREVSTATE_ID "
				+ "WHERE ess.SPECID = ? AND ess.SPECREV = ?")) {
			ps.setInt(1, updateNextApps);
			ps.setString(2, specid);
			ps.setString(3, specrev);
			ps.executeUpdate();
		}
		updateAttachedLots(con, specid, specrev);
	}

	public static void deleteErfReport(Connection con, String specid, String specrev) throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("DELETE FROM T_REPORT_ERF WHERE SPECID = ? AND SPECREV = ?")) {
			ps.setString(1, specid);
			ps.setString(2, specrev);
			ps.executeUpdate();
		}
	}

	/**
	 * Refreshes the report row from the ERF and the spec revision's state after an approval step
	 * (stateId) by user, and marks it active for the report job.
	 */
	public static void updateErfReport(Connection con, String specid, String specrev, int stateId, String user)
			throws SQLException {
		try (PreparedStatement ps = con.prepareStatement("UPDATE T_REPORT_ERF r SET "
				+ "NAME = (SELECT es.NAME FROM ERF_SPEC es WHERE es.ERF_ID = r.ERF_ID), "
				+ "REQUESTOR_ID = (SELECT es.REQUESTOR_ID FROM ERF_SPEC es WHERE es.ERF_ID = r.ERF_ID), "
				+ "SPECREVSTATE_NAME = (SELECT srs.NAME FROM T_SPEC_REV sr JOIN T_SPEC_REVSTATES srs "
				+ "ON srs.SPECREVSTATE_ID = sr.SPECREVSTATE_ID WHERE sr.SPECID = r.SPECID AND sr.SPECREV = r.SPECREV), "
				+ "APPROVALSTATE_ID = ?, LAST_USER = ?, ACTIVITY_TS = SYSDATE "
				+ "WHERE SPECID = ? AND SPECREV = ?")) {
			ps.setInt(1, stateId);
			ps.setString(2, user);
			ps.setString(3, specid);
			ps.setString(4, specrev);
			ps.executeUpdate();
		}
	}

	/** Stores the lots attached to the spec revision (not detached) in its report row. */
	public static void updateAttachedLots(Connection con, String specid, String specrev) throws SQLException {
		StringBuilder lots = new StringBuilder();
		try (PreparedStatement ps = con.prepareStatement("SELECT LOTNUMBER FROM ERF_SPEC_LOT "
				+ "WHERE SPECID = ? AND SPECREV = ? AND DETACH_TS IS NULL ORDER BY LOTNUMBER")) {
			ps.setString(1, specid);
			ps.setString(2, specrev);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					lots.append(lots.length() == 0 ? "" : ",").append(rs.getString(1));
				}
			}
		}
		try (PreparedStatement ps = con.prepareStatement(
				"UPDATE T_REPORT_ERF SET ATTACHED_LOTS = ? WHERE SPECID = ? AND SPECREV = ?")) {
			ps.setString(1, lots.length() == 0 ? null : lots.toString());
			ps.setString(2, specid);
			ps.setString(3, specrev);
			ps.executeUpdate();
		}
	}
}
