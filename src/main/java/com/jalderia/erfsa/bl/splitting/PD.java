/*
 * Holds one process step of a route in the lot splitting and merging model: its identity (main PD,
 * module PD id, operation id, PD name), recipe, hold and photo settings with "perSpec" defaults,
 * and a LotPDList of per-lot allocations whose parent is set back to this object. New instances
 * draw negative temporary ids from static counters, and setToNew and setSavedOk switch the new
 * flag and pass it on to the lot list. Split, merge and index queries delegate to the parent
 * PDList, so they need a parent set. equalsWithoutId compares content. getLogicalRecipeId_SV
 * caches a recipe looked up through an EMServiceInterface, and the setters that affect it reset
 * that cache.
 */
package com.jalderia.erfsa.bl.splitting;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrl;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.Rework;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.DeepCopyUtil;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.LoggerFactory;

public class PD extends PDSVBasic implements Serializable {
	
	private static final long serialVersionUID = 8295851418817639378L;
	
	// temporarily assigned fictive ids for new PD
	private static transient int currentID = -1;
	/**
	 * Like the int counter above, this starts at -1 and is decremented on each draw, so temporary
	 * ERF intern ids run -1, -2, -3 within one JVM and restart when the class is loaded again.
	 */
	private static transient long currentInternID = -1;
	
	/**
	 * Used twice in setOperId_SV_asErfMarked: as a prefix that marks a main PD SV name, and as the
	 * separator placed before the multi number.
	 */
	private static final String NOSPECID_MARK = "-";
	
	public static final String SKIPPED = "skipped";
	public static final String DELETED = "deleted";
	
	
	// flag that distinguish between new PD or that from siview
	private boolean newPd = false;
	
	/**
	 * Filled from the same operation sort number as the SV sort number in initWithOperation, and
	 * copied by the copy constructor.
	 */
	private int svSeqNo = -1;
	
	// record ID
	private int id = -1;
	// PDINTERNID for PD
	private long erfInternId = -1;
	
	private String mainPd;
	private String modulePdId;
	
	// reference to the ERF-RouteOpList containing information about the routes with the same operation-id of this PD
	private IRouteOpListMgr erfRouteopListMgr = null;
	
	private String operId;
	private String pdName;
	private String module = "";
	/**
	 * The recipe, tool recipe and instruction defaults of "perSpec" are what the isStandard_*
	 * checks look for, together with the spelling "per Spec".
	 */
	private String eqpRecipeId = "perSpec";
	private String logRecipe = "perSpec";
	/**
	 * hasStandardRecipe compares against exactly this value, so a freshly built PD counts as
	 * having a standard recipe.
	 */
	private String recipeKind = "STANDARD";
	private boolean toolCritical = false;
	private String instructions = "perSpec";
	
	/**
	 * The reason code and claim memo below are kept while the hold is inactive, but their getters
	 * then return an empty string.
	 */
	private boolean processHoldActive = false;
	private String processHoldReasonCode = "";
	private String processHoldClaimMemo = "";
	
	/**
	 * Every constructor and setLotPDList re-points this list's parent at the owning PD.
	 */
	private LotPDList lotList = new LotPDList();
	private PDList parent;
	
	// cached logical recipe resolved by product context
	private String logicalRecipeByContext = "";
	
	/**
	 * Part of hashCode and toString, but not compared by equalsWithoutId.
	 */
	private String reference = "";
	
	private List<RecipeParameter> recipeParameters = new ArrayList<RecipeParameter>();
	
	private List<RecipeParameter> lithoRecipeParams = new ArrayList<RecipeParameter>();
	
	/**
	 * Keyed by each relation's entity when it is filled from a list.
	 */
	private Map<String, ToolRecipeRelation> toolRecipeRelations = new HashMap<String, ToolRecipeRelation>();
	
	/**
	 * Stays null until setUdata is called, and isTransferPD then falls back to the stored
	 * transferPD flag.
	 */
	private List<PDUserData> udata;
	
	private List<QueueTime> queueTimes = new ArrayList<QueueTime>();
	private ContaminationCtrl contaminationCtrl;
	
	private boolean nonStandardPhotoLayer = false;
	private String photoLayer;
	private String photoLayer_SV;
	
	private String reticleId;
	private String carrierCategory;
	private String carrierCategory_SV;
	/**
	 * Not copied by the copy constructor and not part of hashCode or the equality checks.
	 */
	private Map<String, ArrayList<String>> toolCC = new HashMap<String, ArrayList<String>>();
	
	/**
	 * isTransferPD can set this to true but never resets it to false.
	 */
	private boolean transferPD = false;
	
	private String pdType;
	
	private boolean isAutoSeparate = false;
	
	/**
	 * hashCode folds in only this operation's ERF intern id and does not call its hashCode.
	 */
	private PD responsibleOperation;

	private Integer reworkCount;
	private Integer processCount;
	private List<Rework> reworks = new ArrayList<Rework>();
	
	/**
	 * Each new instance takes the next negative temporary id, so unsaved PDs can be told apart
	 * before real ids are assigned.
	 */
	public PD() {
		this.id = getUniqueTemporaryID();
		this.recipeParameters = new ArrayList<RecipeParameter>();
		setLotlistParent();
	}
	
	/**
	 * Creates a pd with basic data set from erf-operation,like pdname and operation number.
	 */
	public PD( SerializableOperList.Operation op) {
		// Calling this() first gives the PD its temporary id and lot-list parent before the
		// operation data is applied.
		this();
		initWithOperation( op);
	}
	
	public void initWithOperation( SerializableOperList.Operation op) {
		// On first initialisation pdName is null and nothing is cleared. Re-initialising with a
		// different PD name drops all PD-specific data so none of it carries over to the new PD.
		// Re-initialising with the same name keeps that data and only refreshes the identity
		// fields.
		if( pdName != null && !pdName.equals( op.PD )) {
			udata = null;
			recipeParameters.clear();
			lithoRecipeParams.clear();
			toolRecipeRelations.clear();
			queueTimes.clear();
			contaminationCtrl = null;
			photoLayer = null;
			photoLayer_SV = null;
			carrierCategory = null;
			carrierCategory_SV = null;
			reticleId = null;
			transferPD = false;
			pdType = null;
			responsibleOperation = null;
			processCount = null;
			reworkCount = null;
			reworks.clear();
		}
		setNameMainPD( op.mainPD );
		setModulePDid( op.modPD_id );
		setNamePD( op.PD );
		setOperId( op.OperId );
		// The operation's sortnr feeds both the SV sort number and the SV sequence number.
		setSVSortNr( op.sortnr );
		setSVSeqNo( op.sortnr );
	}
	
	/**
	 * Draws a temporary id through this() and then attaches the PD to the given list.
	 */
	public PD( PDList parent) {
		this();
		this.parent = parent;
	}
	
	private void setLotlistParent() {
		lotList.setParent( this);
	}
	
	
	
	/**
	 * Does not call this(), so the copy keeps the source's id and intern id and consumes no
	 * temporary id. Recipe parameters, litho parameters, tool-recipe relations and queue times are
	 * deep-copied, and contamination control gets its own instance. The route-op list manager,
	 * reworks, user data and responsible operation are shared by reference with the source. The
	 * parent, reference and tool-to-carrier map are not copied, so the parent is null until set.
	 */
	public PD( PD rhs) {
		this.id = rhs.id;
		this.erfInternId = rhs.erfInternId;
		this.newPd = rhs.newPd;
		this.erfRouteopListMgr = rhs.erfRouteopListMgr;
		this.mainPd = rhs.mainPd;
		this.modulePdId = rhs.modulePdId;
		this.operId = rhs.operId;
		this.setOperId_SV( rhs.getOperId_SV() );
		this.pdName = rhs.pdName;
		this.setNamePD_SV( rhs.getNamePD_SV() );
		this.module = rhs.module;
		this.setToolId( rhs.getToolId() );
		this.eqpRecipeId = rhs.eqpRecipeId;
		this.logRecipe = rhs.logRecipe;
		this.recipeParameters = DeepCopyUtil.deepCopy( rhs.getRecipeParameters(), RecipeParameter.class );
		this.lithoRecipeParams = DeepCopyUtil.deepCopy( rhs.getLithoRecipeParams(), RecipeParameter.class );
		this.setLogicalRecipeId_SV( rhs.getLogicalRecipeId_SV() );
		this.recipeKind = rhs.recipeKind;
		this.toolCritical = rhs.toolCritical;
		this.setSVSortNr( rhs.getSVSortNr() );
		this.svSeqNo = rhs.svSeqNo;
		this.instructions = rhs.instructions;
		this.lotList = new LotPDList( rhs.lotList);
		// Makes this copy the parent of its own lot list, so the list is not attached to the
		// source PD.
		this.lotList.setParent( this);
		this.setAutomationType( rhs.getAutomationType() );
		
		this.processHoldActive = rhs.processHoldActive;
		this.processHoldReasonCode = rhs.processHoldReasonCode;
		this.processHoldClaimMemo = rhs.processHoldClaimMemo;
		this.toolRecipeRelations = DeepCopyUtil.deepCopy(rhs.toolRecipeRelations, ToolRecipeRelation.class);
		this.queueTimes = DeepCopyUtil.deepCopy(rhs.queueTimes, QueueTime.class);
		this.contaminationCtrl = rhs.contaminationCtrl == null ? null : new ContaminationCtrl(rhs.contaminationCtrl);
		this.carrierCategory = rhs.carrierCategory;
		this.carrierCategory_SV = rhs.carrierCategory_SV;
		this.photoLayer = rhs.photoLayer;
		this.photoLayer_SV = rhs.photoLayer_SV;
		this.reticleId = rhs.reticleId;
		this.isAutoSeparate = rhs.isAutoSeparate;
		this.responsibleOperation = rhs.responsibleOperation;
		this.processCount = rhs.processCount;
		this.reworkCount = rhs.reworkCount;
		this.reworks = rhs.reworks;
		this.udata = rhs.udata;
		this.pdType = rhs.pdType;
		this.nonStandardPhotoLayer = rhs.nonStandardPhotoLayer;
	}
	
	
	
	/**
	 * Uses the 31-multiplier pattern. Booleans contribute 1231 or 1237 and the long intern id is
	 * folded as high bits XOR low bits. The temporary id is left out, while the parent list's hash
	 * is included.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (newPd ? 1231 : 1237);
		result = prime * result + (toolCritical ? 1231 : 1237);
		result = prime * result + (processHoldActive ? 1231 : 1237);
		result = prime * result + (int) (erfInternId ^ (erfInternId >>> 32));
		result = prime * result + ((lotList == null) ? 0 : lotList.hashCode());
		result = prime * result + ((parent == null) ? 0 : parent.hashCode());
		result = prime * result + ((erfRouteopListMgr == null) ? 0 : erfRouteopListMgr.hashCode());
		result = prime * result + ((eqpRecipeId == null) ? 0 : eqpRecipeId.hashCode());
		result = prime * result + ((instructions == null) ? 0 : instructions.hashCode());
		result = prime * result + ((recipeKind == null) ? 0 : recipeKind.hashCode());
		result = prime * result + ((mainPd == null) ? 0 : mainPd.hashCode());
		result = prime * result + ((modulePdId == null) ? 0 : modulePdId.hashCode());
		result = prime * result + ((pdName == null) ? 0 : pdName.hashCode());
		result = prime * result + ((operId == null) ? 0 : operId.hashCode());
		result = prime * result + ((logRecipe == null) ? 0 : logRecipe.hashCode());
		result = prime * result + ((recipeParameters == null) ? 0 : recipeParameters.hashCode());
		result = prime * result + ((lithoRecipeParams == null) ? 0 : lithoRecipeParams.hashCode());
		result = prime * result + ((reference == null) ? 0 : reference.hashCode());
		result = prime * result + ((processHoldReasonCode == null) ? 0 : processHoldReasonCode.hashCode());
		result = prime * result + ((processHoldClaimMemo == null) ? 0 : processHoldClaimMemo.hashCode());
		result = prime * result + ((toolRecipeRelations == null) ? 0 : toolRecipeRelations.hashCode());
		result = prime * result + ((queueTimes == null) ? 0 : queueTimes.hashCode());
		result = prime * result + ((contaminationCtrl == null) ? 0 : contaminationCtrl.hashCode());
		result = prime * result + ((carrierCategory == null) ? 0 : carrierCategory.hashCode());
		result = prime * result + ((photoLayer == null) ? 0 : photoLayer.hashCode());
		result = prime * result + ((reticleId == null) ? 0 : reticleId.hashCode());
		result = prime * result + ( this.isAutoSeparate ? 1231 : 1237 );
		// Folds in the responsible operation's ERF intern id the same way as this PD's own intern
		// id.
		result = prime * result + ((responsibleOperation == null) ? 0 : (int) (responsibleOperation.getErfinternID() ^ (responsibleOperation.getErfinternID() >>> 32)));
		result = prime * result + ((processCount == null) ? 0 : processCount.hashCode());
		result = prime * result + ((reworkCount == null) ? 0 : reworkCount.hashCode());
		result = prime * result + ((reworks == null) ? 0 : reworks.hashCode());
		
		return result;
	}
	
	/**
	 * Equality is the superclass's. The field-by-field comparison lives in equalsWithoutId.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}
	
	/**
	 * Defaults to treating differences in wafer allocation as a change.
	 */
	public boolean equalsWithoutId( Object other) {
		return this.equalsWithoutId( other, true );
	}
	
	
	/**
	 * @param waferAllocationConsideredAsChange
	 *            it depends in context from which we are checking whether two PDs are different: 	
	 *            1) If the current wafer allocation should be considered as PD modifications, e.g.
	 *                during adding PD to control based on the routes     			 
	 *            2) If the current wafer allocation should not be considered as PD modifications, e.g.
	 *                checking if We have to create new revision and ERF task when allocation of one PD is simple swapped with allocation of another PD.
	 */
	public boolean equalsWithoutId( Object other, boolean waferAllocationConsideredAsChange ) {
		
		// The argument must be a non-null PD. Any other type throws ClassCastException, and null
		// fails with a NullPointerException inside equalsBasic.
		PD rhs = (PD) other;
		// basic identity
		if ( !equalsBasic( rhs)) {
			return false;
		}
		
		// PD
		if ( !eqpRecipeId.equals( rhs.eqpRecipeId)) {
			return false;
		}
		if ( !logRecipe.equals( rhs.logRecipe)) {
			return false;
		}
		if ( !recipeParameters.equals( rhs.recipeParameters)) {
			return false;
		}
		if ( !lithoRecipeParams.equals( rhs.lithoRecipeParams)) {
			return false;
		}
		if ( !recipeKind.equals( rhs.recipeKind)) {
			return false;
		}
		if ( toolCritical != rhs.toolCritical) {
			return false;
		}
		if ( !instructions.equals( rhs.instructions)) {
			return false;
		}
		// With the flag false the lot lists are compared through the two-argument overload. With
		// it true, plain lot-list equality is used.
		if( !waferAllocationConsideredAsChange ) {
			if ( !lotList.equals( rhs.lotList, waferAllocationConsideredAsChange )) {
				return false;
			}
		} else {
			if ( !lotList.equals( rhs.lotList)) {
				return false;
			}
		}
		
		if ( processHoldActive != rhs.processHoldActive ) {
			return false;
		}
		if ( !processHoldReasonCode.equals( rhs.processHoldReasonCode )) {
			return false;
		}
		if ( !processHoldClaimMemo.equals( rhs.processHoldClaimMemo )) {
			return false;
		}

		if (!toolRecipeRelations.equals(rhs.toolRecipeRelations)) {
			return false;
		}
		
		// Compared as sets, so order and duplicates are ignored: queue times [A, B, A] and [B, A]
		// count as equal.
		Set<QueueTime> s1 = new HashSet<>(queueTimes);
		Set<QueueTime> s2 = new HashSet<>(rhs.queueTimes);
		if (!s1.equals(s2)) {
			return false;
		}
		
		// These checks run only when this PD's value is non-null. A null here accepts any value on
		// the other side, so a.equalsWithoutId(b) and b.equalsWithoutId(a) can differ. The carrier
		// category is compared ignoring case.
		if (contaminationCtrl != null && !contaminationCtrl.equals(rhs.contaminationCtrl)) {
			return false;
		}
		if (carrierCategory != null && !carrierCategory.equalsIgnoreCase(rhs.carrierCategory)) {
			return false;
		}
		if (photoLayer != null && !photoLayer.equals(rhs.photoLayer)) {
			return false;
		}
		
		if (reticleId != null && !reticleId.equals(rhs.reticleId)) {
			return false;
		}
		
		if (isAutoSeparate != rhs.isAutoSeparate) {
			return false;
		}
		
		if (responsibleOperation != null && !responsibleOperation.equals(rhs.responsibleOperation)) {
			return false;
		}
		
		if (processCount != null && !processCount.equals(rhs.processCount)) {
			return false;
		}
		
		if (reworkCount != null && !reworkCount.equals(rhs.reworkCount)) {
			return false;
		}
		
		if (reworks != null && !reworks.equals(rhs.reworks)) {
			return false;
		}
		
		// Ends with the superclass comparison that leaves out the sort number, so the same PD at
		// another position can still match.
		if ( !super.equalsWithoutSortNr(rhs) ) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compares identity only, without the recipe fields.
	 */
	public boolean equalsBasic( PD rhs ) {
		return equalsBasic( rhs, false );
	}
	
	/**
	 * Identity means main PD, module PD id, operation id and PD name. includeRecipe adds the
	 * equipment recipe, logical recipe, recipe kind and tool-recipe relations. mainPd, operId and
	 * pdName are dereferenced on this side and must be non-null.
	 */
	public boolean equalsBasic( PD rhs, boolean includeRecipe ) {
		
		if ( !mainPd.equals( rhs.mainPd)) {
			return false;
		}
		
		// an empty module PD id on both sides counts as equal
		if ( Helper.isStrEmpty( modulePdId ) ) {
			if ( !Helper.isStrEmpty( rhs.modulePdId ) ) {
				return false;
			}
		} else {
			if ( !modulePdId.equals( rhs.modulePdId ) ) {
				return false;
			}
		}
		
		if ( !operId.equals( rhs.operId)) {
			return false;
		}
		if ( !pdName.equals( rhs.pdName)) {
			return false;
		}
		
		if ( includeRecipe ) {
			if ( !eqpRecipeId.equals( rhs.eqpRecipeId)) {
				return false;
			}
			if ( !logRecipe.equals( rhs.logRecipe)) {
				return false;
			}
			if ( !recipeKind.equals( rhs.recipeKind)) {
				return false;
			}
			if (!toolRecipeRelations.equals(rhs.toolRecipeRelations)) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * The temporary id is replaced on every call. The ERF intern id gets a new temporary value
	 * only when this is not a new revision, so a new revision keeps the existing intern id. The
	 * lot list is marked new as well.
	 */
	public void setToNew( boolean isNewRevision) {
		id = getUniqueTemporaryID();
		if( !isNewRevision ) {
			erfInternId = getUniqueTemporaryPDINTERNID();
		}
		newPd = true;
		lotList.setToNew();
	}
	
	public boolean isNew() {
		return newPd;
	}
	
	/**
	 * Clears the new flag here and in the lot list once the PD is stored.
	 */
	public void setSavedOk() {
		newPd = false;
		lotList.setSavedOk();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Lists identity, recipe, hold, photo and lot data. User data, reworks, counts and the PD
		// type are not printed.
		sb.append( "id=" + id + ", MainPD=" + mainPd + ", ModulePDid=" + modulePdId + ", ErfInternID=" + erfInternId + ", NamePD=" + pdName +
				", m_sOperId=" + operId + ", "+ super.toString() +
				", Recipe = " + logRecipe + ", EqpRecipe = " + eqpRecipeId + ", Kind Of Recipe = " + recipeKind +
				", ToolCritical = " + toolCritical + ", m_sInstructions = " + instructions +
				", ProcessHoldActive = " + processHoldActive + ", ProcessHoldReasonCode = " + processHoldReasonCode +
				", ProcessHoldClaimMemo = " + processHoldClaimMemo + ", LithoRecipeParams = " + lithoRecipeParams.toString() +
				", ToolRecipeRelations = " + toolRecipeRelations.toString() + ", QueueTime = " + queueTimes.toString() +
				", ContaminationControl = " + contaminationCtrl + ", CarrierCategory = " + carrierCategory +
				", PhotoLayer = " + photoLayer + ", ReticleID = " + reticleId +
				", lot = " + lotList);
		
		return sb.toString();
	}
	
	public PDList getParent() {
		return parent;
	}
	
	/**
	 * Changing the parent resets the cached context recipe to null, so getLogicalRecipeByContext
	 * can return null until it is resolved again.
	 */
	public void setParent( PDList p ) {
		parent = p;
		logicalRecipeByContext = null;
	}
	
	public int getID() {
		return id;
	}
	
	public void setID( int id ) {
		this.id = id;
	}
	
	/**
	 * Reattaches the given list to this PD so its parent link matches its owner.
	 */
	protected void setLotPDList( LotPDList l ) {
		lotList = l;
		lotList.setParent( this );
	}
	
	public LotPDList getLotPDList() {
		return lotList;
	}
	
	public LotPD getLotPD( String lotname ) {
		return lotList.getLotPD( lotname );
	}
	
	public LotPD getLotPD( int idx ) {
		return lotList.getLotPD( idx );
	}
	
	
	public String getNameMainPD() {
		return mainPd;
	}
	
	public void setNameMainPD( String s ) {
		mainPd = s;
	}
	
	public String getNamePD() {
		return pdName;
	}
	
	/**
	 * A new PD name invalidates the recipe cached by product context, since the lookup is keyed on
	 * the name.
	 */
	public void setNamePD( String s ) {
		pdName = s;
		logicalRecipeByContext = null;
	}
	
	public String getOperId() {
		return operId;
	}
	
	public void setOperId( String s ) {
		operId = s;
		
	}
	
	/**
	 * This method sets new SV operation Id in PDSVBasic object. If this PD object is attached to ERF route,
	 * new ERF unique PDSV_ID is set. This PDSV_ID is used to match PDSVBasic object with it's SV equivalent (SerializableOper.Operation).
	 * For example: If two object have same operation id (m_sOperId), we need new unique PDSV_ID to match them correctly with SV objects.
	 */
	public void setOperId_SV_asErfMarked( String s) {
		// A null id, or one already starting with "e", is stored unchanged. Otherwise the main PD
		// SV name comes from the parent, or from this PD's own main PD when there is no parent.
		// That value must be non-null.
		if (s == null) {
			setOperId_SV(s);
			return;
		} else if(s.startsWith("e")) {
			setOperId_SV(s);
			return;
		}

		String mainpd_sv = mainPd;
		if (parent != null) {
			mainpd_sv = parent.getNameMainPD_SV();
		}
		// Example: s "1000.100", parent main PD SV starting with "e", multi number "2" gives
		// "e1000.100-2". Without a multi number it gives "e1000.100". Any other main PD name keeps
		// "1000.100".
		if (mainpd_sv.startsWith("e") || mainpd_sv.startsWith(NOSPECID_MARK)) {
			String newOperId = "e" + s;
			if (!Helper.isStrEmpty(getPdMultiNumber())) {
				newOperId += NOSPECID_MARK + getPdMultiNumber();
			}
			setOperId_SV(newOperId);
		} else {
			setOperId_SV(s);
		}
	}
	
	public String getModule() {
		return module;
	}
	
	public void setModule( String s ) {
		module = s;
		
	}
	
	public boolean isToolCritical() {
		return toolCritical;
	}
	
	public void setToolCritical( boolean bToolCritical ) {
		toolCritical = bToolCritical;
	}
	
	public String getToolRecipe() {
		return eqpRecipeId;
	}
	
	public void setToolRecipe( String s ) {
		eqpRecipeId = s;
	}

	public Map<String, ToolRecipeRelation> getToolRecipeRelations() {
		return toolRecipeRelations;
	}

	public void setToolRecipeRelations(Map<String, ToolRecipeRelation> toolRecipeRelations) {
		this.toolRecipeRelations = toolRecipeRelations;
	}
	
	/**
	 * Clears the current map in place and refills it from the list. Null relations and those with
	 * an empty entity are skipped. For duplicate entities the later one wins. A map given to the
	 * other setter is cleared by this call too.
	 */
	public void setToolRecipeRelations(List<ToolRecipeRelation> relList) {
		toolRecipeRelations.clear();
		for (ToolRecipeRelation rel : relList) {
			if (rel != null && !Helper.isStrEmpty(rel.getEntity())) {
				toolRecipeRelations.put(rel.getEntity(), rel);
			}
		}
	}
	
	public String getSVLogicalRecipe() {
		return logRecipe;
	}
	
	public void setSVLogicalRecipe( String sRecipe ) {
		logRecipe = sRecipe;
		logicalRecipeByContext = null;
	}
	
	/**
	 * Looks up by PD name only when both the context and the service are given and the recipe kind
	 * is STANDARD while at least one of logical recipe, tool id and tool recipe is not perSpec.
	 * Otherwise it returns the superclass SV value. With useCachedData true, a non-blank cached
	 * value is reused.
	 */
	public String getLogicalRecipeId_SV(ProductDetails productContext, EMServiceInterface service, boolean useCachedData) {
		// If we have product context and service then we may return logical recipe by context
		// on the other hand the recipe must be a standard one that was not processed in the ERF
		if (productContext != null  && service != null && !isProcessedStandard() && hasStandardRecipe()) {
			if(!useCachedData || Helper.isStrBlank(logicalRecipeByContext))
			{
				try {
					logicalRecipeByContext = service.getDefaultLogicalRecipeByContext(getNamePD(), productContext);
				} catch (Exception ex) {
					LoggerFactory.getLogger( PD.class).error("getLogicalRecipeId_SV: "+ex );
					// On a failed lookup the cache is set to blank, so the caller gets "ERROR" and
					// the next cached call tries again.
					logicalRecipeByContext = "";
				}
			}
			
			return Helper.isStrBlank(logicalRecipeByContext)? "ERROR" : logicalRecipeByContext;
		} else {
			return getLogicalRecipeId_SV();
		}
	}
	
	public String getKindOfRecipe() {
		return recipeKind;
	}
	
	/**
	 * Changing the recipe kind can switch getLogicalRecipeId_SV between the lookup and the plain
	 * SV value, so the cache is reset.
	 */
	public void setKindOfRecipe( String sKindOfRecipe ) {
		recipeKind = sKindOfRecipe;
		logicalRecipeByContext = null;
	}
	
	public boolean hasStandardRecipe() {
		return recipeKind.equals( "STANDARD" );
	}
	
	/**
	 * Returns true, if the standard recipe was processed in the ERF.
	 * If these attributes are set to perSpec, then the standard recipe
	 * was set to the corresponding SiView values by the ERF.
	 */
	public boolean isProcessedStandard() {
		// True only when the kind is STANDARD and the logical recipe, tool id and tool recipe all
		// read perSpec. The tool id must be non-null here.
		return hasStandardRecipe() &&
				isStandard_SVLogicalRecipe() && isStandard_ToolId() && isStandard_ToolRecipe();
	}
	
	public boolean isStandard_ToolRecipe() {
		return getToolRecipe().equals( "perSpec") ||
				getToolRecipe().equals( "per Spec" );
	}
	
	public boolean isStandard_ToolId() {
		return getToolId().equals( "perSpec") ||
				getToolId().equals( "per Spec" );
	}
	
	public boolean isStandard_SVLogicalRecipe() {
		return getSVLogicalRecipe().equals( "perSpec") ||
				getSVLogicalRecipe().equals( "per Spec" );
	}
	
	/**
	 * These split and merge queries are answered by the parent list, so they need a parent.
	 */
	public boolean isSplitPD() {
		return parent.isSplitPD( this );
	}
	
	/**
	 * Returns true as soon as any lot has changed wafer sampling, and false for an empty lot list.
	 * isSampling below runs the same check.
	 */
	public boolean hasSampling() {
		LotPDList.LotPDListEnumeration lotPDlistEnum = getLotPDList().elements();
		while( lotPDlistEnum.hasMoreElements() ) {
			LotPD lotPD = lotPDlistEnum.nextElement();
			if( lotPD.changedWaferSampling() ) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isSampling() {
		LotPDList.LotPDListEnumeration lotPDlistEnum = getLotPDList().elements();
		while( lotPDlistEnum.hasMoreElements() ) {
			LotPD lotPD = lotPDlistEnum.nextElement();
			if( lotPD.changedWaferSampling() ) {
				return true;
			}
		}
		return false;
	}
	
	public boolean isMergePD() {
		return parent.isMergePD( this );
	}
	
	
	/**
	 * This method returns true, if splits can be done between this PD and
	 * the next (deeper). An split between i.e. the 3rd and 4th PD=0 in the following
	 * example is not possible: 1-0-0-0-0-1-1-0-0-2
	 */
	public boolean checkMaySplit() {
		return parent.checkMaySplit( this );
	}
	
	public boolean checkIsInSplitMergeArea() {
		return parent.checkIsInSplitMergeArea( this );
	}
	
	public String getInstructions() {
		return instructions;
	}
	
	public void setInstructions( String sInstructions ) {
		instructions = sInstructions;
		
	}
	
	protected void renameLot( String oldlotname, String newlotname ) {
		LotPD l = getLotPD( oldlotname );
		if( l != null ) {
			l.setLotname( newlotname );
		}
	}
	
	/**
	 * A PD with no parent counts as main flow. Otherwise it is main flow when the parent list may
	 * not be edited.
	 */
	public boolean isAtMainFlow() {
		if( parent == null ) {
			return true;
		}
		
		return !parent.mayEditPDList();
	}
	
	public String getReference() {
		return reference;
	}
	
	public void setReference( String reference ) {
		this.reference = reference;
	}
	
	public String getModulePDid() {
		return modulePdId;
	}
	
	public void setModulePDid( String modulePDid ) {
		this.modulePdId = modulePDid;
	}
	
	/**
	 * The tool id is trimmed and upper-cased first: "abcdx " gives true, "ABCD" gives false.
	 */
	public boolean isToolGroup() {
		if( getToolId() == null ) {
			return false;
		}
		
		if( getToolId().trim().toUpperCase().endsWith( "X" ) ) {
			return true;
		}
		
		return false;
		
		
	}
	
	/**
	 * Returns the first four characters. Throws if the tool id is null or shorter than four
	 * characters.
	 */
	public String getToolGroup() {
		return getToolId().substring( 0, 4 );
	}
	
	public long getErfinternID() {
		return erfInternId;
	}
	
	public void setErfinternID( long erfinternID ) {
		this.erfInternId = erfinternID;
	}
	
	/**
	 * Re-creates the list if it was set to null, so callers of this getter get a non-null list.
	 */
	public List<RecipeParameter> getRecipeParameters() {
		if ( null == recipeParameters ) {
			recipeParameters = new ArrayList<RecipeParameter>();
		}
		return this.recipeParameters;
	}
	
	public void setRecipeParameters( List<RecipeParameter> m_recipeParameters ) {
		this.recipeParameters = m_recipeParameters;
	}

	public List<RecipeParameter> getLithoRecipeParams() {
		return lithoRecipeParams;
	}

	public void setLithoRecipeParams(List<RecipeParameter> lithoRecipeParams) {
		this.lithoRecipeParams = lithoRecipeParams;
	}

	public List<QueueTime> getQueueTimes() {
		return queueTimes;
	}

	public void setQueueTimes(List<QueueTime> queueTimes) {
		this.queueTimes = queueTimes;
	}

	/**
	 * return negative number
	 */
	private static synchronized int getUniqueTemporaryID() {
		// Post-decrement returns the current value and then lowers the counter: the first call
		// returns -1 and leaves -2. Synchronizing on the class stops concurrent constructors from
		// getting the same id.
		return currentID--;
	}
	
	private static synchronized long getUniqueTemporaryPDINTERNID() {
		return currentInternID--;
	}

    /**
     * Returns the expected count minus this PD's wafers minus wafers still away in split lots.
     * Only SplitMerges whose split PD index is at or before this PD's index and whose merge PD
     * index is after it are counted, and within them only lots that rejoin after this PD. Example:
     * expected 25, own 20, split at index 2 and merge at 8, this PD at 5, a 5-wafer lot rejoining
     * at 7: 25 - 20 - 5 = 0. A positive result means wafers are missing, a negative one means
     * there are too many.
     */
    public int checkWaferCount(int waferCountHas2Be) throws SplittingException {
        int ownWafCount = getLotPDList().getWaferCount();
        int idxInPDList = getIndexInParent();
        SplitMergeList splitMergeList = parent.getListPSMs();
        int notJoindeWafCount = 0;
        Iterator<SplitMerge> iter = splitMergeList.iterator();
        while(iter.hasNext()) {
            SplitMerge sm = iter.next();
            if(sm.getSplitPD() == null) {
				String wrongSplitLot = "";
				// Logs and names the first split lot if there is one, then fails the whole check,
				// because the range test needs a split PD.
				if( sm.getSplitMergeLot( 0 ) != null ) {
					wrongSplitLot = sm.getSplitMergeLot( 0 ).getLotname();
					LoggerFactory.getLogger( PD.class).error("Pending SplitLot found: "+wrongSplitLot);
				}
                throw new SplittingException("SplitMerge without anchor splitPD found: "+wrongSplitLot);
            }
            if(sm.getSplitPD().getIndexInParent() <= idxInPDList && sm.getMergePD().getIndexInParent() > idxInPDList) {
                for(int i = 0; i < sm.size(); i++) {
                    SplitMergeLot smLot = sm.getSplitMergeLot(i);
                    if(smLot.getJoinPD().getIndexInParent() > idxInPDList) {
                        notJoindeWafCount += smLot.getWaferCount();
                    }
                }
            }
        }
        return waferCountHas2Be-ownWafCount-notJoindeWafCount;
    }

    /**
     * Needs a parent. The index is the parent's position for this PD.
     */
    public int getIndexInParent() {
        return parent.getIdx( this );
    }
    
    public String getLogicalRecipeByContext() {
		return logicalRecipeByContext;
	}
    
    public boolean isProcessHoldActive() {
		return processHoldActive;
	}

	public void setProcessHoldActive(boolean processHoldActive) {
		this.processHoldActive = processHoldActive;
	}

	public String getProcessHoldReasonCode() {
		// Returns an empty string while the hold is inactive. The stored value survives and shows
		// again once the hold is reactivated.
		return processHoldActive ? processHoldReasonCode : "";
	}

	public void setProcessHoldReasonCode(String processHoldReasonCode) {
		this.processHoldReasonCode = processHoldReasonCode;
	}

	public String getProcessHoldClaimMemo() {
		return processHoldActive ? processHoldClaimMemo : "";
	}

	public void setProcessHoldClaimMemo(String processHoldClaimMemo) {
		this.processHoldClaimMemo = processHoldClaimMemo;
	}
	
	@Override
	public boolean isDummy() {
		// A PD also counts as a dummy when its name starts with "e0000-DUMMYSKIP". The name must
		// be non-null.
		return super.isDummy() || getNamePD().startsWith( "e0000-DUMMYSKIP" );
	}

	public List<PDUserData> getUdata() {
		return udata;
	}

	public void setUdata(List<PDUserData> udata) {
		this.udata = udata;
	}
	
	public boolean isTransferPD() {
		// Without user data the stored flag is returned. Otherwise an AutomationType entry
		// containing "XFR-PZ" sets the flag to true for good, and later calls return true even
		// after the user data changes.
		if (udata == null) {
			return transferPD;
		}
		
		for ( PDUserData u: udata) {
			if( "AutomationType".equals( u.getName() ) && u.valueContains( "XFR-PZ" )) {
				transferPD = true;
				break;
			}
		}
		
		return transferPD;
	}

	public int getSVSeqNo() {
		return svSeqNo;
	}

	public void setSVSeqNo(int seqNo) {
		this.svSeqNo = seqNo;
	}

	public ContaminationCtrl getContaminationCtrl() {
		return contaminationCtrl;
	}

	public void setContaminationCtrl(ContaminationCtrl contaminationCtrl) {
		this.contaminationCtrl = contaminationCtrl;
	}

	public boolean isNonStandardPhotoLayer() {
		return nonStandardPhotoLayer;
	}

	public void setNonStandardPhotoLayer( boolean nonStandardPhotoLayer ) {
		this.nonStandardPhotoLayer = nonStandardPhotoLayer;
	}

	public String getPhotoLayer() {
		return photoLayer;
	}

	public void setPhotoLayer(String photoLayer) {
		this.photoLayer = photoLayer;
	}
	
	public String getPhotoLayer_SV() {
		return photoLayer_SV;
	}

	public void setPhotoLayer_SV(String photoLayer_SV) {
		this.photoLayer_SV = photoLayer_SV;
	}

	public String getReticleId() {
		return reticleId;
	}

	public void setReticleId(String reticleId) {
		this.reticleId = reticleId;
	}

	public String getCarrierCategory() {
		return carrierCategory;
	}
	
	public void setCarrierCategory( String carrierCategory) {
		this.carrierCategory = carrierCategory;
	}

	public String getCarrierCategory_SV() {
		return carrierCategory_SV;
	}

	public void setCarrierCategory_SV( String carrierCategory_SV) {
		this.carrierCategory_SV = carrierCategory_SV;
	}

	public Map<String, ArrayList<String>> getToolCC() {
		return toolCC;
	}

	public void setToolCC(Map<String, ArrayList<String>> toolCC) {
		this.toolCC = toolCC;
	}

	public String getPdType() {
		return pdType;
	}

	public void setPdType(String pdType) {
		this.pdType = pdType;
	}

	/**
	 * Constant-first comparison, so a null PD type gives false for all three type checks.
	 */
	public boolean isPDTypeProcess() {
		return "Process".equals( pdType );
	}

	public boolean isPDTypeMeasurement() {
		return "Measurement".equals( pdType );
	}

	public boolean isPDTypeOther() {
		return "Other".equals( pdType );
	}
	
	public boolean isAutoSeparate() {
		return isAutoSeparate;
	}

	public void setAutoSeparate( boolean isAutoSeparate ) {
		this.isAutoSeparate = isAutoSeparate;
	}

	public PD getResponsibleOperation() {
		return responsibleOperation;
	}

	public void setResponsibleOperation( PD responsibleOperation ) {
		this.responsibleOperation = responsibleOperation;
	}

	public Integer getReworkCount() {
		return reworkCount;
	}

	public void setReworkCount(Integer reworkCount) {
		this.reworkCount = reworkCount;
	}

	public Integer getProcessCount() {
		return processCount;
	}

	public void setProcessCount(Integer processCount) {
		this.processCount = processCount;
	}

	public List<Rework> getReworks() {
		return reworks;
	}

	public void setReworks(List<Rework> reworks) {
		this.reworks = reworks;
	}
}
