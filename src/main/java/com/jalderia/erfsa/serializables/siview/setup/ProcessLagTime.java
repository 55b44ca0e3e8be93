/*
 * Describes a lag time attached to a process operation: the owning operation, a class name that
 * defaults to Default, an object ID and a duration. The duration is kept in milliseconds. It can
 * be read or written in whole minutes, with rounding on read.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProcessLagTime implements Serializable {
	private static final long serialVersionUID = 8652323137934226410L;

	private AbstractPDOperation operation;
	private String svClass;
	private String objectID;
	private long duration;  // milliseconds

	public ProcessLagTime() {
		super();
		operation = null;
		svClass = "Default";
		objectID = "";
		duration = 0;
	}

	public ProcessLagTime(final String svclass) {
		this();
		this.svClass = svclass;
	}
	/**
	 * The duration here is in milliseconds, not minutes.
	 */
	public ProcessLagTime(final long duration) {
		this();
		this.duration = duration;
	}

	public AbstractPDOperation getOperation() {
		return operation;
	}

	public void setOperation(final AbstractPDOperation operation) {
		this.operation = operation;
	}


	public String getSVClass() {
		return svClass;
	}

	public void setSVClass(final String svClass) {
		this.svClass = svClass;
	}
	public String getObjectID() {
		return objectID;
	}
	public void setObjectID(final String objectID) {
		this.objectID = objectID;
	}
	public long getDurationMilliSeconds() {
		return duration;
	}
	/**
	 * @return returns the rounded value.
	 */
	public int getDurationMinutes() {
		// Rounds to the nearest minute: 90000 ms is 1.5 minutes and becomes 2, while 89999 ms
		// becomes 1.
		return (int) Math.round((duration/(1.0*60*1000)));
	}
	public void setDurationMilliSeconds(final long duration) {
		this.duration = duration;
	}
	public void setDurationMinutes(final int x) {
		// 5 minutes gives 300000 ms; the trailing L makes the final multiplication long.
		this.duration = x*60*1000L;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("operation", operation)
				.append("SVClass", svClass)
				.append("objectID", objectID)
				.append("duration", duration)
				.toString();
	}
}
