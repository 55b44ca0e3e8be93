/*
 * Checks that operations on PDs in configured modules carry a photo layer. At the start of each
 * validate, the binding strings PhotoLayerMandatoryModules and PhotoLayerOptionalModules are
 * parsed into module-to-tool maps. A PD belongs to a module when its department or process group
 * contains the module key, and it is checked only if that module lists at least one tool. A
 * mandatory PD with no layer gets an INPUT error listing the known photo layers; an optional one
 * gets a warning. Departments and process groups are resolved locally, then through the service,
 * and cached by PD name.
 */
package com.jalderia.erfsa.client.bl.validation.autosetup;

import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.validation.ValidationSeverity;
import com.jalderia.erfsa.client.bl.validation.AbstractAutosetupValidator;
import com.jalderia.erfsa.serializables.err.AbstractErrorSolution;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorSolution;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

public class PhotoLayerValidator extends AbstractAutosetupValidator {

    private static final int SORT_ORDER = 10;
    /**
     * Config format: entries are separated by ';' and each entry is module|tools, with tools
     * separated by ','. For example "LITHO|T1,T2;ETCH|X" maps LITHO to [T1, T2] and ETCH to [X].
     * The pipe is escaped because String.split takes a regex.
     */
    private static final String MODULE_SEPARATOR = ";";
    private static final String MODULE_TOOL_SEPARATOR = "\\|";
    private static final String TOOL_SEPARATOR = ",";
    private static final String ALL_TOOLS = "*";
    /**
     * Name of the user-data entry whose value is used as the PD's process group.
     */
    private static final String UDATA_PROCESSGROUP_NAME = "ProcessGroup";
    private static final String ERROR_MSG = "No PhotoLayer set at PD \"{0}\" on branch \"{1}\".";
    private static final String LOG_NO_PD_ATTRIBUTES = "Could not get attributes of PD: %s";
    private static final String LOG_NO_PD_UDATA = "Could not get udata of PD: %s";
    private static final String LOG_WRONG_CONFIG = "Wrong config set for PhotoLayer check: %s";

    /**
     * Keyed by module substring and valued by tool list. parseConfig puts entries here on every
     * validate without clearing the map first.
     */
    private final Map<String, List<String>> mandatoryModules = new HashMap<>();
    private final Map<String, List<String>> optionalModules = new HashMap<>();
    /**
     * Caches keyed by PD name that live as long as the validator instance, so repeated service
     * lookups can be avoided.
     */
    private final Map<String, String> departments = new HashMap<>();
    private final Map<String, String> processGroups = new HashMap<>();
    private List<String> photoLayerList;

    @Override
    public void validate() {
        parseConfig();
        for (ExportMainPD mainPd : getSetup().getBranches()) {
            for (MainPDOperation ope : mainPd.getMainPDOperations()) {
                // Both flags are cleared before the checks so that they reflect only this run.
                ope.resetMissingPhotoLayer();
                ope.resetOptionalPhotoLayer();

                ExportPD pd = ope.getPd();
                if (null == pd) {
                    continue;
                }
                // A PD in neither a mandatory nor an optional module is left untouched, including
                // any report it already carries.
                if (!shouldCheck(pd)) {
                    continue;
                }

                // Unlike the other validators, the PD is named here by its operation id.
                String errorMsg = MessageFormat.format(ERROR_MSG, pd.getSourcePD().getOperId_SV(), mainPd.getLotName());
                if (Helper.isStrEmpty(ope.getPhotoLayer())) {
                    // Mandatory takes precedence when a PD matches both the mandatory and the
                    // optional maps.
                    if (isMandatory(pd)) {
                        if (!ope.getErrMsgs().contains(errorMsg)) {
                            loadPhotoLayerList();
                            AutoSetupErrorSolution solution = new AutoSetupErrorSolution(null,
                                    photoLayerList, "PhotoLayer", "PhotoLayer", AbstractErrorSolution.SolutionType.INPUT);
                            ope.addError(new AutoSetupErrorReport(errorMsg, null, -1, solution));
                        }
                        ope.setMissingPhotoLayer(true);
                    } else {
                        // An optional PD with no photo layer gets a warning, added once like the
                        // mandatory error.
                        if (!ope.getErrMsgs().contains(errorMsg)) {
                        // The warning has an empty error code and no solution attached.
                        ope.addError(new AutoSetupErrorReport(
                                new ValidationResultItem.FluentBuilder(errorMsg)
                                        .category("AutoSetup")
                                        .severity(ValidationSeverity.Warning)
                                        .errorCode("")
                                        .build(), null, -1, null));
                        }
                        ope.setOptionalPhotoLayer(true);
                    }
                } else {
                    // A layer is now present, so the report with this exact text is removed,
                    // whether it was the mandatory error or the optional warning.
                    AutoSetupErrorReport er = ope.getErrorReport(errorMsg);
                    if (er != null) {
                        ope.removeError(er);
                    }
                }
            }
        }
    }

    private boolean shouldCheck(ExportPD pd) {
        return isMandatory(pd) || isOptional(pd);
    }

    private boolean isMandatory(ExportPD pd) {
        String department = getDepartment(pd);
        String processGroup = getProcessGroup(pd);

        // shouldCheckModule returns "" when nothing matches. The get then finds only what is
        // stored under an empty key, normally nothing, which yields false.
        String matchingMod = shouldCheckModule(mandatoryModules, department, processGroup);
        List<String> tools = mandatoryModules.get(matchingMod);
        return shouldCheckTool(tools);
    }

    private boolean isOptional(ExportPD pd) {
        String department = getDepartment(pd);
        String processGroup = getProcessGroup(pd);

        String matchingMod = shouldCheckModule(optionalModules, department, processGroup);
        List<String> tools = optionalModules.get(matchingMod);
        return shouldCheckTool(tools);
    }

    /**
     * Returns the first key, in HashMap iteration order, that is a substring of the department or
     * the process group; e.g. key LITH matches department LITHO2. Nothing matches while the
     * department is empty, even if the process group would.
     */
    private String shouldCheckModule(Map<String, List<String>> modules, String department, String processGroup) {
        if (!Helper.isStrEmpty(department)) {
            for (String mod : modules.keySet()) {
                if (department.contains(mod) || processGroup.contains(mod)) {
                    return mod;
                }
            }
        }
        return "";
    }

    /**
     * Only the presence of tools matters; the tool names are never compared with the PD.
     */
    private boolean shouldCheckTool(List<String> tools) {
        boolean checkTool = false; // mod without tool config is not checked
        if (tools != null && !tools.isEmpty()) {
            checkTool = true;
        }
        return checkTool;
    }

    private void parseConfig() {
        String mandatoryConfig = (String) getBinding().get("PhotoLayerMandatoryModules");
        String optionalConfig = (String) getBinding().get("PhotoLayerOptionalModules");

        parseModules(mandatoryConfig, mandatoryModules);
        parseModules(optionalConfig, optionalModules);
    }

    /**
     * Each ';' entry must split into exactly two parts on '|'. Otherwise the whole config string
     * is logged and that entry is skipped. For example "A|" splits into ["A"] because split drops
     * trailing empty strings, so it is rejected, and "A|B|C" gives three parts.
     */
    private void parseModules(String str, Map<String, List<String>> map) {
        if (Helper.isStrEmpty(str)) {
            return;
        }
        String[] split = str.split(MODULE_SEPARATOR);
        for (String s : split) {
            if (Helper.isStrEmpty(s)) {
                continue;
            }
            String[] modConfig = s.split(MODULE_TOOL_SEPARATOR);
            if (modConfig.length != 2) {
                LoggerFactory.getLogger(PhotoLayerValidator.class).warn(String.format(LOG_WRONG_CONFIG, str));
            } else {
                String module = modConfig[0];
                List<String> tools = parseTools(modConfig[1]);
                map.put(module, tools);
            }
        }
    }

    /**
     * Tool names are kept as written, without trimming, so "T1, T2" yields "T1" and " T2".
     */
    private List<String> parseTools(String s) {
        List<String> tools = new ArrayList<>();
        if (!Helper.isStrEmpty(s)) {
            tools.addAll(Arrays.asList(s.split(TOOL_SEPARATOR)));
        }
        return tools;
    }

    /**
     * Resolution order is the cache, then the export PD's attributes, then a remote
     * getPDAttributes call while the value is still empty. Whatever results is cached, even an
     * empty value. A cached empty string skips the attribute step but still triggers the remote
     * call on the next lookup.
     */
    private String getDepartment(ExportPD pd) {
        String pdId = pd.getSourcePD().getNamePD();
        String department = departments.get(pdId);
        if (department == null) {
            department = pd.getAttributes().getDepartment();
        }
        if (Helper.isStrEmpty(department)) {
            try {
                PDAttributes attribs = getService().getPDAttributes(pdId);
                department = attribs.getDepartment();
            } catch (RemoteException ex) {
                LoggerFactory.getLogger(PhotoLayerValidator.class)
                        .warn(String.format(LOG_NO_PD_ATTRIBUTES, pdId), ex);
            }
        }
        departments.put(pdId, department);
        return department;
    }

    /**
     * Follows the same order and caching as getDepartment: the cache, the export PD's user data,
     * then a remote getPDUserData call while the value is still empty.
     */
    private String getProcessGroup(ExportPD pd) {
        String pdId = pd.getSourcePD().getNamePD();
        String processGroup = processGroups.get(pdId);
        if (processGroup == null) {
            processGroup = getProcessGroupFromUData(pd.getUserData());
        }
        if (Helper.isStrEmpty(processGroup)) {
            try {
                List<PDUserData> uData = getService().getPDUserData(pdId);
                processGroup = getProcessGroupFromUData(uData);
            } catch (RemoteException ex) {
                LoggerFactory.getLogger(PhotoLayerValidator.class).warn(String.format(LOG_NO_PD_UDATA, pdId), ex);
            }
        }
        processGroups.put(pdId, processGroup);
        return processGroup;
    }

    /**
     * Returns the value of the last ProcessGroup entry, or "" if there is none. For example,
     * entries ProcessGroup=A, Other=x, ProcessGroup=B give B.
     */
    public static String getProcessGroupFromUData(List<PDUserData> uData) {
        String pg = "";
        for (PDUserData u : uData) {
            if (UDATA_PROCESSGROUP_NAME.equals(u.getName())) {
                pg = u.getValue();
            }
        }
        return pg;
    }

    /**
     * Fetched at most once after a successful call; after a failure it stays null and the next
     * missing layer retries.
     */
    private void loadPhotoLayerList() {
        if (photoLayerList == null) {
            try {
                photoLayerList = getService().getPhotoLayerList();
            } catch (RemoteException ex) {
                LoggerFactory.getLogger(PhotoLayerValidator.class).warn("Not able to determine List of PhotoLayers:",
                        ex);
            }
        }
    }

    @Override
    public int getSortOrder() {
        return SORT_ORDER;
    }

}
