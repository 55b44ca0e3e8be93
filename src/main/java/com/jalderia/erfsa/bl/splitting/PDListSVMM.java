/*
 * Holds one lot's ordered list of SV process steps together with the name of its main step, and
 * reconciles that list with an EMS step list. compare walks both lists in step and links each own
 * step to its matching EMS step. It pads the own list with blank steps where EMS has more, and it
 * remembers the EMS list it used. updateEMSData then relies on those links and on that stored list
 * to push the main name, and each step's name and operation number, back into EMS. Lists are
 * ordered by lot name.
 */
package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

public class PDListSVMM extends Error implements Serializable, Comparable<PDListSVMM>{
	
	private static final long serialVersionUID = 2192329304274787401L;
	/**
	 * Order matters: compare pairs entries by position with the EMS list, and tst4MoreEmsPDs
	 * inserts blank placeholders into this vector.
	 */
	private Vector<PDSV_MM> m_vecPDs = new Vector<PDSV_MM>();
	private String m_sNameMainPD_SV = "";
	private String m_sLotName = "";	
	/**
	 * Set by compare and kept across calls. It stays null until a non-null EMS list has been
	 * passed; while it is null, compare returns false and updateEMSData does nothing.
	 */
	private PDList m_emsPDList = null;
	
	public PDListSVMM(String lotName){
		setLotName(lotName);		
	}
	
	/**
	 * @return the m_sNameMainPD_SV
	 */
	public String getNameMainPD_SV() {
		return m_sNameMainPD_SV;
	}

	/**
	 * @param nameMainPD_SV the m_sNameMainPD_SV to set
	 */
	public void setNameMainPD_SV(String nameMainPD_SV) {
		m_sNameMainPD_SV = nameMainPD_SV;
	}	
	
	public boolean add(PDSV_MM pd){
		return m_vecPDs.add(pd);
	}
	
	/**
	 * Out-of-range indexes, including any index on an empty list, give null instead of an
	 * exception.
	 */
	public PDSV_MM getPD(int index){
		if((index<0)||(index>=size())){
			return null;
		}
		return m_vecPDs.get(index);
	}
	
	public int size(){
		return m_vecPDs.size();
	}
	
	public boolean isEmpty(){
		return(m_vecPDs.size() == 0);
	}

	/**
	 * @return the m_sLotName
	 */
	public String getLotName() {
		return m_sLotName;
	}

	/**
	 * @param lotName the m_sLotName to set
	 */
	public void setLotName(String lotName) {
		m_sLotName = lotName;
	}
	
	/**
	 * Takes over the other list's vector by reference, so both objects share the same steps
	 * afterwards; the stored EMS list is kept.
	 */
	public void updateMMData(PDListSVMM new_pdlist){
		setLotName(new_pdlist.getLotName());
		setNameMainPD_SV(new_pdlist.getNameMainPD_SV());
		m_vecPDs = new_pdlist.getAllPDs();			
	}
	
	/**
	 * @return the m_vecPDs
	 */
	public Vector<PDSV_MM> getAllPDs() {
		// The live vector is returned, so a caller's changes alter this list directly.
		return m_vecPDs;
	}
	
	/**
	 * A null argument reuses the EMS list from an earlier call. Missing-logical-recipe exceptions
	 * from single steps are collected and rethrown together only after the whole walk and the
	 * padding, so one missing recipe does not hide other differences. Padding runs before it is
	 * combined with the result, so it happens even when the walk has already failed.
	 */
	public boolean compare(PDList emsPDList) throws MissingLocicalRecipeException{
		boolean result = true;
		PD otherElem = null;
		boolean emsListEnd = false;
		Vector<String> missingRecipePDs = new Vector<String>();
		
		if(emsPDList != null){
			m_emsPDList = emsPDList; 
		}
		
		if(m_emsPDList == null){
			return false;
		}
		
		//check name of main sv step		
		result = (differNameMainPD(null) == DifferLevel.NONE);
				
		Vector<PD> vec = m_emsPDList.getAllPDsWithoutRecursion();
		Iterator<PD> otherIter= vec.iterator();
		
		if(otherIter.hasNext()){
			otherElem = otherIter.next();
		}
		else{
			emsListEnd = true;
		}		
		
		Iterator<PDSV_MM> iter= m_vecPDs.iterator();
		while (iter.hasNext()) {
			PDSV_MM element = iter.next();
			// While EMS elements remain, a null own step matches only a null EMS step. Any other
			// pairing is decided by the step's own compare, which also sets or clears its EMS
			// link.
			if(!emsListEnd){
				if(element==null){
					if(otherElem != null){
						result = false;
					}
				}
				else
					//compare the elements
					try {
						if(element.compare(otherElem)==false){
							result = false;
						}
					} catch (MissingLocicalRecipeException ex) {
						//collect all PD names with missing l-recipe
						missingRecipePDs.add(ex.toString());	
					}				
				if(otherIter.hasNext()){
					otherElem = otherIter.next();
				}
				else{
					emsListEnd = true;
				}
			}
			else{
				// Once EMS is exhausted, only the first surplus own step is inspected: the result
				// fails unless that step is a dummy, and the loop stops.
				if((element == null) || !element.isDummy()){
					//other pd is null and our pd is not dummy
					result = false;
				}
				break;
			}
		}
		
		//check if there are more PDs within the EMS model
		result = tst4MoreEmsPDs() && result;
		
		//throw Missing L-Recipe exception with all collected PDs
		if(missingRecipePDs.size()>0){
			throw new MissingLocicalRecipeException(missingRecipePDs);					
		}		
		
		return result;
	}

	/**
	 * Pads the own list so it covers the EMS length and returns false if any padding was needed.
	 * Example: EMS has 5 steps and own has 3 ending in a non-dummy, giving lenDiff 2 and two blank
	 * steps at index 3. The same lists with a trailing dummy give lenDiff 3, inserted at index 2
	 * before the dummy. A zero or negative lenDiff inserts nothing.
	 */
	private boolean tst4MoreEmsPDs() {
		int emsListLen = 0;
		int ownListLen = 0;
		int lenDiff = 0;
		int idx = 0;
		
		emsListLen = m_emsPDList.getPDSize();
		ownListLen = size();
		
		if(ownListLen == 0){
			//skip this
			return true;
		}
		
		lenDiff = emsListLen - ownListLen;
		
		//is the last element of our list (MM) a dummy?
		boolean isLastDummy = (getPD(size()-1) != null) && getPD(size()-1).isDummy();
		// A trailing dummy counts as one extra EMS step when the lengths differ or when compare
		// did not link it to an EMS step.
		if(isLastDummy && ((emsListLen != ownListLen) || (getPD(ownListLen-1)==null) || (!getPD(ownListLen-1).hasRef2EMS_PD()))){
			//our dummy (the last one) is not linked to a EMS PD	
			//=> EMS has one PD more
			lenDiff++;
		}
		
		idx = isLastDummy ? ownListLen -1 : ownListLen;
		
		boolean result = true;		
		for(int i = 0; i < lenDiff; i++){
			m_vecPDs.add(idx, new PDSV_MM("","","","",0));
			result = false;
		}		
		
		return result;
	}

	/**
	 * With null, compares this main name against the stored EMS list's and reports ERROR if no EMS
	 * list is stored; otherwise compares against the given name. Only NONE or ERROR are returned.
	 */
	public DifferLevel differNameMainPD(String newMainPD) {
		if(newMainPD==null){
			if(m_emsPDList == null)
				return DifferLevel.ERROR;
			if(m_emsPDList.getNameMainPD_SV().equals(getNameMainPD_SV())){
				return DifferLevel.NONE;
			}
			else{
				return DifferLevel.ERROR;
			}
		}else{
			if(newMainPD.equals(getNameMainPD_SV())){
				return DifferLevel.NONE;
			}
			else{
				return DifferLevel.ERROR;
			}
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer("lotname=" + m_sLotName + ", NameMainPD_SV=" + m_sNameMainPD_SV + "\n");
		for(int i=0;i<m_vecPDs.size();i++){
			sb.append(m_vecPDs.get(i).toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Must follow compare, which stores the EMS list and links each step. Steps without a link
	 * write nothing, because their differ checks report NONE. Returns true if the main name or any
	 * step changed.
	 */
	public boolean updateEMSData() {
		boolean updated = false;
		int nbUpdatedPDs = 0;
		
		if(m_emsPDList == null){
			return updated;
		}
		
		//update main sv step
		updated = updateNameMainPDSV();
		
		for(Iterator<PDSV_MM> ownIter = m_vecPDs.iterator(); ownIter.hasNext();){
			PDSV_MM ownPD = ownIter.next();
			if((ownPD != null) && ownPD.updateEmsPD()){
				nbUpdatedPDs++;
			}
		}	
		
		return updated || (nbUpdatedPDs>0);
	}

	/**
	 * Copies the own main name into the EMS list only when the two differ.
	 */
	private boolean updateNameMainPDSV() {
		boolean updated = false;
		if(differNameMainPD(null) != DifferLevel.NONE){
			m_emsPDList.setNameMainPD_SV(m_sNameMainPD_SV);
			updated = true;
		}
		return updated;
	}

	@Override
	public int compareTo(PDListSVMM other) {
		return m_sLotName.compareTo(other.getLotName());		
	}

	@Override
	public String getErrString() {
		return super.toString();
	}
}
