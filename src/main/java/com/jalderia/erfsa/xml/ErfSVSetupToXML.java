/*
 * Converts a SiView setup model into a JDOM element tree rooted at SIVIEWSETUP, and reads such a
 * tree back into the model. getElement picks one of two builders. One is a flat builder over setup
 * children and their PDs, used when there is no PDListMgr. The other walks the split/merge lot
 * tree recursively. applyElement works only on the PDListMgr form: it matches LOT elements to
 * split-merge lots by lot name and PD entries by id or operation id, copies the _SV values back,
 * then sets hold flags from PSM elements. Writing and reading share the tag-name constants below,
 * so renaming one changes both directions.
 */
package com.jalderia.erfsa.xml;

import com.jalderia.erfsa.bl.splitting.LotWaferArray;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.splitting.ToolRecipeRelation;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrlUtil;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChild;
import com.jalderia.erfsa.serializables.siview.setupprep.SerSiViewSetupChildPD;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.util.Helper;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.DataConversionException;
import org.jdom.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErfSVSetupToXML {

	/**
	 * Name of the root element. applyElement ignores any element whose name differs from this.
	 */
	public static final String SIVIEWSETUP = "SIVIEWSETUP";

	private static final String LOT = "LOT";

	private static final String LOTNAME = "LOTNAME";

	private static final String ROUTENAME = "ROUTENAME";

	private static final String OPERID = "OPERID";

	/**
	 * Inside a PD entry, applyPD reads back only OPERID_SV, PD_SV, RECIPE_SV, CARRIER_CATEGORY_SV
	 * and PHOTOLAYER_SV, while applyPDList uses PDID and OPERID for matching. Every other PD tag
	 * is output only.
	 */
	private static final String OPERID_SV = "OPERID_SV";

	/**
	 * Used both as the name of each PD entry element and as the name of the child holding the PD
	 * name inside that entry.
	 */
	private static final String PD = "PD";

	private static final String PD_SV = "PD_SV";

	/**
	 * The flat builder writes this as child text holding the main PD, while the PDListMgr builder
	 * writes it as a numeric attribute. Only the attribute form is read back, by getIntAttribute.
	 */
	private static final String PDID = "PDID";

	private static final String PDDESC = "PDDESC";

	private static final String EQPRECIPE = "EQPRECIPE";

	private static final String RECIPE = "RECIPE";

	private static final String RECIPE_SV = "RECIPE_SV";

	private static final String ERSRECIPE = "ERSRECIPE";

	private static final String CHAMBER = "CHAMBER";

	private static final String ENTITY = "ENTITY";

	private static final String INSTRUCTIONS = "INSTRUCTIONS";

	private static final String AUTOMATIONTYPE = "AUTOMATIONTYPE";

	private static final String AUTO_SEPARATE = "AUTO_SEPARATE";

	private static final String PHOLD_ACTIVE = "PHOLD_ACTIVE";

	private static final String PHOLD_REASONCODE = "PHOLD_REASONCODE";

	private static final String PHOLD_CLAIMMEMO = "PHOLD_CLAIMMEMO";

	private static final String TOOLCRITICAL = "TOOLCRITICAL";

	private static final String SPLITPD = "SPLITPD";

	private static final String JOINPD = "JOINPD";

	private static final String MERGEPD = "MERGEPD";

	private static final String NAMEMAINPD = "NAMEMAINPD";

	private static final String WAFERSTRING = "WAFERSTRING";

	private static final String WAFERCNT = "WAFERCNT";

	private static final String PSM = "PSM";

	private static final String ACTIONHOLD = "ACTIONHOLD";

	private static final String TOOLRECIPERELLIST = "TOOLRECIPERELLIST";

	private static final String TOOLRECIPEREL = "TOOLRECIPEREL";

	private static final String CARRIER_CATEGORY = "CARRIER_CATEGORY";

	private static final String CARRIER_CATEGORY_SV = "CARRIER_CATEGORY_SV";

	private static final String PHOTOLAYER = "PHOTOLAYER";

	private static final String PHOTOLAYER_SV = "PHOTOLAYER_SV";

	private static final String RETICLE_ID = "RETICLE_ID";

	private static Logger logger = LoggerFactory.getLogger(ErfSVSetupToXML.class);

	private static final String LITHOPARAMETERS = "LITHOPARAMETERS";

	private static final String RECIPEPARAMETERS = "RECIPEPARAMETERS";

	private static final String RECIPEPARAMETER = "RECIPEPARAMETER";

	/**
	 * Shares the attribute name NAME with ROOPUDATA_NAME. The two are told apart only by their
	 * parent element.
	 */
	private static final String RECIPEPARAMETER_NAME = "NAME";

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
	 * Chooses the builder from the presence of a PDListMgr, so the same setup object yields
	 * different XML shapes depending on that one field.
	 */
	public static Element getElement(SerializableSiViewSetup svsetup) {

		if (svsetup.getPDListMgr() == null)
			return _getElement(svsetup);
		else
			return _getElement(svsetup.getPDListMgr());
	}

	/**
	 * Walks the setup children in order and groups consecutive shown PDs with the same main PD
	 * into one LOT element. A change of main PD closes the current LOT and opens a new one. For
	 * example, a child L1 whose PDs have main PDs A, A, B, A yields three LOT elements named L1
	 * with routes A, B and A. Hidden PDs are skipped without closing the open group.
	 */
	private static Element _getElement(SerializableSiViewSetup svsetup) {

		Element root = new Element(ErfSVSetupToXML.SIVIEWSETUP);

		String mainpd = null;

		for (int i = 0; i < svsetup.getChildCount(); i++) {
			Element e = null;
			// Resetting per child forces a fresh LOT at each child, even when its first main PD
			// equals the previous child's last one.
			mainpd = null;

			SerSiViewSetupChild c = svsetup.getChild(i);

			for (int j = 0; j < c.getChildPDCount(); j++) {
				SerSiViewSetupChildPD pd = c.getChildPD(j);

				if (pd.isShow()) {

					if (mainpd == null || !pd.getMAINPD().equals(mainpd)) {
						mainpd = pd.getMAINPD();

						// The finished LOT is appended before the next one is created, which keeps
						// the output in input order.
						if (e != null) {
							root.addContent(e);
						}

						e = new Element(ErfSVSetupToXML.LOT);
						setAttribute(e, ErfSVSetupToXML.LOTNAME, c.getLOTNAME());
						addContent(e, ErfSVSetupToXML.ROUTENAME, mainpd);

					}

					if (e != null) {
						e.addContent(getElement(pd));
					}
				}
			}
			// Appends the last open LOT. A child with no shown PDs adds nothing.
			if (e != null) {
				root.addContent(e);
			}

		}

		// The comment element comes after all LOT elements.
		getCommentElement(root, svsetup.getComment());

		return root;

	}

	/**
	 * A null comment writes nothing, but an empty string still produces an empty COMMENT element.
	 */
	private static void getCommentElement(Element elem, String s) {
		if (s == null)
			return;

		Element e = new Element("COMMENT");
		e.setText(Helper.removeIllegalXmlCharacters(s, " "));

		elem.addContent(e);
	}

	/**
	 * Writes the main PD twice, under PDID and ROUTENAME, and writes every field as child text.
	 * TOOLCRITICAL becomes the literal "true" or "false".
	 */
	private static Element getElement(SerSiViewSetupChildPD c) {

		Element e = new Element(ErfSVSetupToXML.PD);
		addContent(e, ErfSVSetupToXML.PDID, c.getMAINPD());

		addContent(e, ErfSVSetupToXML.ROUTENAME, c.getMAINPD());

		addContent(e, ErfSVSetupToXML.OPERID, c.getOPERID());
		addContent(e, ErfSVSetupToXML.OPERID_SV, c.getOPERID_SV());
		addContent(e, ErfSVSetupToXML.PD, c.getPD());
		addContent(e, ErfSVSetupToXML.PD_SV, c.getPD_SV());
		addContent(e, ErfSVSetupToXML.PDDESC, c.getPDDESC());
		addContent(e, ErfSVSetupToXML.EQPRECIPE, c.getEQPRECIPE());
		addContent(e, ErfSVSetupToXML.RECIPE, c.getRECIPE());
		addContent(e, ErfSVSetupToXML.RECIPE_SV, c.getRECIPE_SV());
		addContent(e, ErfSVSetupToXML.ENTITY, c.getENTITY());
		addContent(e, ErfSVSetupToXML.INSTRUCTIONS, c.getINSTRUCTIONS());
		addContent(e, ErfSVSetupToXML.TOOLCRITICAL, Boolean.toString(c.isTOOLCRITICAL()));
		return e;
	}

	/**
	 * An empty list adds no wrapper element at all. Each parameter's name passes through
	 * setAttribute, but its value is set as element text directly.
	 */
	private static void addRecipeParametersSection(Element e, String listTitle, List<RecipeParameter> recipeParameters) {
		if (recipeParameters.isEmpty()) {
			return;
		}

		final Element recipeParameterListElement = new Element(listTitle);
		for (RecipeParameter param : recipeParameters) {
			final Element recipeParameterElement = new Element(ErfSVSetupToXML.RECIPEPARAMETER);
			setAttribute(recipeParameterElement, ErfSVSetupToXML.RECIPEPARAMETER_NAME, param.getName());
			recipeParameterElement.setText(param.getValue());
			recipeParameterListElement.addContent(recipeParameterElement);
		}
		e.addContent(recipeParameterListElement);
	}

	/**
	 * For each top-level split-merge lot, first writes the LOT elements of that lot and all lots
	 * split from it, then the PSM elements of the same tree. So within one top lot, all LOT
	 * elements come before its PSM elements.
	 */
	private static Element _getElement(PDListMgr mgr) {

		Element root = new Element(ErfSVSetupToXML.SIVIEWSETUP);

		SplitMergeLotList.SplitMergeLotEnumeration enu = mgr.getErfAreas().elementsSplitMergeLot();

		while (enu.hasMoreElements()) {
			SplitMergeLot sml = enu.nextElement();

			getElement(root, sml.getPDList(), sml.getLotname());

			getElement(root, sml.getPDList());
		}

		return root;
	}

	/**
	 * Depth-first walk. Each split-merge of the list writes one PSM element holding its split PD
	 * and hold flag, then the method recurses into each of its lots. A nested PSM therefore
	 * follows the PSM it is split from.
	 */
	private static void getElement(Element root, PDList list) {

		for (int i = 0; i < list.getPSMListSize(); i++) {

			Element e = new Element(ErfSVSetupToXML.PSM);
			SplitMerge sm = list.getListPSMs().getSplitMerge(i);
			getElementSVSetupPd(e, sm.getSplitPD(), ErfSVSetupToXML.SPLITPD);
			addContent(e, ErfSVSetupToXML.ACTIONHOLD, Boolean.toString(sm.getHoldflag()));
			root.addContent(e);

			for (int j = 0; j < sm.getSplitMergeLotCount(); j++) {
				getElement(root, sm.getSplitMergeLot(j).getPDList());
			}
		}
	}

	/**
	 * Writes one LOT element for the list, appends it to root, and only then recurses into the
	 * lots split from this list. Parents therefore precede their child lots in the output.
	 */
	private static void getElement(Element root, PDList list, String lotname) {

		Element e = new Element(ErfSVSetupToXML.LOT);
		setAttribute(e, ErfSVSetupToXML.LOTNAME, lotname);

		// The route comes from the _SV main PD name, and applyLot writes this same field back.
		addContent(e, ErfSVSetupToXML.ROUTENAME, list.getNameMainPD_SV());// onlineroute

		SplitMergeLot sml = list.getParent();

		// A list without a parent lot gets no wafer data and no split, join or merge references.
		if (sml != null) {
			String waferstring = LotWaferArray.createWaferString(sml.getWaferArray());
			addContent(e, ErfSVSetupToXML.WAFERSTRING, waferstring);
			// The wafer count is an attribute built by string concatenation, while the wafer
			// string is child text.
			setAttribute(e, ErfSVSetupToXML.WAFERCNT, "" + sml.getWaferCount());

			// The split and merge PDs belong to the split-merge that owns this lot, while the join
			// PD belongs to the lot itself. Each reference is written only when present.
			if (sml.getParent() != null && sml.getParent().getSplitPD() != null) {
				getElementSVSetupPd(e, sml.getParent().getSplitPD(), ErfSVSetupToXML.SPLITPD);
			}
			if (sml.getJoinPD() != null) {
				getElementSVSetupPd(e, sml.getJoinPD(), ErfSVSetupToXML.JOINPD);
			}
			if (sml.getParent() != null && sml.getParent().getMergePD() != null) {
				getElementSVSetupPd(e, sml.getParent().getMergePD(), ErfSVSetupToXML.MERGEPD);
			}

		}

		for (int i = 0; i < list.getPDSize(); i++) {
			e.addContent(getElement(list.getPD(i)));
		}

		root.addContent(e);

		for (int j = 0; j < list.getPSMListSize(); j++) {
			SplitMerge sm = list.getListPSMs().getSplitMerge(j);

			for (int k = 0; k < sm.getSplitMergeLotCount(); k++) {
				SplitMergeLot sml2 = sm.getSplitMergeLot(k);

				getElement(root, sml2.getPDList(), sml2.getLotname());
			}
		}

	}

	/**
	 * A null PD writes nothing. pd.getParent() is dereferenced, so the PD must belong to a list.
	 * NAMEMAINPD and OPERID are the two values findSMSplit later matches on.
	 */
	private static void getElementSVSetupPd(Element e, PD pd, String name) {
		if (pd == null)
			return;

		Element elem_pd = new Element(name);
		addContent(elem_pd, ErfSVSetupToXML.NAMEMAINPD, pd.getParent().getNameMainPD_SV());
		addContent(elem_pd, ErfSVSetupToXML.OPERID, pd.getOperId());
		addContent(elem_pd, ErfSVSetupToXML.PD, pd.getNamePD());

		e.addContent(elem_pd);

	}

	/**
	 * The numeric PD id goes into the PDID attribute so that applyPDList can find the same PD
	 * again. Both the planned values and their _SV counterparts are written side by side.
	 */
	private static Element getElement(PD pd) {
		Element e = new Element(ErfSVSetupToXML.PD);
		setAttribute(e, ErfSVSetupToXML.PDID, "" + pd.getID());

		addContent(e, ErfSVSetupToXML.OPERID, pd.getOperId());
		addContent(e, ErfSVSetupToXML.PD, pd.getNamePD());

		addContent(e, ErfSVSetupToXML.OPERID_SV, pd.getOperId_SV());
		addContent(e, ErfSVSetupToXML.PD_SV, pd.getNamePD_SV());

		addContent(e, ErfSVSetupToXML.EQPRECIPE, pd.getToolRecipe());
		addContent(e, ErfSVSetupToXML.RECIPE, pd.getSVLogicalRecipe());
		addContent(e, ErfSVSetupToXML.RECIPE_SV, pd.getLogicalRecipeId_SV());
		addContent(e, ErfSVSetupToXML.ENTITY, pd.getToolId());
		addToolRecipeRelations(e, pd.getToolRecipeRelations());

		addContent(e, ErfSVSetupToXML.INSTRUCTIONS, pd.getInstructions());
		addContent(e, ErfSVSetupToXML.AUTOMATIONTYPE, pd.getAutomationType());

		addContent(e, ErfSVSetupToXML.AUTO_SEPARATE, Boolean.toString(pd.isAutoSeparate()));
		addContent(e, ErfSVSetupToXML.TOOLCRITICAL, Boolean.toString(pd.isToolCritical()));
		addContent(e, ErfSVSetupToXML.PHOLD_ACTIVE, Boolean.toString(pd.isProcessHoldActive()));
		// When the hold is inactive, empty reason and memo elements are still written, so the two
		// tags are always present.
		if (pd.isProcessHoldActive()) {
			addContent(e, ErfSVSetupToXML.PHOLD_REASONCODE, pd.getProcessHoldReasonCode());
			addContent(e, ErfSVSetupToXML.PHOLD_CLAIMMEMO, pd.getProcessHoldClaimMemo());
		} else {
			addContent(e, ErfSVSetupToXML.PHOLD_REASONCODE, "");
			addContent(e, ErfSVSetupToXML.PHOLD_CLAIMMEMO, "");
		}

		// An empty carrier category is written as an empty element, but its _SV form appears only
		// when non-empty. Photo layer follows the same rule, and applyPD likewise ignores empty
		// _SV values.
		addContent(e, ErfSVSetupToXML.CARRIER_CATEGORY, Helper.isStrEmpty(pd.getCarrierCategory()) ? "" : pd.getCarrierCategory());
		if (!Helper.isStrEmpty(pd.getCarrierCategory_SV())) {
			addContent(e, ErfSVSetupToXML.CARRIER_CATEGORY_SV, pd.getCarrierCategory_SV());
		}
		addContent(e, ErfSVSetupToXML.PHOTOLAYER, Helper.isStrEmpty(pd.getPhotoLayer()) ? "" : pd.getPhotoLayer());
		if (!Helper.isStrEmpty(pd.getPhotoLayer_SV())) {
			addContent(e, ErfSVSetupToXML.PHOTOLAYER_SV, pd.getPhotoLayer_SV());
		}

		addContent(e, ErfSVSetupToXML.RETICLE_ID, Helper.isStrEmpty(pd.getReticleId()) ? "" : pd.getReticleId());

		// Both sections use RECIPEPARAMETER entries and are told apart only by their wrapper tag.
		addRecipeParametersSection(e, ErfSVSetupToXML.RECIPEPARAMETERS, pd.getRecipeParameters());
		addRecipeParametersSection(e, ErfSVSetupToXML.LITHOPARAMETERS, pd.getLithoRecipeParams());
		addQTime(e, pd);
		addRouteOperUData(e, pd);
		addRework(e, pd);

		return e;
	}

	private static void addNonEmptyContent(Element e, String elemname, String value) {
		if (!Helper.isStrBlank(value)) {
			e.addContent(new Element(elemname).setText(Helper.removeIllegalXmlCharacters(value, " ")));
		}
	}

	/**
	 * Mutates and returns the same setup instance. Without a PDListMgr, or with a root of another
	 * name, it changes nothing. LOT elements are applied before PSM elements.
	 */
	public static SerializableSiViewSetup applyElement(SerializableSiViewSetup svsetup, Element e) {
		if (svsetup.getPDListMgr() == null) {
			logger.info("ErfSVSetupToXML applyElement doesn't have PDListMgr, do nothing");
			return svsetup;
		}

		if (e.getName().equals(ErfSVSetupToXML.SIVIEWSETUP)) {
			applyLotList(svsetup.getPDListMgr().getErfAreas(), e.getChildren(ErfSVSetupToXML.LOT));
			applyPSM(svsetup.getPDListMgr().getErfAreas(), e.getChildren(ErfSVSetupToXML.PSM));
		}

		return svsetup;
	}

	/**
	 * A lot name may match several split-merge lots, and each one gets the same element applied. A
	 * null match or a missing or empty LOTNAME is logged and skipped.
	 */
	private static void applyLotList(SplitMergeLotList smlist, List<Element> l) {
		for (Element e : l) {
			if (e.getName().equals(ErfSVSetupToXML.LOT)) {
				String lotname_sv = e.getAttributeValue(ErfSVSetupToXML.LOTNAME);

				if (lotname_sv != null && !lotname_sv.isEmpty()) {

					List<SplitMergeLot> sml = smlist.getSplitMergeLotFromAll(lotname_sv);

					if (sml == null) {
						logger.warn("ErfSVSetupToXML applyLot, cant find pdlist in splitmergelist for lotname " + lotname_sv);
						continue;
					}

					for (SplitMergeLot aSml : sml) {
						applyLot(aSml.getPDList(), e);
					}
				} else {
					logger.warn("ErfSVSetupToXML applyLot, element doesnt have attribute " + ErfSVSetupToXML.LOTNAME);
				}

			}
		}

	}

	/**
	 * The route name is copied only when the list allows editing, but the PD entries are applied
	 * either way. A ROUTENAME element that is present but empty still sets an empty name.
	 */
	private static void applyLot(PDList pdlist, Element e) {
		String lotname_sv = e.getAttributeValue(ErfSVSetupToXML.LOTNAME);
		String routname_sv = getChildElement(e, ErfSVSetupToXML.ROUTENAME);

		if (lotname_sv != null && !lotname_sv.isEmpty()) {

			if (routname_sv != null) {

				if (pdlist.mayEditPDList()) {
					pdlist.setNameMainPD_SV(routname_sv);
				}
			}

			List e_pdlist = e.getChildren(ErfSVSetupToXML.PD);
			applyPDList(pdlist, e_pdlist);

		} else {
			logger.warn("ErfSVSetupToXML applyLot, element doesnt have attribute " + ErfSVSetupToXML.LOTNAME);
		}

	}

	/**
	 * A PSM entry updates a hold flag only when its SPLITPD has a non-empty NAMEMAINPD and OPERID
	 * and the entry has a non-empty ACTIONHOLD. These are checked in that order, and the first
	 * missing one is logged.
	 */
	private static void applyPSM(SplitMergeLotList smlist, List<Element> l) {
		for (Element e : l) {
			if (e.getName().equals(ErfSVSetupToXML.PSM)) {
				Element e_splitpd = e.getChild(ErfSVSetupToXML.SPLITPD);

				String splitpd_operid = getChildElement(e_splitpd, ErfSVSetupToXML.OPERID);
				String splitpd_mainpdsv = getChildElement(e_splitpd, ErfSVSetupToXML.NAMEMAINPD);
				String actionhold = getChildElement(e, ErfSVSetupToXML.ACTIONHOLD);

				if (splitpd_mainpdsv != null && !splitpd_mainpdsv.isEmpty()) {

					if (splitpd_operid != null && !splitpd_operid.isEmpty()) {

						if (actionhold != null && !actionhold.isEmpty()) {

							SplitMerge sm = findSMSplit(smlist, splitpd_mainpdsv, splitpd_operid);

							if (sm != null) {
								// Only "true", ignoring case, gives true. Any other text, for
								// example "yes", clears the flag.
								sm.setHoldflag(new Boolean(actionhold).booleanValue());
							} else {
								logger.warn("ErfSVSetupToXML applyPSM, cant find splitpd in splitmergelist " + splitpd_operid);
							}

						} else {
							logger.warn("ErfSVSetupToXML applyPSM, element doesnt have attribute ACTIONHOLD");
						}
					} else {
						logger.warn("ErfSVSetupToXML applyPSM, element doesnt have attribute SPLITPD");
					}

				} else {
					logger.warn("ErfSVSetupToXML applyPSM, element doesnt have attribute " + ErfSVSetupToXML.NAMEMAINPD);
				}

			}
		}

	}

	/**
	 * Returns the first split-merge whose parent lot's list has the given _SV main PD name and
	 * whose split PD has the given operation id. When a split-merge does not match, the search
	 * calls the findSMSplit overload with that split-merge and returns its result if non-null.
	 * Null means no match was found anywhere.
	 */
	private static SplitMerge findSMSplit(SplitMergeLotList smlist, String namemainpd_sv, String operid) {
		SplitMergeLotList.SplitMergeEnumeration enu = smlist.elementsSplitMerge();

		while (enu.hasMoreElements()) {
			SplitMerge sm = enu.nextElement();

			if (sm.getParent().getParent().getNameMainPD_SV().equals(namemainpd_sv) && sm.getSplitPD().getOperId().equals(operid)) {
				return sm;
			} else {
				SplitMerge sm2 = findSMSplit(sm, namemainpd_sv, operid);

				if (sm2 != null) {
					return sm2;
				}
			}
		}

		return null;
	}

	/**
	 * Each PD entry is matched first by its PDID attribute. If that is missing, negative or
	 * unknown, the entry takes the first PD with the same OPERID not yet claimed by this fallback.
	 * For example, two entries without PDID and both with operation 1000.100 map to the first and
	 * second PDs of that operation, in list order. PDs matched by id are not recorded as claimed.
	 */
	private static void applyPDList(PDList pdlist, List listPDElements) {
		Iterator it = listPDElements.iterator();
		Hashtable hshFoundPD_IDs = new Hashtable();

		while (it.hasNext()) {
			Element e_pd = (Element) it.next();

			int pd_id = getIntAttribute(e_pd, ErfSVSetupToXML.PDID);

			// Any negative id, including the -1 for a missing or unparsable attribute, skips the
			// id lookup.
			PD pd = pd_id > -1 ? pdlist.findPD(pd_id) : null;

			if (pd == null) {

				String operid = getChildElement(e_pd, ErfSVSetupToXML.OPERID);

				for (int i = 0; i < pdlist.getPDSize(); i++) {
					PD x = pdlist.getPD(i);

					if (x.getOperId().equals(operid) && hshFoundPD_IDs.get("" + x.getID()) == null) {
						pd = x;
						hshFoundPD_IDs.put("" + x.getID(), x);
						// Pushing i to the size ends the loop at the first unclaimed match.
						i = pdlist.getPDSize(); // find first one
					}
				}
			}

			if (pd != null) {
				applyPD(pd, e_pd);
			} else {
				// The logged id is -1 when the entry had no usable PDID.
				logger.info("ErfSVSetupToXML applyPDList, pdlist doesnt have pdid " + pd_id);
			}
		}
	}

	/**
	 * Copies only _SV values onto the PD. Operation id, PD name and recipe are set whenever their
	 * element exists, even if it is empty. Carrier category and photo layer are set only when
	 * non-empty, so an empty element leaves the old value.
	 */
	private static void applyPD(PD pd, Element e_pd) {
		String operid_sv = getChildElement(e_pd, ErfSVSetupToXML.OPERID_SV);
		String pd_sv = getChildElement(e_pd, ErfSVSetupToXML.PD_SV);

		if (operid_sv != null) {
			pd.setOperId_SV(operid_sv);
		}
		if (pd_sv != null) {
			pd.setNamePD_SV(pd_sv);
		}

		String carrierCategorySV = getChildElement(e_pd, ErfSVSetupToXML.CARRIER_CATEGORY_SV);
		String photoLayerSV = getChildElement(e_pd, ErfSVSetupToXML.PHOTOLAYER_SV);

		if (!Helper.isStrEmpty(carrierCategorySV)) {
			pd.setCarrierCategory_SV(carrierCategorySV);
		}
		if (!Helper.isStrEmpty(photoLayerSV)) {
			pd.setPhotoLayer_SV(photoLayerSV);
		}

		String recipe_sv = getChildElement(e_pd, ErfSVSetupToXML.RECIPE_SV);
		if (recipe_sv != null) {
			pd.setLogicalRecipeId_SV(recipe_sv);
		}

	}

	/**
	 * Returns the string value of the first child with that name, or null when it is absent.
	 * Callers rely on this to tell an absent element from an empty one.
	 */
	private static String getChildElement(Element e, String name) {
		Element e_c = e.getChild(name);

		if (e_c != null)
			return e_c.getValue();

		return null;

	}

	private static int getIntAttribute(Element e, String attrname) {
		int i = -1;

		try {
			// a missing attribute yields -1 like an unparsable one
			if (e.getAttribute(attrname) != null) {
				// An unparsable value is logged, and the -1 default is returned.
				i = e.getAttribute(attrname).getIntValue();
			}
		} catch (DataConversionException e1) {
			logger.warn("getIntAttribute", e1);
		}

		return i;
	}

	/**
	 * Always adds the child element, even for an empty value, unlike the optional tags written
	 * elsewhere.
	 */
	private static void addContent(Element e, String elemname, String value) {
		e.addContent(new Element(elemname).setText(Helper.removeIllegalXmlCharacters(value, " ")));
	}

	private static void setAttribute(Element e, String attrname, String value) {
		e.setAttribute(attrname, Helper.removeIllegalXmlCharacters(value, " "));
	}

	/**
	 * The wrapper is built first but attached only when the map is non-empty. Entries follow the
	 * map's value order, and the map keys are not written.
	 */
	private static void addToolRecipeRelations(Element e, Map<String, ToolRecipeRelation> toolRecipeRelations) {
		final Element toolRecipeRelElement = new Element(ErfSVSetupToXML.TOOLRECIPERELLIST);
		for (ToolRecipeRelation rel : toolRecipeRelations.values()) {
			final Element relElement = new Element(ErfSVSetupToXML.TOOLRECIPEREL);
			addContent(relElement, ErfSVSetupToXML.ENTITY, rel.getEntity());
			addContent(relElement, ErfSVSetupToXML.ERSRECIPE, rel.getErsRecipe());
			addContent(relElement, ErfSVSetupToXML.CHAMBER, rel.getErsChambers());

			toolRecipeRelElement.addContent(relElement);
		}
		if (!toolRecipeRelations.isEmpty()) {
			e.addContent(toolRecipeRelElement);
		}
	}

	/**
	 * Writes nothing for an empty list. Each queue time becomes one QTIME element carrying only
	 * attributes, and the target operation and action are written unconditionally.
	 */
	private static void addQTime(Element e, PD pd) {
		final List<QueueTime> queueTimes = pd.getQueueTimes();
		if (queueTimes.isEmpty()) {
			return;
		}

		final Element qtListEl = new Element(ErfSVSetupToXML.QTIMELIST);
		for (QueueTime qt : queueTimes) {
			final Element qtEl = new Element(ErfSVSetupToXML.QTIME);
			setAttribute(qtEl, ErfSVSetupToXML.QTIME_TARGET_OPENO, qt.getErfEndOpeNo());
			// The spec limit is written as a string with String.valueOf, and only when it is set.
			// Optional fields below are written only when they are non-empty.
			if (qt.getErfSpecLimit() != null) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_DURATION, String.valueOf(qt.getErfSpecLimit()));
			}
			setAttribute(qtEl, ErfSVSetupToXML.QTIME_ACTION, qt.getErfAction());

			if (!Helper.isStrEmpty(qt.getErfActionOpeNo())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_ACTION_OPENO, qt.getErfActionOpeNo());
			}

			if (!Helper.isStrEmpty(qt.getErfTiming())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_TIMING, qt.getErfTiming());
			}

			if (!Helper.isStrEmpty(qt.getErfReasonCode())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_REASON_CODE, qt.getErfReasonCode());
			}

			if (!Helper.isStrEmpty(qt.getErfReworkId())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_REWORK_ID, qt.getErfReworkId());
			}

			if (!Helper.isStrEmpty(qt.getErfMsgId())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_MSG_ID, qt.getErfMsgId());
			}

			if (!Helper.isStrEmpty(qt.getErfCriticality())) {
				setAttribute(qtEl, ErfSVSetupToXML.QTIME_CRITICALITY, qt.getErfCriticality());
			}

			qtListEl.addContent(qtEl);
		}

		e.addContent(qtListEl);
	}

	/**
	 * The user data list is derived from the PD name and its contamination control settings. An
	 * empty result adds no list element.
	 */
	private static void addRouteOperUData(Element e, PD pd) {
		final List<RouteOperUserData> udataList = ContaminationCtrlUtil.convertToUData(pd.getNamePD(), pd.getContaminationCtrl());

		if (udataList.isEmpty()) {
			return;
		}

		final Element udataListEl = new Element(ErfSVSetupToXML.ROOPUDATALIST);
		for (RouteOperUserData udata : udataList) {
			final Element udataEl = new Element(ErfSVSetupToXML.ROOPUDATA);
			setAttribute(udataEl, ErfSVSetupToXML.ROOPUDATA_NAME, udata.getName());
			setAttribute(udataEl, ErfSVSetupToXML.ROOPUDATA_VALUE, udata.getValue());

			udataListEl.addContent(udataEl);
		}

		e.addContent(udataListEl);
	}

	/**
	 * The counts and the responsible operation are written before, and independently of, the
	 * rework list. The responsible operation is written as its _SV operation id.
	 */
	private static void addRework(Element e, PD pd) {

		if (pd.getReworkCount() != null) {
			addContent(e, ErfSVSetupToXML.REWORK_COUNT, Integer.toString(pd.getReworkCount()));
		}
		if (pd.getProcessCount() != null) {
			addContent(e, ErfSVSetupToXML.PROCESS_COUNT, Integer.toString(pd.getProcessCount()));
		}

		if (pd.getResponsibleOperation() != null) {
			addContent(e, ErfSVSetupToXML.RESPONSIBLE_OPER, pd.getResponsibleOperation().getOperId_SV());
		}

		final List<Rework> reworkList = pd.getReworks();
		// Returning here skips only REWORKLIST. The count elements above have already been added.
		if (reworkList.isEmpty()) {
			return;
		}

		final Element reworkListEl = new Element(ErfSVSetupToXML.REWORKLIST);
		for (Rework rework : reworkList) {
			final Element reworkEl = new Element(ErfSVSetupToXML.REWORK);
			setAttribute(reworkEl, ErfSVSetupToXML.REWORK_MAINPD, rework.getReworkRoute());

			PD joinPD = rework.getJoinOperation();
			if (joinPD != null) {
				// The join operation is optional and is written as its _SV operation id.
				setAttribute(reworkEl, ErfSVSetupToXML.REWORK_JOIN_OPENO, joinPD.getOperId_SV());
			}

			reworkListEl.addContent(reworkEl);
		}

		e.addContent(reworkListEl);
	}

}
