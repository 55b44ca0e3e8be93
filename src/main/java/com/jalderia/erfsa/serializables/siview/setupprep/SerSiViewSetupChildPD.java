/*
 * Mutable row describing one process step of a lot: operation, main PD, PD, description, recipe
 * and equipment recipe, entity, instructions, kind of recipe, a tool-critical flag and a show
 * flag. Operation, PD and recipe each have a second _SV field that is set and read separately.
 */
package com.jalderia.erfsa.serializables.siview.setupprep;

import java.io.Serializable;

public class SerSiViewSetupChildPD implements Serializable{

	
	private static final long serialVersionUID = 1L;

    /**
     * Prints a tab, then the operation, main PD, PD, recipe, equipment recipe, entity, kind of
     * recipe, instructions and tool-critical flag separated by spaces, ending in a newline; the
     * _SV fields, the description and the show flag are not printed.
     */
    @Override
	public String toString(){
		return "\t" + m_sOPERID + " " + m_sMAINPD + " " + m_sPD + " " + m_sRECIPE + " " + m_sEQPRECIPE + " " + m_sENTITY + " " + m_sKINFOFRECIPE + " " + m_sINSTRUCTIONS + " " + m_bTOOLCRITICAL +"\n";
	}

    public String getENTITY() {
        return m_sENTITY;
    }
    
    /**
     * Stores into m_sKINFOFRECIPE, the same field that getKINFOFRECIPE returns.
     */
    public void setKINDOFRECIPE(String s) {
        m_sKINFOFRECIPE = s;
        
    }
    
    public String getKINFOFRECIPE() {
        return m_sKINFOFRECIPE;
    }

    public void setENTITY(String entity) {
        m_sENTITY = entity;
    }

    public String getEQPRECIPE() {
        return m_sEQPRECIPE;
    }


    public void setEQPRECIPE(String eqprecipe) {
        m_sEQPRECIPE = eqprecipe;
    }


    public String getINSTRUCTIONS() {
        return m_sINSTRUCTIONS;
    }


    public void setINSTRUCTIONS(String instructions) {
        m_sINSTRUCTIONS = instructions;
    }


    public String getOPERID() {
        return m_sOPERID;
    }


    public void setOPERID(String operid) {
        m_sOPERID = operid;
    }


    public String getOPERID_SV() {
        return m_sOPERID_SV;
    }


    public void setOPERID_SV(String operid) {
        m_sOPERID_SV = operid;
    }

    public String getPD() {
        return m_sPD;
    }


    public void setPD(String pd) {
        this.m_sPD = pd;
    }

    public String getPD_SV() {
        return m_sPD_SV;
    }


    public void setPD_SV(String pd) {
        this.m_sPD_SV = pd;
    }

    public String getMAINPD() {
        return m_sMAINPD;
    }


    public void setMAINPD(String mainpd) {
        this.m_sMAINPD = mainpd;
    }


    public String getPDDESC() {
        return m_sPDDESC;
    }


    public void setPDDESC(String pddesc) {
        m_sPDDESC = pddesc;
    }


    public String getRECIPE() {
        return m_sRECIPE;
    }


    public void setRECIPE(String recipe) {
        m_sRECIPE = recipe;
    }

    public String getRECIPE_SV() {
        return m_sRECIPE_SV;
    }


    public void setRECIPE_SV(String recipe) {
        m_sRECIPE_SV = recipe;
    }
  
    
    public boolean isTOOLCRITICAL() {
        return m_bTOOLCRITICAL;
    }


    public void setTOOLCRITICAL(boolean toolcritical) {
        m_bTOOLCRITICAL = toolcritical;
    }
    
    
    public boolean isShow(){
    	return m_bShow;
    }
    
    public void setShow(boolean b){
    	m_bShow = b;
    }

    
    /**
     * Every string starts as "", so getters return an empty string rather than null unless a
     * setter is given null.
     */
    private String m_sOPERID = ""; 
    private String m_sPD = ""; 
    private String m_sOPERID_SV = "";
    private String m_sPD_SV = "";
    private String m_sMAINPD = ""; 
    private String m_sPDDESC = "";     
    private String m_sRECIPE = "";    
    private String m_sRECIPE_SV = "";
    private String m_sEQPRECIPE= "" ; 
    private String m_sENTITY = ""; 
    private String m_sINSTRUCTIONS = "";
    private String m_sKINFOFRECIPE = "";
    private boolean m_bTOOLCRITICAL = false;
    /**
     * Rows start visible; setShow(false) is the only way to turn the flag off.
     */
    private boolean m_bShow = true;
	
}
