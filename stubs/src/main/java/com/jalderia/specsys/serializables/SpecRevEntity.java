// Stand-in for the spec system's revision list entry (maker's SpecSys, not available): a spec
// revision with its revision state and further elements by name (e.g. SPECTYPE).
package com.jalderia.specsys.serializables;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SpecRevEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String specId;
	private final String specRev;
	private final String specState;
	private final Map<String, String> elements;

	/**
	 * @param specState the name of the revision's state
	 * @param elements  further elements by name
	 */
	public SpecRevEntity(String specId, String specRev, String specState, Map<String, String> elements) {
		this.specId = specId;
		this.specRev = specRev;
		this.specState = specState;
		this.elements = new HashMap<String, String>(elements);
	}

	public String getSpecId() {
		return specId;
	}

	public String getSpecRev() {
		return specRev;
	}

	public String getSpecState() {
		return specState;
	}

	public String getElement(String name) {
		return elements.get(name);
	}
}
