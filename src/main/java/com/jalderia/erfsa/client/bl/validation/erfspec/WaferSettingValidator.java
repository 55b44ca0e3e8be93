/*
 * When the configuration enables wafer-setting checks, asks the spec to check its own wafer
 * setting. It logs the returned text at debug level and records that text as an error unless it is
 * empty.
 */
package com.jalderia.erfsa.client.bl.validation.erfspec;

import com.jalderia.erfsa.client.bl.validation.AbstractErfSpecValidator;

import org.omg.CORBA.WStringValueHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WaferSettingValidator extends AbstractErfSpecValidator {

	private static final String LOG_FUNC = "checkErfWaferSetting Result: ";
	private static final String VALIDATION_CATEGORY = "Wafer Setting Check";
	private static final int SORT_ORDER = 20;

	@Override
	public String getCategory() {
		return VALIDATION_CATEGORY;
	}

	@Override
	public void validate() {
		if (getService().getConfigManager().isCheckWaferSetting()) {
			String msg = getErf().checkErfWaferSetting();
			Logger logger = LoggerFactory.getLogger(WStringValueHelper.class);
			logger.debug(LOG_FUNC + msg);
			// An empty string from checkErfWaferSetting means no problem was found, so no error is
			// added.
			if (!msg.isEmpty()) {
				addErrorMsg(msg);
			}
		}
	}

	@Override
	public int getSortOrder() {
		return SORT_ORDER;
	}

}
