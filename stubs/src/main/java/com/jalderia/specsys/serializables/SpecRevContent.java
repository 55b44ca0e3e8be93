// Stand-in for the spec system's unsaved spec content (maker's SpecSys, not available): the content
// of a spec of one type with the contents of its sub-specs, for a preview.
package com.jalderia.specsys.serializables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecRevContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String specType;
	private final byte[] content;
	private final List<SpecRevContent> subSpecContents = new ArrayList<SpecRevContent>();

	public SpecRevContent(String specType, byte[] content) {
		this.specType = specType;
		this.content = content;
	}

	public void addSubSpecContents(SpecRevContent subSpec) {
		subSpecContents.add(subSpec);
	}

	public String getSpecType() {
		return specType;
	}

	public byte[] getContent() {
		return content;
	}

	public List<SpecRevContent> getSubSpecContents() {
		return subSpecContents;
	}
}
