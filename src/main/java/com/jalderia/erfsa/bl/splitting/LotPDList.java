package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

public class LotPDList implements Iterable<LotPD>, Serializable
{
    private static final long serialVersionUID = 7233580689859998592L;

    public interface LotPDListEnumeration
    {
	boolean hasMoreElements();
	LotPD   nextElement();
    }

    /**
     * @uml.property  name="m_parent"
     * @uml.associationEnd  
     */
    private PD m_parent;

    /**
     * A container for all LotPDs 
     * @uml.property  name="m_LotPDList"
     * @uml.associationEnd  multiplicity="(0 -1)" ordering="true" elementType="com.jalderia.erfsa.bl.splitting.LotPD"
     */
    private Vector<LotPD>   m_LotPDList = new Vector<LotPD>();

    /**
     * A container for all LotPDs that have been removed from the list 
     * @uml.property  name="m_ToDelLotPDList"
     * @uml.associationEnd  multiplicity="(0 -1)" ordering="true" elementType="com.jalderia.erfsa.bl.splitting.LotPD"
     */
    private Vector<LotPD>   m_ToDelLotPDList = new Vector<LotPD>();


    /**
     * Use this list to create a new LotPDList
     * @param rhs
     */
    public LotPDList(LotPDList rhs)
    {
	// Only the active LotPDs are deep-copied, each through new LotPD(...). The removed-lot list
	// and m_parent are not taken over, so the copy starts with nothing pending deletion.
	Iterator<LotPD> it = rhs.m_LotPDList.iterator();
	
	while ( it.hasNext() )
	{
	    // addLotPD(LotPD) re-parents each copy to this list, so the copies never point back at
	    // rhs.
	    addLotPD( new LotPD(it.next()) );
	}

    }
    /**
     * Create a new pdlist list
     */
    public LotPDList()
    {
	
    }

    @Override public boolean equals(Object o)
    {
	// Plain equals treats a change in wafer allocation as a difference.
	return equals(o, true);
    }

    /**
     * 
     * @param o
     * @param waferAllocationConsideredAsChange
     * @return true if both lists are equal
     */
    public boolean equals(Object o, boolean waferAllocationConsideredAsChange)
    {
	// Lists are compared position by position, so the same LotPDs in a different order count as
	// unequal.
	LotPDList rhs = (LotPDList)o;
	
	//-------- if lotlistsize not identical ----------//
	if (m_LotPDList.size()!=rhs.m_LotPDList.size()  )
	{
	    return false;
	}

	
	//---------- check all the children ----------//
	Iterator<LotPD> myIt = m_LotPDList.iterator();
	// Both lists have the same size here, so otherIt.next() cannot run out before myIt.
	Iterator<LotPD> otherIt = rhs.m_LotPDList.iterator();

	while ( myIt.hasNext() )
	{
	    LotPD myLotPD = myIt.next();
	    LotPD otherLotPD =otherIt.next(); 

	    if ( ! waferAllocationConsideredAsChange )
	    {
		//---------- check for equality without considering wafer allocation as change----------//
		if (!myLotPD.equals(otherLotPD, waferAllocationConsideredAsChange))
		{
		    return false;
		}
	    }
	    else
	    {
		//--------- consider wafer allocation as change ----------//
		if ( ! myLotPD.equals(otherLotPD) )
		{
		    return false;
		}
	    }
	} 

	//-------- compare the ToDel list --------//
	if ( ! m_ToDelLotPDList.equals(rhs.m_ToDelLotPDList) )
	{
	    // The removed lists are compared with Vector.equals, which uses plain LotPD.equals
	    // whatever the flag is.
	    return false;
	}
	
	return true;

    }

    /**
     * Reset the save flags of all children from the list 
     */
    public void setSavedOk()
    {
	// This clears pending removals as well as resetting every active LotPD, so call it only once
	// the removals are stored.
	m_ToDelLotPDList.removeAllElements();


	Iterator<LotPD> it = m_LotPDList.iterator();
	while ( it.hasNext() )
	{
	    it.next().setSavedOk();
	}
    }
    
    /**
     * Get the number of lotpds in the collection 
     * @return number of lotpds in the collection
     */
    public int getLotPDListSize()
    {
	return m_LotPDList.size();
    }    
    
    /**
     * Get the number of lotpds that have been removed 
     * @return  number of lotpds that have been removed
     */
    public int getToDelLotPDListSize()
    {
	return m_ToDelLotPDList.size();
    }      
    
    
    
    /**
     * Just clear the list 
     */
    protected void removeAllLotPDElements()
    {
	m_LotPDList.removeAllElements();
    }

    /**
     * Remove this lot from the list 
     * The removed LotPD is kept in the list of lotpds to delete.
     * @param lotname used to identify the lot that should be removed 
     */ 
    protected void removeLotPD(String lotname)
    {

	// Only the first LotPD with this name is moved to the removed list. An unknown name changes
	// nothing.
	LotPD l = getLotPD(lotname);
	if ( l!=null )
	{	    
	    m_ToDelLotPDList.add( l ); //save list of lotpds  that must be deleted
	    
	    m_LotPDList.remove(l);
	}
	
    }

    /**
     * Get active lot
     * @param idx
     * @return  requested lot
     */
    public LotPD getLotPD(int idx)
    {
	return m_LotPDList.get(idx);
    }
    /**
     * Get a removed lot
     * @param idx
     * @return requested removed lot
     */
    public LotPD getToDelLotPD(int idx)
    {
	return m_ToDelLotPDList.get(idx);
    }
    
    

    /**
     * Find a lot by its lotname. 
     * @param lotname
     * @return Reference to the LotPD object corresponding to parameter lotname.  If none, will return null (empty).
     */
    public LotPD getLotPD(String lotname)
    {
	Iterator<LotPD> it = m_LotPDList.iterator();
	while( it.hasNext() )
	{
	    LotPD l = it.next();
	    // Returns the first match in list order. A LotPD with a null lotname here throws
	    // NullPointerException.
	    if (l.getLotname().equals(lotname))
		return l;
	}    
	
	return null;
    }


    /**
     * Add a new lot to the list of existing lots.
     * The new lot is empty.
     * @param lotname
     * @return pointer to a newly created LotPD object to allow new allocation if needed.
     */
    protected LotPD addLotPD(String lotname)
    {
	// The new LotPD is created with this list as its parent. No check is made for a duplicate
	// name.
	LotPD lot = new LotPD(this,lotname);
	m_LotPDList.add(lot);
	
	return lot;
    }

    /**
     * Add a lot to the list of lots and make this list its parent.
     * @param l
     */
    public void addLotPD(LotPD l)
    {
	// The LotPD is re-parented before it is added, so it may leave another list's ownership.
	l.setParent(this);
	m_LotPDList.add(l);
    }

    /**
     * Get a list of all lots that have been removed 
     * @return List of all removed lots
     */
    protected Vector<LotPD> getToDelLotPDList()
    {
        // Returns the live Vector, not a copy, so changes by the caller affect what equals and
        // setSavedOk see.
        return m_ToDelLotPDList;
    }


    public PD getParent()
    {
        return m_parent;
    }

    protected void setParent(PD m_parent)
    {
        this.m_parent = m_parent;
    }

    /**
     * Find the lot that includes the given wafer
     * @param waferidx - wafer index
     * @return LotPD 
     */
    public LotPD findLotWithWafer(int waferidx)
    {
	Iterator<LotPD> it = m_LotPDList.iterator();
	while ( it.hasNext() )
	{
	    LotPD l = it.next();
	    // Returns the first lot holding the wafer. If several lots hold it, the later ones are
	    // never found.
	    if (l.isWafersAt(waferidx))
		return l;
	}

	return null;
    }
    
    
    /**
     * Clears the removed lotpds and marks all lotpds as new 
     */
    public void setToNew()
    {
	// Pending removals are dropped, not reported, because every remaining LotPD is marked new.
	m_ToDelLotPDList.removeAllElements();
	

	Iterator<LotPD> it = m_LotPDList.iterator();
	while ( it.hasNext() )
	{
	    it.next().setToNew();
	}
    }
    
    /**
     * Move all wafers from one lot (using the names) to another 
     * by setting the corresponding bits to true in the target list and to false in the source list.
     * @param src_lotname - Source lot name
     * @param target_lotname - Target lot name
     */
    protected void moveAllWafer(String src_lotname, String target_lotname)
    {
	LotPD lot_target = getLotPD(target_lotname);
	LotPD lot_source = getLotPD(src_lotname);
	
	if (lot_target==null || lot_source==null)
	    return;

	//------- move wafers ---------------------//
	int i;
	// The loop is bounded by the source array length, so the target must accept the same indices.
	for (i=0; i<lot_source.getWaferArrayLength(); i++) 
	{
	    if (lot_source.isWafersAt(i))
	    {
		//--- set the wafer at the target, unset it at the source ---// 
		lot_target.setWafer(i, true);
		lot_source.setWafer(i, false);
	    }
	}
	
    }
    /**
     * Calls initWaferSamplingArray for all associated LotPDs  
     */
    public void initAllWaferSamplingArray()
    {
	Iterator<LotPD> it = m_LotPDList.iterator();
	while ( it.hasNext() )
	{
	    LotPD l = it.next();
	    l.initWaferSamplingArray();
	}
    }


    
    /**
     * Move a wafer from the lot containing it to another one. 
     * This operation will remove the wafer from the source and add it the target lot.<br/>
     * 
     * @param lotname_target -  Target lot name
     * @param iWaferIndex - Wafer index
     * @return index of moved wafer, -1 if an error occurs
     */
    protected int moveWafer(String lotname_target, int iWaferIndex)
    {
	LotPD lot_target = getLotPD(lotname_target);
	LotPD lot_source = findLotWithWafer(iWaferIndex);

	// If either lot is missing, nothing changes and -1 is returned.
	if (lot_source==null || lot_target==null)
	    return -1;

	//--- unset the wafer at the source ---// 
	lot_source.setWafer(iWaferIndex, false);
	// The wafer is cleared at the source first, so when source and target are the same lot it ends
	// up set.
	lot_target.setWafer(iWaferIndex, true);
	
	return iWaferIndex;

    }

    /**
     * Set a wafer  to exists. 
     * This operation will add the wafer to the target lot.
     * 
     * @param lotname_target -  Target lot name
     * @param iWaferIndex - Wafer index
     * @return index of the set wafer
     */
    protected int setWafer(String lotname_target, int iWaferIndex)
    {
	return setWafer( lotname_target,  iWaferIndex, true);
    }

    /**
     * Set or unset a wafer in the target lot.
     * @param lotname_target
     * @param iWaferIndex
     * @param value
     * @return index of the wafer
     */
    protected int setWafer(String lotname_target, int iWaferIndex, boolean value)
    {
	LotPD lot_target = getLotPD(lotname_target);    	
	// The target lot must exist. An unknown name throws NullPointerException instead of returning
	// a code.
	lot_target.setWafer(iWaferIndex, value);	
	return iWaferIndex;
    }
    
    /**
     * Add wafers to a LotPD object
     * @param barr 
     * @param lotname_target
     */
    protected void addWafer(boolean[] barr, String lotname_target)
    {
	// The target lot must exist, as in setWafer.
	getLotPD(lotname_target).addWafer(barr); 
    }


    /**
     * Merge 2 lots: move all wafers from the child lot to the parent lot
     * and remove the child lot (it is added to the removed lot list).
     * @param lotname_child - The child lot name
     * @param lotname_parent - The parent lot name
     */
    protected void mergeLotPDs(String lotname_child, String lotname_parent)
    {
	// Wafers are moved before the child is removed, because moveAllWafer looks the child up by
	// name among the active lots.
	moveAllWafer(lotname_child, lotname_parent);	
	removeLotPD(lotname_child);
    }

    /**  
     * Merge all available LotPDs into one (except a given uppermost lotname).
     * @param lotname_parent
     */
    protected void mergeLotPDs(String lotname_parent)
    {
        //--- iterate reversed ---//
	for ( int i=m_LotPDList.size()-1; i>=0; i--)
	{
	    // The loop runs backwards because removeLotPD shifts the later elements down. Going
	    // forward would skip the element after each removal.
	    LotPD l = m_LotPDList.get(i);
	    if ( !l.getLotname().equals(lotname_parent) )
	    {
		moveAllWafer(l.getLotname(), lotname_parent);	
		removeLotPD(l.getLotname());        
	    }
	}
    }


    //==================================================================
    // implementation for standard iterator
    //==================================================================   
    public Iterator<LotPD> iterator()
    {
	// The returned iterator is read-only. It fails fast if the list changes while it is in use.
	return Collections.unmodifiableList(m_LotPDList).iterator();
    }


    /**
     * 
     * @return enumeration of lotpdlist
     */
    public LotPDListEnumeration elements()
    {
	return new LotPDListEnumeration()
	{
	    // This enumeration reads the live list by index. Removals during a walk can skip elements,
	    // and additions are still visited.
	    int count = 0;

	    public boolean hasMoreElements()
	    {
		return count < m_LotPDList.size();
	    }

	    public LotPD nextElement()
	    {
		// This locks the enumeration object, not the list, so it does not guard against concurrent
		// changes to m_LotPDList.
		synchronized(this)
		{
		    if(count < m_LotPDList.size()) 
		    {
			return m_LotPDList.get(count++);
		    }
		}
		throw new NoSuchElementException("Vector Enumeration");
	    }
	};
    }
    
    /**
     * @return total wafer count of all splitlots 
     */
    public int getWaferCount()
    {
	int res = 0;
	
	for ( LotPD lotpd:m_LotPDList )
	{
	    res += lotpd.getWaferCount();
	    
	}
	return res;
    }

    /**
     * 
     * @return the string version of all lotpds, one per line 
     */
    public String toString()
    {
	// The result starts with a line break, and each LotPD is followed by one. An empty list gives
	// "\n".
	StringBuilder sb = new StringBuilder("\n");
	LotPDListEnumeration lpdlOrigSplitEnum = elements();
	
	while ( lpdlOrigSplitEnum.hasMoreElements() )
	{
	    LotPD act =  lpdlOrigSplitEnum.nextElement();
	    sb.append(act.toString() ) ;
	    sb.append("\n");
	}
	
	return sb.toString();
    }
}
