package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.matcher.Matcher;

import java.util.List;

/**
 * For handling of a panel with a tree of ERFs and selection on it.
 * 
 */
public interface ErfSelector {
    /**
     * Triggers updating of data model
     */
    void setDirty();

    /**
     * Triggers updating of data model
     */
    void refreshData();

    /**
     * Triggers updating (in background) of data model
     */
    void refreshDataAsync();

    /**
     * @return number of currently selected ERFs (may be 0)
     */
    int getSelectedErfCount();

    /**
     * @return copy of currently selected ERFs
     */
    List<ErfSpecShort> getSelectedErfs();

    /**
     * Find matching ERF and do selection
     * 
     * @param matcher
     *            to compare to
     * @param searchMode
     *            define how to select if multiple ERFs are found
     * 
     * @return true if matching ERF was found and selected, else false
     */
    boolean findAndSelectNextErfId(Matcher<ErfSpecShort> matcher, SearchMode searchMode, boolean byDateSortedList);
    
    /**
     * @param listener to add
     */
    void addErfSelectionListener(ErfSelectionListener listener);

    /**
     * @param listener to remove
     */
    void removeErfSelectionListener(ErfSelectionListener listener);
}
