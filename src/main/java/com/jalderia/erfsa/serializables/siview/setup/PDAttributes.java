/*
 * Holds the descriptive attributes of one process definition: its versioned ID, names, type,
 * department, default logical recipe ID, category, flags, standard process and wait times and
 * standard WPH. Every constructor funnels into the VersionedID one, which sets string fields to
 * empty text and times and WPH to zero, then stores the given ID through setPDID. Both IDs can be
 * set either as a VersionedID or as a raw string wrapped in a new VersionedID. Some string setters
 * pass their value through Helper.getStringEmpty, while others store it as given.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class PDAttributes implements Serializable {
	private static final long serialVersionUID = -5893154509823584378L;
	private VersionedID pdId;
	private String description;
	private String processDefinitionName;
	private String pdType;
	private String department;
	private VersionedID defaultLogicalRecipeId;
	private String fpcCategory;
	private boolean whiteDefinitionFlag;
	private double standardProcessTime;
	private double standardWaitTime;
	private boolean pdiDefinitionFlag;
	private boolean equipmentDIDefinitionFlag;
	private int standardWPH;

	/**
	 * Wraps a null ID string, so even the no-arg form holds a VersionedID object rather than a
	 * null reference.
	 */
	public PDAttributes() {
		this(new VersionedID(null));
	}

	public PDAttributes(final String pdId) {
		this(new VersionedID(pdId));
	}

	/**
	 * Clears pdId first, sets the defaults, then assigns the argument last through setPDID. The
	 * two DI flags are not set here and keep the Java default false.
	 */
	public PDAttributes(final VersionedID pdId) {
		this.pdId = null;
		description = "";
		processDefinitionName = "";
		pdType = "";
		department = "";
		// Like the PD ID, the default recipe ID starts as a VersionedID built from null, not as a
		// null reference.
		defaultLogicalRecipeId = new VersionedID(null);
		fpcCategory = "";
		whiteDefinitionFlag = false;
		standardProcessTime = 0.0;
		standardWaitTime = 0.0;
		standardWPH = 0;
		setPDID(pdId);
	}

	public VersionedID getPDID() {
		return pdId;
	}

	public void setPDID(final VersionedID pdId) {
		this.pdId = pdId;
	}

	/**
	 * String overload: builds a fresh VersionedID from the text, replacing whatever object was
	 * held.
	 */
	public void setPDID(final String pdId) {
		this.pdId = new VersionedID(pdId);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = Helper.getStringEmpty(description);
	}

	public String getProcessDefinitionName() {
		return processDefinitionName;
	}

	public void setProcessDefinitionName(final String processDefinitionName) {
		// Stored as given, without the Helper.getStringEmpty call used by the description, type,
		// department and FPC category setters.
		this.processDefinitionName = processDefinitionName;
	}

	public String getPDType() {
		return pdType;
	}

	public void setPDType(final String pdType) {
		this.pdType = Helper.getStringEmpty(pdType);
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(final String department) {
		this.department = Helper.getStringEmpty(department);
	}

	public VersionedID getDefaultLogicalRecipeId() {
		return defaultLogicalRecipeId;
	}

	public void setDefaultLogicalRecipeId(
			final VersionedID defaultLogicalRecipeId) {
		this.defaultLogicalRecipeId = defaultLogicalRecipeId;
	}

	public void setDefaultLogicalRecipeId(final String defaultLogicalRecipeId) {
		// Same wrapping as the string overload of setPDID, so a raw recipe ID string becomes a new
		// VersionedID.
		this.defaultLogicalRecipeId = new VersionedID(defaultLogicalRecipeId);
	}

	public void setFpcCategory(final String fpcCategory) {
		this.fpcCategory = Helper.getStringEmpty(fpcCategory);
	}

	public String getFpcCategory() {
		return fpcCategory;
	}

	public void setWhiteDefinitionFlag(final boolean whiteDefinitionFlag) {
		this.whiteDefinitionFlag = whiteDefinitionFlag;
	}

	public boolean getWhiteDefinitionFlag() {
		return whiteDefinitionFlag;
	}

	public void setStandardProcessTime(final double standardProcessTime) {
		this.standardProcessTime = standardProcessTime;
	}

	public double getStandardProcessTime() {
		return standardProcessTime;
	}

	public void setStandardWaitTime(final double standardWaitTime) {
		this.standardWaitTime = standardWaitTime;
	}

	public double getStandardWaitTime() {
		return standardWaitTime;
	}

	/**
	 * @param standardWPH the standardWPH to set
	 */
	public void setStandardWPH(final int standardWPH) {
		this.standardWPH = standardWPH;
	}

	/**
	 * @return the standardWPH
	 */
	public int getStandardWPH() {
		return standardWPH;
	}

	public boolean isPdiDefinitionFlag() {
		return pdiDefinitionFlag;
	}

	public void setPdiDefinitionFlag(final boolean pdiDefinitionFlag) {
		this.pdiDefinitionFlag = pdiDefinitionFlag;
	}

	public boolean isEquipmentDIDefinitionFlag() {
		return equipmentDIDefinitionFlag;
	}

	public void setEquipmentDIDefinitionFlag(final boolean equipmentDIDefinitionFlag) {
		this.equipmentDIDefinitionFlag = equipmentDIDefinitionFlag;
	}

	@Override
	public String toString() {
		// Prints every field, including WPH and the two DI flags, in short-prefix style.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("pdId", pdId)
				.append("description", description)
				.append("processDefinitionName", processDefinitionName)
				.append("pdType", pdType)
				.append("department", department)
				.append("defaultLogicalRecipeId", defaultLogicalRecipeId)
				.append("fpcCategory", fpcCategory)
				.append("whiteDefinitionFlag", whiteDefinitionFlag)
				.append("standardProcessTime", standardProcessTime)
				.append("standardWaitTime", standardWaitTime)
				.append("standardWPH", standardWPH)
				.append("pdiDefinitionFlag", pdiDefinitionFlag)
				.append("equipmentDIDefinitionFlag", equipmentDIDefinitionFlag)
				.toString();
	}
}
