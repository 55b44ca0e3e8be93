package com.jalderia.erfsa.bl.splitting;

import java.util.Vector;

/**
 * Defines an interface for the lot list Management.
 * The lot list contains all lots for the current split.
 * If a merge in setup a lot list contains the current lot
 * which can be splitted (should already contain the splin lots 
 * if coming from a previous merge). 
 * On a split operation split lots are added to the lot list.
 * Additional lots which gets imported from a different seup apearst 
 * in the lot list without knowing if they are touched in a prevous operation
 * of the current Route.
 * The other related lists are the RouteOpList and the CurrentRouteOpIndex.
 * The mechanism to expand and splot the tree of the operatuion in the route
 * is based on the lot list. So expanding a RouteOp mean to find all lots in the
 * lot lot where RouteOp.lotname = lot.lotname. 
 * 
 *
 */
public interface ILotListMgr {
	
	/**
	 * Gives access to the route operation list that this lot list is expanded against.
	 */
	public IRouteOpListMgr getRouteOpListMgr();	

	/**
	 * clear the lot list. This removes all lots from the lot list.
	 * Note: It may remove locked lots as well. Only use this method 
	 * 		 if you are sure that what you are doing. 
	 */
	public void clearLotList();

	/**
	 * Get the number of lots entries in the lot list.
	 * @return The number of lots entries in the lot list.
	 */
	public int getLotCount();

	/**
	 * Get the lot entry at the specified location in the lot list.
	 * @param lotIndex The index of the lot entry in the lot list to 
	 * 				   get.
	 * @return The lot entry at the specified location in the lot list.
	 */
	public Lot getLot( int lotIndex );


	/**
	 * Moves the wafer of the specified lot to the specified lot.
	 * @param fromLotIndex The index of the lot from which the wafers
	 * 					   are moved.
	 * @param toLotIndex The index of the lot into which the wafers
	 * 					 are moved.
	 * @param isTest Returns the number of wafers which can be moved without 
	 * 				 really moving the wafers.
	 * @return The wafer count which was moved.
	 * @throws SplittingException
	 */
	public int moveWafer( int fromLotIndex, int toLotIndex, boolean isTest ) throws SplittingException;

	/**
	 * Moves the wafer of the specified lot to the specified lot.
	 * @param fromLotIndex The index of the lot from which the wafers
	 * 					   are moved.
	 * @param toLotIndex The index of the lot into which the wafers
	 * 					 are moved.
	 * @return The wafer count which was moved.
	 * @throws SplittingException
	 */
	public int moveWafer( int fromLotIndex, int toLotIndex ) throws SplittingException;
	
	/**
	 * Creates and adds a split lot to the lot list. This split lot gets
	 * pre filled based on the specified split parameters. 
	 * @param parentLotName The name of the lot from which wafers are split out.
	 * @param splitLotName The name of the new split lot.
	 * @param splitOption Defines which kind of lots gets splitted out.
	 * @param merge If true always merge to the previous operation. 
	 * @throws SplittingException Thrown if the lot which should be splitted cannot be found 
	 * 							  in the lot list. Only lots which exist in the lot list can be
	 * 							  splitted. 
	 * @return true if a lot was splitted.
	 */
	public boolean createSplitLot( String parentLotName, String splitLotName, int splitOption, boolean merge ) throws SplittingException;
	
	/**
	 * Sets the deleted flag to the specified value of the specified (added) lot in the lot list as long as delete is allowed.
	 * (The lot gets removed from the lot list but the entry in the lot list remains to disable later adds).
	 * @param lotIndex The index of the lot for which the delete flag should be set
	 * @param delFlag The delete flag status which should be set. If true = delete flag set. If false = delete flag is not set. 
	 * @return true if delete flag is was set false if not possible
	 */
	public boolean setDelFlag( int lotIndex, boolean delFlag ) throws SplittingException ;

	/**
	 * Sets the deleted flag to the specified value of the specified (added) lot in the lot list as long as delete is allowed.
	 * (The lot gets removed from the lot list but the entry in the lot list remains to disable later adds).
	 * @param lotname The name of the lot for which the delete flag should be set
	 * @param delFlag The delete flag status which should be set. If true = delete flag set. If false = delete flag is not set. 
	 * @return true if delete flag is was set false if not possible
	 */
	public boolean setDelFlag( String lotname, boolean delFlag ) throws SplittingException ;
	
	/**
	 * Checks if the specified lot was add in the current operation and is not added in any 
	 * previous operation of the route.
	 * @param lotIndex The index in the lot list for which to check.
	 * @return true if the lot is unique in the current operation.
	 */
	public boolean isNewInThisOp( int lotIndex ) ;
	
	/**
	 * Gets a list of lot names which are available for a split.
	 * (e.g. child lots like lot.xx)
	 * @return A list of lot names which are available for a split. 
	 */
	public Vector<String> getAvailableLotnamesForSplit();

	/**
	 * Gets a list of lots for which wafer can be moved to the specified lot.
	 * @param lotIndex the index of the lot to which wafer could be moved
	 * @return A list of lots that wafer could be moved to the lot with index lotIndex.
	 */
	public Vector getAllLotsForMerging(int lotIndex);
	

	
}
