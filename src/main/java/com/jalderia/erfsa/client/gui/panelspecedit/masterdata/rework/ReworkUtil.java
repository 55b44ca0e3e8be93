package com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.util.Helper;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class ReworkUtil {

	private ReworkUtil() {}

	/**
	 * Builds the lookup key for the POR data map from Main PD name, module, PD name and OpeNo; all
	 * four must match for a hit.
	 */
	public static PDMatcher getPDMatcher(PD pd) {
		 return new PDMatcher.PDMatcherBuilder()
	 	 .setMainPDName(pd.getNameMainPD())
		 .setModuleName(pd.getModulePDid())
		 .setPdName(pd.getNamePD())
		 .setOpeNo(pd.getOperId())
		 .build();
	}

	/**
	 * Updates the Join Ope-No for all reworks which have a matching old Join Ope-No.
	 * @param exportMainPD The Main PD to work on
	 * @param oldVal The old Ope-No to look for
	 * @param newVal The new Ope-No to set
	 */
	public static void updateJoinOpeNo(ExportMainPD exportMainPD, String oldVal, String newVal) {
		
		// An empty old or new value leaves all reworks unchanged.
		if (Helper.isStrEmpty(oldVal) || Helper.isStrEmpty(newVal))
			return;
		
		for (MainPDOperation ope : exportMainPD.getMainPDOperations())
			for (ExportReworkProcess rework : ope.getReworkProcesses())
				if (oldVal.equals(rework.getJoinOpeNo()))
					rework.setJoinOpeNo(newVal);
	}

	/**
	 * Checks whether a PD with the given OpeNo exists on the branch.
	 * @param joinOpeNo The OpeNo to look for
	 * @param operations The operations to search in
	 */
	public static boolean existsOpeNoOnBranch(String joinOpeNo, List<MainPDOperation> operations) {

		for (MainPDOperation ope : operations) {
			// Compares against the SiView operation ID of each source PD; a null joinOpeNo throws
			// here.
			if (joinOpeNo.equals(ope.getPd().getSourcePD().getOperId_SV()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Show a dialog with the list of all possible Rework Routes,
	 * let the user select one.
	 * @param parent
	 * @return the selected rework route name or null if none
	 */
	public static String selectReworkRoute(Component parent, ErfsaService erfsaService) {

		String result = null;
		
		ReworkSelectionDialog dialog = new ReworkSelectionDialog(parent, erfsaService);
		dialog.setVisible(true);
		// The result is null whenever the dialog was not confirmed.
		if (dialog.getStatus())
			result = dialog.getSelectedReworkRoute();
		
		return result;
	}

	/**
	 * Fills in the POR Rework values into the ERF for the specified PDs.
	 * @param pdsToUpdate
	 * @param pdList
	 * @param prefillMap
	 */
	public static void prefillReworkData(List<PD> pdsToUpdate, PDList pdList, Map<PDMatcher, ReworkDataResult> prefillMap) {

		for(PD pd: pdsToUpdate) {
			
			PDMatcher key = getPDMatcher(pd);
			
			ReworkDataResult data = prefillMap.get(key);

			PD responsibleOper = null;
			Integer processCount = null;
			Integer reworkCount = null;
			List<Rework> reworks = new ArrayList<>();
			
			if (data != null) {
				responsibleOper = getMatchingPD(data.getResponsibleOperation(), pdList);
				processCount = data.getProcessCount();
				reworkCount = data.getReworkCount();
				List<ExportReworkProcess> porReworks = data.getReworks();
				if (porReworks != null) {
					for (ExportReworkProcess orig : porReworks) {
						Rework rework = new Rework();
						rework.setReworkRoute(orig.getMainPDID().getIdentifier());
						// A join OpeNo that does not match exactly one PD yields a placeholder PD
						// named "NO MATCH" that keeps the OpeNo for display.
						rework.setJoinOperation(getMatchingPD(orig.getJoinOpeNo(), pdList));
						reworks.add(rework);
					}
				}
			}
			
			pd.setResponsibleOperation(responsibleOper);
			pd.setProcessCount(processCount);
			pd.setReworkCount(reworkCount);
			pd.setReworks(reworks);
		}
	}

	private static PD getMatchingPD(String opeNo, PDList pdList) {

		// Blank OpeNos give null instead of a placeholder, so only non-blank unmatched values show
		// as "NO MATCH".
		if (Helper.isStrBlank(opeNo))
			return null;
		
		List<PD> matches = pdList.findPDByOpeNo(opeNo);
		PD result;
		// Both zero and several matches produce the placeholder; only a unique match is taken as
		// the real PD.
		if (matches.size() == 1)
			result = matches.get(0);
		else {
			PD joinPD = new PD();
			joinPD.setNamePD("NO MATCH");
			joinPD.setOperId(opeNo);
			result = joinPD;
		}
		return result;
	}
}
