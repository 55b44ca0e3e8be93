/*
 * Handles UI update events in the base rule first. Then, only for the initialization event and
 * only when a plug-in is attached, it publishes the operating-system login name in upper case
 * under the key GUI.Key.User. Entry to and exit from each call are logged at info level.
 */
package com.jalderia.erfsa.client.gui.rule;

import com.jalderia.fabgui.webgui.data.Selector;
import com.jalderia.fabgui.webgui.gui.update.InitUpdateData;
import com.jalderia.fabgui.webgui.plugin.UIException;
import com.jalderia.fabgui.webgui.plugin.UIPlugInInterface;
import com.jalderia.fabgui.webgui.plugin.UIRule;
import com.jalderia.fabgui.webgui.plugin.UIUpdateData;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JavaUserRule extends UIRule {



	public JavaUserRule(Selector theSelector) {
		super(theSelector);
	}


	@Override
	public synchronized void updateData(UIUpdateData theEvent) throws UIException {	
		logger.info("updateData(" + theEvent + ")");

		super.updateData(theEvent);

		UIPlugInInterface thePlugIn = getUIPlugIn();
		if (thePlugIn != null) {
			if (theEvent instanceof InitUpdateData) {
				logger.debug("event = InitUpdateData");
				try {
					// If user.name is unset, the null value makes toUpperCase throw; the catch
					// logs that at debug level and the key is simply not set.
					String theUser = System.getProperty("user.name");
					theUser = theUser.toUpperCase();
					logger.debug("User found: " + theUser);
					thePlugIn.setData("GUI.Key.User", theUser);
				} catch (Exception ex) {
					logger.debug("User request fails: ", ex);
				}
			}
		}

		logger.info("updateDataEnd" + '(' + theEvent + ')');
	}




	private Logger logger = LoggerFactory.getLogger(JavaUserRule.class);

}
