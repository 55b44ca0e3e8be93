package com.jalderia.erfsa.client.gui.tasks;

/**
 * What the user answered in an error confirmation dialog, with the comment given.
 */
public class ConfirmationResult {

	public enum Result {
		Confirmed, Rejected
	}

	private final Result result;
	private final String comment;

	/**
	 * Immutable once built. Nothing here checks either value for null.
	 */
	public ConfirmationResult(Result result, String comment) {
		this.result = result;
		this.comment = comment;
	}

	public Result getResult() {
		return result;
	}

	public String getComment() {
		return comment;
	}
}
