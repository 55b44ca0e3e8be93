/*
 * Carries the general header fields of an ERF (facility, name, owner, version, requester, product,
 * routes, contact, lot types, priority, PPCD, PRF, MRB, POR, expiration and PCRB data) and caches
 * the product details fetched from an EM service. Most string setters turn null into an empty
 * string, which lets equals call String.equals on those fields directly. The route-prog, tech,
 * route-description and PCRB setters store the value as given. setErfProduct drops the cached
 * details, so a later getErfProductDetails call with a service fetches them for the new product.
 */
package com.jalderia.erfsa.serializables.erfspec;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.LoggerFactory;

public class SerializableGeneral implements Serializable {

	private static final long serialVersionUID = -5829409793474603833L;

	private String m_sFac = "";
	private String m_sName = "";
	private String m_sOwnerId = "";
	private String m_sVersion = "";
	private ErfRequestor m_Requester = null;

	private String m_sProduct = "";
	/** Buffer for product details */
	private ProductDetails productDetails = null;

	private String m_sPrimaryRoute = "";
	private String m_sProductRelatedRoute = "";
	private String m_sRouteProgId = "";
	private String m_sTechId = "";
	private String m_srouteDesc = "";

	private String m_sSummary = "";

	private String m_sAltContactName = "";
	private String m_sAltContactPhone = "";
	private String m_sCreateDate = "";
	private String m_sLottype = "";
	private String m_sSublottype = "";
	private String m_sType = "";
	private String m_sPriority = "";

	/**
	 * Defaults are "NONE" and -1, but setPPCD(null) stores an empty string, not the default.
	 */
	private String m_sPPCD = "NONE";
	private int m_nbPPCDLevel = -1;

	private String m_sPRF = "None";

	private String MRB = "None";

	private boolean POR = false;

	private boolean branchTypeDynamic = false;

	private Date expirationDate;

	private String pcrbState = "";
	private String pcrbApprovedQty = "";
	private String pcrbClass = "";

	public SerializableGeneral() {
	}

	/**
	 * Does not copy productDetails, route prog id, tech id, route description or the PCRB fields;
	 * they keep their defaults, so the copy refetches product details on first use and
	 * getINTApproverGroup returns an empty string.
	 */
	public SerializableGeneral(SerializableGeneral rhs) {
		m_sName = rhs.m_sName;
		m_sFac = rhs.m_sFac;
		m_sVersion = rhs.m_sVersion;
		m_sOwnerId = rhs.m_sOwnerId;
		m_Requester = new ErfRequestor(rhs.m_Requester);
		m_sProduct = rhs.m_sProduct;
		m_sPrimaryRoute = rhs.m_sPrimaryRoute;
		m_sProductRelatedRoute = rhs.m_sProductRelatedRoute;
		m_sAltContactName = rhs.m_sAltContactName;
		m_sAltContactPhone = rhs.m_sAltContactPhone;
		m_sSummary = rhs.m_sSummary;
		m_sCreateDate = rhs.m_sCreateDate;
		m_sLottype = rhs.m_sLottype;
		m_sSublottype = rhs.m_sSublottype;
		m_sType = rhs.m_sType;
		m_sPriority = rhs.m_sPriority;
		m_sPPCD = rhs.m_sPPCD;
		m_nbPPCDLevel = rhs.m_nbPPCDLevel;
		m_sPRF = rhs.m_sPRF;
		branchTypeDynamic = rhs.branchTypeDynamic;
		this.MRB = rhs.MRB;
		this.POR = rhs.POR;
		// Plain assignment, so both objects share the same Date instance.
		this.expirationDate = rhs.expirationDate;
	}

	@Override
	public boolean equals(Object o) {
		// m_Requester may be null on either side; two nulls count as equal. The version
		// is compared after trimming, so "1 " equals "1". Create date, product details, route prog
		// id, tech id, route description and pcrb fields are not compared.
		if (o instanceof SerializableGeneral) {
			SerializableGeneral rhs = (SerializableGeneral) o;

			if (m_sName.equals(rhs.m_sName) == false)
				return false;

			if (m_sFac.equals(rhs.m_sFac) == false)
				return false;

			if (m_sOwnerId.equals(rhs.m_sOwnerId) == false)
				return false;

			if (m_sVersion.trim().equals(rhs.m_sVersion.trim()) == false)
				return false;

			if (ObjectUtils.equals(m_Requester, rhs.m_Requester) == false)
				return false;

			if (m_sProduct.equals(rhs.m_sProduct) == false)
				return false;

			if (m_sPrimaryRoute.equals(rhs.m_sPrimaryRoute) == false)
				return false;

			// StringUtils.equals treats two nulls as equal, unlike the String.equals calls around
			// it.
			if (StringUtils.equals(m_sProductRelatedRoute, rhs.m_sProductRelatedRoute) == false)
				return false;

			if (m_sAltContactName.equals(rhs.m_sAltContactName) == false)
				return false;

			if (m_sAltContactPhone.equals(rhs.m_sAltContactPhone) == false)
				return false;

			if (m_sSummary.equals(rhs.m_sSummary) == false)
				return false;

			if (m_sLottype.equals(rhs.m_sLottype) == false)
				return false;

			if (m_sSublottype.equals(rhs.m_sSublottype) == false)
				return false;

			if (m_sType.equals(rhs.m_sType) == false)
				return false;

			if (m_sPriority.equals(rhs.m_sPriority) == false)
				return false;

			if (m_sPPCD.equals(rhs.m_sPPCD) == false)
				return false;

			if (m_nbPPCDLevel != rhs.m_nbPPCDLevel)
				return false;

			if (m_sPRF.equals(rhs.m_sPRF) == false)
				return false;

			if (branchTypeDynamic != rhs.branchTypeDynamic)
				return false;

			if (this.MRB.equals(rhs.MRB) == false)
				return false;

			if (this.POR != rhs.POR)
				return false;

			// ObjectUtils.notEqual handles null on either side, so two missing expiration dates
			// count as equal.
			if (ObjectUtils.notEqual(expirationDate, rhs.expirationDate))
				return false;

			return true;
		}

		return false;
	}

	public void setErfName(String s) {
		m_sName = s == null ? "" : s;
	}

	public String getErfName() {
		return m_sName;
	}

	public void setErfFac(String s) {
		m_sFac = s == null ? "" : s;
	}

	public String getErfFacility() {
		return m_sFac;
	}

	public void setOwnerId(String s) {
		m_sOwnerId = s == null ? "" : s;
	}

	public String getOwnerId() {
		return m_sOwnerId;
	}

	public void setErfVersion(String s) {
		m_sVersion = s == null ? "" : s;
	}

	public String getErfVersion() {
		return m_sVersion;
	}

	public String getErfType() {
		return m_sType;
	}

	public void setErfType(String s) {
		m_sType = s == null ? "" : s;
	}

	public void setErfProduct(String s) {
		m_sProduct = s == null ? "" : s;
		// Changing the product drops the cached details so they cannot belong to the old product.
		productDetails = null;
	}

	public String getErfProduct() {
		return m_sProduct;
	}

	public ProductDetails getErfProductDetails(EMServiceInterface service, boolean useCachedData) {
		// With a service and useCachedData false, it always fetches; with useCachedData true, it
		// fetches only when nothing is cached. With a null service, it returns whatever is cached,
		// possibly null, without a call.
		if ((service != null) && ((useCachedData == false) || (productDetails == null))) {
			try {
				this.productDetails = service.getProductDetails(getErfProduct());
			} catch (Exception ex) {
				LoggerFactory.getLogger(SerializableGeneral.class).error("getErfProductDetails: " + ex);
				// A failed fetch clears the cache, so the next cached call with a service tries
				// again rather than reusing stale details.
				this.productDetails = null;
			}
		}

		return this.productDetails;
	}

	public void setErfPrimaryRoute(String s) {
		m_sPrimaryRoute = s == null ? "" : s;
	}

	public String getErfPrimaryRoute() {
		return m_sPrimaryRoute;
	}

	public void setErfProductRelatedRoute(String sProductRelatedRoute) {
		m_sProductRelatedRoute = sProductRelatedRoute == null ? "" : sProductRelatedRoute;
	}

	public String getErfProductRelatedRoute() {
		return m_sProductRelatedRoute;
	}

	public String getLottype() {
		return m_sLottype;
	}

	public String getSubLottype() {
		return m_sSublottype;
	}

	public void setAltContactName(String s) {
		m_sAltContactName = s == null ? "" : s;
	}

	public String getAltContactName() {
		return m_sAltContactName;
	}

	public void setAltContactPhone(String s) {
		m_sAltContactPhone = s == null ? "" : s;
	}

	public String getAltContactPhone() {
		return m_sAltContactPhone;
	}

	public void setErfSummary(String s) {
		this.m_sSummary = s == null ? "" : s;
	}

	public void setLottype(String s) {
		this.m_sLottype = s == null ? "" : s;
	}

	public void setSubLottype(String s) {
		this.m_sSublottype = s == null ? "" : s;
	}

	public String getErfSummary() {
		return m_sSummary;
	}

	public void setRequester(ErfRequestor r) {
		m_Requester = r;
	}

	public ErfRequestor getRequester() {
		return m_Requester;
	}

	public void setErfCreateDate(String s) {
		m_sCreateDate = s == null ? "" : s;
	}

	public String getErfCreateDate() {
		return m_sCreateDate;
	}

	public String getSelectedPriorityValue() {
		return m_sPriority;
	}

	public void setErfPriorityValue(String s) {
		m_sPriority = s == null ? "" : s;
	}

	public String getPPCD() {
		return m_sPPCD;
	}

	public void setPPCD(String s) {
		m_sPPCD = s == null ? "" : s;
	}

	public int getPPCDLevel() {
		return m_nbPPCDLevel;
	}

	public void setPPCDLevel(int i) {
		m_nbPPCDLevel = i;
	}

	public String getINTApproverGroup() {
		// For route prog id "" and tech id "T1" this returns "T1"; any non-empty route prog id
		// wins over the tech id.
		return Helper.isStrEmpty(m_sRouteProgId) ? m_sTechId : m_sRouteProgId;
	}

	public String getRouteProgId() {
		return m_sRouteProgId;
	}

	public void setRouteProgId(String routeProgId) {
		// Unlike most setters here, null is stored as is, so getRouteProgId and
		// getINTApproverGroup can return null.
		m_sRouteProgId = routeProgId;
	}

	public String getTechId() {
		return m_sTechId;
	}

	public void setTechId(String techId) {
		m_sTechId = techId;
	}

	public String getRouteDesc() {
		return m_srouteDesc;
	}

	public void setRouteDesc(String routeDesc) {
		m_srouteDesc = routeDesc;
	}

	public String getPRF() {
		return m_sPRF;
	}

	public void setPRF(String s) {
		m_sPRF = s == null ? "" : s;
	}

	public String getPcrbState() {
		return pcrbState;
	}

	public void setPcrbState(String m_pcrbState) {
		this.pcrbState = m_pcrbState;
	}

	public String getPcrbApprovedQty() {
		return pcrbApprovedQty;
	}

	public void setPcrbApprovedQty(String m_pcrbApprovedQty) {
		this.pcrbApprovedQty = m_pcrbApprovedQty;
	}

	public String getPcrbClass() {
		return pcrbClass;
	}

	public void setPcrbClass(String m_pcrbClass) {
		this.pcrbClass = m_pcrbClass;
	}

	public boolean isBranchTypeDynamic() {
		return branchTypeDynamic;
	}

	public void setBranchTypeDynamic(boolean branchTypeDynamic) {
		this.branchTypeDynamic = branchTypeDynamic;
	}

	public String getMRB() {
		return MRB;
	}

	public void setMRB(String param) {
		this.MRB = param == null ? "" : param;
	}

	public boolean isPOR() {
		return POR;
	}

	public void setPOR(boolean parameter) {
		this.POR = parameter;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(Date expirationDate) {
		this.expirationDate = expirationDate;
	}

}
