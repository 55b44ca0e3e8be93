/*
 * Holds one machine recipe: its equipment, recipe name and recipe namespace. Instances are created
 * only through the nested Builder, whose values are copied when build is called, so one builder
 * can be reused and later changes to it do not affect recipes already built. The setters still let
 * each field be changed after creation.
 */
package com.jalderia.ems.bl.mq.rms;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class SiViewMachineRecipe
{
    private String equipment;
    private String recipeName;
    private String recipeNamespace;

    /**
     * Private, so the Builder is the only way to create an instance.
     */
    private SiViewMachineRecipe(Builder builder)
    {
        this.equipment = builder.equipment;
        this.recipeName = builder.recipeName;
        this.recipeNamespace = builder.recipeNamespace;
    }

    public String getEquipment()
    {
        return equipment;
    }

    public void setEquipment(String equipment)
    {
        this.equipment = equipment;
    }

    public String getRecipeName()
    {
        return recipeName;
    }

    public void setRecipeName(String recipeName)
    {
        this.recipeName = recipeName;
    }

    public String getRecipeNamespace()
    {
        return recipeNamespace;
    }

    public void setRecipeNamespace(String recipeNamespace)
    {
        this.recipeNamespace = recipeNamespace;
    }

    @Override
    public String toString()
    {
        return new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE)
            .append("equipment",equipment)
            .append("recipeName",recipeName)
            .append("recipeNamespace",recipeNamespace)
        .toString();
    }

    /**
     * Each setter returns the builder for chaining. Fields never set stay null in the built
     * recipe.
     */
    public static class Builder
    {
        private String equipment;
        private String recipeName;
        private String recipeNamespace;

        public Builder equipment(String value)
        {
            equipment = value;
            return this;
        }

        public Builder recipeName(String value)
        {
            recipeName = value;
            return this;
        }

        public Builder recipeNamespace(String value)
        {
            recipeNamespace = value;
            return this;
        }

        public SiViewMachineRecipe build()
        {
            return new SiViewMachineRecipe(this);
        }
    }

}
