package com.jalderia.ems.api;

/**
 * Keys of the message types and variable maps exchanged with the BRMS workflow engine: the
 * variables of an updateRequestState call (EMServiceBRMS), the parameters of a signalExecution
 * (BRMSMgr.abortProcess) and the human task variables (same lowerCamel style as "specId",
 * "specRev", "clientType").
 */
public final class EMServiceBRMSConst
{
	/** message type key of a signal sent to BRMS */
	public static final String MSGTYPE = "msgType";

	/** message types of EMServiceBRMSExternalInterface.updateRequestState */
	public static final String MSGTYPE_UpdateRequestState = "UpdateRequestState";
	/**
	 * These values go to the BRMS side exactly as written. Note the lowerCamel spelling here,
	 * unlike UpdateRequestState above.
	 */
	public static final String MSGTYPE_notifyHumanTaskResult = "notifyHumanTaskResult";
	public static final String MSGTYPE_notifyHumanTaskActivation = "notifyHumanTaskActivation";
	/** message type of a signal sent to a running process */
	public static final String MSGTYPE_signalExecution = "signalExecution";

	/** signal name key and the abort signal */
	public static final String SIGNAL = "signal";
	public static final String SIGNALNAME_ABORT = "abort";

	/**
	 * These are variable keys. Each must equal the name the BRMS side uses, so renaming one breaks
	 * the exchange without any compile error.
	 */
	public static final String SPECID = "specId";
	public static final String SPECREV = "specRev";
	public static final String STATE = "state";
	public static final String COMMENT = "comment";
	/** format yyyy-MM-dd'T'HH:mm:ssZZ */
	public static final String TIMESTAMP = "timestamp";
	/** process instance id, a Long sent as String */
	public static final String PROCESSINSTANCEID = "processInstanceId";
	public static final String USER = "user";
	public static final String GROUPID = "groupId";
	public static final String GROUPNAME = "groupName";
	public static final String TASKNAME = "taskName";
	/**
	 * This differs from TASKNAME only in the capital T. The two are separate map keys, so mixing
	 * them up puts a value under the wrong entry.
	 */
	public static final String BRMS_TASKNAME = "TaskName";
	/** also a human task variable */
	public static final String MODULENAME = "moduleName";
	public static final String RESULT = "result";
	public static final String NODENAME = "nodeName";

	/**
	 * This class holds only constants and is never instantiated.
	 */
	private EMServiceBRMSConst()
	{
	}
}
