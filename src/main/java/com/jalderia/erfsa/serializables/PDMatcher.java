/*
 * Serializable value keyed on four strings: main PD name, PD name, module name and operation
 * number. Instances are made through the nested builder, whose setters return the builder so calls
 * chain before build copies the four fields. Any field the builder never set stays null. equals
 * and hashCode use the same four fields, so matchers work as set or map keys.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PDMatcher implements Serializable{

	private static final long serialVersionUID = 2006835390318936203L;

	private String mainPDName;

	private String pdName;

	private String moduleName;

	private String opeNo;

	public PDMatcher(PDMatcherBuilder builder) {
		this.mainPDName = builder.mainPDName;
		this.pdName = builder.pdName;
		this.moduleName = builder.moduleName;
		this.opeNo = builder.opeNo;
	}

	public String getMainPDName() {
		return mainPDName;
	}

	public String getPdName() {
		return pdName;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getOpeNo() {
		return opeNo;
	}

	@Override
	public String toString() {
		// SIMPLE_STYLE prints only the values, without field names, in the order main PD, module,
		// PD, operation number.
		return new ToStringBuilder(this, ToStringStyle.SIMPLE_STYLE).append(this.mainPDName)
				.append(this.moduleName).append(this.pdName).append(this.opeNo).toString();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		// Requires an exact class match rather than instanceof, so an instance of a subclass never
		// equals a PDMatcher.
		if (o.getClass() != getClass()) {
			return false;
		}

		if (o == this) {
			return true;
		}

		final PDMatcher matcher = (PDMatcher) o;

		// EqualsBuilder treats two nulls as equal, so two matchers that both left a field unset
		// still compare equal on that field.
		return new EqualsBuilder().append(this.mainPDName, matcher.mainPDName).append(this.moduleName,
				matcher.moduleName).append(this.pdName, matcher.pdName).append(this.opeNo, matcher.opeNo).isEquals();
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal matchers always share a hash.
		return new HashCodeBuilder().append(this.mainPDName).append(this.moduleName).append(this.pdName)
				.append(this.opeNo).hashCode();
	}

	public static class PDMatcherBuilder {
		private String mainPDName;

		private String pdName;

		private String moduleName;

		private String opeNo;

		public PDMatcherBuilder setMainPDName(String mainPDName) {
			this.mainPDName = mainPDName;
			return this;
		}

		public PDMatcherBuilder setPdName(String pdName) {
			this.pdName = pdName;
			return this;
		}

		public PDMatcherBuilder setModuleName(String moduleName) {
			this.moduleName = moduleName;
			return this;
		}

		public PDMatcherBuilder setOpeNo(String opeNo) {
			this.opeNo = opeNo;
			return this;
		}

		/**
		 * Each call makes a new matcher from the builder's current values, so one builder can
		 * produce several matchers.
		 */
		public PDMatcher build() {
			return new PDMatcher(this);
		}
	}
}
