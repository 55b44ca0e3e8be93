/*
 * Holds three per-user ERF list preferences (initial tab index, search comparator mode, and
 * whether missing lists are loaded for search) and moves them to and from the server's
 * user-setting store. Fields start at the class defaults. loadSettings overwrites only the values
 * the server returns, and saveSettings writes all three back, so values changed through the
 * setters persist only after saveSettings. Both calls read the session user's id each time they
 * run.
 */
package com.jalderia.erfsa.client.bl.settings;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.util.matcher.ComparatorMode;
import com.jalderia.specsys.bl.SpecSysException;

import java.rmi.RemoteException;

/**
 * Provides a manager for easy management for ERF-List settings 
 */
public class ErfListSettingManager {

    // keys for settings
    private static final String INITIAL_ERF_LIST_TAB_INDEX_KEY = "ErfListInitialTabIndex";
    /**
     * Each *_KEY names a setting stored on the server, and the matching *_DEFAULT applies until a
     * stored value is loaded; renaming a key means values saved under the old name are no longer
     * found on load.
     */
    private static final int INITIAL_ERF_LIST_TAB_INDEX_DEFAULT = 0;
    private static final String COMPARATOR_MODE_TYPE_ID_KEY = "ErfSearchComparatorMode";
    private static final ComparatorMode COMPARATOR_MODE_TYPE_ID_DEFAULT = ComparatorMode.CONTAINS_ALL_IGNORE_CASE;
    private static final String LOAD_MISSING_ERF_LIST_TO_SEARCH_KEY = "ErfSearchLoadMissingLists";
    private static final boolean LOAD_MISSING_ERF_LIST_TO_SEARCH_DEFAULT = true;
    
    // attributes
    private ErfsaService service;
    /**
     * These defaults hold until loadSettings finds stored values, so an instance that never loads
     * still reports usable settings.
     */
    private int initialErfListTabIndex = INITIAL_ERF_LIST_TAB_INDEX_DEFAULT;
    private ComparatorMode erfSearchComparatorMode = COMPARATOR_MODE_TYPE_ID_DEFAULT;
    private boolean loadMissingErfListToSearch = LOAD_MISSING_ERF_LIST_TO_SEARCH_DEFAULT;



    /**
     * Rejecting a null service here means load and save never need to check it, though both still
     * need the service to have a session user.
     */
    public ErfListSettingManager(ErfsaService service) {
        if (service == null) {
            throw new IllegalArgumentException("This setting manager need a service to work with!");
        }
        this.service = service;
    }


    /**
     * Loads the setting data from the server. 
     * @throws RemoteException
     */
    public void loadSettings() throws RemoteException {

        final String userId = service.getSessionUser().getUserId(); 

        // initial tab index
        
        Integer initialErfListTabIndexResult = service.getServerInterface().getUserSetting(Integer.class, userId, INITIAL_ERF_LIST_TAB_INDEX_KEY);
        // A null result means nothing is stored, so the field keeps its current value: the
        // default, or whatever a setter set before loading. The null check also comes before
        // unboxing.
        if (initialErfListTabIndexResult != null) {
            initialErfListTabIndex = initialErfListTabIndexResult;
        }

        // comparator mode

        ComparatorMode erfSearchComparatorModeResult = service.getServerInterface().getUserSetting(ComparatorMode.class, userId, COMPARATOR_MODE_TYPE_ID_KEY);
        if (erfSearchComparatorModeResult != null) {
            erfSearchComparatorMode = erfSearchComparatorModeResult;
        }
        
        // should missing tabs be loaded for search

        Boolean loadMissingErfListToSearchResult = service.getServerInterface().getUserSetting(Boolean.class, userId, LOAD_MISSING_ERF_LIST_TO_SEARCH_KEY);
        if (loadMissingErfListToSearchResult != null) {
            loadMissingErfListToSearch = loadMissingErfListToSearchResult;
        }
    }

    /**
     * Saves all settings to the server. 
     * @throws RemoteException
     * @throws SpecSysException
     */
    public void saveSettings() throws RemoteException, SpecSysException {

        final String userId = service.getSessionUser().getUserId(); 

        // Registers or fetches the user on the server before any setting is stored under that id.
        service.getServerInterface().addOrGetSpecUser(userId);

        // The int and boolean are autoboxed. Each setting is its own server call, so a failure
        // part-way leaves the earlier settings saved and the later ones unsaved.
        service.getServerInterface().saveUserSetting(userId, INITIAL_ERF_LIST_TAB_INDEX_KEY, initialErfListTabIndex);
        service.getServerInterface().saveUserSetting(userId, COMPARATOR_MODE_TYPE_ID_KEY, erfSearchComparatorMode);
        service.getServerInterface().saveUserSetting(userId, LOAD_MISSING_ERF_LIST_TO_SEARCH_KEY, loadMissingErfListToSearch);
    }


    public int getInitialErfListTabIndex() {
        return initialErfListTabIndex;
    }

    public void setInitialErfListTabIndex(int initialErfListTabIndex) {
        this.initialErfListTabIndex = initialErfListTabIndex;
    }

    public ComparatorMode getErfSearchComparatorMode() {
        return erfSearchComparatorMode;
    }

    public void setErfSearchComparatorMode(ComparatorMode erfSearchComparatorMode) {
        this.erfSearchComparatorMode = erfSearchComparatorMode;
    }

    public boolean isLoadMissingErfListToSearch() {
        return loadMissingErfListToSearch;
    }

    public void setLoadMissingErfListToSearch(boolean loadMissingErfListToSearch) {
        this.loadMissingErfListToSearch = loadMissingErfListToSearch;
    }
}
