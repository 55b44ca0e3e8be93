// Stand-in for the spec system's revision list (maker's SpecSys, not available).
package com.jalderia.specsys.serializables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecListEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<SpecRevEntity> entries;

	public SpecListEntity(List<SpecRevEntity> entries) {
		this.entries = new ArrayList<SpecRevEntity>(entries);
	}

	public int getSpecRevEntriesCount() {
		return entries.size();
	}

	public SpecRevEntity getSpecRevEntity(int i) {
		return entries.get(i);
	}
}
