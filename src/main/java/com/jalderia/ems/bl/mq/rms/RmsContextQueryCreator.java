/*
 * Builds one RmsContextQuery per machine recipe, in the order of the list. Recipe name, namespace
 * and equipment come from each recipe, while photo layer, product, product group, technology, PD
 * ID and main PD are copied from the same PD query into every entry.
 */
package com.jalderia.ems.bl.mq.rms;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates RMS context queries for given RMS PD query
 */
public class RmsContextQueryCreator {

    /**
     * An empty recipe list gives an empty result, and a null list throws NullPointerException at
     * the loop. Three recipes give three queries that differ only in their recipe-level fields.
     */
    public List<RmsContextQuery> create(RmsPDQuery rmsPDQuery, List<SiViewMachineRecipe> machineRecipes) {
        List<RmsContextQuery> result = new ArrayList<>();

        for (SiViewMachineRecipe machineRecipe : machineRecipes) {
            RmsContextQuery query = new RmsContextQuery.Builder()
                    .recipeName(machineRecipe.getRecipeName())
                    .recipeNamespace(machineRecipe.getRecipeNamespace())
                    .equipment(machineRecipe.getEquipment())
                    .photoLayer(rmsPDQuery.getPhotoLayer())
                    .product(rmsPDQuery.getProduct())
                    .productGroup(rmsPDQuery.getProductGroup())
                    .technology(rmsPDQuery.getTechnology())
                    .PDID(rmsPDQuery.getPDID())
                    .mainPD(rmsPDQuery.getMainPD())
                    .build();
            result.add(query);
        }
        return result;
    }
}
