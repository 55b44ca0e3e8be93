package com.jalderia.erfsa.bl.splitting;

import java.util.Vector;

/**
 * Defines an interface for the routeOpList management.
 * The routeOpList contains all RouteOps for the current Route.
 * Each RouteOp orresponds to a RouteOperation of the current Route (e.g. a card). 
 * The RouteOP ojects containt references to all split lots of the Route.
 * When expanding a RouteOp you get all split lots which has the a RouteOp with 
 * the same operationID.
 * 
 *
 */
public interface IRouteOpListMgr {

	/**
	 * Returns the number of operations in the route.
	 * @return The number of operations in the route.
	 */
	public int getRouteOpCount();

	/**
	 * Get the RouteOp at the specified index.
	 * @param index The index for which to get the RouteOp.
	 * @return The RouteOp at the specified index.
	 */
	public RouteOp getRouteOp( int index );

	/**
	 * Adds a RouteOp. This method must only be used when load data 
	 * from setup.
	 * @param routeName The name of the route which corresponds to the RouteOp.
	 * @param opName The operation name which corresponds to the operation of the RouteOp.
	 * @param opID The operation ID which corresponds to the operation of the RouteOp.
	 * @param lotname The lot name which corresponds to the operation of tze RouteOp.
	 * @return true if the RouteOp was added to the RouteOpList. 
	 * @throws SplittingException 
	 */
	public boolean addRouteOp( String routeName, String opName, String opID, String lotname ) throws SplittingException;
	
	/**
	 * Insert a RouteOp at the specified positionto RouteOpList. 
	 * @param index The index at which to insert the RouteOp.
	 * @param routeName The name of the route which corresponds to the RouteOp.
	 * @param opName The operation name which corresponds to the operation of the RouteOp.
	 * @param opID The operation ID which corresponds to the operation of the RouteOp.
	 * @param lotname The lot name which corresponds to the operation of tze RouteOp.
	 * @return true if the RouteOp was added to the RouteOpList. 
	 * @throws SplittingException 
	 */
	public boolean insertRouteOp( int index, String routeName, String opName, String opID, String lotname ) throws SplittingException;


	/**
	 * Removes a RouteOp from the RouteOpList.
	 * @param index The index of the RouteOp in the list that is being removed.
	 * @return true if the RouteOp was removed successful from this list.
	 * @throws SplittingException 
	 */
	public boolean removeRouteOp( int index ) throws SplittingException;
	
	/**
	 * Replace a RouteOp with a new RouteOp which get the settings and enries from the specified.
	 * @param index The index of the routeOp that should be renaced.
	 * @param routeName The new routename.
	 * @param opName The new operations name.
	 * @param opID The new operation id.
	 * @param lotname The lotname for which the RouteOp was droped.
	 * @return True If the RouteOp could be replaces (e.g. this lot does perform the replacement).
	 * @throws SplittingException 
	 */
	public boolean replaceRouteOp( int index, String routeName, String opName, String opID, String lotname ) throws SplittingException;
	
	/**
	 * Get a list of lots that can bee added to the route. This lot must be a lot used in the 
	 * select operation of the current route.
	 * @param priorityLotsOnly If true no lots should be returned that has no priority tool.
	 * @return A list of possible lots to add to the route.
	 */
	public Vector<String> getAvailableLotnames( boolean priorityLotsOnly ); 

	/**
	 * Assign a merge lot to the specified lot of the specified route operation.
	 * @param routeOp The route operation for which to merge.
	 * @param lotIndex The lot index of the lot that should be merged.
	 * @param mergeToLotname The lotname to which we what to merge.
	 * @return true if merge was successfull
	 * @throws SplittingException
	 */
	public boolean setMergeLot( RouteOp routeOp, int lotIndex, String mergeToLotname ) throws SplittingException;

	/**
	 * Assign a merge lot to the specified lot of the specified route operation.
	 * @param routeOp The route operation for which to merge.
	 * @param lotIndex The lot index of the lot that should be merged.
	 * @return true if merge was successfull
	 * @throws SplittingException
	 */
	public boolean setMergeLot( RouteOp routeOp, int lotIndex ) throws SplittingException;
	

	/**
	 * Unmerge a lot for the specified route operation.
	 * @param routeOp The route operation for which to unmerge.
	 * @param lotIndex The lot index of the lot that should be unmerged.
	 * @return true if merge was successfull
	 * @throws SplittingException
	 */
	public boolean removeMergeLot( RouteOp routeOp, int lotIndex ) throws SplittingException;

	/**
	 * sets the del flag for the specified split lot within the RouteOp.
	 * @param routeOp The route operation.
	 * @param lotIndex The index of the lot for which to set the del flag.
	 * @return true if del flag could be successfully set.
	 * @throws SplittingException
	 */
	public boolean deleteSplitLot( RouteOp routeOp, int lotIndex ) throws SplittingException;
	

	/**
	 * Remove a split lot from the RouteOpList if exists in this operation. 
	 * @param routeOp The route operations for which the lot should be removed.
	 * @param lotIndex The index of the lot that should be removed if found.
	 * @return true if the lot was removed from the operations successfully.
	 * @throws SplittingException
	 */
	public boolean undoSplitLot( RouteOp routeOp, int lotIndex ) throws SplittingException;
	
	/**
	 * Creates a new split lot and assignes the wafer for the specified settings in the splitting
	 * direction. 
	 * @param routeOp The route operation for which the new lot should be created and added.
	 * @param parentLotName The lotmname of the lot from which wafer are splitted out.
	 * @param splittedLotName The lotname of the new lot.
	 * @param splitOption Defines what type of wafer should be splitted into tje new lot.
	 * @param merge If true merge to parent (operational split) if false no merge(framework split).
	 * @return	true if a new lot was created and added to the lot list and all wafers with the
	 * 			specified type defined in splitOption where successfully moved to the create lot.
	 * @throws SplittingException
	 */
	public boolean createSplitLot( RouteOp routeOp, String parentLotName, String splittedLotName, int splitOption, boolean merge ) throws SplittingException;

	
	/**
	 * Same as the five-argument createSplitLot without the merge flag.
	 */
	public boolean createSplitLot( RouteOp routeOp, String parentLotName, String splittedLotName, int splitOption) throws SplittingException;
	
	/**
	 * Adds an already built lot as a split of parentLotName instead of building one from a split
	 * option.
	 */
	public boolean createSplitLot( RouteOp routeOp, String parentLotName, Lot lot ) throws SplittingException;

	
	/**
	 * Get the parent lot of the lot from which we are splitting.
	 * @return The lotname of the lot that we are splitting from or null if none.
	 */
	public String getParentLotName();

	/**
	 * Find the parent lotname of the specified lot. 
	 * @param lotname The lotname of the lot for which to find the lot name of the parent lot.
	 * @return The parent lot name. null if no parent lot name exists. 
	 */
	public String findParentlotname(String lotname);

	/**
	 * Renames a lot. This should only be used at lot creation / split. 
	 * 
	 * ATTENTION: This will not check that a rename is allowed.
	 * ALL rename checks and restrictions MUST be checked before.
	 * 
	 * @param oldLotname The old lot name.
	 * @param newLotname The new lot name.
	 * @throws SplittingException 
	 */
	public boolean renameLot(String oldLotname, String newLotname) throws SplittingException;

	/**
	 * Checks if the the lot exist only once. 
	 * @param lotname
	 * @return True if this is the only lot with the specified lotname in the list. 
	 */
	public boolean isNew(String lotname);

	/**
	 * Set join flag to the specified value for the lot of the specified route operation.
	 * @param routeOp The route operation for which the join flag should be set.
	 * @param lotIndex The index of the lot for which the join flag should be set.
	 * @param joinFlag The value of the join flag to set.
	 * @return true if join flag could be set to the specified value. Otherwise false.
	 * @throws SplittingException 
	 */
	public boolean setJoin( RouteOp routeOp, int lotIndex, boolean joinFlag ) throws SplittingException;

	/**
	 * Checks if there is any lot which is join in.
	 * @param lotname
	 * @return The index of the route operation where the lot gets join. -1 if not.
	 */
	public int getRoOpIndexOfLotJoining(String lotname);

	/**
	 * Checks if we can merge. if all parentsLotChilds has a join flag.
	 * @param routeOp The routeOP to check. This method will only use the siblings of the specified lot.
	 * @param lot The lot for which to check if all siblings other than the spedified lot has a join flag 
	 */
	public boolean checkSiblingsHaveJoinFlag(RouteOp routeOp, Lot lot);

	/**
	 * Move the wafer from specified lot to the specified lot index.
	 * @param routeOp The route operation for which to check.
	 * @param fromlotIndex The lot from which wafer should be moved.
	 * @param tolotIndex The lot to which the wafer should be moved.
	 * @return	-1 if the specified route operation does not suppoert wafer moves or 
	 * 			the number of moved wafers.
	 */
	public int moveWafer(RouteOp routeOp, int fromlotIndex, int tolotIndex);

	/**
	 * Check if a merge from the lots already existing wafer in the route operation to the specified 
	 * lot is possible.
	 * @param lotRop The route op which should be checked.
	 * @return true if a merge can be done. otherwise false.
	 */ 
	public boolean checkMayBeMergePD(RouteOp lotRop);

	

}
