/*
 * Unchecked exception holding one item per consistency check result: the object identifier, its
 * message and its parameter info. The exception message lists all items.
 */
package com.jalderia.ems.mux;

import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The SiView SM consistency check found violations.
 */
public class MuxConsistencyCheckException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<Item> checkItems;

	public MuxConsistencyCheckException(List<Item> checkItems) {
		super("SiView SM consistency check failed: " + checkItems);
		// Copied, so later changes to the caller's list do not show in getCheckItems.
		this.checkItems = new ArrayList<Item>(checkItems);
	}

	public Iterable<Item> getCheckItems() {
		return checkItems;
	}

	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		private final ObjectIdentifier_struct objectIdentifier;
		private final String message;
		private final List<String> parameterInfo;

		public Item(ObjectIdentifier_struct objectIdentifier, String message, String[] parameterInfo) {
			this.objectIdentifier = objectIdentifier;
			this.message = message;
			// A null array becomes an empty list and any other array is copied, so the item always
			// has a list and later writes to the array do not reach it.
			this.parameterInfo = parameterInfo == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(parameterInfo));
		}

		public ObjectIdentifier_struct getObjectIdentifier() {
			return objectIdentifier;
		}

		public String getMessage() {
			return message;
		}

		public Iterable<String> getParameterInfo() {
			return parameterInfo;
		}

		@Override
		public String toString() {
			// With message X and parameters a and b, this prints as identifier: X [a, b]; no
			// parameters print as [].
			return Mux.toString(objectIdentifier) + ": " + message + " " + parameterInfo;
		}
	}
}
