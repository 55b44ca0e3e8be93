/*
 * Records the outcome for one review group: its name, an optional name of an existing group,
 * whether it was auto-approved, and a comment. Identity rests on the name alone.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class ReviewGroupResult implements Serializable {				
	private static final long serialVersionUID = 7907532364269851274L;
	String reviewGroupName = "";
	String reviewGroupNameExisting = "";
	private  boolean isAutoApproved = false;
	private String comment ="";
	
	public ReviewGroupResult(String reviewGroupName) {
		// A null name is ignored and the empty-string default stays. The constructors never store
		// null here, which lets equals and hashCode call methods on the name.
		if(reviewGroupName != null) {
			this.reviewGroupName = reviewGroupName;
		} 		
	}
		
	public ReviewGroupResult(String reviewGroupName, boolean isAutoApproved) {
		if(reviewGroupName != null) {
			this.reviewGroupName = reviewGroupName;
		} 
		setAutoApproved( isAutoApproved );
	}
	
	public String getReviewGroupName()  {
		return this.reviewGroupName;
	}

	public String getReviewGroupNameExisting() {
		return reviewGroupNameExisting;
	}

	public void setReviewGroupNameExisting(String groupNameExisting) {
		this.reviewGroupNameExisting = groupNameExisting;
	}
	
	public boolean isAutoApproved() {
		return this.isAutoApproved;
	}

	public void setAutoApproved(boolean isAutoApproved) {
		this.isAutoApproved = isAutoApproved;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String toString() {
		return "[" + getReviewGroupName() + "]";
	}
	
	/**
	 * Only the group name counts; auto-approval, comment and existing name are ignored. hashCode
	 * hashes the same name, which keeps the two consistent.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		
		if(obj instanceof ReviewGroupResult) {
			if( ((ReviewGroupResult)obj).getReviewGroupName().equals( getReviewGroupName() ) ) {
				ret = true;				
			}
		}
		return ret;
	}
	
	public int hashCode() {
		return this.reviewGroupName.hashCode();
	}
}
