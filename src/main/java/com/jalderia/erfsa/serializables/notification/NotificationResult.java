package com.jalderia.erfsa.serializables.notification;

import java.io.Serializable;

/**
 * This class provides the return results for a notification request.
 *
 */
public class NotificationResult implements Serializable	{

	/**
	 * Error codes are compared as strings, so a caller should test against these constants with
	 * equals.
	 */
	public static final String EC_NO_DERDACK_CLIENT = "EC_NO_DERDACK_CLIENT";
	public static final String EC_NO_ERROR = "EC_NO_ERROR";
	public static final String EC_INVALID_ACTION = "EC_INVALID_ACTION";
	public static final String EC_EXCEPTION = "EC_EXCEPTION";
	public static final String EC_NO_RECIPIENTS = "EC_NO_RECIPIENTS";
	
	private static final long serialVersionUID = 1L;
	
	private String message;
	/**
	 * Untyped payload. Callers must know the action to cast it, and hasValue() only tells null
	 * from non-null.
	 */
	private Object value;
	private String errorCode;
	
	/**
	 * Constructs an instance of this class as a container for carry return results
	 * for notification requests
	 * 
	 * @param errorCode one of the <tt>EC_*</tt> codes of this class
	 * @param message human-readable text containing 0..n pieces of information
	 * @param value a (possibly null) return object used to provide output from an action
	 */
	public NotificationResult(String errorCode, String message, Object value) {
		this.errorCode = errorCode;
		this.message = message;
		this.value = value;
	}
	
	public String getMessage()	{
		return message;
	}
	
	public boolean hasValue() {
		return value != null;
	}
	
	public Object getValue()	{
		return value;
	}
	
	public String getErrorCode() {
		return this.errorCode;
	}
	
	public String toString() {
		return "Message '" + message + "' and value '" + value + "' with error code '" + errorCode + "'";
	}
	
}
