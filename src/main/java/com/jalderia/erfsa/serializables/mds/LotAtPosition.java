/*
 * Holds one lot's position as four strings: lot id, main PD id, operation number and PD id. It can
 * be built with the four-argument constructor or through the nested Builder. Only the PD id can be
 * changed after construction.
 */
package com.jalderia.erfsa.serializables.mds;

import java.io.Serializable;

public class LotAtPosition implements Serializable {
	private static final long		serialVersionUID	= 8604581952093076642L;
	private String					lotid				= null;
	private String					mainPDid			= null;
	private String					opeNo				= null;
	private String					pdid				= null;

	public LotAtPosition(String lotid, String mainPDid, String opeNo, String pdid) {
		this.lotid = lotid;
		this.mainPDid = mainPDid;
		this.opeNo = opeNo;
		this.pdid = pdid;
	}

	/**
	 * Used only by Builder.build(), which copies the builder's four fields. Any field never set on
	 * the builder stays null here.
	 */
	private LotAtPosition(Builder builder) {
		this.lotid = builder.lotid;
		this.mainPDid = builder.mainPDid;
		this.opeNo = builder.opeNo;
		this.pdid = builder.pdid;
	}
	
	public String getLotid() {
		return lotid;
	}

	public String getMainPDid() {
		return mainPDid;
	}

	public String getOpeNo() {
		return opeNo;
	}

	@Override
	public String toString() {
		// Joins the class name and the four fields with colons, for example "{LotAtPosition
		// L1:M1:100:P1}". A null field prints as the text "null".
		StringBuffer buf = new StringBuffer();
		buf.append("{");
		buf.append(this.getClass().getSimpleName());
		buf.append(" ");
		buf.append(this.lotid);
		buf.append(":");
		buf.append(this.mainPDid);
		buf.append(":");
		buf.append(this.opeNo);
		buf.append(":");
		buf.append(this.pdid);
		buf.append("}");
		return buf.toString();
	}

	public String getPdid() {
		return pdid;
	}

	/**
	 * The only setter, so the PD id is the only field that can change after construction.
	 */
	public void setPdid(String pdid) {
		this.pdid = pdid;
	}
	
	/**
	 * Builder for LotAtPosition
	 */
	public static class Builder {
		private String lotid;
		private String mainPDid;
		private String opeNo;
		private String pdid;
		
		public Builder lotid(String value) {
			this.lotid = value;
			return this;
		}
		
		public Builder mainPDid(String value) {
			this.mainPDid = value;
			return this;
		}
		
		public Builder opeNo(String value) {
			this.opeNo = value;
			return this;
		}
		
		public Builder pdid(String value) {
			this.pdid = value;
			return this;
		}
		
		/**
		 * Each call makes a new instance from the builder's current values, so one builder can
		 * produce several objects.
		 */
		public LotAtPosition build() {
			return new LotAtPosition(this);
		}
	}
}
