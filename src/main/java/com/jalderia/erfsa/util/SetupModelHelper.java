package com.jalderia.erfsa.util;

import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ProcessLagTime;
import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Provides functionality to filter and convert objects from GenerateSetup model.
 */
public final class SetupModelHelper {

	/**
	 * Utility class; the private constructor prevents instantiation.
	 */
	private SetupModelHelper() {
	};

	/**
	 * Gets all errors which are set within the export setup object
	 * 
	 * @param generatedSetup Generated setup object
	 * @return List of SetupOperations having error reports
	 */
	public static Map<AbstractPDOperation, List<AutoSetupErrorReport>> allErrorReports(GeneratedSetup generatedSetup) {
		// A LinkedHashMap keeps operations in traversal order: each branch's main PD operations
		// come first, then its module operations.
		Map<AbstractPDOperation, List<AutoSetupErrorReport>> errorReports = new LinkedHashMap<>();
		for (ExportMainPD exportMainPD : generatedSetup.getBranches()) {
			for (MainPDOperation mainPDOperation : exportMainPD.getMainPDOperations()) {
				if (mainPDOperation.hasError()) {
					errorReports.put(mainPDOperation, mainPDOperation.getAllErrorsAsList());
				}
			}
			for (MainPDModule mainPDModule : exportMainPD.getMainPDModules()) {
				ExportModulePD modulePD = mainPDModule.getModulePD();
				for (ModulePDOperation modulePDOperation : modulePD.getModulePDOperations()) {
					if (modulePDOperation.hasError()) {
						errorReports.put(modulePDOperation, modulePDOperation.getAllErrorsAsList());
					}
				}
			}
		}
		return errorReports;
	}

	/**
	 * Gets all existing Ppds in this setup.
	 * 
	 * @param generatedSetup Generated setup object.
	 * @return List of existing Ppds in this setup.
	 */
	public static List<ExportPD> allExportPDs(GeneratedSetup generatedSetup) {
		List<ExportPD> result = new ArrayList<>();
		for (ExportMainPD exportMainPD : generatedSetup.getBranches()) {
			for (MainPDModule mainPDModule : exportMainPD.getMainPDModules()) {
				// Duplicates are kept, so a PD shared by several operations appears more than
				// once.
				for (ModulePDOperation modulePDOperation : mainPDModule.getModulePD().getModulePDOperations()) {
					ExportPD exportPD = modulePDOperation.getPd();
					result.add(exportPD);
				}
			}
		}
		return result;
	}

	/**
	 * Gets all existing nonstandard Ppds in this setup.
	 * 
	 * @param generatedSetup Generated setup object.
	 * @return List of existing Ppds in this setup which have the specId as prefix.
	 */
	public static List<ExportPD> allNonstandardExportPDs(GeneratedSetup generatedSetup) {
		List<ExportPD> allExportPDs = allExportPDs(generatedSetup);
		List<ExportPD> nonstandardExportPDs = new ArrayList<>();
		String nonstandardPrefix = generatedSetup.getSpecID() + "-";
		for (ExportPD exportPD : allExportPDs) {
			// For specId "S", only PDs whose unversioned id starts with "S-" qualify.
			if (exportPD.getId().getUnversionedId().startsWith(nonstandardPrefix)) {
				nonstandardExportPDs.add(exportPD);
			}
		}
		return nonstandardExportPDs;
	}

	/**
	 * Get all export module pds
	 * 
	 * @param generatedSetup
	 * @return
	 */
	public static List<ExportModulePD> allExportModulePDs(GeneratedSetup generatedSetup) {
		List<ExportModulePD> result = new ArrayList<>();
		for (ExportMainPD exportMainPD : generatedSetup.getBranches()) {
			result.addAll(allExportModulePDs(exportMainPD));
		}
		return result;
	}

	/**
	 * Get all export module pds
	 * 
	 * @param exportMainPD
	 * @return
	 */
	public static List<ExportModulePD> allExportModulePDs(ExportMainPD exportMainPD) {
		List<ExportModulePD> result = new ArrayList<>();

		for (MainPDModule mainPDModule : exportMainPD.getMainPDModules()) {
			ExportModulePD exportModulePD = mainPDModule.getModulePD();
			result.add(exportModulePD);
		}
		return result;
	}

	/**
	 * @param generatedSetup Generated setup object
	 * @return Main PDs in this setup.
	 */
	public static List<ExportMainPD> allExportMainPDs(GeneratedSetup generatedSetup) {
		List<ExportMainPD> result = new ArrayList<>();
		for (ExportMainPD exportMainPD : generatedSetup.getBranches()) {
			result.add(exportMainPD);
		}
		return result;
	}

	/**
	 * Get default limit rework count for a module PD, returns limit which has class default
	 * 
	 * @param reworkCounts List of rework counts
	 * @return Limit which has class default or the configured default limit
	 */
	public static int getModulePDDefaultReworkLimit(List<ReworkCount> reworkCounts) {
		for (ReworkCount count : reworkCounts) {
			// The first rework count with class "Default" wins; the configured constant is used
			// only when none has that class.
			if (count.getSVClass().equals(SVHelper.SV_OBJ_CLASS_DEFAULT)) {
				return count.getLimit();
			}
		}
		return ScriptProxy.getSetupConstants().getModulePDDefaultReworkLimit();
	}

	/**
	 * @param reworkCounts
	 * @return
	 * @see #getModulePDDefaultReworkLimit(List)
	 */
	public static int getMainPDDefaultReworkLimit(List<ReworkCount> reworkCounts) {
		for (ReworkCount count : reworkCounts) {
			if (count.getSVClass().equals(SVHelper.SV_OBJ_CLASS_DEFAULT)) {
				return count.getLimit();
			}
		}
		return ScriptProxy.getSetupConstants().getMainPDDefaultReworkLimit();
	}

	/**
	 * Get default lag time for process counter, returns lag time which has class default
	 * 
	 * @param processLagTimes List of process lag times
	 * @return Duration in minutes which has class default or the configured default lag time
	 */
	public static int getModulePDDefaultProcessLagTime(List<ProcessLagTime> processLagTimes) {
		for (ProcessLagTime lagTime : processLagTimes) {
			if (lagTime.getSVClass().equals(SVHelper.SV_OBJ_CLASS_DEFAULT)) {
				return lagTime.getDurationMinutes();
			}
		}
		return ScriptProxy.getSetupConstants().getModulePDDefaultProcessLagTime();
	}

	/**
	 * @param processLagTimes
	 * @return
	 * @see #getModulePDDefaultProcessLagTime(List)
	 */
	public static int getMainPDDefaultProcessLagTime(List<ProcessLagTime> processLagTimes) {
		for (ProcessLagTime lagTime : processLagTimes) {
			if (lagTime.getSVClass().equals(SVHelper.SV_OBJ_CLASS_DEFAULT)) {
				return lagTime.getDurationMinutes();
			}
		}
		return ScriptProxy.getSetupConstants().getMainPDDefaultProcessLagTime();
	}

	/**
	 * Get the full reason code for queue time, format: category.reasoncode
	 * 
	 * @param action Hold, Release or Auto release of queue time
	 * @param reasonCode Reason category and code
	 * @return Full reason code
	 */
	public static String getQueueTimeReasonCode(String action, String reasonCode) {
		if (StringUtils.isBlank(reasonCode)) {
			return "";
		}
		String category = ScriptProxy.getSetupConstants().getQTimeReasonCodeCategory(action);
		// If the action has no category, the result begins with "null.".
		return category + "." + reasonCode;
	}

	/**
	 * Get the corresponding modulePD operation for a given mainPD operation. The
	 * ModulePdOperation is in the same MainPD as the MainPdOperation, if both uses
	 * the same pd.
	 * 
	 * @param mainPDOperation
	 * @return ModulePDOperation
	 * @throws IllegalArgumentException if there is no corresponding ModulePdOperation
	 */
	public static ModulePDOperation getCorrespondingModulePDOperation(MainPDOperation mainPDOperation) {
		ExportMainPD parent = mainPDOperation.getParent();
		for (MainPDModule mainPDModule : parent.getMainPDModules()) {
			ExportModulePD modulePD = mainPDModule.getModulePD();
			for (ModulePDOperation modulePDOperation : modulePD.getModulePDOperations()) {
				// Comparison is by identity, not equals, so the module operation must reference
				// the same PD instance.
				if (modulePDOperation.getPd() == mainPDOperation.getPd()) {
					return modulePDOperation;
				}
			}
		}
		throw new IllegalArgumentException("No ModulePD operation found for " + mainPDOperation);
	}

	/**
	 * Get the ExportMainPD with the matching lotName
	 * 
	 * @param setup
	 * @param lotName
	 * @return
	 */
	public static ExportMainPD getExportMainPD(GeneratedSetup setup, String lotName) {
		List<ExportMainPD> exportMainPDs = allExportMainPDs(setup);
		for (ExportMainPD exportMainPD : exportMainPDs) {
			if (lotName.equals(exportMainPD.getLotName())) {
				return exportMainPD;
			}
		}
		throw new IllegalArgumentException("No ExportMainPD for lot name " + lotName);
	}

	public static String getOperationNumber(ModulePDOperation modulePDOperation) {
		MainPDModule mainPDModule = modulePDOperation.getParent().getParent();
		// Joins the module number and the operation number, e.g. "10" and "20" become "10.20".
		return mainPDModule.getModuleOperationNo() + "." + modulePDOperation.getOperationNo();
	}

	/**
	 * Generates ModulePd ids based on the source ModulePd ids of the branch.
	 * 
	 * The naming convention will be: &lt;specId&gt;-&lt;sourceModulePdId&gt;[-&lt;multiNumber&gt;]-&lt;lotName&gt;.01
	 * 
	 * multiNumber will only be added if the same source ModulePd id occurs more than once in the branch
	 * 
	 */
	public static List<String> generateModulePdIds(ExportMainPD branch, String specId) {
		List<String> result = new ArrayList<>();

		List<String> allModulePdIds = allUnversionedModulePdIds(branch);
		Map<String, Integer> multiNumberMap = new HashMap<>();
		for (ExportModulePD module : allExportModulePDs(branch)) {

			String modulePdId = module.getSourceID().getUnversionedId();
			String lotName = branch.getLotName();
			// Continues numbering from the last suffix issued for this source id within the
			// branch.
			int multiNumber = multiNumberMap.get(modulePdId) == null ? 0 : multiNumberMap.get(modulePdId).intValue();
			// Only source ids that occur more than once receive a suffix; unique ones get
			// multiNumber 0, so no suffix is added.
			if (Collections.frequency(allModulePdIds, modulePdId) > 1) {
				multiNumber += 1;
				String unversionedId = module.getSourceID().getUnversionedId();
				String unversionedIdWithMultiNumber = String.format("%s%s%d", unversionedId, "-",
						multiNumber);
				// Skips any suffix that would collide with an existing source id, e.g. if "M-1"
				// already exists, "M" takes "-2".
				while (allModulePdIds.contains(unversionedIdWithMultiNumber)) {
					multiNumber += 1;
					unversionedIdWithMultiNumber = String.format("%s%s%d", unversionedId, "-",
							multiNumber);
				}
				multiNumberMap.put(modulePdId, multiNumber);

			}
			// Example: spec "S", source "M", suffix 1, lot "L" gives "S-M-1-L.01".
			String generatedModulePdId = generateModulePdId(module, specId, lotName, multiNumber);
			result.add(generatedModulePdId);
		}
		return result;
	}

	/**
	 * 
	 * @param module
	 * @param specId
	 * @param lotName
	 * @param multiNumber if less or equal to 0 no multinumber will be added
	 * @return
	 * @see #generateModulePdIds(ExportMainPD, String)
	 */
	public static String generateModulePdId(ExportModulePD module, String specId, String lotName, int multiNumber) {
		StringBuilder sb = new StringBuilder(specId)
				.append("-")
				.append(module.getSourceID().getUnversionedId());
		if (multiNumber > 0) {
			sb.append("-").append(multiNumber);
		}
		sb.append("-").append(lotName).append(".01");
		return sb.toString();
	}

	/**
	 * @param branch
	 * @return
	 */
	public static List<String> allUnversionedModulePdIds(ExportMainPD branch) {
		List<String> result = new ArrayList<>();
		for (ExportModulePD module : SetupModelHelper.allExportModulePDs(branch)) {
			result.add(module.getSourceID().getUnversionedId());
		}
		return result;
	}
}
