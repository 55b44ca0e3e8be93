package com.jalderia.erfsa.bl.approval;

import com.jalderia.erfsa.util.Helper;

/**
 * Used when the onlineapproval service can not provide the data neccessary for 
 * submitting a spec. 
 */
public class SubmitDataException extends Exception{

	/**
	 * Class Serial ID
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * @param message the error message
	 */
	public SubmitDataException(String message){		
		// The message passes through Helper.getExceptionMessage with this class, so the stored
		// text is not exactly the given message.
		super(Helper.getExceptionMessage(SubmitDataException.class,message));
	}
	
	/**
	 * Constructor
	 * @param t the error object
	 */
	public SubmitDataException(Throwable t){		
		// This form keeps the cause without that message formatting.
		super(t);
	}
	
	/**
	 * Constructor
	 * @param message the error message
	 * @param t the error object
	 */
	public SubmitDataException(String message, Throwable t){
		super(Helper.getExceptionMessage(SubmitDataException.class,message), t);
	}
}
