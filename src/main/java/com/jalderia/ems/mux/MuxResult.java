/*
 * Turns lists returned by SM transactions into exceptions. Each check builds items from the list
 * and throws the matching unchecked exception when there is at least one item; otherwise it
 * returns silently. The batch release and consistency checks count every entry as a problem, while
 * the main DI check keeps only entries with the error flag set.
 */
package com.jalderia.ems.mux;

import com.ibm.siview.workflow.connector.siviewproxy.client.BrBatchReleaseRequestedObjectInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrGISReleaseLogMainDIResultInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks of SiView SM results: each throws when the result reports a problem.
 */
public final class MuxResult {

	private MuxResult() {
	}

	public static void checkBatchReleaseRequestedObjects(List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects) {
		List<MuxBatchRegistrationException.Item> items = new ArrayList<MuxBatchRegistrationException.Item>();
		for (BrBatchReleaseRequestedObjectInfo info : batchReleaseRequestedObjects) {
			items.add(new MuxBatchRegistrationException.Item(info.getObjectId(), info.getListInfo()));
		}
		// An empty list returns normally, and a non-empty one throws with all its entries, not
		// only the first.
		if (!items.isEmpty()) {
			throw new MuxBatchRegistrationException(items);
		}
	}

	public static void checkObjectConsistencyCheckResultList(List<BrObjectConsistencyCheckResult_struct> consistencyCheckResults) {
		List<MuxConsistencyCheckException.Item> items = new ArrayList<MuxConsistencyCheckException.Item>();
		for (BrObjectConsistencyCheckResult_struct result : consistencyCheckResults) {
			items.add(new MuxConsistencyCheckException.Item(result.getObjectId(), result.getMessage(), result.getParameterInfo()));
		}
		if (!items.isEmpty()) {
			throw new MuxConsistencyCheckException(items);
		}
	}

	/**
	 * Class object results come in the same struct, so the same check applies.
	 */
	public static void checkClassObjectConsistencyCheckResultList(List<BrObjectConsistencyCheckResult_struct> consistencyCheckResults) {
		checkObjectConsistencyCheckResultList(consistencyCheckResults);
	}

	public static void checkMainDIResultsList(List<BrGISReleaseLogMainDIResultInfo> mainDIResults) {
		List<MuxMainDICheckConsistencyException.Item> items = new ArrayList<MuxMainDICheckConsistencyException.Item>();
		for (BrGISReleaseLogMainDIResultInfo result : mainDIResults) {
			// Entries without the error flag are dropped, so a list of only passing results
			// returns normally. Each item text reads identifier: resultInfo.
			if (result.isErrorFlag()) {
				items.add(new MuxMainDICheckConsistencyException.Item(Mux.toString(result.getObjectId()) + ": " + result.getResultInfo()));
			}
		}
		if (!items.isEmpty()) {
			throw new MuxMainDICheckConsistencyException(items);
		}
	}
}
