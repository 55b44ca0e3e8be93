/*
 * Unchecked exception holding one text per failed main DI result. MuxResult builds each text with
 * the object identifier in front, and the exception message lists all texts.
 */
package com.jalderia.ems.mux;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The main DI (dependency injection) consistency check of the SiView SM failed.
 */
public class MuxMainDICheckConsistencyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<Item> diItems;

	public MuxMainDICheckConsistencyException(List<Item> diItems) {
		super("SiView SM main DI consistency check failed: " + diItems);
		// Copied, so the caller may change its list after the throw.
		this.diItems = new ArrayList<Item>(diItems);
	}

	public Iterable<Item> getDIItems() {
		return diItems;
	}

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		private final String resultInfo;

		public Item(String resultInfo) {
			this.resultInfo = resultInfo;
		}

		public String getResultInfo() {
			return resultInfo;
		}

		@Override
		public String toString() {
			// The text is returned as is, so the message shows just the texts between brackets.
			return resultInfo;
		}
	}
}
