/*
 * Converts a contamination-control object to and from a list of route-operation user-data entries
 * keyed by the name constants below. Writing takes only the ERF-side fields, while reading fills
 * either the Sv-side or the ERF-side fields, depending on which converter is called. Each entry
 * written is typed as "String".
 */
package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl;

import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.List;

public class ContaminationCtrlUtil {

	public static final String RISK_SEGMENT = "RiskSegment";
	public static final String REQUIRED_STEP = "RequiredStep";
	public static final String NEXT_STEP_REQUIRED_TO_NEUTRALIZE = "NextStepRequiredToNeutralize";
	public static final String NEUTRALIZE = "Neutralize";
	public static final String SELECT = "Select";

	/**
	 * Adds one entry per non-empty ERF field, in the order risk segment, required step, next step.
	 * A null object gives an empty list, never null. For example, a control holding only a risk
	 * segment of "A" yields a single RISK_SEGMENT entry.
	 */
	public static List<RouteOperUserData> convertToUData(String pdID, ContaminationCtrl cc) {
		List<RouteOperUserData> udataList = new ArrayList<>();
		if (cc == null)
			return udataList;

		if (!Helper.isStrEmpty(cc.getErfRiskSegment())) {
			RouteOperUserData udata = new RouteOperUserData(pdID, RISK_SEGMENT, "String", cc.getErfRiskSegment());
			udataList.add(udata);
		}
		if (!Helper.isStrEmpty(cc.getErfRequiredStep())) {
			RouteOperUserData udata = new RouteOperUserData(pdID, REQUIRED_STEP, "String", cc.getErfRequiredStep());
			udataList.add(udata);
		}
		if (!Helper.isStrEmpty(cc.getErfNextStepToNeutralize())) {
			RouteOperUserData udata = new RouteOperUserData(pdID, NEXT_STEP_REQUIRED_TO_NEUTRALIZE, "String",
					cc.getErfNextStepToNeutralize());
			udataList.add(udata);
		}
		return udataList;
	}

	/**
	 * Returns null for a null or empty list. Entries whose names match none of the three constants
	 * are skipped, and for a repeated name the last entry wins because each match overwrites the
	 * field.
	 */
	public static ContaminationCtrl convertToSvContaminationControl(List<RouteOperUserData> udataList) {
		if (udataList == null || udataList.isEmpty())
			return null;

		ContaminationCtrl cc = new ContaminationCtrl();
		for (RouteOperUserData udata : udataList) {
			if (RISK_SEGMENT.equals(udata.getName())) {
				cc.setSvRiskSegment(udata.getValue());
				continue;
			}

			if (REQUIRED_STEP.equals(udata.getName())) {
				cc.setSvRequiredStep(udata.getValue());
				continue;
			}

			if (NEXT_STEP_REQUIRED_TO_NEUTRALIZE.equals(udata.getName())) {
				cc.setSvNextStepToNeutralize(udata.getValue());
				continue;
			}
		}
		return cc;
	}

	/**
	 * Uses the same name matching as the Sv converter but fills the ERF fields, so one list can be
	 * read into either side.
	 */
	public static ContaminationCtrl convertToErfContaminationControl(List<RouteOperUserData> udataList) {
		if (udataList == null || udataList.isEmpty())
			return null;

		ContaminationCtrl cc = new ContaminationCtrl();
		for (RouteOperUserData udata : udataList) {
			if (RISK_SEGMENT.equals(udata.getName())) {
				cc.setErfRiskSegment(udata.getValue());
				continue;
			}

			if (REQUIRED_STEP.equals(udata.getName())) {
				cc.setErfRequiredStep(udata.getValue());
				continue;
			}

			if (NEXT_STEP_REQUIRED_TO_NEUTRALIZE.equals(udata.getName())) {
				cc.setErfNextStepToNeutralize(udata.getValue());
				continue;
			}
		}
		return cc;
	}
}
