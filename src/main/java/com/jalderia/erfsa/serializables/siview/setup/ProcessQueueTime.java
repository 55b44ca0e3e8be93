/*
 * Describes a queue-time rule attached to a process operation. It holds the owning operation, a
 * target operation number, class and object IDs and an integer duration. It also holds the action
 * to take, with its reason code, action operation number, rework ID, timing, message ID and a
 * custom field. All string fields start empty except the class, which defaults to Default, and the
 * duration starts at zero. The setters store values as given, and toString lists every field,
 * including the operation.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ProcessQueueTime implements Serializable {
	private static final long serialVersionUID = 7450249741079875344L;

	/**
	 * Link to the operation this rule belongs to; null until setOperation is called.
	 */
	private AbstractPDOperation operation;
	private String targetOperationNumber;
	private String SVClass;
	private String objectID;
	/**
	 * Held as an int with no unit conversion, unlike ProcessLagTime, which stores milliseconds.
	 */
	private int duration;
	private String action;
	private String reasonCode;
	private String actionOperationNumber;
	private String reworkID;
	private String timing;
	private String messageID;
	private String customField;

	public ProcessQueueTime() {
		super();
		operation = null;
		SVClass = "Default";
		objectID = "";
		targetOperationNumber = "";
		duration = 0;
		action = "";
		reasonCode = "";
		actionOperationNumber = "";
		reworkID = "";
		timing = "";
		messageID = "";
		customField = "";
	}

	/**
	 * Runs the defaults first, then replaces the Default class with the given one through
	 * setSVClass.
	 */
	public ProcessQueueTime(final String ctxClass) {
		this();
		setSVClass(ctxClass);
	}

	public AbstractPDOperation getOperation() {
		return operation;
	}

	public void setOperation(final AbstractPDOperation operation) {
		this.operation = operation;
	}

	public String getTargetOperationNumber() {
		return targetOperationNumber;
	}

	public void setTargetOperationNumber(final String targetOperationNumber) {
		this.targetOperationNumber = targetOperationNumber;
	}

	public String getSVClass() {
		return SVClass;
	}

	public void setSVClass(final String sVClass) {
		SVClass = sVClass;
	}

	public String getObjectID() {
		return objectID;
	}

	public void setObjectID(final String objectID) {
		this.objectID = objectID;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(final int duration) {
		this.duration = duration;
	}

	public String getAction() {
		return action;
	}

	public void setAction(final String action) {
		this.action = action;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(final String reasonCode) {
		this.reasonCode = reasonCode;
	}

	public String getActionOperationNumber() {
		return actionOperationNumber;
	}

	public void setActionOperationNumber(final String actionOperationNumber) {
		this.actionOperationNumber = actionOperationNumber;
	}

	public String getReworkID() {
		return reworkID;
	}

	public void setReworkID(final String reworkID) {
		this.reworkID = reworkID;
	}

	public String getTiming() {
		return timing;
	}

	public void setTiming(final String timing) {
		this.timing = timing;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(final String messageID) {
		this.messageID = messageID;
	}

	public String getCustomField() {
		return customField;
	}

	public void setCustomField(final String customField) {
		this.customField = customField;
	}

	@Override
	public String toString() {
		// Appends the whole operation object, so that operation's toString output is included in
		// this one.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("operation", operation)
				.append("SVClass", SVClass)
				.append("objectID", objectID)
				.append("targetOperationNumber", targetOperationNumber)
				.append("duration", duration)
				.append("action", action)
				.append("reasonCode", reasonCode)
				.append("actionOperationNumber", actionOperationNumber)
				.append("reworkID", reworkID)
				.append("timing", timing)
				.append("messageID", messageID)
				.append("customField", customField)
				.toString();
	}
}
