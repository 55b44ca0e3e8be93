/*
 * Maps each approval state to a fixed integer id returned by getApprovalStateId(). The id differs
 * from ordinal(), so code that matches stored ids must use the id.
 */
package com.jalderia.erfsa.client.gui.util;

/**
 * Enum for approval states
 */
public enum ApprovalStates {
	SUBMIT         (0),
	CANCEL         (1),
	REVIEW         (2),
	APPROVE_MAINSPEC        (3),
	STARTED		    (4),
	COMPLETED       (5),
	DISAPPROVE_MAINSPEC      	(6),
	LOT_ASSIGNED    (7),
	/**
	 * Ids are not in declaration order: 17 sits between 7 and 8. No constant here carries 11, 12
	 * or 15.
	 */
	RMS_STARTED    (17),
	RMS_COMPLETED  (8),
	RMS_CLEANUP    (9),
	APPROVE_SUBSPEC       (10),
	DISAPPROVE_SUBSPEC      	(13),
	SUBMIT_REPAIR1         (14),
	SUBMIT_REPAIR2         (16),
	FOR_TERMINATION         (29),
	RMS_TERMINATE     (27),
	SV_TERMINATE		    (28),
	RMS_CHECKED     (18),
	CE_APPROVE      (19),
	CE_DISAPPROVE   (20);

	private final int	approvalStateId;

	ApprovalStates(int typeId) {
		this.approvalStateId = typeId;
	}

	public int getApprovalStateId() {
		return approvalStateId;
	}
}
