/*
 * Holds a report's spec id, spec revision, name, requestor id and creation time, which are set
 * once through the nested Builder and afterwards only read through getters. Each Builder setter
 * stores one value and returns the same builder, so calls can be chained. build() hands the
 * builder to the private constructor, which copies its five fields; any field never set stays
 * null.
 */
package com.jalderia.erfsa.bl.report;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ErfReport implements Serializable {
	
	private static final long serialVersionUID = -2810617577743120793L;
	private String specId;
	private String specRev;
	private String name;
	private String requestorId;
	private Date creationTS;
	/**
	 * Private, so instances come only from Builder.build(); setter calls made on the builder
	 * afterwards do not change a report already built.
	 */
	private ErfReport(Builder builder) {
		this.specId = builder.specId;
		this.specRev = builder.specRev;
		this.name = builder.name;
		this.requestorId = builder.requestorId;
		this.creationTS = builder.creationTS;
	}
	
	public String getSpecId() {
		return specId;
	}
	
	public String getSpecRev() {
		return specRev;
	}
	
	public String getName() {
		return name;
	}
	public String getrequestorId() {
		return requestorId;
	}
	
	public Date getCreationTS() {
		return creationTS;
	}
	
		
	@Override
	public String toString() {
		// Renders as ErfReport[specId=...,specRev=...,...] in commons-lang short-prefix style,
		// with null fields printed as <null>.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("specId",specId)
		.append("specRev",specRev)
		.append("name",name)
		.append("requestorId",requestorId)
		.append("creationTS",creationTS)
		.toString();
	}

	public static class Builder {
		private String specId;
		private String specRev;
		private String name;
		private String requestorId;
		private Date creationTS;
		
		public Builder() {
			// do nothing
		}
		
		public Builder specId(String value) {
			this.specId = value;
			return this;
		}
		
		public Builder specRev(String value) {
			this.specRev = value;
			return this;
		}

		public Builder name(String value) {
			this.name = value;
			return this;
		}

		public Builder requestorId(String value) {
			this.requestorId = value;
			return this;
		}
		
		public Builder creationTS(Date value) {
			this.creationTS = value;
			return this;
		}
		
		public ErfReport build() {
			return new ErfReport(this);
		}
				
	}

}
