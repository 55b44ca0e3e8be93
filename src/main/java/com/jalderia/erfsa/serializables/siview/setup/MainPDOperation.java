package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.serializables.err.AutoSetupErrorReport;
import com.jalderia.erfsa.serializables.support.DocumentAnnotationKind;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * this is the structure of a mainPDOperation in memory.
 *
 */
public class MainPDOperation extends AbstractPDOperation implements
		Serializable {

	/**
	 * Each message is also used as a key in containsError, so every distinct problem is reported
	 * only once per operation.
	 */
	protected static final String UNEXPECTED_NULL_VALUE = "unexpected null value in mainPDOpe structure.";
	protected static final String COULD_NOT_REMOVE_PHOTOLAYER = "Could not remove Photolayer (can not be annotated)";
	protected static final String NO_EXPORT_PD_ASSOCIATED = "No ExportPD associated";
	protected static final String EMS_REMOVED_PHOTOLAYER = "EMS  r e m o v e d  Photolayer, reason: Pd is from other MainPD than ErfMainRoute.";
	protected static final String ERROR_DURING_DETERMINE = "Error during determine, whether the MainPD differs from ErfMainPD";

	private static final long serialVersionUID = -8920062581771086586L;

	private ExportMainPD parent = null;
	private String photoLayer = "";
	private String carrierCategory = "";
	private boolean autoBankInReq = false;
	private boolean monitorHoldRelease = false;
	private boolean monitorGroupRelease = false;
	private String stageID = "";
	private List<RouteOperUserData> routeOperationUserData = new ArrayList<RouteOperUserData>();

	/**
	 * @return parent
	 */
	public ExportMainPD getParent() {
		return parent;
	}

	/**
	 * @param parent parent
	 */
	public void setParent(ExportMainPD parent) {
		this.parent = parent;
	}

	/**
	 * @return autoBankInReq
	 */
	public boolean getAutoBankInReq() {
		return autoBankInReq;
	}

	/**
	 * @param autoBankInReq auto bank in req
	 */
	public void setAutoBankInReq(boolean autoBankInReq) {
		this.autoBankInReq = autoBankInReq;
	}

	/**
	 * @return monitorHoldRelease
	 */
	public boolean getMonitorHoldRelease() {
		return monitorHoldRelease;
	}

	/**
	 * @param monitorHoldRelease monitor hold release
	 */
	public void setMonitorHoldRelease(boolean monitorHoldRelease) {
		this.monitorHoldRelease = monitorHoldRelease;
	}

	/**
	 * @return monitorGroupRelease
	 */
	public boolean getMonitorGroupRelease() {
		return monitorGroupRelease;
	}

	/**
	 * @param monitorGroupRelease monitor group release
	 */
	public void setMonitorGroupRelease(boolean monitorGroupRelease) {
		this.monitorGroupRelease = monitorGroupRelease;
	}

	/**
	 * @return stageID
	 */
	public String getStageID() {
		return stageID;
	}

	/**
	 * @param stageID stage ID
	 */
	public void setStageID(String stageID) {
		this.stageID = stageID;
	}

	/**
	 * @return photoLayer
	 */
	public String getPhotoLayer() {
		return photoLayer;
	}

	/**
	 * @param photoLayer photo layer
	 */
	public void setPhotoLayer(String photoLayer) {
		this.photoLayer = photoLayer;
	}

	/**
	 * @return carrierCategory
	 */
	public String getCarrierCategory() {
		return carrierCategory;
	}

	/**
	 * @param carrierCategory carrier category
	 */
	public void setCarrierCategory(String carrierCategory) {
		this.carrierCategory = carrierCategory;
	}

	/**
	 * @return routeOperationUserData
	 */
	public List<RouteOperUserData> getRouteOperationUserData() {
		return routeOperationUserData;
	}

	/**
	 * @param routeOperationUserData route operation user data
	 */
	public void setRouteOperationUserData(List<RouteOperUserData> routeOperationUserData) {
		this.routeOperationUserData = routeOperationUserData;
	}

	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation#getMyList()
	 */
	@Override
	public List<? extends AbstractPDOperation> getMyList() {
		// Needs a parent; the sibling list is the parent's full main PD operation list.
		return this.parent.getMainPDOperations();
	}

	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation#getErfMainPDID()
	 */
	@Override
	public String getErfMainPDID() {
		// Reads the main PD through the grandparent, so both the parent and its own parent must be
		// set.
		return parent.getParent().getMainPD();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("parent", this.parent == null ? "null"
						: this.parent.getId())
				.append("pdid", ((this.pd != null)
						&& (this.pd.getSourcePD() != null)) ? Integer.valueOf(this.pd
						.getSourcePD().getID()) : "null")
				.append("photoLayer", this.photoLayer)
				.append("carrierCategory", this.carrierCategory)
				.append("autoBankInReq", this.autoBankInReq)
				.append("monitorHoldRelease", this.monitorHoldRelease)
				.append("monitorGroupRelease", this.monitorGroupRelease)
				.append("stageID", this.stageID)
				.append("routeOperUData", this.routeOperationUserData)
				.toString();
	}

	/**
	 * Simple output of this vs the super class.
	 * @return simple string representation
	 */
	@Override
	public String toStringSimple() {
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
				.append("parent", this.parent == null ? "null"
						: this.parent.getId()).append("super",
						super.toStringSimple()).toString();
	}

	/**
	 * Removes photoLayer
	 */
	public void removePhotoLayer() {
		// An empty or missing photo layer needs no action, and nothing is annotated.
		if (!Helper.isStrEmpty(this.photoLayer)) {
			// remove the Photolayer
			if (this.getPd() == null) {
				// no ExportPD to annotate, report errors instead
				if (!this.containsError(NO_EXPORT_PD_ASSOCIATED)) {
					this.addError(new AutoSetupErrorReport(NO_EXPORT_PD_ASSOCIATED,
							null, -1));
					this.addError(new AutoSetupErrorReport(
							COULD_NOT_REMOVE_PHOTOLAYER,
							NO_EXPORT_PD_ASSOCIATED, -1));
				}
			} else {
				// really remove it from structures and insert an annotation
				this.photoLayer = "";
				this.getPd()
						.addAnnotation(
								DocumentAnnotationKind.INFO,
								EMS_REMOVED_PHOTOLAYER
										+ " at ope="
										+ this.getPd().getSourcePD()
												.getOperId_SV() + "/MainPD="
										+ this.getPd().getSourcePD().getNameMainPD());
			}
		}
	}

	/**
	 * Checks is this is from different MainPD
	 * @param mainPD main PD
	 * @return false if valid
	 */
	public boolean isDifferentMainPD(String mainPD) {
		// Missing data counts as "not different" and adds a single error instead of throwing.
		if ((mainPD == null) || (this.getPd() == null)
				|| (this.getPd().getSourcePD() == null)) {
			if (!this.containsError(UNEXPECTED_NULL_VALUE)) {
				this.addError(new AutoSetupErrorReport(UNEXPECTED_NULL_VALUE, null, -1));
			}
			return false;
		} else {
			// Compares against the main PD name of the source PD; the comparison is
			// case-sensitive.
			return !mainPD.equals(this.getPd().getSourcePD().getNameMainPD());
		}
	}
	
	
	/**
	 * Adds annotation for a value change
	 * @param aValue value
	 * @param oldVal old value
	 * @param what what value
	 */
	public void annotate(Object aValue, String oldVal, String what) {
		// The source PD itself is not null-checked here, so a PD with no source PD throws
		// NullPointerException.
		if ((this.getPd() == null) || (this.getPd().getSourcePD().getOperId_SV() == null)) {
			if (!this.containsError(UNEXPECTED_NULL_VALUE)) {
				this.addError(new AutoSetupErrorReport(UNEXPECTED_NULL_VALUE, null, -1));
			}
		} else {
			PD pd = this.getPd().getSourcePD();
			// The annotation goes on the parent main PD, not on the operation's own PD, unlike
			// removePhotoLayer.
			this.getParent().addAnnotation(DocumentAnnotationKind.INFO, 
					"User CHG '" + what + "' " + oldVal
					+ "--> " + aValue
					+ " at ope=" + pd.getOperId_SV()
					+ " (Orig: " + pd.getOperId() + " " + pd.getNamePD() + ")");
		}		
	}

	/* (non-Javadoc)
	 * @see com.jalderia.erfsa.serializables.siview.setup.AbstractPDOperation#getBranchName()
	 */
	@Override
	public String getBranchName() {
		// Returns null instead of throwing when there is no parent or the parent has no ID.
		if ((this.parent == null) || (this.parent.getId() == null)) {
			return null;
		}
		return this.parent.getId().getIdentifier();
	}

}
