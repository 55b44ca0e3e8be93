// Stand-in for the fabgui MES manager (RMI IMESResource, init parameter MESMgr) in front of SiView: it applies each
// transaction to the MDS database (process holds, lot holds, experimental lot plans, lot script parameters), from
// which the project reads the MES state back through its views.
package standin.mes;

import com.jalderia.fabgui.mes.mgr.MESCallException;
import com.jalderia.fabgui.mes.mgr.rmi.IMESResource;
import com.jalderia.fabgui.mes.siview.transaction.AMD_TxUserParameterValueChangeReq;
import com.jalderia.fabgui.mes.siview.transaction.TxExperimentalLotDeleteReq;
import com.jalderia.fabgui.mes.siview.transaction.TxExperimentalLotUpdateReq;
import com.jalderia.fabgui.mes.siview.transaction.TxHoldLotReq;
import com.jalderia.fabgui.mes.siview.transaction.TxProcessHoldCancelReq;
import com.jalderia.fabgui.mes.siview.transaction.TxProcessHoldReq;
import com.jalderia.fabgui.mes.siview.transaction.TxUserParameterValueInq;
import com.jalderia.fabgui.mes.siview.transaction.data.ExperimentalLotDetailInfo;
import com.jalderia.fabgui.mes.siview.transaction.data.HoldReq;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.UserParameterValue;
import com.jalderia.fabgui.mes.transaction.RMT;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MESManagerServer implements IMESResource
{
	private static final Logger logger = LoggerFactory.getLogger(MESManagerServer.class);

	static final String RC_OK = "0";
	static final String RC_NOT_FOUND = "1450";
	static final String RC_DUPLICATE = "1451";
	static final String RC_INVALID = "1452";

	/** change types of a user parameter change request */
	private static final int CHANGE_ADD = 1;
	private static final int CHANGE_UPDATE = 2;
	private static final int CHANGE_DELETE = 3;

	private final DataSource mds1;

	private MESManagerServer(DataSource mds1)
	{
		this.mds1 = mds1;
	}

	/**
	 * Exports the MES manager and binds it at rmiUrl (the registry must exist).
	 */
	public static MESManagerServer start(DataSource mds1, String rmiUrl) throws Exception
	{
		MESManagerServer server = new MESManagerServer(mds1);
		server.createOwnTables();
		Naming.rebind(rmiUrl, UnicastRemoteObject.exportObject(server, 0));
		logger.info("MES manager stand-in bound at " + rmiUrl);
		return server;
	}

	/** The lot holds are the MES's own record; the project never reads them. */
	private void createOwnTables() throws SQLException
	{
		try (Connection con = mds1.getConnection(); Statement st = con.createStatement())
		{
			st.execute("CREATE TABLE IF NOT EXISTS STANDIN_LOT_HOLD (LOT_ID VARCHAR(64), HOLD_TYPE VARCHAR(64),"
				+ " REASON_CODE VARCHAR(64), USER_ID VARCHAR(64), CLAIM_MEMO VARCHAR(512), HOLD_TIME TIMESTAMP)");
		}
	}

	@Override
	public synchronized RMT runMES(RMT tx) throws RemoteException, MESCallException
	{
		logger.info("runMES " + tx.getRMTCode() + " user=" + (tx.getUser() == null ? null : tx.getUser().getUserID()));
		try (Connection con = mds1.getConnection())
		{
			con.setAutoCommit(false);
			try
			{
				String[] result;
				if (tx instanceof TxProcessHoldReq)
					result = processHold(con, (TxProcessHoldReq) tx);
				else if (tx instanceof TxProcessHoldCancelReq)
					result = processHoldCancel(con, (TxProcessHoldCancelReq) tx);
				else if (tx instanceof TxHoldLotReq)
					result = holdLot(con, (TxHoldLotReq) tx);
				else if (tx instanceof TxExperimentalLotUpdateReq)
					result = experimentalLotUpdate(con, (TxExperimentalLotUpdateReq) tx);
				else if (tx instanceof TxExperimentalLotDeleteReq)
					result = experimentalLotDelete(con, (TxExperimentalLotDeleteReq) tx);
				else if (tx instanceof TxUserParameterValueInq)
					result = userParameterInq(con, (TxUserParameterValueInq) tx);
				else if (tx instanceof AMD_TxUserParameterValueChangeReq)
					result = userParameterChange(con, (AMD_TxUserParameterValueChangeReq) tx);
				else
					throw new MESCallException("Unsupported transaction " + tx.getRMTCode());
				if (RC_OK.equals(result[0]))
					con.commit();
				else
					con.rollback();
				tx.setResult(result[0], result[0].equals(RC_OK) ? "" : "MSG" + result[0], result[1]);
				logger.info(tx.getRMTCode() + " rc=" + result[0] + " " + result[1]);
				return tx;
			}
			catch (SQLException e)
			{
				con.rollback();
				throw e;
			}
		}
		catch (SQLException e)
		{
			logger.error("runMES " + tx.getRMTCode(), e);
			throw new MESCallException("MES database error in " + tx.getRMTCode() + ": " + e.getMessage(), e);
		}
	}

	private static String[] ok(String msg)
	{
		return new String[] {RC_OK, msg};
	}

	private static String[] error(String rc, String msg)
	{
		return new String[] {rc, msg};
	}

	private static String id(ObjectIdentifier oi)
	{
		return oi == null || oi.getIdentifier() == null ? "" : oi.getIdentifier();
	}

	private static String userId(RMT tx)
	{
		return tx.getUser() == null ? null : tx.getUser().getUserID();
	}

	private static boolean exists(Connection con, String sql, String... params) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setString(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next();
			}
		}
	}

	private static String lotMainPD(Connection con, String lotId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT MAINPD_ID FROM FRLOT WHERE LOT_ID = ?"))
		{
			ps.setString(1, lotId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? (rs.getString(1) == null ? "" : rs.getString(1)) : null;
			}
		}
	}

	private static int update(Connection con, String sql, Object... params) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement(sql))
		{
			for (int i = 0; i < params.length; i++)
				ps.setObject(i + 1, params[i]);
			return ps.executeUpdate();
		}
	}

	private String[] processHold(Connection con, TxProcessHoldReq tx) throws SQLException
	{
		String route = id(tx.getRouteID());
		if (route.isEmpty() || tx.getOperationNumber() == null || tx.getOperationNumber().isEmpty())
			return error(RC_INVALID, "Route and operation number are required for a process hold.");
		if (exists(con, "SELECT 1 FROM FRPD_PROCESSHOLD WHERE ROUTE_ID = ? AND OPE_NO = ? AND HOLD_TYPE = ? AND REASON_CODE = ?",
			route, tx.getOperationNumber(), tx.getHoldType(), id(tx.getReasonCodeID())))
			return error(RC_DUPLICATE, "Process hold " + id(tx.getReasonCodeID()) + " already exists at " + route + " "
				+ tx.getOperationNumber() + ".");
		update(con, "INSERT INTO FRPD_PROCESSHOLD (ROUTE_ID, OPE_NO, HOLD_TYPE, REASON_CODE, USER_ID, CLAIM_MEMO)"
			+ " VALUES (?, ?, ?, ?, ?, ?)",
			route, tx.getOperationNumber(), tx.getHoldType(), id(tx.getReasonCodeID()), userId(tx), tx.getClaimMemo());
		return ok("Process hold registered.");
	}

	private String[] processHoldCancel(Connection con, TxProcessHoldCancelReq tx) throws SQLException
	{
		int n = update(con, "DELETE FROM FRPD_PROCESSHOLD WHERE ROUTE_ID = ? AND OPE_NO = ? AND HOLD_TYPE = ? AND REASON_CODE = ?",
			id(tx.getRouteID()), tx.getOperationNumber(), tx.getHoldType(), id(tx.getReasonCodeID()));
		if (n == 0)
			return error(RC_NOT_FOUND, "No process hold " + id(tx.getReasonCodeID()) + " at " + id(tx.getRouteID()) + " "
				+ tx.getOperationNumber() + ".");
		return ok("Process hold cancelled.");
	}

	private String[] holdLot(Connection con, TxHoldLotReq tx) throws SQLException
	{
		String lotId = id(tx.getLotID());
		if (lotMainPD(con, lotId) == null)
			return error(RC_NOT_FOUND, "Lot " + lotId + " not found.");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		for (HoldReq req : tx.getHoldReqs())
		{
			update(con, "INSERT INTO STANDIN_LOT_HOLD (LOT_ID, HOLD_TYPE, REASON_CODE, USER_ID, CLAIM_MEMO, HOLD_TIME)"
				+ " VALUES (?, ?, ?, ?, ?, ?)",
				lotId, req.getHoldType(), id(req.getHoldReasonCodeID()), id(req.getHoldUserID()), req.getClaimMemo(), now);
		}
		return ok("Lot " + lotId + " is on hold.");
	}

	/** The ERF id of a plan is the first word of its claim memo. */
	private static String erfIdOf(String claimMemo)
	{
		if (claimMemo == null)
			return "";
		String memo = claimMemo.trim();
		int blank = memo.indexOf(' ');
		return blank < 0 ? memo : memo.substring(0, blank);
	}

	private String[] experimentalLotUpdate(Connection con, TxExperimentalLotUpdateReq tx) throws SQLException
	{
		String lotFamily = id(tx.getLotFamilyID());
		String mainPD = lotMainPD(con, lotFamily);
		if (mainPD == null)
			return error(RC_NOT_FOUND, "Lot " + lotFamily + " not found.");
		String origRoute = id(tx.getOriginalRouteID());
		String splitRoute = id(tx.getSplitRouteID());
		String erfId = erfIdOf(tx.getClaimMemo());
		Timestamp now = new Timestamp(System.currentTimeMillis());

		// an update replaces the plan at this split point
		deletePlan(con, lotFamily, splitRoute, tx.getSplitOperationNumber(), origRoute, tx.getOriginalOperationNumber(), now);

		String planKey = lotFamily + "|" + splitRoute + "|" + tx.getSplitOperationNumber();
		ExperimentalLotDetailInfo[] details = tx.getDetailInfos();
		for (int i = 0; i < details.length; i++)
		{
			ExperimentalLotDetailInfo d = details[i];
			String splitId = String.valueOf(i + 1);
			update(con, "INSERT INTO V_EMS_PSM (LOTFAMILY_ID, ERF_ID, ERF_SPLIT_ID, ORIG_MAINPD_ID, ORIG_OPE_NO,"
				+ " SPLIT_MAINPD_ID, SPLIT_OPE_NO, JOIN_OPE_NO, MERGE_OPE_NO, BRANCH_ID, EXECUTED_FLAG, EXECUTED_TIME,"
				+ " UPDATE_TIME, FRPLSPLIT_KEY) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
				lotFamily, erfId, splitId, origRoute, tx.getOriginalOperationNumber(), splitRoute,
				tx.getSplitOperationNumber(), d.getReturnOperationNumber(), d.getMergeOperationNumber(),
				id(d.getSubRouteID()), d.isExecFlag() ? 1 : 0, null, now, planKey);
			for (ObjectIdentifier wafer : d.getWaferIDs())
			{
				update(con, "INSERT INTO V_EXPERIMENT_HIST (WAFER_ID, WAFER_ALIAS, LOT_FAMILY_ID, ERF_ID, ERF_SPLIT_ID,"
					+ " MAINPD_ID, SUB_ROUTE_ID, SPLIT_OPER, JOIN_OPER, MERGE_OPER, DELETE_TIME)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, NULL)",
					id(wafer), waferAlias(con, id(wafer)), lotFamily, erfId, splitId, splitRoute, id(d.getSubRouteID()),
					tx.getSplitOperationNumber(), d.getReturnOperationNumber(), d.getMergeOperationNumber());
			}
		}
		if (!exists(con, "SELECT 1 FROM V_EXPERIMENT_LOTS WHERE LOT_ID = ? AND EXPERIMENT_ID = ?", lotFamily, erfId))
		{
			update(con, "INSERT INTO V_EXPERIMENT_LOTS (LOT_ID, EXPERIMENT_ID, EXPERIMENT_CHILD, LOT_MAINPD) VALUES (?, ?, NULL, ?)",
				lotFamily, erfId, mainPD);
		}
		return ok("Experimental lot plan of " + lotFamily + " at " + splitRoute + " " + tx.getSplitOperationNumber() + " set.");
	}

	private static String waferAlias(Connection con, String waferId) throws SQLException
	{
		try (PreparedStatement ps = con.prepareStatement("SELECT ALIAS_WAFER_NAME FROM V_WAFERS_OF_LOT WHERE WAFER_ID = ?"))
		{
			ps.setString(1, waferId);
			try (ResultSet rs = ps.executeQuery())
			{
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Removes the open plan rows at one split point; the wafer history keeps them as deleted. */
	private static int deletePlan(Connection con, String lotFamily, String splitRoute, String splitOpe, String origRoute,
		String origOpe, Timestamp now) throws SQLException
	{
		int n = update(con, "DELETE FROM V_EMS_PSM WHERE LOTFAMILY_ID = ? AND SPLIT_MAINPD_ID = ? AND SPLIT_OPE_NO = ?"
			+ " AND ORIG_MAINPD_ID = ? AND ORIG_OPE_NO = ? AND EXECUTED_FLAG = 0",
			lotFamily, splitRoute, splitOpe, origRoute, origOpe);
		update(con, "UPDATE V_EXPERIMENT_HIST SET DELETE_TIME = ? WHERE LOT_FAMILY_ID = ? AND MAINPD_ID = ?"
			+ " AND SPLIT_OPER = ? AND DELETE_TIME IS NULL", now, lotFamily, splitRoute, splitOpe);
		return n;
	}

	private String[] experimentalLotDelete(Connection con, TxExperimentalLotDeleteReq tx) throws SQLException
	{
		String lotFamily = id(tx.getLotFamilyID());
		if (lotMainPD(con, lotFamily) == null)
			return error(RC_NOT_FOUND, "Lot " + lotFamily + " not found.");
		Timestamp now = new Timestamp(System.currentTimeMillis());
		int n = deletePlan(con, lotFamily, id(tx.getSplitRouteID()), tx.getSplitOperationNumber(),
			id(tx.getOriginalRouteID()), tx.getOriginalOperationNumber(), now);
		if (n == 0)
			return error(RC_NOT_FOUND, "No experimental lot plan of " + lotFamily + " at " + id(tx.getSplitRouteID()) + " "
				+ tx.getSplitOperationNumber() + ".");
		// the lot leaves the experiments it has no plan left for
		update(con, "DELETE FROM V_EXPERIMENT_LOTS WHERE LOT_ID = ? AND EXPERIMENT_CHILD IS NULL AND NOT EXISTS"
			+ " (SELECT 1 FROM V_EMS_PSM P WHERE P.LOTFAMILY_ID = V_EXPERIMENT_LOTS.LOT_ID"
			+ " AND P.ERF_ID = V_EXPERIMENT_LOTS.EXPERIMENT_ID)", lotFamily);
		return ok("Experimental lot plan of " + lotFamily + " deleted.");
	}

	private String[] userParameterInq(Connection con, TxUserParameterValueInq tx) throws SQLException
	{
		if (!"Lot".equals(tx.getParameterClass()))
			return error(RC_INVALID, "Unsupported parameter class " + tx.getParameterClass() + ".");
		if (lotMainPD(con, tx.getIdentifier()) == null)
			return error(RC_NOT_FOUND, "Lot " + tx.getIdentifier() + " not found.");
		List<UserParameterValue> values = new ArrayList<>();
		try (PreparedStatement ps = con.prepareStatement("SELECT NAME, VALUE FROM V_EMS_SCRIPT_PARAM WHERE LOT_ID = ? ORDER BY NAME"))
		{
			ps.setString(1, tx.getIdentifier());
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					UserParameterValue v = new UserParameterValue();
					v.setParameterName(rs.getString(1));
					v.setValue(rs.getString(2));
					v.setDataType("STRING");
					v.setKeyValue("");
					v.setValueFlag(true);
					values.add(v);
				}
			}
		}
		tx.setParameters(values.toArray(new UserParameterValue[0]));
		return ok(values.size() + " parameters.");
	}

	private String[] userParameterChange(Connection con, AMD_TxUserParameterValueChangeReq tx) throws SQLException
	{
		if (!"Lot".equals(tx.getParameterClass()))
			return error(RC_INVALID, "Unsupported parameter class " + tx.getParameterClass() + ".");
		String lotId = tx.getIdentifier();
		if (lotMainPD(con, lotId) == null)
			return error(RC_NOT_FOUND, "Lot " + lotId + " not found.");
		for (UserParameterValue p : tx.getParameters())
		{
			switch (p.getChangeTyp())
			{
				case CHANGE_ADD:
				case CHANGE_UPDATE:
					update(con, "DELETE FROM V_EMS_SCRIPT_PARAM WHERE LOT_ID = ? AND NAME = ?", lotId, p.getParameterName());
					update(con, "INSERT INTO V_EMS_SCRIPT_PARAM (LOT_ID, NAME, VALUE) VALUES (?, ?, ?)",
						lotId, p.getParameterName(), p.getValue());
					break;
				case CHANGE_DELETE:
					if (update(con, "DELETE FROM V_EMS_SCRIPT_PARAM WHERE LOT_ID = ? AND NAME = ?", lotId, p.getParameterName()) == 0)
						return error(RC_NOT_FOUND, "Parameter " + p.getParameterName() + " of lot " + lotId + " not found.");
					break;
				default:
					return error(RC_INVALID, "Unsupported change type " + p.getChangeTyp() + ".");
			}
		}
		return ok("Parameters of lot " + lotId + " changed.");
	}
}
