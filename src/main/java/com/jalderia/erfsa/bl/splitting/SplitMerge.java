package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Iterator;

/**
 * One split/merge step of a parent lot: the PD where its wafers are split off, the PD where they
 * are merged back, and the split lots (held by the superclass list) that run between them.
 */
public class SplitMerge extends SplitMergeLotList implements Serializable
{
	private static final long serialVersionUID = -7294970058859721840L;

	/**
	 * -1 marks a split merge not yet stored; setToNew resets it to this value.
	 */
	private int m_iPSM_Id = -1;
    private PD m_SplitPD=null;
    private PD m_MergePD=null;
    private SplitMergeList m_parent=null;
    private LotWaferArray m_sLotParent=new LotWaferArray();
    private boolean m_bNew=false;
    private boolean m_bHoldflag_PSM = false;

    public SplitMerge()
    {
    }

    public SplitMerge(String lotnameParent, PD splitpd, PD mergepd) {
    	m_sLotParent = new LotWaferArray(lotnameParent);
    	m_SplitPD = splitpd;
    	m_MergePD = mergepd;
	}
    
    /**
     * Copy constructor for a copied PD list: the new parent must already be attached to its
     * PDList, because the split and merge PDs are looked up there rather than shared with rhs.
     */
    public SplitMerge(SplitMergeList parent, SplitMerge rhs)
    {
        m_parent=parent;
        if(rhs.m_SplitPD!=null)
        {
            // Lookup by internal ID first, then by PD name; if both miss, the PD stays null.
            m_SplitPD=getParent().getParent().findPDbyInternID(rhs.m_SplitPD.getErfinternID());
            if(m_SplitPD==null)
                m_SplitPD=getParent().getParent().findPD(rhs.m_SplitPD.getNamePD());
        }
        if(rhs.m_MergePD!=null)
        {
            m_MergePD=getParent().getParent().findPDbyInternID(rhs.m_MergePD.getErfinternID());
            if(m_MergePD==null)
                m_MergePD=getParent().getParent().findPD(rhs.m_MergePD.getNamePD());
        }
        m_bHoldflag_PSM = rhs.m_bHoldflag_PSM;
        m_sLotParent=new LotWaferArray(rhs.getParentLot());
        for(Iterator it=rhs.iterator();it.hasNext();)
        {
            SplitMergeLot sml=(SplitMergeLot)it.next();
            // Every lot is copied with this as its parent, so the copy shares no SplitMergeLot
            // with rhs.
            SplitMergeLot sml_new=new SplitMergeLot(this,sml);
            sml_new.setParent(this);
            super.add(sml_new);
        }
    }

    /**
     * Throws ClassCastException if other is not a SplitMerge. Unlike equalsWithoutId, PDs are
     * compared ignoring only their sort number.
     */
    @Override
    public boolean equals(Object other)
    {
        SplitMerge rhs=(SplitMerge)other;
        if(m_SplitPD!=null)
        {
            if(rhs.m_SplitPD==null)
                return false;
            if(!m_SplitPD.equalsWithoutSortNr(rhs.m_SplitPD))
                return false;
        } else if(rhs.m_SplitPD!=null)
        {
            return false;
        }
        if(m_MergePD!=null)
        {
            if(rhs.m_MergePD==null)
                return false;
            if(!m_MergePD.equalsWithoutSortNr(rhs.m_MergePD))
                return false;
        } else if(rhs.m_MergePD!=null)
        {
            return false;
        }
        if(!m_sLotParent.equals(rhs.m_sLotParent))
            return false;
        if(m_bHoldflag_PSM != rhs.m_bHoldflag_PSM)
            return false;
        return super.equals(rhs);
    }

    /**
     * return true if this split merge is conceptually equals to other split merge
     * conceptually means that all entries have same values without regard to the id
     */
    @Override
    public boolean equalsWithoutId(Object other)
    {
        return equalsWithoutId(other, true);
    }

    /**
     * Same checks as equals but with ID-free PD, lot and wafer comparison; the flag decides
     * whether a different wafer allocation counts as a difference.
     */
    @Override
    public boolean equalsWithoutId(Object other, boolean waferAllocationConsideredAsChange)
    {
        SplitMerge rhs=(SplitMerge)other;
        if(m_SplitPD!=null)
        {
            if(rhs.m_SplitPD==null)
                return false;
            if(!m_SplitPD.equalsWithoutId(rhs.m_SplitPD, waferAllocationConsideredAsChange))
                return false;
        } else if(rhs.m_SplitPD!=null)
        {
            return false;
        }
        if(m_MergePD!=null)
        {
            if(rhs.m_MergePD==null)
                return false;
            if(!m_MergePD.equalsWithoutId(rhs.m_MergePD, waferAllocationConsideredAsChange))
                return false;
        } else if(rhs.m_MergePD!=null)
        {
            return false;
        }
        if(!super.equalsWithoutId(rhs, waferAllocationConsideredAsChange))
            return false;

        if(!m_sLotParent.equals(rhs.m_sLotParent, waferAllocationConsideredAsChange))
            return false;

        if(m_bHoldflag_PSM!=rhs.m_bHoldflag_PSM)
            return false;

        return true;
    }

    /**
     * Clears the stored ID and marks the whole tree as new, so a later save inserts instead of
     * updating.
     */
    @Override
    public void setToNew(boolean isNewRevision)
    {
        m_iPSM_Id=-1;
        m_bNew=true;
        m_sLotParent.setToNew();
        super.setToNew(isNewRevision);
    }

    public boolean isNew()
    {
        return m_bNew;
    }

    @Override
    public void setSavedOk()
    {
        m_bNew=false;
        m_sLotParent.setSavedOk();
        super.setSavedOk();
    }

    public void setParent(SplitMergeList p)
    {
        m_parent=p;
    }

    public SplitMergeList getParent()
    {
        return m_parent;
    }

    public int getPSM_Id()
    {
        return m_iPSM_Id;
    }

    public void setPSM_Id(int id)
    {
        m_iPSM_Id=id;
    }

    public PD getMergePD()
    {
        return m_MergePD;
    }

    public void setMergePD(PD mergePD)
    {
        m_MergePD=mergePD;
    }

    public PD getSplitPD()
    {
        return m_SplitPD;
    }

    public void setSplitPD(PD splitPD)
    {
        m_SplitPD=splitPD;
    }
    
    public void setHoldflag(boolean b)
    {
    	m_bHoldflag_PSM = b;
    }

    public boolean getHoldflag()
    {
        return m_bHoldflag_PSM;
    }

    public void addSplitMergeLot(SplitMergeLot sml)
    {
        sml.setParent(this);
        super.add(sml);
    }

    /**
     * Removing the last lot also drops this split merge from its parent list, which then queues it
     * for deletion unless it was never saved. Always returns true.
     */
    @Override
    protected boolean removeSplitMergeLot(SplitMergeLot sml)
    {
        super.removeSplitMergeLot(sml);
        if(getSplitMergeLotCount()==0)
        {
            m_SplitPD=null;
            m_MergePD=null;
            getParent().removeSplitMerge(this);
        }
        return true;
    }

    @Override
    public boolean isSplitPD(PD pd)
    {
        // Identity comparison: an equal but distinct PD object does not match here.
        if(m_SplitPD==pd)
            return true;
        return super.isSplitPD(pd);
    }

    @Override
    public boolean isMergePD(PD pd)
    {
        if(m_MergePD==pd)
            return true;
        return super.isMergePD(pd);
    }

    /**
     * Requires a split PD; with none set this throws NullPointerException.
     */
    public LotPD findLotWithWafer(int waferidx)
    {
        return m_SplitPD.getLotPDList().findLotWithWafer(waferidx);
    }

    /**
     * Moves one wafer flag from source to target. If either lot name is unknown, nothing changes,
     * so a wafer is never cleared without being set elsewhere.
     */
    protected void setWafer(String lotname_source, String lotname_target, int iWaferIndex)
    {
        WaferArray target=getWaferArray(lotname_target);
        WaferArray source=getWaferArray(lotname_source);
        if(target==null || source==null)
            return;
        source.setWafer(iWaferIndex,false);
        target.setWafer(iWaferIndex,true);
    }

    /**
     * if b is true, sets the wafer in the lot with the given name (parent lot or split merge lot);
     * otherwise clears the wafer in the parent lot and in every split merge lot (and its pd list) holding it
     * @param lotname_target name of the target lot, only used if b is true
     * @param iWaferIndex wafer nr 
     * @param b wafer state
     */
    protected void setWafer(String lotname_target, int iWaferIndex, boolean b)
    {
        if (b)
        {
            // Lese LotWaferArray entsprechend lotname aus
            WaferArray target = getWaferArray(lotname_target);
            if (target == null)
                return;
            target.setWafer(iWaferIndex, b);
        }
        else  // b == false
        {
            // Clearing only touches arrays that hold the wafer, so a wafer absent everywhere
            // leaves all arrays unchanged.
            if(getParentLot().isWafersAt(iWaferIndex))
            {
                getParentLot().setWafer(iWaferIndex, b);
            }
         // ListSplitMergeLots
			for (SplitMergeLotList.SplitMergeLotEnumeration enu = elementsSplitMergeLot(); enu.hasMoreElements();)
			{
				SplitMergeLot sml = enu.nextElement();
                if(sml.isWafersAt(iWaferIndex))
                {
                    // The wafer is cleared in the lot's own PD list before the lot itself, so
                    // nested PSMs lose it too.
                    sml.getPDList().setWafer(sml.getLotname(), iWaferIndex, b);
                    sml.setWafer(iWaferIndex, b);
                }
			}
        }
    }

    public LotWaferArray getParentLot()
    {
        return m_sLotParent;
    }

    public void setParentLot(LotWaferArray p)
    {
        m_sLotParent=p;
    }


    /**
     * Liefert das LotWaferArray des Parent-Lots oder der SplitMergeLot mit dem gegebenen Lotnamen.
     *
     * @param lotname
     * @return LotWaferArray oder null
     */
    protected LotWaferArray getWaferArray(String lotname)
    {
        // The parent lot wins if a split lot has the same name.
        if(getParentLot().getLotname().equals(lotname))
            return getParentLot();
        return getSplitMergeLot(lotname);
    }

    protected int getIndexOfLot(String lotname)
    {
        if(getParentLot().getLotname().equals(lotname))
            return 0;
        // Split lots are numbered from 1 because index 0 means the parent lot, e.g. the second
        // split lot gives 2.
        for (int i=0; i<getSplitMergeLotCount(); i++)
        {
			SplitMergeLot sml = getSplitMergeLot(i);
			if(sml.getLotname().equals(lotname))
			    return i+1;
        }
        return -1;
    }

    /**
     * Gibt den Index des Lots oder der SplitMergeLot zurück, der den gegebenen Wafer enthält.
     * Der Parent-Lot wird als Index 0 behandelt (die SplitMergeLots sind dann Index 1, Index 2 etc.)
     *
     * @param iWaferIndex
     * @return idx=0, Parent-Lot oder idx>0,SplitMergeLot oder -1, falls nicht gefunden
     */
    protected int findIdxWaferArray(int iWaferIndex)
    {
        // If a wafer sits in several arrays, the parent lot or the first split lot holding it
        // wins.
        if(getParentLot().isWafersAt(iWaferIndex))
            return 0;
        for (int i=0; i<getSplitMergeLotCount(); i++)
        {
            SplitMergeLot sml=getSplitMergeLot(i);
            if(sml.isWafersAt(iWaferIndex))
                return i+1;
        }
        return -1;
    }
    
    /**
     * Gegeben ein wafernr, wird der lotname oder null zurückgegeben
     *
     * @param iWaferIndex
     * @return lotname oder null
     */
    protected String findLotnameWaferArray(int iWaferIndex)
    {
        if(getParentLot().isWafersAt(iWaferIndex))
            return getParentLot().getLotname();
        for (int i=0; i<getSplitMergeLotCount(); i++)
        {
            SplitMergeLot sml=getSplitMergeLot(i);
            if(sml.isWafersAt(iWaferIndex))
                return sml.getLotname();
        }
        return null;
    }
    
	/**
	 * Verschiebe den Wafer zu einem anderen Lot
	 * 
	 * @param lotname_target
	 * @param iWaferIndex
	 * @return lotname des Quell-Lots oder null
	 */
	protected String moveWafer(String lotname_target, int iWaferIndex)
	{
		// Returns null and changes nothing if no lot holds the wafer or the target is its current
		// lot.
		String lotname_source = findLotnameWaferArray(iWaferIndex);

		// parameter prüfen ...
		if (lotname_source == null)
		{
			return null;
		}

		// target==source is not allowed
		if (lotname_target.equals(lotname_source))
		{
			return null;
		}

		// wafer verschieben
		setWafer(lotname_source, lotname_target, iWaferIndex);

		// Get split merge lot target if exist
		SplitMergeLot sml_target = getSplitMergeLot(lotname_target);

		// set wafer in pd list parent for target
		if (sml_target != null)
		{
			// Nested PD lists are updated only for split lots; the parent lot has no own PD list
			// here.
			sml_target.getPDList().setWafer(lotname_target, iWaferIndex, true);
		}

		// Get SplitMergeLot source if exist
		SplitMergeLot sml_source = getSplitMergeLot(lotname_source);

		// clear wafer in pd list parent for source
		if (sml_source != null)
		{
			sml_source.setWafer(iWaferIndex, false);
			// A null lot name clears the wafer in every lot of that PD list.
			sml_source.getPDList().setWafer(null, iWaferIndex, false);
		}
		
		return lotname_source;
	}
	
	/**
	 * Gibt die Lotnamen aller SplitMergeLots kommagetrennt zurück.
	 * @return Lotnamen
	 */
	public String getAllLotNames() {
		// Lots are joined in list order, e.g. "A, B"; with no split lots the result is empty.
		String lotnames = "";
		for (int l = 0; l < this.getSplitMergeLotCount(); l++)
		{
			lotnames = lotnames + (lotnames.length() != 0 ? ", " : "")
					+ this.getSplitMergeLot(l).getLotname();
		}
		return lotnames;
	}
}
