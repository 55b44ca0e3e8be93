package com.jalderia.erfsa.client.gui.panelspecedit;

import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.LabelSpecIdRev;
import com.jalderia.erfsa.client.gui.PanelErfsaService;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;

import javax.swing.JLabel;

/**
 * Shows The specid (Page End) of an open spec
 * 
 */

public class PanelSpecEditSPECID extends PanelErfsaService {
	private static final long serialVersionUID = 1L;
	
	SerializableSpecSystem m_ss = null;
	LabelSpecIdRev m_lblSpecIdRev;	
	private JLabel m_lbWithRMS = new JLabel("");
	
    /** Constructor
     * @param service
     */
    public PanelSpecEditSPECID(ErfsaService service) {
            super(service);
           
            m_lblSpecIdRev = new LabelSpecIdRev(service,"");

            add(m_lbWithRMS);
            add(new JLabel("    "));
            add(new JLabel("ERF-ID / Revision : "));
            add(m_lblSpecIdRev);
    }


    /** 
     * Sets the Field with a SpecSystem Object
     * @param ss The SpecSystem object
     */
    public void set(SerializableSpecSystem ss){
    	m_ss = ss;
    	init();
    }
    
    /*
     *  Initializes the Panel
     */
    private void init() {
 
    	// The ERF-ID label is filled only when the spec system has a spec id; otherwise it is
    	// cleared.
    	if(m_ss != null && m_ss.hasSpecId()) {
    		
    		m_lblSpecIdRev.set(m_ss);
    		this.validate();
    		
    	} else {
    		m_lblSpecIdRev.set(null);
     		// Only marks the layout as invalid; the panel is laid out again on the next validate.
     		this.invalidate();
    	}
    }
    
}
