/*
 * Loads the whole text file named by TEMPLATEFILENAME into a builder bound under TEMPLATEENTRIES,
 * reading it in chunks of 80 chars.
 */
package com.jalderia.ems.client.util;

import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;

import java.io.FileReader;
import java.util.Arrays;
import java.util.Map;

public class ReadTemplateTask extends CancelableTask implements UserRoleConstants {
	
	public ReadTemplateTask() {
		super(true, false, false);
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding)throws Exception {

		String filename = (String) binding.get("TEMPLATEFILENAME");
		FileReader reader = null;
		char[] cbuf = null;
		int length = 80;
		int res = length;
        try {
        	reader = new FileReader(filename);
            StringBuilder strBuilder = new StringBuilder();
            binding.put("TEMPLATEENTRIES", strBuilder);
            // The loop goes on only while a read fills all 80 chars; reads of 80, 80 and 10 keep
            // 170 chars and stop, while 80, 80 and then -1 at end of file keep 160.
            while(res >= length	) {
            	cbuf = new char[res];
                res = reader.read(cbuf, 0, res);
                if(res < length) {
                	// last chunk; nothing left when the end was already reached
                	if(res > 0)
                		strBuilder.append(Arrays.copyOfRange(cbuf, 0, res));
                }
                else
                	strBuilder.append(cbuf);
            }
		} finally {
			if (reader != null)
				reader.close();
		}
	}

	@Override
	public boolean isRepeatable() {
		return true;
	}
}
