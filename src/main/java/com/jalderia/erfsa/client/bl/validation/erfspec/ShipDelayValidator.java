/*
 * Checks that a spec's release value does not push shipping past the configured maximum delay in
 * days. The check runs only when the limit is positive and the configured sub-lot-type list is
 * non-empty and contains the spec's sub-lot type; otherwise it is skipped without a message. A
 * blank release value also skips it, while a non-integer one yields an invalid-date error.
 */
package com.jalderia.erfsa.client.bl.validation.erfspec;

import com.jalderia.erfsa.client.bl.validation.AbstractErfSpecValidator;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ShipDelayValidator extends AbstractErfSpecValidator {

	private static final String VALIDATION_CATEGORY = "Ship Delay Check";
	private static final String ERR_MAX_DELAY_EXCEEDED = "The max. ship delay of %s day(s) is exceeded.";
	private static final String ERR_NO_VALID_RELEASE_DATE = "The provided Releae Date is not valid.";
	private static final int SORT_ORDER = 60;

	@Override
	public String getCategory() {
		return VALIDATION_CATEGORY;
	}

	@Override
	public void validate() {
		int maxDays = getMaxDays();
		List<String> sltList = getSubLotTypesToCheck();
		// A limit of 0 or less disables the check entirely, as does an empty sub-lot-type list.
		if (maxDays <= 0 || sltList.isEmpty()) {
			return;
		}

		SerializableErfSpec erf = getErf();
		if (!checkSubLotType(erf, sltList)) {
			return;
		}
		checkDelay(erf, maxDays);
	}

	private int getMaxDays() {
		return getService().getConfigManager().getMaxShipDelayDays();
	}

	private List<String> getSubLotTypesToCheck() {
		List<String> sltList = new ArrayList<String>();
		sltList.addAll(getService().getConfigManager().getShipDelaySubLotTypes());
		return sltList;
	}

	private boolean checkSubLotType(SerializableErfSpec erf, List<String> sltList) {
		String erfSLT = erf.getGeneral().getSubLottype();
		// Exact, case-sensitive match through List.contains.
		if (sltList.contains(erfSLT)) {
			return true;
		}
		return false;
	}

	private void checkDelay(SerializableErfSpec erf, int maxDays) {
		String releaseDate = erf.getShippings().getReleaseDate();
		if (StringUtils.isBlank(releaseDate)) {
			return;
		}
		try {
			Integer releaseDateInt = Integer.valueOf(releaseDate);
			// The value is multiplied by 7 before being compared with the day limit: with a limit
			// of 14, "2" gives 14 and passes, while "3" gives 21 and fails.
			if (((releaseDateInt.intValue() * 7) > maxDays)) {
				addErrorMsg(String.format(ERR_MAX_DELAY_EXCEEDED, maxDays));
			}
		} catch (NumberFormatException e) {
			addErrorMsg(ERR_NO_VALID_RELEASE_DATE);
		}
	}
	
	@Override
	public int getSortOrder() {
		return SORT_ORDER;
	}
}
