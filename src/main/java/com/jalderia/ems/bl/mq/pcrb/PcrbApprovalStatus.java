/*
 * Outcomes the validate-status translator reports for a PCRB number check.
 */
package com.jalderia.ems.bl.mq.pcrb;

public enum PcrbApprovalStatus {
	APPROVED, PENDING, INVALID_PCRB_NO, ERROR
}
