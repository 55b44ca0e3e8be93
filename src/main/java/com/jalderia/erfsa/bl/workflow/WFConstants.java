/*
 * Holds the shared constants of the workflow: config entry names, approval, spec and spec-revision
 * state ids and labels, a delimiter, an automatic user id, a task name and role names. It has no
 * behaviour. WFActionsEnum takes its config entry names and initial approval state ids from here.
 */
package com.jalderia.erfsa.bl.workflow;

public class WFConstants {
	/**
	 * Each config key's value is its own constant name, so a key seen in config or in logs maps
	 * straight back to its constant.
	 */
	public static final String ALLOWED_IN_SRSTATES_SUBMIT = "ALLOWED_IN_SRSTATES_SUBMIT";
	public static final String ALLOWED_IN_SRSTATES_RESUBMIT = "ALLOWED_IN_SRSTATES_RESUBMIT";
	public static final String ALLOWED_IN_SRSTATES_SUBMITREPAIR = "ALLOWED_IN_SRSTATES_SUBMITREPAIR";
	public static final String ALLOWED_IN_SRSTATES_CANCEL = "ALLOWED_IN_SRSTATES_CANCEL";
	public static final String ALLOWED_IN_SRSTATES_TOTERMINATE = "ALLOWED_IN_SRSTATES_TOTERMINATE";
	public static final String ALLOWED_IN_SRSTATES_LOTATTACH = "ALLOWED_IN_SRSTATES_LOTATTACH";

	public static final String WFTYPE_SUBMIT = "WFTYPE_SUBMIT";
	public static final String WFTYPE_RESUBMIT = "WFTYPE_RESUBMIT";
	public static final String WFTYPE_SUBMITREPAIR = "WFTYPE_SUBMITREPAIR";
	public static final String WFTYPE_CANCEL= "WFTYPE_CANCEL";
	public static final String WFTYPE_TOTERMINATE= "WFTYPE_TOTERMINATE";

	public static final String SPECTYPESTRANSFORMLOCATION = "SPECTYPESTRANSFORMLOCATION";

	/**
	 * A single pipe character. String.split takes a regex in which a pipe means alternation, so
	 * splitting on this value needs Pattern.quote or an escape.
	 */
	public static final String DELIMITER = "|";

	/**
	 * Approval state ids share number space with the other id groups; for example, 14 is both
	 * APPROVALSTATE_ID_SUBMITREPAIR and SPECREVSTATE_ID_PRECANCELATION. An id therefore only means
	 * something together with its group.
	 */
	public static final int APPROVALSTATE_ID_PRESUBMITTED = 11;
	public static final int APPROVALSTATE_ID_SUBMITTED = 0;
	public static final int APPROVALSTATE_ID_FORCANCELATION= 12;
	public static final int APPROVALSTATE_ID_ERFFORTERMINATION= 26;
	public static final int APPROVALSTATE_ID_SUBMITREPAIR = 14;
	public static final int APPROVALSTATE_ID_SVSTARTED = 4;
	public static final int APPROVALSTATE_ID_WSTERMINATED = 28; // workspace terminated

	/**
	 * Spec state and spec-revision state are separate scales: TERMINATED is 1 for a spec but 30
	 * for a revision, so the two must not be compared with each other.
	 */
	public static final int SPECSTATE_ID_ACTIVE = 0;
	public static final int SPECSTATE_ID_TERMINATED = 1;
	public static final String SPECSTATE_ACTIVE = "ACTIVE";

	public static final int SPECREVSTATE_ID_INAPPROVALBYSETUP = 2;
	public static final int SPECREVSTATE_ID_EFFECTIVE = 10;
	public static final int SPECREVSTATE_ID_TERMINATED = 30;
	public static final int SPECREVSTATE_ID_PRECANCELATION = 14;
	public static final String SPECREVSTATE_EFFECTIVE = "EFFECTIVE";
	public static final String SPECREVSTATE_TERMINATED = "TERMINATED";
	public static final String SPECREVSTATE_ABORTED = "ABORTED";

	public static final int EFFECTIVE_EFFECTIVE=1;


	public static final String USERID_AUTO="USERAUTO";
	
	public static final String TASKNAME_LOTASSIGNED="LOT ASSIGNED";

	public static final String ROLE_ERFADMIN="ERF_ADMIN";
	public static final String ROLE_REQUESTOR="REQUESTOR";
	public static final String ROLE_SVSETUP="SVSETUP";
	
}
