package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;

/**
 * Description of a Lot within a Route/Operation
 *  
 */
public class Lot implements Serializable {

	/**
	 * Changing any serialized field requires updating this value, or older serialized lots will
	 * not deserialize.
	 */
	private static final long serialVersionUID			= 2471095632393139430L;
	public static final String PERSPEC					= "perSpec";
	
	public static final String PER_SPEC					= "per Spec";
	
	public static final String SKIPPED					= "skipped";

	public static final String DELETED					= "deleted";
	
	public static final String MERGED				 	= "lot is merged";
	
	private boolean m_bNew 								= false;
	private int m_iID									= -1;
	private String m_sLotname 						    = ""; 
	/**
	 * Recipe fields start at perSpec, which together with STANDARD is what isProcessedStandard
	 * checks for.
	 */
	private String m_sEntity 						    = PERSPEC;
	private String m_sEqpRecipeId 						= PERSPEC;
	private String m_sRecipe 							= PERSPEC;
	private String m_sInstructions 						= PERSPEC;
	private String m_sKindOfRecipe 						= "STANDARD"; //STANDARD, LOCAL, NONSTANDARD_NEW, ...
	private String m_sMergeLotName 						= null; 
	private String m_sParentLotName 					= null; 
	private boolean m_bIsJoined 					    = false; 
	private boolean m_bDelFlag 							= false;
	private boolean m_bToolCritical 				    = false; 
	/**
	 * Stays null with the no-argument constructor; wafer methods then throw until an array is set.
	 */
	private boolean[] m_barrWafers   					= null;
	private RouteOp m_RouteOp                           = null;

	public Lot() {
		super();
	}

	/**
	 * Creates a new lot with 25 wafer positions.
	 * 
	 * @param sLotname The name of the lot.
	 * @param routeOp The route operation the lot is assigned to.
	 * @param sSetAllWafers If true all wafer positions are occupied.
	 */
	public Lot(String sLotname, RouteOp routeOp, boolean sSetAllWafers) {
		// Wafer positions are fixed at 25; index i stands for wafer i+1.
		m_sLotname = sLotname;
		m_bNew = true;
		m_barrWafers = new boolean[25];
		if (sSetAllWafers) {
			for (int i = 0; i < m_barrWafers.length; i++) {
				m_barrWafers[i] = true;
			}
		}
		m_RouteOp = routeOp;
		// Repeats the assignment made above; the flag is already true here.
		m_bNew = true;
	}

	/**
	 * Takes the wafers array by reference, so later moves on this lot change the caller's array.
	 */
	public Lot(int id, String parentlot, String sLotname, String mergelot, String sEntity, String sRecipe, String sEqpRecipeId, String sInstructions,
			String sRecipeKind, boolean bJoinInThisOp, boolean bDelFlag, boolean bToolCritical, boolean[] wafers, RouteOp routeOp) {
		m_iID = id;
		m_sParentLotName = parentlot;
		m_sLotname = sLotname;
		m_sMergeLotName = mergelot;
		m_sEntity = sEntity;
		m_sRecipe = sRecipe;
		m_sEqpRecipeId = sEqpRecipeId;
		m_sInstructions = sInstructions;
		// Recipe kind is set through the setter so it follows the same path as later changes.
		setKindOfRecipe(sRecipeKind);
		m_bDelFlag = bDelFlag;
		m_bIsJoined = bJoinInThisOp;
		m_bToolCritical = bToolCritical;
		m_barrWafers = wafers;
		m_RouteOp = routeOp;
	}
	
	public Lot(int id, String parentlot, String sLotname, String mergelot, String sEntity, String sRecipe, String sEqpRecipeId, String sInstructions, 
			boolean bJoinInThisOp, boolean bDelFlag, boolean[] wafers, RouteOp routeOp) {
		this(id, parentlot, sLotname, mergelot, sEntity, sRecipe, sEqpRecipeId, sInstructions, "STANDARD", bJoinInThisOp, bDelFlag, false, wafers, routeOp);
	}

	public Lot(String parentlot, String sLotname, String mergelot, String sEntity, String sRecipe, String sEqpRecipeId,
			String sInstructions, boolean bJoinInThisOp, boolean bDelFlag, boolean bToolCritical, boolean[] wafers, RouteOp routeOp) {
		this(-1, parentlot, sLotname, mergelot, sEntity, sRecipe, sEqpRecipeId, sInstructions, "STANDARD", bJoinInThisOp, bDelFlag, bToolCritical, wafers, routeOp);
	}

	public Lot(String parentlot, String sLotname, String mergelot, String sEntity, String sRecipe, String sEqpRecipeId,
			String sInstructions, boolean bJoinInThisOp, boolean bDelFlag, boolean[] wafers, RouteOp routeOp) {
		this(-1, parentlot, sLotname, mergelot, sEntity, sRecipe, sEqpRecipeId, sInstructions, "STANDARD", bJoinInThisOp, bDelFlag, false, wafers, routeOp);
	}

	
	/**
	 * Copy constructor that also copies merge lot and parent lot names.
	 */
	public Lot( Lot rhs )
	{
		m_iID = rhs.m_iID;
		m_sLotname = rhs.m_sLotname;
		m_sMergeLotName = rhs.m_sMergeLotName;
		m_sParentLotName = rhs.m_sParentLotName;
		setKindOfRecipe( rhs.getKindOfRecipe() );
		m_sEntity = rhs.m_sEntity;
		m_sRecipe = rhs.m_sRecipe;
		m_sEqpRecipeId = rhs.m_sEqpRecipeId;
		m_sInstructions = rhs.m_sInstructions;
		m_bIsJoined = rhs.m_bIsJoined;
		m_bDelFlag = rhs.m_bDelFlag;
		m_bToolCritical = rhs.m_bToolCritical;
		// Always allocates 25 positions; a source array shorter than 25 throws, longer is cut off.
		m_barrWafers = new boolean[25];
		for( int i=0; i<m_barrWafers.length; i++ ) {
			m_barrWafers[i] = rhs.m_barrWafers[i];
		}
		m_RouteOp = rhs.m_RouteOp;
		m_bNew = rhs.m_bNew;
	}

	public void setRouteOp( RouteOp roop ) {
		m_RouteOp = roop;
	}
	
	/**
	 * checks if 2 Lots are equal. 
	 * @return	true if all data is identical.
	 * 			false if some data is not identical.
	 */
	public boolean equals( Object o )
	{
		if( o == null )
			{ return false; }
		// Any non-Lot argument throws ClassCastException instead of returning false; hashCode is
		// not overridden to match.
		Lot rhs = ( Lot ) o;
		// Lotname, entity, recipe and eqp recipe are compared without null checks, so null in
		// either lot throws.
		if( m_sLotname.equals( rhs.m_sLotname ) == false )
			{ return false; }
		if( m_sEntity.equals( rhs.m_sEntity ) == false )
			{ return false; }
		if( m_sRecipe.equals( rhs.m_sRecipe ) == false )
			{ return false; }
		if( m_sEqpRecipeId.equals( rhs.m_sEqpRecipeId ) == false )
			{ return false; }
		if( m_sInstructions != null )
		{
			if( rhs.m_sInstructions == null )
				{ return false; }
			if( m_sInstructions.equals( rhs.m_sInstructions ) == false )
				{ return false; }
		}
		else
		{
			if( rhs.m_sInstructions != null )
				{ return false; }
			// else 
			// 		is == null is equal that's ok
		}
		if( m_sKindOfRecipe.equals( rhs.m_sKindOfRecipe ) == false )
			{ return false; }
		if( m_bIsJoined != rhs.m_bIsJoined )
			{ return false; }
		if( m_bDelFlag != rhs.m_bDelFlag )
			{ return false; }
		if( m_bToolCritical != rhs.m_bToolCritical )
			{ return false; }
		// Loops over this lot's array only; a shorter rhs array throws, a longer one has its extra
		// positions ignored.
		for( int i=0; i<m_barrWafers.length; i++ ){
			if( m_barrWafers[i] != rhs.m_barrWafers[i] )
				{ return false; }
		}
		if( m_sMergeLotName != null ) {
			if( rhs.m_sMergeLotName == null )
			{ return false; }
			if( m_sMergeLotName.equals( rhs.getMergeToLot() ) == false )
			{ return false; }
		} 
		else {
			if( rhs.m_sMergeLotName != null )
			{ return false; }
			// else 
			// 		is == null is equal that's ok
		}
		
		if( m_sParentLotName != null ) {
			if( rhs.m_sParentLotName == null )
			{ return false; }
			if( m_sParentLotName.equals( rhs.m_sParentLotName ) == false )
			{ return false; }
		} 
		else {
			if( rhs.m_sParentLotName != null )
			{ return false; }
			// else
			//		is == null is equal that's ok
		}
		
		return true;
	}

	/**
	 * Create a debug string containing all lot data.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer( "id=" + m_iID + ", Lotname = " + m_sLotname + ", Entity = " + m_sEntity
			+ ", Recipe = " + m_sRecipe + ", EqpRecipe = " + m_sEqpRecipeId + ", Instructions = " + m_sInstructions
			+ ", Kind Of Recipe = " + getKindOfRecipe() + ", Join = " + m_bIsJoined + ", Del = " + m_bDelFlag+ ", ToolCritical = " + m_bToolCritical );
		
		sb.append( ", MergeLot = " + m_sMergeLotName );
		sb.append( ", ParentLot = " + m_sParentLotName );
		
		sb.append( ", Wafers = " );
		// Throws if the wafer array is null, for example after the no-argument constructor.
		for( int i=0; i<m_barrWafers.length; i++ ){
			sb.append( m_barrWafers[i] + " " );
		}
		sb.append( ", New = " + m_bNew );
		return sb.toString();
	}
	
	/**
	 * Get the routeOp that this lot is assigned to.
	 * @return The RouteOp that this lot is assigned to. null if not assigned.
	 */
	public RouteOp getRouteOp() {
		return m_RouteOp;
	}

	/**
	 * Sets the new flag.
	 * @param b the new flag.
	 */
	public void setNew( boolean b ) {
		m_bNew = b;
	}

	/**
	 * Puts the same text into entity, recipe, eqp recipe and instructions.
	 */
	private void setRecipeMember( String txt ) {
		m_sEntity = txt;
		m_sRecipe = txt;
		m_sEqpRecipeId = txt;
		m_sInstructions = txt;
	}
	
	/**
	 * Sets all recipe depending fields to the default according to the currently selected Recipe kind.
	 * Deleted lots - kind set to STANDARD, all fields set to perSpec
	 * STANDARD - all fields set to perSpec
	 * LOCAL - Entity 		= ""
	 * 		   LogicalRecipe = "N/A"
	 * 		   EqpRecipe 	 = "Local"
	 * NONSTANDARD_NEW and others - all fields set to ""  
	 */
	public void setEmptyFields() {
		// A deleted lot is always reset to STANDARD/perSpec, whatever its current kind is.
		if( isDelFlag() ) { // default for deleted lots
			m_sKindOfRecipe = "STANDARD";
			setRecipeMember( PERSPEC );
			return;
		}

		if( m_sKindOfRecipe.equals( "STANDARD" ) ) {
			setRecipeMember( PERSPEC );
		}
		else if( m_sKindOfRecipe.equals( "NONSTANDARD_NEW" ) ) {
			setRecipeMember( "" );
		}
		else if( m_sKindOfRecipe.equals( "LOCAL" ) ) {
			// LOCAL leaves instructions unchanged, unlike the other kinds.
			m_sRecipe = "N/A";
			m_sEntity 			= "";
			m_sEqpRecipeId = "Local";
		}
		else {
			setRecipeMember( "" );
		}
	}
	
	/**
	 * Checks if the lot can be joined.
	 * A lot can be joined if it was split from another lot and has no merge lot assigned.
	 *   
	 * @return true if the conditions above are true 
	 */
	public boolean mayJoined() {
		// Join is allowed only for a lot with a parent found through the route list manager, and
		// only while no merge target is set.
		return hasParentlot() && !hasMergeLot();
	}

	/**
	 * Checks if we are join flag is set or not.
	 * @return true if the join flag is set.
	 */
	public boolean isJoined() {
		return m_bIsJoined;
	}
	
	public boolean isJoinPD ()
	{
		// Requires an assigned RouteOp; throws if the lot has none.
		return m_RouteOp.isJoinPD( m_sLotname );
	}
	
	/**
	 * Sets the 'join in this operation' flag. Process in this operation should be suspended.
	 * @param b true if this lot should be joined in this operation (processing pauses).
	 * 			false if this lot should continue his processing
	 */
	public void setJoined( boolean b ) {
		// Setting join resets the recipe to STANDARD/perSpec; clearing join leaves the recipe
		// fields as they are.
		m_bIsJoined = b;
		if( m_bIsJoined ) {
			setKindOfRecipe("STANDARD");
			setEntity( PERSPEC );
			setLogicalRecipeId( PERSPEC );
			setEqpRecipeId( PERSPEC );
			// Do not set instruction, may enter a comment
		} 
	}
	
	/**
	 * signals if lot is marked as tool critical
	 * @return True if marked as tool critical, else false.
	 */
	public boolean isToolCritical() {
		return m_bToolCritical;
	}

	/**
	 * sets the tool critical mark
	 * @param bToolCritical tool critical mark state (true = lot is tool critical, false=lot ist not tool critical)
	 */
	public void setToolCritical( boolean bToolCritical ) {
		m_bToolCritical = bToolCritical;
	}
	
	/**
	 * Checks if the lot is new in the current operation.
	 */
	public boolean isNew() {
		return m_bNew;
	}
		
	/**
	 * Checks if the lot can be deleted, if the lot is not the parent lot in the lot list
	 * and not the lot we are splitting from.
	 * @return true if the lot can be deleted.
	 */
	public boolean mayDeleted() {
		// The parent lot of the list and the lot being split from cannot be deleted.
		return !isParentlot() && !m_sLotname.equals( m_RouteOp.getRouteOpListMgr().getParentLotName()); // no delete flag for parent lots used
	}
	
	/**
	 * Checks if the lot delete flag may set: the lot is no parent lot, has no parent lot,
	 * has no merge lot and is not joined.
	 * @return true if the delete flag may be set for this lot. 
	 */
	public boolean maySetDeleteFlag() {
		// Uses the lot's own parent field (hasParentLot), unlike mayJoined and mayMerged, which
		// ask the route list manager.
		boolean b = !isParentlot() && !hasParentLot() && !hasMergeLot() && !m_bIsJoined;
		return b;
	}	
	
	/**
	 * Checks if wafers may be split out into a split lot.
	 */
	public boolean maySplitted() {
		// Needs a RouteOp; a deleted lot can never be split.
		return !m_bDelFlag && m_RouteOp.isOperSplitlot(m_sLotname) && m_RouteOp.checkMaySplit();
	}
	
	/**
	 * Checks if this lot wafer may be undo splitted.
	 * @return true if undo may be done.
	 */
	public boolean mayUndoSplit() {
		return !m_bDelFlag && hasParentLot();
	}
	
	/**
	 * Checks if the lot exists in a operation and the siblings(other childLots) 
	 * has their join flag set and if the parent lot exists. This lot is the last needed child
	 * lot that needs to be set join flag before a merge to parent gets possible.
	 */
	public boolean mayMerged() {
		// Only the last child still missing a join flag may be merged; its siblings must all be
		// joined already.
		boolean b = m_RouteOp.getRouteOpListMgr().checkSiblingsHaveJoinFlag(m_RouteOp, this)
			&& !m_bDelFlag && hasParentlot();
		return b;
	}
	
	/**
	 * Checks if wafer from/to the lot may be moved.
	 * @return true if wafer move from/to may be done.
	 */
	public boolean mayWaferMoving() {
		// Moves are limited to lots in a parent/child relation, either having a parent or having
		// children.
		return !m_bDelFlag && (hasParentLot() || m_RouteOp.hasLotChildLots(m_sLotname));
	}
	
	/**
	 * Checks if the lot may be renamed. 
	 * @return false if the lot name is not allowed to be changed.
	 */
	public boolean mayRenamed() {
		
		// Der Lot.name kann nur geandert werden, wenn der Lot als "neu" in der 
		// aktuellen Operation ist UND die Lotlist (Prozesskette) ihn nur
		// einmalig in der aktuellen Operation enthaelt.
   		return m_bNew && m_RouteOp.getRouteOpListMgr().isNew(m_sLotname); 
	}
	
	/**
	 * Checks if we may process non standard
	 */
	public boolean mayProcessNonStd() {

		// Not processed standard -> may switched to std or another non standard an any time.
		if ( !isProcessedStandard() )
			return true;

		// Processed standard: not for deleted, joined or the parent lot we are splitting from.
		return !m_bDelFlag && !m_bIsJoined && !m_sLotname.equals( m_RouteOp.getRouteOpListMgr().getParentLotName());
	}
	
	/**
	 * Get the name of the lot
	 * @return The name of the lot.
	 */
	public String getLotname() {
		return m_sLotname;
	}
	
	/**
	 * Get the name of the lot to which this lot must merged to.
	 * @return The name of the lot to which this lot must be merged. 
	 */
	public String getMergeToLot() {
		return m_sMergeLotName;
	}
	
	/**
	 * Check if a lot name was assigned as merge lot to this lot.
	 * @return true if merge lot assigned.
	 */
	public boolean hasMergeLot() {
		return m_sMergeLotName != null;
	}	
	
	/**
	 * Check if a lot name was assigned as parent lot to this lot.
	 * @return true if a parent lot assigned.
	 */
	public boolean hasParentLot() {
		return m_sParentLotName != null;
	}
	
	/**
	 * checks if the current lot has the standard recipe
	 * @return	true if standard recipe selected.
	 * 			false if no standard recipe state is selected.
	 */
	public boolean hasStandardRecipe() {
		return m_sKindOfRecipe.equals("STANDARD");
	}
	
	public String getParentLot() {
		return m_sParentLotName;
	}

	public void setParentLot(String parentLot) {
		this.m_sParentLotName = parentLot;
	}

	public boolean isDelFlag() {
		return m_bDelFlag;
	}

	public void setDelFlag(boolean delFlag) {
		m_bDelFlag = delFlag;
		if( delFlag ) { // default for deleted lots
			setKindOfRecipe( "STANDARD" );
			setEntity( PERSPEC );
			setLogicalRecipeId( PERSPEC );
			setEqpRecipeId( PERSPEC );
		}
	}

	public int getID() {
		return m_iID;
	}

	public void setID(int id) {
		m_iID = id;
	}
	
	/**
	 * Check if the lot contain a wafer at teh specified position.
	 * @param index Index of the wafer to check.
	 * @return  true if wafer exist on the lot for the specified position.
	 * 			false if no wafer on the lot or if index is out of bounce.
	 */
	public boolean isWafersAt( int index ) {
		// Out-of-range indexes return false instead of throwing.
		if( index >= m_barrWafers.length || index < 0 )
			{ return false; }
		return m_barrWafers[index];
	}
	
	/**
	 * Gets teh length of the wafer array. This is not the number of wafers.
	 * @return the number of wafer positions in the wafer array
	 */
	public int getWaferArraySize()
	{
		return m_barrWafers.length;
	}
	
	/**
	 * Gets the number of wafer assigned to the lot.
	 * @return The number of wafer assigned.
	 */
	public int getWaferCount() {
		int i = 0;
		for( int j=0; j<m_barrWafers.length; j++ ) {
			if( m_barrWafers[j] ) {
				i++;
			}
		}
		return i;
	}
	
	public boolean[] getWafers() {
		return m_barrWafers;
	}

	public String getEntity() {
		return m_sEntity;
	}

	public void setEntity(String sEntity) {
		// Trims the value, so null throws NullPointerException; setEqpRecipeId does not trim.
		m_sEntity = sEntity.trim();
	}

	public String getEqpRecipeId() {
		return m_sEqpRecipeId;
	}

	public void setEqpRecipeId( String s ) {
		m_sEqpRecipeId = s;
	}
	
	public String getLogicalRecipeId() {
		return m_sRecipe;
	}

	public void setLogicalRecipeId(String sRecipe) {
		m_sRecipe = sRecipe.trim();
	}

	public String getKindOfRecipe() {
		return m_sKindOfRecipe;
	}

	/**
	 * Set the kind of recipe setting of the lot
	 * @param sKindOfRecipe e.g. STANDARD, LOCAL, NONSTANDARD_NEW
	 */
	public void setKindOfRecipe(String sKindOfRecipe) {
		m_sKindOfRecipe = sKindOfRecipe;
	}

	public String getInstructions() {
		return m_sInstructions;
	}

	public void setInstructions(String sInstructions) {
		m_sInstructions = sInstructions;
	}
	
	/**
	 * Checks if this lot is the parent lot.
	 * @return true if this is the parent lot found in the lot list of the route operation.
	 */
	protected boolean isParentlot() {
		// No parent found in the lot list means this lot is not the parent.
		String p = m_RouteOp.findParentLotnameInLotList();
		if( p == null ) {
			return false;
		}
		return m_sLotname.equals( p );
	}
	
	/**
	 * Checks if this lot get split from another lot. 
	 * @return true if a parent lot name exists for this lot.
	 */
	protected boolean hasParentlot() {
		String p = m_RouteOp.getRouteOpListMgr().findParentlotname(m_sLotname);
		return p != null;
	}
	
	/**
	 * Creates a child lot of this lot with the specified lotname in the same route operation.
	 * Merge lot and parent lot of the child are set to this lot.
	 * @param sChildName name of the child lot
	 * @return Child lot with the desired name and no wafers
	 */
	public Lot createChild(String sChildName) {
		// Child starts with no wafers; both merge target and parent point to this lot.
		Lot child = new Lot(sChildName, m_RouteOp, false);
		child.setMergeLot( m_sLotname );
		child.setParentLot( m_sLotname );
		return child;
	}
	
	
	/**
	 * Split type 1 moves 0-based even indexes, i.e. wafers 1,3,5...; type 2 moves odd indexes,
	 * i.e. wafers 2,4,6.... Any other value moves nothing.
	 */
	public void setSplitTyp(Lot target, int iSplitTyp) {
		if (iSplitTyp == 1) { // odd wafer numbers
			for (int x = 0; x < m_barrWafers.length; x++) {
				if (m_barrWafers[x] && x % 2 == 0) {
					moveWafer(target, x);
				}
			}
		} else if (iSplitTyp == 2) { // even wafer numbers
			// Starting at 1 is safe because index 0 is wafer 1, which is odd.
			for (int x = 1; x < m_barrWafers.length; x++) {
				if (m_barrWafers[x] && (x + 1) % 2 == 0) {
					moveWafer(target, x);
				}
			}
		}
	}
	
	/**
	 * Only positions occupied here and marked in the mask move; the mask must be at least as long
	 * as this lot's wafer array.
	 */
	public void setSplit( Lot target, boolean[] barrWafersToSplitOut ) {
		for (int x = 0; x < m_barrWafers.length; x++) {
			if (m_barrWafers[x] && barrWafersToSplitOut[x]) {
				target.m_barrWafers[x] = true;
				m_barrWafers[x] = false;
			}
		}
	}
	
	/**
	 * Sets the lotname to which this lot must be merged for the parent operation.
	 * @param MergeToLot The name to which to lot must be merged for the operation that contains this lot as lotToMerge.
	 */
	public void setMergeLot( String MergeToLot ) {
		m_sMergeLotName = MergeToLot;
	}

	/**
	 * Moves the wafer at the specified location to the specified lot.
	 * @param lotmovingto
	 * @param iWaferIndex
	 * @return true if at the specified got a wafer exist.
	 */
	public boolean moveWafer(Lot lotmovingto, int iWaferIndex) {
		// An out-of-range index throws; a free position returns false and nothing changes.
		if (!m_barrWafers[iWaferIndex]) {
			return false;
		}
		m_barrWafers[iWaferIndex] = false;
		lotmovingto.m_barrWafers[iWaferIndex] = true;
		return true;
	}

	/**
	 * Get an abstraction of the array containing the occupied wafer position. 
	 * @return An abstraction of the array containing the occupied wafer position.
	 */
	public WaferArray getWaferArray() {

		// Lists occupied positions as 1-based numbers in ascending order, e.g. occupied indexes
		// 0,1,4 give [1,2,5].
		WaferArray wa = new WaferArray( getWaferCount() );
		int wacnt=0;
		for( int i=0; i<m_barrWafers.length; i++ ) {
			if( m_barrWafers[i] ) {
				wa.set(wacnt++,i+1);
			}
		}
		return wa;
	}
	/**
	 * Abstraction of an array to identify wafer positions. Each entry holds a 1-based
	 * wafer position, length is the number of entries.
	 *
	 */
	public class WaferArray {
		private int[] 	arr;
		public int 		length=0;
		
		/**
		 * A size of 0 gives an empty array; set or get then throws.
		 */
		public WaferArray( int i ) {
			length = i;
			arr = new int[i];
		};
		
		public void set(int i, int val){ arr[i] = val; };
		public int get(int i){ return arr[i]; };
		

		/**
		 * Compares the current array to the specified wafer array.
		 * @param wafersCompare the wafer array to which the current array should be compared.
		 * @return true if waferarray is equal
		 */
		public boolean equals( boolean[] wafersCompare ) {
			if( wafersCompare == null ) {
				return false;
			}
			// Sized to the full mask length, so unused trailing entries stay 0, which the last
			// loop checks for.
			WaferArray wa = new WaferArray( wafersCompare.length );
			int wacnt = 0;
			for( int i=0; i<wafersCompare.length; i++ ) {
				if ( wafersCompare[i] )
					wa.set(wacnt++,i+1);
			}
			// If this array is longer than the mask length, get on the built array throws.
			for( int i=0; i<length; i++ ) {
				if( wa.get(i) != get(i) )
					return false;
			}
			for( int i=length; i<wa.length; i++ ) {
				if( wa.get(i) >0 )
					return false;
			}
			return true;
		}
	};
	
	
	protected boolean hasOldName() {
		// Names shorter than 3 characters count as old names; a null name throws.
		return getLotname().length()<3;
	}

	/**
	 * Create a wafer positions string from the specified waferArray in the format x,x,x,x-x.
	 * @param wafers
	 * @return A wafer string of the specified wafers positions. null if wafers are null.
	 */
	public static String createWaferString( WaferArray wafers ) {
		String waferTxt = "";
		int last = 0;
		int first = 0;
		int current = 0;

		if( wafers == null )
		{
			return null;
		}

		// Joins runs of consecutive numbers with a dash, e.g. [1,2,3,5,7,8] gives "1-3,5,7-8"; an
		// empty array gives "".
		for( int m = 0; m < wafers.length; m++ )
		{
			current = wafers.get(m);
			if( m == 0 )
			{
				first = wafers.get(m);
				last = wafers.get(m);
				waferTxt = String.valueOf( last );
			}																									
			else
			{
				if( current == last + 1 )
				{
					// Inside a run only the end moves forward; the run is written when it breaks
					// or at the last element.
					if( m != wafers.length - 1 )
						{ last = current; }
					else
					{
						// A run of two consecutive numbers at the very end is written with a dash,
						// e.g. [4,5] gives "4-5".
						if( ( last == first ) && ( last != current - 1 ) )
							{ waferTxt = waferTxt + "," + current; }
						else
							{ waferTxt = waferTxt + "-" + current; }
					}
				}
				else
				{
					// A break writes the run closed so far, then starts a new run at current.
					if( last == first )
						{ waferTxt = waferTxt + "," + current; }
					else
						{ waferTxt = waferTxt + "-" + last + "," + current; }
					last = current;
					first = current;
				}
			}
		}
		return waferTxt;
	}
	

	/**
	 * Renames the lotnames that are members of this lot. This does only rename that fields that contain oldLotname.
	 * @param oldLotname The old name.
	 * @param newLotname The new name.
	 */
	protected void renameLotname(String oldLotname, String newLotname) {
		// Renames each name field on its own, so a lot that names oldLotname as its parent or
		// merge target gets updated too.
		if( m_sLotname.equals( oldLotname ) )
			m_sLotname = newLotname ;
		if( ( m_sMergeLotName != null ) && ( m_sMergeLotName.equals( oldLotname ) ) )
			m_sMergeLotName = newLotname;
		if( ( m_sParentLotName != null ) && ( m_sParentLotName.equals( oldLotname ) ) )
			m_sParentLotName = newLotname;
	}
	
	
	/**
	 * verifies if the current lot is processed in a way that equals the standard behavoir 
	 * @return	true if current lot is proceeded as the standard
	 * 			false if it's not
	 */
	public boolean isProcessedStandard() 
	{
		// Counts as standard only with STANDARD kind and perSpec in recipe, entity and eqp recipe;
		// instructions are not checked.
		return
			getKindOfRecipe().equals( "STANDARD" ) && 
			getLogicalRecipeId().equals( PERSPEC ) && 
			getEntity().equals( PERSPEC ) && 
			getEqpRecipeId().equals( PERSPEC );
	}

}
