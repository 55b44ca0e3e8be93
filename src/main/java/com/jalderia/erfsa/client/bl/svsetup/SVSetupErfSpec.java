/*
 * Turns an ERF spec into setup names in two independent ways. generateFromErf collects each
 * distinct lot name across the route operations and builds one SerSiViewSetupChild per lot, with a
 * PD entry for each non-joined occurrence of that lot; the first lot keeps its original PD names
 * and the others get generated ones. generateFromErfPDList instead walks the PD lists of the
 * spec's split-merge lots recursively and writes the generated _SV names straight into those PDs,
 * changing the spec it was given. Both ways use specId and the same naming helpers, which end each
 * name with the lot name and ".01".
 */
package com.jalderia.erfsa.client.bl.svsetup;

import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.RouteOp;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChildPD;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SVSetupErfSpec {

    /**
     * Joins the spec id, PD name, optional multi-PD number and lot name in buildSVName4PD.
     */
    static final String NAME_PARTS_SEPARATOR = "-";
    
    private Logger logger = LoggerFactory.getLogger(SVSetupErfSpec.class);

    // all erf beans
    private final SerializableErfSpec erfSpec; 
    // split spec id
    private final String specId;

    /**
     * Collects children across generateFromErf calls on this instance, since nothing here clears
     * it.
     */
    private SerializableSiViewSetup siViewSetup = new SerializableSiViewSetup();


    public SVSetupErfSpec(SerializableErfSpec erf) {
        erfSpec = erf;
        // Without a spec id, specId stays empty and generated names begin with the separator, e.g.
        // "-ETCH-L1.01".
        if (erfSpec.getSpecSystem().hasSpecId()) {
            specId = erfSpec.getSpecSystem().getSPECID();
        }
        else {
            specId = "";
        }
    }

    /** Create siViewSetup Bean using the data of get the output lot info of erfSpec */
    public SerializableSiViewSetup generateFromErf() {
        logger.info("generateFromErf");
        List<String> childnames = getLotNames();
        // at the beginning it is parent lot creation mode,
        // after creation it is child lot creation mode
        boolean parentlotMode = true;
        // The order comes from getLotNames, which is first-seen across route operations. The first
        // lot name met is therefore built in parent mode, and every later one is built as a child
        // lot.
        for (String childname : childnames) {
            createSVForChild(childname, parentlotMode);
            // The flag drops after the first name even if createSVForChild added no child for it,
            // for example when all of that lot's occurrences are joined.
            if (parentlotMode) {
                parentlotMode = false;
            }
        }
        logger.debug("generateFromErf siViewSetup=" + siViewSetup);
        return siViewSetup;
    }

    // Create a sv definition for the child with the given lotname
    // If parentlotMode is true it is used for the parent lot
    private void createSVForChild(String lotname, boolean parentlotMode) {
        // c is created only at the first non-joined occurrence, so a lot whose occurrences are all
        // joined adds no child.
        SerSiViewSetupChild c = null;
        for (int i = 0; i < erfSpec.getRouteOperations().getRouteOpCount(); i++) {
            RouteOp roop = erfSpec.getRouteOperations().getRouteOp(i);
            if (roop.hasLot(lotname)) {
                Lot l = roop.getLot(lotname);
                if (!l.isJoined()) {
                    if (c == null) {
                        c = new SerSiViewSetupChild(parentlotMode);
                        c.setLOTNAME(lotname);
                    }
                    SerSiViewSetupChildPD pd = new SerSiViewSetupChildPD();
                    pd.setKINDOFRECIPE(l.getKindOfRecipe());
                    pd.setENTITY(l.getEntity());
                    pd.setEQPRECIPE(l.getEqpRecipeId());
                    pd.setINSTRUCTIONS(l.getInstructions());

                    // The logical recipe id fills both the recipe and its SV field, and the
                    // operation id below is copied the same way.
                    pd.setRECIPE(l.getLogicalRecipeId());
                    pd.setRECIPE_SV(l.getLogicalRecipeId());
                    pd.setTOOLCRITICAL(l.isToolCritical());

                    pd.setOPERID(roop.getOperId());
                    pd.setOPERID_SV(roop.getOperId());

                    // The parent lot keeps the route's own PD, main PD and description. A child
                    // lot gets derived names instead: with specId "SPEC", a PD whose unversioned
                    // form is "ETCH" and lot "L2", it gets PD "SPEC-ETCH-L2.01", main PD
                    // "SPEC-...-L2.01" and description "<desc> for SPEC - L2".
                    if (parentlotMode) {
                        pd.setPD(roop.getNamePD());
                        pd.setPD_SV(roop.getNamePD());
                        pd.setMAINPD(roop.getNameMainPD());
                        pd.setPDDESC(roop.getPDDesc());
                    }
                    else {
                        // The multi-PD number is empty here, so no extra part goes between the PD
                        // and lot names.
                        String s = buildSVName4PD(roop.getNamePD(), "", lotname);
                        pd.setPD(s);
                        pd.setPD_SV(s);
                        pd.setMAINPD(buildSVName4MainPD(lotname));
                        pd.setPDDESC(buildSVName4PDDesc(roop.getPDDesc(), lotname));
                    }
                    c.addChildPD(pd);
                }
            }
        }
        if (c != null) {
            siViewSetup.addChild(c);
        }
    }

    // creates name split version "svname for FJCGN.CAF4180E-D1D - LOTNAME"
    private String buildSVName4PDDesc(String svname, String child) {
        return svname + " for " + specId + " - " + child;
    }

    // creates name split version "FJCGNXXXX-...-LOTNAME.01"
    private String buildSVName4MainPD(String lotname) {
        return specId + "-...-" + lotname + ".01";
    }

    // creates name split version "FJCGNXXXX-PDNAME-LOTNAME.01"
    private String buildSVName4PD(String pdName, String multiPDNumber, String lotName) {
        // Only the unversioned form of pdName from VersionedID is kept. For example, specId
        // "SPEC", unversioned "ETCH", multi number "2" and lot "L1" give "SPEC-ETCH-2-L1.01", and
        // with an empty multi number the result is "SPEC-ETCH-L1.01".
        String s = VersionedID.getUnversionedId(pdName);
        s = specId + NAME_PARTS_SEPARATOR + s;
        if (!Helper.isStrEmpty(multiPDNumber)) {
            s = s + NAME_PARTS_SEPARATOR + multiPDNumber;
        }
        return s + NAME_PARTS_SEPARATOR + lotName + ".01";
    }

    /** Create list of name of the output lots */
    private List<String> getLotNames() {
        // The contains check drops repeated lot names and keeps them in first-seen order.
        List<String> v = new ArrayList<String>();
        for (int i = 0; i < erfSpec.getRouteOperations().getRouteOpCount(); i++) {
            RouteOp roop = erfSpec.getRouteOperations().getRouteOp(i);
            for (int j = 0; j < roop.getLotCount(); j++) {
                String lotname = roop.getLot(j).getLotname();
                if (!v.contains(lotname)) {
                    v.add(lotname);
                }
            }
        }
        logger.debug("getLotNames = " + v);
        return v;
    }

    public SerializableErfSpec generateFromErfPDList() {
        logger.info("generateFromErfPDList");
        // With no areas, nothing is renamed and the spec comes back unchanged.
        if (erfSpec.getPDListMgr().getErfAreas().size() == 0) {
            return erfSpec;
        }
        // Only the top-level split-merge lots are listed here; the nested ones are reached through
        // the recursion in generateSVForPDList.
        SplitMergeLotList.SplitMergeLotEnumeration enu = erfSpec.getPDListMgr().getErfAreas().elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            SplitMergeLot sml = enu.nextElement();
            generateSVForPDList(sml.getPDList());
        }
        return erfSpec;
    }

    private void generateSVForPDList(PDList list) {
        String lotname = list.getParent().getLotname();
        // An editable list is renumbered by executeDoublePDNumbering before its PDs are named. It
        // keeps any main PD SV name it already has and gets a built one only when it has none. A
        // non-editable list always takes its main PD as is.
        if (list.mayEditPDList()) {
            list.executeDoublePDNumbering();
            if (!list.hasMainPDSVInfo()) {
                list.setNameMainPD_SV(buildSVName4MainPD(lotname));
            }
        }
        else {
            list.setNameMainPD_SV(list.getMainPD());
        }
        // This list's PDs are named first, then the method recurses into the lots of each
        // split-merge in the list, so the whole tree below is covered depth-first.
        for (int i = 0; i < list.getPDSize(); i++) {
            generateSVForPD(list.getPD(i));
        }
        for (int j = 0; j < list.getPSMListSize(); j++) {
            SplitMerge sm = list.getListPSMs().getSplitMerge(j);
            for (int k = 0; k < sm.getSplitMergeLotCount(); k++) {
                SplitMergeLot sml = sm.getSplitMergeLot(k);
                generateSVForPDList(sml.getPDList());
            }
        }
    }

    private void generateSVForPD(PD pd) {
        // A processed-standard PD keeps its own PD name and takes its recipe from
        // getSVLogicalRecipe; the operation id is set the same way in both branches.
        if (pd.isProcessedStandard()) {
            pd.setNamePD_SV(pd.getNamePD());
            pd.setOperId_SV_asErfMarked(pd.getOperId());
            pd.setLogicalRecipeId_SV(pd.getSVLogicalRecipe());
        }
        else {
            // The lot name is read two parent levels up from the PD.
            String lotname = pd.getParent().getParent().getLotname();
            String pdSiView = buildSVName4PD(pd.getNamePD(), pd.getPdMultiNumber(), lotname);
            pd.setNamePD_SV(pdSiView);
            pd.setOperId_SV_asErfMarked(pd.getOperId());
            // A standard recipe is marked with the literal "perSpec"; otherwise the recipe SV name
            // is the same as the generated PD SV name.
            if (pd.hasStandardRecipe()) {
                pd.setLogicalRecipeId_SV("perSpec");
            }
            else {
                pd.setLogicalRecipeId_SV(pdSiView);
            }
        }
    }

}
