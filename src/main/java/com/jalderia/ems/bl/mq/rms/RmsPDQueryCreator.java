/*
 * Turns a list of PD objects into RmsPDQuery objects for the recipe system. A query is kept only
 * for a PD that is not processed standard and either has a standard recipe or has the kind of
 * recipe "NONSTANDARD_PROD"; every other PD is dropped. createRmsPDQuery picks one of four
 * builders from the PD's recipe fields. Three of them get machine recipes for the PD's selected
 * tools, either by lookup through RmsPDQueryDataProvider or by generating names with
 * SVSetupRecipeNames, and pass the built query with those recipes to RmsContextQueryCreator. The
 * context queries it returns are stored back on the query.
 */
package com.jalderia.ems.bl.mq.rms;

import com.jalderia.ems.bl.mq.util.SVSetupRecipeNames;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class RmsPDQueryCreator
{
    /**
     * Supplies database lookups: default logical recipe, machine recipes, module letter, tool
     * group and the batch-tool check.
     */
    private RmsPDQueryDataProvider    rmsPDQueryDataProvider;

    /**
     * Turns a built RmsPDQuery plus its machine recipes into the context queries attached to it.
     */
    private RmsContextQueryCreator    rmsContextQueryCreator;

    /**
     * Read only for the flag that decides whether machine recipe namespaces are generated.
     */
    private RmsConfigProvider         rmsConfigProvider;

    public RmsPDQueryCreator(RmsPDQueryDataProvider rmsPDQueryDataProvider, RmsContextQueryCreator rmsContextQueryCreator, RmsConfigProvider rmsConfigProvider)
    {
        this.rmsPDQueryDataProvider = rmsPDQueryDataProvider;
        this.rmsContextQueryCreator = rmsContextQueryCreator;
        this.rmsConfigProvider = rmsConfigProvider;
    }

    /**
     * Walks pdList in order and adds only non-null queries, so the result can be shorter than the
     * input or empty. Example: for three PDs where the middle one is processed standard, two
     * queries come back, in input order.
     */
    public List<RmsPDQuery> create(List<PD> pdList, RmsExperimentData erfData)
    {
        List<RmsPDQuery> result = new ArrayList<RmsPDQuery>();

        for (PD pd : pdList)
        {
            RmsPDQuery query = createRmsPDQuery(pd, erfData);

            if (query != null)
            {
                result.add(query);
            }
        }

        return result;
    }

    /**
     * Branch order matters: a PD with a standard recipe takes the first branch even if its kind is
     * NONSTANDARD_PROD. Inside the NONSTANDARD_PROD branch, a non-blank SV logical recipe wins
     * over a tool recipe. With neither, the query has no context queries. A PD processed standard
     * yields null.
     */
    private RmsPDQuery createRmsPDQuery(PD pd, RmsExperimentData erfData)
    {
        if (isNonstandardProcessingWithStandardRecipe(pd))
        {
            return createNonstandardProcessingWithStandardRecipeQuery(pd, erfData);
        }
        else if (isNonstandardProcessingWithNonstandardProdRecipe(pd))
        {
            if (StringUtils.isNotBlank(pd.getSVLogicalRecipe()))
            {
                return createNonstandardProcessingWithNonstandardProdLogicalRecipeQuery(pd, erfData);
            }
            else if (StringUtils.isNotBlank(pd.getToolRecipe()))
            {
                return createNonstandardProcessingWithNonstandardProdEquipmentRecipeQuery(pd, erfData);
            }
            else
            {
                return createNoEquipmentRecipeQuery(pd, erfData);
            }
        }
        else
        {
            return null;
        }
    }

    private boolean isNonstandardProcessingWithStandardRecipe(PD pd)
    {
        return !pd.isProcessedStandard() && pd.hasStandardRecipe();
    }

    private boolean isNonstandardProcessingWithNonstandardProdRecipe(PD pd)
    {
        return !pd.isProcessedStandard() && "NONSTANDARD_PROD".equals(pd.getKindOfRecipe());
    }

    /**
     * Standard-recipe case. The logical recipe is the default the provider picks from product
     * context. Machine recipes are then looked up for it on each selected tool. A blank default
     * makes the provider return no machine recipes.
     */
    private RmsPDQuery createNonstandardProcessingWithStandardRecipeQuery(PD pd, RmsExperimentData erfData)
    {

        final String module = pd.getModule();
        // The branch is the lot name two parent levels up, so this PD must have a parent and a
        // grandparent.
        final String branch = pd.getParent().getParent().getLotname();
        final String photoLayer = photoLayer(pd, erfData);

        List<String> selectedEquipments = getSelectedEquipments(pd);

        String logicalRecipe = rmsPDQueryDataProvider.getDefaultLogicalRecipe(pd, erfData);
        List<SiViewMachineRecipe> machineRecipes = rmsPDQueryDataProvider.getSiViewMachineRecipesByLogicalRecipe(logicalRecipe, selectedEquipments);

        // PDID and mainPD switch to the _SV names once the experiment is submitted; erfPDID is the
        // plain PD name in both cases.
        RmsPDQuery result = new RmsPDQuery.Builder()
                .erfPDID(pd.getNamePD())
                .PDID(erfData.isSubmitted() ? pd.getNamePD_SV() : pd.getNamePD())
                .mainPD(erfData.isSubmitted() ? pd.getParent().getNameMainPD_SV() : pd.getNameMainPD())
                .branch(branch)
                .module(module)
                .logicalRecipe(logicalRecipe)
                .photoLayer(photoLayer)
                .product(erfData.getProduct())
                .productGroup(erfData.getProductGroup())
                .technology(erfData.getTechnology())
                .erfSpecId(erfData.getSpecId())
                .instructions(pd.getInstructions())
            .build();

        // The context queries are created from the already built query and then set on it, since
        // the creator takes the query as input.
        List<RmsContextQuery> contextQueries = rmsContextQueryCreator.create(result, machineRecipes);
        result.setContextQueries(contextQueries);

        return result;
    }

    /**
     * SV logical-recipe case. SVSetupRecipeNames is given only the recipe type and the PD's SV
     * logical recipe, and its getLogicalRecipe result, not the raw field, is what gets looked up
     * per tool.
     */
    private RmsPDQuery createNonstandardProcessingWithNonstandardProdLogicalRecipeQuery(PD pd, RmsExperimentData erfData)
    {
        final String module = pd.getModule();
        final String branch = pd.getParent().getParent().getLotname();
        final String photoLayer = photoLayer(pd, erfData);

        List<String> selectedEquipments = getSelectedEquipments(pd);

        SVSetupRecipeNames svSetupRecipeNames = new SVSetupRecipeNames.Builder()
                .recipeType(pd.getKindOfRecipe())
                .logicalRecipe(pd.getSVLogicalRecipe())
            .build();

        String logicalRecipe = svSetupRecipeNames.getLogicalRecipe();
        List<SiViewMachineRecipe> machineRecipes = rmsPDQueryDataProvider.getSiViewMachineRecipesByLogicalRecipe(logicalRecipe, selectedEquipments);

        RmsPDQuery result = new RmsPDQuery.Builder()
                .erfPDID(pd.getNamePD())
                .PDID(erfData.isSubmitted() ? pd.getNamePD_SV() : pd.getNamePD())
                .mainPD(erfData.isSubmitted() ? pd.getParent().getNameMainPD_SV() : pd.getNameMainPD())
                .branch(branch)
                .module(module)
                .logicalRecipe(logicalRecipe)
                .photoLayer(photoLayer)
                .product(erfData.getProduct())
                .productGroup(erfData.getProductGroup())
                .technology(erfData.getTechnology())
                .erfSpecId(erfData.getSpecId())
                .instructions(pd.getInstructions())
            .build();

        List<RmsContextQuery> contextQueries = rmsContextQueryCreator.create(result, machineRecipes);
        result.setContextQueries(contextQueries);

        return result;
    }

    /**
     * Tool-recipe case. No existing machine recipes are looked up; one recipe name and namespace
     * is generated per selected tool from the PD name, spec id, module letter, split lot, multi-PD
     * number, tool recipe, tool group and whether every selected tool is a batch tool.
     */
    private RmsPDQuery createNonstandardProcessingWithNonstandardProdEquipmentRecipeQuery(PD pd, RmsExperimentData erfData)
    {
        final String module = pd.getModule();
        final String branch = pd.getParent().getParent().getLotname();
        final String photoLayer = photoLayer(pd, erfData);

        List<String> selectedEquipments = getSelectedEquipments(pd);

        String moduleCode = RecipeSpecService.getModulCode(pd.getModule());
        // The provider caches module letters by module code, so repeated PDs of the same module
        // query the database once.
        final String modulLetter = rmsPDQueryDataProvider.getModuleLetter(moduleCode);
        final boolean generateMachineRecipeNamespace = rmsConfigProvider.isGenerateMachineRecipeNamespace();

        // The builder is reused: these shared values are set once, and only toolGroup changes per
        // tool in the loop below, so each build sees the current tool's group.
        SVSetupRecipeNames.Builder svSetupRecipeNamesBuilder = new SVSetupRecipeNames.Builder()
                .generateRecipeNameSpace(generateMachineRecipeNamespace)
                .recipeType(pd.getKindOfRecipe())
                .PDID(pd.getNamePD())
                .erfID(erfData.getSpecId())
                .moduleLetter(modulLetter)
                .splitLot(branch)
                .multiPDNr(pd.getPdMultiNumber())

                .logicalRecipe(pd.getSVLogicalRecipe())
                .machineRecipe(pd.getToolRecipe())
                .batchTool(rmsPDQueryDataProvider.isAllBatchTools(selectedEquipments));

        // Stays null unless the experiment is submitted. When set, it is built before any
        // toolGroup is applied.
        String logicalRecipe = null;
        if (erfData.isSubmitted()) {
             logicalRecipe = svSetupRecipeNamesBuilder.build().getLogicalRecipe();
        }

        List<SiViewMachineRecipe> machineRecipes = new ArrayList<SiViewMachineRecipe>();
        // One machine recipe per selected tool, paired with that tool's generated namespace and
        // name; a blank tool id leaves the list empty.
        for (String toolId : selectedEquipments)
        {
            String toolGroup = rmsPDQueryDataProvider.getToolGroup(toolId);
            SVSetupRecipeNames svSetupRecipeNames = svSetupRecipeNamesBuilder.toolGroup(toolGroup).build();

            machineRecipes.add(
                    new SiViewMachineRecipe.Builder()
                    .equipment(toolId)
                    .recipeNamespace(svSetupRecipeNames.getRecipeNameSpace())
                    .recipeName(svSetupRecipeNames.getRecipeName())
                    .build()
            );
        }

        RmsPDQuery result = new RmsPDQuery.Builder()
                .erfPDID(pd.getNamePD())
                .PDID(erfData.isSubmitted() ? pd.getNamePD_SV() : pd.getNamePD())
                .mainPD(erfData.isSubmitted() ? pd.getParent().getNameMainPD_SV() : pd.getNameMainPD())
                .branch(branch)
                .module(module)
                .logicalRecipe(logicalRecipe)
                .photoLayer(photoLayer)
                .product(erfData.getProduct())
                .productGroup(erfData.getProductGroup())
                .technology(erfData.getTechnology())
                .erfSpecId(erfData.getSpecId())
                .instructions(pd.getInstructions())
            .build();

        List<RmsContextQuery> contextQueries = rmsContextQueryCreator.create(result, machineRecipes);
        result.setContextQueries(contextQueries);

        return result;
    }

    /**
     * Used when a NONSTANDARD_PROD PD has neither an SV logical recipe nor a tool recipe. The kind
     * of recipe is stored as the logical recipe. No photo layer, product fields or context queries
     * are set.
     */
    private RmsPDQuery createNoEquipmentRecipeQuery(PD pd, RmsExperimentData erfData)
    {
        final String module = pd.getModule();
        final String branch = pd.getParent().getParent().getLotname();

        RmsPDQuery result = new RmsPDQuery.Builder()
                .erfPDID(pd.getNamePD())
                .PDID(erfData.isSubmitted() ? pd.getNamePD_SV() : pd.getNamePD())
                .mainPD(erfData.isSubmitted() ? pd.getParent().getNameMainPD_SV() : pd.getNameMainPD())
                .branch(branch)
                .module(module)
                .logicalRecipe(pd.getKindOfRecipe())
                .build();

        return result;
    }

    /**
     * Returns an empty list for a blank tool id. Otherwise it returns the comma-separated ids,
     * trimmed and sorted, so lookups and generated recipes follow a fixed tool order.
     */
    private static List<String> getSelectedEquipments(PD pd)
    {
        String toolId = pd.getToolId();
        if (StringUtils.isBlank(toolId))
        {
            return Collections.emptyList();
        }

        // Example: " T2 , T1,T3 " becomes [T2, T1, T3] and after the sort [T1, T2, T3]. Duplicates
        // are kept, and an empty entry such as in "T1,,T2" becomes an empty string.
        List<String> result = Arrays.asList(toolId.trim().split("\\s*,\\s*"));
        Collections.sort(result);

        return result;
    }

    /**
     * The SV photo layer is used only when the experiment is submitted and that value is
     * non-blank; otherwise the plain photo layer is returned, even after submission.
     */
    private String photoLayer(PD pd, RmsExperimentData erfData)
    {
        if(erfData.isSubmitted() && StringUtils.isNotBlank(pd.getPhotoLayer_SV()))
        {
            return pd.getPhotoLayer_SV();
        }
        else
        {
            return pd.getPhotoLayer();
        }
    }
}
