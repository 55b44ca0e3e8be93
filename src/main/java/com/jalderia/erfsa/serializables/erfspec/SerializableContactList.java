package com.jalderia.erfsa.serializables.erfspec;

import java.io.Serializable;
import java.util.Vector;

/**
 * Serializable container class for contact list. The vector in a class,
 * not just a pure vector is improved against old code.
 * 
 * 
 */

public class SerializableContactList implements Serializable {
	private static final long serialVersionUID = -8258603028353693201L;

	private Vector<SerializableContact> contacts = new Vector<SerializableContact>();
	private Vector<Integer> idx4Delete = new Vector<Integer>();

	public SerializableContactList() {
		;
	}

	public SerializableContactList(SerializableContactList rhs) {
		// Copies both vectors from the source, so edits to either list do not affect the other.
		contacts = new Vector<SerializableContact>(rhs.contacts);
		idx4Delete = new Vector<Integer>(rhs.idx4Delete);
	}

	public boolean equals(Object rhs) {
		// Casts without a type check; a non-list argument throws ClassCastException.
		SerializableContactList x = (SerializableContactList) rhs;
		if (!this.contacts.equals(x.contacts))
			return false;
		if (!this.idx4Delete.equals(x.idx4Delete))
			return false;
		return true;
	}

	public void addContact(SerializableContact o) {
		contacts.add(o);
	}
	
	/**
	 * Records a contact id to delete; setSavedOk clears these after a successful save.
	 */
	public void addContactToDel(int id) {
		idx4Delete.add(id);
	}

	public int getContactCount() {
		return contacts.size();
	}
	
	public int getContactToDelCount() {
		return idx4Delete.size();
	}

	public int getContactToDel(int i) {
		return idx4Delete.get(i).intValue();
	}

	public SerializableContact getContact(int i) {
		return contacts.get(i);
	}
	
	public void setSavedOk() {
		this.idx4Delete.clear();
	}
	
}
