package com.jalderia.erfsa.bl.setupprep;

import com.jalderia.fabgui.mes.mgr.MESCallException;
import com.jalderia.fabgui.mes.mgr.rmi.IMESResource;
import com.jalderia.fabgui.mes.transaction.RMT;

import java.rmi.Naming;
import java.rmi.RemoteException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ErfMESService is a class which contains data to process MES call.
 */

public class ErfMESService
{
	/**
	 * Each instance holds its own logger; the singleton means only one is ever created through
	 * getInstance.
	 */
	private Logger logger = LoggerFactory.getLogger(ErfMESService.class);
	private static final String CLASSNAME = "ErfMESService";

	//static reference to itself
	private static ErfMESService instance = null;

	//MES part
	private String m_sMESMgrName;
    private IMESResource m_mesmgr = null;

	//Hold reason codes
	private String m_sFutureHold_ResonCode_Begin = "X-EB";
	private String m_sFutureHold_ResonCode_End = "X-EE";
	private String m_sFutureHold_ReleaseResonCode = "ALL";

	/**
	 * constructor for this singleton
	 */
	private ErfMESService()
	{
		logger.info(CLASSNAME + " created");
	}

	/**
	 * static call to get singleton instance.
	 * @return ErfMESService
	 */
	public static ErfMESService getInstance()
	{
		// Lazy creation with no synchronization, so two threads racing here can each construct an
		// instance and one assignment wins.
		if (instance == null)
		{
			instance = new ErfMESService();
		}
		return instance;
	}

	/**
	 * set URL of the MESMgr.
	 * @param mesMgrName
	 */
	public void setMesMgrName(String mesMgrName)
	{
		logger.info("setMesMgrName = " + mesMgrName);
		// An empty or null name is only logged; it is still stored and a lookup is still attempted
		// with it.
		if (mesMgrName == null || mesMgrName.equals(""))
		{
			logger.error("Cannot perform remote-SiView-calls without a MESMGr.");
		}
		m_sMESMgrName = mesMgrName;
		// Clearing the cached stub forces getMesMgr to look up the new name instead of returning
		// the old binding.
		m_mesmgr = null;
		getMesMgr();
	}

	/**
	 * get URL of the MESMgr.
	 * @return String
	 */
	public String getMesMgrName()
	{
		return m_sMESMgrName;
	}

	/**
	 * get remote-Object for MESMgr.
	 * @return IMESResource
	 */
	private IMESResource getMesMgr()
	{
        // The stub is cached after the first successful lookup and reused until runMES clears it
        // after a RemoteException.
        if (m_mesmgr != null)
        {
            return m_mesmgr;
    	}
    
    	// Any lookup failure, including a malformed or empty name, is logged and leaves the result
    	// null rather than throwing.
    	try
		{
            logger.info("getMesMgr");
            m_mesmgr = (IMESResource)Naming.lookup(m_sMESMgrName);
		}
		catch (Exception e)
		{
			logger.error("getMesMgr", e);
		}
    
        if (m_mesmgr != null)
        {
            logger.info("Successfully bound the server");
        }
        return m_mesmgr;
	}

	/**
	 * run the MES
	 * @param data
	 * @return RMT
	 */
	public RMT runMES(RMT data) throws MESCallException
	{
		// Two attempts in total: a RemoteException drops the cached stub so the second pass does a
		// fresh lookup.
		int connectcount = 2;
		RMT result = null;
		while (connectcount-- > 0)
		{
			try
			{
				logger.debug("runMES " + data.getClass());
				// If the lookup failed, getMesMgr returns null; that attempt is skipped and the
				// loop tries the lookup again, leaving result null after two failures.
				IMESResource mesmgr = getMesMgr();
				if (mesmgr == null)
				{
					continue;
				}
				result = mesmgr.runMES(data);
				// Setting the counter to zero ends the loop after the first successful call.
				connectcount = 0;
			}
			catch (RemoteException e)
			{
				logger.error("runMES", e);
				// Dropping the stub makes the next attempt rebind; after two failures result stays
				// null and is returned as is.
				m_mesmgr = null;
			}
		}
		
		// A null result means both attempts failed (RemoteException or failed lookup); callers must
		// treat null as a failed call.
		if (result != null)
		{
			logger.debug(	data.getRMTCode() +
							" :  ret code= " + result.getReturnCode() +
							" ret msg code= " + result.getMsgCode() +
							" ret msg line= " + result.getMsgLine());
		}

		//Attention:
		// here we give the result (even of a NEGATIVE call e.g. if the result is null, because
		// We have to do the error-handling at another place to handle more individual error-messages
		return result;
	}

	/**
	 * get hold release reason code. 
	 * @return String
	 */
	public String getFutureHold_ReleaseResonCode()
	{
		return m_sFutureHold_ReleaseResonCode;
	}

	/**
	 * set hold release reason code.
	 * @param releaseReasonCode
	 */
	public void setFutureHold_ReleaseReasonCode(String releaseReasonCode)
	{
		logger.info("setFutureHold_ReleaseReasonCode = " + releaseReasonCode);
		if (releaseReasonCode == null || releaseReasonCode.equals(""))
		{
			logger.error("Cannot perform lot-detachments without a FutureHold_ReleaseReasonCode.");
		}
		// The value is stored even when null or empty; the check above only logs.
		m_sFutureHold_ReleaseResonCode = releaseReasonCode;
	}

	/**
	 * get hold begin reason code. 
	 * @return String
	 */
	public String getFutureHold_ResonCode_Begin()
	{
		return m_sFutureHold_ResonCode_Begin;
	}

	/**
	 * set hold begin reason code.
	 * @param reasonCodeBegin
	 */
	public void setFutureHold_ReasonCode_Begin(String reasonCodeBegin)
	{
		logger.info("setFutureHold_ReasonCode_Begin = " + reasonCodeBegin);
		if (reasonCodeBegin == null || reasonCodeBegin.equals(""))
		{
			logger.error("Cannot perform lot-attachments without a FutureHold_ReasonCode_Begin.");
		}
		// Stored even when null or empty; callers reading it get that value back.
		m_sFutureHold_ResonCode_Begin = reasonCodeBegin;
	}

	/**
	 * get hold end reason code. 
	 * @return String
	 */
	public String getFutureHold_ResonCode_End()
	{
		return m_sFutureHold_ResonCode_End;
	}

	/**
	 * set hold end reason code.
	 * @param reasonCodeEnd
	 */
	public void setFutureHold_ReasonCode_End(String reasonCodeEnd)
	{
		logger.info("setFutureHold_ResonCode_End = " + reasonCodeEnd);
		if (reasonCodeEnd == null || reasonCodeEnd.equals(""))
		{
			logger.error("Cannot perform lot-attachments without a FutureHold_ResonCode_End.");
		}
		// Stored even when null or empty; only an error is logged.
		m_sFutureHold_ResonCode_End = reasonCodeEnd;
	}
	
}
