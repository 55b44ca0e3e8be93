/*
 * Models one lot inside a split/merge tree: its inherited wafer selection, the ordered PDs it
 * passes, the PD where it rejoins, and its owning SplitMerge, whose lots are further
 * SplitMergeLots. Tree-wide operations (renaming from a queue of names, selecting all wafers,
 * clearing main PD names) handle this lot, then each SplitMerge in its PD list and each lot of
 * that split. checkErfWaferSetting clears each PD's errors, checks wafer counts, walks the PDs in
 * order while tracking whether it is inside a split, then recurses into child splits. Errors are
 * attached to PDs as text, and the PDs that have errors are returned.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.bl.SoftwareVersion;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Equality and saved or new flags are first delegated to the LotWaferArray part, then extended to
 * the join PD and the PD list.
 */
public class SplitMergeLot extends LotWaferArray implements Serializable {

    /**
     * Message fragments that the generate methods join into error text; slot numbers in every
     * message are printed one-based.
     */
    private static final String N_O_T = " n o t ";

    protected static final String NOT = " not";

    protected static final String BUT_IS = " but is ";

    protected static final String WRONG_SPLIT_PD_WAFER_IS_SET_MULTIPLE = "Wrong Wafer setting at [S]plit PD: Wafer is set multiple at Slot ";

    protected static final String WRONG_SPLIT_PD_WAFER_EXPECTED = "Wrong Wafer setting at [S]plit PD: Wafer expected at Slot '";

    private static final String IT_IS_SET_IN_THE_LOTS = ". It is set in the lots ";

    private static final String NOR_IN_CHILDS = "', nor in childs";

    private static final String BUT_IS_WHETHER_SET_IN_PARENT = "', but is whether set in parent '";

    protected static final String LOTS_AT_ACTUAL_PD = "Lots at actual PD: ";

    protected static final String LOTS_ALREADY_JOINED = "Lots already joined : ";

    protected static final String SET = " set";

    protected static final String EXPECTED = " expected ";

    protected static final String SLOT = "Slot ";

    private static final String ERR_ONLY_1_LOT_EXP = "only 1 Lot expected, but found a LotList: ";

    protected static final String ERR_LOTPD_DIFF = "The Lots at actual PD should be the parent and the already joined Lots.\n";

    protected static final String ERR_WRONG_WAFER_SET = "Wrong Wafer setting detected in Lot=";

    protected static final String DIFF = "   D i f f e r e n c e: ";

    private static final String WRONG_NUMBER_OF_WAFERS = "wrong number of Wafers detected (Expected: ";

    private static final long serialVersionUID = -2882548803189974412L;

    /**
     * Matched by object identity in getAlreadyJoinedLots, so it must be the very PD object found
     * in the tree, not an equal copy.
     */
    private PD m_JoinPD = null; // at which PD the lots were joined again

    private PDList m_PDList; // the PDs between the split and merge PD

    private SplitMerge m_parent = null; // the parent of the SplitMergeLot

    /**
     * Each new instance, including one made by the copy constructor, starts with this value,
     * because rhs's value is not copied.
     */
    private SoftwareVersion swVersion = new SoftwareVersion(13, 12, 1);

    private String branchMainPD = null;


    public SplitMergeLot(String lotname) {
        this(lotname, null);
    }
    /**
     * The PD list is created before anything else, because setLotname, setToNew and the checks use
     * it without a null test.
     */
    public SplitMergeLot(String lotname, String lotDescription) {
        super(lotname);

        m_PDList = new PDList(this);
        setLotDescription(lotDescription);
    }

    public SplitMergeLot() {
        // Even the no-argument form needs a PD list, since setToNew and the checks dereference it
        // directly.
        m_PDList = new PDList(this);
    }

    // Copy-constructor
    public SplitMergeLot(SplitMerge sm_parent, SplitMergeLot rhs) {
        super(rhs);
        m_parent = sm_parent;

        // With no source lot, the copy gets an empty PD list owned by this lot, and its join PD
        // stays null.
        if (rhs == null) {
            m_PDList = new PDList(this);
        } else {
            m_PDList = new PDList(rhs.m_PDList);
            for (PD l_PD : m_PDList.getAllPDs()) {
                // The copied PDs lose their recipe parameters; each gets a fresh empty list.
                l_PD.setRecipeParameters(new ArrayList<>());
            }
            // Reparenting makes the copied list report this lot as its owner.
            m_PDList.setParent(this);

            // The join PD is looked up by name three parents up so that it refers to a PD in the
            // new tree; if any link in that chain is missing, the join PD stays null.
            if (getParent() != null && getParent().getParent() != null && getParent().getParent().getParent() != null && rhs.m_JoinPD != null) {
                m_JoinPD = getParent().getParent().getParent().findPD(rhs.m_JoinPD.getNamePD());
            }
        }
    }

    // compares two SplitMergeLots
    public boolean equals(Object obj) {
        // Objects of other types, and null, return false.
        if (!(obj instanceof SplitMergeLot)) {
            return false;
        }
        SplitMergeLot rhs = (SplitMergeLot) obj;

        // The superclass compares first; the join PDs are then compared ignoring sort number, two
        // null join PDs count as equal and one null does not, and the PD lists are compared last.
        if (!super.equals(rhs)) {
            return false;
        }

        if (m_JoinPD != null) {
            if (rhs.m_JoinPD == null) {
                return false;
            }

            if (!(m_JoinPD.equalsWithoutSortNr(rhs.m_JoinPD))) {
                return false;
            }
        } else if (rhs.m_JoinPD != null) {
            return false;
        }

        if (!(m_PDList.equals(rhs.m_PDList))) {
            return false;
        }

        return true;
    }

    // compares two SplitMergeLots
    public boolean equalsWithoutId(Object obj) {
        return equalsWithoutId(obj, true);
    }

    public boolean equalsWithoutId(Object obj, boolean waferAllocationConsideredAsChange) {
        // The argument must be a SplitMergeLot; no type check is made before the cast.
        SplitMergeLot rhs = (SplitMergeLot) obj;

        // The same flag is passed to the superclass, the join PD and the PD list, so a wafer
        // allocation change counts consistently at every level.
        if (!super.equals(rhs, waferAllocationConsideredAsChange)) {
            return false;
        }

        if (m_JoinPD != null) {
            if (rhs.m_JoinPD == null) {
                return false;
            }

            if (!(m_JoinPD.equalsWithoutId(rhs.m_JoinPD, waferAllocationConsideredAsChange))) {
                return false;
            }
        } else if (rhs.m_JoinPD != null) {
            return false;
        }

        if (!(m_PDList.equalsWithoutId(rhs.m_PDList, waferAllocationConsideredAsChange))) {
            return false;
        }

        return true;
    }

 

    public void setToNew() {
        setToNew(false);
    } 
    public void setToNew(boolean isNewRevision) {
        super.setToNew();
        // False is passed so the whole lot's PD data is marked new, not only the list.
        boolean pdListOnly = false;
        m_PDList.setToNew(pdListOnly,isNewRevision);
    }

    public void setSavedOk() {
        super.setSavedOk();

        // Guards against a list removed by the no-argument path or a null assignment.
        if (m_PDList != null) {
            m_PDList.setSavedOk();
        }
    }

    public void setParent(SplitMerge p) {
        m_parent = p;
    }

    public SplitMerge getParent() {
        return m_parent;
    }

    public PD getJoinPD() {
        return m_JoinPD;
    }

    public void setJoinPD(PD joinPD) {
        m_JoinPD = joinPD;
    }

    public PDList getPDList() {
        return m_PDList;
    }

    public Vector<PD> getAllSamplePDs() {
        if (m_PDList == null) {
            return null;
        }

        return m_PDList.getAllSamplePDs();
    }

    public void setPDList(PDList list) {
        // The list must be non-null, because it is reparented to this lot right away.
        m_PDList = list;
        m_PDList.setParent(this);
    }

    public void setLotname(String newlotname) {
        // The PD list is renamed first, while getLotname still returns the old name it must look
        // up.
        m_PDList.renameLot(getLotname(), newlotname);
        super.setLotname(newlotname);
    }

    /**
     * Only the LotPD list of the first PD is searched; the first LotPD with the zero-based wafer
     * index set is returned, otherwise null.
     */
    public LotPD getLotWithWafer(int waferidx) {
        // find in which lot the wafer is
        for (LotPDList.LotPDListEnumeration enu = m_PDList.getPD(0).getLotPDList().elements(); enu.hasMoreElements();) {
            LotPD l = enu.nextElement();
            if (l.isWafersAt(waferidx)) {
                return l;
            }
        }
        return null;
    }

    public void setWafer(String lotname, int waferidx, boolean b) {
        m_PDList.setWafer(lotname, waferidx, b);
    }

    /**
     * Returns an empty string if there is no owning split or it has no split PD, else the name of
     * the LotPD at that index in the split PD.
     */
    public String getParentLotname(int lotidx) {

        if (m_parent == null) {
            return "";
        }

        if (m_parent.getSplitPD() == null) {
            return "";
        }

        return m_parent.getSplitPD().getLotPD(lotidx).getLotname();
    }

    // sets all lotnames in the tree (from this sm-lot on) uniq
    protected boolean setNewLotname(Vector<String> lotnames) {
        // Names are consumed from the front in pre-order: this lot, then each lot of each child
        // split in turn. For example, [A, B, C] with one child split of two lots gives this→A,
        // first child→B, second→C; with only [A, B], the second child returns false, and names
        // already set stay set.
        if (lotnames.size() == 0) {
            return false;
        }

        // set the current lotname
        setLotname(lotnames.get(0));
        // The shared vector is shortened so that the recursive calls take the following names.
        lotnames.remove(0);

        // iterate through all splitmerges
        for (Iterator<SplitMerge> it = m_PDList.getListPSMs().iterator(); it.hasNext();) {
            SplitMerge sm = it.next();

            // iterate through the splitmerge-lots and call setNewLotname
            for (SplitMergeLotList.SplitMergeLotEnumeration enu = sm.elementsSplitMergeLot(); enu.hasMoreElements();) {
                // A false result stops the whole walk at once.
                if (!enu.nextElement().setNewLotname(lotnames))
                {
                    return false;
                }
            }
        }

        return true;
    }

    // sets all Wafers in the tree (from this sm-lot on) for the
    // selection
    public void setAllWafers(boolean bSetAllWafers) {
        // Own selection first, then each child lot recursively, each split's parent lot, and
        // finally the PD list.
        super.setAllWafers(bSetAllWafers);
        // iterate through all subs
        for (Iterator<SplitMerge> it = m_PDList.getListPSMs().iterator(); it.hasNext();) {
            SplitMerge sm = it.next();

            // iterate through the splitmerge-lots and call setAllWafers
            for (SplitMergeLotList.SplitMergeLotEnumeration enu = sm.elementsSplitMergeLot(); enu.hasMoreElements();) {
                enu.nextElement().setAllWafers(bSetAllWafers);
            }

            sm.getParentLot().setAllWafers(bSetAllWafers);
        }
        m_PDList.setAllWafers(bSetAllWafers);
    }

    // checks the selected wafers in this ELot, if they are counting to those
    // wafers
    // set in the whole ELot
    public List<PD> checkErfWaferSetting(String defaultParentLotname, int level) throws SplittingException {
        
        List<PD> res = new ArrayList<PD>();

        if (m_PDList == null) {
            return res;
        }

        // 1) check the waferCount at all PDs against the Lot
        // level, because one does not know if this is correct
        int parentLotWafCount = getParentLotWafCount(defaultParentLotname);
        // Stage one clears each PD's errors, so it must run before stages two and three add errors
        // to the same PDs.
        for (int i = 0; i < m_PDList.getPDSize(); i++) {
            PD pd = m_PDList.getPD(i);
            pd.clearErr();
            // A nonzero result means the PD's wafer count differs from the expected count; the
            // difference is put in the message.
            int wafCountDiff = pd.checkWaferCount(parentLotWafCount);
            if (wafCountDiff != 0) {

                pd.addErr(generateCheckWafCountErr(parentLotWafCount, wafCountDiff));
                if (res.contains(pd) == false)
                {
                    res.add(pd);
                }
            }
        }

        // 2) checks for all samplePDs all selected wafers
        List<PD> tmp = checkWaferSetting(defaultParentLotname);
        // Stages one and two add a PD only once, even if both find errors on it.
        for (PD pd:tmp) {
            if (res.contains(pd) == false)
            {
                res.add(pd);
            }
        }

        // Without a split list there is nothing to recurse into.
        if (m_PDList.getListPSMs() == null) {
            return res;
        }

        // 3) go through all splits
        for (Iterator<SplitMerge> spmIt = m_PDList.getListPSMs().iterator(); spmIt.hasNext();) {

            // check each sub-recursive
            SplitMerge sm = spmIt.next();
            // Child results are appended without the duplicate test used above; level is only
            // incremented and passed on here.
            res.addAll(sm.checkErfWaferSetting(defaultParentLotname, level + 1));
        }

        return res;
    }

    protected List<PD> checkWaferSetting(String defaultParentLotname) {
        List<PD> res = new ArrayList<PD>();
        // An unnamed lot is checked under the caller's default parent lot name.
        String lotname = (getLotname() == null) ? defaultParentLotname : getLotname();
        // For the top lot the template is a full selection; for a split lot it is the lot's own
        // selection.
        LotWaferArray wafArrTempl = getWaferArrayTemplate(lotname);
        PD actPd = null;
        PD prevPd = null;
        SplitMerge actSM = null;
        List<String> alreadyJoinedLots = new ArrayList<String>();

        // actSM is null outside a split and set between a split PD and its merge PD. For example,
        // for PDs P1 (plain), P2 (split), P3 (inside), P4 (merge only), P1 gets the single-lot
        // check, P2 the split and parent checks, P3 the joined-lot check, and P4 a template
        // comparison that leaves the split.
        for (int i = 0; i < m_PDList.getPDSize(); i++) {

            prevPd = actPd;
            actPd = m_PDList.getPD(i);
            LotWaferArray toCheck = actPd.getLotPD(lotname);
            Integer[] wrongWafs=null;
            if (actSM == null)

            // if we get before a split
            {
                actSM = m_PDList.getSplitMergeWhenSplitPD(actPd);
                alreadyJoinedLots.clear();
                if (actSM == null)// just compare
                {
                    handlePDNoSplitCheck(res, lotname, wafArrTempl, actPd, prevPd, toCheck);
                    
                } else
                // it is a split point
                {
                    // The joined-lot list restarts at each split, because it holds only lots
                    // joined since that split.
                    alreadyJoinedLots.addAll(handleSplitPDReached(defaultParentLotname, res, lotname, wafArrTempl, actPd, actSM));
                }

            }
            // if the PD is merge-pd
            else if (actPd.isMergePD())
            // if it is at the same time split-pd
            {
                // A PD that merges one split and opens another starts the new split at once,
                // instead of returning to the single-lot state.
                if (actPd.isSplitPD()) {
                    actSM = m_PDList.getSplitMergeWhenSplitPD(actPd);
                    alreadyJoinedLots.clear();
                    alreadyJoinedLots.addAll(handleSplitPDReached(defaultParentLotname, res, lotname, wafArrTempl, actPd, actSM));
                } 
                else
                {
                    // if it is only a merge-pd -> just compare the wafer
                    // settings
                    wrongWafs = wafArrTempl.compareWaferSetting(toCheck);
                    handleWrongWafs(res, defaultParentLotname, actPd, wafArrTempl, wrongWafs);
                    // Clearing actSM makes the next PD be checked again as a possible split PD.
                    actSM = null;
                }   

            }
            else // we are between split-pd and merge-pd
            {
                // Lots joined at earlier PDs of this split stay in the list; lots joined here are
                // added, so the expected LotPD count grows as lots rejoin.
                alreadyJoinedLots.addAll(getAlreadyJoinedLots(actPd, actSM));
                checkWaferSettingPDSM(res, actPd, actSM, defaultParentLotname, alreadyJoinedLots);
            }
        }
        return res;
    }

    /**
     * Checks the split's wafer distribution, then checks the split PD itself like a PD inside the
     * split, and returns the lots joined at that PD to start the running list.
     */
    public List<String> handleSplitPDReached(String defaultParentLotname, List<PD> res, String lotname, LotWaferArray wafArrTempl, PD actPd, SplitMerge actSM) {
        checkWaferSettingSM(res, lotname, wafArrTempl, actSM);
        // check the actPD has the right parent-setting and the right
        // lots calculated
        List<String> alreadyJoinedLots = getAlreadyJoinedLots(actPd, actSM);
        checkWaferSettingPDSM(res, actPd, actSM, defaultParentLotname, alreadyJoinedLots);
        return alreadyJoinedLots;
    }

    private List<String> getAlreadyJoinedLots(PD actPd, SplitMerge actSM) {
        List<String> alreadyJoinedLots = new ArrayList<String>();
        for (int lotIdx = 0; lotIdx < actSM.size(); lotIdx++) {
            SplitMergeLot splitLot = actSM.getSplitMergeLot(lotIdx);
            // Identity comparison: a lot counts as joined here only if its join PD is this exact
            // PD object.
            if (splitLot.getJoinPD() == actPd) {
                alreadyJoinedLots.add(splitLot.getLotname());
            }
        }
        return alreadyJoinedLots;
    }

    private void checkWaferSettingPDSM(List<PD> res, PD actPd, SplitMerge actSM, String defaultParentLotname, List<String> alreadyJoinedLots) {
        // check the actPD has the right parent-setting
        LotWaferArray parentToCheck = actPd.getLotPD(actSM.getParentLot().getLotname());
        // At every PD inside the split, the parent lot's LotPD must match the parent lot's own
        // selection.
        Integer[] wrongParentWafs = actSM.getParentLot().compareWaferSetting(parentToCheck);

        handleWrongWafs(res, defaultParentLotname, actPd, actSM.getParentLot(), wrongParentWafs);

        // check for having the right lots calculated in actPD
        if (actPd.getLotPDList().getLotPDListSize() - 1 != alreadyJoinedLots.size()) {
            // A PD inside a split must hold the parent lot plus one LotPD per joined lot; for
            // example, 2 joined lots require exactly 3 LotPDs.
            actPd.addErr(generateCheckWafSetErrWrongLotPDList(actPd, alreadyJoinedLots));
            if (res.contains(actPd) == false)
            {
                res.add(actPd);
            }
        }

        // check each defined lot is set right, that means is in the
        // list with the right settings
        for (Iterator<String> lotnameIt = alreadyJoinedLots.iterator(); lotnameIt.hasNext();) {
            String lotnameJoined = lotnameIt.next();
            LotWaferArray wafArrPD = actPd.getLotPD(lotnameJoined);
            LotWaferArray wafArrSM = actSM.getSplitMergeLot(lotnameJoined);

            // A joined lot missing from the PD or from the split is skipped here; the count check
            // above may already have flagged it.
            if (wafArrPD == null || wafArrSM == null)
            {
                continue;
            }

            Integer[] wrongSplitWafs = wafArrSM.compareWaferSetting(wafArrPD);
            handleWrongWafs(res, defaultParentLotname, actPd, wafArrPD, wrongSplitWafs);
        }
    }

    private String generateCheckWafSetErrWrongLotPDList(PD actPd, List<String> alreadyJoinedLots) {
        // Builds two tab-indented lines: the LotPD names at the PD, separated by commas and ending
        // with a newline, then the joined lot names, separated by commas.
        StringBuilder errBuf = new StringBuilder(ERR_LOTPD_DIFF);
        LotPDList lpdl = actPd.getLotPDList();

        errBuf.append("\t");
        errBuf.append(LOTS_AT_ACTUAL_PD);
        for (int i = 0; i < lpdl.getLotPDListSize(); i++) {
            errBuf.append(lpdl.getLotPD(i).getLotname());
            if (i < lpdl.getLotPDListSize() - 1) {
                errBuf.append(",");
            } else
            // at last item
            {
                errBuf.append("\n");
            }
        }

        errBuf.append("\t");
        errBuf.append(LOTS_ALREADY_JOINED);
        int nbJoinedLots = alreadyJoinedLots.size();
        int count = 1;
        for (String string : alreadyJoinedLots) {
            errBuf.append(string);
            // count starts at 1, so a comma follows every name except the last.
            if (count++ < nbJoinedLots) {
                errBuf.append(",");
            }
        }

        return errBuf.toString();
    }

    private void checkWaferSettingSM(List<PD> res, String lotname, WaferArray wafArrTempl, SplitMerge actSM) {
        // if PD is a split-PD, check the wafer usage inside all lots
        // of actSM and its correctness
        PD splitPD = actSM.getSplitPD();
        LotWaferArray actLotAfterSplit = actSM.getParentLot();

        // Each slot of the template is checked across the split's lots and the parent lot after
        // the split.
        for (int wafIdx = 0; wafIdx < wafArrTempl.getWaferArrayLength(); wafIdx++) {
            String errStr = null;
            List<String> containingLots = new ArrayList<String>();
            // build an array of lotnames, where the current wafer is
            // set at
            for (int lotIdx = 0; lotIdx < actSM.size(); lotIdx++) {
                SplitMergeLot splitLot = actSM.getSplitMergeLot(lotIdx);
                if (splitLot.isWafersAt(wafIdx)) {
                    containingLots.add(splitLot.getLotname());
                }
            }

            // add the lot afterwards the split
            if (actLotAfterSplit.isWafersAt(wafIdx)) {
                // The parent lot counts too, since a wafer that stays with the parent is not in
                // any child.
                containingLots.add(actLotAfterSplit.getLotname());
            }

            // check for the Wafer: if it is just set at exactly 1 lot
            if (wafArrTempl.isWafersAt(wafIdx)) {
                // A wafer expected by the template must be in exactly one lot. For example, if
                // slot index 3 is set in the template and in child A and the parent, the two
                // holders give a "set multiple at Slot 4" error; if no lot holds it, an "expected"
                // error results.
                if (containingLots.size() == 0) {
                    errStr = genChkWafSetErrNoExpWaf(wafIdx, lotname);
                } else if (containingLots.size() > 1) {
                    errStr = getChkWafSetErrMultiWaf(wafIdx, containingLots);
                }
            } else // the wafArrTempl says, the wafer should not be in any
                   // lot
            if (containingLots.size() > 0) {
                errStr = getChkWafSetErrUnexpWaf(wafIdx, containingLots);
            }

            if (errStr != null) {
                // Distribution errors are attached to the split PD, not to the lots.
                splitPD.addErr(errStr);
                if (res.contains(splitPD) == false)
                {
                    res.add(splitPD);
                }
            }
        }
    }

    private String getChkWafSetErrUnexpWaf(int wafIdx, List<String> containingLots) {
        StringBuilder errBuf = new StringBuilder("Wrong Wafersetting at [S]plit PD: Wafer must not set at Slot '");
        // The index is printed one-based, so index 0 appears as slot 1.
        errBuf.append(wafIdx + 1);
        errBuf.append("'. But it occurs in the lots '");
        errBuf.append(containingLots);
        errBuf.append("'");
        String errStr = errBuf.toString();
        return errStr;
    }

    private String getChkWafSetErrMultiWaf(int wafIdx, List<String> containingLots) {
        StringBuilder errBuf = new StringBuilder(WRONG_SPLIT_PD_WAFER_IS_SET_MULTIPLE);
        errBuf.append(wafIdx + 1);
        errBuf.append(IT_IS_SET_IN_THE_LOTS);
        errBuf.append(containingLots);
        String errStr = errBuf.toString();
        return errStr;
    }

    private String genChkWafSetErrNoExpWaf(int wafIdx, String lotname) {
        StringBuilder errBuf = new StringBuilder(WRONG_SPLIT_PD_WAFER_EXPECTED);
        errBuf.append(wafIdx + 1);
        errBuf.append(BUT_IS_WHETHER_SET_IN_PARENT);
        errBuf.append(lotname);
        errBuf.append(NOR_IN_CHILDS);
        String errStr = errBuf.toString();
        return errStr;
    }

    public void handlePDNoSplitCheck(List<PD> res, String lotname, LotWaferArray wafArrTempl, PD actPd, PD prevPd, LotWaferArray toCheck) {
        // Outside a split a PD must carry a single LotPD; any more is an error, and the wafer
        // comparison still runs.
        if (actPd.getLotPDList().getLotPDListSize() > 1)

        // more than one lot at a PD outside of a split
        {
            actPd.addErr(generateCheckWafSetErrUnexpLot(actPd));
            // Added without a duplicate test; handleWrongWafs below does test before adding.
            res.add(actPd);
        }

        // actPD is not a split-pd, so just check lot-compatibility and
        // count of wafers
        Integer[] wrongWafs = wafArrTempl.compareWaferSetting(toCheck);

        handleWrongWafs(res, lotname, actPd, wafArrTempl, wrongWafs);
    }

    public void handleWrongWafs(List<PD> res, String defaultParentLotname, PD actPd, LotWaferArray template, Integer[] wrongWafs) {
        // An empty comparison result means there is no error; the array itself must be non-null.
        if (wrongWafs.length > 0) {
            actPd.addErr(generateCheckWafSetErrWrongWafs(wrongWafs, template, defaultParentLotname));
            if (res.contains(actPd) == false)
            {
                res.add(actPd);
            }

        }
    }

    private String generateCheckWafSetErrWrongWafs(Integer[] wrongWafs, LotWaferArray template, String defaultParentLotname) {
        StringBuilder errBuf = new StringBuilder(ERR_WRONG_WAFER_SET);
        // An unnamed template is reported under the default parent lot name.
        errBuf.append((template.getLotname() == null) ? defaultParentLotname : template.getLotname());
        errBuf.append(":");
        errBuf.append("\n");
        for (int i = 0; i < wrongWafs.length; i++) {

            errBuf.append(SLOT);
            errBuf.append(wrongWafs[i] + 1);
            // For slot index 4 set in the template, the line reads "Slot 5 expected : but is  n o
            // t  set"; if the slot is not set, it reads "Slot 5 not expected : but is  set". Lines
            // are separated by newlines, with none after the last.
            errBuf.append(template.isWafersAt(wrongWafs[i]) ? "" : NOT);
            errBuf.append(EXPECTED);
            errBuf.append(":");
            errBuf.append(BUT_IS);
            errBuf.append((template.isWafersAt(wrongWafs[i]) ? N_O_T : ""));
            errBuf.append(SET);
            if (i < wrongWafs.length - 1) {
                errBuf.append("\n");
            }
        }

        return errBuf.toString();
    }

    private String generateCheckWafSetErrUnexpLot(PD actPd) {
        StringBuilder errBuf = new StringBuilder(ERR_ONLY_1_LOT_EXP);
        LotPDList lpdl = actPd.getLotPDList();
        for (int i = 0; i < lpdl.getLotPDListSize(); i++) {
            // Each LotPD is appended in its string form, not by its lot name.
            errBuf.append(lpdl.getLotPD(i));
            if (i < lpdl.getLotPDListSize() - 1) {
                errBuf.append(",");
            }
        }

        return errBuf.toString();
    }

    // returns this if it has a parent split, otherwise a new
    // LotWaferArray with all wafers set
    private LotWaferArray getWaferArrayTemplate(String lotname) {
        LotWaferArray wafArrTempl = this;
        // A top lot with no parent split expects every slot, so a full selection stands in as the
        // reference.
        if (m_parent == null) {
            wafArrTempl = new LotWaferArray();
            wafArrTempl.setAllWafers(true);

        }
        return wafArrTempl;
    }

    private String generateCheckWafCountErr(int parentLotWafCount, int wafCountDiff) {
        // For an expected count of 25 and a difference of -2, the text is the prefix, 25, the
        // difference label, -2 and a newline.
        StringBuilder errBuf = new StringBuilder(WRONG_NUMBER_OF_WAFERS);
        errBuf.append(String.valueOf(parentLotWafCount));
        errBuf.append(DIFF);
        errBuf.append(String.valueOf(wafCountDiff));
        errBuf.append("\n");
        String errStr = errBuf.toString();
        return errStr;
    }

    // gets the wafercount to compare the wafersetting at
    // all selected PDs
    private int getParentLotWafCount(String parentlotname) {
        // comparing is done to the current parent lot
        if (getLotname() == null || getLotname().equals(parentlotname)) {
            // The parent or unnamed lot expects its full array length; a split lot expects only
            // its set wafers, for example 10 of 25 slots.
            return getWaferArrayLength();
        }

        // otherwise compare to the wafers set in this lot
        return getWaferCount();
    }
    
    public void resetMainPDSVName ()
    {
        // The main PD name is cleared on this lot's list, then the same is done recursively for
        // every lot of each child split.
        getPDList().setNameMainPD_SV("");
        SplitMergeList smList = getPDList().getListPSMs();
        for(SplitMerge splitMerge: smList   )
        {
            int countSubSplits = smList.getSplitMergeCount();
            for (int i=0;i<countSubSplits;i++)
            {
                int splitmergeLotCount = splitMerge.getSplitMergeLotCount();
                for (int j=0 ;j<splitmergeLotCount;j++)
                {
                    SplitMergeLot smlSub =splitMerge.getSplitMergeLot(j);
                    smlSub.resetMainPDSVName();
                }
            }
            
        }
        
    }

    /**
     * @return the swVersion
     */
    public SoftwareVersion getSwVersion() {
        return swVersion;
    }

    /**
     * @param sv
     *            the swVersion to set
     */
    public void setSwVersion(SoftwareVersion sv) {
        this.swVersion = sv;
    }

    /**
     * @return the branchMainPD
     */
    public String getBranchMainPD() {
        return branchMainPD;
    }

    /**
     * @param branchMainPD
     *            the branchMainPD to set
     */
    public void setBranchMainPD(String branchMainPD) {
        // Stored only: equals, equalsWithoutId and the copy constructor do not use this value.
        this.branchMainPD = branchMainPD;
    }
}
