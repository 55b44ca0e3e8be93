/*
 * Turns exported setup objects (logical recipes, process definitions, module and main process
 * definitions with their operations, rework routes, flow batch control and user data) into SiView
 * proxy client structures through static overloads all named convert. The main-PD overload drives
 * the per-module and per-operation overloads. The module-PD overload drives the module-operation
 * one, which in turn uses the flow-batch, rework and recipe-parameter overloads. Shared defaults
 * such as stage, process limits and sampling operation numbers are read from
 * ScriptProxy.getSetupConstants() on every call. Unused sections get zero-length arrays, and queue
 * times, lag times or rework counts of a class other than "Default" raise
 * IllegalArgumentException.
 */
package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.MuxOI;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportReworkProcess;
import com.jalderia.erfsa.serializables.siview.setup.ExportSubProcess;
import com.jalderia.erfsa.serializables.siview.setup.FlowBatchControl;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProcessLagTime;
import com.jalderia.erfsa.serializables.siview.setup.ProcessQueueTime;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RecipeSetting;
import com.jalderia.erfsa.serializables.siview.setup.ReworkCount;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.erfsa.util.SetupConstants;
import com.jalderia.erfsa.util.SetupModelHelper;
import com.jalderia.erfsa.util.VersionedID;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrCorrespondingOperation__101;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDefaultDeltaDCSpecData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDefaultRecipeSettingData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDefaultTimeRestrictionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDeltaDCDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDeltaDCSpecDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDeltaDCSpecDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDeltaDCSpecData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrEnumExpandFlag;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrEquipmentMonitorSectionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrEquipmentSpecificRecipeSettingData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFlowBatchControlData__101;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrLogicalRecipeInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMeasDCSpecDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMeasDCSpecDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMeasDCSpecData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessOperationData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPOSData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPilotWaferProcessControlData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLagTimeDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLagTimeDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLagTimeData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLimitDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLimitDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessLimitData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessResourceStateData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessResourceStateSettingData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrRecipeParameterData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrReworkLimitDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrReworkLimitDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrReworkLimitData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSubFlowData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTestSpecDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTestSpecDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTestSpecData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTimeRestrictionDataByProductGroup_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTimeRestrictionDataByTechnology_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrTimeRestrictionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.UserDataSet_struct;
import com.ibm.siview.workflow.corba.AnyWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Holds conversion overloads only and keeps no state of its own. Each call builds new output
 * objects from its argument and the setup constants, so results never depend on an earlier call.
 */
public final class MuxConversionHelper
{
    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private MuxConversionHelper()
    {
    }

    /**
     * Builds a logical recipe structure in four parts. Identity comes from the versioned ID, and
     * scalar flags and texts are copied directly. Optional references are wrapped as object
     * identifiers only when non-blank. User data, default recipe settings and equipment-specific
     * settings each become arrays. A null collection from any of the export getters would throw in
     * the for-each loops, so empty collections are needed where there is nothing to convert.
     */
    public static BrLogicalRecipeInfo__140 convert(LogicalRecipe exportLogicalRecipe)
    {
        BrLogicalRecipeInfo__140 logicalRecipe = new BrLogicalRecipeInfo__140();
        // Identifier, unversioned ID and version all come from the same VersionedID, so the three
        // fields stay consistent with each other.
        logicalRecipe.setIdentifier(exportLogicalRecipe.getId().getIdentifier());
        logicalRecipe.setLogicalRecipeId(exportLogicalRecipe.getId().getUnversionedId());
        logicalRecipe.setVersion(exportLogicalRecipe.getId().getVersion());
        logicalRecipe.setDescription(exportLogicalRecipe.getDescription());
        logicalRecipe.setMultipleChamberSupportFlag(exportLogicalRecipe.isMultiChamberSupport());
        logicalRecipe.setRecipeType(exportLogicalRecipe.getRecipeType());

        // isNotBlank is false for null, empty and whitespace-only text. A missing monitor product
        // therefore leaves the field unset instead of building an identifier from blank text.
        if (StringUtils.isNotBlank(exportLogicalRecipe.getMonitorProduct()))
        {
            logicalRecipe.setMonitorProduct(MuxOI.forProduct(exportLogicalRecipe.getMonitorProduct()));
        }

        // Boolean flags are copied as they are, with no blank guard needed.
        logicalRecipe.setMonitorHoldFlag(exportLogicalRecipe.isMonitorHold());

        // Same blank guard as above; the FPC category is referenced as a user-defined code.
        if (StringUtils.isNotBlank(exportLogicalRecipe.getFpcCategory()))
        {
            logicalRecipe.setFpcCategory(MuxOI.forUserDefinedCode(exportLogicalRecipe.getFpcCategory()));
        }

        logicalRecipe.setWhiteDefinitionFlag(exportLogicalRecipe.isWhiteDefinition());

        if (StringUtils.isNotBlank(exportLogicalRecipe.getTestType()))
        {
            logicalRecipe.setTestType(MuxOI.forUserDefinedCode(exportLogicalRecipe.getTestType()));
        }

        if (StringUtils.isNotBlank(exportLogicalRecipe.getTestType()))
        {
            logicalRecipe.setTestType(MuxOI.forTestType(exportLogicalRecipe.getTestType()));
        }

        // Sub-lot type and the wafer sampling values are plain strings and are passed through
        // without a blank check, so null stays null.
        logicalRecipe.setSubLotType(exportLogicalRecipe.getSubLotType());
        logicalRecipe.setWaferSamplingAttribute(exportLogicalRecipe.getWaferSamplingAttribute());
        logicalRecipe.setWaferSamplingPolicyName(exportLogicalRecipe.getWaferSamplingPolicyName());
        logicalRecipe.setEquipmentDIDefinitionFlag(exportLogicalRecipe.isEquipmentDIDefinitionFlag());

        // Each PD user data entry goes through the PDUserData overload, and the export order is
        // kept in the resulting array.
        List<UserDataSet_struct> userDataSets = new ArrayList<UserDataSet_struct>();

        for (PDUserData exportUserData : exportLogicalRecipe.getUdata())
        {
            UserDataSet_struct userDataSet = convert(exportUserData);
            userDataSets.add(userDataSet);
        }

        // toArray with a presized array gives an array of exactly the list size. An empty list
        // yields a zero-length array, not null.
        logicalRecipe.setUserDataSets(userDataSets.toArray(new UserDataSet_struct[userDataSets.size()]));

        List<BrDefaultRecipeSettingData_struct> defaultRecipeSettings = new ArrayList<BrDefaultRecipeSettingData_struct>();

        // Default settings are keyed by recipe name, and the map key becomes the recipe
        // identifier. The map's iteration order decides the order of the resulting array. For
        // example, two entries give a two-element array, in whatever order
        // getDefaultRecipeSettings() iterates.
        for (Map.Entry<String, RecipeSetting> entry : exportLogicalRecipe.getDefaultRecipeSettings().entrySet())
        {
            BrDefaultRecipeSettingData_struct defaultRecipeSetting = new BrDefaultRecipeSettingData_struct();
            defaultRecipeSetting.setRecipe(MuxOI.forRecipe(entry.getKey()));

            // DC spec, sample spec, bin definition and DC definition are each optional. Each one
            // is wrapped only when non-blank, using the MuxOI factory matching its kind.
            if (StringUtils.isNotBlank(entry.getValue().getDcSpec()))
            {
                defaultRecipeSetting.setDcSpec(MuxOI.forDCSpecification(entry.getValue().getDcSpec()));
            }

            if (StringUtils.isNotBlank(entry.getValue().getSampleSpec()))
            {
                defaultRecipeSetting.setSampleSpec(MuxOI.forSampleSpecification(entry.getValue().getSampleSpec()));
            }

            if (StringUtils.isNotBlank(entry.getValue().getBinDefinition()))
            {
                defaultRecipeSetting.setBinDefinition(MuxOI.forBinDefinition(entry.getValue().getBinDefinition()));
            }

            if (StringUtils.isNotBlank(entry.getValue().getDcDefinition()))
            {
                defaultRecipeSetting.setDcDefinition(MuxOI.forDCDefinition(entry.getValue().getDcDefinition()));
            }

            // Parameters are converted one by one through the RecipeParameter overload. A setting
            // with no parameters gets a zero-length array.
            List<BrRecipeParameterData_struct> recipeParameters = new ArrayList<BrRecipeParameterData_struct>();

            for (RecipeParameter exportedRecipeParameter : entry.getValue().getRecipeParameter())
            {
                BrRecipeParameterData_struct recipeParameter = convert(exportedRecipeParameter);
                recipeParameters.add(recipeParameter);
            }

            defaultRecipeSetting.setRecipeParameters(recipeParameters.toArray(new BrRecipeParameterData_struct[recipeParameters.size()]));

            // Resource state settings, resource states and fixture groups take nothing from the
            // export object here. Empty arrays are set so these array fields are not null in the
            // output.
            defaultRecipeSetting.setProcessResourceStateSettings(new BrProcessResourceStateSettingData_struct[0]);
            defaultRecipeSetting.setProcessResourceStates(new BrProcessResourceStateData_struct[0]);
            defaultRecipeSetting.setFixtureGroups(new ObjectIdentifier_struct[0]);

            defaultRecipeSettings.add(defaultRecipeSetting);
        }

        // The array is built only after every entry has been converted, so an exception inside the
        // loop leaves the default settings unset on the recipe.
        logicalRecipe.setDefaultRecipeSettings(defaultRecipeSettings.toArray(new BrDefaultRecipeSettingData_struct[defaultRecipeSettings.size()]));

        List<BrEquipmentSpecificRecipeSettingData_struct> equipmentSpecificRecipeSettings = new ArrayList<BrEquipmentSpecificRecipeSettingData_struct>();

        // For equipment-specific settings the map key is not read. The recipe comes from the
        // value's equipment recipe, and equipment and DC spec are set only when non-blank. Sample
        // spec, bin definition and DC definition are not copied for these entries.
        for (Map.Entry<String, RecipeSetting> entry : exportLogicalRecipe.getEquipmentSpecificRecipeSettings().entrySet())
        {
            BrEquipmentSpecificRecipeSettingData_struct equipmentSpecificRecipeSetting = new BrEquipmentSpecificRecipeSettingData_struct();
            equipmentSpecificRecipeSetting.setRecipe(MuxOI.forRecipe(entry.getValue().getEquipmentRecipe()));

            if (StringUtils.isNotBlank(entry.getValue().getEquipment()))
            {
                equipmentSpecificRecipeSetting.setEquipment(MuxOI.forEquipment(entry.getValue().getEquipment()));
            }

            if (StringUtils.isNotBlank(entry.getValue().getDcSpec()))
            {
                equipmentSpecificRecipeSetting.setDcSpec(MuxOI.forDCSpecification(entry.getValue().getDcSpec()));
            }

            // Parameter conversion matches the default-settings loop, using the same
            // RecipeParameter overload.
            List<BrRecipeParameterData_struct> recipeParameters = new ArrayList<BrRecipeParameterData_struct>();
            for (RecipeParameter exportedRecipeParameter : entry.getValue().getRecipeParameter())
            {
                BrRecipeParameterData_struct recipeParameter = convert(exportedRecipeParameter);
                recipeParameters.add(recipeParameter);
            }

            equipmentSpecificRecipeSetting.setRecipeParameters(recipeParameters.toArray(new BrRecipeParameterData_struct[recipeParameters.size()]));

            // The two resource-state arrays get empty arrays so they are not null on each
            // equipment-specific entry.
            equipmentSpecificRecipeSetting.setProcessResourceStateSettings(new BrProcessResourceStateSettingData_struct[0]);
            equipmentSpecificRecipeSetting.setProcessResourceStates(new BrProcessResourceStateData_struct[0]);

            equipmentSpecificRecipeSettings.add(equipmentSpecificRecipeSetting);
        }

        logicalRecipe.setEquipmentSpecificRecipeSettings(equipmentSpecificRecipeSettings
                        .toArray(new BrEquipmentSpecificRecipeSettingData_struct[equipmentSpecificRecipeSettings.size()]));

        return logicalRecipe;
    }

    /**
     * Builds a process definition from the PD's ID and attributes. Department and FPC category
     * become identifiers only when non-blank. The default logical recipe is recorded three ways:
     * its unversioned ID, its version, and an LR identifier built from its full identifier.
     * Equipment limitations and user data become arrays.
     */
    public static BrProcessDefinitionInfo__140 convert(ExportPD exportedPD)
    {
        BrProcessDefinitionInfo__140 pd = new BrProcessDefinitionInfo__140();

        pd.setIdentifier(exportedPD.getId().getIdentifier());
        pd.setProcessDefinitionId(exportedPD.getId().getUnversionedId());
        pd.setVersion(exportedPD.getId().getVersion());
        pd.setProcessDefinitionName(exportedPD.getAttributes().getProcessDefinitionName());
        pd.setDescription(exportedPD.getAttributes().getDescription());
        pd.setPdType(exportedPD.getAttributes().getPDType());

        // The department is referenced by identifier only when non-blank; otherwise the field is
        // left unset.
        if (StringUtils.isNotBlank(exportedPD.getAttributes().getDepartment()))
        {
            pd.setDepartment(MuxOI.forDepartment(exportedPD.getAttributes().getDepartment()));
        }

        if (StringUtils.isNotBlank(exportedPD.getAttributes().getFpcCategory()))
        {
            pd.setFpcCategory(MuxOI.forUserDefinedCode(exportedPD.getAttributes().getFpcCategory()));
        }

        pd.setWhiteDefinitionFlag(exportedPD.getAttributes().getWhiteDefinitionFlag());
        // getDefaultLogicalRecipeId() is dereferenced without a null check. Each exported PD
        // therefore needs a default logical recipe ID, or this line throws NullPointerException.
        pd.setDefaultLogicalRecipeId(exportedPD.getAttributes().getDefaultLogicalRecipeId().getUnversionedId());
        pd.setDefaultLogicalRecipeVersion(exportedPD.getAttributes().getDefaultLogicalRecipeId().getVersion());
        pd.setDefaultLogicalRecipe(MuxOI.forLR(exportedPD.getAttributes().getDefaultLogicalRecipeId().getIdentifier()));
        // Standard process time, wait time and WPH are copied unchanged; no unit conversion or
        // range check happens here.
        pd.setStandardProcessTime(exportedPD.getAttributes().getStandardProcessTime());
        pd.setStandardWaitTime(exportedPD.getAttributes().getStandardWaitTime());
        pd.setStandardWPH(exportedPD.getAttributes().getStandardWPH());
        pd.setPdiDefinitionFlag(exportedPD.getAttributes().isPdiDefinitionFlag());
        pd.setEquipmentDIDefinitionFlag(exportedPD.getAttributes().isEquipmentDIDefinitionFlag());

        // MuxOI.forEquipmentList maps the equipment limitation names to a list of identifiers.
        // That list is then copied into an array of the same size.
        List<ObjectIdentifier_struct> equipmentOIList = MuxOI.forEquipmentList(exportedPD.getEquipmentLimitations());
        pd.setEquipments(equipmentOIList.toArray(new ObjectIdentifier_struct[equipmentOIList.size()]));

        List<UserDataSet_struct> userDataSets = new ArrayList<UserDataSet_struct>();

        for (PDUserData exportUserData : exportedPD.getUserData())
        {
            UserDataSet_struct userDataSet = convert(exportUserData);
            userDataSets.add(userDataSet);
        }

        pd.setUserDataSets(userDataSets.toArray(new UserDataSet_struct[userDataSets.size()]));

        return pd;
    }

    /**
     * Builds a module process definition from identity, description and PDI flag. Each module
     * operation is then converted in order by the ModulePDOperation overload, which also reads
     * setup constants.
     */
    public static BrModuleProcessDefinitionInfo__140 convert(ExportModulePD exportModulePD)
    {
        BrModuleProcessDefinitionInfo__140 modPD = new BrModuleProcessDefinitionInfo__140();
        modPD.setIdentifier(exportModulePD.getId().getIdentifier());
        modPD.setModuleProcessDefinitionId(exportModulePD.getId().getUnversionedId());
        modPD.setVersion(exportModulePD.getId().getVersion());
        modPD.setDescription(exportModulePD.getDescription());
        modPD.setPdiDefinitionFlag(exportModulePD.isPdiDefinitionFlag());

        List<BrModuleProcessOperationData__140> moduleProcessOperations = new ArrayList<BrModuleProcessOperationData__140>();
        for (ModulePDOperation exportModulePDOperation : exportModulePD.getModulePDOperations())
        {
            BrModuleProcessOperationData__140 moduleProcessOperation = convert(exportModulePDOperation);
            moduleProcessOperations.add(moduleProcessOperation);
        }
        // Operation order in the array follows getModulePDOperations(). An exception from any
        // operation conversion aborts the whole module PD.
        modPD.setModuleProcessOperations(moduleProcessOperations
                        .toArray(new BrModuleProcessOperationData__140[moduleProcessOperations.size()]));

        return modPD;
    }

    /**
     * Builds a main process definition. Header fields and bank, owner and DI group references come
     * first, followed by module references, the process operations and user data. erfModulePDs is
     * passed to every module conversion, and modules found in it are marked for release in the
     * same change notice. Null is allowed and marks none.
     */
    public static BrMainProcessDefinitionInfo__140 convert(ExportMainPD exportMainPD, Collection<ObjectIdentifier_struct> erfModulePDs)
    {
        BrMainProcessDefinitionInfo__140 mainPD = new BrMainProcessDefinitionInfo__140();
        mainPD.setIdentifier(exportMainPD.getId().getIdentifier());
        mainPD.setMainProcessDefinitionId(exportMainPD.getId().getUnversionedId());
        mainPD.setVersion(exportMainPD.getId().getVersion());
        mainPD.setDescription(exportMainPD.getAttributes().getDescription());
        mainPD.setMainProcessDefinitionType(exportMainPD.getAttributes().getMainProcessDefinitionType());
        mainPD.setProcessFlowType(exportMainPD.getAttributes().getFlowType());
        mainPD.setMonitorRouteFlag(exportMainPD.getAttributes().isMonitorRoute());

        // The manufacturing layer is set only when non-blank and otherwise stays unset.
        if (StringUtils.isNotBlank(exportMainPD.getAttributes().getMfgLayer()))
        {
            mainPD.setMfgLayer(MuxOI.forMfgLayer(exportMainPD.getAttributes().getMfgLayer()));
        }

        // Start bank, end bank, owner and main DI group each get an empty ObjectIdentifier_struct
        // when blank, so these four fields always hold a structure in the result.
        if (StringUtils.isNotBlank(exportMainPD.getAttributes().getStartBank()))
        {
            mainPD.setStartBank(MuxOI.forBank(exportMainPD.getAttributes().getStartBank()));
        }
        else
        {
            mainPD.setStartBank(new ObjectIdentifier_struct());
        }

        if (StringUtils.isNotBlank(exportMainPD.getAttributes().getEndBank()))
        {
            mainPD.setEndBank(MuxOI.forBank(exportMainPD.getAttributes().getEndBank()));
        }
        else
        {
            mainPD.setEndBank(new ObjectIdentifier_struct());
        }

        if (StringUtils.isNotBlank(exportMainPD.getAttributes().getOwnerUserID()))
        {
            mainPD.setMainProcessDefinitionOwner(MuxOI.forUser(exportMainPD.getAttributes().getOwnerUserID()));
        }
        else
        {
            mainPD.setMainProcessDefinitionOwner(new ObjectIdentifier_struct());
        }

        // The dynamic route flag is copied directly between the owner and DI group blocks; its
        // position has no effect on the other fields.
        mainPD.setDynamicRouteFlag(exportMainPD.getAttributes().isDynamicRoute());

        if (StringUtils.isNotBlank(exportMainPD.getAttributes().getMainDIGroup()))
        {
            mainPD.setMainDIGroup(MuxOI.forMainDIGroup(exportMainPD.getAttributes().getMainDIGroup()));
        }
        else
        {
            mainPD.setMainDIGroup(new ObjectIdentifier_struct());
        }

        List<BrModuleProcessDefinitionData_struct> moduleProcessDefinitions = new ArrayList<BrModuleProcessDefinitionData_struct>();

        // Modules are converted before operations. Each module conversion tests its own identifier
        // against erfModulePDs.
        for (MainPDModule exportMainPDModule : exportMainPD.getMainPDModules())
        {
            BrModuleProcessDefinitionData_struct moduleProcessDefinition = convert(exportMainPDModule, erfModulePDs);
            moduleProcessDefinitions.add(moduleProcessDefinition);
        }

        mainPD.setModuleProcessDefinitions(moduleProcessDefinitions
                        .toArray(new BrModuleProcessDefinitionData_struct[moduleProcessDefinitions.size()]));

        List<BrPOSData__140> mainProcessOperations = new ArrayList<BrPOSData__140>();

        // Each main operation locates its module itself through SetupModelHelper. Module numbers
        // in the operation entries therefore come from that lookup, not from the module loop
        // above.
        for (MainPDOperation exportMainPDOperation : exportMainPD.getMainPDOperations())
        {
            BrPOSData__140 mainProcessOperation = convert(exportMainPDOperation);
            mainProcessOperations.add(mainProcessOperation);
        }

        mainPD.setMainProcessOperations(mainProcessOperations.toArray(new BrPOSData__140[mainProcessOperations.size()]));

        List<UserDataSet_struct> userDataSets = new ArrayList<UserDataSet_struct>();

        for (PDUserData exportUserData : exportMainPD.getUserData())
        {
            UserDataSet_struct userDataSet = convert(exportUserData);
            userDataSets.add(userDataSet);
        }

        mainPD.setUserDataSets(userDataSets.toArray(new UserDataSet_struct[userDataSets.size()]));

        // The structure is marked as not needing expansion. The class info gets an empty
        // AnyWrapper so that field is not null.
        mainPD.setExpandFlag(BrEnumExpandFlag.notNeedToExpand);

        mainPD.setSiClassInfo(new AnyWrapper());

        return mainPD;
    }

    /**
     * Builds the reference from a main PD to one of its modules. The module PD identifier is built
     * once and reused for the module reference and, when it appears in erfModulePDs, for the
     * change-notice reference. The stage comes from setup constants and is set only when
     * configured as non-blank text.
     */
    public static BrModuleProcessDefinitionData_struct convert(MainPDModule exportMainPDModule, Collection<ObjectIdentifier_struct> erfModulePDs)
    {
        SetupConstants setupConstants = ScriptProxy.getSetupConstants();

        VersionedID id = exportMainPDModule.getModulePD().getId();
        ObjectIdentifier_struct modulePDOI = MuxOI.forModulePD(id.getIdentifier());

        BrModuleProcessDefinitionData_struct moduleProcessDefinition = new BrModuleProcessDefinitionData_struct();
        moduleProcessDefinition.setModuleProcessDefinition(modulePDOI);
        // The module number comes from the main PD module's operation number, which places the
        // module within the route.
        moduleProcessDefinition.setModuleNumber(exportMainPDModule.getModuleOperationNo());
        moduleProcessDefinition.setModuleProcessDefinitionId(id.getUnversionedId());
        moduleProcessDefinition.setVersion(id.getVersion());

        if (StringUtils.isNotBlank(setupConstants.getMainPDOperationStage()))
        {
            moduleProcessDefinition.setStage(MuxOI.forStage(setupConstants.getMainPDOperationStage()));
        }

        // contains compares the identifier just built with the collection's elements using
        // ObjectIdentifier_struct's equals. A null collection counts as no match, so the
        // change-notice fields then stay unset.
        boolean erfModulePD = (erfModulePDs != null && erfModulePDs.contains(modulePDOI));

        if (erfModulePD)
        {
            // On a match the module references itself as its change-notice module, and the
            // same-time-release flag is set together with it.
            moduleProcessDefinition.setModuleProcessDefinitionInChangeNotice(modulePDOI);
            moduleProcessDefinition.setSameTimeReleaseInChangeNoticeFlag(true);
        }

        return moduleProcessDefinition;
    }

    /**
     * Builds the process operation specification for one step of a main PD. The operation number
     * and module come from the matching module PD operation found by SetupModelHelper; the PD
     * reference comes from the main operation itself. Photo layer, carrier category, scripts and
     * queue-time references get empty identifiers when blank. Every section not taken from the
     * export gets an empty array or structure.
     */
    public static BrPOSData__140 convert(MainPDOperation exportMainPDOperation)
    {
        SetupConstants setupConstants = ScriptProxy.getSetupConstants();

        // The module operation's parent's parent is the main PD module, which supplies the module
        // number and module PD reference below.
        ModulePDOperation modulePDOperation = SetupModelHelper.getCorrespondingModulePDOperation(exportMainPDOperation);
        MainPDModule mainPDModule = modulePDOperation.getParent().getParent();

        VersionedID modulePDID = mainPDModule.getModulePD().getId();
        // The PD ID comes from the main operation's own PD. That PD's identifier becomes the
        // process definition reference further down.
        VersionedID PDID = exportMainPDOperation.getPd().getId();

        BrPOSData__140 processOperationSpecific = new BrPOSData__140();
        processOperationSpecific.setModuleNumber(mainPDModule.getModuleOperationNo());
        processOperationSpecific.setModuleProcessDefinition(MuxOI.forModulePD(modulePDID.getIdentifier()));

        if (StringUtils.isNotBlank(setupConstants.getMainPDOperationStage()))
        {
            processOperationSpecific.setStage(MuxOI.forStage(setupConstants.getMainPDOperationStage()));
        }

        // The operation number is derived from the module operation, not read from the main
        // operation.
        String operationNumber = SetupModelHelper.getOperationNumber(modulePDOperation);
        processOperationSpecific.setOperationNumber(operationNumber);

        processOperationSpecific.setProcessDefinition(MuxOI.forPD(PDID.getIdentifier()));

        // Photo layer and carrier category take an empty identifier when blank, so these fields
        // are never null.
        if (StringUtils.isNotBlank(exportMainPDOperation.getPhotoLayer()))
        {
            processOperationSpecific.setPhotoLayer(MuxOI.forPhotoLayer(exportMainPDOperation.getPhotoLayer()));
        }
        else
        {
            processOperationSpecific.setPhotoLayer(new ObjectIdentifier_struct());
        }

        if (StringUtils.isNotBlank(exportMainPDOperation.getCarrierCategory()))
        {
            processOperationSpecific.setCarrierCategory(MuxOI.forCarrierCategory(exportMainPDOperation.getCarrierCategory()));
        }
        else
        {
            processOperationSpecific.setCarrierCategory(new ObjectIdentifier_struct());
        }

        // Corresponding and responsible operations take nothing from the export object and are set
        // to empty arrays.
        processOperationSpecific.setCorrespondingOperations(new BrCorrespondingOperation__101[0]);
        processOperationSpecific.setResponsibleOperationNumbers(new String[0]);
        // The recycle sampling operation number and default process limit come from setup
        // constants, so every main operation converted with the same constants shares them.
        processOperationSpecific.setRecycleSamplingOperationNumber(setupConstants.getMainPDRecycleSampling());
        processOperationSpecific.setAutoBankInRequiredFlag(exportMainPDOperation.getAutoBankInReq());
        processOperationSpecific.setEndOfMonitorRelationFlag(exportMainPDOperation.getMonitorHoldRelease());
        processOperationSpecific.setMonitorGroupReleaseFlag(exportMainPDOperation.getMonitorGroupRelease());
        // The default rework limit and default lag time are computed by SetupModelHelper from the
        // operation's rework counts and lag times. The non-default rework limit arrays further
        // down stay empty.
        processOperationSpecific.setDefaultReworkLimit(SetupModelHelper.getMainPDDefaultReworkLimit(exportMainPDOperation.getReworkCounts()));
        processOperationSpecific.setDefaultProcessLimit(setupConstants.getMainPDDefaultProcessLimit());
        processOperationSpecific.setDefaultProcessLagTime(SetupModelHelper.getMainPDDefaultProcessLagTime(exportMainPDOperation.getProcessLagTimes()));
        // The PDI flag is taken from the main operation's PD attributes, not from the module
        // operation.
        processOperationSpecific.setPdiDefinitionFlag(exportMainPDOperation.getPd().getAttributes().isPdiDefinitionFlag());

        // Rework routes go through the ExportReworkProcess overload in export order.
        List<BrSubFlowData_struct> reworkProcessDefinitions = new ArrayList<BrSubFlowData_struct>();
        for (ExportReworkProcess exportReworkProcess : exportMainPDOperation.getReworkProcesses())
        {
            reworkProcessDefinitions.add(convert(exportReworkProcess));
        }
        processOperationSpecific.setReworkProcessDefinitions(reworkProcessDefinitions
                        .toArray(new BrSubFlowData_struct[reworkProcessDefinitions.size()]));

        processOperationSpecific.setReworkLimitsByTechnology(new BrReworkLimitDataByTechnology_struct[0]);
        processOperationSpecific.setReworkLimitsByProductGroup(new BrReworkLimitDataByProductGroup_struct[0]);
        processOperationSpecific.setReworkLimits(new BrReworkLimitData_struct[0]);

        // Each script slot is filled twice: the single-script field and a one-element array
        // holding the same identifier. When blank, the single field gets an empty identifier and
        // the array is zero-length, so neither is null.
        if (StringUtils.isNotBlank(exportMainPDOperation.getPostScript()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportMainPDOperation.getPostScript());
            processOperationSpecific.setPostScript(script);
            processOperationSpecific.setPostScripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }
        else
        {
            processOperationSpecific.setPostScript(new ObjectIdentifier_struct());
            processOperationSpecific.setPostScripts(new ObjectIdentifier_struct[0]);
        }

        // Same two-field pattern for the first pre-script.
        if (StringUtils.isNotBlank(exportMainPDOperation.getPre1Script()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportMainPDOperation.getPre1Script());
            processOperationSpecific.setPre1Script(script);
            processOperationSpecific.setPre1Scripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }
        else
        {
            processOperationSpecific.setPre1Script(new ObjectIdentifier_struct());
            processOperationSpecific.setPre1Scripts(new ObjectIdentifier_struct[0]);
        }

        // Same two-field pattern for the second pre-script.
        if (StringUtils.isNotBlank(exportMainPDOperation.getPre2Script()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportMainPDOperation.getPre2Script());
            processOperationSpecific.setPre2Script(script);
            processOperationSpecific.setPre2Scripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }
        else
        {
            processOperationSpecific.setPre2Script(new ObjectIdentifier_struct());
            processOperationSpecific.setPre2Scripts(new ObjectIdentifier_struct[0]);
        }

        // Four restriction lists are prepared, but only the default list is ever filled. Any other
        // class throws before adding, so the by-technology, by-product-group and plain lists
        // always become zero-length arrays.
        List<BrDefaultTimeRestrictionData_struct> defaultTimeRestrictions = new ArrayList<BrDefaultTimeRestrictionData_struct>();
        List<BrTimeRestrictionDataByTechnology_struct> timeRestrictionsByTechnology = new ArrayList<BrTimeRestrictionDataByTechnology_struct>();
        List<BrTimeRestrictionDataByProductGroup_struct> timeRestrictionsByProductGroup = new ArrayList<BrTimeRestrictionDataByProductGroup_struct>();
        List<BrTimeRestrictionData_struct> timeRestrictions = new ArrayList<BrTimeRestrictionData_struct>();

        for (ProcessQueueTime exportQueueTime : exportMainPDOperation.getProcessQueueTimes())
        {
            String svClass = exportQueueTime.getSVClass();

            // The reason code is resolved from the action and the exported reason code by
            // SetupModelHelper. This happens before the class check, so it also runs for entries
            // that will be rejected.
            String reasonCode = SetupModelHelper.getQueueTimeReasonCode(exportQueueTime.getAction(), exportQueueTime.getReasonCode());

            // The comparison is written as "Default".equals(svClass), so a null class falls to the
            // else branch and throws with "null" in its message.
            if ("Default".equals(svClass))
            {
                BrDefaultTimeRestrictionData_struct timeRestriction = new BrDefaultTimeRestrictionData_struct();
                timeRestriction.setTargetOperationNumber(exportQueueTime.getTargetOperationNumber());
                timeRestriction.setDuration(exportQueueTime.getDuration());
                timeRestriction.setAction(exportQueueTime.getAction());
                // isNotEmpty, not isNotBlank, guards the reason code. A whitespace-only code is
                // still wrapped, while null or empty gives an empty identifier.
                if (StringUtils.isNotEmpty(reasonCode))
                {
                    timeRestriction.setReasonCode(MuxOI.forReasonCode(reasonCode));
                }
                else
                {
                    timeRestriction.setReasonCode(new ObjectIdentifier_struct());
                }

                // defaultString turns null into an empty string, so action operation number,
                // timing and custom field are never null in the restriction.
                timeRestriction.setActionOperationNumber(StringUtils.defaultString(exportQueueTime.getActionOperationNumber()));
                timeRestriction.setTiming(StringUtils.defaultString(exportQueueTime.getTiming()));

                // The rework ID is referenced as a main PD. A blank rework or message ID gives an
                // empty identifier.
                if (StringUtils.isNotBlank(exportQueueTime.getReworkID()))
                {
                    timeRestriction.setReworkMainProcessDefinition(MuxOI.forMainPD(exportQueueTime.getReworkID()));
                }
                else
                {
                    timeRestriction.setReworkMainProcessDefinition(new ObjectIdentifier_struct());
                }

                if (StringUtils.isNotBlank(exportQueueTime.getMessageID()))
                {
                    timeRestriction.setMessageDistribution(MuxOI.forMessageDistribution(exportQueueTime.getMessageID()));
                }
                else
                {
                    timeRestriction.setMessageDistribution(new ObjectIdentifier_struct());
                }

                timeRestriction.setCustomField(StringUtils.defaultString(exportQueueTime.getCustomField()));

                defaultTimeRestrictions.add(timeRestriction);
            }
            else
            {
                // The throw aborts this operation conversion. One unsupported queue time class
                // therefore fails the main PD conversion that called it.
                throw new IllegalArgumentException("Unsupported time restriction class: " + svClass);
            }
        }

        processOperationSpecific.setDefaultTimeRestrictions(defaultTimeRestrictions
                        .toArray(new BrDefaultTimeRestrictionData_struct[defaultTimeRestrictions.size()]));
        processOperationSpecific.setTimeRestrictionsByTechnology(timeRestrictionsByTechnology
                        .toArray(new BrTimeRestrictionDataByTechnology_struct[timeRestrictionsByTechnology.size()]));
        processOperationSpecific.setTimeRestrictionsByProductGroup(timeRestrictionsByProductGroup
                        .toArray(new BrTimeRestrictionDataByProductGroup_struct[timeRestrictionsByProductGroup.size()]));
        processOperationSpecific.setTimeRestrictions(timeRestrictions.toArray(new BrTimeRestrictionData_struct[timeRestrictions.size()]));

        // Process limits take nothing from the export object and are always empty here; the
        // default limit set above comes from setup constants.
        processOperationSpecific.setProcessLimitsByTechnology(new BrProcessLimitDataByTechnology_struct[0]);
        processOperationSpecific.setProcessLimitsByProductGroup(new BrProcessLimitDataByProductGroup_struct[0]);
        processOperationSpecific.setProcessLimits(new BrProcessLimitData_struct[0]);

        List<BrProcessLagTimeDataByTechnology_struct> processLagTimesByTechnology = new ArrayList<BrProcessLagTimeDataByTechnology_struct>();
        List<BrProcessLagTimeDataByProductGroup_struct> processLagTimesByProductGroup = new ArrayList<BrProcessLagTimeDataByProductGroup_struct>();
        List<BrProcessLagTimeData_struct> processLagTimes = new ArrayList<BrProcessLagTimeData_struct>();

        // This loop adds nothing to the lists. It only rejects lag times whose class is not
        // "Default", and afterwards the three lag time lists are still empty.
        for (ProcessLagTime exportProcessLagTime : exportMainPDOperation.getProcessLagTimes())
        {
            String svClass = exportProcessLagTime.getSVClass();

            if ("Default".equals(svClass))
            {
                // default lag times are covered by setDefaultProcessLagTime
            }
            else
            {
                throw new IllegalArgumentException("Unsupported lag time class: " + svClass);
            }
        }

        processOperationSpecific.setProcessLagTimesByTechnology(processLagTimesByTechnology
                        .toArray(new BrProcessLagTimeDataByTechnology_struct[processLagTimesByTechnology.size()]));
        processOperationSpecific.setProcessLagTimesByProductGroup(processLagTimesByProductGroup
                        .toArray(new BrProcessLagTimeDataByProductGroup_struct[processLagTimesByProductGroup.size()]));
        processOperationSpecific.setProcessLagTimes(processLagTimes.toArray(new BrProcessLagTimeData_struct[processLagTimes.size()]));

        List<BrSubFlowData_struct> subProcessDefinitions = new ArrayList<BrSubFlowData_struct>();

        // Sub-processes reuse the sub-flow structure. Its constructor receives the main PD
        // identifier from the sub-process ID and the join operation number.
        for (ExportSubProcess exportSubProcess : exportMainPDOperation.getSubProcesses())
        {
            BrSubFlowData_struct subProcessDefinition = new BrSubFlowData_struct(MuxOI.forMainPD(exportSubProcess.getMainPDID().getIdentifier()),
                            exportSubProcess.getJoinOpeNo());
            subProcessDefinitions.add(subProcessDefinition);
        }
        processOperationSpecific.setSubProcessDefinitions(subProcessDefinitions.toArray(new BrSubFlowData_struct[subProcessDefinitions.size()]));

        List<UserDataSet_struct> userDataSets = new ArrayList<UserDataSet_struct>();

        // Route operation user data uses the RouteOperUserData overload, where the originator is
        // taken from getPd() rather than a PD ID getter.
        for (RouteOperUserData exportUserData : exportMainPDOperation.getRouteOperationUserData())
        {
            UserDataSet_struct userDataSet = convert(exportUserData);
            userDataSets.add(userDataSet);
        }

        processOperationSpecific.setUserDataSets(userDataSets.toArray(new UserDataSet_struct[userDataSets.size()]));

        // The remaining sections take nothing from the export object here. Each gets an empty
        // identifier, an empty structure or a zero-length array, so the result holds no null for
        // them.
        processOperationSpecific.setModuleProcessDefinitionInChangeNotice(new ObjectIdentifier_struct());
        processOperationSpecific.setPilotWaferProcessControl(new BrPilotWaferProcessControlData_struct());
        processOperationSpecific.setDefaultMeasDCSpec(new ObjectIdentifier_struct());
        processOperationSpecific.setMeasDCSpecsByTechnology(new BrMeasDCSpecDataByTechnology_struct[0]);
        processOperationSpecific.setMeasDCSpecsByProductGroup(new BrMeasDCSpecDataByProductGroup_struct[0]);
        processOperationSpecific.setMeasDCSpecs(new BrMeasDCSpecData_struct[0]);
        processOperationSpecific.setDefaultTestSpec(new ObjectIdentifier_struct());
        processOperationSpecific.setTestSpecsByTechnology(new BrTestSpecDataByTechnology_struct[0]);
        processOperationSpecific.setTestSpecsByProductGroup(new BrTestSpecDataByProductGroup_struct[0]);
        processOperationSpecific.setTestSpecs(new BrTestSpecData_struct[0]);
        processOperationSpecific.setDeltaDCDefinitions(new BrDeltaDCDefinitionData_struct[0]);
        processOperationSpecific.setDefaultDeltaDCSpecs(new BrDefaultDeltaDCSpecData_struct[0]);
        processOperationSpecific.setDeltaDCSpecsByTechnology(new BrDeltaDCSpecDataByTechnology_struct[0]);
        processOperationSpecific.setDeltaDCSpecsByProductGroup(new BrDeltaDCSpecDataByProductGroup_struct[0]);
        processOperationSpecific.setDeltaDCSpecs(new BrDeltaDCSpecData_struct[0]);
        processOperationSpecific.setFlowBatchControl(new BrFlowBatchControlData__101());
        processOperationSpecific.setEquipmentMonitorSections(new BrEquipmentMonitorSectionData_struct[0]);

        return processOperationSpecific;
    }

    /**
     * Copies fields one by one: the export value becomes the default value, and the limits and tag
     * pass through unchanged. Data type and limits are not checked against each other.
     */
    public static BrRecipeParameterData_struct convert(RecipeParameter exportedRecipeParameter)
    {
        BrRecipeParameterData_struct recipeParameter = new BrRecipeParameterData_struct();

        recipeParameter.setName(exportedRecipeParameter.getName());
        recipeParameter.setDataType(exportedRecipeParameter.getDataType());
        recipeParameter.setDefaultValue(exportedRecipeParameter.getValue());
        recipeParameter.setUseCurrentValueFlag(exportedRecipeParameter.isUseCurrentValue());
        recipeParameter.setLowerLimit(exportedRecipeParameter.getLowerLimit());
        recipeParameter.setUpperLimit(exportedRecipeParameter.getUpperLimit());
        recipeParameter.setTag(exportedRecipeParameter.getTag());

        return recipeParameter;
    }

    /**
     * Builds one operation inside a module PD. PD identity comes from the operation's ExportPD.
     * Corresponding and recycle-sampling operation numbers, default measurement and test specs and
     * the default process limit come from setup constants. Rework and lag defaults are computed by
     * SetupModelHelper. Flow batch control, rework routes, scripts, queue times and lag times
     * follow, under a "Default"-only rule for rework counts, queue times and lag times.
     */
    public static BrModuleProcessOperationData__140 convert(ModulePDOperation exportModulePDOperation)
    {
        SetupConstants setupConstants = ScriptProxy.getSetupConstants();

        ExportPD pd = exportModulePDOperation.getPd();

        BrModuleProcessOperationData__140 moduleProcessOperationData = new BrModuleProcessOperationData__140();
        // The operation number is the module operation's own number. The process operation number
        // set below is the same constant for every module operation.
        moduleProcessOperationData.setOperationNumber(exportModulePDOperation.getOperationNo());
        moduleProcessOperationData.setProcessDefinitionId(pd.getId().getUnversionedId());
        moduleProcessOperationData.setVersion(pd.getId().getVersion());
        moduleProcessOperationData.setProcessDefinition(MuxOI.forPD(pd.getId().getIdentifier()));
        moduleProcessOperationData.setProcessOperationNumber(setupConstants.getModulePDCorrespondingOpeNo());
        moduleProcessOperationData.setRecycleSamplingOperationNumber(setupConstants.getModulePDRecycleSamplingOpeNo());
        moduleProcessOperationData.setMandatoryOperationRequiredFlag(exportModulePDOperation.getMandatoryOperation());

        // An isNotEmpty guard applies here. A configured spec name gives an identifier; otherwise
        // an empty identifier keeps the field non-null.
        if (StringUtils.isNotEmpty(setupConstants.getModulePDDefaultMeasDCSpec()))
        {
            moduleProcessOperationData.setDefaultMeasDCSpec(MuxOI.forDCSpecification(setupConstants.getModulePDDefaultMeasDCSpec()));
        }
        else
        {
            moduleProcessOperationData.setDefaultMeasDCSpec(new ObjectIdentifier_struct());
        }

        if (StringUtils.isNotEmpty(setupConstants.getModulePDDefaultTestSpec()))
        {
            moduleProcessOperationData.setDefaultTestSpec(MuxOI.forTestSpecification(setupConstants.getModulePDDefaultTestSpec()));
        }
        else
        {
            moduleProcessOperationData.setDefaultTestSpec(new ObjectIdentifier_struct());
        }

        // Defaults are computed from the same rework count and lag time lists that the loops below
        // only validate.
        moduleProcessOperationData.setDefaultReworkLimit(SetupModelHelper.getModulePDDefaultReworkLimit(exportModulePDOperation.getReworkCounts()));
        moduleProcessOperationData.setDefaultProcessLimit(setupConstants.getModulePDDefaultProcessLimit());
        moduleProcessOperationData.setDefaultProcessLagTime(SetupModelHelper.getModulePDDefaultProcessLagTime(exportModulePDOperation.getProcessLagTimes()));

        // A null flow batch control is accepted, because the FlowBatchControl overload returns an
        // empty structure for it.
        moduleProcessOperationData.setFlowBatchControl(convert(exportModulePDOperation.getFlowBatchControl()));

        // Rework routes are converted in order by the ExportReworkProcess overload, as for main
        // operations.
        List<BrSubFlowData_struct> reworkProcessDefinitions = new ArrayList<BrSubFlowData_struct>();
        for (ExportReworkProcess exportReworkProcess : exportModulePDOperation.getReworkProcesses())
        {
            reworkProcessDefinitions.add(convert(exportReworkProcess));
        }
        moduleProcessOperationData.setReworkProcessDefinitions(reworkProcessDefinitions.toArray(new BrSubFlowData_struct[reworkProcessDefinitions.size()]));

        List<BrReworkLimitData_struct> reworkLimits = new ArrayList<BrReworkLimitData_struct>();
        List<BrReworkLimitDataByProductGroup_struct> reworkLimitsByProductGroup = new ArrayList<BrReworkLimitDataByProductGroup_struct>();
        List<BrReworkLimitDataByTechnology_struct> reworkLimitsByTechnology = new ArrayList<BrReworkLimitDataByTechnology_struct>();

        // Rework counts are checked one by one only to reject classes other than "Default". None
        // are added, so all three rework limit arrays are zero-length.
        for (ReworkCount exportReworkCount : exportModulePDOperation.getReworkCounts())
        {
            String svClass = exportReworkCount.getSVClass();

            if ("Default".equals(svClass))
            {
                // default rework limits are covered by setDefaultReworkLimit
            }
            else
            {
                throw new IllegalArgumentException("Unsupported rework limit class: " + svClass);
            }
        }

        moduleProcessOperationData.setReworkLimits(reworkLimits.toArray(new BrReworkLimitData_struct[reworkLimits.size()]));
        moduleProcessOperationData
                        .setReworkLimitsByProductGroup(reworkLimitsByProductGroup.toArray(new BrReworkLimitDataByProductGroup_struct[reworkLimitsByProductGroup
                                        .size()]));
        moduleProcessOperationData
                        .setReworkLimitsByTechnology(reworkLimitsByTechnology.toArray(new BrReworkLimitDataByTechnology_struct[reworkLimitsByTechnology
                                        .size()]));

        // A present script fills both the single field and a one-element array with the same
        // identifier. A blank one leaves both fields untouched here.
        if (StringUtils.isNotBlank(exportModulePDOperation.getPostScript()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportModulePDOperation.getPostScript());
            moduleProcessOperationData.setPostScript(script);
            moduleProcessOperationData.setPostScripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }

        // Same handling for the first pre-script.
        if (StringUtils.isNotBlank(exportModulePDOperation.getPre1Script()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportModulePDOperation.getPre1Script());
            moduleProcessOperationData.setPre1Script(script);
            moduleProcessOperationData.setPre1Scripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }

        // Same handling for the second pre-script.
        if (StringUtils.isNotBlank(exportModulePDOperation.getPre2Script()))
        {
            ObjectIdentifier_struct script = MuxOI.forScript(exportModulePDOperation.getPre2Script());
            moduleProcessOperationData.setPre2Script(script);
            moduleProcessOperationData.setPre2Scripts(new ObjectIdentifier_struct[]
                            {
                                    script
                            });
        }

        // Queue-time handling mirrors the main operation, except for missing values. A missing
        // reason code, rework ID or message ID leaves the field untouched here instead of setting
        // an empty identifier.
        List<BrDefaultTimeRestrictionData_struct> defaultTimeRestrictions = new ArrayList<BrDefaultTimeRestrictionData_struct>();
        List<BrTimeRestrictionDataByTechnology_struct> timeRestrictionsByTechnology = new ArrayList<BrTimeRestrictionDataByTechnology_struct>();
        List<BrTimeRestrictionDataByProductGroup_struct> timeRestrictionsByProductGroup = new ArrayList<BrTimeRestrictionDataByProductGroup_struct>();
        List<BrTimeRestrictionData_struct> timeRestrictions = new ArrayList<BrTimeRestrictionData_struct>();

        for (ProcessQueueTime exportQueueTime : exportModulePDOperation.getProcessQueueTimes())
        {
            String svClass = exportQueueTime.getSVClass();

            String reasonCode = SetupModelHelper.getQueueTimeReasonCode(exportQueueTime.getAction(), exportQueueTime.getReasonCode());

            if ("Default".equals(svClass))
            {
                BrDefaultTimeRestrictionData_struct timeRestriction = new BrDefaultTimeRestrictionData_struct();
                timeRestriction.setTargetOperationNumber(exportQueueTime.getTargetOperationNumber());
                timeRestriction.setDuration(exportQueueTime.getDuration());
                timeRestriction.setAction(exportQueueTime.getAction());
                if (StringUtils.isNotEmpty(reasonCode))
                {
                    timeRestriction.setReasonCode(MuxOI.forReasonCode(reasonCode));
                }

                timeRestriction.setActionOperationNumber(StringUtils.defaultString(exportQueueTime.getActionOperationNumber()));
                timeRestriction.setTiming(StringUtils.defaultString(exportQueueTime.getTiming()));

                if (StringUtils.isNotBlank(exportQueueTime.getReworkID()))
                {
                    timeRestriction.setReworkMainProcessDefinition(MuxOI.forMainPD(exportQueueTime.getReworkID()));
                }

                if (StringUtils.isNotBlank(exportQueueTime.getMessageID()))
                {
                    timeRestriction.setMessageDistribution(MuxOI.forMessageDistribution(exportQueueTime.getMessageID()));
                }

                timeRestriction.setCustomField(StringUtils.defaultString(exportQueueTime.getCustomField()));

                defaultTimeRestrictions.add(timeRestriction);
            }
            else
            {
                throw new IllegalArgumentException("Unsupported time restriction class: " + svClass);
            }
        }

        // Only the default restriction array can be non-empty; the other three are built from
        // lists that are never filled.
        moduleProcessOperationData.setDefaultTimeRestrictions(defaultTimeRestrictions
                        .toArray(new BrDefaultTimeRestrictionData_struct[defaultTimeRestrictions.size()]));
        moduleProcessOperationData.setTimeRestrictionsByTechnology(timeRestrictionsByTechnology
                        .toArray(new BrTimeRestrictionDataByTechnology_struct[timeRestrictionsByTechnology.size()]));
        moduleProcessOperationData.setTimeRestrictionsByProductGroup(timeRestrictionsByProductGroup
                        .toArray(new BrTimeRestrictionDataByProductGroup_struct[timeRestrictionsByProductGroup.size()]));
        moduleProcessOperationData.setTimeRestrictions(timeRestrictions.toArray(new BrTimeRestrictionData_struct[timeRestrictions.size()]));

        List<BrProcessLagTimeDataByTechnology_struct> processLagTimesByTechnology = new ArrayList<BrProcessLagTimeDataByTechnology_struct>();
        List<BrProcessLagTimeDataByProductGroup_struct> processLagTimesByProductGroup = new ArrayList<BrProcessLagTimeDataByProductGroup_struct>();
        List<BrProcessLagTimeData_struct> processLagTimes = new ArrayList<BrProcessLagTimeData_struct>();

        // A validation-only loop, as in the main operation. The lag time arrays set below are
        // always empty.
        for (ProcessLagTime exportProcessLagTime : exportModulePDOperation.getProcessLagTimes())
        {
            String svClass = exportProcessLagTime.getSVClass();

            if ("Default".equals(svClass))
            {
                // default lag times are covered by setDefaultProcessLagTime
            }
            else
            {
                throw new IllegalArgumentException("Unsupported lag time class: " + svClass);
            }
        }

        moduleProcessOperationData.setProcessLagTimesByTechnology(processLagTimesByTechnology
                        .toArray(new BrProcessLagTimeDataByTechnology_struct[processLagTimesByTechnology.size()]));
        moduleProcessOperationData.setProcessLagTimesByProductGroup(processLagTimesByProductGroup
                        .toArray(new BrProcessLagTimeDataByProductGroup_struct[processLagTimesByProductGroup.size()]));
        moduleProcessOperationData.setProcessLagTimes(processLagTimes.toArray(new BrProcessLagTimeData_struct[processLagTimes.size()]));

        return moduleProcessOperationData;
    }

    /**
     * Builds a sub-flow reference for a rework route from two values: the rework process's main PD
     * identifier and its joining operation number.
     */
    public static BrSubFlowData_struct convert(ExportReworkProcess exportReworkProcess)
    {
        BrSubFlowData_struct reworkProcessDefinition = new BrSubFlowData_struct();
        reworkProcessDefinition.setMainProcessDefinition(MuxOI.forMainPD(exportReworkProcess.getMainPDID().getIdentifier()));
        reworkProcessDefinition.setJoiningOperationNumber(exportReworkProcess.getJoinOpeNo());

        return reworkProcessDefinition;
    }

    /**
     * Copies flow batch control settings field by field. A null input yields a fresh empty
     * structure, so callers can always set the result.
     */
    public static BrFlowBatchControlData__101 convert(FlowBatchControl exportFlowBatchControl)
    {
        if (exportFlowBatchControl == null) return new BrFlowBatchControlData__101();
        BrFlowBatchControlData__101 fbc = new BrFlowBatchControlData__101();
        fbc.setSectionControlCategory(exportFlowBatchControl.getSectionControlCategory());
        fbc.setName(exportFlowBatchControl.getFlowBatchName());
        fbc.setTargetOperationFlag(exportFlowBatchControl.isTargetOperation());
        // Offset time and the batch size and wafer count bounds are copied as given, with no check
        // that the minimum stays below the maximum.
        fbc.setFlowBatchingOffsetTime(exportFlowBatchControl.getOffsetTime());
        fbc.setMaxBatchSize(exportFlowBatchControl.getMaxBatchSize());
        fbc.setMinBatchSize(exportFlowBatchControl.getMinBatchSize());
        fbc.setMinWaferCount(exportFlowBatchControl.getMinWaferCount());
        return fbc;
    }

    /**
     * Copies name, type and value, and records the PD ID as the originator of the user data set.
     */
    public static UserDataSet_struct convert(PDUserData exportUserData)
    {
        UserDataSet_struct userDataSet = new UserDataSet_struct();
        userDataSet.setName(exportUserData.getName());
        userDataSet.setType(exportUserData.getType());
        userDataSet.setValue(exportUserData.getValue());
        userDataSet.setOriginator(exportUserData.getPDID());

        return userDataSet;
    }

    /**
     * Matches the PDUserData overload, but the originator comes from the route operation data's
     * getPd() value.
     */
    public static UserDataSet_struct convert(RouteOperUserData exportUserData)
    {
        UserDataSet_struct userDataSet = new UserDataSet_struct();
        userDataSet.setName(exportUserData.getName());
        userDataSet.setType(exportUserData.getType());
        userDataSet.setValue(exportUserData.getValue());
        userDataSet.setOriginator(exportUserData.getPd());

        return userDataSet;
    }
}
