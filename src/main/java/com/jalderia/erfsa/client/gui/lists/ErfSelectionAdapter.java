package com.jalderia.erfsa.client.gui.lists;

import com.jalderia.erfsa.client.gui.buttons.ErfActionEvent;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.util.events.GenericChangeEvent;

import java.util.List;

/**
 * Adapter to use if you need only to implement parts of a ErfSelectionListener.
 * 
 */
public abstract class ErfSelectionAdapter implements ErfSelectionListener {

    /**
     * Both methods do nothing; a subclass overrides only the callbacks it needs.
     */
    @Override
    public void erfSelectionChanged(GenericChangeEvent<List<ErfSpecShort>> event) {
    }
    
    @Override
    public void erfActionPerformed(ErfActionEvent event){
    }
}
