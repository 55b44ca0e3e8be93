/*
 * Holds the split-merge entries of one PD list, kept ordered by where each entry's split PD sits
 * in that parent list, and records saved entries that were removed. The copy constructor rebuilds
 * each entry against this list so its PDs are looked up in the new parent. Lot lookups recurse
 * into the PSM lists of each split-merge lot's own PD list. setToNew and setSavedOk forward to
 * every entry and then empty the pending-delete vector.
 */
package com.jalderia.erfsa.bl.splitting;

import java.io.Serializable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

public class SplitMergeList implements Serializable, Iterable<SplitMerge>
{
	private static final long serialVersionUID = 6841908088501185618L;
    private Vector<SplitMerge> m_vecSML=new Vector<SplitMerge>();
    /**
     * Entries taken out by removeSplitMerge that were not new; emptied by setToNew and setSavedOk.
     */
    private Vector m_vecToDelSML=new Vector();
    private PDList m_parent=null;

    public SplitMergeList()
    {
    }

    public SplitMergeList(PDList parent, SplitMergeList rhs)
    {
        // Must be set before copying, because the SplitMerge copy constructor resolves its split
        // and merge PDs through getParent().getParent(), which is this list's PDList.
        m_parent=parent;
        for (Iterator it=rhs.m_vecSML.iterator();it.hasNext();)
            addSplitMerge(new SplitMerge(this,(SplitMerge)it.next()));
    }

    @Override
    public boolean equals(Object other)
    {
        SplitMergeList rhs=(SplitMergeList)other;
        // Vector.equals compares the entries pairwise in order with SplitMerge.equals, so the same
        // entries in another order are not equal.
        if(!m_vecSML.equals(rhs.m_vecSML))
            return false;
        return true;
    }

    /**
     * return true if this split merge list is conceptually equals to other split merge list
     * conceptually means that all entries have same values without regard of the id
     */
    public boolean equalsWithoutId(Object other)
    {
        return equalsWithoutId(other, true);
    }

    public boolean equalsWithoutId(Object other, boolean waferAllocationConsideredAsChange)
    {
        SplitMergeList rhs=(SplitMergeList)other;
        ListIterator e1=m_vecSML.listIterator();
        ListIterator e2=rhs.m_vecSML.listIterator();
        while (e1.hasNext() && e2.hasNext())
        {
            SplitMerge o1=(SplitMerge)e1.next();
            SplitMerge o2=(SplitMerge)e2.next();
            // Entries are matched by position; a null entry only matches a null entry.
            if (!(o1==null ? o2==null : o1.equalsWithoutId(o2, waferAllocationConsideredAsChange)))
                return false;
        }
        // True only when both iterators are used up together, e.g. lists of 2 and 3 equal entries
        // give false.
        return !(e1.hasNext() || e2.hasNext());
    }

    public void setToNew(boolean isNewRevision)
    {
        for (Iterator it=m_vecSML.iterator();it.hasNext();)
        {
            SplitMerge sm=(SplitMerge)it.next();
            sm.setToNew(isNewRevision);
        }
        m_vecToDelSML.removeAllElements();
    }

    public void setSavedOk()
    {
        for (Iterator it=m_vecSML.iterator();it.hasNext();)
        {
            SplitMerge sm=(SplitMerge)it.next();
            sm.setSavedOk();
        }
        m_vecToDelSML.removeAllElements();
    }

    public void setParent(PDList p)
    {
        m_parent=p;
    }

    public PDList getParent()
    {
        return m_parent;
    }

    public int getSplitMergeToDelCount()
    {
        return m_vecToDelSML.size();
    }

    public int getSplitMergeCount()
    {
        return m_vecSML.size();
    }

    public SplitMerge getSplitMerge(int i)
    {
        return m_vecSML.get(i);
    }

    public SplitMerge getSplitMergeToDel(int i)
    {
        return (SplitMerge)m_vecToDelSML.get(i);
    }

    public void addSplitMerge(SplitMerge sm)
    {
        sm.setParent(this);
        PDList parentpdlist=getParent();
        // Stays -1 when there is no parent PD list or the split PD is not in it; such an entry is
        // simply appended.
        int index_splitpd_newsm=-1; // idx split pd of new split merge
        if(parentpdlist!=null)
            index_splitpd_newsm=parentpdlist.indexOfPD(sm.getSplitPD());
        if(index_splitpd_newsm==-1)
            m_vecSML.add(sm);
        else
        {
            // Inserts before the first entry whose split PD index is at least the new one.
            // Example: existing split PD indexes 2, 5, 7 and a new index of 5 put the new entry at
            // position 1, ahead of the existing 5. Existing entries with index -1 never satisfy
            // the test.
            for (int i=0;i<getSplitMergeCount();i++)
            {
                SplitMerge x=getSplitMerge(i);
                int idx_split_pd=parentpdlist.indexOfPD(x.getSplitPD());   // idx split pd of current PD
                if(index_splitpd_newsm<=idx_split_pd)
                {
                    m_vecSML.insertElementAt(sm,i);
                    return;
                }
            }
            m_vecSML.add(sm);
        }
    }

    /**
     * Liefert die Lotnamen aller SplitMergeLots, rekursiv einschließlich der Lots in deren PSM-Listen.
     * 
     * @return Lotnamen
     */
    public Vector<String> getLotnames()
    {
        Vector<String> vec=new Vector<String>();
        for(Iterator<SplitMerge> it=m_vecSML.iterator();it.hasNext();)
        {
            SplitMerge sm=it.next();
            for (int i=0;i<sm.getSplitMergeLotCount();i++)
            {
                vec.add(sm.getSplitMergeLot(i).getLotname());
                // Recurses into the PSM list of each lot's PD list, so nested lots follow their
                // lot in the result.
                vec.addAll(sm.getSplitMergeLot(i).getPDList().getListPSMs().getLotnames());
            }
        }
        return vec;
    }

    @Override
    public Iterator<SplitMerge> iterator()
    {
        return m_vecSML.iterator();
    }

    protected void removeSplitMerge(SplitMerge sm)
    {
        // An entry that was never saved is just dropped; a saved one is queued in m_vecToDelSML.
        m_vecSML.remove(sm);
        if(!sm.isNew())
            m_vecToDelSML.add(sm);
    }

    protected SplitMerge getSplitMergeForMerge(PD pd_merge)
    {
        for(Iterator it=iterator();it.hasNext();)
        {

            SplitMerge sm=(SplitMerge)it.next();
            // Compares by identity, not equals; the first matching entry is returned.
            if(sm.getMergePD()==pd_merge)
                return sm;
        }
        return null;
    }

    protected SplitMerge getSplitMergeForSplit(PD pd_split)
    {
        for(Iterator it=iterator();it.hasNext();)
        {
            SplitMerge sm=(SplitMerge)it.next();
            if(sm.getSplitPD()==pd_split)
                return sm;
        }
        return null;
    }

    /**
     * Liefert PDList welche diesen Lot enthält.
     * Die PSM-Listen der SplitMergeLots werden dabei rekursiv durchsucht.
     * 
     * @param lotname
     * @return PDList oder null
     */
    public PDList findPDListForLot(String lotname)
    {
        for(Iterator it=iterator();it.hasNext();)
        {
            SplitMerge sm=(SplitMerge)it.next();
            // For each entry its own lots are checked first, then the nested PSM lists of its
            // lots, before moving on to the next entry.
            SplitMergeLot sml=sm.getSplitMergeLot(lotname);
            if(sml!=null)
                return sml.getPDList();
            for (SplitMergeLotList.SplitMergeLotEnumeration enu=sm.elementsSplitMergeLot(); enu.hasMoreElements();)
            {
                SplitMergeLot x= enu.nextElement();
                PDList p=x.getPDList().getListPSMs().findPDListForLot(lotname);
                if(p!=null)
                    return p;
            }
        }
		return null;
    }

    protected void removeAllElements()
    {
        // Only the active entries are cleared; the pending-delete vector is kept.
        m_vecSML.removeAllElements();
    }
}
