/*
 * Pairs one versioned logical recipe with the set of equipment recipes that belong to it, as a
 * serializable value.
 */
package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class LogicalAndEquipmentRecipe implements Serializable {

	private static final long serialVersionUID = 1L;

	private VersionedID logicalRecipe;
	private Set<EquipmentRecipe> equipmentRecipe = new HashSet<>();

	public LogicalAndEquipmentRecipe(VersionedID logicalRecipe, Set<EquipmentRecipe> equipmentRecipe) {
		this.logicalRecipe = logicalRecipe;
		// Replaces the initial empty set with the caller's own set, so later changes the caller
		// makes to it show through getEquipmentRecipes.
		this.equipmentRecipe = equipmentRecipe;

	}

	public VersionedID getLogicalRecipe() {
		return logicalRecipe;
	}

	public Set<EquipmentRecipe> getEquipmentRecipes() {
		return equipmentRecipe;
	}

}
