/*
 * Builds RESULT by putting the text under ENTRIES in place of each occurrence of the fixed marker
 * in the text under TEMPLATEENTRIES, so both keys must be bound first; without the marker RESULT
 * equals the template.
 */
package com.jalderia.ems.client.util;

import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;

import java.util.Map;

public class ReplaceTask extends CancelableTask implements UserRoleConstants {
	
	public ReplaceTask() {
		super(true, false, false);
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding)throws Exception {
        
		String res = (binding.get("TEMPLATEENTRIES")).toString();
		res = res.replace("{<<  r e p l a c e  with performed CSV  >>}", (binding.get("ENTRIES")).toString());
		binding.put("RESULT", res);
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
