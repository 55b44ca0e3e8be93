/*
 * Pairs a versioned recipe ID with an equipment ID as a serializable value. Equality compares both
 * parts, and the hash code comes from the display text, which joins the same two parts.
 */
package com.jalderia.erfsa.serializables;

import com.jalderia.erfsa.util.VersionedID;

import java.io.Serializable;

public class EquipmentRecipe implements Serializable {
    
    private static final long serialVersionUID = 1L;

    private VersionedID equipmentRecipe;
    
    private String equipmentId;

    public EquipmentRecipe(VersionedID equipmentRecipe, String equipmentId) {
        super();
        this.equipmentRecipe = equipmentRecipe;
        this.equipmentId = equipmentId;
    }

    @Override
    public boolean equals(Object obj) {
        return (obj instanceof EquipmentRecipe) &&
                ((EquipmentRecipe)obj).getEquipmentRecipe().equals(getEquipmentRecipe()) &&
                ((EquipmentRecipe)obj).getEquipmentId().equals(getEquipmentId());
    }
    
    @Override
    public int hashCode() {
        // Hashes the display string, the recipe's string form followed by " - " and the equipment
        // ID.
        return this.getDisplayText().hashCode();
    }

    public String getEquipmentId() {
        return equipmentId;
    }

    public VersionedID getEquipmentRecipe() {
        return equipmentRecipe;
    }
    
    public String getDisplayText() {
        // String concatenation turns a null part into the text "null" instead of throwing.
        return equipmentRecipe + " - " + equipmentId;
    }
}
