package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.PanelErfsaService;

import java.awt.LayoutManager;
import java.io.Serializable;

/**
 * Abstract sub panel class
 * 
 */
public abstract class PanelSpecEditSub extends PanelErfsaService {
	private static final long serialVersionUID = 1L;

	/**
     * Constructor
     * @param service
     */
    public PanelSpecEditSub(ErfsaService service) {
            super(service);
    }
    
	/**
     * Constructor
     * @param service
     * @param layout
     */
    public PanelSpecEditSub(ErfsaService service, LayoutManager layout) {
         // The service-only super constructor is called first, then the given layout is applied
         // with setLayout.
         super(service);
         setLayout(layout);
    }
    
    /** Sets data from a spec object
     * @param data The data to be set
     */
    public abstract void set(Serializable data);
    
    /** Sets Data to a spec item
     * @return The data
     */
    public abstract Serializable get();

    /** 
     * Notifies the sub panel, that a new SPEC has been created.
     * Clears/initializes the panel
     */
    public abstract void setToNew();
    
    /** 
     * Notifies the sub panel, that the spec was saved successfully.
     */
    public abstract void setSavedOk();
    
}
