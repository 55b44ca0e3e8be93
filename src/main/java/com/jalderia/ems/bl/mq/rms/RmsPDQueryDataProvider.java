/*
 * Answers the database questions needed to build PD queries, fetching the MDS main data from the
 * ErfSqlDataMgr singleton on each call. It covers default logical recipes, machine recipes per
 * tool, the batch-tool check, module letters, tool groups and whether a PD has a setup operation.
 * The only state is a per-instance cache of module letters by module code, which is never cleared.
 */
package com.jalderia.ems.bl.mq.rms;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlMDSMainData;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.util.SVHelper;
import com.jalderia.erfsa.util.ScriptProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RmsPDQueryDataProvider
{
    private Logger logger = LoggerFactory.getLogger(RmsPDQueryDataProvider.class);

    private Map<String, String> moduleLetterCache = new HashMap<String, String>();

    /**
     * Combines three inputs: product details from the experiment data, the PD's logical recipes
     * looked up by its plain name, and the placeholder list from the setup constants. SVHelper
     * picks the default from them.
     */
    public String getDefaultLogicalRecipe(PD pd, RmsExperimentData erfData)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        ProductDetails productDetails = erfData.createProductDetails();
        PDLogicalRecipes pdLogicalRecipes = mdsMainData.getPDLogicalRecipes(pd.getNamePD());
        List<String> logicalRecipePlaceholders = ScriptProxy.getSetupConstants().getLogicalRecipePlaceholders();

        String logicalRecipe = SVHelper.getDefaultLogicalRecipeByContext(productDetails, pdLogicalRecipes, logicalRecipePlaceholders);

        return logicalRecipe;
    }

    /**
     * A blank logical recipe returns an empty list without querying. Otherwise, for each
     * equipment, all returned records are added even when there is not exactly one. The mismatch
     * is only logged, so a tool can add zero, one or several recipes.
     */
    public List<SiViewMachineRecipe> getSiViewMachineRecipesByLogicalRecipe(String logicalRecipe, List<String> equipmentIds)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        List<SiViewMachineRecipe> result = new ArrayList<SiViewMachineRecipe>();

        if(StringUtils.isBlank(logicalRecipe))
        {
            return result;
        }

        for (String equipmentId : equipmentIds)
        {
            List<SiViewMachineRecipe> mrcpResult = mdsMainData.getMachineRecipe(logicalRecipe, equipmentId);

            if (mrcpResult.size() != 1)
            {
                logger.error(String.format("getMachineRecipe returned too few/too many records: logicalRecipe=%s, equipmentId=%s, result=%s", logicalRecipe, equipmentId, mrcpResult));
            }

            result.addAll(mrcpResult);
        }

        return result;
    }

    /**
     * Stops at the first tool that is not a batch tool. An empty list returns true, because no
     * tool fails the check.
     */
    public boolean isAllBatchTools(List<String> equipments)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        for(String toolId : equipments)
        {
            boolean isBatchTool = mdsMainData.isBatchTool(toolId, "TOOLNAME");
            if(!isBatchTool)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Lookups are cached by module code, including null results. A code whose letter came back
     * null is answered from the cache without querying again.
     */
    public String getModuleLetter(String moduleCode)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        if(moduleLetterCache.containsKey(moduleCode))
        {
            return moduleLetterCache.get(moduleCode);
        }
        else
        {
            String moduleLetter = mdsMainData.getModuleLetter(moduleCode);
            moduleLetterCache.put(moduleCode, moduleLetter);

            return moduleLetter;
        }
    }

    public String getToolGroup(String toolId)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        String toolGroup = mdsMainData.getToolGroupOfTool(toolId);
        return toolGroup;
    }

    /**
     * Returns false without querying unless the SV main PD, PD name and operation number are all
     * non-empty. The module PD is always passed as null, and the result is whether a main PD
     * operation exists.
     */
    public boolean hasSiViewSetup(PD pd)
    {
        ErfSqlDataMgr dataMgr = ErfSqlDataMgr.getInstance();
        ErfSqlMDSMainData mdsMainData = dataMgr.getDBMDSMain();

        String mainPDID = pd.getParent().getNameMainPD_SV();
        String modulePDID = null;
        String PDID = pd.getNamePD_SV();
        String opeNo = pd.getOperId_SV();

        if (StringUtils.isEmpty(mainPDID) || StringUtils.isEmpty(PDID) || StringUtils.isEmpty(opeNo))
        {
            return false;
        }

        MainPDOperation mainPDOperation = mdsMainData.getMainPDOperation(mainPDID, modulePDID, PDID, opeNo);

        return mainPDOperation != null;
    }
}
