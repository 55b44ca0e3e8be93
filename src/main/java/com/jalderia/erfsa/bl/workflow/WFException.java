/*
 * A checked exception for workflow failures that carries a numeric error code and a separate error
 * message in addition to the usual Throwable message. The EC_ constants are the codes. The ES_
 * constants, where present, are the matching texts, some with %s placeholders to be filled through
 * String.format before they are passed in. Codes with no ES_ text take their message entirely from
 * the caller.
 */
package com.jalderia.erfsa.bl.workflow;

import com.jalderia.erfsa.util.Helper;

public class WFException extends Exception {
	private static final long serialVersionUID = 1L;
	private String errmessage;
	private int errcode;


	// workflow error codes and message formats
	public static final int EC_WFCONFIGEXC = 100;
	public static final String ES_WFCONFIGEXC = "Missing config entry: %s" ;
	
	public static final int EC_WF_ERFISNTINRIGHTSTATE = 101;	
	/**
	 * The placeholders take two arguments in order: the action first, then the current state.
	 */
	public static final String ES_WF_ERFISNTINRIGHTSTATE = "Erf isnt in right state for this action: %s, current state: %s";
	
	public static final int EC_WF_ERFCANNOTTRANSFORMED = 102;
	
	public static final int EC_WF_ERFTRANSFORMRESULTSEMPTYSPEC = 103;
	public static final String ES_WF_ERFTRANSFORMRESULTSEMPTYSPEC = "Erf tranformation results in empty spec, action not allowed with empty spec.";
	
	public static final int EC_WF_ERFSAVEINSPECSYS = 104;
	
	public static final int EC_DETERMINEMODULEEXC = 105;
	
	public static final int EC_WF_ERFSAVE_ERFIDREV = 106;
	
	public static final int EC_WF_APPROVERRULES = 107;
	
	public static final int EC_WF_ERF_INVALID_APPROVER_GROUPS = 110;
	public static final String ES_WF_ERF_INVALID_APPROVER_GROUPS = "Missing approver groups: %s";
	
	public static final int EC_WF_UNKNOWNERF = 111;
	public static final String ES_WF_UNKNOWNERF = "Erf is unknown specid/rev: %s/%s";
	
	public static final int EC_WF_NO_SPEC_CONTENT = 115;
	public static final String ES_WF_NO_SPEC_CONTENT = "Error getting spec content on action TOTERMINATE: ";
	
	public static final int EC_WF_RELATE_SPEC_TO_ERFID = 116;
	public static final String ES_WF_RELATE_SPEC_TO_ERFID = "Relation of spec to erf id not saved: ";
	
	public static final int EC_INVALID_ERF_REQUESTOR = 117;
	public static final String ES_INVALID_ERF_REQUESTOR = "The erf spec does not contain a requestor user.";
	
	public static final int EC_INVALID_ERF_SPECSYSTEM = 118;
	public static final String ES_INVALID_ERF_SPECSYSTEM = "The erf spec system is not valid.";
	

	/**
	 * The Throwable message and cause come from the wrapped exception, while errmessage keeps the
	 * caller's text, so getMessage and getErrmessage can differ.
	 */
	public WFException(int errcode, String errmessage, Exception e) {
		super(e);
		this.errcode = errcode;
		this.errmessage=errmessage;
	}

	public WFException(int errcode, String errmessage) {
		// There is no cause here. The Throwable message is built by Helper from this class and the
		// text, and errmessage keeps the raw text.
		super(Helper.getExceptionMessage(WFException.class, errmessage));
		this.errcode = errcode;
		this.errmessage=errmessage;
	}

	public String getErrmessage() {
		return errmessage;
	}

	public int getErrcode() {
		return errcode;
	}
}
