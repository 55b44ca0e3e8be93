// Stand-in for the spec system's revision-state entity (maker's SpecSys, not available): one
// revision state with the id of the application that owns it.
package com.jalderia.specsys.entities;

import java.io.Serializable;

public class SpecRevState implements Serializable {

	private static final long serialVersionUID = 1L;

	private final int id;
	private final String name;
	private final int owningAppId;

	public SpecRevState(int id, String name, int owningAppId) {
		this.id = id;
		this.name = name;
		this.owningAppId = owningAppId;
	}

	public String getName() {
		return name;
	}

	public int getOwningAppId() {
		return owningAppId;
	}

	@Override
	public String toString() {
		return id + " " + name;
	}
}
