/*
 * Keeps at most one ApproverGroupResult per group name when elements arrive through add or addAll:
 * a result whose name is already present has its module comments merged into the stored entry
 * instead of being appended. Positional inserts are refused.
 */
package com.jalderia.erfsa.serializables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ApproverGroups extends ArrayList<ApproverGroupResult> {

    @Override
    public boolean add(ApproverGroupResult ag) {
        // indexOf relies on ApproverGroupResult.equals, so the match is by group name alone; a
        // merge returns false because the list size does not change.
        int index=indexOf(ag);
        if(index!=-1) {
            get(index).addModuleComments(ag.getModuleComments());
            return false;
        }
        else return super.add(ag);
    }

    @Override
    public void add(int index, ApproverGroupResult element) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reports true only if at least one new group was appended; a batch that only merges into
     * existing groups returns false.
     */
    @Override
    public boolean addAll(Collection<? extends ApproverGroupResult> c) {
        boolean changed=false;
        Iterator<? extends ApproverGroupResult> iter = c.iterator();
        while(iter.hasNext()) {
            if(add(iter.next()))changed=true;
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends ApproverGroupResult> c) {
        throw new UnsupportedOperationException();
    }
}
