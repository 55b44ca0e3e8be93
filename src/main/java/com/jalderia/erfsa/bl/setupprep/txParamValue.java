package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.erfsa.log.MonitorTool;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.fabgui.mes.mgr.MESCallException;
import com.jalderia.fabgui.mes.siview.transaction.AMD_TxUserParameterValueChangeReq;
import com.jalderia.fabgui.mes.siview.transaction.TxUserParameterValueInq;
import com.jalderia.fabgui.mes.siview.transaction.data.SiViewUser;
import com.jalderia.fabgui.mes.siview.transaction.data.UserParameterValue;
import com.jalderia.fabgui.pfm.data.PFMEventObject;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * txParamValue represents a call to SiView tx to get, add, delete ScriptParameters.
 */
public class txParamValue
{
	private Logger logger = LoggerFactory.getLogger(txParamValue.class);

	//public Script-Params
	public static String m_sScriptParamERFID = "ERFID";
	/**
	 * Public static and non-final, so any class can change the parameter names used by every later
	 * call.
	 */
	public static String m_sScriptParamPPCD = "PPCD";
	public static String m_sScriptParamShipDelay = "ShipDelay";
	
	//Script-Values
	protected static String m_sScriptValueASSIGNED = "ASSIGNED";

	/**
	 * Change types sent to the server: 1 adds a parameter and 3 deletes it.
	 */
	private static final int PARAMETER_ADD = 1;
	private static final int PARAMETER_DEL = 3;

	private static final String ERR_CALLTRANSACTION_SCRIPTPARAM = "An error occured during execute SiView-Transaction change Scriptparameter.";

	/**
	 * add a ShipDelay parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @param shipDelay
	 * @return null on success, otherwise the error message
	 */
	protected String setScriptParamShipDelay4Lot(
		String user,
		String pwd,
		String lotid,
		String shipDelay
	)
	{
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamShipDelay,
					shipDelay,
					PARAMETER_ADD,
					"STRING");
	}

	/**
	 * delete ShipDelay parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @param shipDelay
	 * @return null on success, otherwise the error message
	 */
	protected String delScriptParamShipDelay4ForLot(
		String user,
		String pwd,
		String lotid,
		String shipDelay
	)
	{
		// The value is passed along with the delete request as well as the parameter name.
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamShipDelay,
					shipDelay,
					PARAMETER_DEL,
					"STRING");
	}

	/**
	 * add a PPCD parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @param ppcd
	 * @return null on success, otherwise the error message
	 */
	protected String setScriptParamPPCD4Lot(
		String user,
		String pwd,
		String lotid,
		String ppcd
	)
	{
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamPPCD,
					ppcd,
					PARAMETER_ADD,
					"STRING");
	}

	/**
	 * delete PPCD parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @param ppcd
	 * @return null on success, otherwise the error message
	 */
	protected String delScriptParamPPCD4ForLot(
		String user,
		String pwd,
		String lotid,
		String ppcd
	)
	{
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamPPCD,
					ppcd,
					PARAMETER_DEL,
					"STRING");
	}

	/**
	 * add a ERFID parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @return null on success, otherwise the error message
	 */
	protected String setScriptParamErfIdForLot(
		String user,
		String pwd,
		String lotid
	)
	{
		// The ERFID parameter always gets the fixed value ASSIGNED; delete sends the same value.
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamERFID,
					m_sScriptValueASSIGNED,
					PARAMETER_ADD,
					"STRING");
	}

	/**
	 * delete ERFID parameter for the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @return null on success, otherwise the error message
	 */
	protected String delScriptParamErfIdForLot(
		String user,
		String pwd,
		String lotid
	)
	{
		return changeParameterValue(
					user,
					pwd,
					"Lot",
					lotid,
					m_sScriptParamERFID,
					m_sScriptValueASSIGNED,
					PARAMETER_DEL,
					"STRING");
	}

	/**
	 * set script parameter in mes
	 * @param user
	 * @param pwd
	 * @param parameterClass
	 * @param identifier
	 * @param paramname
	 * @param value
	 * @param changetype
	 * @param dataType
	 * @return null on success, otherwise the error message
	 */
	private String changeParameterValue(
		String user,
		String pwd,
		String parameterClass,
		String identifier,
		String paramname,
		String value,
		int changetype,
		String dataType
	)
	{
		//we assume that all parameters are not null

		UserParameterValue[] parameters = new UserParameterValue[1];

		// One parameter per request, with an empty key value and value flag false.
		parameters[0] = new UserParameterValue();
		parameters[0].setParameterName(paramname);
		parameters[0].setKeyValue("");
		parameters[0].setValue(value);
		parameters[0].setValueFlag(false);
		parameters[0].setDataType(dataType);
		parameters[0].setChangeTyp(changetype);

		logger.info("  AMD_TxUserParameterValueChangeReq user="
							+ user
							+ " parameterClass="
							+ parameterClass
							+ " identifier="
							+ identifier
							+ " parametername="
							+ paramname
							+ " parametervalue="
							+ value
							+ " changetype="
							+ changetype);
		AMD_TxUserParameterValueChangeReq tx =
			new AMD_TxUserParameterValueChangeReq(
				new SiViewUser(user, pwd),
				parameterClass,
				identifier,
				parameters);

		AMD_TxUserParameterValueChangeReq l_ret_transaction = null;
		try
		{
			l_ret_transaction =
				(AMD_TxUserParameterValueChangeReq) ErfMESService.getInstance().runMES(
					tx);
		}
		catch (Exception e)
		{
			logger.error("changeParameterValue", e);
		}
		if (l_ret_transaction != null)
		{
			// Return code "0" means success and null is returned; otherwise the server message is
			// returned.
			if (!l_ret_transaction.getReturnCode().equals(String.valueOf(0)))
			{
				logger.error("changeParameterValue " + l_ret_transaction.getMsgLine());
				return l_ret_transaction.getMsgLine();
			}
			logger.info("changeParameterValue rc=" + l_ret_transaction.getReturnCode());
			return null;
		}
		// Reached when runMES threw or returned null, so callers always get either null or a
		// message.
		return ERR_CALLTRANSACTION_SCRIPTPARAM;
	}

	/**
	 * read the non-empty script parameters of the given lot.
	 * @param user
	 * @param pwd
	 * @param lotid
	 * @return map of parameter name to value
	 */
	protected HashMap getScriptParameters4Lot(
		String user,
		String pwd,
		String lotid)
	throws MESCallException
	{
		// The measurement is ended only on normal return; a thrown exception or null result skips
		// endMeasurement.
		PFMEventObject po = MonitorTool.beginMeasurement(this.getClass().getName(),
			"getScriptParameters");
		HashMap params = new HashMap();

		SiViewUser l_User = new SiViewUser(user, pwd);
		TxUserParameterValueInq l_TA =
			new TxUserParameterValueInq(l_User, "Lot", lotid);

		try
		{
			// runMES may return null after two failed connections; this is reported as an error
			// below.
			l_TA =
				(TxUserParameterValueInq) ErfMESService.getInstance().runMES(l_TA);
		}
		catch (MESCallException e)
		{
			logger.warn("getScriptParameters4Lot",e);
			// MES call errors are logged and passed to the caller unchanged.
			throw (e);
		}

		if (l_TA == null)
		{
			logger.error("getScriptParameters4Lot: no result from MES for lot " + lotid);
			throw new MESCallException("No result from MES for lot " + lotid);
		}

		for (int i = 0; i < l_TA.getParameters().length; i++)
		{
			UserParameterValue l_param = l_TA.getParameters()[i];
			// Parameters with empty values are left out, so an absent key and an empty value look
			// the same to callers.
			if (!Helper.isStrEmpty(l_param.getValue()))
			{
				// A repeated parameter name keeps the value of the last entry.
				params.put(
					l_param.getParameterName(),
					l_param.getValue());
			}
		}

		MonitorTool.endMeasurement(po);

		return params;
	}
}
