/*
 * A single route operation: one process-definition step with its main PD, PD name, operation id,
 * description and instruction, plus the lots it inherits from LotList. The PD name is zero-padded
 * whenever it is set. Route-wide questions (lot names available for a split, first operation,
 * joining operation, merge check) are delegated to the IRouteOpListMgr given at construction. A
 * sequence key of -1 with m_bNew true marks a new operation; setToNew and setSavedOk switch these
 * together with the inherited lot-list state.
 */
package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Vector;

public class RouteOp extends LotList implements ILotListMgr, Serializable {

    private static final long serialVersionUID = 2185797998026395318L;
    private boolean m_bNew = false;
    /**
     * -1 means no sequence key assigned; setToNew resets to it.
     */
    private int m_iRouteSeqKey = -1;
    private String m_sMainPD;
    private String m_sOperId;
    private String m_sNamePD;
    private String m_sPDDesc;
    /**
     * "N/A" is the default, and setEmptyFields restores it; the first constructor overwrites it
     * with opinstr, which may be null.
     */
    private String m_sOperationInstruction = "N/A";
    private IRouteOpListMgr m_routeoplistmgr = null;
    private String m_sModule = "";

    public RouteOp(int iRouteSeqKey, String nameMainPD, String nameop,
            String pddesc, String operid, String opinstr,
            IRouteOpListMgr routeoplistmgr) {

        m_iRouteSeqKey = iRouteSeqKey;
        m_sMainPD = nameMainPD;
        m_sNamePD = nameop;
		// Padding runs on the name as passed, so nameop must be non-null because stretchOpName
		// reads its length.
		stretchOpName();		
        m_sPDDesc = pddesc;
        m_sOperId = operid;
        m_sOperationInstruction = opinstr;
        m_routeoplistmgr = routeoplistmgr;
    }

    /**
     * Builds a new operation: key -1, m_bNew true, and the instruction keeps its "N/A" default.
     */
    public RouteOp(String nameMainPD, String namePD, String pddesc, String operid, IRouteOpListMgr routeoplistmgr) {
        m_iRouteSeqKey = -1;
        m_bNew = true;
        m_sMainPD = nameMainPD;
        m_sNamePD = namePD;
        m_sOperId = operid;
		stretchOpName();
        m_sPDDesc = pddesc;
        m_routeoplistmgr = routeoplistmgr;
    }

    public RouteOp(RouteOp rhs) {
        super(rhs);
        setRouteOp(this);
        m_iRouteSeqKey = rhs.m_iRouteSeqKey;
        m_sMainPD = rhs.m_sMainPD;
        m_sNamePD = rhs.m_sNamePD;
		stretchOpName();	
        m_sOperId = rhs.m_sOperId;
        m_sPDDesc = rhs.m_sPDDesc;
        m_sOperationInstruction = rhs.m_sOperationInstruction;
        m_routeoplistmgr = rhs.m_routeoplistmgr;
        m_bNew = rhs.m_bNew;
    }

    /**
     * Adds the sequence key and the new flag to the checks in equalsWithoutId, so two otherwise
     * identical operations differ if one is saved and one is new.
     */
    public boolean equals(Object o) {
        if (o == null)
            return false;
        else if (!equalsWithoutId(o))
            return false;
        else {
            RouteOp rhs = (RouteOp) o;
            if (m_iRouteSeqKey != rhs.m_iRouteSeqKey)
                return false;
            if (m_bNew != rhs.m_bNew)
                return false;

        }

        return true;
    }

    /**
     * o is cast directly, so it is expected to be a RouteOp. Main PD, PD name and operation id are
     * compared with equals and must be non-null on this side. Description and instruction are
     * compared null-safely, then the inherited LotList equality decides; the module is not
     * compared.
     */
    public boolean equalsWithoutId(Object o) {
        RouteOp rhs = (RouteOp) o;

        if (!m_sMainPD.equals(rhs.m_sMainPD))
            return false;
        if (!m_sNamePD.equals(rhs.m_sNamePD))
            return false;
        if (!m_sOperId.equals(rhs.m_sOperId))
            return false;
        // Two null descriptions count as equal; a null on only one side does not.
        if (m_sPDDesc != null) {
            if (rhs.m_sPDDesc == null)
                return false;
            if (!m_sPDDesc.equals(rhs.m_sPDDesc))
                return false;
        } else if (rhs.m_sPDDesc != null)
            return false;
        if (m_sOperationInstruction != null) {
            if (rhs.m_sOperationInstruction == null)
                return false;
            if (!m_sOperationInstruction.equals(rhs.m_sOperationInstruction))
                return false;
        } else if (rhs.m_sOperationInstruction != null)
            return false;
        if (!super.equals(o))
            return false;

        return true;
    }

    public IRouteOpListMgr getRouteOpListMgr() {
        return m_routeoplistmgr;
    }

    public String toString() {
        String s = " ";        
        
        s += "RouteSeqKey = " + m_iRouteSeqKey + ", ";
        s += "NameMainPD = " + m_sMainPD + ", ";
        s += "PD = " + m_sNamePD + ", ";
        s += "PDDesc = " + m_sPDDesc + ", ";
        s += "OperID = " + m_sOperId + ", ";
        s += "OpInstr = " + m_sOperationInstruction + ", ";
        s += "New = " + m_bNew + ", ";
        s += "LotListHashTable = " + super.toString() + "";

        return s;
    }

    protected void addParentlot(String sLotname) {
        add(new Lot(sLotname, this, true));
    }

    public int getRouteSeqKey() {
        return m_iRouteSeqKey;
    }

    public void setRouteSeqKey(int id) {
        m_iRouteSeqKey = id;
    }

    public boolean isNew() {
        return m_bNew;
    }

    public String getNameMainPD() {
        return m_sMainPD;
    }

    public void setNameMainPD(String s) {
        m_sMainPD = s;
    }

    public String getNamePD() {
        return m_sNamePD;
    }

    public void setNamePD(String s) {
        m_sNamePD = s;
		stretchOpName();
    }

    public String getOperId() {
        return m_sOperId;
    }

    public void setOperId(String s) {
        m_sOperId = s;
    }

    public String getPDDesc() {
        return m_sPDDesc;
    }

    public void setPDDesc(String s) {
        this.m_sPDDesc = s;
    }

    public String getOperationInstruction() {
        return m_sOperationInstruction;
    }

    public void setOperationInstruction(String sOperationInstruction) {
        m_sOperationInstruction = sOperationInstruction;
    }

    public String getModule() {
        return m_sModule;
    }

    public void setModule(String s) {
        m_sModule = s;
    }

    /**
     * Resets the key and flag here first, then lets LotList reset its own state.
     */
    public void setToNew() {
        m_iRouteSeqKey = -1;
        m_bNew = true;
        super.setToNew();
    }

    public void setSavedOk() {
        m_bNew = false;
        super.setSavedOk();
    }

    public void clearLotList() {
        removeAllElements();
    }

    public void setEmptyFields() {
        super.setEmptyFields();
        this.setOperationInstruction("N/A");
    }

    /**
     * Passes false, which in RouteOpsMgr drops the configured default parent lot name from the
     * result.
     */
    public Vector<String> getAvailableLotnamesForSplit() {
        return m_routeoplistmgr.getAvailableLotnames(false);
    }

    // pads the PD name with leading zeros to at least 5 characters
    private void stretchOpName() { 
		// Example: "12" becomes "00012", while "123456" is left as is.
		while(m_sNamePD.length() < 5){
			m_sNamePD = "0" + m_sNamePD;
		}
    }
    
    protected void renameLotname(String oldlotname, String newlotname){
	    super.renameLotname(oldlotname, newlotname);
	}
    
    protected boolean isFirstRouteOp(){
        // Compares identity, not equals, so an equal copy at index 0 does not count.
        return m_routeoplistmgr.getRouteOp(0) == this;
    }
    
	public boolean isJoinPD(String lotname){
		// Asks the manager for the index of the operation where the lot joins; true only when the
		// operation at that index is this very instance.
		int idx = this.getRouteOpListMgr().getRoOpIndexOfLotJoining(lotname);
		if (m_routeoplistmgr.getRouteOp(idx) == this) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isMergePD(){
		// True as soon as any lot in this operation reports a merge lot; false for an operation
		// with no lots.
		for(int i = 0; i < this.getLotCount();i++) {
			if(this.getLot(i).hasMergeLot()) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean checkMayBeMergePD() {
		return this.getRouteOpListMgr().checkMayBeMergePD(this);
	}
}
