/*
 * Collects split details for one lot family and sends them to the MES through the ErfMESService
 * singleton, either as an experimental-lot update (setPSM) or as a delete (cancelPSM). Callers set
 * routes, operations and the hold flag, add one detail per wafer group with addExpLotDetail, then
 * call setPSM; the lot family, erfid and credentials fixed in the constructor go into every
 * request. Results are kept as state rather than returned: lastReturnCode holds the code of the
 * last answered call, and m_sError is set on a non-"0" code or when no answer came back. m_sError
 * is only ever assigned, never reset to null, so hasError stays true after any failed call on the
 * same instance.
 */
package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.fabgui.mes.siview.transaction.TxExperimentalLotDeleteReq;
import com.jalderia.fabgui.mes.siview.transaction.TxExperimentalLotUpdateReq;
import com.jalderia.fabgui.mes.siview.transaction.data.ExperimentalLotDetailInfo;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;

import java.io.Serializable;
import java.util.Vector;

import org.slf4j.LoggerFactory;

/**
 * txPSMs represents a call to SiView tx to set and cancel PSMs
 * for a lotfamily.
 */
public class txPSMs implements Serializable
{
	/** serialVersionUID.*/
	private static final long serialVersionUID = 1L;

	private static final String ERR_CALLTRANSACTION_SETPSM = "An error occured during execute SiView-Transaction setting PSM.";
	private static final String ERR_CALLTRANSACTION_DELPSM = "An error occured during execute SiView-Transaction canceling PSM.";

	/**
	 * Appended to erfid to form the claim memo, so an erfid of "E1" gives "E1 by EMS".
	 */
	private static final String PSM_CLAIMMEMO_SET_PSM = " by EMS";
	private static final String PSM_CLAIMMEMO_CANCEL_PSM = " by EMS";

	private final String lotfamilyid;
	/**
	 * Neither setPSM nor cancelPSM puts this value into a request; it is only stored for callers.
	 */
	private String product; // split_pd_mainRoute = product of main route

	private String originalRoute;
	private String splitRoute; // inRoute

	private String originalOperation; // operation of main route
	private String splitOperation; // inRouteOperation

	/**
	 * Details keep insertion order and are never removed, so each addExpLotDetail call adds to
	 * what setPSM will send.
	 */
	private Vector<ExperimentalLotDetailInfo> m_vecExperimentalLotDetailInfo = new Vector<>();

	private String user;
	private String pwd;
	private String erfid;

	private boolean holdflag;

	/**
	 * Starts as an empty string and changes only when the MES returns a transaction, so it reads
	 * "" if every call so far got no answer.
	 */
	private String lastReturnCode="";

	private String m_sError;

	private String m_sWarning;

	/**
	 * Constructor.
	 * @param user
	 * @param pwd
	 * @param lotfamilyid
	 * @param erfid
	 */
	protected txPSMs(
			String user,
			String pwd,
			String lotfamilyid,
			String erfid)
	{
		this.user = user;
		this.pwd = pwd;

		this.lotfamilyid = lotfamilyid;
		this.erfid = erfid;
	}

	/**
	 * get the main route.
	 * @return String
	 */
	public String getOriginalRoute()
	{
		return originalRoute;
	}

	/**
	 * set the main route.
	 * @param p_mainRoute
	 */
	public void setOriginalRoute(String p_mainRoute)
	{
		originalRoute = p_mainRoute;
	}

	/**
	 * get operation id of the main route.
	 * @return String
	 */
	public String getOriginalOperation()
	{
		return originalOperation;
	}

	/**
	 * set operation id of the main route.
	 * @param p_split_operid_mainRoute
	 */
	public void setOriginalOperation(String p_split_operid_mainRoute)
	{
		originalOperation = p_split_operid_mainRoute;
	}

	protected String getProduct()
	{
		return product;
	}

	protected void setProduct(String product)
	{
		this.product = product;
	}

	protected String getSplitRoute()
	{
		return splitRoute;
	}

	protected void setSplitRoute(String route)
	{
		this.splitRoute = route;
	}

	protected String getSplitOperation()
	{
		return splitOperation;
	}

	protected void setSplitOperation(String splitpd)
	{
		this.splitOperation = splitpd;
	}

	protected void setHoldflag(boolean b)
	{
		holdflag = b;
	}

	protected boolean getHoldflag()
	{
		return holdflag;
	}

	public String getLastReturnCode()
	{
		return lastReturnCode;
	}

	protected String getError()
	{
		return m_sError;
	}

	protected boolean hasError()
	{
		return m_sError != null;
	}

	protected String getWarning()
	{
		return m_sWarning;
	}

	protected boolean hasWarning()
	{
		return m_sWarning != null;
	}

	/**
	 * add a split detail for the given wafers (not a dynamic branch).
	 * @param branchroute
	 * @param join_operid
	 * @param merge_operid
	 * @param waferids
	 */
	protected void addExpLotDetail(
		String branchroute,
		String join_operid,
		String merge_operid,
		Vector waferids)
	{
		// Delegates with isDynamicBranch false.
		addExpLotDetail(branchroute, join_operid, merge_operid, waferids, false);
	}

	/**
	 * add a split detail for the given wafers.
	 * @param branchroute
	 * @param join_operid
	 * @param merge_operid
	 * @param waferids
	 * @param isDynamicBranch
	 */
	protected void addExpLotDetail(
		String branchroute,
		String join_operid,
		String merge_operid,
		Vector waferids,
		boolean isDynamicBranch)
	{
		// Each element must be a String, because the cast below throws ClassCastException
		// otherwise; an empty vector gives a detail with zero wafers.
		ObjectIdentifier[] wafers = new ObjectIdentifier[waferids.size()];
		for(int i=0; i<waferids.size(); i++)
		{
			wafers[i] = new ObjectIdentifier((String)waferids.get(i), "");
		}

		ExperimentalLotDetailInfo e = new ExperimentalLotDetailInfo();
		
		e = new ExperimentalLotDetailInfo();
		e.setSubRouteID(new ObjectIdentifier(branchroute, ""));
		e.setReturnOperationNumber(join_operid);
		e.setWaferIDs(wafers);
		e.setMergeOperationNumber(merge_operid);
		// The dynamic flag is only written when true, so a non-dynamic detail keeps whatever value
		// the new object starts with.
		if (isDynamicBranch)
		{
			e.setDynamicFlag(isDynamicBranch);
		}
		// Every detail starts unexecuted, with an empty timestamp and memo.
		e.setExecFlag(false);
		e.setActionTimeStamp("");
		e.setMemo("");
		m_vecExperimentalLotDetailInfo.add(e);
	}
	
	public boolean containsSplits()
	{
		// True once addExpLotDetail has been called at least once on this instance.
		return !m_vecExperimentalLotDetailInfo.isEmpty();
	}

	/**
	 * set a PSM for the given lot family.
	 */
	protected void setPSM()
	{
		ObjectIdentifier oi_lotid = new ObjectIdentifier(lotfamilyid, "");
		ObjectIdentifier oi_splitRoute = new ObjectIdentifier(splitRoute, "");
		ObjectIdentifier oi_originalRoute =
			new ObjectIdentifier(originalRoute, "");

		// Copies the details into an array in insertion order; with no details the array is empty
		// and the request is still sent.
		ExperimentalLotDetailInfo[] strExperimentalLotDetailInfoSeq =
			new ExperimentalLotDetailInfo[m_vecExperimentalLotDetailInfo.size()];
		for (int i = 0; i < m_vecExperimentalLotDetailInfo.size(); i++)
		{
			strExperimentalLotDetailInfoSeq[i] =
				m_vecExperimentalLotDetailInfo.get(i);
		}

		// The hold flag comes from setHoldflag and the claim memo from erfid plus the suffix, so
		// both must be set before this call.
		TxExperimentalLotUpdateReq tx =
			new TxExperimentalLotUpdateReq(
				new SiViewUser(user, pwd),
				oi_lotid,
				oi_originalRoute,
				oi_splitRoute,
				getSplitOperation(),
				getOriginalOperation(),
				false,
				holdflag,
				erfid + PSM_CLAIMMEMO_SET_PSM,
				false,
				"",
				new ObjectIdentifier(),
				strExperimentalLotDetailInfoSeq,
				"");

		TxExperimentalLotUpdateReq l_ret_transaction = null;
		try
		{
			l_ret_transaction =
				(TxExperimentalLotUpdateReq) ErfMESService.getInstance().runMES(tx);
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(txPSMs.class).error("setPSM", e);
		}
		// Three outcomes meet here: runMES threw (logged, result still null), runMES returned null
		// after its retries, or a transaction came back; only the last one updates lastReturnCode.
		if (l_ret_transaction != null)
		{
			lastReturnCode = l_ret_transaction.getReturnCode();
			// Success is the return code string "0"; on success m_sError is left as it was.
			if (!lastReturnCode.equals(String.valueOf(0)))
			{
				LoggerFactory.getLogger(txPSMs.class).error("setPSM rc="+l_ret_transaction.getReturnCode()
					+ ", msg="+l_ret_transaction.getMsgLine());
				m_sError =  l_ret_transaction.getMsgLine();
			}
		}
		else
		{
			// Covers both an exception and a null result, so the caller cannot tell them apart
			// from m_sError alone.
			m_sError = ERR_CALLTRANSACTION_SETPSM;
		}
	}

	/**
	 * cancel a PSM for the given lot family.
	 */
	protected void cancelPSM()
	{
		ObjectIdentifier oi_lotid = new ObjectIdentifier(lotfamilyid, "");
		ObjectIdentifier oi_split_Route =
			new ObjectIdentifier(splitRoute, "");
		ObjectIdentifier oi_original_route =
			new ObjectIdentifier(originalRoute, "");
		// Sends the same route and operation identifiers as setPSM but no split details or hold
		// flag, so the route and operation setters must have been called with the values used when
		// the PSM was set.
		TxExperimentalLotDeleteReq tx =
			new TxExperimentalLotDeleteReq(
				new SiViewUser(user, pwd),
				oi_lotid,
				oi_split_Route,
				getSplitOperation(),
				oi_original_route,
				getOriginalOperation(),
				erfid + PSM_CLAIMMEMO_CANCEL_PSM);

		TxExperimentalLotDeleteReq l_ret_transaction = null;
		try
		{
			l_ret_transaction =
				(TxExperimentalLotDeleteReq) ErfMESService.getInstance().runMES(
					tx);
		}
		catch (Exception e)
		{
			LoggerFactory.getLogger(txPSMs.class).error("cancelPSM", e);
		}
		if (l_ret_transaction != null)
		{
			lastReturnCode = l_ret_transaction.getReturnCode();
			if (!lastReturnCode.equals(String.valueOf(0)))
			{
				LoggerFactory.getLogger(txPSMs.class).error("cancelPSM "+l_ret_transaction.getMsgLine());
				m_sError = l_ret_transaction.getMsgLine();
			}
		}
		else
		{
			// Mirrors setPSM: a missing MES answer sets the generic cancel message and leaves
			// lastReturnCode unchanged.
			m_sError = ERR_CALLTRANSACTION_DELPSM;
		}
	}

	/**
	 * @return the lotfamilyid
	 */
	public String getLotfamilyid()
	{
		return lotfamilyid;
	}

}
