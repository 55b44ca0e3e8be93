package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * MainPD Attributes class from SiView.
 *
 */
public class MainPDAttributes implements Serializable {

	private VersionedID mainPDID = null;
	/**
	 * String fields start empty rather than null, and the setters that use Helper.getStringEmpty
	 * keep them that way.
	 */
	private String description = "";
	private String flowType = "";
	private String mainProcessDefinitionType = "";
	private String startBank = "";
	private String endBank = "";
	private boolean dynamicRoute = false;
	private boolean monitorRoute = false;
	private String mfgLayer = "";
	private String ownerUserID = "";
	private String mainDIGroup = "";

	/**
	 * Constructor
	 */
	public MainPDAttributes() {
		// Like MainPD, creates an ID object even when no name is given, so mainPDID is not null by
		// default.
		this(new VersionedID(null));
	}

	/**
	 * Constructor with mainPDID
	 * @param mainPDID main PD ID
	 */
	public MainPDAttributes(String mainPDID) {
		this(new VersionedID(mainPDID));
	}

	/**
	 * Constructor with mainPDID
	 * @param mainPDID main PD ID
	 */
	public MainPDAttributes(VersionedID mainPDID) {
		this.setMainPDID(mainPDID);
	}

	/**
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description description
	 */
	public void setDescription(String description) {
		// Helper.getStringEmpty is applied to the value before it is stored.
		this.description = Helper.getStringEmpty(description);
	}

	/**
	 * @return flowType
	 */
	public String getFlowType() {
		return flowType;
	}

	/**
	 * @param flowType flow type
	 */
	public void setFlowType(String flowType) {
		this.flowType = Helper.getStringEmpty(flowType);
	}

	/**
	 * @return mainProcessDefinitionType
	 */
	public String getMainProcessDefinitionType() {
		return mainProcessDefinitionType;
	}

	/**
	 * @param mainProcessDefinitionType main process definition type
	 */
	public void setMainProcessDefinitionType(String mainProcessDefinitionType) {
		this.mainProcessDefinitionType = Helper.getStringEmpty(mainProcessDefinitionType);
	}

	/**
	 * @return startBank
	 */
	public String getStartBank() {
		return startBank;
	}

	/**
	 * @param startBank start bank
	 */
	public void setStartBank(String startBank) {
		this.startBank = Helper.getStringEmpty(startBank);
	}

	/**
	 * @return endBank
	 */
	public String getEndBank() {
		return endBank;
	}

	/**
	 * @param endBank end bank
	 */
	public void setEndBank(String endBank) {
		this.endBank = Helper.getStringEmpty(endBank);
	}

	public VersionedID getMainPDID() {
		return mainPDID;
	}

	public void setMainPDID(VersionedID mainPDID) {
		this.mainPDID = mainPDID;
	}

	public void setMainPDID(String mainPDID) {
		this.mainPDID = new VersionedID(mainPDID);
	}

	/**
	 * @return dynamicRoute
	 */
	public boolean isDynamicRoute() {
		return dynamicRoute;
	}

	/**
	 * @param dynamicRoute dynamic route
	 */
	public void setDynamicRoute(boolean dynamicRoute) {
		this.dynamicRoute = dynamicRoute;
	}

	/**
	 * @return monitorRoute
	 */
	public boolean isMonitorRoute() {
		return monitorRoute;
	}

	/**
	 * @param monitorRoute monitor route
	 */
	public void setMonitorRoute(boolean monitorRoute) {
		this.monitorRoute = monitorRoute;
	}

	/**
	 * @return mfgLayer
	 */
	public String getMfgLayer() {
		return mfgLayer;
	}

	/**
	 * @param mfgLayer mfg layer
	 */
	public void setMfgLayer(String mfgLayer) {
		// This setter stores the value as given, so unlike description or the bank fields it can
		// become null.
		this.mfgLayer = mfgLayer;
	}

	/**
	 * @return ownerUserID
	 */
	public String getOwnerUserID() {
		return ownerUserID;
	}

	/**
	 * @param ownerUserID owner user ID
	 */
	public void setOwnerUserID(String ownerUserID) {
		// Stored as given, with no empty-string handling; null is possible.
		this.ownerUserID = ownerUserID;
	}

	/**
	 * @return mainDIGroup
	 */
	public String getMainDIGroup() {
		return mainDIGroup;
	}

	/**
	 * @param mainDIGroup main DI group
	 */
	public void setMainDIGroup(String mainDIGroup) {
		// Stored as given, with no empty-string handling; null is possible.
		this.mainDIGroup = mainDIGroup;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
		.append("mainPDID", this.mainPDID)
		.append("description", this.description)
		.append("flowType", this.flowType)
		.append("mainProcessDefinitionType", this.mainProcessDefinitionType)
		.append("startBank", this.startBank)
		.append("endBank", this.endBank)
		.append("dynamicRoute", this.dynamicRoute)
		.append("monitorRoute", this.monitorRoute)
		.append("mfgLayer", this.mfgLayer)
		.append("ownerUserID", this.ownerUserID)
		.append("mainDIGroup", this.mainDIGroup)
		.toString();
	}

}
