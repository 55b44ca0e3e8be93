/*
 * Holds one ERF specification as a serializable aggregate of sub-objects (contacts, PD splitting
 * lists, route operations, product characteristics, general and detail data, shippings,
 * spec-system identity, attached lots, request, CT parameters and validation results) plus free
 * error and warning text. A caller fills it through the setters and marks it new with setToNew or
 * setToNewRev before a first save. After saving, it calls setSavedOk, which clears isNew and
 * forwards to the contacts, route, PD and CT managers. The equality methods compare the
 * sub-objects in a fixed order and differ only in whether erfId and the PD list take part.
 * checkErfWaferSetting and precacheDefaultLogicalRecipes walk the PD list manager, either to
 * report wafer-setting problems or to warm logical recipes through an EM service.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.RouteOpsMgr;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.splitting.SplitMergeLotList;
import com.jalderia.erfsa.bl.splitting.SplittingException;
import com.jalderia.erfsa.serializables.err.ErfSpecErrorReport;
import com.jalderia.erfsa.serializables.err.ErrorReportList;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ModelHelper;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SerializableErfSpec extends ErrorReportList<SerializableErfSpec, ErfSpecErrorReport> implements Serializable {

	private static final String AT_PD = "\nat PD=";
	private static final String WAFER_SETTING_INCONSISTENCES = "WaferSetting inconsistences at following PDs:\n";

	private static final long serialVersionUID = -1025476553567428063L;

	/**
	 * Starts at -100, and setToNew puts it back to -100; setErfId also pushes any new value into
	 * specSystem, so the two ids stay in step only when set through setErfId or setSpecSystem.
	 */
	private int erfId = -100;
	private Timestamp lastChange = null;
	private boolean isNew = false;

	private String m_errStr = "";
	private String m_warnStr = "";

	private SerializableContactList contactsList = new SerializableContactList();
	private PDListMgr pdList = new PDListMgr();
	private RouteOpsMgr routeOperationList = new RouteOpsMgr();
	private SerializableProductCharList prodChar = new SerializableProductCharList();
	private SerializableGeneral general = new SerializableGeneral();
	private SerializableDetails details = new SerializableDetails();
	private SerializableShippings shippings = new SerializableShippings();
	private SerializableSpecSystem specSystem = new SerializableSpecSystem();

	private SerLotAttachList specAttachedLots = new SerLotAttachList();
	private ErfRequest request = new ErfRequest();
	private CTParamList ctAdder = new CTParamList();

	private boolean isWaferAllocationOnlyChanged = false;
	/**
	 * Starts at 2 and is only read and written through its getter and setter here; the copy
	 * constructor does not copy it, so a copy always starts at 2.
	 */
	private int erfAdminReviewAutoApprove = 2;

	private ValidationResultList validationResultList = new ValidationResultList();

	public SerializableErfSpec() {
	}

	/**
	 * Copies erfId and the sub-objects, but not lastChange, isNew, the error and warning strings,
	 * isWaferAllocationOnlyChanged or erfAdminReviewAutoApprove, which keep their field defaults
	 * in the new instance.
	 */
	public SerializableErfSpec(SerializableErfSpec rhs) {
		erfId = rhs.erfId;

		contactsList = new SerializableContactList(rhs.contactsList);

		routeOperationList = new RouteOpsMgr(rhs.routeOperationList);

		pdList = new PDListMgr(rhs.pdList);
		// Plain assignment, so the copy and rhs share the same product-characteristic list object,
		// and changes through either one show in both.
		prodChar = rhs.prodChar;
		general = new SerializableGeneral(rhs.general);
		details = new SerializableDetails(rhs.details);
		shippings = new SerializableShippings(rhs.shippings);
		ctAdder = new CTParamList(rhs.getCTAdder());
		request = new ErfRequest(rhs.request);

		// A null spec system is carried over as null; setErfId on such a copy would then throw a
		// NullPointerException when it calls specSystem.setErfid.
		if (rhs.specSystem != null)
			specSystem = new SerializableSpecSystem(rhs.specSystem);
		else
			specSystem = null;
		specAttachedLots = new SerLotAttachList(rhs.specAttachedLots);

		validationResultList = new ValidationResultList(rhs.validationResultList);
	}

	/**
	 * Needs the whole chain general, requester and requester userId to be non-null; any null link
	 * yields false instead of an exception.
	 */
	public boolean isValid() {
		return (getGeneral() != null) && (getGeneral().getRequester() != null)
				&& getGeneral().getRequester().userId != null;
	}

	/**
	 * First compares everything except the PD list (flag true skips it in equalsWithoutID), then
	 * erfId, and last the PD lists with false as the second argument, whereas equalsWithoutID(rhs)
	 * passes true there.
	 */
	public boolean equalsOnlyWafterAllocChanged(SerializableErfSpec rhs) {
		if (this.equalsWithoutID(rhs, true) == false)
			return false;

		if (this.erfId != rhs.erfId)
			return false;

		// check changed wafer allocation
		if (this.pdList.equalsWithoutId(rhs.pdList, false) == false)
			return false;

		return true;
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is picked only when the argument's
	 * static type is SerializableErfSpec; a null rhs throws a NullPointerException in
	 * equalsWithoutID.
	 */
	public boolean equals(SerializableErfSpec rhs) {
		if (this.equalsWithoutID(rhs) == false)
			return false;

		if (this.erfId != rhs.erfId)
			return false;

		return true;
	}

	public boolean equalsWithoutID(SerializableErfSpec rhs) {
		return this.equalsWithoutID(rhs, false);
	}

	/**
	 * Returns at the first differing sub-object; specSystem, erfId, lastChange, isNew and the
	 * error and warning strings never take part, so two specs differing only there compare equal.
	 */
	public boolean equalsWithoutID(SerializableErfSpec rhs, boolean isWaferAllocChangeCheck) {
		if (this.contactsList.equals(rhs.contactsList) == false)
			return false;

		if (this.routeOperationList.equalsWithoutId(rhs.routeOperationList) == false)
			return false;

		if (isWaferAllocChangeCheck == false) {
			// With isWaferAllocChangeCheck false this passes true to the PD list comparison; with
			// the check flag set, the PD list is skipped entirely here.
			if (this.pdList.equalsWithoutId(rhs.pdList, !isWaferAllocChangeCheck) == false)
				return false;
		}

		if (this.prodChar.equals(rhs.prodChar) == false)
			return false;

		if (this.general.equals(rhs.general) == false)
			return false;

		if (this.details.equals(rhs.details) == false)
			return false;

		if (this.shippings.equals(rhs.shippings) == false)
			return false;

		if (this.request.equals(rhs.request) == false)
			return false;

		if (this.specAttachedLots.equals(rhs.specAttachedLots) == false)
			return false;

		if (this.ctAdder.equals(rhs.ctAdder) == false)
			return false;

		if (this.validationResultList.equals(rhs.validationResultList) == false)
			return false;

		return true;
	}

	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE)

				.append("id", erfId).append("isNew", isNew)
				.append("lastchange", Helper.sortableDateTime(lastChange))

				.append("general", ModelHelper.toString(general))

				.append("details", ModelHelper.toString(details))

				.append("routeOperationList", routeOperationList)

				.append("pdList", pdList).append("shippings", ModelHelper.toString(shippings))

				.append("request", request)

				.append("validationResultList", validationResultList)

				.toString();
	}

	public boolean isNew() {
		return isNew;
	}

	/**
	 * Resets identity and save state for a first save: facility, requester and owner go into
	 * general, the id returns to -100, lastChange is cleared and the route, PD and CT managers are
	 * told to start over; isNewRevision is only forwarded to the PD list manager.
	 */
	public void setToNew(String fac, String owner, ErfRequestor req, boolean isNewRevision) {
		general.setErfFac(fac);
		general.setRequester(req);
		general.setOwnerId(owner);

		isNew = true;
		erfId = -100;
		lastChange = null;

		routeOperationList.setToNew();

		pdList.setToNew(isNewRevision);

		// Replaces the spec system object, so any earlier SPECID and revision are dropped and
		// isFrozen becomes false unless the fresh object reports them.
		specSystem = new SerializableSpecSystem();

		ctAdder.setToNew();

		validationResultList.clear();
	}

	public void setToNewRev(String owner, ErfRequestor req) {
		// The old spec system must be captured before setToNew swaps in a fresh one; it must be
		// non-null, or getSPECID throws a NullPointerException.
		SerializableSpecSystem ss_old = specSystem;
		final boolean isNewRev = true;
		setToNew(general.getErfFacility(), owner, req, isNewRev);

		// keep the spec id from the old revision
		specSystem.setSPECID(ss_old.getSPECID());
	}

	/**
	 * Leaves erfId and lastChange as they are; only the new flags of this object and its contact,
	 * route, PD and CT managers are touched.
	 */
	public void setSavedOk() {
		isNew = false;

		contactsList.setSavedOk();

		routeOperationList.setSavedOk();

		pdList.setSavedOk();

		ctAdder.setSavedOk();
	}

	/**
	 * The given spec system must be non-null; it is stamped with the current erfId so it matches
	 * this ERF.
	 */
	public void setSpecSystem(SerializableSpecSystem ss) {
		specSystem = ss;
		specSystem.setErfid(erfId);
	}

	public SerializableSpecSystem getSpecSystem() {
		return specSystem;
	}

	public void setGeneral(SerializableGeneral rhs) {
		general = rhs;
	}

	public SerializableGeneral getGeneral() {
		return general;
	}

	public void setDetails(SerializableDetails rhs) {
		details = rhs;
	}

	public SerializableDetails getDetails() {
		return details;
	}

	public void setProdChar(SerializableProductCharList rhs) {
		prodChar = rhs;
	}

	public SerializableProductCharList getProdChar() {
		return prodChar;
	}

	public PDListMgr getPDListMgr() {
		return pdList;
	}

	public void setPDList(PDListMgr l) {
		pdList = l;
	}

	public RouteOpsMgr getRouteOperations() {
		return routeOperationList;
	}

	public void setRouteOperation(RouteOpsMgr l) {
		routeOperationList = l;
	}

	/**
	 * Throws a NullPointerException when specSystem is null, as it can be after copying a spec
	 * whose spec system was null.
	 */
	public void setErfId(int newErfId) {
		erfId = newErfId;
		specSystem.setErfid(erfId);
	}

	public int getErfId() {
		return erfId;
	}

	public void setContacts(SerializableContactList contacts) {
		contactsList = contacts;
	}

	public SerializableContactList getContacts() {
		return contactsList;
	}

	public void setShippings(SerializableShippings s) {
		shippings = s;
	}

	public SerializableShippings getShippings() {
		return shippings;
	}

	public Timestamp getLastChange() {
		return lastChange;
	}

	public void setLastChange(Timestamp dtLastChange) {
		lastChange = dtLastChange;
	}

	public void setRequest(ErfRequest s) {
		request = s;
	}

	public ErfRequest getRequest() {
		return request;
	}

	public SerLotAttachList getSpecAttachedLots() {
		return specAttachedLots;
	}

	public void setLotAttachList(SerLotAttachList s) {
		specAttachedLots = s;
	}

	public CTParamList getCTAdder() {
		return ctAdder;
	}

	public void setCTAdder(CTParamList ctAdderList) {
		ctAdder = ctAdderList;
	}

	public ValidationResultList getValidationResultList() {
		return this.validationResultList;
	}

	public void setValidationResultList(ValidationResultList validationResultList) {
		this.validationResultList = validationResultList;
	}

	/**
	 * True only when a spec system exists and reports both a spec id and a spec revision.
	 */
	public boolean isFrozen() {
		return (specSystem != null) && specSystem.hasSpecId() && specSystem.hasSpecRev();
	}

	/**
	 * A null route manager or a count of zero or less both count as the new splitting type.
	 */
	public boolean isNewSplittingType() {
		return (getRouteOperations() == null || this.getRouteOperations().getRouteOpCount() <= 0);
	}

	/**
	 * Check ERF if wafer setting is consistent over ERF
	 * 
	 * @return if setting is correct it returns '' otherwise it returns the
	 *         message
	 */
	public String checkErfWaferSetting() {
		StringBuilder resBuilder = new StringBuilder();
		List<PD> wrongPDs;
		try {
			// On a SplittingException the exception message itself becomes the result, so callers
			// cannot tell it apart from a list of wrong PDs by type.
			wrongPDs = getPDListMgr().checkErfWaferSetting();
		} catch (SplittingException e) {
			return e.getMessage();
		}

		if ((wrongPDs != null) && (wrongPDs.size() > 0)) {
			// The array passed in is one element short, so toArray allocates and returns a new
			// array sized to the list, and every wrong PD is reported.
			PD[] pdArr = new PD[wrongPDs.size() - 1];
			pdArr = wrongPDs.toArray(pdArr);
			String[] strArr = new String[pdArr.length];
			for (int i = 0; i < strArr.length; i++) {
				// Use lotname or if unset use from PDListMgr
				String lotname = pdArr[i].getParent().getParent().getLotname();
				if (lotname == null) {
					lotname = getPDListMgr().getDefaultParentLotname();
				}
				// For a PD with error text E, name P1 at index 2 in lot L, the entry reads E, then
				// a new line, then "at PD=P1 (index=2) in Lot=L:", a new line and a dashed
				// underline.
				strArr[i] = pdArr[i].getErrString();
				strArr[i] += AT_PD;
				strArr[i] += pdArr[i].getNamePD();
				strArr[i] += " (index=" + pdArr[i].getParent().getIdx(pdArr[i]) + ") in ";

				// print the lot that is assigned!
				strArr[i] += "Lot=" + lotname + ":" + "\n";

				// give nice underlining(like --------) :
				strArr[i] += "----------------------------------------------------------";

				/*
				 * Clear the error String in the PD!
				 */
				pdArr[i].clearErr();
			}// for each PD in array

			// put result into return string:
			resBuilder.append(WAFER_SETTING_INCONSISTENCES);
			// Entries are joined with new lines after the heading; each PD's error text was
			// already cleared in the loop, so the text is only available from this result.
			resBuilder.append(Helper.strArray2String(strArr, "\n"));
		}// if any wrong PDs are found

		// An empty string means no inconsistent PDs were found.
		return resBuilder.toString();
	}// checkErfWaferSetting

	public String getErrStr() {
		return m_errStr;
	}

	public void setErrStr(String errStr) {
		m_errStr = errStr;
	}

	public void clearErfError() {
		setErrStr("");
	}

	/** Clear all warnings and errors in this Erf. */
	public void clearErfWarnAndErr() {
		clearErfWarning();
		clearErfError();
	}

	public boolean hasWarn() {
		return !Helper.isStrEmpty(m_warnStr);
	}

	public String getWarnStr() {
		return m_warnStr;
	}

	public void setWarnStr(String WarnStr) {
		m_warnStr = WarnStr;
	}

	public void clearErfWarning() {
		setWarnStr("");
	}

	public boolean hasMainPDSVInfo() {
		Hashtable<String, PDList> splitPDListTable = getPDListMgr().getAllSplitPDList();
		// With no split PD list table the answer is true, but an empty table yields false.
		if (splitPDListTable == null) {
			return true;
		}

		Enumeration<PDList> splitPdListEnum = splitPDListTable.elements();
		while (splitPdListEnum.hasMoreElements()) {
			PDList act = splitPdListEnum.nextElement();
			if (act.hasMainPDSVInfo()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Populates all logical recipes of all PDs of this erf into cache.
	 * 
	 * @throws Exception
	 */
	public void precacheDefaultLogicalRecipes(EMServiceInterface service) throws Exception {
		if (service == null) {
			throw new IllegalArgumentException("The service object must not be null!");
		}

		// Product details are always fetched fresh here (cache not used); if the service call
		// fails, getErfProductDetails logs the error and prodDetails is null.
		ProductDetails prodDetails = getGeneral().getErfProductDetails(service, false);
		SplitMergeLotList.SplitMergeLotEnumeration splitMergeLots = getPDListMgr().getErfAreas().elementsSplitMergeLotAll();
		while (splitMergeLots.hasMoreElements()) {
			SplitMergeLot splitMergeLot = splitMergeLots.nextElement();

			// Split/merge lots without a parent are skipped, so their PDs are not touched.
			if (splitMergeLot.getParent() != null) {
				for (int i = 0; i < splitMergeLot.getPDList().getPDSize(); i++) {
					PD pd = splitMergeLot.getPDList().getPD(i);
					// The returned recipe id is discarded; the call is made only for what it does
					// while resolving the id.
					pd.getLogicalRecipeId_SV(prodDetails, service, false);
				}
			}
		}
	}

	public boolean isWaferAllocationOnlyChanged() {
		return isWaferAllocationOnlyChanged;
	}

	public void setWaferAllocationOnlyChanged(boolean isWaferAllocationOnlyChanged) {
		this.isWaferAllocationOnlyChanged = isWaferAllocationOnlyChanged;
	}

	public int getErfAdminReviewAutoApprove() {
		return erfAdminReviewAutoApprove;
	}

	public void setErfAdminReviewAutoApprove(int erfAdminReviewAutoApprove) {
		this.erfAdminReviewAutoApprove = erfAdminReviewAutoApprove;
	}
}// SerializableErfSpec
