/*
 * Turns the split-and-merge plan held by a PDListMgr into one JDOM element tree. The tree has one
 * PDLIST per lot. Each PDLIST holds its PD steps and, nested under SPLITMERGE and SPLITMERGELOT,
 * the PDLISTs of branch lots, which are built by mutual recursion between the getElement
 * overloads. Before any element is built, determineIdxInModule walks the same nesting with one
 * shared per-module counter and stores a reference on every PD. getPDIDForPD later joins that
 * reference to the module to form the PDID attributes, so the numbering pass must run first. The
 * small helpers skip null values and replace characters that are illegal in XML with a space.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.bl.splitting.LotPD;
import com.jalderia.erfsa.bl.splitting.LotPDList;
import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.splitting.ToolRecipeRelation;
import com.jalderia.erfsa.client.bl.validation.autosetup.PhotoLayerValidator;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrlUtil;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.util.Helper;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless converter whose entry point is the static getElement(PDListMgr); all other methods are
 * private or protected helpers reached from it.
 */
public class ErfMainPDListToXML {

    /**
     * Element and attribute names of the produced XML. LOTNAME and LOTNAME_MEAS share one text, as
     * do RECIPEPARAMETER_NAME and ROOPUDATA_NAME, but each is written on a different element.
     */
    private static final String PDLIST_ID = "PDLIST_ID";

    private static final String MAINPDLIST = "MAINPDLIST";

    private static final String NAMEMAINPD = "NAMEMAINPD";

    private static ErfMainPDListToXML instance = new ErfMainPDListToXML();

    private static Logger logger = LoggerFactory.getLogger(ErfMainPDListToXML.class);

    private static final String PDLIST = "PDLIST";

    private static final String PDELEMENTS = "PDELEMENTS";

    private static final String SPLITMERGELIST = "SPLITMERGELIST";

    private static final String SPLITMERGE = "SPLITMERGE";

    private static final String WAFERSTRING = "WAFERSTRING";

    private static final String SPLIT_PDID = "SPLIT_PDID";

    private static final String SPLIT_PDID_INTERN = "SPLIT_PDID_INTERN";

    private static final String MERGE_PDID = "MERGE_PDID";

    private static final String MERGE_PDID_INTERN = "MERGE_PDID_INTERN";

    private static final String WAFERCNT = "WAFERCNT";

    private static final String LOTNAME_PARENTLOT = "LOTNAME_PARENTLOT";

    private static final String SPLITMERGELOT = "SPLITMERGELOT";

    private static final String JOIN_PDID = "JOIN_PDID";

    private static final String JOIN_PDID_ERFINTERN = "JOIN_PDID_INTERN";

    private static final String LOTNAME = "LOTNAME";

    private static final String LOT_DESC = "LOT_DESC";

    private static final String RECIPE = "RECIPE";

    private static final String ISINSIVIEW = "ISINSIVIEW";

    private static final String EQPRECIPE = "EQPRECIPE";

    private static final String ERSRECIPE = "ERSRECIPE";

    private static final String ENTITY = "ENTITY";

    private static final String CHAMBER = "CHAMBER";

    private static final String TOOLCRITICAL = "TOOLCRITICAL";

    private static final String MODULPDID = "MODULPDID";

    private static final String OTHERROUTE = "OTHERROUTE";

    private static final String PDID = "PDID";

    private static final String PDID_INTERN = "PDID_INTERN";

    private static final String OPERID = "OPERID";

    private static final String PD = "PD";

    private static final String MODULE = "MODULE";

    private static final String INSTRUCTIONS = "INSTRUCTIONS";

    private static final String AUTOMATIONTYPE = "AUTOMATIONTYPE";

    private static final String AUTO_SEPARATE = "AUTO_SEPARATE";

    private static final String TOOLRECIPERELLIST = "TOOLRECIPERELLIST";

    private static final String TOOLRECIPEREL = "TOOLRECIPEREL";

    private static final String PHOLD_REASONCODE = "PHOLD_REASONCODE";

    private static final String PHOLD_CLAIMMEMO = "PHOLD_CLAIMMEMO";

    private static final String PHOTOLAYER = "PHOTOLAYER";

    private static final String RETICLE_ID = "RETICLE_ID";

    private static final String CARRIER_CATEGORY = "CARRIER_CATEGORY";

    private static final String PROCESSGROUP = "PROCESSGROUP";

    private static final String LITHOPARAMETERS = "LITHOPARAMETERS";

    private static final String RECIPEPARAMETERS = "RECIPEPARAMETERS";

    private static final String RECIPEPARAMETER = "RECIPEPARAMETER";

    private static final String RECIPEPARAMETER_NAME = "NAME";

    private static final String LOTMEASURELIST = "LOTMEASURELIST";

    private static final String LOTMEASURE = "LOTMEASURE";

    private static final String LOTNAME_MEAS = "LOTNAME";

    private static final String MUST = "MUST";

    private static final String EXCLUDE = "EXCLUDE";

    private static final String ATLEAST = "ATLEAST";

    private static final String QTIMELIST = "QTIMELIST";

    private static final String QTIME = "QTIME";

    private static final String QTIME_TARGET_OPENO = "TARGET_OPENO";

    private static final String QTIME_DURATION = "DURATION";

    private static final String QTIME_ACTION = "ACTION";

    private static final String QTIME_ACTION_OPENO = "ACTION_OPENO";

    private static final String QTIME_TIMING = "TIMING";

    private static final String QTIME_REASON_CODE = "REASON_CODE";

    private static final String QTIME_REWORK_ID = "REWORK_ID";

    private static final String QTIME_MSG_ID = "MSG_ID";

    private static final String QTIME_CRITICALITY = "CRITICALITY";

    private static final String ROOPUDATALIST = "ROOPUDATALIST";

    private static final String ROOPUDATA = "ROOPUDATA";

    private static final String ROOPUDATA_NAME = "NAME";

    private static final String ROOPUDATA_VALUE = "VALUE";

    private static final String REWORKLIST = "REWORKLIST";

    private static final String REWORK = "REWORK";

    private static final String REWORK_MAINPD = "REWORK_MAINPD";

    private static final String REWORK_JOIN_OPENO = "JOIN_OPENO";

    private static final String REWORK_COUNT = "REWORK_COUNT";

    private static final String PROCESS_COUNT = "PROCESS_COUNT";

    private static final String RESPONSIBLE_OPER = "RESPONSIBLE_OPER";

    /**
     * Builds the MAINPDLIST root, which has one PDLIST child per top-level lot in the manager's
     * areas.
     */
    public static Element getElement(PDListMgr mgr) {

        String productRoute = mgr.getErfAreas().getMainPD();

        logger.info("ProductRoute=" + productRoute);
        Element e = new Element(MAINPDLIST);

        // Assigns module references to every PD, including those in nested branches; PDID,
        // SPLIT_PDID, MERGE_PDID and JOIN_PDID all read these references.
        determineIdxInModule(mgr);

        // The product route is passed down unchanged so each PD can be compared against it for the
        // OTHERROUTE flag.
        SplitMergeLotList.SplitMergeLotEnumeration enu = mgr.getErfAreas().elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            SplitMergeLot sml = enu.nextElement();
            e.addContent(getElement(sml, sml.getPDList(), productRoute, mgr));
        }
        return e;
    }

    /**
     * Writes one lot: attributes for the list id, main PD, lot name, description and wafer count,
     * then PDELEMENTS, then an optional SPLITMERGELIST that recurses into branch lots.
     */
    private static Element getElement(SplitMergeLot sml, PDList pdlist, String productRoute, PDListMgr mgr) {
        Element e = new Element(PDLIST);
        // A lot without a PD list still yields a PDLIST element, but one with no attributes or
        // children.
        if (pdlist == null) {
            return e;
        }
        setAttribute(e, PDLIST_ID, String.valueOf(sml.getPDList().getErfInternID()));
        if (pdlist.getMainPD() != null) {
            e.setAttribute(NAMEMAINPD, pdlist.getMainPD());
        }

        String waferstring = sml.createWaferString();
        addContent(e, WAFERSTRING, waferstring);
        setAttribute(e, LOTNAME, sml.getLotname());
        // The description attribute is left out when blank, not written as an empty value.
        if (!Helper.isStrBlank(sml.getLotDescription())) {
            setAttribute(e, LOT_DESC, sml.getLotDescription());
        }
        setAttribute(e, WAFERCNT, "" + sml.getWaferCount());

        // PD elements keep the list's index order, so their order in the XML matches the order of
        // the steps.
        Element elem = new Element(PDELEMENTS);
        for (int i = 0; i < pdlist.getPDSize(); i++) {
            elem.addContent(getElement(pdlist.getPD(i), productRoute, mgr));
        }
        e.addContent(elem);

        // SPLITMERGELIST is only created when the list has at least one split/merge; otherwise the
        // PDLIST ends after PDELEMENTS.
        if (pdlist.getListPSMs().getSplitMergeCount() > 0) {
            elem = new Element(SPLITMERGELIST);

            for (int i = 0; i < pdlist.getListPSMs().getSplitMergeCount(); i++) {
                elem.addContent(getElement(pdlist.getListPSMs().getSplitMerge(i), productRoute, mgr));
            }

            e.addContent(elem);
        }

        return e;
    }

    /**
     * Describes one split/merge: the wafers of the parent lot, one SPLITMERGELOT per branch lot,
     * and the split and merge steps identified by PDID and internal id.
     */
    private static Element getElement(SplitMerge sm, String productRoute, PDListMgr mgr) {
        Element e = new Element(SPLITMERGE);

        // The wafer string comes from the parent lot's wafer array, not from any branch lot.
        String waferstring = LotWaferArray.createWaferString(sm.getParentLot().getWaferArray());
        e.addContent(new Element(WAFERSTRING).setText(waferstring));

        for (int i = 0; i < sm.getSplitMergeLotCount(); i++) {
            e.addContent(getElement(sm.getSplitMergeLot(i), productRoute, mgr));
        }

        PD splitPD = sm.getSplitPD();
        // These attributes bypass setAttribute, so a missing split or merge PD gives an empty
        // attribute instead of omitting it. getPDIDForPD cannot return null here because the PD is
        // checked first.
        e.setAttribute(SPLIT_PDID, splitPD != null ? getPDIDForPD(splitPD) : "");
        e.setAttribute(SPLIT_PDID_INTERN, splitPD != null ? Long.toString(splitPD.getErfinternID()) : "");

        PD mergePD = sm.getMergePD();
        e.setAttribute(MERGE_PDID, mergePD != null ? getPDIDForPD(mergePD) : "");
        e.setAttribute(MERGE_PDID_INTERN, mergePD != null ? Long.toString(mergePD.getErfinternID()) : "");

        e.setAttribute(LOTNAME_PARENTLOT, sm.getParentLot().getLotname());
        e.setAttribute(WAFERCNT, "" + sm.getParentLot().getWaferCount());
        return e;
    }

    /**
     * Wraps a branch lot's full PDLIST, built by the same lot method, so branches can nest to any
     * depth. The join step is recorded as two attributes that are empty when there is no join PD.
     */
    private static Element getElement(SplitMergeLot sml, String productRoute, PDListMgr mgr) {
        Element e = new Element(SPLITMERGELOT);
        e.addContent(getElement(sml, sml.getPDList(), productRoute, mgr));
        PD joinPD = sml.getJoinPD();
        setAttribute(e, JOIN_PDID, joinPD != null ? getPDIDForPD(sml.getJoinPD()) : "");
        setAttribute(e, JOIN_PDID_ERFINTERN, joinPD != null ? Long.toString(joinPD.getErfinternID()) : "");
        return e;
    }

    /**
     * Builds the PD element from the step's recipe, tool, hold, sampling, queue-time, user-data
     * and rework data, plus its identifying attributes. Child order follows the call order below.
     */
    private static Element getElement(PD pd, String mainPD, PDListMgr mgr) {
        Element e = new Element(PD);
        String modpdid = pd.getModulePDid();

        // MODULPDID and OTHERROUTE appear only for steps that carry a module PD id. OTHERROUTE is
        // true when the product route is known and differs from the step's main PD. For example,
        // route "A" with main PD "B" gives true, while a null route gives false.
        if (!Helper.isStrEmpty(modpdid)) {
            addContent(e, MODULPDID, modpdid);
            if (mainPD != null && !mainPD.equals(pd.getNameMainPD())) {
                addContent(e, OTHERROUTE, "true");
            } else {
                addContent(e, OTHERROUTE, "false");
            }
        }

        // test for consistency with siview
        //
        Element eleRecp = addContentEle(e, RECIPE, pd.getSVLogicalRecipe());
        // The existence lookup runs only when a manager is given, the recipe element was written,
        // and the manager enables the check. A RemoteException is logged and the element stays
        // without ISINSIVIEW, so a lookup failure never stops the export.
        try {
            if (mgr != null && eleRecp != null && mgr.isEnableRecipeCheckInXML()) {
                String isExists = ErfSqlDataMgr.getInstance().getDBMDSMain().isLogicalRecipeExistsInSiview(pd.getSVLogicalRecipe());
                if (isExists != null) {
                    eleRecp.setAttribute(ISINSIVIEW, isExists);
                }
            }
        } catch (RemoteException re) {
            logger.error("in isInSiview logRecipe=" + pd.getSVLogicalRecipe(), re);
        }

        // Same pattern for the machine recipe, except the lookup also takes the step's tool id.
        Element eleEqRecp = addContentEle(e, EQPRECIPE, pd.getToolRecipe());
        try {
            // Below code is used to check existence of machine recipe in siview
            if (mgr != null && eleEqRecp != null && mgr.isEnableRecipeCheckInXML()) {
                String isExists = ErfSqlDataMgr.getInstance().getDBMDSMain()
                        .isMachineRecipeToolIdsExistsInSiview(pd.getToolRecipe(), pd.getToolId());
                if (isExists != null) {
                    eleEqRecp.setAttribute(ISINSIVIEW, isExists);
                }
            }
        } catch (RemoteException re) {
            logger.error("in isInSiview EqRecipe=" + pd.getToolRecipe(), re);
        }

        addContent(e, ENTITY, pd.getToolId());

        // TOOLRECIPERELLIST is added only when the PD has relations.
        addToolRecipeRelations(e, pd.getToolRecipeRelations());

        addContent(e, AUTOMATIONTYPE, pd.getAutomationType());
        addContent(e, AUTO_SEPARATE, Boolean.toString(pd.isAutoSeparate()));
        addContent(e, TOOLCRITICAL, Boolean.toString(pd.isToolCritical()));
        addContent(e, INSTRUCTIONS, pd.getInstructions());
        // Both hold elements are always present. When no process hold is active they are written
        // empty, so stale reason codes or memos are not exported.
        if (pd.isProcessHoldActive()) {
            addContent(e, PHOLD_REASONCODE, pd.getProcessHoldReasonCode());
            addContent(e, PHOLD_CLAIMMEMO, pd.getProcessHoldClaimMemo());
        } else {
            addContent(e, PHOLD_REASONCODE, "");
            addContent(e, PHOLD_CLAIMMEMO, "");
        }
        addContent(e, CARRIER_CATEGORY, pd.getCarrierCategory());
        addContent(e, PHOTOLAYER, pd.getPhotoLayer());
        addContent(e, RETICLE_ID, pd.getReticleId());

        setAttribute(e, OPERID, pd.getOperId());
        setAttribute(e, PD, pd.getNamePD());
        setAttribute(e, MODULE, pd.getModule());

        // The PDID is the module plus the reference stored by determineIdxInModule. For example,
        // module "ETCH" with reference "3" gives "ETCH3".
        String mod_idx = getPDIDForPD(pd);
        setAttribute(e, PDID, mod_idx);
        setAttribute(e, PDID_INTERN, String.valueOf(pd.getErfinternID()));

        addRecipeParametersSection(e, RECIPEPARAMETERS, pd.getRecipeParameters());

        addRecipeParametersSection(e, LITHOPARAMETERS, pd.getLithoRecipeParams());

        getElementMeasure(e, pd.getLotPDList());

        addQTime(e, pd);

        addRouteOperUData(e, pd);

        addRework(e, pd);

        // PROCESSGROUP is derived from the PD's user data and skipped when there is none; a null
        // result from the derivation is also skipped by setAttribute.
        if (pd.getUdata() != null) {
            setAttribute(e, PROCESSGROUP, PhotoLayerValidator.getProcessGroupFromUData(pd.getUdata()));
        }

        logger.info("setAttribute mainpd=" + pd.getNameMainPD() + ", pd =" + pd.getNamePD() + ", operid=" + pd.getOperId() + ", mod_idx="
                + mod_idx + ", mod=" + pd.getModule());
        return e;
    }

    /**
     * Writes name/value pairs under the given list title; it is used for both recipe and litho
     * parameters. The list must not be null. An empty list adds nothing, not even the wrapper
     * element.
     */
    private static void addRecipeParametersSection(Element e, String listTitle, List<RecipeParameter> recipeParameters) {
        if (recipeParameters.isEmpty()) {
            return;
        }
        Element recipeParameterListElement = new Element(listTitle);

        for (RecipeParameter param : recipeParameters) {
            Element recipeParameterElement = new Element(RECIPEPARAMETER);
            setAttribute(recipeParameterElement, RECIPEPARAMETER_NAME, param.getName());
            // The value goes in as element text without passing through the illegal-character
            // filter that the other helpers apply.
            recipeParameterElement.setText(param.getValue());

            recipeParameterListElement.addContent(recipeParameterElement);
        }
        e.addContent(recipeParameterListElement);
    }

    /**
     * Exports wafer sampling only for lots whose sampling was changed on this step. LOTMEASURELIST
     * is created on the first such lot and attached only if one exists.
     */
    private static void getElementMeasure(Element e_pd, LotPDList lotlist) {
        Element e_lotlist = null;

        for (int i = 0; i < lotlist.getLotPDListSize(); i++) {
            if (lotlist.getLotPD(i).changedWaferSampling()) {
                LotPD l = lotlist.getLotPD(i);
                if (e_lotlist == null) {
                    e_lotlist = new Element(LOTMEASURELIST);
                }
                Element e = new Element(LOTMEASURE);
                setAttribute(e, LOTNAME, l.getLotname());
                addContent(e, MUST, l.getWaferStringSamplingArrayToMeas());
                addContent(e, EXCLUDE, l.getWaferStringSamplingArrayNotToMeas());
                // ATLEAST is written only for a positive count; a count of 0 means no minimum and
                // is omitted.
                if (l.getWaferSamplingCount() > 0) {
                    addContent(e, ATLEAST, "" + l.getWaferSamplingCount());
                }

                e_lotlist.addContent(e);
            }
        }

        if (e_lotlist != null) {
            e_pd.addContent(e_lotlist);
        }
    }

    /**
     * Like addContent, but it returns the new element, or null when the value is null, so the
     * caller can add attributes to it and can tell whether it exists.
     */
    private static Element addContentEle(Element e, String elemname, String value) {
        Element ele = null;
        if (value != null) {
            ele = new Element(elemname);
            e.addContent(ele.setText(Helper.removeIllegalXmlCharacters(value, " ")));
        }
        return ele;
    }

    /**
     * Null values produce no element at all, while an empty string produces an empty element.
     */
    private static void addContent(Element e, String elemname, String value) {
        if (value != null) {
            e.addContent(new Element(elemname).setText(Helper.removeIllegalXmlCharacters(value, " ")));
        }
    }

    /**
     * A null value leaves the attribute out entirely; other values have illegal XML characters
     * replaced by a space.
     */
    private static void setAttribute(Element e, String attrname, String value) {
        if (value != null) {
            e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value, " "));
        }
    }

    /**
     * The result is valid only after determineIdxInModule has set the reference; a null PD gives
     * null, which setAttribute then skips.
     */
    private static String getPDIDForPD(PD pd) {
        if (pd == null) {
            return null;
        }
        return pd.getModule() + pd.getReference();
    }

    /**
     * Starts each numbering pass with a fresh counter collection, so references do not carry over
     * from an earlier export.
     */
    protected static void determineIdxInModule(PDListMgr pdlistmgr) {

        logger.info("determineIdxInModule");
        ModulPDCounterCollection myModPDCntColl = new ModulPDCounterCollection();

        determineIdxInModule(pdlistmgr.getErfAreas(), myModPDCntColl);
    }

    /**
     * Numbers the top-level lots in enumeration order, with all of them feeding the same counters.
     */
    private static void determineIdxInModule(SplitMergeLotList erfarealist, ModulPDCounterCollection modPDCntColl) {
        SplitMergeLotList.SplitMergeLotEnumeration enu = erfarealist.elementsSplitMergeLot();
        while (enu.hasMoreElements()) {
            determineIdxInModule(enu.nextElement().getPDList(), modPDCntColl);
        }
    }

    /**
     * Numbers each branch lot of a split/merge in index order, continuing the shared counters.
     */
    private static void determineIdxInModule(SplitMerge sm, ModulPDCounterCollection modPDCntColl) {
        for (int i = 0; i < sm.getSplitMergeLotCount(); i++) {
            determineIdxInModule(sm.getSplitMergeLot(i).getPDList(), modPDCntColl);
        }
    }

    /**
     * Each PD takes the next count for its module and stores it as its reference, so numbering
     * runs per module across the whole plan rather than per list.
     */
    protected static void determineIdxInModule(PDList pdlist, ModulPDCounterCollection modPDCntColl) {
        for (int i = 0; i < pdlist.getPDSize(); i++) {
            PD pd = pdlist.getPD(i);
            String sModule = pd.getModule();
            int idx = modPDCntColl.incrementPDCount(sModule);
            pd.setReference(String.valueOf(idx));
            logger.info("determineIdxInModule sModule=" + sModule + ", idx=" + modPDCntColl.getPDCount(sModule) + ", mainpd="
                    + pd.getNameMainPD() + ", operid=" + pd.getOperId());
        }
        // Branches are numbered only after every PD of this list. A list with two PDs in module M
        // therefore takes two successive M counts before any PD in its branches does.
        for (int j = 0; j < pdlist.getPSMListSize(); j++) {
            determineIdxInModule(pdlist.getListPSMs().getSplitMerge(j), modPDCntColl);
        }
    }

    /**
     * The wrapper element is built before the emptiness check but attached only when the map has
     * entries. Relation order follows the map's value iteration.
     */
    private static void addToolRecipeRelations(Element e, Map<String, ToolRecipeRelation> toolRecipeRelations) {
        Element toolRecipeRelElement = new Element(TOOLRECIPERELLIST);
        for (ToolRecipeRelation rel : toolRecipeRelations.values()) {
            Element relElement = new Element(TOOLRECIPEREL);
            addContent(relElement, ENTITY, rel.getEntity());
            addContent(relElement, ERSRECIPE, rel.getErsRecipe());
            addContent(relElement, CHAMBER, rel.getErsChambers());
            toolRecipeRelElement.addContent(relElement);
        }
        if (!toolRecipeRelations.isEmpty()) {
            e.addContent(toolRecipeRelElement);
        }

    }

    /**
     * Each queue time becomes a QTIME whose attributes come only from non-empty fields. A QTIME
     * with no attributes is dropped, and if every one is dropped, no QTIMELIST is added.
     */
    private static void addQTime(Element e, PD pd) {
        List<QueueTime> queueTimes = pd.getQueueTimes();
        if (queueTimes.isEmpty()) {
            return;
        }

        Element qtListEl = new Element(QTIMELIST);
        for (QueueTime qt : queueTimes) {
            Element qtEl = new Element(QTIME);
            if (!Helper.isStrEmpty(qt.getErfEndOpeNo())) {
                setAttribute(qtEl, QTIME_TARGET_OPENO, qt.getErfEndOpeNo());
            }
            // DURATION is the only field tested against null instead of the empty-string check,
            // and it is written through String.valueOf.
            if (qt.getErfSpecLimit() != null) {
                setAttribute(qtEl, QTIME_DURATION, String.valueOf(qt.getErfSpecLimit()));
            }
            if (!Helper.isStrEmpty(qt.getErfAction())) {
                setAttribute(qtEl, QTIME_ACTION, qt.getErfAction());
            }
            if (!Helper.isStrEmpty(qt.getErfActionOpeNo())) {
                setAttribute(qtEl, QTIME_ACTION_OPENO, qt.getErfActionOpeNo());
            }
            if (!Helper.isStrEmpty(qt.getErfTiming())) {
                setAttribute(qtEl, QTIME_TIMING, qt.getErfTiming());
            }
            if (!Helper.isStrEmpty(qt.getErfReasonCode())) {
                setAttribute(qtEl, QTIME_REASON_CODE, qt.getErfReasonCode());
            }
            if (!Helper.isStrEmpty(qt.getErfReworkId())) {
                setAttribute(qtEl, QTIME_REWORK_ID, qt.getErfReworkId());
            }
            if (!Helper.isStrEmpty(qt.getErfMsgId())) {
                setAttribute(qtEl, QTIME_MSG_ID, qt.getErfMsgId());
            }
            if (!Helper.isStrEmpty(qt.getErfCriticality())) {
                setAttribute(qtEl, QTIME_CRITICALITY, qt.getErfCriticality());
            }

            if (!qtEl.getAttributes().isEmpty()) {
                qtListEl.addContent(qtEl);
            }
        }

        if (!qtListEl.getChildren().isEmpty()) {
            e.addContent(qtListEl);
        }
    }

    /**
     * The step's contamination control is converted into route-operation user data, keyed by the
     * PD name, and each entry is written with NAME and VALUE attributes. No list element is added
     * when the conversion yields nothing.
     */
    private static void addRouteOperUData(Element e, PD pd) {
        List<RouteOperUserData> udataList = ContaminationCtrlUtil.convertToUData(pd.getNamePD(), pd.getContaminationCtrl());

        if (udataList.isEmpty()) {
            return;
        }

        Element udataListEl = new Element(ROOPUDATALIST);
        for (RouteOperUserData udata : udataList) {
            Element udataEl = new Element(ROOPUDATA);
            setAttribute(udataEl, ROOPUDATA_NAME, udata.getName());
            setAttribute(udataEl, ROOPUDATA_VALUE, udata.getValue());
            udataListEl.addContent(udataEl);
        }

        e.addContent(udataListEl);
    }

    /**
     * The counts and responsible operation are written as child elements whenever present, even
     * when the step has no rework routes. REWORKLIST follows only when reworks exist.
     */
    private static void addRework(Element e, PD pd) {
        if (pd.getReworkCount() != null) {
            addContent(e, REWORK_COUNT, Integer.toString(pd.getReworkCount()));
        }
        if (pd.getProcessCount() != null) {
            addContent(e, PROCESS_COUNT, Integer.toString(pd.getProcessCount()));
        }
        if (pd.getResponsibleOperation() != null) {
            // The responsible operation is exported by its operation id, not by PDID.
            addContent(e, RESPONSIBLE_OPER, pd.getResponsibleOperation().getOperId());
        }

        List<Rework> reworkList = pd.getReworks();
        if (reworkList.isEmpty()) {
            return;
        }

        Element reworkListEl = new Element(REWORKLIST);
        for (Rework rework : reworkList) {
            Element reworkEl = new Element(REWORK);
            setAttribute(reworkEl, REWORK_MAINPD, rework.getReworkRoute());

            // JOIN_OPENO is the join operation's id and is omitted when the rework has no join
            // operation.
            PD joinPD = rework.getJoinOperation();
            if (joinPD != null) {
                setAttribute(reworkEl, REWORK_JOIN_OPENO, joinPD.getOperId());
            }
            reworkListEl.addContent(reworkEl);
        }

        e.addContent(reworkListEl);
    }
}
