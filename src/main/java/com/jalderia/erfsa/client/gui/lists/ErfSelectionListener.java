package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.gui.buttons.ErfActionListener;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.events.GenericChangeEvent;

import java.util.List;

/**
 * For listening to ERF selection changes in a tree panel (or similar)
 */
public interface ErfSelectionListener extends ErfActionListener {
    /**
     * Inform selection listener about a change of the ERF selection in a tree.
     * 
     * @param event
     *            containing old and new list
     */
    void erfSelectionChanged(GenericChangeEvent<List<ErfSpecShort>> event);
}
