package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Rework limit of an operation: how often a lot may be reworked there, per class ("Default" unless another is given).
 */
public class ReworkCount implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Set only through setOperation after construction; toString leaves it out.
	 */
	private AbstractPDOperation operation;
	private String svClass;
	private int limit;

	public ReworkCount(final String svClass, final int limit) {
		super();
		// A null class becomes "Default", so getSVClass never returns null. The limit is kept as
		// given, unchecked.
		this.svClass = svClass == null ? "Default" : svClass;
		this.limit = limit;
	}

	public void setOperation(final AbstractPDOperation operation) {
		this.operation = operation;
	}

	public String getSVClass() {
		return svClass;
	}

	public int getLimit() {
		return limit;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("SVClass", svClass)
				.append("limit", limit)
				.toString();
	}
}
