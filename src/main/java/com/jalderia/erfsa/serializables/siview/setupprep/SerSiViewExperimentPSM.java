/*
 * Record of one experiment entry for a lot family: spec and split ids, the main PD and operation
 * number before and after splitting, join and merge operation numbers, an executed flag and times,
 * and a branch id. The only way to create one is the nested Builder, where each chained method
 * stores one value and build copies them all into a new instance through the private constructor.
 * Instances order by split operation number, so a sorted collection of them follows that field.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SerSiViewExperimentPSM implements Serializable, Comparable<SerSiViewExperimentPSM>{
	
	private static final long serialVersionUID = 7700519795959677658L;
	
	private String lotFamilyId;
	private String erfId;
	private String erfSplitId;
	private String originalMainPDId;
	private String originalOpeNo;
	private String splitMainPDId;
	private String splitOpeNo;
	private String joinOpeNo;
	private String mergeOpeNo;
	/**
	 * Set through the builder; it stays 0 when never set.
	 */
	private int executedFlag;
	/**
	 * The Date objects are stored as passed, so a caller who changes a Date after build also
	 * changes what these getters return.
	 */
	private Date executedTime;
	private Date updateTime;
	private String branchId;
	
	
	
	/**
	 * Private, so instances can only be made by Builder.build.
	 */
	private SerSiViewExperimentPSM(Builder builder) {
		super();
		this.lotFamilyId = builder.lotFamilyId;
		this.erfId = builder.erfId;
		this.erfSplitId = builder.erfSplitId;
		this.originalMainPDId = builder.originalMainPDId;
		this.originalOpeNo = builder.originalOpeNo;
		this.splitMainPDId = builder.splitMainPDId;
		this.splitOpeNo = builder.splitOpeNo;
		this.joinOpeNo = builder.joinOpeNo;
		this.mergeOpeNo = builder.mergeOpeNo;
		this.executedFlag = builder.executedFlag;
		this.executedTime = builder.executedTime;
		this.updateTime = builder.updateTime;
		this.branchId = builder.branchId;
	}

	
	public String getLotFamilyId() {
		return lotFamilyId;
	}



	public String getErfId() {
		return erfId;
	}



	public String getErfSplitId() {
		return erfSplitId;
	}



	public String getOriginalMainPDId() {
		return originalMainPDId;
	}



	public String getOriginalOpeNo() {
		return originalOpeNo;
	}



	public String getSplitMainPDId() {
		return splitMainPDId;
	}



	public String getSplitOpeNo() {
		return splitOpeNo;
	}



	public String getJoinOpeNo() {
		return joinOpeNo;
	}



	public String getMergeOpeNo() {
		return mergeOpeNo;
	}



	public int getExecutedFlag() {
		return executedFlag;
	}



	public Date getExecutedTime() {
		return executedTime;
	}



	public Date getUpdateTime() {
		return updateTime;
	}
	


	public String getBranchId() {
		return branchId;
	}



	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("lotFamilyId",lotFamilyId)
				.append("erfId",erfId)
				.append("erfSplitId",erfSplitId)
				.append("originalMainPDId",originalMainPDId)
				.append("originalOpeNo",originalOpeNo)
				.append("splitMainPDId",splitMainPDId)
				.append("splitOpeNo",splitOpeNo)
				.append("joinOpeNo",joinOpeNo)
				.append("mergeOpeNo",mergeOpeNo)
				.append("executedFlag",executedFlag)
				.append("executedTime",executedTime)
				.append("updateTime",updateTime)
				.append("branchId",branchId)
				.toString();
	}

	/**
	 * Compares split operation numbers as plain strings, character by character: "10" sorts before
	 * "9" because '1' is less than '9'. A null splitOpeNo on either side throws
	 * NullPointerException, so splitOpeNo must be set before sorting.
	 */
	@Override
	public int compareTo(SerSiViewExperimentPSM o) {
		return this.splitOpeNo.compareTo(o.splitOpeNo);
	}
	
	
	/**
	 * Not serializable itself; only the built record is. Fields left unset end up null, or 0 for
	 * executedFlag.
	 */
	public static class Builder{

		private String lotFamilyId;
		private String erfId;
		private String erfSplitId;
		private String originalMainPDId;
		private String originalOpeNo;
		private String splitMainPDId;
		private String splitOpeNo;
		private String joinOpeNo;
		private String mergeOpeNo;
		private int executedFlag;
		private Date executedTime;
		private Date updateTime;
		private String branchId;
		
		
		
		
		public Builder() {
		}

		public Builder lotFamilyId(String value){
			this.lotFamilyId = value;
			return this;
		}
		
		
		public Builder erfId(String value){
			this.erfId = value;
			return this;
		}
		
		public Builder erfSplitId(String value){
			this.erfSplitId = value;
			return this;
		}

		public Builder originalMainPDId(String value){
			this.originalMainPDId = value;
			return this;
		}

		public Builder originalOpeNo(String value){
			this.originalOpeNo = value;
			return this;
		}
		public Builder splitMainPDId(String value){
			this.splitMainPDId = value;
			return this;
		}
		public Builder splitOpeNo(String value){
			this.splitOpeNo = value;
			return this;
		}
		public Builder joinOpeNo(String value){
			this.joinOpeNo = value;
			return this;
		}
		public Builder mergeOpeNo(String value){
			this.mergeOpeNo = value;
			return this;
		}
		public Builder executedFlag(int value){
			this.executedFlag = value;
			return this;
		}
		public Builder executedTime(Date value){
			this.executedTime = value;
			return this;
		}
		public Builder updateTime(Date value){
			this.updateTime = value;
			return this;
		}
		public Builder branchId(String value){
			this.branchId = value;
			return this;
		}
		
		
		
		
		/**
		 * Each call makes a fresh record from the current values, so one builder can produce
		 * several records that differ only in the fields changed between calls.
		 */
		public SerSiViewExperimentPSM build(){
			return new SerSiViewExperimentPSM(this);
		}

	}
}
