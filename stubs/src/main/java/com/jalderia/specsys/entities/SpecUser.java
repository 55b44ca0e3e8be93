// Stand-in for the spec system's user entity (maker's SpecSys, not available): a user known to
// the spec system.
package com.jalderia.specsys.entities;

import java.io.Serializable;

public class SpecUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String userId;

	public SpecUser(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		return "SpecUser[" + userId + "]";
	}
}
