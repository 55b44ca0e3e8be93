package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.database.NoModule4pdException;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * PD= Process Definition
 * PDList= List of all Process Definitions; e.g. for a whole Process PDList=>all available PDs, for a SplitLot PDList=> all PDs which that SplitLot will be processed
 */
public class PDList implements Serializable{
	
	
	

	private static final long serialVersionUID = -7069215020588247328L;

	/* stores a temporary ID : has to bee set to -1 if you load an old SML-Object ! */
	private static transient int sm_CurrentID = -1;
	private static transient long sm_CurrentInternID = -1L;
	
	/**
	 * Temporary ID of the List
	 */
	private int id = -1;
	/**
	 * temporary internal ID of the PDs of the list.
	 * We need this internal ID cause we have to manage the duplicate PD-Numbering internally in ERFSA.
	 * <br>
	 * ERFSA cares about that double or many same used PD-IDs has to be numbered.
	 * For each PD-ID occurance a number-extension will be added to the PDs.
	 */
	private long erfinternId = -1L;	//has to be serialized!
	
	private boolean newElem = false;
	
	/**
	 * List of SplitMerge-Elements straight beyond this PDList
	 */
	private SplitMergeList splitMergeList = new SplitMergeList();
	/**
	 * List of related PDs (main and its sample steps)
	 */
	private Vector<PD> pds = new Vector<>();	
	
	/**
	 * PD-List of the new MainPD-Structure contains all PDs of the current PDList which has to be deleted.
	 * The PDs will be flagged as deleted when saving the PDList object.
	 */
	private Vector<PD> pdsToDel = new Vector<>();	
	
	/**
	 * reference to assigned SplitMergeLot; null if no parent exists
	 */
	private SplitMergeLot parentSML = null;	
	
	/**
	 * PD_ID or SplitLot-Name of shadow-object
	 */
	private String nameMainPDsv="";		

	/**
	 * PD_ID or SplitLot-Name of master-object
	 */
	private String mainPD;
	

	
	public PDList(){
		this.splitMergeList.setParent(this);
	}
	
    public PDList(SplitMergeLot sml) {
    	this.parentSML = sml;
    	this.splitMergeList.setParent(this);
	}

	/**
	 * The copy gets fresh PD objects and a new SplitMergeList, but parentSML and pdsToDel are not
	 * taken over, so the copy starts detached and with nothing pending deletion.
	 */
	public PDList(PDList rhs) {
		for (PD l_PD : rhs.pds) {
			this.addPD(new PD(l_PD));
		}
		this.splitMergeList =  new SplitMergeList(this, rhs.getListPSMs());
		this.id = rhs.id;
		this.erfinternId = rhs.erfinternId;
		this.mainPD = rhs.mainPD;
		this.nameMainPDsv = rhs.nameMainPDsv;
	}
    
	@Override
	public String toString() {
		return "MainPD :" +  mainPD;
	}

	@Override
	public boolean equals(Object arg0) {
		// The cast throws ClassCastException for any non-PDList argument, and a null argument
		// fails on the id access below; hashCode is not overridden to match.
		PDList rhs = (PDList)arg0;
				
		if (this.id != rhs.id) return false;
		return this.equalsWithoutId(rhs);
	}
	
	public boolean equalsWithoutId(PDList rhs){
		return this.equalsWithoutId(rhs, true);
	}


	public boolean equalsWithoutId(PDList rhs, boolean waferAllocationConsideredAsChange) {
		//check recursively
		if (!splitMergeList.equalsWithoutId(rhs.splitMergeList, waferAllocationConsideredAsChange)) return false;
		
		//check all PDs
		if (this.getPDSize()!=rhs.getPDSize()) return false;
		
		// nameMainPDsv defaults to "" rather than null, so equals is called directly; mainPD may
		// be null and is compared null-safely below.
		if (!nameMainPDsv.equals(rhs.nameMainPDsv)) return false;
		if (this.mainPD!=null) {
			if (!this.mainPD.equals(rhs.mainPD)) return false;
		} else {
			if (rhs.mainPD!=null) return false;
		}		
		
		// PDs are compared by position, so the same PDs in a different order count as a change.
		for (int i=0; i<getPDSize(); i++) {
			if (!getPD(i).equalsWithoutId(rhs.pds.get(i), waferAllocationConsideredAsChange)) return false;
		}
		
		return true;		
	}
	
	
	/**
	 * remove all SplitMerge elements and all PDs
	 */
	protected void removeAllPDs(){
		getListPSMs().removeAllElements();
		pds.removeAllElements();
		
	}
	
	protected void setNewFlag(boolean b){
		this.newElem = b;
	}
	
	public void setToNew(){
		boolean isNewRevision = false;
		setToNew(false, isNewRevision);
	}
	/**
	 * Set this object and all related objects to "new" (=not saved)
	 * @param onlythis - if true then only this object will be set to "new" 
	 */
	public void setToNew(boolean onlythis, boolean isNewRevision){
		newElem = true;
		if (onlythis) return;
		// Temporary IDs come from a static counter that counts down from -1, so every call hands
		// out a new negative ID distinct from saved (non-negative) IDs within this JVM.
		id = getUniqueTemporaryID();
		// A new revision keeps erfinternId so its PDs stay linked to the same internal PD
		// numbering as the previous revision.
		if (!isNewRevision){
			// generate new internal PD-Id only if it is not a new revision
			erfinternId = getUniqueTemporaryPDINTERNID();
		}
		this.splitMergeList.setToNew(isNewRevision);
		for (PD l_PD : this.pds) l_PD.setToNew(isNewRevision);
		// Pending deletions are dropped because objects marked new have no saved rows to delete.
		pdsToDel.removeAllElements();
		
	}
	
	public boolean isNew(){
		return newElem;
	}
	
	public void setSavedOk(){
		newElem = false;
		splitMergeList.setSavedOk();
		for (PD l_PD : this.pds) {
			l_PD.setSavedOk();
			
		}
		// After a successful save the deletions have been written, so the pending list is emptied.
		pdsToDel.removeAllElements();
	}
	
	public String getMainPD() {
		return mainPD;
	}


	public void setMainPD(String s) {
		this.mainPD = s;
	}

	/**
	 * Updates the mainPD of this PDList and its PDs
	 * 
	 * @param oldMainPD
	 * @param newMainPD
	 */
	public void setMainPDAndUpdatePDs(String oldMainPD, String newMainPD) {
		this.mainPD = newMainPD;
		for (PD pd : this.getAllPDs()) {
			if (oldMainPD != null && oldMainPD.equals(pd.getNameMainPD())) {
				pd.setNameMainPD(mainPD);
			}
		}
	}

	public void setParent(SplitMergeLot sml){
		this.parentSML = sml;
	}	
	

	/**
	 * Determine depth of hierachical structure of splitlots from this PDList-object
	 * @return current depth 
	 */
	public int getDeepestSplitMergeLevel(){
		
		/* call main recursive task */
		return getDeepestSplitMergeLevel(this);

	}

	/**
	 * Determine depth of hierachical structure of splitlots from a particular PDList-object
	 * @param p_PDList - pdlist to start search
	 * @return current depth (would be at least "1" if there is no splitlot)
	 */
	protected int  getDeepestSplitMergeLevel(PDList p_PDList) {
		// Counts this list as one level; each nested SplitMergeLot adds one, e.g. a list whose
		// deepest child branch has two more nested lists returns 3.
		int l_Depth = 1; 
		
		
		
		Iterator<SplitMerge> l_PSMIterator = p_PDList.getListPSMs().iterator();
		int l_HighestLevel = 0;
		
		
		while (l_PSMIterator.hasNext()) {
		
			SplitMerge l_SplitMerge = l_PSMIterator.next();
			
			SplitMergeLotList.SplitMergeLotEnumeration l_SplitMergeLotEnum = l_SplitMerge.elementsSplitMergeLot();
			
			
			
			while (l_SplitMergeLotEnum.hasMoreElements()) {
				PDList l_PDList = l_SplitMergeLotEnum.nextElement().getPDList();
				int l_CurrentLevel = getDeepestSplitMergeLevel(l_PDList);
				if (l_CurrentLevel>l_HighestLevel) l_HighestLevel = l_CurrentLevel;				
			}			
		}
		
		l_Depth += l_HighestLevel;
		
		return l_Depth;
	}
	

	/**
	 * checks if this PDList belongs to a SplitMergeLot which has a parent
	 * @return
	 */
	public boolean mayEditPDList(){
		return ( parentSML != null && parentSML.getParent() != null );
	}
	
	public boolean maySplit(){
		return ( getChildLevel() < PDListMgr.ERFSA_SPLITLEVEL );
	}
	/**
	 * determine depth of child splitmerges level
	 * @return i - count of level beyond actual pdlist object
	 */
	
	public int getChildLevel(){
		// Looks four getParent() steps up from parentSML and, if every step exists, recurses from
		// that PDList; the level therefore rises by one for every four parent links, and is 0 when
		// the chain is shorter.
		PDList parent_pdlist =  (parentSML != null && parentSML.getParent() != null && parentSML.getParent().getParent() != null && parentSML.getParent().getParent().getParent() != null && parentSML.getParent().getParent().getParent().getParent() != null) ? parentSML.getParent().getParent().getParent().getParent().getPDList() : null;
		int i = (parent_pdlist != null) ? parent_pdlist.getChildLevel() + 1 : 0; 
		return i;
	}
	
	/**
	 * Retrieve parent SplitMergeLot of pdlist (partent=null for flow)
	 * @return parent the SplitMergeLot-object if available (NULL at main-pdlist object)
	 */
	public SplitMergeLot getParent(){
		return parentSML;
	}
	
	/**
	 * get related List of Split/Merge-Elements
	 * @return List of Split/Merge-Elements
	 */
	public SplitMergeList getListPSMs() {
		return splitMergeList;
	}
	
	/**
	 * manual setter off setListPSMs() - can make sense when copy to new pdlist object
	 * @param ms - the source-SplitMergelist object
	 */
	public void setListPSMs(SplitMergeList ms) {
		ms.setParent(this);
		splitMergeList = ms;
	}	
	
	/**
	 * gibt die Anzahl der Split-Elemente im Split-and Merge-Array zurück
	 * @return int - Anzahl der Elemente in vector<SplitMerge> splitmerge
	 */
	public int getPSMListSize() {
		return splitMergeList.getSplitMergeCount();
	}	
	
	public Vector<PD> getAllSamplePDs(){
		final Vector<PD> allSamplePDs;
		
		// getAllSamplePDs returns null here but getAllPDs returns an empty vector for the same
		// case; callers must handle both.
		if ( pds == null ){
			return null;
		}
		
		allSamplePDs = new Vector<>();
		
		//add main PDs
		for (final PD element : pds) {
			if (element == null)
				continue;
			if (!element.hasSampling())
				continue;			
			
			allSamplePDs.add( element );
		}
		
		//no list => return
		if (splitMergeList == null)
			return allSamplePDs;
		
		//call recursive!
		for ( final SplitMerge sm : splitMergeList ) {
			if (sm == null)
				continue;
			
			allSamplePDs.addAll(sm.getAllSamplelPDs());
		}

		return allSamplePDs;
	}
	
	public Vector<PD> getAllPDs(){
		final Vector<PD> vec = new Vector<>();
		
		//root pds are null
		if( pds == null )
			return vec;
		
		//add main PDs
		vec.addAll(pds);
		
		//no list => return
		if (splitMergeList == null)
			return vec;
		
		//call recursive!
		for ( final SplitMerge sm : splitMergeList ) {
			if ( sm == null )
				continue;
			
			vec.addAll( sm.getAllPDs() );
		}

		return vec;
	}
	public Vector<PD> getAllPDsWithoutRecursion(){
		final Vector<PD> vec = new Vector<>();
		
		//root pds are null
		if( pds == null )
			return vec;
		
		//add main PDs
		vec.addAll(pds);
		
		return vec;
	}
	
	/**
	 * Returns temporary ID of the List
	 */
	public int getID() {
		return id;
	}

	public void setID(int newId) {
		id = newId;
	}


	/**
	 * gibt den Namen von nameMainPDsv zurück
	 * @return String nameMainPDsv
	 */
	public String getNameMainPD_SV() {
		return nameMainPDsv;
	}
	
	public void setNameMainPD_SV(String s) {
		nameMainPDsv = s;
	}
	
	/**
	 * gibt die Anzahl der PDs im vector zurück
	 * @return int - Anzahl der Elemente im Vector<PD> pds
	 */
	public int getPDSize() {
		return pds.size();
	}   
	
	public int getToDelPDSize() {
		return pdsToDel.size();
	}   
	
    public synchronized int insertPD(int index, PD o) {
    	o.setParent(this);
    	pds.insertElementAt(o, index);
        return index;
    }
    public synchronized int appendPD(PD o) {
    	// Returns the index of the appended PD, e.g. 0 for the first element.
    	o.setParent(this);
        if (pds.add(o))
        	return pds.size() - 1;
        else
        	return -1;
    }	    
    protected synchronized int addPD(PD o) {
    	o.setParent(this);
        // Unlike appendPD this returns the new size, i.e. index plus one.
        if (pds.add(o))
        	return pds.size();
        else
        	return -1;
    }	
    protected synchronized boolean removePD(PD pd) {
    	//TODO: log delete
    	if(pd.getID()>-1){
    		pdsToDel.add(pd);
    	}
        return pds.remove(pd);
    }
    public synchronized PD getPD(int index) {
        return pds.elementAt(index);
    }    

    public synchronized PD getToDelPD(int index) {
    	return pdsToDel.elementAt(index);
    }
    
    public int indexOfPD(PD elem) {
    	return pds.indexOf(elem);
    }
	
	public PD findPD(String mainpd, String operid, Hashtable<String, Integer> dict) {
		Iterator<PD> it = pds.iterator();
		// Counts earlier matches skipped in this call. The count read from dict is incremented
		// and written back, so dict records how many matches of the key were returned.
		Integer skipCount = 0;
		while (it.hasNext()) {
			PD pd = it.next();
			
			String synthKey = pd.getNameMainPD() + "|" + pd.getOperId();

			if (pd.getNameMainPD().equals(mainpd) && pd.getOperId().equals(operid)) {
				if (dict.containsKey(synthKey)) {
					Integer count = dict.get(synthKey);
					// With count 1 stored, the first match is skipped and the second returned;
					// later calls for the same key return the following matches in turn.
					if (skipCount >= count) {
						count++;
						dict.put(synthKey, count);
						return pd;
					} else {
						skipCount++;
						
						continue;
					}
				}
				// First lookup of a key returns the first match and records it in dict.
				Integer count = 1;
				dict.put(synthKey, count);
				return pd;

			}
		}
		
		return null;
	}	
		
	
	/**
	 * Liefert ein PD wenn zur MainPD-id der PD existiert
	 * @param mainpd String  2110-1010-HAKO_... name der MainPD
	 * @param operid HCC180T-10008  Operation-Nummer die in der MainPD enthalten sein muss
	 * @return
	 */
	public PD findPD(String mainpd, String operid) {
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			if (pd.getNameMainPD().equals(mainpd) && pd.getOperId().equals(operid)) {
				return pd;
			}
		}	
		return null;
	}	
	
	/**
	 * Erzeugt eine Iteration über alle PD-Objekte im vector<PD> pds des objektes
	 * @param pdid
	 * @return
	 */
	public PD findPD(String pdid){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			if (pd.getNamePD().equals(pdid)) {
				return pd;
			}
		}	
		return null;
	}
	
	public PD findPD(int pd_id){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			if (pd.getID() == pd_id) {
				return pd;
			}
		}	
		return null;
	}
	
	/**
	 * liefert PD-Objekte mit der entsprechenden ErfsaInternPD-ID innerhalb des vector pds
	 * @param erfintern_pd_id
	 * @return
	 */
	public PD findPDbyInternID(long erfintern_pd_id){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			if (pd.getErfinternID() == erfintern_pd_id) {
				return pd;
			}
		}	
		return null;
		
	}
	/**
	 * liefert PD-Objekte mit gleicher operations-ID innerhalb des vector pds
	 * @param opeNo
	 * @return
	 */
	
	public List<PD> findPDByOpeNo( final String opeNo ) {
		final List<PD> result = new ArrayList<>();
		
		// Null or empty opeNo yields an empty list instead of matching PDs with no operation ID.
		if( Helper.isStrEmpty( opeNo ) )
			return result;
		
		for( final PD pd : pds ){
			if( opeNo.equals( pd.getOperId() ) )
				result.add( pd );
		}
		return result;
	}
	public PD findPDByOpeNoSV(final String opeNoSV) {
		if (!Helper.isStrEmpty(opeNoSV)) {
			for (final PD pd : pds) {
				if (opeNoSV.equals(pd.getOperId_SV())) {
					return pd;
				}
			}		
		}
		return null;
	}

	/**
	 * 
	 * @param pd
	 * @return true if pd is in PDList child of a SplitMerge
	 */
	public boolean isSplitPD(PD pd) {
		Iterator<SplitMerge> it = splitMergeList.iterator();
		while(it.hasNext()) {
			SplitMerge sm = it.next();
			if (sm.isSplitPD(pd)) return true;
		}
		return false;
	}
	
	public SplitMerge getSplitMergeForSPlit(PD pd) {
		Iterator<SplitMerge> it = splitMergeList.iterator();
		while(it.hasNext()) {
			SplitMerge sm = it.next();
			if (sm.isSplitPD(pd) || sm.isMergePD(pd)) return sm;
		}
		return null;
	}	
	public SplitMerge getSplitMergeWhenMergePD(PD pd) {
		Iterator<SplitMerge> it = splitMergeList.iterator();
		while(it.hasNext()) {
			SplitMerge sm = it.next();
			if (sm.isMergePD(pd)) return sm;
		}
		return null;
	}	
	public SplitMerge getSplitMergeWhenSplitPD(PD pd) {
		Iterator<SplitMerge> it = splitMergeList.iterator();
		while(it.hasNext()) {
			SplitMerge sm = it.next();
			if (sm.isSplitPD(pd)) return sm;
		}
		return null;
	}	
	
	
	/**
	 * 
	 * @param pd
	 * @return true if pd is in PDList Parent of a SplitMerge
	 */
	public boolean isMergePD(PD pd) {
		Iterator<SplitMerge> it = splitMergeList.iterator();
		while(it.hasNext()) {
			SplitMerge sm = it.next();
			if (sm.isMergePD(pd)) return true;
		}
		return false;
	}	
	

	
	/**
	 * check for validity if is possible to split at a S PD
	 * @param pd
	 * @return boolean mayMain
	 */
	public boolean checkMaySplit(final PD pd){
		if (!maySplit()) return false;
		
		
		final int idx_pd = indexOfPD(pd);

		/* if actual splitlevel of this pdlist object is > 0 then at operation id = 0 is not possible to split here */
		if (getChildLevel()>0) {
			if(idx_pd==0) return false;
		}
		
		for (final SplitMerge sm : splitMergeList) {
			final int idx_split = indexOfPD(sm.getSplitPD());
			final int idx_merge = indexOfPD(sm.getMergePD());
			
			// Bounds are exclusive here, so the split and merge PDs themselves still allow a
			// split; checkIsInSplitMergeArea below uses inclusive bounds.
			if ( idx_pd > idx_split && idx_pd < idx_merge ){
				return false;
			}
		}			

		return true;
	}	
	
	public boolean checkIsInSplitMergeArea(final PD pd){
		final int idx_pd = indexOfPD(pd);
		for (final SplitMerge sm : splitMergeList) {
			final int idx_split = indexOfPD(sm.getSplitPD());
			final int idx_merge = indexOfPD(sm.getMergePD());
			
			if ( idx_pd >= idx_split && idx_pd <= idx_merge){
				return true;
			}
		}			
		return false;
	}

	
	/**
	 * Setzt ein RefLotMember auf b und setzt alle Untersplits rekursiv mit
	 * @param lotname
	 * @param waferidx
	 * @param b
	 */
	protected void setWafer(String lotname, int waferidx, boolean b){
		this.setWafer(lotname, waferidx, b, false);
	}
	
	/**
	 * Setzt ein RefLotMember auf b und setzt alle Untersplits rekursiv mit
	 * @param lotname
	 * @param waferidx - Waferindex
	 * @param b - Wert darf true ,wenn available && false wenn unavailable;
	 */
	protected void setWafer(String lotname, int waferidx, boolean b, boolean removeFromSource){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			
			//already set ?
			LotPD l_target = null;
			// With no lot name, the lot that currently holds the wafer is the target.
			if (lotname==null) 
				l_target = pd.getLotPDList().findLotWithWafer(waferidx);
			else 
				l_target = pd.getLotPD(lotname);
			
			if (l_target!=null){
				
				//remove from source?
				if (removeFromSource&&b) {
					LotPD l_source = pd.getLotPDList().findLotWithWafer(waferidx);
					if (l_source != null){		
						l_source.setWafer(waferidx, !b);
					}
				}
				
				l_target.setWafer(waferidx, b);
			}
		}		
		
		
		//search recursive
		Iterator<SplitMerge> it2 = splitMergeList.iterator();
		while(it2.hasNext()) {
			SplitMerge sm = it2.next();
			// The recursion always passes removeFromSource as false, so child lists never clear
			// the source lot.
			sm.setWafer(lotname, waferidx, b);
		}		
	}

	/**
	 * Setzt alle Lotmember des Lots lotname in allen PDs dieser Liste auf b
	 * @param lotname
	 * @param b -Wert darf true ,wenn available && false wenn unavailable;
	 */
	protected void setAllWafers(String lotname, boolean b){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			LotPD l = pd.getLotPD(lotname);
			if (l!=null) l.setAllWafers(b);
		}					
	}		
	
	/**
	 * Setzt alle Lotmember aller Lots in allen PDs dieser Liste auf b
	 * @param b - Wert darf true ,wenn available && false wenn unavailable;
	 */
	protected void setAllWafers( boolean b){
		Iterator<PD> it = pds.iterator();
		while (it.hasNext()) {
			PD pd = it.next();
			for (int i=0; i<pd.getLotPDList().getLotPDListSize(); i++) {
				pd.getLotPD(i).setAllWafers(b);
			}
		}					
	}	
	
	
	/**
	 * setzt den RefLot vom source mit lotname zum wafer zum lotname_target target
	 * @param lotname_target  Lotname indem der wafer ein member werden soll
	 * @param waferidx index des wfaers
	 * @param bWithSource  wenn false, wird der Wafer auch gesetzt bzw. entfernt, falls Quell- oder Ziel-Lot fehlt
	 * @param firstpd das erste PD vom Array stab an dem die move operation statt finden soll
	 * @param lastpd  das PD vom Array stab, vor dem die move operation endet
	 */
	protected void moveWafer(String lotname_target, int waferidx, boolean bWithSource, PD firstpd, PD lastpd) {

		final int idx_from = pds.indexOf(firstpd);
		final int idx_to = pds.indexOf(lastpd);
		
		// lastpd is exclusive. If either PD is missing, indexOf gives -1; a missing firstpd makes
		// getPD(-1) throw, a missing lastpd makes the loop do nothing.
		for (int i=idx_from; i<idx_to; i++) {
			final PD pd = getPD(i);
			LotPD l_s = pd.getLotPDList().findLotWithWafer(waferidx);
			LotPD l_t = pd.getLotPD(lotname_target);
			
			if (l_s != null && l_t != null){
				l_s.setWafer(waferidx, false);
				l_t.setWafer(waferidx, true);
			} else {
				// Without bWithSource a missing source or target lot does not stop the move; only
				// the existing side is updated.
				if (l_t != null && !bWithSource && l_s == null){
					l_t.setWafer(waferidx, true);
				} else if (l_s != null && !bWithSource && l_t == null) {
					l_s.setWafer(waferidx, false);
				}
			}
		}		
		
	}	
	
	protected void renameLot(final String old, final String newlotname) {
		for (int i=0; i<getPDSize(); i++) {
			getPD(i).renameLot(old, newlotname);
		}
		
		for( final SplitMerge sm : splitMergeList ){
			if ( sm.getParentLot().getLotname().equals(old) ){
				sm.getParentLot().setLotname(newlotname);
			}
		}

	}
	
	/** 
	 * @return the erfinternID
	 */
	public long getErfInternID() {
		return erfinternId;
	}


	/**
	 * @param erfInternID the erfinternID to set
	 */
	public void setErfInternID(long erfInternID) {
		this.erfinternId = erfInternID;
	}


	private static synchronized int getUniqueTemporaryID() {
		return sm_CurrentID--;
	}
	
	private static synchronized long getUniqueTemporaryPDINTERNID() {
		return sm_CurrentInternID--;
	}
	
	
	/**
	 * generates logical Recipe IDs for all PDs without standard recipe
	 * This functions is executed by a pdlist object and triggers next pdlist objects
	 * @return 	is a error string or empty
	 */
	public String generateLogicalRecipes(SrvRecipeSpecService recipeService, String erfSpecId, String lotname){
		String errStr = "";
		boolean isBatch = true;

		// Numbering runs first so duplicate PD names carry their multi-number before recipes are
		// generated.
		this.executeDoublePDNumbering();
		/* iterate pds */
		for (int i=0; i<getPDSize(); i++) {
			PD pd = getPD(i);	
			if (!pd.hasStandardRecipe()){
			
	                    try {
	                        recipeService.getModuleData(pd);
	                    } catch (NoModule4pdException e) {
	                        // Each error overwrites errStr, so only the last failure of this list
	                        // is returned; errors from child lists are appended after it.
	                        errStr = e.getMessage() + "\n";
	                        e.printStackTrace();
	                    } catch (Exception e) {
	                        errStr = "Exception during determine Module for pd=" + pd.getNamePD() + "\n";
                            e.printStackTrace();
	                    }
	            // Recipe generation still runs after a module lookup failure.
	            isBatch = recipeService.isBatchTool(pd.getToolId());
			            
				recipeService.generateLogicalRecipe(pd, erfSpecId, lotname, isBatch);
				
			}
		}
		
		/* iterate all subsplits if available and generate all logicalrecipes over here */
		for (int j=0; j<getPSMListSize(); j++) {
			SplitMerge sm = getListPSMs().getSplitMerge(j);
			
			for (int k=0; k<sm.getSplitMergeLotCount(); k++){
				SplitMergeLot sml = sm.getSplitMergeLot(k);
				
			    /* rekursiv to triggering child pdlist */
			    errStr += sml.getPDList().generateLogicalRecipes(recipeService, erfSpecId, sml.getLotname());
			}
		}		
		return errStr;
	}
	
	/**
	 * determines if inside a pdlist equal pd id's are existing 
	 * if two pd ids are equal they has to be numbered
	 */
	public void executeDoublePDNumbering(){
		// Entries are filled one at a time, so countOccurence sees only names up to index i. On
		// the second occurrence the first one gets 1 and the current one 2; later ones get their
		// running count, e.g. A,B,A,A numbers as 1,-,2,3.
		String[] multiPDCandidates = new String[ getPDSize() ];
		int[] multiCount = new int[ getPDSize() ]; 

		for (int i=0; i<getPDSize(); i++) {
			PD pd = getPD(i);
			multiPDCandidates[i] = pd.getNamePD();
			int actCount  = Helper.countOccurence( multiPDCandidates, pd.getNamePD() );
			if( actCount == 2 ){
				multiCount[i] = actCount;
				multiCount[ Helper.itemPosition( multiPDCandidates, pd.getNamePD() ) ] = 1;
			}
			else {
				if( actCount > 2 )
					multiCount[i] = actCount;
			}
		}
		
		// PDs whose name appears only once keep their existing multi-number.
		for( int i=0; i<multiCount.length; i++ ){
			if( multiCount[i] > 0 )
				getPD( i ).setPdMultiNumber( String.valueOf( multiCount[i] ) );
		}
		
	}
	
	public int getIdx( final PD pd ){
		
		int idx = 0;
		
		for( final PD pdAct : pds ){
			
			// Compares by identity, unlike indexOfPD, which uses equals.
			if( pdAct == pd )
				return idx;
			
			idx++;
		}
		
		return -1;
	}

	/**
	 * determines if a mainpd sv information is available
	 * 
	 * @return boolean wheter is avalable or not
	 */
	public boolean hasMainPDSVInfo() {
		// A list whose parent lot has no parent of its own never reports SV info.
		if ( this.getParent() != null 
				&& this.getParent().getParent() == null ){
			return false;
		}
		
		if ( Helper.isStrEmpty(nameMainPDsv) ) return false;
		
		// A name containing "-...-" counts as having no SV info.
		return !nameMainPDsv.contains("-...-");
	}
	
	/**
	 * adjust all PDSV information with information taken from system layer
	 * 
	 * @param eMainPD
	 */
	public void adjustSVPDSettings(final ExportMainPD eMainPD) {

		//set sv operation ids first, reworks may join later PDs
		for ( int i=0; i<pds.size(); i++ ) {
			this.pds.get(i).setOperId_SV(eMainPD.getSourcePD(i).getOperId_SV());
		}

		//set sv attributes
		for ( int i=0; i<pds.size(); i++ ) {
			final PD pd = this.pds.get(i);
			final PD setupSourcePD = eMainPD.getSourcePD(i);
			final MainPDOperation mainOpe = eMainPD.getMainPDOperation(i);
			
			pd.setNamePD_SV(setupSourcePD.getNamePD_SV());
			pd.setOperId_SV(setupSourcePD.getOperId_SV());
			pd.setLogicalRecipeId_SV(setupSourcePD.getLogicalRecipeId_SV());
			pd.setPhotoLayer_SV(mainOpe.getPhotoLayer());
			pd.setCarrierCategory_SV(mainOpe.getCarrierCategory());

			//clear all current rework objects and rebuild rework objects 
			pd.getReworks().clear();
			
			for ( final ExportReworkProcess svRework: mainOpe.getReworkProcesses() ) {
				// Join PDs are looked up by SV operation number, so findPDByOpeNoSV depends on PDs
				// earlier and later in the list already having SV operation IDs; they are all set
				// before this loop, so a join to a later PD resolves as well.
				final PD joinPD = this.findPDByOpeNoSV( svRework.getJoinOpeNo() );
				final Rework r = new Rework(svRework.getMainPDID().getIdentifier(), joinPD);
				pd.getReworks().add(r);
			}
		}
	
	}	
	

}
