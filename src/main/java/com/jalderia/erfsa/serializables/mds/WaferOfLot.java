/*
 * Values are gathered in the nested Builder through chained calls and copied once by the private
 * constructor. The result is a getter-only object whose toString lists all seven fields in
 * short-prefix style.
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
* Represents a single wafer but with redundant lot information added to it.
* Instances are created through the {@link Builder}.
*
*/
public class WaferOfLot implements Serializable {

  /**
   * A fixed version id that is checked on deserialization; a stream written with a different id is
   * rejected with InvalidClassException.
   */
  private static final long serialVersionUID = -2837630689527038743L;
  
	private String lotId;
	private String lotState;
	private String lotType;
	private String lotMainPD;
	private String lotOpeNo;
	private String waferId;
	private String waferAliasName;
	
	/**
	 * Reachable only from Builder.build; it reads the builder's private fields directly, which
	 * Java allows for a nested class.
	 */
	private WaferOfLot(Builder builder)	{
		this.lotId = builder.lotId;
		this.lotState = builder.lotState;
		this.lotType = builder.lotType;
		this.lotMainPD = builder.lotMainPD;
		this.lotOpeNo = builder.lotOpeNo;
		this.waferId = builder.waferId;
		this.waferAliasName = builder.waferAliasName;
	}
	
	public String getLotId() {
		return lotId;
	}

	public String getLotState() {
		return lotState;
	}

	public String getLotType() {
		return lotType;
	}

	public String getLotMainPD() {
		return lotMainPD;
	}

	public String getLotOpeNo() {
		return lotOpeNo;
	}

	public String getWaferId() {
		return waferId;
	}

	public String getWaferAliasName() {
		return waferAliasName;
	}

	@Override
	public String toString()
	{
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
			.append("lotId", this.lotId)
			.append("lotState", this.lotState)
			.append("lotType", this.lotType)
			.append("lotMainPD", this.lotMainPD)
			.append("lotOpeNo", this.lotOpeNo)
			.append("waferId", this.waferId)
			.append("waferAliasName", this.waferAliasName)
			.toString();
	}

	/**
	 * Every setter returns the same builder, so calls can be chained in any order; a field left
	 * unset becomes null in the built wafer.
	 */
	public static class Builder {
		
		private String lotId;
		private String lotState;
		private String lotType;
		private String lotMainPD;
		private String lotOpeNo;
		private String waferId;
		private String waferAliasName;
		
		public Builder()	{
			// Empty
		}
		
		public Builder lotId(String lotId) {
			this.lotId = lotId;
			return this;
		}
		
		public Builder lotState(String lotState) {
			this.lotState = lotState;
			return this;
		}
		
		public Builder lotType(String lotType) {
			this.lotType = lotType;
			return this;
		}
		
		public Builder lotMainPD(String lotMainPD) {
			this.lotMainPD = lotMainPD;
			return this;
		}
		
		public Builder lotOpeNo(String lotOpeNo) {
			this.lotOpeNo = lotOpeNo;
			return this;
		}
		
		public Builder waferId(String waferId) {
			this.waferId = waferId;
			return this;
		}
		
		public Builder waferAliasName(String waferAliasName) {
			this.waferAliasName = waferAliasName;
			return this;
		}
		
		/**
		 * Returns a new WaferOfLot on each call, using the builder's values at that moment; setter
		 * calls made afterwards do not change wafers already built.
		 */
		public WaferOfLot build() {
			return new WaferOfLot(this);
		}
		 
	}
	
}
