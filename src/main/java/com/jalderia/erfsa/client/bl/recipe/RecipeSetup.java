/*
 * Holds the recipe setup of one lot at one process step and compares two such setups. Either a Lot
 * or a PD (with product context and service) fills the fields through setters; the test
 * constructor uses fixed sample values. Fields not filled by the chosen constructor keep their
 * defaults; for example, the PD path leaves the route as "" and the view-only flag false. PD plus
 * lot name form the identity used by equalsKey and toStringKey. reportValueDifferences turns
 * field, entity and per-entity relation changes into one text line each, in the form "  Field: own
 * --> other".
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.bl.splitting.Lot;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.ToolRecipeRelation;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Purpose: Represents recipe setup information of a lot.
 *
 */
public class RecipeSetup {

	/**
	 * Fixed label prefixes, spacing included, exposed for callers building or parsing setup text.
	 */
	public static final String KEY_RECIPE = "R: ";
	public static final String KEY_ENTITY = " E:";
	public static final String KEY_VERSION = " V:";
	public static final String KEY_DOWNLOAD = " D:";


	
	private static final String DOWNLOAD_DUMMY="(D|S)";
	private static final String ENTITY_DUMMY="(check!\")";
	
	/**
	 * Returned as this same instance by getAllDummies.
	 */
	private static final String[] ALLDUMMIES = {ENTITY_DUMMY,
		 DOWNLOAD_DUMMY
	};
	

	
	private String m_Route = "";
	private String m_PD = "";
	private String m_PDNameSV = "";
	private String m_pdMultipleNumber = "";
	/**
	 * Defaults to true; only the PD constructor overwrites it.
	 */
	private boolean m_PDisProcessedStandard=true;
	private String m_OperId = "";
	private String m_LotName = "";
	private String m_Entity = "";
	private String m_RecipeKind = "";
	private String m_LogRecipeId = "";
	private String m_sAutomationType= "";
	/**
	 * A Boolean rather than a boolean, so it stays null until setToolCritical runs; the test
	 * constructor never sets it.
	 */
	private Boolean m_Critical;
	private String m_EqpRecipeId = "";
	private String m_RecipeInstruction = "";
	
	private boolean m_delFlag = false;
	
	/**
	 * Keyed by entity, and the keys are compared as entity names in reportValueDifferences. The PD
	 * constructor replaces this empty map with the map the PD returns.
	 */
	private Map<String, ToolRecipeRelation> toolRecipeRelations = new HashMap<String, ToolRecipeRelation>();	
	private boolean m_viewOnly = false;
	
	public RecipeSetup(Lot lot) {
		// The main route is taken from the lot's route operation. The automation type and SV PD
		// name are not set on this path and stay "".
		setRoute(lot.getRouteOp().getNameMainPD());
		setPD(lot.getRouteOp().getNamePD());
		setOperId(lot.getRouteOp().getOperId());
		setLotName(lot.getLotname());
		setEntity(lot.getEntity());
		setRecipeKind(lot.getKindOfRecipe());

		setEqpRecipeId(lot.getEqpRecipeId());
		setLogRecipeId(lot.getLogicalRecipeId());
		setToolCritical(lot.isToolCritical());
		setRecipeInstruction(lot.getInstructions());
		setDelFlag(lot.isDelFlag());
		// Runs last and reads the lot again, so the view-only state follows the lot's own flags,
		// not m_delFlag.
		setViewOnly(lot);
	}

	public RecipeSetup(PD pd, ProductDetails productContext, EMServiceInterface service, String lotname) {
		setPD(pd.getNamePD());
		setPDNameSV(pd.getNamePD_SV());
		setPdMultipleNumber(pd.getPdMultiNumber());
		setPDisProcessedStandard(pd.isProcessedStandard());
		setOperId(pd.getOperId());
		setLotName(lotname);
		setEntity(pd.getToolId());
		setRecipeKind(pd.getKindOfRecipe());
		setEqpRecipeId(pd.getToolRecipe());
		// A PD with a standard recipe resolves its logical recipe through the product context and
		// service. Otherwise the PD's stored SV logical recipe is used as is.
		if(pd.hasStandardRecipe()) {
			setLogRecipeId(pd.getLogicalRecipeId_SV(productContext, service, true));
		}else {
			setLogRecipeId(pd.getSVLogicalRecipe());
		}
	
		setAutomationType(pd.getAutomationType());
		setToolCritical(pd.isToolCritical());
		setRecipeInstruction(pd.getInstructions());
		// Stores the PD's map reference as returned; this class makes no copy.
		setToolRecipeRelations(pd.getToolRecipeRelations());
	}


	/**
	 * constructor for test usage
	 * 
	 * @param route
	 *            Main Route object (not SubRoute).
	 */
	public RecipeSetup(String route) {
		setRoute(route);
		// Writes m_OperId, exactly as setOperId does.
		setOperation("myOperation");
		setLotName("myLotName");
		setEntity("myEntity");
		setRecipeKind("myRecipeKind");
		setLogRecipeId("myRecipeId");
		setRecipeInstruction("myRecipeInstruction");
	}

	private void setViewOnly(Lot lot2) {
		// Without a lot the flag keeps its default false.
		if(lot2 == null){
			return;
		}
		// A setup is view-only once its lot is deleted, joined, or has a merge lot.
		m_viewOnly = lot2.isDelFlag() || lot2.isJoined() || lot2.hasMergeLot();
	}

	
	/**
	 * Getter for all dummies used near the entity:
	 * - (check!")
	 * - (D|S)
	 * @return String[]
	 */
	public static String[] getAllDummies()
	{
		// Every call returns the same array, so an element a caller changes is seen by all later
		// callers.
		return ALLDUMMIES;
	}
		
	public boolean isViewOnly(){
		return m_viewOnly;
	}
	/**
	 * main Route not sub-route,
	 * 
	 * @param newVal
	 */
	private void setRoute(String newVal) {
		m_Route = newVal;
	}

	private void setOperation(String newVal) {
		m_OperId = newVal;
	}

	private void setPD(String newVal) {
		m_PD = newVal;
	}
	private void setPDNameSV(String newVal) {
		m_PDNameSV = newVal;
	}
	
	private void setPdMultipleNumber(String pdMultipleNumber){
		m_pdMultipleNumber=pdMultipleNumber;
	}
	
	private void setPdDoubleNumber(int pdMultipleNumber){
		m_pdMultipleNumber=String.valueOf(pdMultipleNumber);
	}
	
	private void setPDisProcessedStandard(boolean newVal){
		m_PDisProcessedStandard=newVal;
	}
	
	private void setOperId(String newVal) {
		m_OperId = newVal;
	}

	private void setLotName(String newVal) {
		m_LotName = newVal;
	}

	protected void setEntity(String newVal) {
		m_Entity = newVal;
	}

	protected void setRecipeKind(String newVal) {
		m_RecipeKind = newVal;
	}

	protected void setEqpRecipeId(String newVal) {
		m_EqpRecipeId = newVal;
	}

	protected void setLogRecipeId(String newVal) {
		m_LogRecipeId = newVal;
	}
	
	
	protected void setAutomationType(String at) {
		m_sAutomationType = at;
	}
	
	protected void setToolCritical(boolean critical) {
		m_Critical = critical;
	}
	
	public String getAutomationType() {
		return m_sAutomationType;
	}
	
	public Boolean getToolCritical() {
		return m_Critical;
	}
	
	private void setRecipeInstruction(String newVal) {
		m_RecipeInstruction = newVal;
	}

	public String getRoute() {
		return m_Route;
	}
	public String getPD() {
		return m_PD;
	}
	public String getPDNameSV() {
		return m_PDNameSV;
	}
	public String getPdMultipleNumber() {
		return m_pdMultipleNumber;
	}
	
	public boolean getPDisProcessedStandard(){
		return m_PDisProcessedStandard;
	}

	public String getOperId() {
		return m_OperId;
	}

	public String getLotName() {
		return m_LotName;
	}

	public String getEntity() {
		return m_Entity;
	}

	public String getRecipeKind() {
		return m_RecipeKind;
	}

	public String getEqpRecipeId() {
		return m_EqpRecipeId;
	}

	public String getLogRecipeId() {
		return m_LogRecipeId;
	}
	
	public String getRecipeInstruction() {
		return m_RecipeInstruction;
	}

	public boolean isDelFlag() {
		return m_delFlag;
	}

	public void setDelFlag(boolean delFlag) {
		this.m_delFlag = delFlag;
	}

	
	public Map<String, ToolRecipeRelation> getToolRecipeRelations() {
		return toolRecipeRelations;
	}

	public void setToolRecipeRelations(Map<String, ToolRecipeRelation> toolRecipeRel) {
		// Stores the given reference directly; later changes to that map show up in this setup.
		this.toolRecipeRelations = toolRecipeRel;
	}

	/**
	 * Determines if the key (PD+Lot) of 'this recipeSetup' and the given
	 * RecipeSetup is equal.
	 * 
	 * @param rsOther
	 * @return
	 */
	public boolean equalsKey(RecipeSetup rsOther) {
		// Identity is PD name plus lot name; with PD "A.1", lots "L1" and "L2" give false. Calls
		// equals on this setup's values, so those two must be non-null.
		if (this.getPD().equals(rsOther.getPD())
				&& this.getLotName().equals(rsOther.getLotName())
				&& this.getLotName().equals(rsOther.getLotName())) {
			return true;
		}
		return false;
	}

	public String getERSChamberString() {
		StringBuilder text = new StringBuilder();
		// HashMap iteration gives no fixed entity order. An entity "T1" with chambers "C1" yields
		// "T1: C1\n", and an empty map yields "".
		for (ToolRecipeRelation rel : toolRecipeRelations.values()) {
			text.append(rel.getEntity()).append(":").append(" ").append(rel.getErsChambers()).append("\n");
		}
		return text.toString();
	}

	public String getERSRecipeString() {
		StringBuilder text = new StringBuilder();
		for (ToolRecipeRelation rel : toolRecipeRelations.values()) {
			text.append(rel.getEntity()).append(":").append(" ").append(rel.getErsRecipe()).append("\n");
		}
		return text.toString();
	}

	/**
	 * Produces e.g. "PD=A.1, Lot=L1", the same two fields equalsKey compares.
	 */
	public String toStringKey() {
		StringBuilder resBuf = new StringBuilder();

		resBuf.append("PD=").append(m_PD);
		resBuf.append(", ");
		resBuf.append("Lot=").append(m_LotName);
		return resBuf.toString();
	}

	public boolean isStandard(){
		// Putting the constant first makes a null recipe kind give false instead of throwing.
		return "STANDARD".equals(m_RecipeKind);
	}
	
	/**
	 * Collects all changes of the own compared to the other RecipeSetup in a way to present them to the user as final description of changes.
	 * @param rsOther	other RecipeSetup
	 * @return	String displaying all relevant differences
	 */
	public String reportValueDifferences(RecipeSetup rsOther) {
		// Returns "" when nothing differs; every reported line starts with two spaces and ends
		// with a newline.
		StringBuilder resBuf = new StringBuilder();

		// check RecipeKind
		if (!this.getRecipeKind().equals(rsOther.getRecipeKind())) {
			resBuf.append("  RecipeKind: ").append(this.getRecipeKind()).append(" --> ").append(rsOther.getRecipeKind());
			resBuf.append("\n");
		}
		
		// check LogicalRecipe
		if (!this.getLogRecipeId().equals(rsOther.getLogRecipeId())) {
			resBuf.append("  Log.RecipeId: ").append(this.getLogRecipeId()).append(" --> ").append(rsOther.getLogRecipeId());
			resBuf.append("\n");
		}
		// check AutomationType
		if (!this.getAutomationType().equals(rsOther.getAutomationType())) {
			resBuf.append("  AutomationType: ").append(this.getAutomationType()).append(" --> ").append(rsOther.getAutomationType());
			resBuf.append("\n");
		}
		// check Critical
		if(this.getToolCritical()^rsOther.getToolCritical()) {
			resBuf.append("  Critical: ").append(this.getToolCritical()).append(" --> ").append(rsOther.getToolCritical());
			resBuf.append("\n");
		}
		
		
			// The entity strings are split into tool names. Added names come from arrayDiff(other,
			// own) and removed ones from arrayDiff(own, other).
			String[] own   =  SrvRecipeSpecService.separateTools(this.getEntity());
			String[] other = SrvRecipeSpecService.separateTools(rsOther.getEntity());
			String[] added = Helper.arrayDiff(other, own);
			String[] removed = Helper.arrayDiff(own, other);
			if(added.length > 0 || removed.length > 0 ) {
				resBuf.append("  Entities: ");
				if(added.length > 0) {
					resBuf.append(" added (").append(Helper.strArray2String(added)).append(")");
				}
				if(removed.length > 0) {
					resBuf.append(" removed (").append(Helper.strArray2String(removed)).append(")");
				}
				resBuf.append("\n");
			}
			
		

		// compare tool recipe relations
		List<String> addedEntities = new ArrayList<String>();
		List<String> removedEntities = new ArrayList<String>();
		List<String> commonEntities = new ArrayList<String>();
		// Sorts own relation keys into common or removed; the second loop finds keys only the
		// other setup has. Own {T1,T2} against other {T2,T3} gives removed [T1], added [T3],
		// common [T2].
		for(String entity : this.getToolRecipeRelations().keySet()) {
			if(rsOther.getToolRecipeRelations().containsKey(entity)) {
				commonEntities.add(entity);
			}else {
				removedEntities.add(entity);
			}
			
		}
		
		for(String entity :  rsOther.getToolRecipeRelations().keySet()) {
			if(!this.getToolRecipeRelations().containsKey(entity)) {
				addedEntities.add(entity);
			}
			
		}
		
		
		
		// This may print a second "Entities:" line, next to the one built from the entity strings,
		// because relation keys are compared separately.
		if(!addedEntities.isEmpty() || !removedEntities.isEmpty()) {
			resBuf.append("  Entities: ");
			if(!addedEntities.isEmpty()) {
				resBuf.append(" added (").append(Helper.strArray2String(addedEntities.toArray(new String[0]))).append(")");
			}
			if(!removedEntities.isEmpty()) {
				resBuf.append(" removed (").append(Helper.strArray2String(removedEntities.toArray(new String[0]))).append(")");
			}
			resBuf.append("\n");
		}
		
		for(String entity : commonEntities) {
			ToolRecipeRelation ownRel =  this.getToolRecipeRelations().get(entity);
			ToolRecipeRelation otherRel =  rsOther.getToolRecipeRelations().get(entity);
			
			// Null chambers and recipes count as "", so null against "" reports nothing. Own null
			// against other "CH1" prints "  Chamber (T2):  --> CH1".
			String ownChamber = ownRel.getErsChambers()==null ? "" : ownRel.getErsChambers();
			String otherChamber = otherRel.getErsChambers()==null? "" : otherRel.getErsChambers();
			if (!ownChamber.equals(otherChamber)) {
				resBuf.append("  Chamber (").append(entity).append("): ").append(ownChamber).append(" --> ").append(otherChamber);
				resBuf.append("\n");
			}
			
			String ownERSRecipe = ownRel.getErsRecipe()==null ? "" : ownRel.getErsRecipe();
			String otherERSRecipe = otherRel.getErsRecipe()==null? "" : otherRel.getErsRecipe();
			if (!ownERSRecipe.equals(otherERSRecipe)) {
				resBuf.append("  ERSRecipe (").append(entity).append("): ").append(ownERSRecipe).append(" --> ").append(otherERSRecipe);
				resBuf.append("\n");
			}
			
		}
		
		
		// check Eqp.RecipeID

		if (!this.getEqpRecipeId().equals(rsOther.getEqpRecipeId())) {
			resBuf.append("  SV Eqp.RecipeId: ").append(this.getEqpRecipeId()).append(" --> ").append(rsOther.getEqpRecipeId());
			resBuf.append("\n");
		}
		
		

		return resBuf.toString();
	}
	
}
