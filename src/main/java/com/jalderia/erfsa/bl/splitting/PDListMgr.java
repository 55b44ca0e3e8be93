/*
 * Manages an ordered list of erf areas. Each area is a SplitMergeLot whose PDList holds operations
 * taken from a route, and whose split-merges fork child lots off a parent lot and bring them back.
 * Public methods build areas from SerializableOperList operations, replace or remove them, create
 * and remove split lots, move split, join and merge points, move wafers between lots, assign
 * intern IDs from the database provider, and load PD metadata and master data through the
 * ErfsaService. getErfAreas creates the area list on first use, and removing an area drops the
 * available-lot-name cache. The transient service must be set with setErfsaService before any call
 * that reaches main data, configuration or the server; setting it also overwrites the static split
 * level that all instances share.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.erfsa.EFSAConstants;
import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataService;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.ErfMasterDataServiceLoader;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import org.slf4j.LoggerFactory;

/**
 * Serializable, but the service field is transient, so a deserialized instance has no service
 * until setErfsaService is called again.
 */
public class PDListMgr implements java.io.Serializable {

    /**
     * Fallback parent lot name that getDefaultParentLotName uses when there is no service or
     * config manager; getDefaultParentLotname repeats the same literal instead of using this
     * constant.
     */
    public static final String PARENT_LOTNAME = "00";
    static final long serialVersionUID = -3588282257379723006L;

    /**
     * Split types read by setSplitTyp. Only ODD, EVEN and ALL have a branch there, so MANUAL, like
     * any other value, moves no wafers.
     */
    public static class SPLITTYPES {

        public static final int ODD = 1;
        public static final int EVEN = 2;
        public static final int MANUAL = 3;
        public static final int ALL = 4;

    }

    /**
     * Static and mutable, so one value is shared by every instance; setSplitLevel replaces the
     * default of 2 each time a service with a config manager is set.
     */
    public static int ERFSA_SPLITLEVEL = 2;

    /**
     * Built on first use by getAvailableLotnames and set back to null by removeErfArea and
     * removeAllErfAreas. It keeps the full lot-name list fetched on first use, while the used
     * names are worked out again on every call.
     */
    private AvailableLotNames availableLotNames = null;
    /**
     * Transient, so it is null after deserialization and after the default constructor; most
     * methods that reach main data or configuration dereference it without a null check.
     */
    private transient ErfsaService service;

    /**
     * Top-level erf areas in list order; index 0 is the parent area whose lot name
     * getParentLotName returns. Null until getErfAreas or getErfArea creates it, and several
     * methods read the field directly and so need it to exist.
     */
    private SplitMergeLotList smllErfAreas;

    /**
     * Collects the error text of srvGenerateLogicalRecipes across calls until clearErrString
     * resets it; the copy constructor does not carry it over.
     */
    private String errStr = "";

    /**
     * Only stored and returned by its accessor pair; the copy constructor does not carry it over,
     * so a copy starts with false.
     */
    private boolean enableRecipeCheckInXML = false;

    public PDListMgr() {
    }

    /**
     * Shares the service and the lot-name cache object with rhs, but gives the copy its own
     * SplitMergeLotList built from rhs's areas. errStr and enableRecipeCheckInXML keep their
     * defaults, and setSplitLevel is not called.
     */
    public PDListMgr(PDListMgr rhs) {
        this.service = rhs.service;
        this.availableLotNames = rhs.availableLotNames;
        if (rhs.smllErfAreas != null)
            smllErfAreas = new SplitMergeLotList(rhs.smllErfAreas);
    }

    /**
     * Integer.parseInt throws NumberFormatException when the configured split level is not a
     * decimal integer; with no service or config manager the static value stays as it is.
     */
    private void setSplitLevel() {

        if (service != null && service.getConfigManager() != null)
            ERFSA_SPLITLEVEL = Integer.parseInt(service.getConfigManager().getSplitLevel());

    }

    /**
     * Equality looks only at the erf areas: two managers without areas are equal, and one with
     * areas never equals one without, whatever their services, caches or error strings.
     */
    @Override
    public boolean equals(Object arg) {
        if (!(arg instanceof PDListMgr))
            return false;

        PDListMgr rhs = (PDListMgr) arg;

        if (rhs.smllErfAreas != null)
            return (smllErfAreas != null && smllErfAreas.equals(rhs.smllErfAreas));
        else if ((rhs.smllErfAreas == null) & (smllErfAreas != null))
            return false;

        return true;
    }

    public boolean equalsWithoutId(Object arg) {
        return equalsWithoutId(arg, false);
    }

    /**
     * The argument is cast without a type check, so it must be a non-null PDListMgr. An area list
     * present on exactly one side gives false; otherwise the flag is handed on to
     * SplitMergeLotList.equalsWithoutId.
     */
    public boolean equalsWithoutId(Object arg, boolean waferAllocationConsideredAsChange) {

        PDListMgr rhs = (PDListMgr) arg;

        if ((rhs.smllErfAreas == null) & (smllErfAreas != null))
            return false;
        else if ((rhs.smllErfAreas != null) & (smllErfAreas == null))
            return false;
        else if (rhs.smllErfAreas != null)
            return (smllErfAreas.equalsWithoutId(rhs.smllErfAreas, waferAllocationConsideredAsChange));

        return true;
    }

    /**
     * Returns an empty string instead of creating areas when none exist.
     */
    public String toString() {
        return (smllErfAreas != null ? smllErfAreas.toString() : "");
    }

    // ================================================================================================================
    public void setMainPD(String sv) throws SplittingException {
        // Goes through getErfAreas, so on a fresh manager it first creates the area list named
        // after the default parent lot.
        getErfAreas().setMainPD(sv);
    }

    // ================================================================================================================
    public void setToNew(boolean b) {
        // Unlike setMainPD, this does nothing when no area list exists yet, rather than creating
        // one.
        if (smllErfAreas != null)
            smllErfAreas.setToNew(b);
    }

    // ================================================================================================================
    public void setSavedOk() {
        if (smllErfAreas != null)
            smllErfAreas.setSavedOk();
    }

    // ================================================================================================================
    public void setErfsaService(ErfsaService service) {
        // Also refreshes the static ERFSA_SPLITLEVEL from the new service's configuration, which
        // affects every instance.
        this.service = service;
        setSplitLevel();
    }

    // ================================================================================================================
    // get all lotnames from the main data manager
    private Vector<String> getAllLotNames() {
        // Needs a non-null service; AvailableLotNames keeps the result as the full set of
        // candidate lot names.
        return service.getMainDataMgr().getLotnames();
    }

    // ================================================================================================================
    public SplitMergeLotList getErfAreas() {
        // Never returns null: the first call builds a list named after the default parent lot.
        if (smllErfAreas == null)
            createErfAreas();
        return smllErfAreas;
    }

    // ================================================================================================================
    public SplitMergeLot getErfArea(int index) {
        // An existing but empty list is also replaced by a newly created one before the index is
        // looked up.
        if (smllErfAreas == null || smllErfAreas.size() == 0)
            createErfAreas();
        return smllErfAreas.getSplitMergeLot(index);
    }

    private void createErfAreas() {

        String parentlotname = getDefaultParentLotName();

        // create 1. area - parent
        smllErfAreas = new SplitMergeLotList(parentlotname);
        smllErfAreas.setToNew(false);

    }

    /**
     * Checks both the service and its config manager before reading the configured name, so it
     * works on a manager without a service.
     */
    protected String getDefaultParentLotName() {
        String parentlotname = PARENT_LOTNAME;
        if (service != null && service.getConfigManager() != null)
            parentlotname = service.getConfigManager().getDefaultParentLotName();
        return parentlotname;
    }

    // ================================================================================================================
    public boolean removeAllErfAreas() throws SplittingException {
        // Reads the field directly, so the area list must exist. Each area is emptied and removed
        // through removeErfArea, and the method returns true unless a SplittingException
        // propagates.
        SplitMergeLotList.SplitMergeLotEnumeration enu = smllErfAreas.elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            SplitMergeLot element = enu.nextElement();

            removeErfArea(element);
        }

        availableLotNames = null;
        return true;
    }

    // ================================================================================================================
    public boolean removeErfArea(SplitMergeLot parent_sml) throws SplittingException {
        // Takes an area apart from the inside out: split-merges first, then operations, then the
        // area itself. It then drops the lot-name cache so that freed lot names become available
        // again.
        SplitMergeList sml = parent_sml.getPDList().getListPSMs();

        // Walks backwards because removeSplitMerge can take the entry out of this list, which
        // would shift the indices a forward walk still has to visit.
        for (int i = sml.getSplitMergeCount() - 1; i >= 0; i--) {
            removeSplitMerge(sml.getSplitMerge(i));
        }

        PDList pdlist = parent_sml.getPDList();

        // Same backward order for the PDs, so removePD never shifts an index still to be read.
        for (int i = pdlist.getPDSize() - 1; i >= 0; i--) {
            pdlist.removePD(pdlist.getPD(i));
        }

        smllErfAreas.removeSplitMergeLot(parent_sml);

        availableLotNames = null;
        return true;
    }

    // ================================================================================================================
    public boolean insertErfArea(SplitMergeLot erfarea_toinsertbefore, SerializableOperList operlist)
            throws SplittingException {

        // Returns false for a null or empty operation list before touching the area list; the
        // field is read directly here, so the areas must already exist.
        if (operlist == null || operlist.isEmpty())
            return false;

        // The new area is built from the operations in the given order and placed at the position
        // of the area passed in, which moves that area and every later one back by one.
        int idx_toinsertbefore = smllErfAreas.indexOf(erfarea_toinsertbefore);

        SplitMergeLot new_erfarea = _createSML(operlist);

        smllErfAreas.insertElementAt(new_erfarea, idx_toinsertbefore);

        return true;
    }

    // ================================================================================================================
    public boolean changeErfArea(SplitMergeLot erfarea, SerializableOperList operlist) throws SplittingException {

        // Rebuilds the area from a new operation list and swaps it in at the same position,
        // carrying over its split-merges, sampling data and intern IDs; a null area means append
        // instead.
        if (operlist == null || operlist.isEmpty())
            return false;

        if (erfarea == null) {
            return addErfArea(operlist);
        }

        // Collects non-fatal problems while split, join and merge points are placed again; they
        // are thrown together at the end.
        Vector<String> vecWarnings = new Vector<String>();

        PDList old_PDList = erfarea.getPDList();
        int idx = smllErfAreas.indexOf(erfarea);

        // create new areaList
        SplitMergeLot new_erfarea = new SplitMergeLot(null, erfarea);
        // The copy is marked new and emptied of PDs, but keeps the old PD list's intern ID so the
        // stored list keeps its identity.
        new_erfarea.setToNew(true);
        new_erfarea.getPDList().removeAllPDs();
        PDList new_pdlist = new_erfarea.getPDList();
        new_pdlist.setErfInternID(old_PDList.getErfInternID());

        // add all PD's to new cell
        for (int i = 0; i < operlist.size(); i++) {
            // addPD gives each PD a copy of the previous PD's lot PDs, so the new list must be
            // built strictly in operation order.
            SerializableOperList.Operation op = operlist.getOperation(i);
            addPD(new_pdlist, op);
        }
        // Master data is loaded for the whole new list once all PDs are in place, on top of the
        // per-PD load that addPD already did.
        loadMasterData(new_pdlist, new_pdlist.getAllPDsWithoutRecursion());

        // adjust all split-merge operations according new pd-list
        SplitMergeList sml_old = old_PDList.getListPSMs();

        // Carries the merge PD chosen for the previous split-merge into the next iteration, where
        // it serves as the fallback split position when a split operation no longer exists.
        PD pd_lastmerge = null;

        // for all SM
        for (int i = 0; i < sml_old.getSplitMergeCount(); i++) {
            // The old split-merges are rebuilt in order, so the fallback used for split-merge i
            // depends on the outcome for i-1.
            pd_lastmerge = adjustPSMs(vecWarnings, new_pdlist, sml_old, i, pd_lastmerge);
        }

        // The same dict instance is passed to every findPD call in the loop below.
        Hashtable<String, Integer> dict = new Hashtable<String, Integer>();
        // Matches each new PD to an old one by main PD name and operation ID. A matched PD takes
        // over the old intern ID and, when the old one had sampling, its changed wafer sampling.
        // These lookups read old_PDList, so they must run before removeErfArea below empties it.
        for (int i = 0; i < operlist.size(); i++) {
            PD newPD = new_pdlist.getPD(i);
            PD oldPD = old_PDList.findPD(newPD.getNameMainPD(), newPD.getOperId(), dict);
            if (oldPD != null) {
                if (oldPD.hasSampling()) {
                    adjustSamplingData(oldPD, newPD);
                }
                newPD.setErfinternID(oldPD.getErfinternID());
            }
        }

        // remove old split cell
        removeErfArea(erfarea);

        // insert at old position
        smllErfAreas.insertElementAt(new_erfarea, idx);

        // Warnings are thrown only after the new area is already in place, so a SplittingException
        // from here does not mean the change was rolled back.
        if (!vecWarnings.isEmpty())
            throw new SplittingException(Helper.vector2String(vecWarnings, "\n"));

        return true;
    }

    // ------------------------------------------------------------
    private void adjustSamplingData(PD oldPD, PD newPD) throws SplittingException {
        // Only lot PDs whose wafer sampling was changed are copied, matched by lot name; lots that
        // no longer exist at the new PD are skipped.
        LotPDList newList = newPD.getLotPDList();
        LotPDList oldList = oldPD.getLotPDList();
        for (int i = 0; i < oldList.getLotPDListSize(); i++) {
            LotPD oldLotPD = oldList.getLotPD(i);
            if (oldLotPD.changedWaferSampling()) {
                LotPD newLotPD = newList.getLotPD(oldLotPD.getLotname());
                if (newLotPD != null) {
                    copySamplingData(oldLotPD, newLotPD);
                }
            }
        }
    }

    private int copySamplingData(LotPD oldLotPD, LotPD newLotPD) throws SplittingException {
        // A positive count is copied as a count and the per-wafer values are left alone. Otherwise
        // each non-null per-wafer value is copied, for every slot of the new lot's wafer array.
        // For example, an old count of 3 sets the new count to 3 and returns 3, while a count of 0
        // copies slot values and returns 0.
        int cnt = oldLotPD.getWaferSamplingCount();
        if (cnt > 0) {
            newLotPD.setSamplingCount(oldLotPD.getWaferSamplingCount());
        } else {
            int waLen = newLotPD.getWaferArray().length;
            for (int k = 0; k < waLen; k++) {
                if (oldLotPD.getSamplingValueAt(k) != null) {
                    newLotPD.setSamplingValueAt(k, oldLotPD.getSamplingValueAt(k));
                }
            }
        }
        return cnt;
    }

    private PD adjustPSMs(Vector<String> vecWarnings, PDList new_pdlist, SplitMergeList sml_old, int i,
            PD pd_lastmerge) {
        // Places the i-th old split-merge again in the new list. The split PD is looked up by
        // name, and if it is absent the fallback from determineNewSplitPD is used. If that also
        // fails, this split-merge is dropped and the previous merge PD is passed on unchanged.
        SplitMerge sm_old = sml_old.getSplitMerge(i);
        PD new_pd_split = new_pdlist.findPD(sm_old.getSplitPD().getNamePD());
        if (new_pd_split == null) {
            new_pd_split = determineNewSplitPD(vecWarnings, new_pdlist, pd_lastmerge, sm_old);
        }

        if (new_pd_split == null) {
            return pd_lastmerge;
        }
        SplitMerge sm_new = null;
        // sm_new starts as null and is replaced by the split-merge created for each child lot.
        sm_new = rearrangeSplitMerge(vecWarnings, new_pdlist, sm_old, new_pd_split, sm_new);

        // The merge PD is placed again only when at least one child lot was recreated; the PD
        // chosen becomes the fallback split for the next split-merge.
        if (sm_new != null) {
            PD pd_merge = determineNewMerge(vecWarnings, new_pdlist, sm_old, sm_new);
            if (pd_merge != null) {
                moveMergePD(sm_new, pd_merge);
                pd_lastmerge = pd_merge;
            }
        }
        return pd_lastmerge;
    }

    private PD determineNewMerge(List<String> vecWarnings, PDList new_pdlist, SplitMerge sm_old,
            SplitMerge sm_new) {
        // The merge is looked up by name in the new list; a match that is the split PD itself is
        // rejected.
        PD pd_merge = new_pdlist.findPD(sm_old.getMergePD().getNamePD());

        if (pd_merge == sm_new.getSplitPD()) // merge-pd must be later then split-pd
            pd_merge = null;

        if (pd_merge == null) {
            // The fallback is the first candidate from findPossibleMergePD, the earliest position
            // after the split, whereas createNewSplitMerge picks the last candidate. With no
            // candidate the result stays null, and the merge that sm_new already has is kept, as
            // the second warning states.
            List<PD> v = findPossibleMergePD(new_pdlist, sm_new.getSplitPD());

            if (v.isEmpty()) {
                LoggerFactory.getLogger(PDListMgr.class)
                        .error("changeStartEndPoint Operation ID was not found in new Erf-Area :  " + sm_old.getMergePD().getNamePD());
                vecWarnings.add("Operation ID was not found in new Erf-Area :  " + sm_old.getMergePD().getNamePD()
                        + ", merge cannot corrected.");
                vecWarnings.add("Cannot find merge-operation " + sm_old.getMergePD().getNamePD() + ", use instead "
                        + sm_new.getMergePD().getNamePD());
            } else {
                pd_merge = v.get(0);
                vecWarnings.add("Cannot find merge-operation " + sm_old.getMergePD().getNamePD() + ", use instead "
                        + pd_merge.getNamePD());
            }

        }
        return pd_merge;
    }

    private SplitMerge rearrangeSplitMerge(Vector<String> vecWarnings, PDList new_pdlist, SplitMerge sm_old,
            PD new_pd_split, SplitMerge sm_new) {
        // for all splitlot's in SM
        for (int j = 0; j < sm_old.getSplitMergeLotCount(); j++) {
            // Each old child lot is recreated at the new split PD; createSplitLot finds the
            // split-merge that the first lot created, so all lots end up in the same split-merge.
            SplitMergeLot smlot_old = sm_old.getSplitMergeLot(j);

            // start a new split at
            try {
                sm_new = createSplitLot(new_pd_split, smlot_old);
            } catch (SplittingException se) {
                // A failed lot is reported and skipped; sm_new then keeps the value it had from
                // the previous lot.
                vecWarnings.add(se.getMessage() + " Cannot create childlot " + smlot_old.getLotname());
            }

            if (sm_new != null) {
                // get the new splitlot
                SplitMergeLot sml_new = sm_new.getSplitMergeLot(smlot_old.getLotname());

                // find join in new areaList
                PD pd_join = new_pdlist.findPD(smlot_old.getJoinPD().getNamePD());

                // When the join is not found by name, the first candidate from findPossibleJoinPD
                // is taken, which is the split PD itself because that list starts at the split.
                if (pd_join == null) {
                    Vector<PD> v = findPossibleJoinPD(sml_new);
                    pd_join = determineRealJoinPD(vecWarnings, smlot_old, sml_new, pd_join, v);

                }

                if (pd_join != null) { // if join is found
                    // set new join in new area
                    moveJoinPD(sml_new, pd_join);
                }
            } // if(sm_new!=null)
        }
        return sm_new;
    }

    private PD determineRealJoinPD(List<String> vecWarnings, SplitMergeLot smlot_old, SplitMergeLot sml_new,
            PD pd_join, List<PD> pdList) {
        // When candidates exist, the first is returned and the warning names the lot's current
        // join, which createSplitLot set to the split PD. With no candidates, the incoming pd_join
        // is returned; the only caller passes null, so the join stays where it is.
        if (pdList.isEmpty()) {
            // report error
            org.slf4j.Logger log = LoggerFactory.getLogger(PDListMgr.class);
            log.error("changeStartEndPoint Operation ID was not found in new Erf-Area :  " + sml_new.getJoinPD().getNamePD());
            vecWarnings.add("Operation ID was not found in new Erf-Area :  " + sml_new.getJoinPD().getNamePD()
                    + ", join will not corrected for lot " + sml_new.getLotname());
        } else {
            // use the first possible join
            pd_join = pdList.get(0);

            vecWarnings.add("Cannot find join-operation " + smlot_old.getJoinPD().getNamePD() + ", use instead "
                    + sml_new.getJoinPD().getNamePD() + " for lot " + sml_new.getLotname());
        }
        return pd_join;
    }

    private PD determineNewSplitPD(List<String> vecWarnings, PDList new_pdlist, PD pd_lastmerge,
            SplitMerge sm_old) {
        // Picks a fallback split and records a warning either way; when none could be found the
        // warning is also logged as an error.
        PD new_pd_split = determineNewSplitPD(new_pdlist, pd_lastmerge);
        evalNewSplitPD(vecWarnings, sm_old, new_pd_split);
        return new_pd_split;
    }

    private PD determineNewSplitPD(PDList new_pdlist, PD pd_lastmerge) {
        PD new_pd_split;
        // Without an earlier merge the new split goes to the first PD; otherwise it goes to the
        // previous merge PD, which the lookup by index resolves to that same PD object in
        // new_pdlist.
        if (pd_lastmerge == null)
            new_pd_split = new_pdlist.getPD(0);
        else // use the operation of the last merge
            new_pd_split = new_pdlist.getPD(new_pdlist.indexOfPD(pd_lastmerge));
        return new_pd_split;
    }

    private void evalNewSplitPD(List<String> vecWarnings, SplitMerge sm_old, PD new_pd_split) {
        if (new_pd_split == null) {
            claimImpossibleSplitPD(vecWarnings, sm_old);
        } else {
            reportChangedSplitPD(vecWarnings, sm_old, new_pd_split);
        }
    }

    private void claimImpossibleSplitPD(List<String> vecWarnings, SplitMerge sm_old) {
        // report error
        org.slf4j.Logger log = LoggerFactory.getLogger(PDListMgr.class);
        // Logs and records the warning; adjustPSMs then skips this split-merge entirely.
        log.error(
                "changeStartEndPoint Operation ID was not found in new Erf-Area :  " + sm_old.getSplitPD().getNamePD());
        vecWarnings.add("Operation ID was not found in new Erf-Area :  " + sm_old.getSplitPD().getNamePD()
                + ", split cannot created in new Erf-Area");
    }

    private void reportChangedSplitPD(List<String> vecWarnings, SplitMerge sm_old, PD new_pd_split) {

        // Joins the old split-merge's lot names with commas; for example, lots 01 and 02 give 01,
        // 02.
        StringBuilder lotNames = new StringBuilder("");
        final int splitMergeLotCount = sm_old.getSplitMergeLotCount();
        for (int l = 0; l < splitMergeLotCount; l++) {
            lotNames.append(sm_old.getSplitMergeLot(l).getLotname());
            if (l + 1 < splitMergeLotCount)
                lotNames.append(", ");
        }

        vecWarnings.add("Cannot find split-operation " + sm_old.getSplitPD().getNamePD() + ", use instead "
                + new_pd_split.getNamePD() + " for " + lotNames.toString());
    }

    // ================================================================================================================
    // add a new erf-area at the end
    public boolean addErfArea(SerializableOperList operlist) throws SplittingException {
        // Appends the new area after all existing ones. It goes through getErfAreas, so unlike
        // insertErfArea it works when no area list exists yet.
        if (operlist == null || operlist.isEmpty())
            return false;

        SplitMergeLot new_erfarea = _createSML(operlist);

        getErfAreas().add(new_erfarea);

        return true;
    }

    // ================================================================================================================
    private SplitMergeLot _createSML(SerializableOperList operlist) {
        // Starts from a default SplitMergeLot and clears whatever split-merges and PDs it carries,
        // so the area holds exactly one PD per operation, in list order.
        SplitMergeLot sml = new SplitMergeLot();
        PDList pdlist = sml.getPDList();
        pdlist.getListPSMs().removeAllElements();
        pdlist.removeAllPDs();
        for (int i = 0; i < operlist.size(); i++) {
            SerializableOperList.Operation op = operlist.getOperation(i);
            addPD(pdlist, op);
        }
        return sml;
    }

    // ================================================================================================================
    public int addPD(PDList pdlist, SerializableOperList.Operation op) {

        // The first PD of a list gets a single parent lot PD holding all wafers; every later PD
        // starts from a copy of the previous PD's lot PDs, with sampling reset. Metadata and
        // master data are loaded before the PD is added, and the result is whatever PDList.addPD
        // returns.
        PD pd = new PD(op);
        if (pdlist.getPDSize() == 0) {
            // createNew LotPD for Parent
            String parentlotname = getDefaultParentLotname();
            LotPD l = new LotPD(new LotPDList(), parentlotname);
            l.setAllWafers(true);
            pd.getLotPDList().addLotPD(l);
        } else {
            // copy LotPD from last PD
            PD pd_prev = pdlist.getPD(pdlist.getPDSize() - 1); // last

            pd.setLotPDList(new LotPDList(pd_prev.getLotPDList()));
            pd.getLotPDList().initAllWaferSamplingArray();
            // After a merge PD, mergeLotPDs is called with each child lot and its parent lot, for
            // every split-merge in the previous PD's list.
            if (pd_prev.isMergePD()) {
                // move all to parent, if this is the parent
                for (int i = 0; i < pd_prev.getParent().getListPSMs().getSplitMergeCount(); i++) {
                    SplitMerge sm = pd_prev.getParent().getListPSMs().getSplitMerge(i);
                    String parentlot = sm.getParentLot().getLotname();

                    for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
                        String childlot = sm.getSplitMergeLot(j).getLotname();
                        pd.getLotPDList().mergeLotPDs(childlot, parentlot);
                    }
                }

            }

        }

        pd.setToNew(false);
        List<PD> pdsToUpdate = Collections.singletonList(pd);
        loadPDMetadata(pdsToUpdate);

        // Master data is prefilled with the target list as context while the PD is not yet part of
        // it.
        loadMasterData(pdlist, pdsToUpdate);

        return pdlist.addPD(pd);
    }

    // ================================================================================================================
    public void replacePD(PD pd_toreplace, SerializableOperList.Operation op) {

        // Re-initialises the PD in place from the operation; its lot PDs are kept, and only a
        // measurement PD has its wafer sampling reset.
        pd_toreplace.initWithOperation(op);

        if (pd_toreplace.isPDTypeMeasurement())
            pd_toreplace.getLotPDList().initAllWaferSamplingArray();

        List<PD> pdsToUpdate = Collections.singletonList(pd_toreplace);
        loadPDMetadata(pdsToUpdate);

        // Uses the PD's own parent list as context for the master-data prefill.
        loadMasterData(pd_toreplace.getParent(), pdsToUpdate);
    }

    // ================================================================================================================
    public int insertPD(PDList pdlist, int index, SerializableOperList.Operation op) {

        // An empty list falls back to addPD, which also creates the parent lot PD.
        if (pdlist.getPDSize() == 0)
            return (addPD(pdlist, op));

        PD pd = new PD(op);
        // Lot PDs are copied from the PD before the insertion point; for index 0 they come from
        // the PD now at index 0, which gets shifted back. For example, index 3 copies from PD 2.
        // Unlike addPD, no child lots are merged after a merge PD.
        PD pd_prev = pdlist.getPD(index); // that one, where we shift to
        if (index > 0)
            pd_prev = pdlist.getPD(index - 1); // prev one

        pd.setLotPDList(new LotPDList(pd_prev.getLotPDList()));
        pd.getLotPDList().initAllWaferSamplingArray();
        pd.setToNew(false);

        List<PD> pdsToUpdate = Collections.singletonList(pd);
        loadPDMetadata(pdsToUpdate);

        loadMasterData(pdlist, pdsToUpdate);

        return pdlist.insertPD(index, pd);
    }

    // ================================================================================================================
    public int appendPD(PDList pdlist, SerializableOperList.Operation op) {

        // An empty list falls back to addPD. Otherwise the new PD copies the last PD's lot PDs
        // with sampling reset, without the merge handling that addPD does, and is added with
        // PDList.appendPD.
        if (pdlist.getPDSize() == 0)
            return (addPD(pdlist, op));

        PD pd = new PD(op);
        PD pd_prev = pdlist.getPD(pdlist.getPDSize() - 1); // last

        pd.setLotPDList(new LotPDList(pd_prev.getLotPDList()));
        pd.getLotPDList().initAllWaferSamplingArray();
        pd.setToNew(false);

        List<PD> pdsToUpdate = Collections.singletonList(pd);
        loadPDMetadata(pdsToUpdate);

        loadMasterData(pdlist, pdsToUpdate);

        return pdlist.appendPD(pd);
    }

    // ================================================================================================================
    public boolean checkAndRemovePD(PDList pdlist, PD pd) throws SplittingException {

        // mayRemovePD throws before anything is removed, so a refused PD stays in the list.
        mayRemovePD(pd);

        return pdlist.removePD(pd);
    }

    // ================================================================================================================
    public void mayRemovePD(PD pd) throws SplittingException {
        // Three rules, checked in order: no PD inside a split-merge area, never the only PD, and
        // not the first PD when the second one is a split. For example, in a list A, B where B is
        // a split, removing A is refused.
        if (pd.checkIsInSplitMergeArea())
            throw new SplittingException("Operation is inside split-merge-area, it may not removed.");
        if (pd.getParent().getPDSize() == 1)
            throw new SplittingException("Operation is the last one in Operation-list, it may not removed.");
        if (pd.getParent().indexOfPD(pd) == 0 && pd.getParent().getPDSize() > 1 && pd.getParent().getPD(1).isSplitPD())
            throw new SplittingException(
                    "Next Operation is a split-operation, a split-operation may not be the first one, this operation may not removed.");

        return;
    }

    // ================================================================================================================
    // get all lotnames which are not yet used in the erf-areas
    public Vector<String> getAvailableLotnames(boolean withdefaultparent) {
        // The cache is built once, with the area list and the lot names the main data manager
        // knows at that moment. Later calls reuse that name list until removing an area drops the
        // cache.
        if (availableLotNames == null)
            availableLotNames = new AvailableLotNames(getErfAreas(), getAllLotNames());

        return availableLotNames.getLotnames(withdefaultparent);
    }

    // ================================================================================================================
    public boolean renameLot(SplitMergeLot sml, String lotname) throws SplittingException {
        // The configured default parent name is reserved for the lot of area 0. Any other new name
        // must be among the currently unused lot names; otherwise a SplittingException is thrown.
        // Needs a non-null service.
        if (lotname == null)
            return false;

        // only the parent lot may get the default parent lotname
        if (lotname.equals(service.getConfigManager().getDefaultParentLotName())
                && !sml.getLotname().equals(getParentLotName()))
            throw new SplittingException("The use of this new lotname is not allowed.");

        // Renames the lot object first, then every reference to the old name across all areas.
        if (getAvailableLotnames(true).contains(lotname)) {
            String oldlotname = sml.getLotname();
            sml.setLotname(lotname);
            getErfAreas().renameLot(oldlotname, lotname);
            return true;
        }

        throw new SplittingException("The use of this new lotname is not allowed.");
    }

    /**
     * Non-static, so getLotnames can read the enclosing manager's service. It holds a reference to
     * the area list, not a copy, so changes to the areas show up in later calls.
     */
    private class AvailableLotNames implements java.io.Serializable {

        /**
         * Names fixed at construction; null gives an empty result.
         */
        private List<String> vecAllLotNames = null;
        private SplitMergeLotList erfAreaList = null;

        public AvailableLotNames(SplitMergeLotList erfarealist, List<String> vecAllLotNames) {
            erfAreaList = erfarealist;
            this.vecAllLotNames = vecAllLotNames;
        }

        /**
         * Returns the unused names in the order of the full name list. A name counts as used when
         * the split-merge list of any top-level area reports it, and these are gathered again on
         * every call.
         */
        protected Vector<String> getLotnames(boolean bWithDefaultParent) {
            Vector<String> v = new Vector<String>();

            if (vecAllLotNames == null)
                return (v);

            // get all lots which are used at the current erf cell(s)
            List<String> vecUsedLotnames = new Vector<String>();

            SplitMergeLotList.SplitMergeLotEnumeration enu = erfAreaList.elementsSplitMergeLot();

            while (enu.hasMoreElements()) {
                SplitMergeLot sml = enu.nextElement();
                List<String> v_sml = sml.getPDList().getListPSMs().getLotnames();

                vecUsedLotnames.addAll(v_sml);
            }

            for (String lotname : vecAllLotNames) {
                if (!vecUsedLotnames.contains(lotname))
                    v.add(lotname);
            }

            // Without the flag, the configured default parent name is removed too; Vector.remove
            // drops only its first occurrence.
            if (!bWithDefaultParent) {
                String sDefaultParentLotName = service.getConfigManager().getDefaultParentLotName();
                v.remove(sDefaultParentLotName);
            }

            return (v);
        }
    }

    // ================================================================================================================
    public String getParentLotName() {
        // the first in list is the parent
        return smllErfAreas.getSplitMergeLot(0).getLotname();
    }

    // ================================================================================================================
    public SplitMergeLot addSplitMergeLot(SplitMergeLot sml_new, PD pd_split) throws SplittingException {

        // Adds a copy of sml_new as a new child lot at pd_split, with the first free lot name, no
        // wafers and a join at the split PD. Returns null when no free name exists; a split-merge
        // created for this call then stays in the list.
        if (!pd_split.checkMaySplit())
            throw new SplittingException("Child may only splitted at Splitoperation or when other PSM is closed.");

        SplitMergeList sml = pd_split.getParent().getListPSMs();

        PDList pdlist = pd_split.getParent();

        // An existing split-merge at this split is reused, so several child lots can branch at the
        // same PD.
        SplitMerge sm = sml.getSplitMergeForSplit(pd_split);

        if (sm == null) {
            // find a merge pd for this split

            sm = createNewSplitMerge(pdlist, pd_split);

            // add a new splitmerge
            sml.addSplitMerge(sm);
        }

        SplitMergeLot sml_new2 = new SplitMergeLot(sm, sml_new);
        sml_new2.setToNew(false);
        // The new lot starts without wafers, both on itself and in its PD list.
        sml_new2.setAllWafers(false);
        sml_new2.getPDList().setAllWafers(sml_new2.getLotname(), false);

        if (!sml_new2.setNewLotname(getAvailableLotnames(false)))
            return null;

        // With the join on the split PD, the child branch starts and ends at the same operation
        // until the join is moved.
        sml_new2.setJoinPD(sm.getSplitPD());

        // add the new cell to splitmerge
        sm.addSplitMergeLot(sml_new2);

        int idx_split = pdlist.indexOfPD(pd_split);
        int idx_merge = pdlist.indexOfPD(sm.getMergePD());
        // createNew all child-lotpd's + change all parent-lopd's from parent --> all
        for (int i = idx_split; i < idx_merge; i++) {

            // The parent PDs from the split up to but not including the merge get a lot PD for the
            // new child; for example, split 2 and merge 5 touch PDs 2, 3 and 4.
            PD pd = pdlist.getPD(i);

            LotPD l = new LotPD(sml_new2.getLotname());
            l.setToNew();
            pd.getLotPDList().addLotPD(l);

        }

        return sml_new2;
    }

    // ================================================================================================================
    public SplitMerge createSplitLot(PD splitPD, String lotName, int splitType) throws SplittingException {
        return createSplitLot(splitPD, lotName, splitType, null);
    }

    // ================================================================================================================
    public SplitMerge createSplitLot(PD splitPD, String lotName, int splitType, String lotDescription)
            throws SplittingException {

        // Refuses any split that checkMaySplit rejects, reuses or creates the split-merge at
        // splitPD, and leaves the choice of the new lot's wafers to setSplitTyp.
        if (!splitPD.checkMaySplit())
            throw new SplittingException("Child may only splitted at Splitoperation or when other PSM is closed.");

        SplitMergeList smList = splitPD.getParent().getListPSMs();
        PDList parentPDList = splitPD.getParent();

        SplitMerge sm = smList.getSplitMergeForSplit(splitPD);

        // In most cases we get a result - only if this is a new SplitMerge
        // again, we will get no result.
        if (sm == null) {
            sm = createNewSplitMerge(parentPDList, splitPD);
            smList.addSplitMerge(sm);
        }

        // The join is set to the split PD, so idxJoin equals idxSplit and the child PD list
        // receives exactly one PD, a copy of the split PD.
        SplitMergeLot smLot = new SplitMergeLot(lotName, lotDescription);
        smLot.setToNew(false);
        smLot.setJoinPD(splitPD);

        int idxSplit = parentPDList.indexOfPD(splitPD);
        int idxJoin = parentPDList.indexOfPD(smLot.getJoinPD());
        int idxMerge = parentPDList.indexOfPD(sm.getMergePD());

        PD childPD;
        LotPD childLotPD = null;
        PDList childPDList = smLot.getPDList();

        // create a new child PDList and create all child lot pds
        // while we are at it
        for (int i = idxSplit; i <= idxJoin; i++) {
            // The copy drops all lot PDs and recipe parameters and gets a single lot PD for the
            // new lot, holding no wafers.
            childPD = new PD(parentPDList.getPD(i));
            childPD.getLotPDList().removeAllLotPDElements();
            childLotPD = childPD.getLotPDList().addLotPD(lotName);
            childLotPD.setAllWafers(false);
            childPD.setToNew(false);
            childPD.setRecipeParameters(new ArrayList<>());
            childPDList.addPD(childPD);
        }

        // Only PD type and module are loaded here, not user data, before the master-data prefill.
        loadPDData(childPDList.getAllPDsWithoutRecursion());
        loadMasterData(childPDList, childPDList.getAllPDsWithoutRecursion());

        sm.addSplitMergeLot(smLot);

        // createNew all child-lotpd's + change all parent-lopd's from parent to
        // all
        for (int i = idxSplit; i < idxMerge; i++) {
            // Parent PDs from the split up to but excluding the merge get an entry for the child
            // lot; for example, split 4 and merge 7 give entries at PDs 4, 5 and 6.
            PD pd = parentPDList.getPD(i);

            LotPD l = new LotPD(lotName);
            l.setToNew();
            pd.getLotPDList().addLotPD(l);
        }

        // childLotPD is set only if the copy loop ran, that is, when the split PD was found in its
        // list; only then are wafers assigned.
        if (childLotPD != null) {
            setSplitTyp(sm, lotName, splitType);
        }
        return sm;
    }

    // ================================================================================================================
    public SplitMerge createSplitLot(PD splitPD, SplitMergeLot oldSMLot) throws SplittingException {

        // Recreates an existing child lot at splitPD. It does not call checkMaySplit, copies the
        // old lot's PD list instead of building a one-PD list, marks the lot new and carries the
        // old lot's wafers over. A null old lot is logged and gives null.
        if (oldSMLot == null) {
            LoggerFactory.getLogger(PDListMgr.class).warn("createSplitLot - smlot_old==null");
            return null;
        }

        String lotName = oldSMLot.getLotname();
        String lotDescription = oldSMLot.getLotDescription();
        PDList childPDList = oldSMLot.getPDList();
        // Read before anything changes; the loop below subtracts one from each entry to get the
        // slot index.
        WaferArray.MyWaferArray waferarray = oldSMLot.getWaferArray();

        SplitMergeList smList = splitPD.getParent().getListPSMs();
        PDList parentPDList = splitPD.getParent();

        SplitMerge sm = smList.getSplitMergeForSplit(splitPD);

        // In most cases we get a result - only if this is a new SplitMerge
        // again, we will get no result.
        if (sm == null) {
            sm = createNewSplitMerge(parentPDList, splitPD);
            smList.addSplitMerge(sm);
        }

        SplitMergeLot smLot = new SplitMergeLot(lotName, lotDescription);
        smLot.setToNew(true);
        smLot.setJoinPD(splitPD);

        smLot.setPDList(new PDList(childPDList));
        smLot.getPDList().setToNew(false, true);

        int idx_split = parentPDList.indexOfPD(splitPD);
        int idx_merge = parentPDList.indexOfPD(sm.getMergePD());

        sm.addSplitMergeLot(smLot);

        // Same parent lot-PD entries as the other createSplitLot: from the split up to but
        // excluding the merge.
        for (int i = idx_split; i < idx_merge; i++) {
            PD pd = parentPDList.getPD(i);

            LotPD l = new LotPD(lotName);
            l.setToNew();
            pd.getLotPDList().addLotPD(l);
        }

        // put the wafer in area
        String parent_lotname = oldSMLot.getParent().getParentLot().getLotname();
        // For each entry, sm.setWafer gets the old split-merge's parent lot name, the new lot and
        // the slot, and the wafer is also moved in the owning PD list between split and merge. For
        // example, entry 3 handles slot 2.
        for (int j = 0; j < waferarray.length; j++) {

            sm.setWafer(parent_lotname, lotName, waferarray.get(j) - 1);
            sm.getParent().getParent().moveWafer(lotName, waferarray.get(j) - 1, false, sm.getSplitPD(),
                    sm.getMergePD());
        }
        return sm;
    }

    // --------------------------------------------------------------------------------------------------
    private SplitMerge createNewSplitMerge(PDList pdlist, PD pd_split) throws SplittingException {

        // Throws when no merge candidate exists after the split.
        List<PD> vec = findPossibleMergePD(pdlist, pd_split);

        if (vec.isEmpty())
            throw new SplittingException("Merge-Operation not found, merging of lot not possible.");

        // Takes the last candidate, the latest position before the next split-merge begins.
        PD mergepd = vec.get(vec.size() - 1);

        // The parent lot is whatever lot PD sits at index 0 of the split PD, and that lot PD's
        // wafer array becomes the parent lot's wafers.
        LotPD lotPDZero = pd_split.getLotPD(0);

        SplitMerge sm = new SplitMerge(lotPDZero.getLotname(), pd_split, mergepd);
        sm.getParentLot().setWaferArray(lotPDZero.m_barrWafers);
        sm.setToNew(false);

        return sm;

    }

    // ================================================================================================================
    public void setSplitTyp(SplitMerge sm, String lotname_target, int iSplitTyp) {
        // set the splittyp
        int size = 25;
        // Works on a fixed 25 wafer slots, index 0 to 24. ODD takes the even indices 0, 2 … 24,
        // that is, the 1st, 3rd … 25th slot, 13 in all. EVEN takes the odd indices 1, 3 … 23, 12
        // in all. ALL takes all 25.
        if (iSplitTyp == SPLITTYPES.ODD) {
            for (int x = 0; x < size; x++) {
                if (x % 2 == 0) {
                    moveWafer2(sm, lotname_target, x);
                }
            }
        } else if (iSplitTyp == SPLITTYPES.EVEN) {
            for (int x = 1; x < size; x++) {
                // For x starting at 1, (x + 1) % 2 == 0 holds exactly for odd x; for example, x =
                // 1 passes and x = 2 does not.
                if ((x + 1) % 2 == 0) {
                    moveWafer2(sm, lotname_target, x);
                }
            }
        } else if (iSplitTyp == SPLITTYPES.ALL) {
            for (int x = 0; x < size; x++) {
                moveWafer2(sm, lotname_target, x);
            }

        }
    }

    // ================================================================================================================
    public int moveWafer(SplitMerge sm, String lotname_target, int iWaferIndex) {
        return moveWafer(sm, lotname_target, iWaferIndex, true);
    }

    // ================================================================================================================
    public int moveWafer(SplitMerge sm, String lotname_target, int iWaferIndex, boolean bWithSource) {
        // SplitMerge.moveWafer returns the lot the wafer came from. The move is repeated in the
        // owning PD list between split and merge only when that name is non-empty. Returns the
        // source lot's index in the split-merge.
        String lotname_source = sm.moveWafer(lotname_target, iWaferIndex);

        if (!Helper.isStrEmpty(lotname_source))
            sm.getParent().getParent().moveWafer(lotname_target, iWaferIndex, false, sm.getSplitPD(), sm.getMergePD());

        return sm.getIndexOfLot(lotname_source);
    }

    // ================================================================================================================
    public int moveWafer2(SplitMerge sm, String lotname_target, int iWaferIndex) {

        // Unlike moveWafer, the PD list is updated only when the target lot holds the wafer after
        // the move, and through setWafer instead of moveWafer.
        String lotname_source = sm.moveWafer(lotname_target, iWaferIndex);
        SplitMergeLot sml_target = sm.getSplitMergeLot(lotname_target);
        if (sml_target.isWafersAt(iWaferIndex)) {
            sm.getParent().getParent().setWafer(lotname_target, iWaferIndex, true, true);
        }
        return sm.getIndexOfLot(lotname_source);
    }

    // ================================================================================================================
    public Vector<PD> findPossibleMergePD(PDList pdlist, PD pd_split) {
        // Lists the PDs that can serve as merge for pd_split, up to the next split of another
        // split-merge. The scan starts after the latest PD used by the split-merge's lots, or
        // right after the split when there are no lots.
        Vector<PD> vec = new Vector<PD>();

        SplitMerge sm = pdlist.getListPSMs().getSplitMergeForSplit(pd_split);

        int idx_pd = -1;
        int idx_split_pd = pdlist.indexOfPD(pd_split);

        // With child lots the scan starts at the highest PD index the split-merge's lots use, so
        // the merge cannot come before any of them.
        if (sm != null)
            idx_pd = sm.getMaxPDIndexOfSMList();

        // No split-merge, or no lots yet: the scan starts from the split itself.
        if (sm == null || sm.getSplitMergeLotCount() == 0)
            idx_pd = idx_split_pd;

        if (idx_pd < 0)
            return vec;

        // A start on the split PD is moved one on, since the merge must follow the split.
        if (idx_pd == idx_split_pd)
            idx_pd++;

        for (int i = idx_pd; i < pdlist.getPDSize(); i++) {
            PD x = pdlist.getPD(i);

            // for next split check
            SplitMerge sm2 = pd_split.getParent().getListPSMs().getSplitMergeForSplit(x);
            // A split of another split-merge at the first scanned position is still offered and
            // ends the scan; further on, it ends the scan without being offered. For example,
            // split 2 with plain PDs 3 and 4 and a foreign split at 5 gives 3, 4; a foreign split
            // at 3 gives only 3.
            boolean nextSplit = (sm2 != null && sm2 != sm);
            boolean nextSM = (nextSplit && i != idx_pd);

            if (nextSM)
                break;

            vec.add(x);
            if (nextSplit)
                break;

        }

        return vec;
    }

    // ================================================================================================================
    public Vector<String[]> getPossiblePDsForInsertErfArea(SplitMergeLot erfarea_toinsertbefore) {
        // Returns the route operations strictly between the previous area's last PD and the given
        // area's first PD, as main PD and operation ID pairs. For example, a previous area ending
        // at route index 4 and this one starting at 9 give indices 5 to 8.
        int idx_erfareatochange = getErfAreas().indexOf(erfarea_toinsertbefore);

        SerializableOperList sol = getAllPDsForRoute();

        int idx_begin = 0;
        if (idx_erfareatochange > 0) {
            PDList pdlist = getErfAreas().getSplitMergeLot(idx_erfareatochange - 1).getPDList();
            PD pd = pdlist.getPD(pdlist.getPDSize() - 1);
            idx_begin = sol.indexOf(getErfAreas().getMainPD(), pd.getOperId()) + 1;
        }

        PDList pdlist = erfarea_toinsertbefore.getPDList();
        PD pd = pdlist.getPD(0);
        int idx_end = sol.indexOf(getErfAreas().getMainPD(), pd.getOperId());

        // create vector of string
        Vector<String[]> vecResult = new Vector<String[]>();

        for (int i = idx_begin; i < idx_end; i++) {
            vecResult.add(new String[]{sol.getOperation(i).mainPD, sol.getOperation(i).OperId});
        }

        return vecResult;
    }

    // ================================================================================================================
    public Vector<String[]> getPossiblePDsForErfArea(SplitMergeLot erfarea_tochange) {
        // Same start as for inserting, but the end is the first PD of the next area, or the route
        // end for the last area, so the area can grow up to its neighbours.
        int idx_erfareatochange = getErfAreas().indexOf(erfarea_tochange);

        SerializableOperList sol = getAllPDsForRoute();

        int idx_begin = 0;
        if (idx_erfareatochange > 0) {
            PDList pdlist = getErfAreas().getSplitMergeLot(idx_erfareatochange - 1).getPDList();
            PD pd = pdlist.getPD(pdlist.getPDSize() - 1);
            idx_begin = sol.indexOf(getErfAreas().getMainPD(), pd.getOperId()) + 1;
        }

        int idx_end = sol.size();
        // Checks the count first, so nothing is looked up past the last area.
        if (getErfAreas().getSplitMergeLotCount() > idx_erfareatochange + 1
                && getErfAreas().getSplitMergeLot(idx_erfareatochange + 1) != null) {
            PDList pdlist = getErfAreas().getSplitMergeLot(idx_erfareatochange + 1).getPDList();
            PD pd = pdlist.getPD(0);
            idx_end = sol.indexOf(getErfAreas().getMainPD(), pd.getOperId());
        }

        // create vector of string
        Vector<String[]> vecResult = new Vector<String[]>();

        for (int i = idx_begin; i < idx_end; i++) {
            vecResult.add(new String[]{sol.getOperation(i).mainPD, sol.getOperation(i).OperId});
        }

        return vecResult;
    }

    // ================================================================================================================
    public Vector<String[]> getPossiblePDsForAddErfArea() {

        // Offers every route operation after the last PD of the last area, or the whole route when
        // the area count is zero.
        SerializableOperList sol = getAllPDsForRoute();

        int idx_begin = 0;
        if (getErfAreas().getSplitMergeLotCount() > 0) {
            PDList pdlist = getErfAreas().getSplitMergeLot(getErfAreas().getSplitMergeLotCount() - 1).getPDList();
            PD pd = pdlist.getPD(pdlist.getPDSize() - 1);
            idx_begin = sol.indexOf(getErfAreas().getMainPD(), pd.getOperId()) + 1;
        }

        int idx_end = sol.size();

        // create vector of string
        Vector<String[]> vecResult = new Vector<String[]>();

        for (int i = idx_begin; i < idx_end; i++) {
            vecResult.add(new String[]{sol.getOperation(i).mainPD, sol.getOperation(i).OperId});
        }

        return vecResult;
    }

    // ================================================================================================================
    public Vector<PD> findPossibleSplitPD(PDList pdlist, PD pd_split) {
        // Lists the PDs that the split of an existing split-merge can be moved to. It walks
        // backwards from the split to the nearest merge PD, which is included, then forwards up to
        // the earliest join of the child lots. A PD that is not a split gives an empty list.
        Vector<PD> vec = new Vector<PD>();

        SplitMerge sm = pd_split.getParent().getListPSMs().getSplitMergeForSplit(pd_split);

        if (sm == null) // return empty list
            return vec;

        int idx_split_pd = pdlist.indexOfPD(pd_split);

        // the next split-pd may not to before the last index from list o
        // splitlots
        int idx_min_join_pd = pdlist.getPDSize();

        // When getChildLevel is above 0, index 0 is never offered, so the backward walk stops at
        // 1.
        boolean bIsChildbranch = pdlist.getChildLevel() > 0;
        // go backwards till first merge

        for (int k = idx_split_pd, k_end = bIsChildbranch ? 1 : 0; k >= k_end; ) {
            // The split PD itself is the first PD added; entries are inserted at the front, so the
            // result stays in list order.
            PD pd = pdlist.getPD(k--);
            vec.insertElementAt(pd, 0);

            // Setting k to -1 ends the loop after the merge PD has been added.
            if (pdlist.isMergePD(pd))
                k = -1;
        }

        // The forward part ends at the smallest join index among the lots. For example, a merge at
        // 1, split at 4, joins at 6 and 8 and merge at 9 give PDs 1 to 6.
        for (int i = 0; i < sm.getSplitMergeLotCount(); i++) {
            SplitMergeLot sml = sm.getSplitMergeLot(i);

            // join-pd of childlot
            int idx_join = pdlist.indexOfPD(sml.getJoinPD());

            if (idx_join < idx_min_join_pd)
                idx_min_join_pd = idx_join;
        }

        // A join that sits on the merge PD is pulled back by one, so the split cannot reach the
        // merge.
        if (idx_min_join_pd == pdlist.indexOfPD(sm.getMergePD()))
            idx_min_join_pd--;

        // goforward till last join
        for (int i = idx_split_pd + 1; i <= idx_min_join_pd;) {
            vec.add(pdlist.getPD(i++));
        }

        return vec;

    }

    // ================================================================================================================
    public Vector<PD> findPossibleJoinPD(SplitMergeLot sm_lot) {
        // Returns all PDs from the split through the merge, both included, of the list that owns
        // the lot's split-merge; the first entry is the split PD.
        Vector<PD> vec = new Vector<PD>();
        PDList pdlist = sm_lot.getParent().getParent().getParent();
        int idx_split = pdlist.indexOfPD(sm_lot.getParent().getSplitPD());
        int idx_merge = pdlist.indexOfPD(sm_lot.getParent().getMergePD());

        for (int i = idx_split; i <= idx_merge;) {
            vec.add(pdlist.getPD(i));
            i++;
        }

        return vec;
    }

    // ================================================================================================================
    public boolean removeSplitMergeLot(SplitMergeLot sml) throws SplittingException {
        // Undoes one child lot. Its wafers go back to the parent lot and its lot PDs in the parent
        // list are handed to mergeLotPDs; only then is it taken out of its split-merge.
        PDList parentpdlist = sml.getParent().getParent().getParent();
        int idx_split = parentpdlist.indexOfPD(sml.getParent().getSplitPD());
        int idx_join = parentpdlist.indexOfPD(sml.getJoinPD());
        int idx_merge = parentpdlist.indexOfPD(sml.getParent().getMergePD());

        String parentlot = sml.getParent().getParentLot().getLotname();

        // move all splitted wafer to parentlot
        boolean[] barr = sml.m_barrWafers;
        // Wafers are added both to the split-merge's parent lot and to the parent lot's entries at
        // every PD from the split through the join.
        sml.getParent().getParentLot().addWafer(barr);
        for (int i = idx_split; i < idx_join + 1; i++) {
            parentpdlist.getPD(i).getLotPDList().addWafer(barr, parentlot);
        }

        // move all lotpd's to parentlot till last merge
        for (int i = idx_join; i <= idx_merge; i++) {
            // From the join through the merge, both included, mergeLotPDs is called with the child
            // and parent lot names.
            parentpdlist.getPD(i).getLotPDList().mergeLotPDs(sml.getLotname(), parentlot);
        }

        // delete the lot
        if (sml.getParent() == null)
            throw new SplittingException(
                    "Operation not allowed : This Lot was not created here, you cannot undo that split.");

        return sml.getParent().removeSplitMergeLot(sml);
    }

    // ================================================================================================================
    public boolean removeSplitMerge(SplitMerge sm) throws SplittingException {

        // Removes lots from the end, so the indices still to be read stay valid.
        boolean b = false;

        for (int j = sm.getSplitMergeLotCount() - 1; j >= 0; j--) {
            b = removeSplitMergeLot(sm.getSplitMergeLot(j));
        }

        // The split-merge leaves its list only once no lot is left. The result is that of the last
        // removal, the lot at index 0, or false when there were no lots.
        if (sm.getSplitMergeLotCount() == 0)
            sm.getParent().removeSplitMerge(sm);

        return b;
    }

    // ================================================================================================================
    public void moveMergePD(SplitMerge sm, PD new_merge_pd) {
        // Moving the merge later gives each child lot a lot PD, with the wafers it holds, at every
        // PD from the old merge up to but excluding the new one. Moving it earlier calls
        // mergeLotPDs with the parent lot name from the new merge through the old one. For
        // example, old 5 and new 8 touch PDs 5, 6 and 7.
        PD old_mergepd = sm.getMergePD();
        sm.setMergePD(new_merge_pd);

        String parentlotname = sm.getParentLot().getLotname();
        PDList pdlist = old_mergepd.getParent();
        int idx_mergeold = pdlist.indexOfPD(old_mergepd);
        int idx_mergenew = pdlist.indexOfPD(new_merge_pd);

        if (idx_mergeold < idx_mergenew) {
            // goforward
            for (int i = idx_mergeold; i < idx_mergenew; i++) {
                for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
                    // Lots that already have a lot PD at this PD are left untouched.
                    if (pdlist.getPD(i).getLotPDList().getLotPD(sm.getSplitMergeLot(j).getLotname()) == null) {
                        LotPD lot = new LotPD(sm.getSplitMergeLot(j).getLotname());
                        lot.setToNew();

                        pdlist.getPD(i).getLotPDList().addLotPD(lot);
                        for (int k = 0; k < sm.getSplitMergeLot(j).getWaferArrayLength(); k++) {

                            if (sm.getSplitMergeLot(j).isWafersAt(k)) {
                                pdlist.getPD(i).getLotPDList().moveWafer(lot.getLotname(), k);
                            }
                        }
                    }
                }
            }
        }

        // if(idx_mergenew==idx_mergeold) nothing to do
        if (idx_mergenew < idx_mergeold) {
            // goback
            for (int i = idx_mergenew; i <= idx_mergeold; i++) {
                pdlist.getPD(i).getLotPDList().mergeLotPDs(parentlotname);
            }
        }

    }

    // ================================================================================================================
    public void moveJoinPD(SplitMergeLot sm_lot, PD new_join_pd) {
        // Moving the join later removes the lot's lot PD from each PD between the old join and the
        // new one, the new one excluded. Moving it earlier adds a lot PD, if missing, from the new
        // join up to the old one excluded. The join reference is updated in every case.
        PDList pdlist = new_join_pd.getParent();

        int idx_joinold = pdlist.indexOfPD(sm_lot.getJoinPD());
        int idx_joinnew = pdlist.indexOfPD(new_join_pd);

        if (idx_joinold < idx_joinnew) {
            // goforward
            int x = idx_joinold;
            for (int i = x; i < idx_joinnew; i++) {
                pdlist.getPD(i).getLotPDList().removeLotPD(sm_lot.getLotname());
            }
        }

        // if(idx_joinold==idx_joinnew) nothing to do
        if (idx_joinnew < idx_joinold) {
            // goback
            for (int i = idx_joinnew; i < idx_joinold; i++) {

                if (pdlist.getPD(i).getLotPDList().getLotPD(sm_lot.getLotname()) == null) {
                    LotPD lot = new LotPD(sm_lot.getLotname(), sm_lot);
                    lot.setToNew();
                    pdlist.getPD(i).getLotPDList().addLotPD(lot);
                }
            }

        }

        sm_lot.setJoinPD(new_join_pd);

    }

    // ================================================================================================================
    public void moveSplitPD(SplitMerge sm, PD new_split_pd) {
        // Indices come from the list that owns the new split PD; an unchanged position returns
        // before anything is touched.
        PDList pdlist = new_split_pd.getParent();
        int idx_splitNew = pdlist.indexOfPD(new_split_pd);
        int idx_splitOld = pdlist.indexOfPD(sm.getSplitPD());

        if (idx_splitNew == idx_splitOld)
            return;

        boolean movedBack = idx_splitNew < idx_splitOld;
        if (movedBack) {
            // split moved back: the parent loses the child wafers at the passed operations
            adjustLotPDs(sm, pdlist, idx_splitNew, idx_splitOld, false);

        } else {
            // split moved forward: the parent gets the child wafers back at the passed operations
            adjustLotPDs(sm, pdlist, idx_splitOld, idx_splitNew, true);
        }
        sm.setSplitPD(new_split_pd);
    }

    // --------------------------------------------------------------------------------------------------
    private void adjustLotPDs(SplitMergeLotList origSplitLots, PDList pdlist, int idx_splitNew, int idx_splitOld,
            boolean setWafer) {
        // Works on the half-open range [from, to) of the PD list. At each PD the lot PD at index 0
        // is taken as the parent. Every wafer slot held by a lot PD at the first PD of any child
        // lot is set to setWafer on it. For example, a child holding slots 2 and 5 sets those two
        // slots at every PD in the range.
        LotPDList lpdlBefore = null;
        for (int i = idx_splitNew; i < idx_splitOld; i++) {
            PD newJumpedPD = pdlist.getPD(i);
            lpdlBefore = newJumpedPD.getLotPDList();
            LotPD parentLpd = lpdlBefore.getLotPD(0); // 0=parent
            SplitMergeLotList.SplitMergeLotEnumeration smlElems = origSplitLots.elementsSplitMergeLot();
            while (smlElems.hasMoreElements()) {
                SplitMergeLot oneSplitLot = smlElems.nextElement();
                LotPDList lpdlOrigChilds = oneSplitLot.getPDList().getPD(0).getLotPDList();
                LotPDList.LotPDListEnumeration lpdlOrigSplitEnum = lpdlOrigChilds.elements();
                while (lpdlOrigSplitEnum.hasMoreElements()) {
                    LotPD act = lpdlOrigSplitEnum.nextElement();
                    for (int j = 0; j < act.m_barrWafers.length; j++) {
                        if (act.m_barrWafers[j])
                            parentLpd.setWafer(j, setWafer);
                    }
                }
            }
        }
    }

    // ================================================================================================================
    public boolean mayChangeErfArea() {
        // True once the parent area has operations; maySetErfArea is its exact opposite, and both
        // create the area list if needed.
        boolean b = getErfAreas().getSplitMergeLot(0).getPDList().getPDSize() > 0;
        return b;
    }

    // ================================================================================================================
    public boolean maySetErfArea() {
        boolean b = getErfAreas().getSplitMergeLot(0).getPDList().getPDSize() == 0;
        return b;
    }

    // ================================================================================================================
    public boolean mayAtPDProcessedNonStd(PD pd) {
        // Reads the field directly, so the area list must exist; true for PDs outside the areas'
        // main flow.
        return !smllErfAreas.isPDAtMainFlow(pd);
    }

    // ================================================================================================================
    public static boolean mayPDBeAutoseparated(PD pd) {

        // Null, main-flow and non-process PDs are never auto-separated. The first AutomationType
        // user-data entry decides: separation is allowed only if none of its split values is in
        // the don't-separate list, and without such an entry the answer is true. For example,
        // values X and Y, with Y in the list, give false.
        if (pd == null) {
            return false;
        }

        if (pd.isAtMainFlow()) {
            return false;
        }

        if (!pd.isPDTypeProcess()) {
            return false;
        }

        List<PDUserData> udata = pd.getUdata();
        if (udata != null) {
            for (PDUserData userData : udata) {
                if ("AutomationType".equals(userData.getName())) {
                    // Copied into a new list so that retainAll leaves the PD's user data
                    // unchanged.
                    Collection<String> splittedUdataValues = new ArrayList<String>(userData.getSplittedValues());
                    splittedUdataValues.retainAll(EFSAConstants.PD_UDATA_AUTOMATION_TYPE_DONT_SEPARATE_LIST);
                    return splittedUdataValues.isEmpty();

                }
            }
        }

        // in other case return true = may be separated
        return true;
    }

    // ================================================================================================================
    public boolean isPdRestrictedToStdProc(PD pd) {

        // Matches a VersionedID built from the PD name against the set from main data; a null PD
        // or a null set gives false.
        if (pd == null) {
            return false;
        }

        Set<VersionedID> stdProcOnlyPDs = service.getMainDataMgr().getStdProcRestrictedPds();

        return stdProcOnlyPDs != null && stdProcOnlyPDs.contains(new VersionedID(pd.getNamePD()));
    }

    // ================================================================================================================
    public Vector<PD> getPossibleMergePds(SplitMerge sm) {
        // Candidates come from the PD list that owns the split-merge.
        Vector<PD> vecPD = findPossibleMergePD(sm.getParent().getParent(), sm.getSplitPD());
        return vecPD;
    }

    // ================================================================================================================
    public boolean existsInMainPD(PD pd) {
        return service.getMainDataMgr().hasOperation(pd.getNameMainPD(), pd.getNamePD());
    }

    // ================================================================================================================
    public boolean mayChangePDMeasurement(PD pd) {
        boolean b = pd.isPDTypeMeasurement();
        return b;
    }

    // ================================================================================================================
    public Vector<PD> getAllSamplePDs() {
        // Collects the sample PDs of every top-level area, skipping null areas and null results;
        // an empty area list gives an empty vector.
        Vector<PD> allSamplePDs = new Vector<PD>();

        if (getErfAreas() == null)
            return null;
        if (smllErfAreas.isEmpty())
            return allSamplePDs;

        SplitMergeLotList.SplitMergeLotEnumeration erfAreasAsSMLE = getErfAreas().elementsSplitMergeLot();
        while (erfAreasAsSMLE.hasMoreElements()) {
            SplitMergeLot element = erfAreasAsSMLE.nextElement();
            if (element == null)
                continue;

            Collection<PD> pdsFromSplitMergLot = element.getAllSamplePDs();
            if (pdsFromSplitMergLot != null)
                allSamplePDs.addAll(pdsFromSplitMergLot);
        }

        return allSamplePDs;
    }

    /**
     * Concatenates getAllPDs of each top-level area's PD list, skipping null areas;
     * loadPDMetadata() works on this list.
     */
    public Vector<PD> getAllPDs() {
        Vector<PD> vec = new Vector<PD>();

        if (getErfAreas() == null)
            return vec;
        if (smllErfAreas.isEmpty())
            return vec;

        SplitMergeLotList.SplitMergeLotEnumeration erfAreasAsSMLE = getErfAreas().elementsSplitMergeLot();
        while (erfAreasAsSMLE.hasMoreElements()) {
            SplitMergeLot element = erfAreasAsSMLE.nextElement();
            if (element == null)
                continue;

            Collection<PD> pdsFromSplitMergLot = element.getPDList().getAllPDs();
            if (pdsFromSplitMergLot != null)
                vec.addAll(pdsFromSplitMergLot);
        }

        return vec;
    }

    /**
     * Maps lot name to PD list for every lot that elementsSplitMergeLotAll enumerates; when two
     * lots share a name, the later one replaces the earlier in the table.
     */
    @Deprecated
    public Hashtable<String, PDList> getAllSplitPDList() {
        Hashtable<String, PDList> res = new Hashtable<String, PDList>();

        if (getErfAreas() == null)
            return res;

        if (smllErfAreas.isEmpty())
            return res;

        SplitMergeLotList.SplitMergeLotEnumeration allSML_Enum = getErfAreas().elementsSplitMergeLotAll();
        while (allSML_Enum.hasMoreElements()) {
            SplitMergeLot sml = allSML_Enum.nextElement();
            if (sml == null)
                continue;
            PDList pdlist = sml.getPDList();

            res.put(sml.getLotname(), pdlist);
        }

        return res;
    }

    /**
     * Returns the PD list of the first lot with this name in the same enumeration, or null for an
     * empty name, no areas or no match.
     */
    public PDList getSplitPDList(String lotname) {

        if (Helper.isStrEmpty(lotname))
            return null;

        if (getErfAreas() == null)
            return null;

        if (smllErfAreas.isEmpty())
            return null;

        SplitMergeLotList.SplitMergeLotEnumeration allSML_Enum = getErfAreas().elementsSplitMergeLotAll();
        while (allSML_Enum.hasMoreElements()) {
            SplitMergeLot sml = allSML_Enum.nextElement();
            if (sml == null)
                continue;
            PDList pdlist = sml.getPDList();

            if (lotname.equals(sml.getLotname()))
                return pdlist;
        }

        return null;
    }

    public long getNextErfInternPDID() throws Exception {
        // Next ID from the database ID provider; any error reaches the caller.
        return ErfSqlDataMgr.getInstance().getDBSpecErfIDprovider().getNextErfInternPDID();
    }

    public long getNextErfInternPDListID() throws Exception {
        return ErfSqlDataMgr.getInstance().getDBSpecErfIDprovider().getNextErfInternPDListID();
    }

    /**
     * PD-list IDs are assigned before PD IDs, so a failure in the first step leaves the PDs
     * without new IDs.
     */
    public void ensureErfInternIDs() throws Exception {
        ensureErfInternPDListID();
        ensureErfInternPDID();
    }

    protected void ensureErfInternPDListID() throws Exception {
        if (getErfAreas() == null)
            return;

        if (smllErfAreas.isEmpty())
            return;

        SplitMergeLotList.SplitMergeLotEnumeration erfAreasAsSMLE = getErfAreas().elementsSplitMergeLot();
        while (erfAreasAsSMLE.hasMoreElements()) {
            SplitMergeLot element = erfAreasAsSMLE.nextElement();
            if (element == null)
                continue;

            ensureErfInternPDList4SML(element);
        }
    }

    /**
     * Gives a PD list with a negative ID a new one, then recurses into every child lot of every
     * split-merge, so nested branches at any depth are covered.
     */
    private void ensureErfInternPDList4SML(SplitMergeLot element) throws Exception {
        PDList actPDList = element.getPDList();
        if (actPDList.getErfInternID() < 0)
            actPDList.setErfInternID(getNextErfInternPDListID());

        // now the sub level
        SplitMergeList sml = actPDList.getListPSMs();
        for (SplitMerge sm : sml) {
            if (sm == null)
                continue;

            for (SplitMergeLot innerSML : sm) {
                ensureErfInternPDList4SML(innerSML);
            }
        }
    }

    /**
     * -1 marks an ID as unassigned, so ensureErfInternPDID gives these PDs new IDs on its next
     * run.
     */
    public void resetErfInternPDID(List<PD> myPDs) {
        for (PD elem : myPDs) {
            elem.setErfinternID(-1);
        }
    }

    /**
     * Finds child-branch PDs that share an assigned intern ID with another one by comparing each
     * pair of distinct PDs; PDs with ID -1 are never reported. For example, A, B and C with IDs 7,
     * 7 and 9: A adds B, B is then found in the result and skipped, and C matches nothing, so only
     * B is returned.
     */
    public Vector<PD> getDblErfIntPDIDsOfSplits() {
        Vector<PD> res = new Vector<PD>();

        List<PD> leftList = getAllSubroutePDs();
        // Both loops walk the same list; a PD is not compared with itself, by reference.
        List<PD> rightList = leftList;
        // Now we check for double ids.
        // set first list
        for (PD leftPD : leftList) {

            if (res.contains(leftPD))
                continue;

            for (PD rightPD : rightList) {
                if (leftPD == rightPD)
                    continue;
                if (leftPD.getErfinternID() == -1)
                    continue;
                if (leftPD.getErfinternID() != rightPD.getErfinternID())
                    continue;

                res.add(rightPD);
            }
        }

        return res;
    }

    /**
     * Drops only the entry under the default parent lot name, keeping the PDs of every other lot.
     */
    protected List<PD> getAllSubroutePDs() {
        List<PD> allSplitPDs = new Vector<PD>();
        Hashtable<String, PDList> allSplitPDLists = getAllSplitPDList();
        allSplitPDLists.remove(getDefaultParentLotName());

        Enumeration<PDList> leftEnum = allSplitPDLists.elements();
        while (leftEnum.hasMoreElements()) {
            allSplitPDs.addAll(leftEnum.nextElement().getAllPDs());
        }

        return allSplitPDs;
    }

    /**
     * Gives a fresh ID to each PD with a negative ID that getAllPDs reports for a top-level area's
     * PD list; PDs that already have an ID keep it.
     */
    protected void ensureErfInternPDID() throws Exception {
        if (getErfAreas() == null)
            return;

        if (smllErfAreas.isEmpty())
            return;

        SplitMergeLotList.SplitMergeLotEnumeration erfAreasAsSMLE = getErfAreas().elementsSplitMergeLot();
        while (erfAreasAsSMLE.hasMoreElements()) {
            SplitMergeLot element = erfAreasAsSMLE.nextElement();
            if (element == null)
                continue;

            Iterable<PD> pdVec = element.getPDList().getAllPDs();

            for (PD pd : pdVec) {
                if (pd == null)
                    continue;

                if (pd.getErfinternID() >= 0)
                    continue;

                pd.setErfinternID(getNextErfInternPDID());

            }

        }

    }

    /**
     * Returns "1" or "0" as a string; null, empty, or perSpec in any case gives "0" without a
     * database query.
     */
    public String isLogicalRecipeExistsInSiview(String logicalRecipe) throws RemoteException {

        String isExists = "0";

        if (logicalRecipe == null || logicalRecipe.isEmpty()) {
            return isExists;
        }

        if (logicalRecipe.equalsIgnoreCase("perSpec")) {
            return isExists;
        }

        isExists = ErfSqlDataMgr.getInstance().getDBMDSMain().existLogicalRecipe(logicalRecipe) ? "1" : "0";

        return isExists;

    }

    /**
     * Same string convention; a recipe counts as present for this tool only when the returned
     * properties contain a RECIPE_ID key.
     */
    public String isMachineRecipeToolIdsExistsInSiview(String machineRecipe, String toolId) throws RemoteException {

        String isExists = "0";

        if (machineRecipe == null || machineRecipe.isEmpty()) {
            return isExists;
        }

        if (machineRecipe.equalsIgnoreCase("perSpec")) {
            return isExists;
        }

        Properties prop = ErfSqlDataMgr.getInstance().getDBMDSMain().getMachineRecipeByMREqp(machineRecipe, toolId);
        isExists = (prop != null && prop.containsKey("RECIPE_ID")) ? "1" : "0";

        return isExists;
    }

    public Object generateLogicalRecipe(SplitMergeLotList.SplitMergeLotEnumeration enu) {

        return null;

    }

    // ----------------------------------------------------------------------------------------------------
    public PDListMgr clientGenerateLogicalRecipes(String erfSpecId) throws RemoteException {

        // Sends this manager and the spec ID through the server interface and returns the manager
        // the server returns, which need not be this instance.
        return service.getServerInterface().generateLogicalRecipe(this, erfSpecId);

    }

    // ================================================================================================================
    public PDListMgr srvGenerateLogicalRecipes(SrvRecipeSpecService recipeService, String erfSpecId) {

        // Concatenates the error text that each top-level area's PD list returns, passing the
        // area's lot name along, appends it to errStr and returns this instance.
        String errString = "";
        SplitMergeLotList.SplitMergeLotEnumeration enu;

        for (enu = getErfAreas().elementsSplitMergeLot(); enu.hasMoreElements();) {
            SplitMergeLot sml = enu.nextElement();

            errString += sml.getPDList().generateLogicalRecipes(recipeService, erfSpecId, sml.getLotname());
        }

        errStr += errString;

        return this;
    }

    // ----------------------------------------------------------------------------------------------------
    /**
     * Checks the erf-wafer-setting of all erf-areas.
     * 
     * @return the PDs reported by the check
     */
    public List<PD> checkErfWaferSetting() throws SplittingException {

        // Starts the check at level 0 with the default parent lot name; the area list must exist.
        String defaultParentLotname = getDefaultParentLotname();

        int level = 0;

        return smllErfAreas.checkErfWaferSetting(defaultParentLotname, level);
    }

    // ================================================================================================================
    public String getDefaultParentLotname() {
        // Falls back to "00" only when the service is null; unlike getDefaultParentLotName, it
        // reads the config manager without checking it for null.
        String parentlotname = "00";
        if (service != null)
            parentlotname = service.getConfigManager().getDefaultParentLotName();
        return parentlotname;
    }

    // ================================================================================================================
    public void clearErrString() {
        errStr = "";
    }

    // ================================================================================================================
    public String getErrString() {
        return errStr;
    }

    // ================================================================================================================
    public void resetMainPDSVName() {
        // Applied to each top-level area; the area list must exist.
        SplitMergeLotList.SplitMergeLotEnumeration enu;
        for (enu = smllErfAreas.elementsSplitMergeLot(); enu.hasMoreElements();) {
            SplitMergeLot sml = enu.nextElement();

            sml.resetMainPDSVName();
        }
        return;
    }

    // ================================================================================================================
    public void insertAllPDsFromMain(SplitMergeLot smLot) throws SplittingException {
        // Remove old child operations

        SplitMerge sm = smLot.getParent();
        // Replaces the child lot's operations with fresh copies of the parent's operations from
        // the split on. The last child PD's lot PDs are saved first, then grandchild split-merges
        // and all child PDs are removed. Each copy gets the saved lot-PD list with sampling reset
        // and empty recipe parameters.
        PDList pdList = sm.getParent().getParent();
        int idxSplit = pdList.indexOfPD(smLot.getParent().getSplitPD());
        int idxJoin = pdList.indexOfPD(smLot.getJoinPD());
        // With the join on the split PD, one operation is copied; otherwise copying stops before
        // the join. For example, split 3 and join 3 copy PD 3, while split 3 and join 6 copy PDs
        // 3, 4 and 5.
        int idxLast = (idxSplit == idxJoin) ? idxJoin + 1 : idxJoin;

        PD prevPD;
        PDList pdListChild = smLot.getPDList();
        // Must run before the removals below and needs a non-empty child list.
        prevPD = pdListChild.getPD(pdListChild.getPDSize() - 1);
        LotPDList lotPDList = prevPD.getLotPDList();

        SplitMergeList grandChild = pdListChild.getListPSMs();
        // Backwards, so removals do not shift indices still to be read.
        for (int i = grandChild.getSplitMergeCount() - 1; i >= 0; i--) {
            removeSplitMerge(grandChild.getSplitMerge(i));
        }

        for (PD pd : pdListChild.getAllPDs()) {
            pdListChild.removePD(pd);
        }

        // Create new child operations
        for (int i = idxSplit; i < idxLast; i++) {
            PD pdChild;
            pdChild = new PD(pdList.getPD(i));
            pdChild.setLotPDList(new LotPDList(lotPDList));
            pdChild.getLotPDList().initAllWaferSamplingArray();
            pdChild.setToNew(false);
            pdChild.setRecipeParameters(new ArrayList<>());

            pdListChild.appendPD(pdChild);
        }

        // Loads PD data and user data, then master data, for the copied PDs.
        loadPDMetadata(pdListChild.getAllPDsWithoutRecursion());
        loadMasterData(pdListChild, pdListChild.getAllPDsWithoutRecursion());

    }

    // ================================================================================================================
    public SerializableOperList getAllPDsForRoute() {
        // Operations of the areas' main PD from the main data manager; needs the service.
        return service.getMainDataMgr().getOps(getErfAreas().getMainPD());
    }

    /**
     * Lists every lot name the area list enumerates, duplicates included, in enumeration order;
     * empty when there are no areas.
     */
    public List<String> getUsedSplitLotnames() {
        List<String> res = new ArrayList<String>();

        if (getErfAreas() == null)
            return res;

        if (smllErfAreas.isEmpty())
            return res;

        SplitMergeLotList.SplitMergeLotEnumeration allSML_Enum = getErfAreas().elementsSplitMergeLotAll();
        while (allSML_Enum.hasMoreElements()) {
            SplitMergeLot sml = allSML_Enum.nextElement();
            if (sml == null)
                continue;
            res.add(sml.getLotname());
        }

        return res;
    }

    // --------------------------------------------------------------------------------------------------
    public void loadPDMetadata() {
        // Reloads metadata for every PD that getAllPDs returns.
        loadPDMetadata(getAllPDs());
    }

    // --------------------------------------------------------------------------------------------------
    private void loadPDMetadata(List<PD> pds) {
        // Type and module first, then user data in one server call.
        loadPDData(pds);
        loadPDUserData(pds);
    }

    // --------------------------------------------------------------------------------------------------
    private void loadPDData(List<PD> pds) {
        // PDs for which main data has no entry keep their current type and module.
        for (PD pd : pds) {
            SerFVPD pdData = service.getMainDataMgr().getPDData(pd.getNameMainPD(), pd.getNamePD());
            if (pdData == null) {
                continue;
            }
            pd.setPdType(pdData.getPDType());
            pd.setModule(pdData.getModule());
        }
    }

    // --------------------------------------------------------------------------------------------------
    private void loadPDUserData(List<PD> pds) {

        // Requests the user data of all PDs in one batch, by PD name. On a RemoteException the map
        // stays empty, so every PD's user data is then set to null; a PD whose name is missing
        // from the answer also gets null.
        List<String> pdIDsToUpdate = new ArrayList<String>();

        for (PD pd : pds) {
            pdIDsToUpdate.add(pd.getNamePD());
        }
        // An empty PD list makes no server call.
        if (pdIDsToUpdate.isEmpty()) {
            return;
        }

        Map<String, List<PDUserData>> udataList = new HashMap<String, List<PDUserData>>();
        try {
            udataList.putAll(service.getServerInterface().getPDUserData(pdIDsToUpdate));
        } catch (RemoteException e) {
            LoggerFactory.getLogger(PDListMgr.class).warn("Could not load PD UDATA: {}", pds, e);
        }

        for (PD pd : pds) {
            pd.setUdata(udataList.get(pd.getNamePD()));
        }
    }

    // --------------------------------------------------------------------------------------------------
    /**
     * Prefills the master data of the given PDs from all enabled master-data services.
     *
     * @param pdList PDList in which the new PDs are contained
     * @param pdsToUpdate list of new PDs
     */
    private void loadMasterData(PDList pdList, List<PD> pdsToUpdate) {
        // Without a service nothing is loaded. Each enabled master-data service is asked in turn,
        // and a RemoteException from one is logged while the rest still run.
        if (service == null) {
            return;
        }

        ErfMasterDataServiceLoader loader = new ErfMasterDataServiceLoader();
        for (ErfMasterDataService masterDataService : loader
                .getMasterDataServices(service.getConfigManager().getEnabledMasterDataServices())) {
            try {
                masterDataService.prefill(service, pdList, pdsToUpdate, getErfAreas().getMainPD());
            } catch (RemoteException e) {
                LoggerFactory.getLogger(PDListMgr.class).warn("Could not load PD master data: {}", pdsToUpdate, e);
            }
        }

    }

    // --------------------------------------------------------------------------------------------------

    public boolean isEnableRecipeCheckInXML() {
        return enableRecipeCheckInXML;
    }

    public void setEnableRecipeCheckInXML(boolean enableRecipeCheckInXML) {
        this.enableRecipeCheckInXML = enableRecipeCheckInXML;
    }

}
