/*
 * Holds the split-merge lots split off from one parent lot as a Vector, and stamps each lot that
 * is added, set or inserted with the list's main PD and, when one is given, the parent lot name.
 * Lots that are not new are kept in a separate to-delete vector when removed, until setToNew or
 * setSavedOk clears it. Queries walk the lots' PD lists, and several of them go into the
 * split-merges held by those PD lists to reach nested lots. The enumerations copy their elements
 * when they are created, so later changes to the list do not alter an enumeration already in use.
 * setMainPD refuses a route change once the first lot has PDs.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.util.VersionedID;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

import org.slf4j.LoggerFactory;

/**
 * description : List with all splitmerge lots to split off
 * 
 */
public class SplitMergeLotList extends  Vector<SplitMergeLot>
{

	// --- BEGIN REC_SPLITTING_LOG --- log-indices
	private static final String LOG_FUNC1 = "removeSplitMergeLot sml.getLotname=";
	/**
	 * Prefix logged with the new value by setMainPD; LOG_FUNC1 is the prefix logged with the lot
	 * name by removeSplitMergeLot.
	 */
	private static final String LOG_FUNC2 = "setMainPD =";
	// --- END REC_SPLITTING_LOG --- log-indices
	
	public static interface SplitMergeLotEnumeration
  {
    boolean hasMoreElements();

    SplitMergeLot nextElement();
  }
	

	/**
	 * Counterpart of SplitMergeLotEnumeration for split-merges; the implementation in
	 * elementsSplitMerge throws NoSuchElementException once it is exhausted.
	 */
	public static interface SplitMergeEnumeration
  {
    boolean hasMoreElements();

    SplitMerge nextElement();
  }

  
	/**
	 * Removed lots that were not new. Only removeSplitMergeLot fills it, setToNew and setSavedOk
	 * empty it, and the copy constructor does not copy it.
	 */
	private Vector<SplitMergeLot> m_vecSplitMergeLotsToDel = new Vector<>();
	/**
	 * Main PD pushed onto each lot's PD list on add, set and insert; stays null until setMainPD or
	 * the copy constructor sets it.
	 */
	private String m_sMainPD;
	/**
	 * When non-null, becomes the lot name of every lot that is added, set or inserted.
	 */
	private String m_sParentlotname;

	
	public SplitMergeLotList()
	{
		super();
	}
	
	public SplitMergeLotList(String sParentlotname)
	{
		super();
		m_sParentlotname = sParentlotname;
	}

	
	
	/**
	 * Copies the parent name and main PD, then appends a SplitMergeLot built from each element of
	 * rhs. It uses super.add, which skips the stamping done by this class's add, and the to-delete
	 * list starts empty.
	 */
	public SplitMergeLotList(SplitMergeLotList rhs)
	{
		super();
		
		m_sParentlotname = rhs.m_sParentlotname;
		m_sMainPD = rhs.m_sMainPD;
		for (SplitMergeLot obj : rhs)
		{
			super.add(new SplitMergeLot(null, obj));
		}
	}
	

	/**
	 * Compares the lots in order with SplitMergeLot.equals; parent name, main PD and to-delete
	 * entries take no part. o must be a SplitMergeLotList.
	 */
	public synchronized boolean equals(Object o)
	{
		SplitMergeLotList rhs = (SplitMergeLotList)o;
		
		// The equal sizes found here mean that h1 has an element for every step of h2.
		if (super.size() != rhs.size())
		{
			return false;
		}
		
		Iterator<SplitMergeLot> h1 = super.iterator();
		Iterator<SplitMergeLot> h2 = rhs.iterator();
		
		while (h2.hasNext())
		{
			SplitMergeLot sml1 = h1.next();
			SplitMergeLot sml2 = h2.next();
			if (!sml1.equals(sml2))
			{
				return false;
			}
		}

		return true;		
	}

	
	/**
	 * Same as the two-argument form with waferAllocationConsideredAsChange set to true.
	 */
	public synchronized boolean equalsWithoutId(Object o)
	{		
		return equalsWithoutId(o, true);
	}
	
	/**
	 * Pairwise comparison in order with SplitMergeLot.equalsWithoutId, passing the flag on to each
	 * pair.
	 */
	public synchronized boolean equalsWithoutId(Object o, boolean waferAllocationConsideredAsChange)
	{
		SplitMergeLotList rhs = (SplitMergeLotList)o;
		
		if (super.size() != rhs.size())
		{
			return false;
		}
		
		Iterator<SplitMergeLot> h1 = iterator();
		Iterator<SplitMergeLot> h2 = rhs.iterator();
		
		while (h1.hasNext())
		{
			SplitMergeLot sml1 = h1.next();
			SplitMergeLot sml2 = h2.next();
			if (!sml1.equalsWithoutId(sml2, waferAllocationConsideredAsChange))
			{
				return false;
			}
		}
		return true;
	}
	
	
	
	
	public SplitMergeLot getSplitMergeLot(int i)
	{
		SplitMergeLot sml = null;
		
		sml = super.get(i);

		return sml;
	}
	
	public int getSplitMergeLotCount()
	{
		return super.size();
	}
	
	public int getSplitMergeLotCountToDel()
	{
		return m_vecSplitMergeLotsToDel.size();
	}
	
	public SplitMergeLot getSplitMergeLotToDel(int i)
	{
		return m_vecSplitMergeLotsToDel.get(i);
	}
	
	
	public String getMainPD()
	{
		return m_sMainPD;
	}

	
	/**
	 * Before appending, sets the list's main PD on the lot's PD list and, if a parent name is set,
	 * renames the lot to it. instanceof is false for null, so a null is appended without stamping.
	 */
	public synchronized boolean add(SplitMergeLot sml)
	{
		if (sml instanceof SplitMergeLot)
		{			
			sml.getPDList().setMainPD(m_sMainPD);
			if (m_sParentlotname != null)
			{
				sml.setLotname(m_sParentlotname);
			}
		}
		return super.add(sml);
	}
	

  /**
   * Same stamping as add, then replaces the element and returns the one that was there before.
   */
  public synchronized SplitMergeLot set(int index, SplitMergeLot sml)
  {
    if (sml instanceof SplitMergeLot)
    {      
      sml.getPDList().setMainPD(m_sMainPD);
      if (m_sParentlotname != null)
      {
        sml.setLotname(m_sParentlotname);
      }
    }
    return super.set(index,sml);
  }

  

  public synchronized void insertElementAt(SplitMergeLot obj, int index)
  {
	if (obj instanceof SplitMergeLot)
	{
		obj.getPDList().setMainPD(m_sMainPD);
		if (m_sParentlotname != null)
		{
			obj.setLotname(m_sParentlotname);
		}
	}
    super.insertElementAt(obj,index);
  }
  
  
  /**
   * A lot that is not new is put on the to-delete list before the removal is tried, so it is
   * listed even when it was not in this list and false is returned.
   */
  protected boolean removeSplitMergeLot(SplitMergeLot sml)
  {
	LoggerFactory.getLogger(SplitMergeLotList.class).info(LOG_FUNC1 + sml.getLotname());

	if (!sml.isNew())
	{
	  m_vecSplitMergeLotsToDel.add(sml);
	}
	boolean bRes = super.remove(sml);
	return bRes;
  }
  
  
  
	/**
	 * Passes the flag to every lot and then forgets all pending deletions.
	 */
	public void setToNew(boolean isNewRevision )
	{			
		Iterator<SplitMergeLot> handle = super.iterator();
		while (handle.hasNext())
		{
			SplitMergeLot sml = handle.next();
			sml.setToNew(isNewRevision);
		}
		m_vecSplitMergeLotsToDel.removeAllElements();	
	}

	
	public void setSavedOk()
	{	
		Iterator<SplitMergeLot> handle = super.iterator();
		while (handle.hasNext())
		{
			SplitMergeLot sml = handle.next();
			sml.setSavedOk();
		}
		m_vecSplitMergeLotsToDel.removeAllElements();	
	}
	
	/**
	 * Searches only the direct lots and skips null names; returns the first match, or null if
	 * there is none.
	 */
	public SplitMergeLot getSplitMergeLot(String lotname)
	{
		for (int i = 0; i < super.size(); i++)
		{
			SplitMergeLot sml = getSplitMergeLot(i);
			if ((sml.getLotname() != null) && (sml.getLotname().equals(lotname)))
			{
				return sml;
			}
		}
		return null;
	}
	
	
	/**
	 * A direct lot whose name matches is taken as it is, and its split-merges are not searched.
	 * Otherwise each split-merge in its PD list runs its own getSplitMergeLotFromAll, and all of
	 * those results are appended.
	 */
	public ArrayList<SplitMergeLot> getSplitMergeLotFromAll(String lotname)
	{
		ArrayList<SplitMergeLot> v = new ArrayList<>();
		ArrayList<SplitMergeLot> sml2;

		SplitMerge sm;

		SplitMergeLotEnumeration enu = elementsSplitMergeLot(); 
		while (enu.hasMoreElements())
		{
			SplitMergeLot   sml = enu.nextElement();
			if ((sml.getLotname() != null) && (sml.getLotname().equals(lotname)))
			{
				v.add(sml);
			}
			else
			{
				if (sml.getPDList() != null)
				{					
					for (int i = 0; i < sml.getPDList().getListPSMs().getSplitMergeCount(); i++)
					{
						sm   = sml.getPDList().getListPSMs().getSplitMerge(i);
						sml2 = sm.getSplitMergeLotFromAll(lotname);
						v.addAll(sml2);
					}
				}
			}
		}		
		return v;
	}
	
	
	
	
    /**
     * @return the child lots of this list together with the lots of their split-merges
     */
    public List<SplitMergeLot> getAllSplitMergeLots()
    {
      List<SplitMergeLot>      result = new ArrayList<>();
      SplitMergeLotEnumeration childs = elementsSplitMergeLot();
      
      while (childs.hasMoreElements())
      {
        SplitMergeLot childSML = childs.nextElement();
        result.add(childSML);
        
        if (childSML.getPDList() != null) // PD list may be null
        {   
	        // Goes down only one level: the lots of each child's split-merges are added, but not
	        // lots nested below them; elementsSplitMergeLotAll walks every depth.
	        for (int i = 0; i < childSML.getPDList().getListPSMs().getSplitMergeCount(); i++)
	        {
	          SplitMerge               sm = childSML.getPDList().getListPSMs().getSplitMerge(i);
	          SplitMergeLotEnumeration grandChilds = sm.elementsSplitMergeLot();
	          while (grandChilds.hasMoreElements())
	          {            
	            SplitMergeLot grandChildSML = grandChilds.nextElement();
	            result.add(grandChildSML);
	          }
	        }
        }
      }
      return result;
    }
	
	
	/**
	 * True as soon as the PD list of any direct lot reports pd as a split PD.
	 */
	public boolean isSplitPD(PD pd)
	{
		Iterator<SplitMergeLot>    handle = super.iterator(); 
		while (handle.hasNext())
		{	
			SplitMergeLot sml = handle.next();
			if (sml.getPDList().isSplitPD(pd))
			{
				return true;
			}
		}
		return false;
	}
	
	
	public boolean isMergePD(PD pd)
	{
		Iterator<SplitMergeLot>    handle = super.iterator();
		while (handle.hasNext())
		{	
			SplitMergeLot sml = handle.next();
			if (sml.getPDList().isMergePD(pd))
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Highest position of any lot's join PD inside that PD's own parent list, or -1 for an empty
	 * list. For example, join PDs at 3 and 7 give 7.
	 */
	protected int getMaxPDIndexOfSMList()
	{
		PD joinpd;
		   
		int i = -1;
	    Iterator<SplitMergeLot>  handle = super.iterator();
		while (handle.hasNext())
		{	
			SplitMergeLot sm_lot = handle.next();
			joinpd = sm_lot.getJoinPD();
			int idx = joinpd.getParent().indexOfPD(joinpd);
			if (idx > i)
			{
				i = idx;
			}
		}
		return i;
	}
		
	
	/**
	 * With no lots, the value is only stored. Otherwise a SplittingException is thrown, with
	 * nothing changed, when old and new are both non-null, their unversioned IDs differ and the
	 * first lot already has PDs. If the check passes, every lot's PD list is moved from the old
	 * main PD to the new one.
	 */
	protected void setMainPD(String newMainPD) throws SplittingException
	{
		LoggerFactory.getLogger(SplitMergeLotList.class).info(LOG_FUNC2 + newMainPD);

		if (size() == 0)
		{			
			m_sMainPD = newMainPD;
			return ;
		}
		
		String oldMainPD   = m_sMainPD;
		String oldRouteName = VersionedID.getUnversionedId(oldMainPD);
		String newRouteName = VersionedID.getUnversionedId(newMainPD);
		
		if ((newMainPD != null) && (oldMainPD != null) && (!oldRouteName.equals(newRouteName)) 
				&& (getSplitMergeLot(0).getPDList().getPDSize() > 0))           
		{  
			throw new SplittingException(SplittingException.ERR_MAYNOTCHANGEMAINPD);
		}			
		
		// Stored before the lots are updated, so the value is already in place while each PD list
		// gets the old and new IDs.
		m_sMainPD = newMainPD;
		SplitMergeLotEnumeration enu = elementsSplitMergeLot();   
		while (enu.hasMoreElements())
		{			
			enu.nextElement().getPDList().setMainPDAndUpdatePDs(oldMainPD, newMainPD);
		}
	}
	

	
	/**
	 * Only the lots' PD lists are renamed; the lot names held in this list stay as they are.
	 */
	protected void renameLot(String oldlotname, String lotname)
	{				
	    Iterator<SplitMergeLot>    handle = super.iterator();
		while (handle.hasNext())
		{	
			SplitMergeLot sml =	handle.next();
			sml.getPDList().renameLot(oldlotname, lotname);	
		}		
	}
	
	
	
	/**
	 * True if pd has an index of 0 or more in the PD list of any direct lot.
	 */
	protected boolean isPDAtMainFlow(PD pd)
	{
		int i;
	    Iterator<SplitMergeLot>  handle	= super.iterator();
		while (handle.hasNext())
		{	
			SplitMergeLot sml = handle.next();

			i = sml.getPDList().indexOfPD(pd);
			if (i >= 0)
			{
				return true;
			}
		}		
		return false;
	}
	
	
	public int getPDSize()
	{
		int x = 0;
		
		SplitMergeLotEnumeration enu = elementsSplitMergeLot();   
		while (enu.hasMoreElements())
		{			
			x += enu.nextElement().getPDList().getPDSize();
		}		
		
		return x;
	}
	
	
	/**
	 * Treats the lots' PD lists as one sequence. With sizes 3 and 5, i = 4 skips the first list,
	 * becoming 1, and returns the second list's PD at 1. An i past the total of 8 returns null.
	 */
	public PD getPD(int i)
	{
		PDList pdlist;
		
		SplitMergeLotEnumeration enu = elementsSplitMergeLot();
		while (enu.hasMoreElements())
		{			
			pdlist = enu.nextElement().getPDList();
						
			if (i < pdlist.getPDSize())
			{
				return pdlist.getPD(i);
			}
			i -= pdlist.getPDSize();
		}		
		
		return null;
	}
	
	
	
	/**
	 * Concatenates the sample PDs of each lot in list order; lots without a PD list are skipped.
	 */
	public Vector<PD> getAllSamplelPDs()
	{
		PDList pdlist;
				
		Vector<PD> allSamplePDs = new Vector<>();
		
		SplitMergeLotEnumeration enu = elementsSplitMergeLot();
		while (enu.hasMoreElements())
		{
			pdlist = enu.nextElement().getPDList();
			if (pdlist != null)
			{
				allSamplePDs.addAll(pdlist.getAllSamplePDs());
			}
		}
		return allSamplePDs;
	}
	
	
	
	/**
	 * Concatenates every lot's PDs in list order, skipping lots without a PD list; clearPDErrors
	 * relies on this.
	 */
	public Vector<PD> getAllPDs()
	{
		 PDList pdlist;
		
		Vector<PD> vec = new Vector<>();		
		
		SplitMergeLotEnumeration enu = elementsSplitMergeLot();
		while (enu.hasMoreElements())
		{
			pdlist = enu.nextElement().getPDList();
			if (pdlist != null)
			{
				vec.addAll(pdlist.getAllPDs());
			}
		}
		return vec;
	}
	
	
	/**
	 * Collects the split-merges of the direct lots' PD lists when created; split-merges nested
	 * deeper are not included.
	 */
	public SplitMergeEnumeration elementsSplitMerge()
	{
		return new SplitMergeEnumeration() 
		 {
	      int             count = 0;		
			  Vector<SplitMerge> vec   = new Vector<>();
			  
		    { // initializer-block
			    PDList pdlist;
			    
		      for (SplitMergeLot sml : SplitMergeLotList.this)			  
			    {
			      pdlist = sml.getPDList();
		        for (int i = 0; i < pdlist.getPSMListSize(); i++)
			      {
			        vec.add(pdlist.getListPSMs().getSplitMerge(i));			  	
			      }
			    }			  
		    } // initializer-block
        
	    	public boolean hasMoreElements()
			  {
				  return (count < vec.size()); 
			  }
	    
	      public SplitMerge nextElement()
	      {
	        // The check and the increment run under the vector's lock; past the last element
	        // NoSuchElementException is thrown.
	        synchronized (vec)
	        {
	          if (count < vec.size())
          	{
	            return vec.get(count++);
	          }
	        }
	        throw new NoSuchElementException("Vector Enumeration");		
	      }
		 };		
	}
	
	
  /**
   * Copies the direct lots when created, so adding or removing lots during the enumeration does
   * not change what it yields.
   */
  public SplitMergeLotEnumeration elementsSplitMergeLot()
  {
    
      return new SplitMergeLotEnumeration() 
       {
    	    int cursor = 0;
    		 
    	    Vector<SplitMergeLot> v = new Vector<>();
    		 
    	    {
    	      for (int i = 0; i < SplitMergeLotList.this.size(); i++)
    		    {			       
    		      v.add(SplitMergeLotList.this.get(i));	
    		    }
    	    }
    		    	 	   
  	    public boolean hasMoreElements()
  		  {
  		    // cursor only increases while it is below v.size(), so this inequality is enough to
  		    // end the enumeration.
  		    return (cursor != v.size());
  		  }
  		  
  	    public SplitMergeLot nextElement()
  		  {
    		  synchronized (this)
  			  {
    	      if (cursor < v.size())
      	    {
              return v.get(cursor++);	
  		      }
  			  }
    	    throw new NoSuchElementException("Vector Enumeration");		
  		  }
       };    
  }
  
  

  /**
   * Depth-first walk over lots at every depth: each lot is followed by the lots of its
   * split-merges, recursively. For example, A holds B and C, and B holds D, giving A, B, D, C.
   */
  public SplitMergeLotEnumeration elementsSplitMergeLotAll()
  {
    return new SplitMergeLotEnumeration()
    {
      int             cursor = 0;
      Vector<SplitMergeLot> v = new Vector<>();

      { // initializer block
        for (int i = 0; i < getSplitMergeLotCount(); i++)
        {
          addSML (getSplitMergeLot(i), v);
        }        
      } // initializer block

      private void addSML(SplitMergeLot sml, Vector<SplitMergeLot> v)      
      {
        int i,j;
        
        v.add(sml);
        for (i = 0; i < sml.getPDList().getListPSMs().getSplitMergeCount(); i++)
        {
          for (j = 0; j < sml.getPDList().getListPSMs().getSplitMerge(i).getSplitMergeLotCount(); j++)
          {
            addSML(sml.getPDList().getListPSMs().getSplitMerge(i).getSplitMergeLot(j), v);
          }
        }
      }
      
      public boolean hasMoreElements()
      {
        return (cursor != v.size());
      }
      
      public SplitMergeLot nextElement()
      {
        synchronized (this)
        {
          if (cursor < v.size())
          {
            return v.get(cursor++);
          }
        }
        throw new NoSuchElementException("Vector Enumeration");		
      }
     };    
  }
  
  

	/**
	 * Merges the lots' results without duplicates, using List.contains, and keeps the order in
	 * which they were first seen. At level 0 each newly added PD gets the 1-based area number, so
	 * the third lot adds "in ErfArea 3". A PD already reported by an earlier lot gets no second
	 * note.
	 */
	public List<PD> checkErfWaferSetting(String defaultParentLotname, int level) throws SplittingException
	{
	  List<PD> res = new ArrayList<>(), tmp = new ArrayList<>();
	  
	  for(int i=0; i < getSplitMergeLotCount(); i++)
	  {
	    SplitMergeLot sml = getSplitMergeLot(i);
	    tmp = sml.checkErfWaferSetting(defaultParentLotname, level);
	    for(PD pd:tmp)
	    {
	      if(!res.contains(pd))
	      {
	        res.add(pd);
	        if(level == 0)
	        {
	          pd.addErr("\nin ErfArea "+(i+1));
	        }
	      }
	    }
	  }
	  return res;
	}
  
	
	/**
	 * Clears the error text on every PD of every lot, as gathered by getAllPDs.
	 */
	public void clearPDErrors()
	{
		Vector<PD> vec = getAllPDs();
		Enumeration<PD> pdEnum = vec.elements();

		while (pdEnum.hasMoreElements())
		{
			pdEnum.nextElement().clearErr();
		}
		
	}
	
}
