/*
 * Unchecked exception carrying the objects a batch release check reported, each as an identifier
 * with its list info. The message lists them through Item.toString.
 */
package com.jalderia.ems.mux;

import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects to be changed are held by a batch release request of the SiView SM.
 */
public class MuxBatchRegistrationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final List<Item> batchItems;

	public MuxBatchRegistrationException(List<Item> batchItems) {
		super("SiView SM batch registration check failed: " + batchItems);
		// The list is copied, so the caller may change or reuse its own list after the throw.
		this.batchItems = new ArrayList<Item>(batchItems);
	}

	public Iterable<Item> getBatchItems() {
		return batchItems;
	}

	/**
	 * Serializable because the exception is, and its items are serialized with it.
	 */
	public static class Item implements Serializable {
		private static final long serialVersionUID = 1L;

		private final ObjectIdentifier_struct objectIdentifier;
		private final String listInfo;

		public Item(ObjectIdentifier_struct objectIdentifier, String listInfo) {
			this.objectIdentifier = objectIdentifier;
			this.listInfo = listInfo;
		}

		public ObjectIdentifier_struct getObjectIdentifier() {
			return objectIdentifier;
		}

		public String getListInfo() {
			return listInfo;
		}

		@Override
		public String toString() {
			// Prints as identifier: listInfo, and a null identifier shows as null.
			return Mux.toString(objectIdentifier) + ": " + listInfo;
		}
	}
}
