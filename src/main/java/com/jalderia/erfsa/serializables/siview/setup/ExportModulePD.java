/*
 * Exported module PD: a versioned id, a description, a flag and an ordered list of
 * ModulePDOperations, plus a link to the MainPDModule that uses it. addOperation sets this module
 * as the parent of each operation it appends. adjustModOpeNos gives one module operation number to
 * every contained operation and also to the parent MainPDModule, so both sides hold the same
 * value. The parent must be set through setParent first, or the upward step is skipped.
 */
package com.jalderia.erfsa.serializables.siview.setup;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class ExportModulePD extends ExportObject implements Serializable
{
	private static final long serialVersionUID = -6009083546537144404L;
	
	private String description = "";
	private boolean pdiDefinitionFlag = false;
	private List<ModulePDOperation> modulePDOperations = null;
	private MainPDModule parent = null;
	
	public ExportModulePD(String id)
	{
		// Wraps the string in a VersionedID and delegates, so both constructors start with an
		// empty operation list.
		this(new VersionedID(id));
	}
	
	public ExportModulePD(VersionedID id)
	{
		super(id);
		this.modulePDOperations = new LinkedList<ModulePDOperation>();
	}
	
	public void addOperation(ModulePDOperation operation)
	{
		// A null operation is ignored without any error.
		if(operation != null)
		{
			operation.setParent(this);
			this.modulePDOperations.add(operation);
		}
	}

	/**
	 * Erzeugt eine neue Instanz einer Modulpd-exportierten Operation
	 * aus einem "gewöhnlichen" Pd-Objekt und fügt diese der Liste
	 * angehängter Operationen hinzu.
	 */
	public ModulePDOperation createAndAddOperation(ExportPD pd)
	{
		// Returns null and adds nothing when pd is null.
		if(pd == null)
			return null;
		
		ModulePDOperation op = new ModulePDOperation();
		op.setPd(pd);
		this.addOperation(op);
		
		return op;
	}

	
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isPdiDefinitionFlag() {
		return pdiDefinitionFlag;
	}
	public void setPdiDefinitionFlag(boolean pdiDefinitionFlag) {
		this.pdiDefinitionFlag = pdiDefinitionFlag;
	}
	
	public List<ModulePDOperation> getModulePDOperations() {
		return modulePDOperations;
	}


	public void adjustModOpeNos(String moduleOperationNo) 
	{
		for(ModulePDOperation modpdOpe : this.modulePDOperations)
		{
			modpdOpe.adjustModOpeNo(moduleOperationNo);
		}
		
		if(getParent()!=null)
			getParent().setModuleOperationNo(moduleOperationNo);
	}

	
	
	public MainPDModule getParent()
	{
		return parent;
	}

	public void setParent(MainPDModule parent)
	{
		this.parent = parent;
	}

	public String toString()
	{
		// The operation list is shown as "size(n)", not element by element.
		return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE).
				append("super", super.toString()).
				append("description",description).
				append("pdiDefinitionFlag",pdiDefinitionFlag).
				append("modulePDOperations", modulePDOperations==null ? "null" : "size("+modulePDOperations.size()+")").
				toString();
	}
}
