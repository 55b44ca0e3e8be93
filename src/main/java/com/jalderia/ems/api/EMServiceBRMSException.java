/*
 * Checked exception that carries a numeric error code next to its message. The constants pair each
 * code, 300 to 304, with a message pattern whose {0} and {1} placeholders stand for the values
 * named in its text.
 */
package com.jalderia.ems.api;

/**
 * An exception thrown to BRMS when an updateRequestState message can't be applied.
 */
public class EMServiceBRMSException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constants come in pairs: the EC_ value is passed as the code argument and the ES_ value with
	 * the same suffix is the matching message pattern.
	 */
	public static final int EC_BRMS_UNKNWONMSGTYPE = 300;
	public static final String ES_BRMS_UNKNWONMSGTYPE = "Unknown message type: {0}";

	public static final int EC_BRMS_UNKNOWN_SPECIDREV = 301;
	public static final String ES_BRMS_UNKNOWN_SPECIDREV = "Unknown spec id/revision: {0}/{1}";

	public static final int EC_BRMS_ERROR_DURING_UPDATE = 302;
	public static final String ES_BRMS_ERROR_DURING_UPDATE = "Error during update of spec id/revision: {0}/{1}";

	public static final int EC_BRMS_MISSINGPARAM = 303;
	public static final String ES_BRMS_MISSINGPARAM = "Missing parameter: {0}";

	public static final int EC_BRMS_WRONGPARAMDATATYPE = 304;
	public static final String ES_BRMS_WRONGPARAMDATATYPE = "Wrong data type of parameter value {0}, expected {1}";

	/** error code, sent to BRMS with the exception */
	private final int errcode;

	/**
	 * The code is held apart from the message, so the message text can be worded freely without
	 * changing the code.
	 */
	public EMServiceBRMSException(int code, String msg)
	{
		super(msg);
		this.errcode = code;
	}

	/**
	 * Same as the two-argument form, but also keeps the failure that led to this exception as its
	 * cause.
	 */
	public EMServiceBRMSException(int code, String msg, Exception cause)
	{
		super(msg, cause);
		this.errcode = code;
	}
}
