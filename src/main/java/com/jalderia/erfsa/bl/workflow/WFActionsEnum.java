/*
 * Maps each workflow action to the values that start its workflow: an initial approval state id
 * from WFConstants, an initial workflow state label, and the names of the config entries for
 * allowed states and workflow type. Each getter is an if-chain over the actions with a fallback
 * value at the end. LOTATTACH has only an allowed-states entry, so the other getters give it -1,
 * null and null.
 */
package com.jalderia.erfsa.bl.workflow;

public enum WFActionsEnum {
	SUBMIT, RESUBMIT, SUBMITREPAIR, CANCEL, TOTERMINATE, LOTATTACH;

	/**
	 * SUBMIT and RESUBMIT share the pre-submitted state id. For example, CANCEL yields
	 * APPROVALSTATE_ID_FORCANCELATION, which is 12.
	 */
	public int getInitialAState() {
		if (this == WFActionsEnum.SUBMIT) {
			return WFConstants.APPROVALSTATE_ID_PRESUBMITTED;
		} else if (this == WFActionsEnum.RESUBMIT) {
			return WFConstants.APPROVALSTATE_ID_PRESUBMITTED;
		} else if (this == WFActionsEnum.SUBMITREPAIR) {
			return WFConstants.APPROVALSTATE_ID_SUBMITREPAIR;
		} else if (this == WFActionsEnum.CANCEL) {
			return WFConstants.APPROVALSTATE_ID_FORCANCELATION;
		} else if (this == WFActionsEnum.TOTERMINATE) {
			return WFConstants.APPROVALSTATE_ID_ERFFORTERMINATION;
		} else {
			return -1;
		}
	}

	/**
	 * @return the initial workflow state for dispatching the initial worklow
	 *         tasks of different workflow types.
	 */
	public String getInitialWFState() {
		// The three submit variants return an empty string rather than null. Only CANCEL and
		// TOTERMINATE get a named pre-state, and null means the action has no workflow state at
		// all.
		if (this == WFActionsEnum.SUBMIT) {
			return "";
		} else if (this == WFActionsEnum.RESUBMIT) {
			return "";
		} else if (this == WFActionsEnum.SUBMITREPAIR) {
			return "";
		} else if (this == WFActionsEnum.CANCEL) {
			return "PRE CANCELATION";
		} else if (this == WFActionsEnum.TOTERMINATE) {
			return "PRE TERMINATION";
		} else {
			return null;
		}
	}

	/**
	 * Returns the name of a config entry, not the allowed states themselves.
	 */
	public String getCfgEntrySRStatesAllowed() {
		if (this == WFActionsEnum.SUBMIT) {
			return WFConstants.ALLOWED_IN_SRSTATES_SUBMIT;
		} else if (this == WFActionsEnum.RESUBMIT) {
			return WFConstants.ALLOWED_IN_SRSTATES_RESUBMIT;
		} else if (this == WFActionsEnum.SUBMITREPAIR) {
			return WFConstants.ALLOWED_IN_SRSTATES_SUBMITREPAIR;
		} else if (this == WFActionsEnum.CANCEL) {
			return WFConstants.ALLOWED_IN_SRSTATES_CANCEL;
		} else if (this == WFActionsEnum.TOTERMINATE) {
			return WFConstants.ALLOWED_IN_SRSTATES_TOTERMINATE;
		} else if (this == WFActionsEnum.LOTATTACH) {
			return WFConstants.ALLOWED_IN_SRSTATES_LOTATTACH;
		} else {
			return null;
		}
	}

	public String getCfgEntryWFType() {
		if (this == WFActionsEnum.SUBMIT) {
			return WFConstants.WFTYPE_SUBMIT;
		} else if (this == WFActionsEnum.RESUBMIT) {
			return WFConstants.WFTYPE_RESUBMIT;
		} else if (this == WFActionsEnum.SUBMITREPAIR) {
			return WFConstants.WFTYPE_SUBMITREPAIR;
		} else if (this == WFActionsEnum.CANCEL) {
			return WFConstants.WFTYPE_CANCEL;
		} else if (this == WFActionsEnum.TOTERMINATE) {
			return WFConstants.WFTYPE_TOTERMINATE;
		} else if (this == WFActionsEnum.LOTATTACH) {
			return null;
		} else {
			return null;
		}
	}

	/**
	 * Equals name(), since the enum does not override toString; for example, "TOTERMINATE".
	 */
	public String getActionname() {
		return this.toString();
	}
}
