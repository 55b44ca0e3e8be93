/*
 * Wraps at most one of three group result objects (review, approver or setup) so that callers can
 * read the group name, record an existing group name or get a type label without knowing which
 * kind they hold. Each constructor fills one field and leaves the other two null. Every accessor
 * checks the fields in the fixed order review, approver, setup and uses the first one that is not
 * null.
 */
package com.jalderia.erfsa.bl.workflow;

import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;

/**
 * this class encapsulates the different results for multiple group types.
 */
public class GroupResultWrapper {
	private ReviewGroupResult reviewGroupResult;
	private ApproverGroupResult approverGroupResult;
	private SetupGroupResult setupGroupResult;

	public GroupResultWrapper(ReviewGroupResult reviewGroupResult) {
		this.reviewGroupResult = reviewGroupResult;
	}

	public GroupResultWrapper(ApproverGroupResult approverGroupResult) {
		this.approverGroupResult = approverGroupResult;
	}

	public GroupResultWrapper(SetupGroupResult setupGroupResult) {
		this.setupGroupResult = setupGroupResult;
	}

	public String getGroupName() {
		if (reviewGroupResult != null) {
			return reviewGroupResult.getReviewGroupName();
		} else if (approverGroupResult != null) {
			return approverGroupResult.getApproverGroupName();
		} else if (setupGroupResult != null) {
			return setupGroupResult.getSetupGroupName();
		} else {
			// Reached only when the wrapper was built with a null argument, so callers of
			// getGroupName must handle a null name.
			return null;
		}
	}

	public void setExistingGroupName(String groupNameExisting) throws Exception {

		if (reviewGroupResult != null) {
			reviewGroupResult.setReviewGroupNameExisting(groupNameExisting);
		} else if (approverGroupResult != null) {
			approverGroupResult
					.setApproverGroupNameExisting(groupNameExisting);
		} else if (setupGroupResult != null) {
			setupGroupResult.setSetupGroupNameExisting(groupNameExisting);
		} else {
			// A wrapper built from null has no result to update, so this case is reported as a
			// checked exception.
			throw new Exception("No instance of group result!");
		}
	}

	public ReviewGroupResult getReviewGroupResult() {
		return reviewGroupResult;
	}

	public ApproverGroupResult getApproverGroupResult() {
		return approverGroupResult;
	}

	public SetupGroupResult getSetupGroupResult() {
		return setupGroupResult;
	}

	/**
	 * Gives a readable label of the wrapped kind, in the same check order as getGroupName.
	 */
	public String getResultType() {
		if (reviewGroupResult != null) {
			return "review group";
		} else if (approverGroupResult != null) {
			return "approver group";
		} else if (setupGroupResult != null) {
			return "setup group";
		} else {
			return "unknown group type!";
		}
	}
}
