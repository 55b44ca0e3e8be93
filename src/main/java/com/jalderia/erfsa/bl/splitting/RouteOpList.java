package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Vector;

import org.slf4j.LoggerFactory;

/**
 * Class containing multiple operations of one route
 * A structural and logical check will be done.
 */
public class RouteOpList implements Serializable{

	private static final long serialVersionUID = -6883926715268660743L;

	/** Vector save all RouteOperations of this Route */
	private Vector<RouteOp> roOps = new Vector<RouteOp>();
	/** Route sequence keys of the removed route operations which have to be deleted */
	private Vector<Integer> roOpsIDToDel = new Vector<Integer>();
	/** Name of the split parent lot */
	protected String m_sParentLotname = null;
	
	
	public RouteOpList() { }
	
	/**
	 * Create a new object as a clone
	 * @param v object to clone
	 */
	public RouteOpList(RouteOpList v) {
		// This copies each operation, but the deletion queue and the parent lot name are not
		// copied. The clone therefore starts with an empty roOpsIDToDel.
		for(RouteOp roop: v.roOps) {
			roOps.add(new RouteOp(roop));
		}
	}
	
	@Override
	public boolean equals(Object o) {
		// This throws ClassCastException for other types and NullPointerException for null.
		RouteOpList ro = (RouteOpList)o;
		
		if (getRouteOpCount() != ro.getRouteOpCount())
			return false;
		
		for (int i=0; i < getRouteOpCount(); i++)
			if (!this.getRouteOp(i).equals(ro.getRouteOp(i)))
				return false;
		
		// Pending deletions are part of equality, so two lists with the same operations are not
		// equal if their queues differ.
		if (!roOpsIDToDel.equals(ro.roOpsIDToDel))
			return false;

		return true;
	}
	
	
	/**
	 * Compare this Object. Ignore the Ids of the route operations.
	 * @param o object to compare
	 * @return true if equal
	 */
	public boolean equalsWithoutId(Object o) {
		RouteOpList ro = (RouteOpList)o;
		
		if (getRouteOpCount() != ro.getRouteOpCount())
			return false;
		
		for (int i=0; i < getRouteOpCount(); i++)
			if (!this.getRouteOp(i).equalsWithoutId(ro.getRouteOp(i)))
				return false;
		
		if (!roOpsIDToDel.equals(ro.roOpsIDToDel))
			return false;

		return true;
	}
	
	

	/**
	 * Set all RouteOperations as New
	 */
	public void setToNew() {
		for (RouteOp roop : roOps) { roop.setToNew(); }
		roOpsIDToDel.removeAllElements();
	}
	
	public void setSavedOk() {
		for (RouteOp roop : roOps) { roop.setSavedOk(); }
		roOpsIDToDel.removeAllElements();
	}
	
	
	/**
	 * Get the number of route operations
	 * @return count of route operations
	 */
	public int getRouteOpCount() { return roOps.size(); }
	
	/**
	 * Get the index of the route operation
	 * @param roop search RouteOperation
	 * @return index >= 0 otherwise -1
	 */
	public int getIndexOfRouteOp(RouteOp roop) { return roOps.indexOf(roop); } 
	
	/**
	 * Get a specific route operation on assigned position
	 * @param index the position 
	 * @return route operation object otherwise null
	 */
	public RouteOp getRouteOp(int index) {
		// A negative index, an empty list or an index past the end returns null rather than
		// throwing. Callers here that chain onto the result will then throw NullPointerException.
		if(index < 0 || roOps.size() == 0)
			return null;
		if(index < roOps.size())
			return roOps.get(index);
		return null;
	}
	
	/**
	 * String to show result
	 */
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("");
		for(RouteOp roop : roOps){ sb.append(roop + "\n"); }
		return sb.toString();
	}
	
	/**
	 * Merge the lot (splitted by this or a preceding operation) to the lot sMergeLotName
	 * @param roop
	 * @param iLotIdx
	 * @param sMergeLotName
	 * @return
	 * @throws SplittingException
	 */
	public boolean setMergeLot(RouteOp roop, int iLotIdx, String sMergeLotName) throws SplittingException {
		return setMergeLot(roop, roop.getLot(iLotIdx), sMergeLotName, true);
	}
	
	/**
	 * Get the name of the parent lot of the lot
	 * @param lotname
	 * @return name of the parent lot
	 */
	public String findParentlotname(String lotname) {
		RouteOp roop = getRoOpOfLotCreating(lotname);
		String parentlotname = roop.getLot(lotname).getParentLot();
		return parentlotname;
	}
	
	/**
	 * Merge the lot (splitted by this or a preceding operation) to its parentlot
	 * @param roop
	 * @param iLotIdx
	 * @return
	 * @throws SplittingException
	 */
	public boolean setMergeLot(RouteOp roop, int iLotIdx) throws SplittingException {
		String lotname = roop.getLot(iLotIdx).getLotname();
		String parentlotname = findParentlotname(lotname);
		return setMergeLot(roop, roop.getLot(iLotIdx), parentlotname, true);
	}
	
	
	/**
	 * Check if this lot and all its siblings have the joinflag
	 * @param roop
	 * @param l
	 * @return
	 */
	public boolean checkSiblingsHaveJoinFlag(RouteOp roop, Lot l) {
		
		if (!l.isJoined())
			return false;
		
		Vector<String> vecLotSiblings = getSiblings(l.getLotname());
		for (String s : vecLotSiblings) {
			Lot lsibling = roop.getLot(s);
			if ( !lsibling.isJoined() )
				return false;
		}
		return true;
		
	}
	
	/**
	 * Check if all siblings and this lot have the joinflag
	 * @param roop
	 * @return true, if all have the joinflag
	 */
	public boolean checkSiblingsHaveJoinFlag(RouteOp roop) {
		
		int cnt = roop.getLotCount();
		// A single lot means there are no siblings to check.
		if (cnt == 1)
			return true;
		
		// Siblings are taken from lot 1, not lot 0. With two or more lots, lot 1 and all its
		// siblings must be joined.
		Vector<String> vecLotSiblings = getSiblings(roop.getLot(1).getLotname());
		
		if (!roop.getLot(1).isJoined())
			return false;
				
		for (String s : vecLotSiblings) {
			Lot lsibling = roop.getLot(s);
			if ( !lsibling.isJoined() )
				return false;
		}
		return true;
		
	}

	
	/**
	 * Check if the mergepd may inserted at this operation
	 * @param roop test mergepd
	 * @return true, if the mergepd is allowed
	 */
	public boolean checkMayBeMergePD(RouteOp roop) {
		
		if (roop.hasMerge())
			return false;
		
		if ( !checkSiblingsHaveJoinFlag(roop) )
			return false;
					
		
		int idx_roop = getIndexOf(roop);
		// The loop stops before index 0, so the first operation is never checked as a mergePD. If
		// roop is not in the list, idx_root is -1 and the loop does not run.
		for(int i = idx_roop - 1; i > 0; i--) {
			RouteOp roop_prev = getRouteOp(i);
			if(roop_prev.isMergePD()) {
				return true;
			}
		}
		return false;		
	}
	
	/**
	 * Merge the lot (splitted by this or a preceding operation) to the lot sMergeLotName
	 * @param indexRoOp
	 * @param sLotName
	 * @param sMergeLotName
	 * @return whether has been merged
	 * @throws SplittingException  
	 */
	public boolean setMergeLot(int indexRoOp, String sLotName, String sMergeLotName) throws SplittingException {
		return setMergeLot(getRouteOp(indexRoOp), getRouteOp(indexRoOp).getLot(sLotName), sMergeLotName, true);
	}

	/**
	 * Check if the lot may be merged into the lot sMergeLotName
	 * @param roop
	 * @param lot
	 * @param sMergeLotName
	 * @throws SplittingException
	 */
	private boolean checkMayMerged(RouteOp roop, Lot lot, String sMergeLotName) throws SplittingException {
		
		int indexRoOp = getIndexOf(roop);
		if (indexRoOp < 0)
			return false;

		if(lot == null) throw new SplittingException("Internal error : Lot doesnt exist at this operation.");
		if (lot.isDelFlag()) throw new SplittingException("Operation not allowed : This Lot is deleted.");

		if(lot.hasMergeLot()) throw new SplittingException("Internal error : Lot has a mergelot yet.");
		// These checks start at the next operation. Whether the lot is used or split at this
		// operation itself is not tested here.
		if(isLotAMergeLot(indexRoOp + 1, lot.getLotname())) throw new SplittingException("Operation not allowed : Lot is used as MergeLot in one of the next operations.");	
		if(hasLotChildLots(indexRoOp + 1, lot.getLotname())) throw new SplittingException("Operation not allowed : Lot will splitted in this or one of the next operations.");					
		if(willLotMerged(indexRoOp + 1, lot.getLotname(), sMergeLotName)) throw new SplittingException("Operation not allowed : Lot will merged in one of a later operation.");				
		
		if(!lot.isJoined()) throw new SplittingException("Lot may only merged when joined.");				
		// A lot may only be merged into the parent recorded where it was created.
		if(!findParentlotname(lot.getLotname()).equals(sMergeLotName)) throw new SplittingException("Lot may only merged into parentlot.");				

		Lot mergelot = getRouteOp(indexRoOp).getLot(sMergeLotName);
		if(mergelot == null) throw new SplittingException("Internal error : Mergelot doesnt exist at this operation.");
		
		return true;
	}
	
	
	/**
	 * Get the name of all sibling lots of the lot
	 * 
	 * @param sLotname
	 * @return Name of all sibling lots
	 */
	private Vector<String> getSiblings(String sLotname) {

		Vector<String> v = new Vector<String>();		
		RouteOp roopsplit = getRoOpOfLotCreating(sLotname);
		// The siblings are the other lots, with a parent, at the operation where sLotname first
		// appears. A lot without a parent is never a sibling. If the lot exists at no operation,
		// getRoOpOfLotCreating returns null here.
		for (int j=0; j<roopsplit.getLotCount(); j++) {
			Lot l = roopsplit.getLot(j);
			
			if ( !l.getLotname().equals(sLotname) ) {
				if ( l.hasParentLot() ) {
					v.add(l.getLotname());
				}
			}
		}
		
		return v;
	}
	
	
	
	/** 
	 * Merge the lot (splitted by this or a preceding operation) to the lot sMergeLotName
	 * @param roop
	 * @param lot
	 * @param sMergeLotName
	 * @param bConsiderSiblings
	 * @return
	 */
	private boolean setMergeLot(RouteOp roop, Lot lot, String sMergeLotName, boolean bConsiderSiblings) throws SplittingException {
		
		int indexRoOp = getIndexOf(roop);
		if (indexRoOp < 0)
			return false;
		
		
		// The boolean result is ignored. Every rejected case after the index test throws a
		// SplittingException.
		checkMayMerged(roop, lot, sMergeLotName);
		
		
		// All siblings are checked before any of them is changed. A failing sibling then throws
		// before anything is modified, so the merge is all or nothing. The recursive calls pass
		// false so siblings do not recurse again.
		if (bConsiderSiblings) {

			Vector<String> vecLotSiblings = getSiblings(lot.getLotname());
			for (String s : vecLotSiblings) {
				Lot lsibling = getRouteOp(indexRoOp).getLot(s);
				checkMayMerged(roop, lsibling, sMergeLotName);
			}
			
			for (String s : vecLotSiblings) {
				Lot lsibling = getRouteOp(indexRoOp).getLot(s);
				setMergeLot(roop, lsibling, sMergeLotName, false);
			}

		}
		
		Lot mergelot = getRouteOp(indexRoOp).getLot(sMergeLotName);
		// If the target lot is itself merged at this operation, the lot goes to the target's own
		// merge target instead.
		if (mergelot.hasMergeLot())
			sMergeLotName = getRouteOp(indexRoOp).getMergeMergeLot(sMergeLotName);
	

		// Each later operation returns the name its merge resolves to. That name is passed on, so
		// a chain of merges follows the final target operation by operation.
		for (int i=indexRoOp+1; i < getRouteOpCount(); i++) {
			sMergeLotName = getRouteOp(i).mergeLot(lot.getLotname(), sMergeLotName, true);
		}
			
		// Only the merge lot's own name is stored here, not the name resolved through a chain.
		lot.setMergeLot(mergelot.getLotname());
		

				
		return true;
	}

	/**
	 * Check if this lot is used as merge lot in this or a further route operation
	 * @param indexRoOp Index where the check should beginn
	 * @param sLotName name of the lot to check
	 * @return true if yes, otherwise false
	 */
	private boolean isLotAMergeLot(int indexRoOp, String sLotName){
		for(int i = indexRoOp; i < getRouteOpCount() ; i++){	
			if(getRouteOp(i).isLotAMergeLot(sLotName)) return true;
		}
		return false;
	}
	
	/**
	 * Check if this lot will merged in this or a further route operation
	 * @param indexRoOp Index where the check should beginn
	 * @param sLotName name of the lot to check
	 * @param sExceptThisLotname is except, 
	 * @return true if yes, otherwise false
	 */
	private boolean willLotMerged(int indexRoOp, String sLotName, String sExceptThisLotname){
		for(int i = indexRoOp; i < getRouteOpCount() ; i++){	
			if(getRouteOp(i).willLotMerged(sLotName, sExceptThisLotname)) return true;
		}
		return false;
	}
	
	/**
	 * Check if this lot has childlots in this or a further route operation
	 * @param indexRoOp Index where the check should beginn
	 * @param sLotName name of the lot to check
	 * @return true if yes, otherwise false
	 */
	private boolean hasLotChildLots(int indexRoOp, String sLotName) {
		for (int i=indexRoOp; i<getRouteOpCount(); i++) {
			if (getRouteOp(i).hasLotChildLots( sLotName )) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Get the routeoperation where the lot is created
	 * @param sLotName
	 * @return
	 */
	public RouteOp getRoOpOfLotCreating(String sLotName) {
		// The first operation that holds the lot is taken as its creating operation, because a lot
		// stays present at the operations after its split.
		for(int i = 0; i < getRouteOpCount() ; i++){	
			if ( getRouteOp(i).hasLot(sLotName) )
				return getRouteOp(i);
		}
		return null;
	}
	
	/**
	 * Get the index of the first route operation where the lot is joined 
	 * @param sLotName
	 * @return
	 */
	public int getRoOpIndexOfLotJoining(String sLotName) {
		for(int i = 0; i < getRouteOpCount() ; i++){	
			RouteOp roop = getRouteOp(i);
			Lot l = roop.getLot(sLotName);
			if ( l != null && l.isJoined() )
				return i;
		}
		return -1;
	}

	/**
	 * Get the index of the first route operation where the lot is merged 
	 * @param sLotName
	 * @return
	 */
	public int getRoOpIndexOfLotMerging(String sLotName) {
		for(int i = 0; i < getRouteOpCount() ; i++){	
			RouteOp roop = getRouteOp(i);
			Lot l = roop.getLot(sLotName);
			if ( l != null && l.hasMergeLot())
				return i;
		}
		return -1;
	}
	
	
	
	/**
	 * Insert a new RoutOperation for the route as a copy of the route operation at this position
	 * (setToNew all objects and set the new name, description and operid) 
	 * @param index Position of the Routeoperation. Has to be inside of the list.
	 * @param sNameRoute The new name of the route
	 * @param sNameOp The new name of the operation
	 * @param sOpDesc The new description of the operation
	 * @param operid The new operation id
	 * @return true if insert was successful, otherweise false
	 */
	public boolean insertRouteOp(int index, String sNameRoute, String sNameOp, String sOpDesc, String operid) throws SplittingException {
		if(index < roOps.size() && index >= 0) {
			
			RouteOp beforeroop = getRouteOp(index);
			
			RouteOp newroop = new RouteOp(beforeroop); 

			
			
			newroop.setToNew(); // set everything to new
			newroop.setNameMainPD(sNameRoute); // set the new name of the route
			newroop.setNamePD(sNameOp); // set the new name of the operation
			newroop.setPDDesc(sOpDesc); // set the new description of the operation
			newroop.setOperId(operid); // set the new operation id

			// The copy is inserted before the original. Its new lots are merged and merge lots
			// removed, so it starts from the state before the original operation's changes.
			newroop.mergeAllNewLots();
			newroop.removeMergeLots();
			newroop.setEmptyFields();
			
			roOps.insertElementAt(newroop, index);
			
			return true;		
		} else {
			LoggerFactory.getLogger(RouteOpList.class).error("The index where to insert has to be inside of the list");
			return false;
		}
	}

	/**
	 * Remove a RoOperation at a assigning position from the object
	 * @param index Index where to remove the RouteOperation.
	 * @return true if it was successful, otherwise false
	 * @throws SplittingException 
	 */
	public boolean removeRouteOp(int index) throws SplittingException{
		if(index < roOps.size() && index >= 0){
			
			RouteOp roop = getRouteOp(index);
			for (int i=0; i<roop.getLotCount(); i++) {
				Lot l = roop.getLot(i);
				RouteOp roop_created = getRoOpOfLotCreating(l.getLotname());
				int iCreated = getIndexOf(roop_created);

				// The parent lot present from the first operation may always be removed. A lot
				// created at this operation must also be merged here, and a lot created earlier
				// must not be merged here. This way, removing the operation cannot leave a split
				// without a merge, or a merge without a split.
				if (iCreated == 0 && roop.getRouteOpListMgr().getParentLotName().equals(l.getLotname())) {
					// Lot was created at the beginning
				} else if (iCreated == index) {
					if (!l.hasMergeLot())
						throw new SplittingException("Operation not allowed : The lot is created here but will not merged here.");					
				} else {
					if (l.hasMergeLot()) // Lot was created before
						throw new SplittingException("Operation not allowed : The lot was created before but will merged here.");					
				}
			}
			
			// Any joined lot blocks removal, even when the checks above pass.
			for (int j=0; j<roop.getLotCount(); j++) {
				if (roop.getLot(j).isJoined())
					throw new SplittingException("Operation may not removed when a lot is joined.");
				
			}
			
			
			// The route sequence key is queued so the stored row can be deleted later. setSavedOk
			// and setToNew clear this queue.
			addRoOpToDel(roop.getRouteSeqKey());
			roOps.remove(index);
			return true;
		} else {
			LoggerFactory.getLogger(RouteOpList.class).error("The index to remove has to be inside of the list");
			return false;
		}		
	}
	
	/**
	 * Replace the route of the RouteOpearation by changing the name of the route, the name of the operation,
	 * the description and the operationid. This data will be changed directly.
	 * @param index Index of the route which should be replaced.
	 * @param sNewNameRoute New name of the route
	 * @param sNewNameOp New name of the operation
	 * @param sNewOpDesc Description name of the operation
	 * @param sNewoperid Operation id of the operation
	 * @return true if it was successful, otherwise false
	 */
	public boolean replaceRouteOp(int index, String sNewNameRoute, String sNewNameOp, String sNewOpDesc, String sNewoperid) throws SplittingException {
		
		if(index < roOps.size() && index >= 0) {
			RouteOp x = getRouteOp(index);
			x.setNameMainPD(sNewNameRoute);
			x.setNamePD(sNewNameOp);
			x.setPDDesc(sNewOpDesc);
			x.setOperId(sNewoperid);
			return true;
		} else {
			LoggerFactory.getLogger(RouteOpList.class).error("The index where to replace has to be inside of the list");
			return false;
		}
	}

	/**
	 * Add an RouteOperation to the object
	 * @param element RouteOperation to be added
	 */
	public void addRouteOp(RouteOp element){
		roOps.add(element);
	}

	/**
	 * Append a new RouteOperation; it is a copy of the last RouteOperation or, for an empty list,
	 * a new one with the parent lot
	 * @param sNameRoute Name of the new routeoperartion
	 * @param sNameOp Name of the new operation
	 * @param sOpDesc Description of the new operation
	 * @return
	 */
	protected boolean addRouteOp(String sNameRoute, String sNameOp, String sOpDesc, String operid, IRouteOpListMgr mgr)
	throws SplittingException {
		
		RouteOp newroop;
		if(roOps.size() == 0){
			newroop = new RouteOp(sNameRoute, sNameOp, sOpDesc, operid, mgr);
			// An empty list starts with one operation that holds only the manager's parent lot.
			newroop.addParentlot(mgr.getParentLotName());
		}			
		else {
			newroop = new RouteOp(getRouteOp(roOps.size() - 1));
			newroop.setToNew();
			newroop.setNameMainPD(sNameRoute);
			newroop.setNamePD(sNameOp);
			newroop.setPDDesc(sOpDesc);
			newroop.setOperId(operid);
			
			// The appended copy merges all lots and drops the parent lots, starting from the state
			// left after the last operation.
			newroop.mergeAllLots();
			newroop.removeParentLots();
			newroop.setEmptyFields();
		}
			
		roOps.add(newroop);
		return true;		
	}

	
	
	/**
	 * 
	 * @param roop
	 * @return The Index; -1 if not found
	 */
	private int getIndexOf(RouteOp roop) {
		
		for(int i = 0; i<roOps.size(); i++){
			// This compares references, not equals, so an equal copy from another list is not
			// found.
			if(roOps.get(i) == roop){
				return i;
			}
		}	
		return -1;
		
	}
	
	
	
	
	/**
	 * 
	 * @param indexRoOp
	 * @param sParentLotName
	 * @param sChildName
	 * @param iSplitTyp
	 * @return
	 * @throws SplittingException 
	 */
	public boolean createSplitLot(int indexRoOp, String sParentLotName, String sChildName,
			int iSplitTyp) throws SplittingException {
		return createSplitLot(indexRoOp, sParentLotName, sChildName, iSplitTyp, false);
	}		
	
	
	/**
	 * 
	 * @param indexRoOp
	 * @param sParentLotName
	 * @param sChildName
	 * @param iSplitTyp
	 * @param join Should the new child lot be joined
	 * @return
	 * @throws SplittingException 
	 */
	public boolean createSplitLot(int indexRoOp, String sParentLotName, String sChildName,
			int iSplitTyp, boolean join) throws SplittingException {
		if(indexRoOp < 0 || roOps.size() <= indexRoOp){
			LoggerFactory.getLogger(RouteOpList.class).error("The index of Route/operation where to split has to be inside of the list");
			return false;
		} 		

		
		RouteOp roop = getRouteOp(indexRoOp);
		checkMaySplit(roop);				
		return roop.createSplitLot(sParentLotName, sChildName, iSplitTyp, join);
	}
	

	/**
	 * @param roop
	 * @throws SplittingException
	 */
	public void checkMaySplit(RouteOp roop) throws SplittingException {
		
		if (!roop.checkMaySplit())
			throw new SplittingException("Child may only splitted at Splitoperation or when other PSM is closed.");
		
	}
	
	
	
	
	
	/**
	 * 
	 * @param roop
	 * @param iLotIdx
	 * @return
	 * @throws SplittingException 
	 */
	public boolean removeMergeLot(RouteOp roop, int iLotIdx) throws SplittingException {
		int i = getIndexOf(roop);
		if (i >= 0) {
			return removeMergeLot(i, roop.getLot(iLotIdx), true);
		} else {
			return false;
		}
		
	}
	
	/**
	 * 
	 * @param indexRoOp
	 * @param sLotName
	 * @return
	 * @throws SplittingException 
	 */
	public boolean removeMergeLot(int indexRoOp, String sLotName) throws SplittingException {
		return removeMergeLot(indexRoOp, getRouteOp(indexRoOp).getLot(sLotName), true);
	}
	
	
	
	private void checkMayRemoveMergeLog(Lot lot) throws SplittingException {
		if (!lot.hasMergeLot())
			throw new SplittingException("Internal error : The Lot doesnt has a mergelot at this operation.");
		if (lot.isDelFlag()) throw new SplittingException("Operation not allowed : This Lot is deleted.");
		
	}
	
	
	
	/**
	 * Remove the merge of the lot at the routeoperation at index "indexRoOp" and
	 * create the lot again for the later routeoperations.
	 * 
	 * @param indexRoOp
	 *            the route operation index where the merge operation is happening.
	 * @param lot
	 *            the lot which is merged
	 * @param bConsiderSiblings
	 *            Consider all sibling lots as well
	 */
	private boolean removeMergeLot(int indexRoOp, Lot lot, boolean bConsiderSiblings) throws SplittingException {
		if(lot == null) throw new SplittingException("Internal error : Lot doesnt exist at this operation.");
		
		checkMayRemoveMergeLog(lot);
		

		
		if (bConsiderSiblings) {

			Vector<String> vecLotSiblings = getSiblings(lot.getLotname());
			for (String s : vecLotSiblings) {
				Lot lsibling = getRouteOp(indexRoOp).getLot(s);
				checkMayRemoveMergeLog(lsibling);
			}
			
			for (String s : vecLotSiblings) {
				Lot lsibling = getRouteOp(indexRoOp).getLot(s);
				removeMergeLot(indexRoOp, lsibling, false);
			}

		}

		
		
		boolean bChanged = false;
		
		
		// Read the target before clearing it, because it is needed to merge the lot again at
		// idx_final.
		String lotname_merge = lot.getMergeToLot();
		
		
		lot.setMergeLot(null);
		bChanged = true;
		
		// find the last route operation before the next one with splits
		int idx_final=roOps.size()-1;
		// Scan from the merge operation forward. An operation with splits after the merge stops
		// the scan, so the lot is recreated only up to the operation before it. If no later
		// operation splits, idx_final stays at the last operation in the list.
		for(int i = indexRoOp; i < roOps.size(); i++){
			RouteOp roop = getRouteOp(i);
			if(roop.hasSplits()){
				if(i != indexRoOp){
					// Setting i to the list size ends the loop early. idx_final keeps the index of
					// the last operation without splits.
					i = roOps.size();
				} else {
					idx_final = i;
				}
			} else {					
				idx_final = i;
			}
		}
		
		// If no later operation gets the lot recreated, the merge and join flags are restored at
		// this operation, so the merge moves nowhere.
		if ( indexRoOp == idx_final ) {
			RouteOp roop = getRouteOp(indexRoOp);
			roop.getLot(lot.getLotname()).setMergeLot(lotname_merge);
			roop.getLot(lot.getLotname()).setJoined(true);
		}
		
		// Recreate the lot at each later operation up to idx_final, then merge and join it at
		// idx_final. For example, with a merge at 2, no splits at 3 and 4, and splits at 5, the
		// lot is recreated at 3 and 4 and merged again at 4.
		for(int i = indexRoOp + 1; i <= idx_final; i++){
			RouteOp roop = getRouteOp(i);
			roop.createSplitLot(roop, lot.getLotname(), lot.getWafers(), lot.isJoined());
			
			if(i == idx_final){					
				roop.getLot(lot.getLotname()).setMergeLot(lotname_merge);
				roop.getLot(lot.getLotname()).setJoined(true);
			}					
		}

		return bChanged;
	}
	
	
	
	
	/**
	 * 
	 * @param roop
	 * @param sParentLotName
	 * @param sChildName
	 * @param iSplitTyp
	 * @return
	 * @throws SplittingException
	 */
	public boolean createSplitLot(RouteOp roop, String sParentLotName,
			String sChildName, int iSplitTyp) throws SplittingException {
		// This checks the split rule, then calls the overload that does not check again.
		checkMaySplit(roop);
		return createSplitLot(roop, sParentLotName, sChildName, iSplitTyp, false);
	}

	
	/**
	 * @param roop
	 * @param sParentLotName
	 * @param sChildName
	 * @param iSplitTyp
	 * @param join Should the new child lot be joined
	 * @return
	 * @throws SplittingException
	 */
	public boolean createSplitLot(RouteOp roop, String sParentLotName,
			String sChildName, int iSplitTyp, boolean join) throws SplittingException {
		
		
		if(roop.createSplitLot(sParentLotName, sChildName, iSplitTyp, join)) {
			
			
			// A lot created with a merge already set gets that merge removed here, without
			// touching its siblings.
			if(roop.getLot(sChildName).hasMergeLot()) {
				removeMergeLot(getIndexOf(roop), roop.getLot(sChildName), false);				
			}
			
			
			Vector<String> vecSibl = getSiblings(sChildName);
			if (vecSibl.size() > 0) {
				String sibling = vecSibl.get(0);
				int mergeindx = getRoOpIndexOfLotMerging(sibling);
				
				RouteOp roop_split = getRoOpOfLotCreating(sibling);
				String parentlotname = roop_split.getLot(sibling).getParentLot();
				
				// If the siblings are merged, join and merge this lot at the same operation.
				if ( mergeindx >= 0 ) {
					Lot l = getRouteOp(mergeindx).getLot(sChildName);
					
					if ( !l.isJoined() )
						setJoin( getRouteOp(mergeindx), sChildName, true);
					
					if ( !l.hasMergeLot()) {
						setMergeLot(getRouteOp(mergeindx), l, parentlotname, false);
					}
					
				}

			
			}
			
			
			return true;
		}
		return false;
	}
	
	
	/**
	 * @param roop
	 * @param sChildName
	 * @param template
	 * @return
	 * @throws SplittingException 
	 */
	public boolean createSplitLot(RouteOp roop, String sChildName, Lot template) throws SplittingException {
		checkMaySplit(roop);
		
		if(roop.createSplitLot(roop.getRouteOpListMgr().getParentLotName(), sChildName, template)) {
			
			
			if(roop.getLot(sChildName).hasMergeLot()) {
				removeMergeLot(getIndexOf(roop), roop.getLot(sChildName), false);				
			}
			
			
			Vector<String> vecSibl = getSiblings(sChildName);
			if (vecSibl.size() > 0) {
				String sibling = vecSibl.get(0);
				int mergeindx = getRoOpIndexOfLotMerging(sibling);
				
				RouteOp roop_split = getRoOpOfLotCreating(sibling);
				String parentlotname = roop_split.getLot(sibling).getParentLot();
				
				// If the siblings are merged, join and merge this lot at the same operation.
				if ( mergeindx >= 0 ) {
					setJoin( getRouteOp(mergeindx), sChildName, true);
					setMergeLot(getRouteOp(mergeindx), getRouteOp(mergeindx).getLot(sChildName), parentlotname, false);
				}

			
			}
			
			
			return true;
		}
		return false;
	}

	
	
	/**
	 * 
	 * @param roop
	 * @param iLotIdx
	 * @return
	 * @throws SplittingException
	 */
	public boolean deleteSplitLot(RouteOp roop, int iLotIdx) throws SplittingException {

		int i = getIndexOf(roop);
		if (i >= 0) {
			return deleteSplitLot(i, getRouteOp(i).getLot(iLotIdx));
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @param indexRoOp
	 * @param sLotName
	 * @return
	 * @throws SplittingException
	 */
	public boolean deleteSplitLot(int indexRoOp, String sLotName)
			throws SplittingException {

		return deleteSplitLot(indexRoOp, getRouteOp(indexRoOp).getLot(sLotName));
	}

	
	/**
	 * Delete a lot which has been splitted by a split operation in this route operation and all following ones
	 * @param indexRoOp
	 * @param lot
	 * @return
	 * @throws SplittingException
	 */
	private boolean deleteSplitLot(int indexRoOp, Lot lot)
			throws SplittingException {
		
		if(lot == null) throw new SplittingException("Internal error : Lot doesnt exist at this operation.");
		if (!lot.mayDeleted()) throw new SplittingException("Operation not allowed : This Lot may not be deleted.");
		
		
		if(willLotMerged(indexRoOp + 1, lot.getLotname(), "")) throw new SplittingException("Operation not allowed : Lot will merged in one of a later operation.");
		if(hasLotChildLots(indexRoOp, lot.getLotname())) throw new SplittingException("Operation not allowed : Lot will splitted in this or one of the next operations.");					
		if(isLotAMergeLot(indexRoOp, lot.getLotname())) throw new SplittingException("Operation not allowed : May not delete a lot using as merge lot in this or a following operation.");	
		
		int iCreated = this.getIndexOfRouteOp(getRoOpOfLotCreating(lot.getLotname()));
		// A lot created earlier and merged here cannot be deleted from this operation.
		if (lot.hasMergeLot() && iCreated < indexRoOp)
			throw new SplittingException("Operation not allowed : Lot will merged in this or one of a later operation.");	

		
		boolean b = false;
		// Deletion runs forward while the operation exists and still holds the lot. It stops at
		// the end of the list or where the lot is gone. The result is false only if the loop never
		// runs.
		for (int i = indexRoOp; (getRouteOp(i) != null) && getRouteOp(i).hasLot(lot.getLotname());
				 i++) {
			getRouteOp(i).deleteSplitLot(lot.getLotname());
			b = true;
		}

		return b;
	}

	/**
	 * 
	 * @param roop
	 * @param iLotIdx
	 * @return
	 * @throws SplittingException 
	 */
	public boolean undoSplitLot(RouteOp roop, int iLotIdx) throws SplittingException {
		int i = getIndexOf(roop);
		if (i >= 0) {
			return undoSplitLot(i, getRouteOp(i).getLot(iLotIdx));
		} else {
			return false;
		}
	}
	
	
	
	/**
	 * 
	 * @param indexRoOp
	 * @param sLotName
	 * @return
	 * @throws SplittingException
	 */
	public boolean undoSplitLot(int indexRoOp, String sLotName) throws SplittingException {

		return undoSplitLot(indexRoOp, getRouteOp(indexRoOp).getLot(sLotName));
	}

	
	/**
	 * Undo the split of a lot by merging it back into its parent lot in this and all following route operations
	 * @param indexRoOp
	 * @param lot
	 * @return
	 * @throws SplittingException
	 */
	private boolean undoSplitLot(int indexRoOp, Lot lot) throws SplittingException {
		
		if(lot == null) throw new SplittingException("Internal error : Lot doesnt exist at this operation.");
		if (!lot.mayDeleted()) throw new SplittingException("Operation not allowed : This Lot was not created here, you cannot undo that split.");
		
		if (lot.isDelFlag()) throw new SplittingException("Operation not allowed : This Lot is deleted.");
		
		if(hasLotChildLots(indexRoOp, lot.getLotname())) throw new SplittingException("Operation not allowed : Lot will splitted in this or one of the next operations.");					
		if(isLotAMergeLot(indexRoOp, lot.getLotname())) throw new SplittingException("Operation not allowed : May not delete a lot using as merge lot in this or a following operation.");	
		
		int iCreated = this.getIndexOfRouteOp(getRoOpOfLotCreating(lot.getLotname()));
		if (lot.hasMergeLot() && iCreated < indexRoOp)
			throw new SplittingException("Operation not allowed : Lot will merged in this or one of a later operation.");	

		
		boolean b = false;
		
		String mergelot=null;
		
		int i = indexRoOp;
		if(lot.hasParentLot()) {
			mergelot = lot.getParentLot();
		} else {
			throw new SplittingException("Operation not allowed : This Lot was not created here, you cannot undo that split.");	
		}
		
		
		// Each operation returns the name that the next merge should use, so a parent that is
		// merged later still receives the lot.
		for (; (getRouteOp(i) != null) && getRouteOp(i).hasLot(lot.getLotname());
				 i++) {
			mergelot = getRouteOp(i).mergeLot(lot.getLotname(), mergelot, true);
			
			b = true;
		}
		
		

		return b;
	}
	

	
	/**
	 * Put the id of a removed route operation to the list for delete on db.
	 * 
	 * @param id The RoutSeq Key 
	 */
	private void addRoOpToDel(int id){
		roOpsIDToDel.add(id);
	}
	
	/**
	 * Count of all RouteOperations with an IDs which should be deleted
	 * @return
	 */
	public int getRoOpToDelCount(){ return roOpsIDToDel.size(); }
	
	
	/**
	 *
	 * @param i
	 * @return
	 */
	public int getRoOpToDel(int i){ return roOpsIDToDel.get(i); }

	/**
	 * Rename all occurences of lotname with newlotname
	 * @param oldlotname Old lotname
	 * @param newlotname New lotname
	 */
	protected boolean renameLot(String oldlotname, String newlotname)	throws SplittingException {		
		for (int i = 0; i < getRouteOpCount(); i++) {
			getRouteOp(i).renameLotname(oldlotname, newlotname);
		}
		return true;
	}

	/**
	 * Check if this lot was created in this processing sequence. 
	 * @param lotname
	 * @return
	 */
	public boolean isNew(String lotname) {
		
		// A lot counts as new only if every operation reports it new. An empty list returns true.
		for (int i = 0; i < getRouteOpCount(); i++) {
			if (!getRouteOp(i).isNew(lotname))
				return false;
		}		
		return true;
	}
	
	
	
	public boolean setJoin(RouteOp roop, int iLotIdx, boolean join) throws SplittingException {
		
		String lotname = roop.getLot(iLotIdx).getLotname();
		return setJoin(roop, lotname, join);
		
	}
	

	/**
	 * Join sets the flag at this and all following route operations,
	 * unjoin clears it at this and all preceding route operations.
	 */
	private boolean setJoin(RouteOp roop, String lotname, boolean join) throws SplittingException {
		
		int indexRoOp = getIndexOf(roop);
		if (indexRoOp < 0)
			return false;
		
		
		Lot lot = roop.getLot(lotname);
		
		if(lot == null) throw new SplittingException("Internal error : Lot doesnt exist at this operation.");

		if (lot.isDelFlag()) throw new SplittingException("Operation not allowed : This Lot is deleted.");
		if(lot.hasMergeLot()) throw new SplittingException("Internal error : Lot has a mergelot yet.");
		
		
		// Joining spreads forward from this operation, and unjoining spreads backward. This keeps
		// the joined flag set from some operation onward.
		if (join) {
			for(int i = indexRoOp + 1; i < getRouteOpCount(); i++){
				Lot l = getRouteOp(i).getLot(lotname);
				if (l != null)
					l.setJoined(true);				
			}
			lot.setJoined(true);			
		} else {
			for(int i = 0; i < indexRoOp; i++){
				Lot l = getRouteOp(i).getLot(lotname);
				if (l != null)
					l.setJoined(false);							
			}
			lot.setJoined(false);
		}
		
		return true;
	}
	

	
	

	/**
	 * Move the wafer to the lot in this and all following route operations
	 * @param roop
	 * @param lotidxmovingto
	 * @param iWaferIndex
	 */
	public int moveWafer(RouteOp roop, int lotidxmovingto, int iWaferIndex) {
		Lot actLot = roop.getLot(lotidxmovingto);
		int idx = roop.moveWafer(lotidxmovingto, iWaferIndex, true);
		if(idx > -1){
			String lotnamemovingto = actLot.getLotname();
			// The target lot's own merge is followed at each step, so the wafer moves into
			// whatever lot the target is merged into downstream.
			for(int i = getIndexOf(roop) + 1; i < getRouteOpCount(); i++){
				if(actLot.hasMergeLot()){
					lotnamemovingto = actLot.getMergeToLot();
				}
				getRouteOp(i).moveWafer(lotnamemovingto, iWaferIndex, false);
				actLot = getRouteOp(i).getLot(lotnamemovingto);
			}
		}
		return idx;
	}

}
