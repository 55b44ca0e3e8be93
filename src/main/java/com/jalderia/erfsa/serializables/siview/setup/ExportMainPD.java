/*
 * Holds one exported main PD branch: its attributes, its ordered modules and operations, its user
 * data, the SplitMergeLot it came from and the GeneratedSetup that owns it. addModule and
 * addOperation set this object as the parent of each item before appending it, and the
 * create-and-add helpers first wrap an export object into a new module or operation.
 * getModPDOperation treats the module operations of all modules, in list order, as one flat list;
 * GeneratedSetup.adjustRouteData pairs that list position by position with the main PD operations.
 * generateModPDOpes renumbers the modules in list order, with one counter for modules whose
 * original operation number starts with "e" and another for all other modules.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ExportMainPD extends ExportObject implements Serializable 
{
	/**
	 * Message prefixes for the IllegalStateExceptions below; the object's string form is appended
	 * to them.
	 */
	private static final String MAINPDOPES_NOT_INIT = "mainPDOperations are not initialized:\n";
	private static final String MAINPDOPE_NOT_INIT = "mainPDOperation was not correct initialized:\n";

	/**
	* This constant will be used for generating modulePDOperationNo.
	* It is the initial value for "special" MainPDModules, i.e. those
	* whose original module operation number starts with "e".
	*/
	protected static final int MODOPENO_START_SPECIAL = 1;
	
	/**
	* This constant will be used for generating modulePDOperationNo.
	* For ORDINARY MainPDOperations.
	* See also MODOPENO_START_SPECIAL 
	*/
	protected static final int MODOPENO_START_REGULAR = 1000;
	
	
	private static final long serialVersionUID = -7505125385361735862L;

	/**
	 * Starts as an empty string; GeneratedSetup.changes2ErfSpec uses it to find the matching
	 * SplitMergeLot in the spec.
	 */
	private String lotName = "";
	private MainPDAttributes attributes = null;
	private List<MainPDModule> mainPDModules = null;
	private List<MainPDOperation> mainPDOperations = null; 
	private List<PDUserData> userData = null;
	private SplitMergeLot sourceBranch = null;
	
	/**
	 * Back-reference to the owning setup, set only in the constructor since there is no setter.
	 */
	private GeneratedSetup parent;
	
	public ExportMainPD(String id, SplitMergeLot source, GeneratedSetup setup)
	{
		super(id);
		this.sourceBranch = source;
		// The same id string serves as the export id and as the id of the MainPDAttributes.
		this.attributes = new MainPDAttributes(id);
		this.mainPDModules = new LinkedList<MainPDModule>();
		this.mainPDOperations = new LinkedList<MainPDOperation>();
		this.userData = new LinkedList<PDUserData>();
		this.parent = setup;
	}

	public SplitMergeLot getSourceBranch() {
		return sourceBranch;
	}

	public void addModule(MainPDModule module)
	{
		// A null module is ignored without any error.
		if(module != null)
		{
			module.setParent(this);
			this.mainPDModules.add(module);
		}
	}

	/**
	 * Erzeugt eine neue Instanz eines Maipd-exportierten Moduls
	 * aus einem Modulpd-exportierten Module und fügt diese
	 * der Liste angehängter Module hinzu.
	 */
	public MainPDModule createAndAddModule(ExportModulePD modPd)
	{
		// Returns null and adds nothing when modPd is null, so callers must check the result.
		if(modPd == null)
			return null;
		
		MainPDModule mod = new MainPDModule();
		mod.setModulePD(modPd);
		this.addModule(mod);
		
		return mod;
	}
	
	public void addOperation(MainPDOperation operation)
	{
		if(operation != null)
		{
			operation.setParent(this);
			this.mainPDOperations.add(operation);
		}
	}

	/**
	 * Erzeugt eine neue Instanz einer Maipd-exportierten Operation
	 * aus einem "gewöhnlichen" Pd-Objekt und fügt diese der Liste
	 * angehängter Operationen hinzu.
	 */
	public MainPDOperation createAndAddOperation(ExportPD pd)
	{
		if(pd == null)
			return null;
		
		MainPDOperation op = new MainPDOperation();
		op.setPd(pd);
		this.addOperation(op);
		
		return op;
	}

	
	public String getLotName() {
		return lotName;
	}
	public void setLotName(String lotName) {
		this.lotName = lotName;
	}
	public MainPDAttributes getAttributes() {
		return attributes;
	}
	public void setAttributes(MainPDAttributes attributes) {
		this.attributes = attributes;
	}
	public List<MainPDModule> getMainPDModules() {
		return mainPDModules;
	}
	public List<MainPDOperation> getMainPDOperations() {
		return mainPDOperations;
	}
	public List<PDUserData> getUserData() {
		return userData;
	}
	public void setUserData(List<PDUserData> userData) {
		this.userData = userData;
	}
	
	
	
	public String toString()
	{
		// Lists are reported by size only, which keeps the output short.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
				append("super", super.toString()).
				append("lotName",lotName).
				append("attributes",attributes).
				append("mainPDModules", mainPDModules==null ? "null" : mainPDModules.size()).
				append("mainPDOperations", mainPDOperations==null ? "null" : mainPDOperations.size()).
				append("userData", userData==null ? "null" : userData.size()).
				toString();
	}

	public GeneratedSetup getParent() {
		return parent;
	}

	/**
	 * Maps a flat row index to a module operation by subtracting each module's operation count in
	 * turn. Example: modules with 3 and 2 operations and row 4: the first module fails 3 > 4 and
	 * actIdx drops to 1; the second passes 2 > 1 and its operation at index 1 is returned. Row 5
	 * passes every module and yields null.
	 */
	public ModulePDOperation getModPDOperation(int rowIndex)
	{
		int actIdx = rowIndex;
		
		for(MainPDModule module : this.mainPDModules)
		{
			// Each module must have its ModulePD set, which createAndAddModule does.
			int nb = module.getModulePD().getModulePDOperations().size();
			if(nb > actIdx)
			{
				return module.getModulePD().getModulePDOperations().get(actIdx);
			}
				 
			actIdx -= nb;
		}
		
		return null;
	}

	/**
	 * An index outside the list makes the List.get call throw IndexOutOfBoundsException.
	 */
	public MainPDOperation getMainPDOperation(int idx)
	{
		if(this.mainPDOperations == null)
			throw new IllegalStateException(MAINPDOPES_NOT_INIT+toString());
		
		return this.getMainPDOperations().get(idx);
	}
	
	/**
	 * Uses getMainPDOperation, so the same index rules hold; it throws IllegalStateException when
	 * the operation has no ExportPD.
	 */
	public PD getSourcePD(int idx)
	{
		MainPDOperation mpo = this.getMainPDOperation(idx);
		if(mpo == null || mpo.getPd()==null)
			throw new IllegalStateException(MAINPDOPE_NOT_INIT+mpo.toStringSimple());
		
		return mpo.getPd().getSourcePD();
	}
	
	
	
	
	
	
	public void clearErrors()
	{
		for(MainPDOperation mainPDOpe : this.mainPDOperations)
		{
			mainPDOpe.clearErrors();
		}
		for(MainPDModule module : this.mainPDModules)
		{
			module.clearErrors();
		}
	}
	
	/**
	 * Example with incReg_ModOpeno = 10, incSpec_ModOpeno = 1 and modules whose original numbers
	 * are "10", "e1", "20": the regular counter starts at 990, so the modules get 1000, 1 and
	 * 1010. The special counter starts at 0, so the first special module gets exactly
	 * incSpec_ModOpeno.
	 */
	public void generateModPDOpes(int incReg_ModOpeno, int incSpec_ModOpeno)
	{
		int newRegular_ModOpeno = MODOPENO_START_REGULAR-incReg_ModOpeno; // damit er im ersten Durchlauf mit MODOPENO_START_REGULAR losläuft!
		int newSpecial_ModOpeno = 0;
		int newAct_ModOpeno = MODOPENO_START_SPECIAL;
		for(MainPDModule mainPDMod : mainPDModules) 
		{
			// Sonderbehandlung fuer "special" Steps (Steps mit OrigModuleOperationNo.startsWith("e")):
			// diese werden getrennt von den regulaeren Steps hochgezaehlt.
			if(mainPDMod.getOrigModuleOperationNo().startsWith("e"))
			{
				newSpecial_ModOpeno += incSpec_ModOpeno;
				newAct_ModOpeno = newSpecial_ModOpeno;
			}
			else
			{
				newRegular_ModOpeno += incReg_ModOpeno;
				newAct_ModOpeno = newRegular_ModOpeno;
			}
			// Each module gets the decimal string of its new number.
			mainPDMod.erfAdjustModuleOperationNo(String.valueOf(newAct_ModOpeno)); 
		}
	}
}
