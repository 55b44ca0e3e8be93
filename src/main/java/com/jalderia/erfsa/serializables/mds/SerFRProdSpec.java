/*
 * Holds four string values from a product spec record: an id, a main PD id, a state and a product
 * group. Callers fill a Builder through chained setters and then call build, which hands the
 * builder to the private constructor; the constructor copies the values into an instance that has
 * getters only.
 */
package com.jalderia.erfsa.serializables.mds;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SerFRProdSpec {

	private String prodSpecId;
	private String mainPDId;
	private String state;
	private String prodGrp;
	
	/**
	 * Private, so instances come only from Builder.build; the values are copied once, and no
	 * method of this class changes them later.
	 */
	private SerFRProdSpec(Builder builder) {
		this.prodSpecId = builder.prodSpecId;
		this.mainPDId = builder.mainPDId;
		this.state = builder.state;
		this.prodGrp = builder.prodGrp;
	}

	public String getProdSpecId() {
		return prodSpecId;
	}

	public String getMainPDId() {
		return mainPDId;
	}

	public String getState() {
		return state;
	}

	public String getProdGrp() {
		return prodGrp;
	}
	
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("prodSpecId", prodSpecId)
				.append("mainPDId", mainPDId)
				.append("state", state)
				.append("prodGrp", prodGrp)
				.toString();
	}
		
	public static class Builder {
		
		private String prodSpecId;
		private String mainPDId;
		private String state;
		private String prodGrp;
		
		public Builder() {
			// Empty
		}
		
		public Builder prodSpecId(String prodSpecId) {
			this.prodSpecId = prodSpecId;
			return this;
		}
		
		public Builder mainPDId(String mainPDId) {
			this.mainPDId = mainPDId;
			return this;
		}
		
		public Builder state(String state) {
			this.state = state;
			return this;
		}
		
		public Builder prodGrp(String prodGrp) {
			this.prodGrp = prodGrp;
			return this;
		}
		
		/**
		 * Each call returns a new instance, so one builder can be reused; a field that was never
		 * set stays null.
		 */
		public SerFRProdSpec build() {
			return new SerFRProdSpec(this);
		}
		
	}
	
}
