package com.jalderia.erfsa.client.bl.settings;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.lists.ErfListMode;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.specsys.bl.SpecSysException;

import java.rmi.RemoteException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides all that is required for loading, managing and persisting filter settings of erf lists.
 */
public class ErfFilterMgr {
    private Logger logger = LoggerFactory.getLogger(ErfFilterMgr.class);
    
    private ErfListMode mode;
    private ErfListFilter filter;
    /**
     * Set only through handOverSaveBaton and cleared by saveSettings, so one hand-over leads to at
     * most one upload.
     */
    private boolean saveBaton = false;


    public ErfFilterMgr(ErfListMode mode, SessionUser su) {
        this.mode = mode;
        // Depends on mode, so mode has to be assigned before this call.
        filter = getInitialFilter(su);
    }

    public ErfListMode getMode() {
        return mode;
    }

    public ErfListFilter getFilter() {
        return filter;
    }

    public ErfTaskListFilter getErfTaskListFilter() {
        if (filter instanceof ErfTaskListFilter) {
            return ((ErfTaskListFilter) filter);
        }
        else {
            // A fresh default object, not the held filter, so changes made to it are not kept by
            // this manager.
            return new ErfTaskListFilter();
        }
    }

    public ErfTaskListFilter tryGetErfTaskListFilter() {
        if (filter instanceof ErfTaskListFilter) {
            return ((ErfTaskListFilter) filter);
        }
        else {
            // Null, not a default, so callers can tell that the current mode has no task filter.
            return null;
        }
    }

    /**
     * Returns an initial filter to be used as default filter or as filter that can be used
     * to reset the filter to a basic state.
     * @return Initialized filter. For MY_TASKS returns {@link ErfTaskListFilter} and for all others {@link ErfListFilter}.
     */
    public ErfListFilter getInitialFilter(SessionUser su) {

        ErfListFilter elf;
        // A null session user yields an empty operator or owner instead of an exception; such a
        // filter will not equal one built for a real user.
        final String userId = null == su ? "" : su.getUserId();
        final String facility = "all";

        switch (mode) {
            case MY_TASKS:
            {
                ErfTaskListFilter etlf = new ErfTaskListFilter();
                etlf.setTaskType("all");
                etlf.setErfOwner("all");
                etlf.setTaskOperator(userId);
                etlf.setShowDrafts(false); 
                etlf.setShowAllEffRev(false);
                elf = etlf;
            }
            break;

            case MY_ERFS:
                elf = new ErfListFilter();
                elf.setErfOwner(userId);
                elf.setShowDrafts(true);                
                elf.setShowAllEffRev(false);
                break;

            default:
                elf = new ErfListFilter();
                elf.setErfOwner("all");
                elf.setShowDrafts(false);       
                elf.setShowAllEffRev(false);
            break;
        }

        // These fields are shared by every mode and are set after the switch, so a mode case
        // cannot override them.
        elf.setErfState("all");
        elf.setErfRequestor("all");
        elf.setModule("all");
        elf.setProduct("all");
        elf.setMainRoute("all");
        elf.setShowTerminated(false);
        elf.setSpecType("Erf"); 
        elf.setFacility(facility);

        return elf;
    }

    // Provides whether the filter settings are in initial state
    public boolean isFilterInInitialState(SessionUser su) {
        // Relies on the filter classes' equals, and on building the initial filter for the same
        // user as the constructor did.
        return filter.equals(getInitialFilter(su));
    }

    /**
     * Fetches the user settings filter from the server. If nothing is found the current filter is kept.
     * @throws RemoteException
     */
    public void loadSettings(ErfsaService service) throws RemoteException {

        // whoAmI
        String userId = service.getSessionUser() == null ? null : service.getSessionUser().getUserId();
        // The key is per mode, so each list mode keeps its own stored filter.
        String setting = "Filter" + mode.getIdentifier();

        if (StringUtils.isBlank(userId)) {
            logger.error("loadFilterSettings(): filter settings cannot be loaded because session user is not available");
            return;
        }

        // MY_TASKS is read as the task filter class to match what getInitialFilter builds for that
        // mode.
        if (mode == ErfListMode.MY_TASKS) {
            ErfTaskListFilter result = service.getServerInterface().getUserSetting(ErfTaskListFilter.class, userId, setting);
            if (result != null) {
                filter = result;
            }
        }
        else {
            ErfListFilter result = service.getServerInterface().getUserSetting(ErfListFilter.class, userId, setting);
            if (result != null) {
                filter = result;
            }
        }
    }

    /**
     * Marks the filter settings as to be saved by the next {@link #saveSettings(ErfsaService)} call
     * if the given value is true. A false value leaves the current state unchanged.
     * @return always false
     */
    public boolean handOverSaveBaton(boolean saveBaton) {
        // A false argument never clears a pending save; only saveSettings resets the flag.
        if (saveBaton) {
            this.saveBaton = saveBaton;
        }
        return false;
    }

    /**
     * Uploads the filter settings to the server if requested. Settings will be handed over as a combination
     * of key and filter object. Only performed if {@link #handOverSaveBaton(boolean)} marked the settings
     * as to be saved; else no update will be performed.
     */
    public void saveSettings(ErfsaService service) throws RemoteException, SpecSysException {

        logger.info("manageFilterSettingsPersistence() - save filter settings: " + saveBaton);

        if (!saveBaton) {
            return;
        }

        // Cleared before the user check and the remote calls, so a blank user or a failing call
        // still uses up the request.
        saveBaton = false;
        
        // whoAmI
        String userId = service.getSessionUser() == null ? null : service.getSessionUser().getUserId();
        
        if (StringUtils.isBlank(userId)) {
            logger.error("saveFilterSettings(): filter settings cannot be saved because session user is not available");
            return;
        }

        // Called before saving the setting, so the user exists on the server when the setting is
        // stored.
        service.getServerInterface().addOrGetSpecUser(userId);

        String setting = "Filter" + mode.getIdentifier();
        
        service.getServerInterface().saveUserSetting(userId, setting, filter);
    }

}
