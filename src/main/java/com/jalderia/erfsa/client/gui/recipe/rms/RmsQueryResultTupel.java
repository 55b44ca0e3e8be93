/*
 * Pairs a PD query with its result. Both values are set only in the constructor and are never
 * checked, so either may be null.
 */
package com.jalderia.erfsa.client.gui.recipe.rms;

import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;

public class RmsQueryResultTupel {
	private RmsPDQuery query;
	private RmsPDQueryResult result;

	public RmsQueryResultTupel(RmsPDQuery query, RmsPDQueryResult result) {
		this.query = query;
		this.result = result;
	}

	public RmsPDQuery getQuery() {
		return query;
	}

	public RmsPDQueryResult getResult() {
		return result;
	}
}
