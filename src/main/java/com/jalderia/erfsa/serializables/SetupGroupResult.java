/*
 * Records the setup outcome for one setup group within a module. It holds the group name, an
 * optional existing name, whether setup and a buddy check are required, and an owner excluded from
 * the buddy check. Identity rests on group name and module together.
 */
package com.jalderia.erfsa.serializables;

import java.io.Serializable;

public class SetupGroupResult implements Serializable {
	private static final long serialVersionUID = 9089802225615317360L;
	String module = "";
	String setupGroupName = "";
	String setupGroupNameExisting = "";
	boolean buddyCheckRequired = false;
	/**
	 * Setup is required by default, a buddy check is not.
	 */
	boolean setupRequired = true;
	String buddyCheckExcludedOwner = "";
	
	public SetupGroupResult(String setupGroupName, String module) {
		// Null arguments are ignored and the empty-string defaults stay, so the constructors never
		// store null in module or name.
		if(module != null)
			this.module = module;
		if(setupGroupName != null)
			this.setupGroupName = setupGroupName; 		
	}

	/**
	 * Module keeps its empty default, so this result matches only results whose module is also
	 * empty and whose name is the same.
	 */
	public SetupGroupResult(String setupGroupName) {
		if(setupGroupName != null)
			this.setupGroupName = setupGroupName; 		
	}
	
	public String toString() {
		return "[[" + getSetupGroupName() + "][" + getModule() + "][setupReq=" + setupRequired + ", bcRequired=" + buddyCheckRequired + "]]"; 
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean ret = false;
		
		// Name and module must both match; the flags, the existing name and the excluded owner are
		// ignored.
		if(obj instanceof SetupGroupResult) {
			if( ((SetupGroupResult)obj).getSetupGroupName().equals( getSetupGroupName() ) && 
				((SetupGroupResult)obj).getModule().equals( getModule() )				) 
			{
				ret = true;				
			}
		}
		return ret;
	}

	public String getModule() {
		return module;
	}

	public String getSetupGroupName() {
		return setupGroupName;
	}

	public String getSetupGroupNameExisting() {
		return setupGroupNameExisting;
	}

	public void setSetupGroupNameExisting(String setupGroupNameExisting) {
		this.setupGroupNameExisting = setupGroupNameExisting;
	}

	public boolean isBuddyCheckRequired() {
		return buddyCheckRequired;
	}

	public void setBuddyCheckRequired(boolean buddyCheckRequired) {
		this.buddyCheckRequired = buddyCheckRequired;
	}	

	public boolean isSetupRequired() {
		return setupRequired;
	}

	public void setSetupRequired(boolean setupRequired) {
		this.setupRequired = setupRequired;
	}
	
	public String getBuddyCheckExcludedOwner() {		
		return buddyCheckExcludedOwner;
	}

	public void setBuddyCheckExcludedOwner(String buddyCheckExcludedOwner) {
		this.buddyCheckExcludedOwner = buddyCheckExcludedOwner;
	}
	
	public int hashCode() {
		// Multiplies the module and name hashes. Both are fields that equals compares, so equal
		// results share a hash. Example: a module hash of 3 and a name hash of 5 give 15.
		return this.module.hashCode() * this.setupGroupName.hashCode(); 
	}
}
