/*
 * Holds one lot for setup: its name, whether it is the parent lot, and an ordered list of child PD
 * rows that are added one at a time and read by index.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import java.io.Serializable;
import java.util.Vector;

public class SerSiViewSetupChild implements Serializable {

	private static final long serialVersionUID = 6768100958318003884L;

	/**
	 * The parent flag is fixed here and has no setter.
	 */
	public SerSiViewSetupChild(boolean parentlot) {
		m_bParentlot = parentlot;
	}
	
	public String getLOTNAME(){
		return m_sLOTNAME;
	}
	
	public void setLOTNAME(String lotname ){
		m_sLOTNAME = lotname;
	}

	public void addChildPD (SerSiViewSetupChildPD c){
		m_vecChildPDs.add(c);
	}
	
	public int getChildPDCount (){
		return m_vecChildPDs.size();
	}

	public SerSiViewSetupChildPD getChildPD(int i) {
		return m_vecChildPDs.get(i);
	}

	public boolean isParent() {
		return m_bParentlot;
	}
	
	
	@Override
	public String toString(){
		// Each lot prints on its own line, followed by its PD rows in the Vector's bracketed list
		// form.
		return "\n" + m_sLOTNAME + " \n" + m_vecChildPDs.toString();
	}
	
	
	private Vector<SerSiViewSetupChildPD> m_vecChildPDs = new Vector<SerSiViewSetupChildPD>();
	/**
	 * Starts empty rather than null, so toString never prints "null" for the name unless
	 * setLOTNAME(null) is called.
	 */
	private String m_sLOTNAME = "";
	private boolean m_bParentlot;
	
	
}
