/*
 * Static queries and text renderings over an ERF spec's split-merge tree. Each SplitMergeLot's
 * PDList holds PDs and split-merges, and each SplitMerge iterates over its lots; the PDListMgr's
 * erf areas are the top lots. allPSMs walks this tree recursively, and many collectors build on it
 * or on getAllPDsWithoutRecursion to gather split-merges, branches or PDs at chosen depths. The
 * process-flow and split-PD lookups climb back up, four getParent calls per level, until the child
 * level is 1 or less. Nothing is cached: every call rebuilds its lists from the live structure.
 */
package com.jalderia.erfsa.util;

import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.splitting.WaferArray;
import com.jalderia.erfsa.serializables.erfspec.SerializableDetails;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.serializables.erfspec.SerializableShipping;
import com.jalderia.erfsa.serializables.erfspec.SerializableShippings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

import org.apache.commons.lang.StringUtils;

public final class ModelHelper {

    private ModelHelper() {
        // final helper class
    }

    /**
     * Each call lists the lot's own split-merges before those nested under them, then recurses
     * into every lot of each one. E.g. an area holding S1 (lots A, B) and S2, where A holds S3,
     * gives [S1, S2, S3]. Only split-merges are returned, never lots.
     */
    public static List<SplitMerge> allPSMs(SplitMergeLot branch) {
        List<SplitMerge> result = new ArrayList<SplitMerge>();
        SplitMergeList listPSMs = branch.getPDList().getListPSMs();
        List<SplitMerge> splitMergeList = Helper.toList(listPSMs.iterator());
        result.addAll(splitMergeList);
        for (SplitMerge splitMerge : splitMergeList) {
            for (SplitMergeLot splitMergeLot : splitMerge) {
                result.addAll(allPSMs(splitMergeLot));
            }
        }
        return result;
    }

    /**
     * 
     * @param erfSpec
     * @return the list of split merges. (Flat list excluding branches).
     */
    public static List<SplitMerge> allMainFlowSplits(SerializableErfSpec erfSpec) {
        // Takes only the split-merges directly in each erf area's PDList; nested ones inside
        // branches are left out, unlike allSplitMerges.
        List<SplitMerge> result = new ArrayList<SplitMerge>();
        List<SplitMergeLot> erfAreas = erfSpec.getPDListMgr().getErfAreas();
        for (SplitMergeLot erfArea : erfAreas) {
            SplitMergeList listPSMs = erfArea.getPDList().getListPSMs();
            List<SplitMerge> splitMergeList = Helper.toList(listPSMs.iterator());
            result.addAll(splitMergeList);
        }
        return result;
    }
    
    /**
     * lists only branch PDs without join
     * @param erfSpec
     * @return the list of the branch PDS. (Flat list excluding branches).
     */
    public static List<PD> allSubroutePDs(SerializableErfSpec erfSpec) {
        List<PD> result = new ArrayList<PD>();
        List<SplitMergeLot> erfAreas = erfSpec.getPDListMgr().getErfAreas();
        // Gathers every split-merge at any depth first, so each nested branch lot is visited once
        // below and contributes only its own PDs; PDs of the erf areas themselves are not
        // included.
        List<SplitMerge> smList = new ArrayList<SplitMerge>();
        for (SplitMergeLot splitMergeLot : erfAreas) {
            smList.addAll(allPSMs(splitMergeLot));
        }
        for (SplitMerge splitMerge : smList) {
            for (SplitMergeLot splitMergeLot : splitMerge) {
                result.addAll(splitMergeLot.getPDList().getAllPDsWithoutRecursion());
            }
        }
        return result;
    }

    /**
     * lists only branch PDs without join
     * @param erfSpec
     * @return the list of the branch PDS. (Flat list excluding branches).
     */
    public static List<PD> allNonStdSubroutePDs(SerializableErfSpec erfSpec) {
        List<PD> result = new ArrayList<PD>();
        List<SplitMergeLot> erfAreas = erfSpec.getPDListMgr().getErfAreas();
        List<SplitMerge> smList = new ArrayList<SplitMerge>();
        for (SplitMergeLot splitMergeLot : erfAreas) {
            smList.addAll(allPSMs(splitMergeLot));
        }
        for (SplitMerge splitMerge : smList) {
            for (SplitMergeLot splitMergeLot : splitMerge) {
                Vector<PD> pds = splitMergeLot.getPDList().getAllPDsWithoutRecursion();
                for (PD pd : pds) {
                    // Same walk as allSubroutePDs, keeping the PDs whose isProcessedStandard is
                    // false; allStdSubroutePDs keeps the rest, so together the two hold the same
                    // PDs in the same relative order.
                    if (!pd.isProcessedStandard()) {
                        result.add(pd);
                    }
                }
            }
        }
        return result;
    }

    /**
     * lists only branch PDs without join
     * @param erfSpec
     * @return the list of the branch PDS. (Flat list excluding branches).
     */
    public static List<PD> allStdSubroutePDs(SerializableErfSpec erfSpec) {
        List<PD> result = new ArrayList<PD>();
        List<SplitMergeLot> erfAreas = erfSpec.getPDListMgr().getErfAreas();
        List<SplitMerge> smList = new ArrayList<SplitMerge>();
        for (SplitMergeLot splitMergeLot : erfAreas) {
            smList.addAll(allPSMs(splitMergeLot));
        }
        for (SplitMerge splitMerge : smList) {
            for (SplitMergeLot splitMergeLot : splitMerge) {
                Vector<PD> pds = splitMergeLot.getPDList().getAllPDsWithoutRecursion();
                for (PD pd : pds) {
                    // Complement of the filter in allNonStdSubroutePDs.
                    if (pd.isProcessedStandard()) {
                        result.add(pd);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * 
     * @param erfSpec
     * @return the list of the main flow PDS (Flat list with branch and join PDs). Except splitmerge PDs.
     */
    public static List<PD> allMainFlowPDs(SerializableErfSpec erfSpec) {
        List<PD> result = new ArrayList<PD>();
        List<SplitMergeLot> erfAreas = erfSpec.getPDListMgr().getErfAreas();
        for (SplitMergeLot erfArea : erfAreas) {
            // Only PDs held directly by each erf area, area by area; PDs inside branches are not
            // added.
            result.addAll(erfArea.getPDList().getAllPDsWithoutRecursion());
        }
        return result;
    }

    public static List<PD> allMainFlowSamplingPDs(SerializableErfSpec erfSpec) {
        List<PD> allMainFlowPDs = allMainFlowPDs(erfSpec);
        List<PD> result = new ArrayList<PD>();
        for (PD mainFlowPD : allMainFlowPDs) {
            if (mainFlowPD.isSampling()) {
                result.add(mainFlowPD);
            }
        }
        return result;
    }
    /**
     *
     * @param pd
     * @return sum of every wafer sampling count in each list of lotPD
     */
    public static int waferSamplingCount(PD pd) {
        int count = 0;
        for (LotPD lotPD : pd.getLotPDList()) {
            // Sums the per-lot counts from the LotPD overload; a PD with no LotPDs yields 0.
            count += waferSamplingCount(lotPD);
        }
        return count;
    }

    /**
     *
     * @param lotPD
     * @return samplingWaferCount if samplingWaferCount is greater than 0, otherwise counts
     * the samplingArray.
     */
    public static int waferSamplingCount(LotPD lotPD) {
        // A positive explicit count wins outright; zero or a negative value falls through to
        // counting the sampling array. E.g. count 0 with slots 0 and 3 set to 1 returns 2.
        int waferSamplingCount = lotPD.getWaferSamplingCount();
        if (waferSamplingCount > 0) {
            return waferSamplingCount;
        }
        // Only wafer slots 0 to 24 are examined.
        int MAX_WAFER_COUNT = 25;
        int waferSamplingArraySelectionCount = 0;
        for (int i = 0; i < MAX_WAFER_COUNT; i++) {
            // The null check comes first so an empty slot never reaches the comparison with 1; any
            // value other than 1 counts as not selected.
            if (lotPD.getSamplingValueAt(i) != null && lotPD.getSamplingValueAt(i) == 1) {
                ++waferSamplingArraySelectionCount;
            }
        }
        return waferSamplingArraySelectionCount;
    }

    public static Set<String> waferSamplingAliases(PD pd) {
        // Orders aliases by numeric value, so "10" sorts after "9" rather than after "1", and
        // merges wafer numbers repeated across LotPDs. Every alias must parse as an integer, which
        // the LotPD overload ensures by producing only numbers.
        Set<String> result = new TreeSet<String>(new Comparator<String>() {

            public int compare(String o1, String o2) {
                return Integer.valueOf(o1).compareTo(Integer.valueOf(o2));
            }
        });
        for (LotPD lotPD : pd.getLotPDList()) {
            result.addAll(waferSamplingAliases(lotPD));
        }
        return result;
    }
    
    /**
     *
     * @param lotPD
     * @return aliases (1-based wafer numbers) of the selected sampling wafers
     */
    public static Set<String> waferSamplingAliases(LotPD lotPD) {
        Set<String> result = new LinkedHashSet<String>();
        int MAX_WAFER_COUNT = 25;
        for (int i = 0; i < MAX_WAFER_COUNT; i++) {
            if (lotPD.getSamplingValueAt(i) != null && lotPD.getSamplingValueAt(i) == 1) {
                // Slot index i maps to alias i + 1, so slot 0 is wafer "1"; insertion order keeps
                // the aliases ascending.
                result.add(String.valueOf(i + 1));
            }
        }
        return result;
    }
    
    /**
     * 
     * @param psm
     * @return split aliases string set
     */
    public static Set<String> waferSplitAliases(SplitMergeLot psm) {
        // One string per array element in array order; repeated wafer values collapse into a
        // single entry because a set is used.
        Set<String> result = new LinkedHashSet<String>();
        WaferArray.MyWaferArray waferArray = psm.getWaferArray();
        for (int i = 0; i < waferArray.length; i++) {
            result.add(String.valueOf(waferArray.get(i)));
        }
        return result;
    }

    public static void replaceDotsInSVMainPDNames(SerializableErfSpec erfSpec) {
        // Only lots inside split-merges are touched; the erf areas' own PDLists keep their names.
        Map<String, SplitMergeLot> allBranches = allBranches(erfSpec);
        for (SplitMergeLot sml : allBranches.values()) {
            PDList pdList = sml.getPDList();
            String svMainPDName = pdList.getNameMainPD_SV();
            if (StringUtils.isNotBlank(svMainPDName)) {
                // returns: fabric-BRANCH-erfgenerated
                String newName = svMainPDName.replaceFirst("-...-", "-BRANCH-");
                pdList.setNameMainPD_SV(newName);
            }
        }
    }

    
    /**
     * Returns a map of {@link SplitMergeLot} from the entire pd list structure.
     * @param pdListMgr
     * @return
     */
    public static Map<String, SplitMergeLot> allBranches(PDListMgr pdListMgr) {
        // Keyed by lot name in sorted order; lots sharing a name overwrite one another, the last
        // one visited wins. Erf areas themselves are not entries.
        Map<String, SplitMergeLot> result = new TreeMap<String, SplitMergeLot>();
        for (SplitMergeLot erfArea : pdListMgr.getErfAreas()) {
            List<SplitMerge> allPSMs = allPSMs(erfArea);
            for (SplitMerge psm : allPSMs) {
                for (SplitMergeLot sml : psm) {
                    result.put(sml.getLotname(), sml);
                }
            }
        }
        return result;
    }

    public static Map<String, SplitMergeLot> allBranches(SerializableErfSpec erfSpec) {
        return allBranches(erfSpec.getPDListMgr());
    }

    public static List<SplitMergeLot> allSplitMergeLots(SerializableErfSpec erfSpec) {
        List<SplitMergeLot> result = new ArrayList<SplitMergeLot>();
        SplitMergeLotList erfAreas = erfSpec.getPDListMgr().getErfAreas();
        Collection<SplitMergeLot> branches = allBranches(erfSpec).values();
        // Erf areas come first in their own order, followed by the branches sorted by lot name.
        result.addAll(erfAreas);
        result.addAll(branches);
        return result;
    }

    public static List<SplitMerge> allSplitMerges(SerializableErfSpec erfSpec) {
        List<SplitMerge> result = new ArrayList<SplitMerge>();
        SplitMergeLotList erfAreas = erfSpec.getPDListMgr().getErfAreas();
        for (SplitMergeLot erfArea : erfAreas) {
            // Unlike allMainFlowSplits, this includes nested split-merges at every depth, in
            // allPSMs order for each area.
            result.addAll(allPSMs(erfArea));
        }
        return result;
    }
    
    
    /**
     * Constructs the entire process flow for a branch from actual erf structure.
     * @param sml positioned on the branch of interest, e.g. A010
     * @return flat list of process flow sorted
     */
    public static List<PD> getProcessFlow(SplitMergeLot sml) {
        List<PD> result = new ArrayList<PD>();
        List<PD> before = new ArrayList<PD>();
        List<PD> after = new ArrayList<PD>();
        SplitMergeLot branch = sml;
        // Climbs one nesting level per pass. At each level the parent PDList's PDs before the
        // split PD are prepended and those from the join PD to the end are appended, so outer
        // prefixes come first and outer suffixes last. E.g. parent [P1, S, P3, J, P5] with split S
        // and join J adds [P1] before and [J, P5] after; the split PD and the PDs between split
        // and join are not added.
        while (branch.getPDList().getChildLevel() > 1) {
            PDList parentPDList = branch.getParent().getParent().getParent();
            List<PD> parentPDs = parentPDList.getAllPDsWithoutRecursion();
            PD splitPD = branch.getParent().getSplitPD();
            PD joinPD = branch.getJoinPD();
            int idxSplit = parentPDList.indexOfPD(splitPD);
            int idxJoin = parentPDList.indexOfPD(joinPD);
            before.addAll(0, parentPDs.subList(0, idxSplit));
            after.addAll(parentPDs.subList(idxJoin, parentPDs.size()));
            // Four getParent calls step up to the lot owning the parent PDList, which is the next
            // level to process.
            branch = branch.getParent().getParent().getParent().getParent();
        }
        result.addAll(before);
        // The starting branch's own PDs sit between the collected prefix and suffix.
        result.addAll(sml.getPDList().getAllPDsWithoutRecursion());
        result.addAll(after);
        return result;
    }
    
    /**
     * Constructs the entire process flow for a branch from actual erf structure and including the join PD.
     * @param sml positioned on the branch of interest, e.g. A010
     * @return flat list of process flow sorted
     */
    public static List<PD> getProcessFlowWithJoinPD(SplitMergeLot sml) {
        List<PD> result = new ArrayList<PD>();
        List<PD> before = new ArrayList<PD>();
        List<PD> after = new ArrayList<PD>();
        SplitMergeLot branch = sml;
        // Same climb and collection as getProcessFlow.
        while (branch.getPDList().getChildLevel() > 1) {
            PDList parentPDList = branch.getParent().getParent().getParent();
            List<PD> parentPDs = parentPDList.getAllPDsWithoutRecursion();
            PD splitPD = branch.getParent().getSplitPD();
            PD joinPD = branch.getJoinPD();
            int idxSplit = parentPDList.indexOfPD(splitPD);
            int idxJoin = parentPDList.indexOfPD(joinPD);
            before.addAll(0, parentPDs.subList(0, idxSplit));
            after.addAll(parentPDs.subList(idxJoin, parentPDs.size()));
            branch = branch.getParent().getParent().getParent().getParent();
        }
        result.addAll(before);
        result.addAll(sml.getPDList().getAllPDsWithoutRecursion());
        result.addAll(after);
        // After the loop, branch is the outermost lot reached (child level 1 or less), so its join
        // PD is appended last. For a branch already at level 1 the loop does nothing and the
        // result is its own PDs plus its join PD.
        result.add(branch.getJoinPD());
        return result;
    }

    /**
     * @param erfSpec
     * @return true if the sub routes contain an ERS_AUTO PD
     */
    public static boolean hasERSAutoPD(SerializableErfSpec erfSpec) {
        for (PD pd : allSubroutePDs(erfSpec)) {
            // The constant comes first so a null recipe kind does not throw; the scan stops at the
            // first match.
            if ("ERS_AUTO".equals(pd.getKindOfRecipe())) {
                return true;
            }
        }
        return false;
    }
    
    public static Map<Integer, List<SplitMergeLot>> groupByChildLevel(Collection<SplitMergeLot> splitMergeLots) {
        // TreeMap keeps the levels ascending; each level's list keeps the input order, and an
        // empty input gives an empty map.
        Map<Integer, List<SplitMergeLot>> result = new TreeMap<Integer, List<SplitMergeLot>>();
        for (SplitMergeLot sml : splitMergeLots) {
            int childLevel = sml.getPDList().getChildLevel();
            List<SplitMergeLot> smlList = result.get(childLevel);
            if (smlList == null) {
                smlList = new ArrayList<SplitMergeLot>();
                result.put(childLevel, smlList);
            }
            smlList.add(sml);
        }
        return result;
    }

    public static Map<PD, List<String>> childBranchNamesBySplitPD(SerializableErfSpec erfSpec) {
        Map<PD, List<String>> result = new LinkedHashMap<PD, List<String>>();
        SplitMergeLotList erfAreas = erfSpec.getPDListMgr().getErfAreas();
        for (SplitMergeLot erfArea : erfAreas) {
            // Only split-merges directly in the erf areas are visited, not nested ones; if two
            // split-merges share a split PD, the later one's branch names replace the earlier.
            SplitMergeList splitMergeList = erfArea.getPDList().getListPSMs();
            for (SplitMerge splitMerge : splitMergeList) {
                PD splitPD = splitMerge.getSplitPD();
                List<String> branchNames = new ArrayList<String>();
                for (SplitMergeLot splitMergeLot : splitMerge) {
                    branchNames.add(splitMergeLot.getLotname());
                }
                // must be a LinkedHashMap (order of insertion)
                result.put(splitPD, branchNames);
            }
        }
        return result;
    }
    
    /**
     * Fetches the main flow split PD from the ERF structure, if the PD is in a branch.
     * @param childBranch branch to start the search
     * @return the split PD
     */
    public static PD getMainFlowSplitPD(SplitMergeLot childBranch) {
        SplitMergeLot branch = childBranch;
        // Climbs until the child level is 1 or less, then returns the split PD of that lot's own
        // split-merge. A lot already at level 1 returns its own split-merge's split PD directly.
        while (branch.getPDList().getChildLevel() > 1) {
            branch = branch.getParent().getParent().getParent().getParent();
        }
        return branch.getParent().getSplitPD();
    }

    /**
     * Fetches all dependent branch names (AXYZ lotnames)
     * @param sml branch to start (not included)
     * @return list of branch names
     */
    public static List<String> allDependentBranches(SplitMergeLot sml) {
        List<String> result = new ArrayList<String>();
        SplitMergeList listPSMs = sml.getPDList().getListPSMs();
        for (SplitMerge splitMerge : listPSMs) {
            // Pre-order walk: each branch name is followed at once by the names of all branches
            // nested under it. E.g. a lot with children B (holding C) and D gives [B, C, D].
            for (SplitMergeLot splitMergeLot : splitMerge.getAllSplitMergeLots()) {
                result.add(splitMergeLot.getLotname());
                result.addAll(allDependentBranches(splitMergeLot));
            }
        }
        return result;
    }

    /**
     * Renders the general section as "Label: value" pairs joined by ", ", or "null" for a missing
     * section; a null field appended to the StringBuilder prints as "null".
     */
    public static String toString(SerializableGeneral general) {
        StringBuilder sb = new StringBuilder();
        if (general != null) {
            sb.append("ErfType: ");
            sb.append(general.getErfType());
            sb.append(", Fac: ");
            sb.append(general.getErfFacility());
            sb.append(", Name: ");
            sb.append(general.getErfName());
            sb.append(", Version: ");
            sb.append(general.getErfVersion());
            sb.append(", Created: ");
            sb.append(general.getErfCreateDate());
            sb.append(", Owner: ");
            sb.append(general.getOwnerId());
            sb.append(", Requestor: ");
            sb.append(general.getRequester());
            sb.append(", Product: ");
            sb.append(general.getErfProduct());
            sb.append(", RelatedRoute: ");
            sb.append(general.getErfProductRelatedRoute());
            sb.append(", PrimaryRoute: ");
            sb.append(general.getErfPrimaryRoute());
            sb.append(", Summary: ");
            sb.append(general.getErfSummary());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    public static String toString(SerializableDetails details) {
        StringBuilder sb = new StringBuilder();
        if (details != null) {
            sb.append("Reason: ");
            sb.append(details.getErfReason());
            sb.append(", Desc: ");
            sb.append(details.getErfDescription());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }
    
    /**
     * The SHIPONLYAFTERADDREL entry and each vector element go through the private overload below;
     * a null vector prints "null" while an empty one prints "[]".
     */
    public static String toString(SerializableShippings shippings) {
        StringBuilder sb = new StringBuilder();
        if (shippings != null) {
            sb.append("ReleaseDate: ");
            sb.append(shippings.getReleaseDateStr());
            sb.append("ShipOnlyAfterAddRel: ");
            SerializableShipping shiponlyafteraddrel = shippings.getSHIPONLYAFTERADDREL();
            sb.append(toString(shiponlyafteraddrel));
            sb.append(", Vector: ");
            Vector<SerializableShipping> shippingVector = shippings.getShippingVector();
            if (shippingVector != null) {
                sb.append("[");
                for (SerializableShipping serializableShipping : shippingVector) {
                    sb.append(toString(serializableShipping));
                }
                sb.append("]");
            } else {
                sb.append("null");
            }
        } else {
            sb.append("null");
        }
        return sb.toString();
    }

    /**
     * Renders one shipping entry; a null entry prints "null", so a missing SHIPONLYAFTERADDREL
     * entry still yields text.
     */
    private static String toString(SerializableShipping shiponlyafteraddrel) {
        StringBuilder sb = new StringBuilder();
        if (shiponlyafteraddrel != null) {
            sb.append("ReleaseDate: ");
            sb.append(shiponlyafteraddrel.getReleasedate());
            sb.append(", ReleaseType: ");
            sb.append(shiponlyafteraddrel.getReleasedateType());
            sb.append(", ShipId: ");
            sb.append(shiponlyafteraddrel.getShipId());
            sb.append(", Wafers: ");
            sb.append(shiponlyafteraddrel.getWafers());
            sb.append(", Instructions: ");
            sb.append(shiponlyafteraddrel.getInstructions());
        } else {
            sb.append("null");
        }
        return sb.toString();
    }
    
}
