package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.fabgui.mes.siview.transaction.TxHoldLotReq;
import com.jalderia.fabgui.mes.siview.transaction.data.HoldReq;
import com.jalderia.fabgui.mes.siview.transaction.data.ObjectIdentifier;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * txLotHold represents a call to SiView tx to set a hold for a lot.
 */
public class txLotHold
{
	private Logger logger = LoggerFactory.getLogger(txLotHold.class);

	/**
	 * Static and non-final, so a change made through any reference affects every later hold in the
	 * process.
	 */
	protected static String m_sHoldType = "LotHold";
	protected static String m_sErfHoldReasoncode = "E-TS";

	private static final String ERR_CALLTRANSACTION_LOTHOLD = "An error occured during execute SiView-Transaction set lot on hold.";

	/**
	 * set a ERF hold for the given lot.
	 * hold-type and reason-code are read from class member variables.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @param claimmemo
	 * @return null on success, otherwise the error message
	 */
	protected String setErfLotHold(
		String user,
		String pwd,
		String lotid,
		String claimmemo )
	{
		// Uses the class-wide hold type and reason code, never per-call values.
		return setLotHold(user, pwd, lotid, m_sHoldType, m_sErfHoldReasoncode, claimmemo);
	}

	private String setLotHold(
		String user,
		String pwd,
		String lotid,
		String holdtype,
		String reasoncode,
		String claimmemo)
	{
		// we assume that all parameters are not null

		ObjectIdentifier oi_lotid = new ObjectIdentifier(lotid, "");
		// The transaction takes an array; exactly one hold request is sent per call.
		HoldReq hr[] = new HoldReq[1];
		hr[0] = new HoldReq();
		hr[0].setHoldReasonCodeID(new ObjectIdentifier(reasoncode, ""));
		hr[0].setHoldType(holdtype);
		hr[0].setHoldUserID(new ObjectIdentifier(user, ""));
		hr[0].setClaimMemo(claimmemo);
		// Operation, related lot, responsible mark and route are sent as empty values.
		hr[0].setOperationNumber("");
		hr[0].setRelatedLotID(new ObjectIdentifier("", ""));
		hr[0].setResponsibleOperationMark("");
		hr[0].setRouteID(new ObjectIdentifier("", ""));

		logger.info("  TxHoldLotReq user="
							+ user
							+ " lotid="
							+ lotid
							+ " holdtype="
							+ holdtype);
		TxHoldLotReq tx =
			new TxHoldLotReq(
				new SiViewUser(user, pwd),
				oi_lotid,
				hr);
		TxHoldLotReq l_ret_transaction  = null;
		try
		{
			// runMES returns null when both connection attempts fail; other exceptions are caught
			// and logged here.
			l_ret_transaction = (TxHoldLotReq)ErfMESService.getInstance().runMES(tx);
		}
		catch (Exception e )
		{
			logger.error("setLotHold", e);
		}
		if(l_ret_transaction != null)
		{
			// Return code "0" is success; any other code yields the server message as the error
			// text.
			if(!l_ret_transaction.getReturnCode().equals(String.valueOf(0)))
			{
				logger.error("setLotHold "+l_ret_transaction.getMsgLine());
				return l_ret_transaction.getMsgLine();
			}
			logger.info("setLotHold rc="+l_ret_transaction.getReturnCode());
			return null;
		}
		// Reached when the call threw or returned null, so the caller still gets a non-null error.
		return ERR_CALLTRANSACTION_LOTHOLD;
	}

}
