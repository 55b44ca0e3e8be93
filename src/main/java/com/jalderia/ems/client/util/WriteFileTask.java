/*
 * Writes the string bound to RESULT into the file named by TEMPLATEFILENAME, the same key the
 * template is read from, so the template file is replaced by the finished text. FileWriter
 * truncates an existing file and uses the platform default charset.
 */
package com.jalderia.ems.client.util;

import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;

import java.io.FileWriter;
import java.util.Map;

public class WriteFileTask extends CancelableTask implements UserRoleConstants {

	public WriteFileTask() {
		super(true, false, false);
		setInitialized(true);
	}

	@Override
	protected void onExecute(Map<String, Object> binding)throws Exception {
		String filename = (String) binding.get("TEMPLATEFILENAME");
		FileWriter writer = null;
        try {	            
        	writer = new FileWriter(filename);
        	writer.write((String) binding.get("RESULT"));
        	writer.flush();
		} finally {
			if (writer != null)
				writer.close();
		}
	}
	
	@Override
	public boolean isRepeatable() {
		return true;
	}
}
