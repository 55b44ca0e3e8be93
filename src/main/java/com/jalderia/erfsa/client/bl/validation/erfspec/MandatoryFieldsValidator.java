/*
 * Runs the mandatory-field check of the spec through MandatoryCheckMgr. When the manager reports
 * any fields, it records one error that lists them under a fixed header. The manager fills the
 * vector passed to it, so an empty vector means nothing was reported.
 */
package com.jalderia.erfsa.client.bl.validation.erfspec;

import com.jalderia.erfsa.client.bl.MandatoryCheckMgr;
import com.jalderia.erfsa.client.bl.validation.AbstractErfSpecValidator;
import com.jalderia.erfsa.util.Helper;

import java.util.Vector;

public class MandatoryFieldsValidator extends AbstractErfSpecValidator {

	private static final String CLAIM_FIELDS_NOT_BLANK_OR_NONE = "Please make sure that the following fields are not blank or have values other than 'NONE' :\n";
	private static final String VALIDATION_CATEGORY = "Mandatory Fields Check";
	private static final int SORT_ORDER = 10;

	@Override
	public String getCategory() {
		return VALIDATION_CATEGORY;
	}

	@Override
	public void validate() {
		MandatoryCheckMgr mgr = new MandatoryCheckMgr(getService(), getErf());
		Vector<String> v = new Vector<String>();
		mgr.checkMandatoryFieldsForSpecFile(v);
		if (v != null && !v.isEmpty()) {
			StringBuilder err = new StringBuilder();
			// All entries are joined one per line after the header and added as a single message:
			// entries A and B give the header followed by "A\nB", not two errors.
			err.append(CLAIM_FIELDS_NOT_BLANK_OR_NONE).append(Helper.vector2String(v, "\n"));
			addErrorMsg(err.toString());
		}
	}

	@Override
	public int getSortOrder() {
		return SORT_ORDER;
	}

}
