/*
 * Sends the lot names of the spec's request to the server's lot-list check and records every error
 * the server returns for each lot. The names are wrapped in a SerLotAttachList together with the
 * spec itself, and the returned list is walked lot by lot. Any exception along the way, from
 * reading the request or from the remote call, is logged and reduced to one generic error.
 */
package com.jalderia.erfsa.client.bl.validation.erfspec;

import com.jalderia.erfsa.client.bl.validation.AbstractErfSpecValidator;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestorLotListValidator extends AbstractErfSpecValidator {

	private Logger logger = LoggerFactory.getLogger(RequestorLotListValidator.class);
	private static final String LOG_FUNC = "checkRequestorLotList";
	private static final String PROBLEM_CHK_LOTLIST = "Problem checking Lotlist.";
	private static final String VALIDATION_CATEGORY = "Requestor LotList Check";
	private static final int SORT_ORDER = 40;

	@Override
	public String getCategory() {
		return VALIDATION_CATEGORY;
	}

	@Override
	public void validate() {
		logger.info(LOG_FUNC);
		try {
			List<String> lotNames = getErf().getRequest().getRequestLotnames();
			SerLotAttachList slal = new SerLotAttachList();
			// An empty name list still goes to the server; the check then simply yields no per-lot
			// errors unless the server reports some.
			for(String lotName : lotNames) {
				slal.addLotName(lotName);
			}
			slal.setAddData(getErf());
			SerLotAttachList retList = getService().getServerInterface().checkLotList(getErf(), slal, true);
			SerLotAttachList.SerLotEnumeration enu = retList.elements();
			while (enu.hasMoreElements()) {
				SerLotAttachList.SerLot sl = enu.nextElement();
				if (sl.hasError()) {
					addErrorMsg(sl.getErrors());
				}
			}
		} catch (Exception ex) {
			// Failure details go only to the log; the user sees just PROBLEM_CHK_LOTLIST.
			logger.error(LOG_FUNC, ex);
			addErrorMsg(PROBLEM_CHK_LOTLIST);
		}		
	}

	@Override
	public int getSortOrder() {
		return SORT_ORDER;
	}

}
