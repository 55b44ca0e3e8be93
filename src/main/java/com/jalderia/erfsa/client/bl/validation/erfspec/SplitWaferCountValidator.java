/*
 * Reports every split branch of the spec whose parent split lot holds no wafers, skipping the
 * branch named after the default parent lot. Each offending branch yields its own error: branch
 * "B" with 0 wafers gives "no wafers selected for split of branch B".
 */
package com.jalderia.erfsa.client.bl.validation.erfspec;

import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.client.bl.validation.AbstractErfSpecValidator;

import java.util.Hashtable;

public class SplitWaferCountValidator extends AbstractErfSpecValidator {

	private static final String ERR_CHK_SPLIT_WAFERS = "no wafers selected for split of branch %s";
	private static final String VALIDATION_CATEGORY = "Split Wafer Count Check";
	private static final int SORT_ORDER = 30;

	@Override
	public String getCategory() {
		return VALIDATION_CATEGORY;
	}

	@Override
	public void validate() {
		Hashtable<String, PDList> pds = getErf().getPDListMgr().getAllSplitPDList();
		// Hashtable key order is unspecified, so the order of the resulting messages is not fixed.
		for (String branch : pds.keySet()) {
			if (getErf().getPDListMgr().getDefaultParentLotname().equals(branch)) {
				continue;
			}
			PDList pdList = pds.get(branch);
			SplitMergeLot sml = pdList.getParent();
			if (sml.getWaferCount() < 1) {
				addErrorMsg(String.format(ERR_CHK_SPLIT_WAFERS, branch));
			}
		}
	}

	@Override
	public int getSortOrder() {
		return SORT_ORDER;
	}

}
