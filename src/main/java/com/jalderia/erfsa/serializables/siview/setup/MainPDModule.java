package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * This class is a facade class for a ModulePD plus some Meta information.
 * <br>
 * All attributes from main-PD and the module-PD, which are not part of the module-PD
 * are member variables here.
 * 
 * 
 */
public class MainPDModule implements Serializable {
	private static final long serialVersionUID = -7175088334518761522L;

	private ExportMainPD parent = null;
	private ExportModulePD modulePD = null;
	private String moduleOperationNo = "";
	/**
	 * Never changed by setModuleOperationNo, so the number the instance was created with stays
	 * available for comparison.
	 */
	private String origModuleOperationNo = ""; // the module operation number
												// the instance was created with
	private String stageID = "";

	/**
	 * Constructor
	 */
	public MainPDModule() {
		super();
	}

	/**
	 * Constructor
	 * @param parent Parent
	 * @param modulePD Module
	 * @param moduleOperationNo Module Operation Number
	 */
	public MainPDModule(ExportMainPD parent, ExportModulePD modulePD, String moduleOperationNo) {
		super();
		this.parent = parent;
		this.modulePD = modulePD;
		this.moduleOperationNo = moduleOperationNo;
		// The original number starts equal to the current one; only setOrigModuleOperationNo
		// changes it afterwards.
		this.origModuleOperationNo = moduleOperationNo;
		if (modulePD != null) {
			// Links the module back to this wrapper, so both directions of the link agree.
			modulePD.setParent(this);
		}
	}

	public ExportMainPD getParent() {
		return parent;
	}

	public void setParent(ExportMainPD parent) {
		this.parent = parent;
	}

	public ExportModulePD getModulePD() {
		return modulePD;
	}

	/**
	 * @param modulePD module PD
	 */
	public void setModulePD(ExportModulePD modulePD) {
		this.modulePD = modulePD;
		// A null argument throws NullPointerException here, after the field has already been set
		// to null.
		this.modulePD.setParent(this);
	}

	public String getModuleOperationNo() {
		return moduleOperationNo;
	}

	/**
	 * @param moduleOperationNo module operation number
	 */
	public void setModuleOperationNo(String moduleOperationNo) {
		this.moduleOperationNo = Helper.getStringEmpty(moduleOperationNo);
	}

	/**
	 * @param newModOpeno new module operation number
	 */
	public void erfAdjustModuleOperationNo(String newModOpeno) {
		// A null argument throws NullPointerException on the startsWith check below. Example:
		// "100" becomes "e100", and "e100" is passed on unchanged.
		String myNewOpeno = newModOpeno;

		// prefix with a leading e if it is missing
		if (!newModOpeno.startsWith("e"))
			myNewOpeno = "e" + newModOpeno;

		// Only the module's numbers are adjusted; this object's own moduleOperationNo stays as it
		// was.
		this.modulePD.adjustModOpeNos(myNewOpeno);
	}

	public String getStageID() {
		return stageID;
	}

	/**
	 * @param stageID stage ID
	 */
	public void setStageID(String stageID) {
		this.stageID = Helper.getStringEmpty(stageID);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("parent", this.parent == null ? "null" : this.parent.getId())
				.append("modulePD", this.modulePD == null ? "null"
						: this.modulePD.getId())
				.append("moduleOperationNo", this.moduleOperationNo)
				.toString();
	}

	public String getOrigModuleOperationNo() {
		return origModuleOperationNo;
	}

	/**
	 * @param origModuleOperationNo orig module operation number
	 */
	public void setOrigModuleOperationNo(String origModuleOperationNo) {
		this.origModuleOperationNo = origModuleOperationNo;
	}

	/**
	 * resets all errors for the whole module
	 */
	public void clearErrors() {
		// Needs a module to be set; errors held on this object itself are not touched.
		for (ModulePDOperation modPDOpe : this.modulePD.getModulePDOperations()) {
			modPDOpe.clearErrors();
		}
	}
}
