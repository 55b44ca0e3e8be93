package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;

/**
 * This is implemented by list panels that show a filterable ERF list; it gives access to the
 * filter manager and the filter dialog.
 */
public interface FilteredListPanel {

    /**
     * @return filter manager for list panel
     */
    public abstract ErfFilterMgr getFilterMgr();

    /**
     * @return filter dialog for list panel
     */
    public abstract DialogErfListFilter getFilterDialog();

    /**
     * Set new filter dialog for list panel
     */
    public abstract void setFilterDialog(DialogErfListFilter dialog);
    
    /**
     * Inform all interested listeners that filter has changed
     */
    public abstract void fireFilterChanged();

    /**
     * Returns true when the filter is still in its initial state.
     */
    public abstract boolean isFilterInInitialState();

}
