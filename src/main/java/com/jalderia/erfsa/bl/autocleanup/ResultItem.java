package com.jalderia.erfsa.bl.autocleanup;

import java.io.Serializable;

/**
 * Outcome of one SM object in an auto-cleanup execution or recovery (created by the cleanup
 * scripts): Info means the object was handled, Error and Fatal that it failed.
 */
public class ResultItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Declared in rising severity, so compareTo ranks Info below Error below Fatal.
	 */
	public enum Severity {
		Info,
		Error,
		Fatal
	}

	private final Severity severity;

	private final String message;

	public ResultItem(Severity severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		// Severity first, for example "Error: " followed by the message.
		return severity + ": " + message;
	}
}
