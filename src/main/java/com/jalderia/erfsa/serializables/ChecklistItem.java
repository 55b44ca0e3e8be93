package com.jalderia.erfsa.serializables;

import java.io.Serializable;

/**
 * One cell of a module checklist: its text and whether it is shown in bold (e.g. a heading).
 */
public class ChecklistItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String content;
	/**
	 * False unless setBold is called; only the flag can change after construction.
	 */
	private boolean bold;

	public ChecklistItem(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	@Override
	public String toString() {
		// Just the content, null if the item was built with null.
		return content;
	}
}
