package com.jalderia.erfsa.util;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A view of the setup constants held in a map.
 */
public class SetupConstants implements Serializable {
	private static final long serialVersionUID = -6580254772755007252L;
	private Map<String, Object> setupConstants = null;

	/**
	 * The map is held by reference, not copied, so later changes to it show through these getters.
	 */
	SetupConstants(Map<String, Object> constants) {
		setupConstants = constants;
	}

	// common constants
	/**
	 * @return List of logical recipe names
	 */
	public List<String> getLogicalRecipePlaceholders() {
		// Each getter casts without checking. A missing key returns null for String getters, but
		// throws a NullPointerException in the int getters when they unbox.
		return (List<String>) setupConstants.get("SETUP_PD_RECIPE_DUMMIES");
	}

	public String getSetupPermission() {
		return (String) setupConstants.get("SETUP_PERMISSION");
	}

	public String getSetupPermissionRead() {
		return (String) setupConstants.get("SETUP_PERMISSION_READ");
	}

	public String getSetupPermissionReleaseDelete() {
		return (String) setupConstants.get("SETUP_PERMISSION_REL_DEL");
	}

	public String getSetupUserGroupId() {
		return (String) setupConstants.get("SETUP_USER_GROUP");
	}

	public String getSetupUserGroupReadId() {
		return (String) setupConstants.get("SETUP_USER_GROUP_READ");
	}

	public String getSetupUserGroupReleaseDeleteId() {
		return (String) setupConstants.get("SETUP_USER_GROUP_REL_DEL");
	}

	public String getSetupOwnerId() {
		return (String) setupConstants.get("SETUP_OWNER");
	}

	/**
	 * @return Last comment for PP creation
	 */
	public String getSetupLastComment() {
		return (String) setupConstants.get("SETUP_LAST_COMMENT");
	}

	/**
	 * @param action Hold, release or auto release of queue time
	 * @return Queue time reason code for action
	 */
	public String getQTimeReasonCodeCategory(String action) {
		// A missing category map throws a NullPointerException; an unknown action returns null.
		Map<String, String> map = (Map<String, String>) setupConstants.get("SETUP_QTIME_REASONCODE_CATEGORY");
		return map.get(action);
	}

	// mainPD constants
	/**
	 * @return Stage for the operations under this PP
	 */
	public String getMainPDOperationStage() {
		return (String) setupConstants.get("SETUP_MAINPD_OPE_STAGE_ID");
	}

	/**
	 * @return If 1 -> recycle sampling enabled, 0 -> recycle sampling disabled
	 */
	public String getMainPDRecycleSampling() {
		return (String) setupConstants.get("SETUP_MAINPD_RECYCLE_SAMPLE");
	}

	/**
	 * @return Default limit for rework counter to be set
	 */
	public int getMainPDDefaultReworkLimit() {
		// The value is read as a Number so that Integer, Long or Double entries are all accepted;
		// fractional values are truncated.
		return ((Number) setupConstants.get("SETUP_MAINPD_DEFAULT_REWORK_LIMIT")).intValue();
	}

	/**
	 * @return Default limit for process counter to be set
	 */
	public int getMainPDDefaultProcessLimit() {
		return ((Number) setupConstants.get("SETUP_MAINPD_DEFAULT_PROC_LIMIT")).intValue();
	}

	/**
	 * @return Default lag time for process count to be set
	 */
	public int getMainPDDefaultProcessLagTime() {
		return ((Number) setupConstants.get("SETUP_MAINPD_DEFAULT_PROC_LAG_T")).intValue();
	}

	// modulePD constant
	/**
	 * @return Corresponding operation number for ModulePD operation
	 */
	public String getModulePDCorrespondingOpeNo() {
		return (String) setupConstants.get("SETUP_MODPD_CORR_OPE_NO");
	}

	/**
	 * @return If 1 -> recycle sampling enabled, 0 -> recycle sampling disabled
	 */
	public String getModulePDRecycleSamplingOpeNo() {
		return (String) setupConstants.get("SETUP_MODPD_RECYCLE_SAMPLE");
	}

	public String getModulePDDefaultMeasDCSpec() {
		return (String) setupConstants.get("SETUP_MODPD_DEFAULT_MEAS_DC");
	}

	public String getModulePDDefaultTestSpec() {
		return (String) setupConstants.get("SETUP_MODPD_DEFAULT_TEST_SPEC");
	}

	/**
	 * @return Default limit for rework counter to be set
	 */
	public int getModulePDDefaultReworkLimit() {
		return ((Number) setupConstants.get("SETUP_MODPD_DEFAULT_REWORK_LIMIT")).intValue();
	}

	/**
	 * @return Default limit for process counter to be set
	 */
	public int getModulePDDefaultProcessLimit() {
		return ((Number) setupConstants.get("SETUP_MODPD_DEFAULT_PROC_LIMIT")).intValue();
	}

	/**
	 * @return Default lag time for process count to be set
	 */
	public int getModulePDDefaultProcessLagTime() {
		return ((Number) setupConstants.get("SETUP_MODPD_DEFAULT_PROC_LAG_T")).intValue();
	}

	/**
	 * @return Name of the ModulePD containing dummy skip operations
	 */
	public String getDummySkipModulePDName() {
		return (String) setupConstants.get("SETUP_DUMMYSKIP_MODULEPDNAME");
	}
}
