// Stand-in for the spec system's approval history list (maker's SpecSys, not available): one
// positional entry per history row: 0 spec id, 1 revision, 2 revision state, 3 task (approval
// state), 4 user, 5 date, 6 groups, 7 comment.
package com.jalderia.specsys.serializables;

import java.util.List;
import java.util.Vector;

public class VecSpecApprovalHistory extends Vector<List<Object>> {

	private static final long serialVersionUID = 1L;

	public List<Object> getListEntry(int i) {
		return get(i);
	}
}
