/*
 * Builds and checks recipe lines for one module, using master data reached through the
 * ErfSqlDataMgr singleton and recipe names produced by ScriptProxy.generateRecipeName.
 * recipeCheckGenerate runs a fixed chain: per-spec tools, tool-group lookup, splitting by tool
 * group and then by tool, expansion of logical recipes into machine recipes, filling blank tool
 * groups, grouping separated lines under view-only header lines, batch flags, module letter and
 * finally generated names. recipeCheckExecute then evaluates each non-separated line against the
 * MES recipes for its logical recipe. generateLogicalRecipe feeds the same naming script from a
 * single PD object instead of a check line. The class keeps no state besides its logger, so its
 * methods share data only through the lists and elements passed between them.
 */
package com.jalderia.erfsa.bl.recipe;

import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpPar;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.client.bl.MandatoryCheckMgr;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckElement;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.bl.recipe.RecipeSpecService;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.database.ErfSqlMDSMainData;
import com.jalderia.erfsa.database.NoModule4pdException;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.Helper;
import com.jalderia.erfsa.util.ScriptProxy;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stateless service: every method that needs master data fetches the main data manager on each
 * call, and the list steps either change elements in place or return a rebuilt list that the
 * caller must use from then on.
 */
public class SrvRecipeSpecService {
	
	private Logger logger = LoggerFactory.getLogger(SrvRecipeSpecService.class);
	
	public static final String MACHINE_RECIPE_ID = "MACHINE_RECIPE_ID";
	public static final String NAMESPACE = "NAMESPACE";
	public static final String EQP_ID = "EQP_ID";
	
	
	/**
	 * For each line, splits its tool id string into single tools and asks master data for a table
	 * keyed by tool group; separateToolGroups later uses the table's values as requested tool ids.
	 * The elements are changed in place and the same list is returned.
	 */
	public RecipeCheckList getToolGroups(RecipeCheckList checkList)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			String allToolsStr = rcElem.getToolId();
			
			String[] allToolsList = separateTools(allToolsStr);
			Hashtable<String,String> allToolgroupsTable = mdsDataMgr.getToolGroups(allToolsList);
			rcElem.setToolGroupTable(allToolgroupsTable);
			rcElem.setToolGroup(rcElem.getToolGroupStrfromTable());
		}
		return checkList;
	}

	/**
	 * Only lines whose tool group is blank after trimming are looked up, using their single tool
	 * id. When master data returns several groups, the one taken is the first key the Hashtable
	 * enumeration yields, so which group wins follows hash order.
	 */
	public RecipeCheckList updateToolGroups(RecipeCheckList checkList)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			if (rcElem.getToolGroup().trim().isEmpty())
			{
				String toolId = rcElem.getToolId();
				Hashtable<String,String> allToolgroupsTable = mdsDataMgr.getToolGroups(new String[] {toolId});
				if (allToolgroupsTable.size()>0)
					rcElem.setToolGroup(allToolgroupsTable.keys().nextElement());
			}
		}
		return checkList;
	}
	
	/**
	 * Splits on commas and newlines and trims each token. StringTokenizer skips empty runs between
	 * delimiters, so "A,\nB" gives ["A","B"] and "" gives an empty array, but a blank token
	 * survives as "": "A, ,B" gives ["A","","B"]. The ",\n" separator used by handlePerSpecTools
	 * is read back correctly here.
	 */
	public static String[] separateTools(String allToolsStr)
	{
		StringTokenizer st = new StringTokenizer(allToolsStr, ",\n");
		String[] res = new String[st.countTokens()];
		int nb = 0;
		
		while ( st.hasMoreTokens() )
		{
			res[nb++] = st.nextToken().trim();
		}
		return res;
	}
	
	public RecipeCheckList separateToolGroups(RecipeCheckList checkList)
	{
		RecipeCheckList result = new RecipeCheckList(checkList.getModulName());
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			RecipeCheckElement newElem = new RecipeCheckElement(rcElem, true);
			result.addElement(newElem);
			if (! rcElem.isToolGroupSeparationNeeded() && 
				(rcElem.getNumberOfToolgroups() > 1 && ! rcElem.isRecipeKindERSAUTO()))
			{
				Enumeration<String> toolgroups = rcElem.getToolgroupTable().keys();

				int separateNumber = 0;
				newElem.setViewOnly(true);
				newElem.setSeparateNumber(String.valueOf(separateNumber));
				while(toolgroups.hasMoreElements())
				{
					String toolgroup = toolgroups.nextElement();
					separateNumber++;
					newElem = createSeparatedElement(rcElem,separateNumber);
					newElem.setToolGroup(toolgroup);
					// The requested tool of each separated line is the table's value for its
					// group.
					newElem.setRequestedToolId(rcElem.getToolgroupTable().get(toolgroup));
					// the requestedToolId out of the toolgroupTable is used, therefore the content of toolId can be erased
					newElem.setChangedToolId("");
					// The inherited table is replaced so that each separated line carries only its
					// own group, mapped to its own tool id.
					newElem.setToolGroupTable(new Hashtable<String,String>());
					newElem.getToolgroupTable().put(newElem.getToolGroup(), newElem.getToolId());
					result.addElement(newElem);
				}
			}
		}
		return result;
	}

	/**
	 * The element is copied with full information only when separateNumber is 0; both shown
	 * callers increment the counter before calling, so they pass at least 1.
	 */
	private RecipeCheckElement createSeparatedElement(RecipeCheckElement rcElem, int separateNumber) {
		boolean allInfo = ((separateNumber==0) ? true : false);
		RecipeCheckElement newElem = new RecipeCheckElement(rcElem,allInfo);
		newElem.setSeparatedLine(true);
		newElem.setSeparateNumber(separateNumber);
		newElem.setViewOnly(false);
		return newElem;
	}

	private RecipeCheckList separateToolsERS(RecipeCheckList checkList)
	{
		RecipeCheckList result = new RecipeCheckList(checkList.getModulName());
		int separateNumber = 0;
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			RecipeCheckElement origElemCopy = new RecipeCheckElement(rcElem, true);
			if (rcElem.isRecipeKindENGRECIPESELECT() && "TBD".equals(rcElem.getLogicalRecipe()))
			{
				if (!origElemCopy.isSeparatedLine())
				{
					separateNumber = 0;
				}
				// Headers created by separateToolGroups are passed through as they are.
				if (origElemCopy.isViewOnly())
				{
					result.addElement(origElemCopy);
				} else
				{
					String[] toolsArr = separateTools(rcElem.getToolId());
					
					if (toolsArr.length>1)
					{
						// A line that is already separated gets no header of its own; its tools
						// are appended with numbers that continue the current sequence.
						if (!origElemCopy.isSeparatedLine()) {
							origElemCopy.setViewOnly(true);
							origElemCopy.setSeparateNumber(separateNumber);
							result.addElement(origElemCopy);
						}
						for (int i=0; i<toolsArr.length;i++)
						{
							separateNumber++;
							RecipeCheckElement newElem = createSeparatedElement(rcElem,separateNumber);
							newElem.setRequestedToolId(toolsArr[i]);
							result.addElement(newElem);
						}						
					} else {
						// A single-tool line that already has a separate number is renumbered with
						// the next counter value, so separated lines stay consecutive after a
						// header.
						if (!Helper.isStrEmpty(origElemCopy.getSeparateNumber()))
						{
							separateNumber++;
							origElemCopy.setSeparateNumber(separateNumber);
						}
						result.addElement(origElemCopy);
					}
				}
			}
			else
				result.addElement(origElemCopy);
		}
		return result;
	}
	
	/**
	 * Separated lines are skipped, and each remaining line has its previous evaluation reset
	 * first. The line is evaluated against the MES recipes of its logical recipe, and the
	 * kind-specific checks below run only while the evaluation is still blank. When the lookup
	 * reports an error, the first evaluation is skipped, so the evaluation usually stays blank and
	 * those checks still run.
	 */
	public RecipeCheckList recipeCheckExecute(RecipeCheckList checkList, String erfSpecId)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		
		for(RecipeCheckElement element:checkList.getRecipeCheckElements())
		{
			if (element.isSeparatedLine()) continue;
			element.resetEvaluation();
			//get MES recipes
			RecipeCheckList mesRecipes = getMESRecipes(element.getLogicalRecipeAndVersion(), checkList.getModulName());
			logger.info(mesRecipes.toString());
			if (! mesRecipes.hasError())
			{
				element.evaluateCheck(mesRecipes, erfSpecId);
			}
			if (Helper.isStrBlank(element.getCheckEvaluation()))
			{
				// ERS_AUTO lines are checked again against the ERS auto recipes with their
				// parameters refreshed from master data. An empty result claims that no parameters
				// exist; otherwise the parameters are checked only if that evaluation is still
				// blank.
				if (element.isRecipeKindERSAUTO()) {
					mesRecipes = getERSAutoRecipes(element, checkList.getModulName(),true);
					if (! mesRecipes.hasError())
					{
					if (mesRecipes.size()==0)
						element.claimNoParameter();
					else
					{
						element.evaluateCheck(mesRecipes, erfSpecId);
						if (Helper.isStrBlank(element.getCheckEvaluation()))
						{
							element.checkParameter();
						}						
					}

					}
				};
				// For ENGRECIPESELECT lines, any non-blank result for the logical recipe and tool
				// from the ERS-parameter query marks the ERS recipe as wrong.
				if (element.isRecipeKindENGRECIPESELECT())
				{
					String res = mdsDataMgr.getRecipeWithERSParamsSingle(element.getLogicalRecipeAndVersion(), element.getToolId());
					if (! Helper.isStrBlank(res))
						element.claimERSRecipeWrong();
				}
			}
		}		
		return checkList;
	}
	
	private RecipeCheckList getMESRecipes(String logicalRecipeAndVersion, String modulName) {
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		return mdsDataMgr.getMESRecipes(logicalRecipeAndVersion, modulName);
	}
	
	/**
	 * Returns the requested tool id of each MES recipe found for the logical recipe, in the order
	 * master data returns them and including duplicates.
	 */
	public Vector<String> getPerSpecEqps(String logicalRecipeAndVersion, String moduleName)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		RecipeCheckList resContainer = mdsDataMgr.getMESRecipes(logicalRecipeAndVersion, moduleName);
		Vector<String> res = new Vector<String>();
		for(RecipeCheckElement elem:resContainer.getRecipeCheckElements())
			res.add(elem.getRequestedToolId());
		return res;
	}
	
	/**
	 * The order of these steps matters; each step relies on flags, numbers or fields written by
	 * the ones before it.
	 */
	public RecipeCheckList recipeCheckGenerate(RecipeCheckList checkList, String erfspecId)
	{
		// Per-spec tool ids are replaced before the tool-group lookup, so groups are resolved for
		// the replaced tools.
		handlePerSpecTools(checkList);
		checkList = getToolGroups(checkList);
		checkList = separateToolGroups(checkList);
		// Splitting by tool relies on the view-only and separated flags set by the tool-group
		// split just before it.
		checkList = separateToolsERS(checkList);
		checkList = handleSVlogicalRecipe(checkList);
		// Lines added by handleSVlogicalRecipe may have a blank group, which this step fills in.
		checkList = updateToolGroups(checkList);
		createSublists(checkList);
		// Batch flags must follow createSublists, because a header's flag is derived from its
		// sub-elements.
		checkToolgroup4Batch(checkList);
		// The module letter must be set before generateRecipeSettings reads it from the list.
		setModulLetter(checkList);
		checkList = generateRecipeSettings(checkList, erfspecId);

		return checkList;
	}

	
	
	/**
	 * Each view-only line becomes the anchor of a fresh sublist, and each separated line after it
	 * is attached to the most recent anchor. Lines that are neither view-only nor separated are
	 * not attached and leave the anchor unchanged.
	 */
	private void createSublists(RecipeCheckList checkList) {
		RecipeCheckElement anchor = null;
		for (RecipeCheckElement rcElem : checkList.getRecipeCheckElements()) {
			if (rcElem.isViewOnly()) {
				rcElem.createSubList(checkList.getModulName());
				anchor = rcElem;
			} else {
				if (rcElem.isSeparatedLine()) {
					anchor.addSubElement(rcElem);
				}
			}
		}
	}
	
	/**
	 * Looks up the letter by module name. listGenerateRecipeSettings treats the value "NOT_FOUND"
	 * as no letter.
	 */
	private void setModulLetter(final RecipeCheckList checkList) {
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		String modulLetter = mdsDataMgr.getModuleLetter(checkList.getModulName());
		checkList.setModulLetter(modulLetter);		
	}
	
	/**
	 * Applies only to NONSTANDARD_PROD lines that have a per-spec tool. The tools found by logical
	 * recipe or by machine recipe are joined with ",\n" into the changed tool id. The "PD"
	 * criterion skips the line, leaving its tool id unchanged. Both selection variables are
	 * reassigned on each line before use.
	 */
	private void handlePerSpecTools(RecipeCheckList checkList)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		
		String selectCriteria = null;
		String selectValue = null;
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			if (rcElem.hasPerSpecTool() && rcElem.isRecipeKindNONSTANDARDPROD())
			{
				selectCriteria = determinePerSpectoolCriteria(rcElem);
				if ("Logical Recipe".equals(selectCriteria))
					selectValue = rcElem.getLogicalRecipeAndVersion();
				else
				{
					if ("Machine Recipe".equals(selectCriteria))
						selectValue = rcElem.toStringRecipeValMachine();
					else
						continue;					
				}
				List<String> realTools = mdsDataMgr.getPerSpecTools(selectValue, selectCriteria);
				String[] arr = new String[realTools.size()];
				realTools.toArray(arr);
				String res = Helper.strArray2String(arr, ",\n");
				rcElem.setChangedToolId(res);
			}
		}
	}
	
	/**
	 * Order of precedence: a logical recipe that is neither empty nor NA wins, then such a machine
	 * recipe, and otherwise "PD".
	 */
	private String determinePerSpectoolCriteria(RecipeCheckElement rcElem)
	{
		String selectCriteria;
		if (!MandatoryCheckMgr.isEmptyOrNA( rcElem.getLogicalRecipe()))
			selectCriteria="Logical Recipe";
		else
			if (!MandatoryCheckMgr.isEmptyOrNA( rcElem.getMachineRecipe()))
				selectCriteria="Machine Recipe";
			else
				selectCriteria="PD";
		return selectCriteria;
	}
	/**
	 * Builds a new list in which each original line comes before the lines expanded from it. Only
	 * NONSTANDARD_PROD lines with a logical recipe, ENGRECIPESELECT lines not marked "TBD", and
	 * ERS_AUTO lines are resolved: ERS_AUTO through the ERS auto recipes without parameter
	 * refresh, the others through the MES recipes.
	 */
	private RecipeCheckList handleSVlogicalRecipe(RecipeCheckList checkList) {
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		
		RecipeCheckList newList = new RecipeCheckList(checkList.getModulName());
		for(RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			newList.addElement(rcElem);
			if ( (rcElem.isRecipeKindNONSTANDARDPROD() && !Helper.isStrEmpty(rcElem.getLogicalRecipe())) || 
					(rcElem.isRecipeKindENGRECIPESELECT() && !rcElem.getLogicalRecipe().equals("TBD"))  ||
					rcElem.isRecipeKindERSAUTO() ) {
				String lr = rcElem.getLogicalRecipeAndVersion();
				RecipeCheckList resList = null;

				if (rcElem.isRecipeKindNONSTANDARDPROD() || rcElem.isRecipeKindENGRECIPESELECT()) {
					resList = mdsDataMgr.getMESRecipes(lr, checkList.getModulName());
				} else if (rcElem.isRecipeKindERSAUTO()) {
					resList = getERSAutoRecipes(rcElem, checkList.getModulName(), false);
				} else {
					logger.warn("not supported Recipe Type (RecipeKind): "+ rcElem.getRecipeKind());
					continue;
				}
				
				// Recipe has problem
				if (resList.size()==0) {
					rcElem.setMachineRecipe("NOT_FOUND");
				}else {
					// One specific recipe was determined for the tool
					int count=0;
					if (resList.size()==1) {
						rcElem.setRecipeNamespace(resList.getElement(0).getRecipeNamespace());
						rcElem.setMachineRecipe(resList.getElement(0).getMachineRecipe());
						rcElem.setMachineRecipeVersion(resList.getElement(0).getMachineRecipeVersion());
					} else {
						rcElem.setViewOnly(true);
						rcElem.setSeparateNumber(count++);
						for(RecipeCheckElement newElem:resList.getRecipeCheckElements())
						{
							newList.addElement(newElem);
							newElem.setSeparatedLine(true);
							newElem.setSeparateNumber(count++);
							newElem.setPdNumber(rcElem.getPdNumber()); // take over the PD number of the original line
						}
					}
				}

			}
		}
		return newList;
	}
	
	/**
	 * 
	 * @param inputElem - inputElem.toolId can serve as a filter. if it's empty, no filter will take place.
	 * @param moduleName - module name of the resulting list
	 * @param updateParam - if true, the parameter object only for that inputElem will be updated - it will not consider the other parameters of the recipe that are not related with eqp_id of inputElem
	 * @return the found ERS auto recipes, or a list with one error element
	 */
	private RecipeCheckList getERSAutoRecipes(RecipeCheckElement inputElem, String moduleName, boolean updateParam) {
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		RecipeCheckList res = new RecipeCheckList(moduleName);
		RecipeCheckElement resElem=null;
		RecipeRelationLogEqpPar srcElem=null;
		
		try {
			RecipeRelationLogEqpParList ersRecipeList = null;
	
			// With updateParam the query is narrowed to the line's logical recipe; otherwise a
			// null logical recipe asks for every ERS auto recipe of the tool id.
			if (updateParam) {
				ersRecipeList = mdsDataMgr.getERSAutoRecipes(inputElem.getToolId(), inputElem.getLogicalRecipeAndVersion());
			} else {
				ersRecipeList = mdsDataMgr.getERSAutoRecipes(inputElem.getToolId(), null);
			}
	
			for (String oneKey: ersRecipeList.getKeySet()) {
				srcElem = ersRecipeList.getElement(oneKey);
				resElem = new RecipeCheckElement();
				res.addElement(resElem);
				
				resElem.setLogicalRecipeAndVersion(srcElem.getLogicalRecipeName());
	
				// The qualified equipment recipe name is split at dots into namespace, recipe and
				// version, e.g. "NS.REC.01" gives NS, REC and 01. A name with fewer than three
				// parts throws here, and the catch below turns that into an error element.
				String[] machRec = srcElem.getEqpRecipeQName().split("\\.");
				resElem.setRecipeNamespace(machRec[0]);
				resElem.setMachineRecipe(machRec[1]);
				resElem.setMachineRecipeVersion(machRec[2]);
				String entity = srcElem.getEqpName();
				resElem.setRequestedToolId(entity);         
				// The input line's existing parameters for this equipment are copied onto the
				// result.
				List<RecipeParameter> paramList = inputElem.getRecipeParameterAll().get(entity);
				if (paramList != null) {
					for (RecipeParameter param : paramList) {
						resElem.addParameter(entity, param);
					}
				}
				// With updateParam the copied parameters are dropped and replaced by the parameter
				// list from master data.
				if (updateParam) {
					resElem.clearParameter();
					for (RecipeParameter para: srcElem.getParameterList()) {
						resElem.addParameter(entity, para);
					}
				}
			}
		} catch (Exception e) {
			logger.warn("Error during determinng ERSAuto Recipes for RecipeCheck.",e);
			resElem = new RecipeCheckElement();
			resElem.setError(e.getMessage());
			res.addElement(resElem);
		}
		
		return res;
	}
	
	/**
	 * The first pass looks up the batch flag only for lines with one non-empty tool group (no
	 * comma), and lines with several groups keep their flag. The second pass gives each view-only
	 * header the combined result of its sub-elements, so it must follow createSublists.
	 */
	private void checkToolgroup4Batch(RecipeCheckList checkList)
	{
		final ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		for(final RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			final String tg = rcElem.getToolGroup();
			if (!Helper.isStrEmpty(tg) && tg.indexOf(",")<0) {
				boolean isBatch = mdsDataMgr.isBatchTool(rcElem.getToolGroup(), "TOOLGROUP");
				rcElem.setBatchTool(isBatch);
			}
		}
		for(final RecipeCheckElement rcElem:checkList.getRecipeCheckElements())
		{
			if ( rcElem.isViewOnly() ) {
				rcElem.setBatchTool(rcElem.allSubsBatchTool());
			}
		}
	}
	
	/**
	 * For each line, sends its current fields to the naming script and overwrites the logical
	 * recipe, its version, the namespace, the machine recipe and the version with the script's
	 * output, passing each value through Helper.getStringEmpty. The input version key is
	 * "logicReciVersion" while the output key read back is "LogicalRecipeVersion". The list passed
	 * in is changed in place and returned.
	 */
	public RecipeCheckList generateRecipeSettings(final RecipeCheckList checkList, final String erfspecId)
	{
		final RecipeCheckList res = checkList;
		for(final RecipeCheckElement element:checkList.getRecipeCheckElements())
		{
			final HashMap<String,Object> input = new HashMap<String, Object>();
			input.put("ErfID", erfspecId);
			input.put("ModuleName", checkList.getModulName());
			input.put("ModuleLetter", checkList.getModulLetter());
			input.put("viewOnly", (element.isViewOnly())?"yes":"no");
			input.put("separatedLine", (element.isSeparatedLine())?"yes":"no");
			input.put("RecipeType", element.getRecipeKind());
			input.put("PD", element.getPDNoVersion());
			input.put("MultiPDNr", element.getPdMultipleNumber());
			input.put("SplitLot", element.getLot());
			input.put("Tool", element.getToolId());
			input.put("ToolGroup", element.getToolGroup());
			input.put("ToolType", element.isBatchTool() ? "BATCH" : "");
			
			input.put("logicalRecipe", element.getLogicalRecipe());
			input.put("logicReciVersion", element.getLogRecipeVersion());
			
			input.put("RecipeNameSpace", element.getRecipeNamespace());
			input.put("MachineRecipe", element.getMachineRecipe());
			input.put("Version", element.getMachineRecipeVersion());
			
			final Map<String, Object> output = ScriptProxy.generateRecipeName(input); 
		    logger.info("Generated LogicalRecipeName: "  + output.get("LogicalRecipeName"));
		    logger.info("Generated RecipeNameSpace  : "  + output.get("RecipeNameSpace"));
		    logger.info("Generated MachineRecipe    : "  + output.get("MachineRecipe"));
		    logger.info("Generated Version          : "  + output.get("Version"));
		    
		    element.setLogicalRecipe(Helper.getStringEmpty(output.get("LogicalRecipeName")));
		    element.setLogRecipeVersion(Helper.getStringEmpty(output.get("LogicalRecipeVersion")));
		    element.setRecipeNamespace(Helper.getStringEmpty(output.get("RecipeNameSpace")));
		    element.setMachineRecipe(Helper.getStringEmpty(output.get("MachineRecipe")));
		    element.setMachineRecipeVersion(Helper.getStringEmpty(output.get("Version")));
		}
		
		return res;
	}
	
	/**
	 * Builds ten sample lines filled with placeholder text, covering each recipe kind with and
	 * without batch tool and multi-PD number, and runs them through generateRecipeSettings so the
	 * naming script's output can be shown. An empty module name becomes "ModuleName". The module
	 * letter is still looked up in master data and falls back to "ModulLetter" when not found.
	 */
	public RecipeCheckList listGenerateRecipeSettings(final String moduleName)
	{
		final String myModName = Helper.isStrEmpty(moduleName) ? "ModuleName" : moduleName;
		final RecipeCheckList list = new RecipeCheckList(myModName);
		setModulLetter(list);
		if (list.getModulLetter().equals("NOT_FOUND"))
			list.setModulLetter("ModulLetter");
		RecipeCheckElement element = null;
		
		//Line 1
		element = new RecipeCheckElement();
		element.setRecipeKind("OFFLINE");
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setViewOnly(false);
		element.setBatchTool(true);
		list.addElement(element);
		//Line 2
		element = new RecipeCheckElement();
		element.setRecipeKind("OFFLINE");
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setViewOnly(false);
		element.setBatchTool(false);
		element.setPdMultipleNumber("99");
		list.addElement(element);
		//Line 3
		element = new RecipeCheckElement();
		element.setRecipeKind("ENGRECIPESELECT");
		element.setPD("PD");
		element.setLot("Lot");
		element.setLogicalRecipe("logicalRecipe");
		element.setLogRecipeVersion("01");
		element.setViewOnly(true);
		list.addElement(element);
		//Line 4
		element = new RecipeCheckElement();
		element.setRecipeKind("ENGRECIPESELECT");
		element.setPD("PD");
		element.setLot("Lot");
		element.setLogicalRecipe("TBD");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setViewOnly(false);
		list.addElement(element);
		//Line 5
		element = new RecipeCheckElement();
		element.setRecipeKind("NONSTANDARD_PROD");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setBatchTool(true);
		element.setLogicalRecipe("logicalRecipe");
		list.addElement(element);
		//Line 6
		element = new RecipeCheckElement();
		element.setRecipeKind("NONSTANDARD_PROD");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setBatchTool(true);
		element.setMachineRecipe("MachineRecipe");
		list.addElement(element);
		//Line 7
		element = new RecipeCheckElement();
		element.setRecipeKind("NONSTANDARD_PROD");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setMachineRecipe("MachineRecipe");
		element.setBatchTool(false);
		list.addElement(element);
		//Line 8
		element = new RecipeCheckElement();
		element.setRecipeKind("NONSTANDARD_PROD");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setLogicalRecipe("logicalRecipe");
		element.setBatchTool(false);
		list.addElement(element);
		//Line 9
		element = new RecipeCheckElement();
		element.setRecipeKind("NONSTANDARD_PROD");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setLogicalRecipe("logicalRecipe");
		element.setBatchTool(false);
		element.setPdMultipleNumber("99");
		list.addElement(element);
		//Line 10
		element = new RecipeCheckElement();
		element.setRecipeKind("ERS_AUTO");
		element.setViewOnly(true);
		element.setPD("PD");
		element.setLot("Lot");
		element.setRequestedToolId("ToolId");
		element.setToolGroup("Toolgroup");
		element.setLogicalRecipe("logicalRecipe");
		// Namespace and machine recipe hold explanatory text rather than recipe names.
		element.setRecipeNamespace("(only Mach.Rec.");
		element.setMachineRecipe("for req. Tools with params. s.b.)");
		element.setBatchTool(false);
		element.setPdMultipleNumber("99");
		// Parameters are keyed by "ToolId", the same text as the requested tool id above.
		element.addParameter("ToolId","ERSRecipeName","myERSRecipe");
		element.addParameter("ToolId", "ERSModuleList", "myCH1,myCH2");
		list.addElement(element);
		
		return generateRecipeSettings(list, "erfspecId");
	}
	
	/**
	 * Generates the logical recipe and sets it in the PD object (logicalRecipeId_SV).
	 * @param pd PD object
	 * @param specid
	 * @param lotname
	 * @param isBatch
	 * @return error text, empty if no problem occurred
	 */
	public String generateLogicalRecipe(PD pd, String specid, String lotname, boolean isBatch)
	{
		// Uses the same naming script as generateRecipeSettings but takes its input from the PD
		// object. Errors are collected into the returned text instead of being thrown.
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		String errString = "";
		String pdName = pd.getNamePD();
		// Drops the PD name's version suffix, e.g. "PD1.02" gives "PD1". A dot at position 0 is
		// not treated as a suffix.
		int pos = pdName.indexOf(".");
		if (pos>0)
			pdName = pdName.substring(0,pos);

		final HashMap<String,Object> input = new HashMap<String, Object>();
		input.put("ErfID", specid);
		input.put("ModuleName", pd.getModule());
		// Unlike setModulLetter, the letter is looked up by the module code derived from the PD's
		// module.
		final String modulLetter = mdsDataMgr.getModuleLetter(RecipeSpecService.getModulCode(pd.getModule()));
		input.put("ModuleLetter", modulLetter);
		input.put("RecipeType", pd.getKindOfRecipe());
		input.put("PD", pdName);
		input.put("MultiPDNr", pd.getPdMultiNumber());
		input.put("SplitLot", lotname);
		input.put("Tool", pd.getToolId());
		input.put("ToolGroup", "");
		input.put("ToolType", isBatch ? "BATCH" : "");
		
		// "LR.02" gives name LR and version 02, and a name without a dot gets an empty version.
		// With more dots only the first two parts are used.
		if (pd.getSVLogicalRecipe().indexOf(".")<0)
		{
			input.put("logicalRecipe", pd.getSVLogicalRecipe());
			input.put("logicReciVersion", "");
		} else {
			final String[] splitted = pd.getSVLogicalRecipe().split("\\.");
			input.put("logicalRecipe", splitted[0]);
			input.put("logicReciVersion", splitted[1]);
		}
		
		setMachineRecipe(input, pd.getToolRecipe());
		
		final Map<String, Object> output = ScriptProxy.generateRecipeName(input);
		final String logRecName = (output.get("LogicalRecipeName") == null) ? null : String.valueOf(output.get("LogicalRecipeName"));
		// An empty output or a missing name records an error and clears the PD's logical recipe
		// id.
		if (output.isEmpty() || (logRecName==null) )
		{
			errString = errString + "Problem during generate logicalRecipeName for pd="+pd.getNamePD()+", lotname="+lotname+", multiPDNr="+pd.getPdMultiNumber();
			pd.setLogicalRecipeId_SV("");
		} else {
			logger.info("Generated LogicalRecipeName: "  + logRecName);
			String logRecVersion = (output.get("LogicalRecipeVersion") == null) ? null : String.valueOf(output.get("LogicalRecipeVersion"));
			// A missing version records an error but still falls back to "01", so the id becomes
			// e.g. "NAME.01". An empty version string gives the name with no suffix.
			if (logRecVersion==null)
			{
				errString = errString + "Problem during generate logicalRecipeVersion for pd="+pd.getNamePD()+", lotname="+lotname+", multiPDNr="+pd.getPdMultiNumber();
				logRecVersion = "01";
			}
			pd.setLogicalRecipeId_SV(logRecName + ((Helper.isStrEmpty(logRecVersion)) ? "" : ("." + logRecVersion)));
		}
		return errString;
	}
	
	/**
	 * Defaults are written first, so all three keys exist even when parsing returns early.
	 * Examples: "REC" gives recipe REC; "REC.01" gives recipe REC and version 01; "NS.REC" gives
	 * namespace NS and recipe REC; "NS.REC.X1" gives NS and REC with an empty version. "REC."
	 * splits into one part, so the defaults stay. With more than three parts a warning is logged
	 * and the whole string stays as the machine recipe.
	 */
	private void setMachineRecipe(final HashMap<String,Object> params, String toolRecipe)
	{
		// default values
		params.put("RecipeNameSpace", "");
		params.put("MachineRecipe", toolRecipe);
		params.put("Version", "");

		if (Helper.isStrEmpty(toolRecipe) || (!toolRecipe.contains(".")))
			return;
		String[] components = toolRecipe.split("\\.");
		if (components.length>3)
		{
			logger.warn("MachineRecipe: "+toolRecipe+" containts more than 2 points.");
			return;
		}
		if (components.length==2) {			
			if (isVersion(components[1]))
			{
				params.put("MachineRecipe", components[0]);
				params.put("Version", components[1]);				
			} else 
			{
				params.put("RecipeNameSpace", components[0]);
				params.put("MachineRecipe", components[1]);
			}
		} else if (components.length==3)
		{
			params.put("RecipeNameSpace", components[0]);
			params.put("MachineRecipe", components[1]);
			if (isVersion(components[2]))
				params.put("Version", components[2]);
		}
	}
	
	/**
	 * True only for a two-character text that Integer.parseInt accepts: "01" is a version, while
	 * "1" and "AB" are not. A signed value such as "-1" also passes.
	 */
	private boolean isVersion(String txt)
	{
		boolean isVersion=false;
		
		if (txt.length()==2) {
			try {
				Integer.parseInt(txt);
				isVersion=true;
			} catch (NumberFormatException e) {
				isVersion=false;
			}			
		}

		return isVersion;
	}
	
	/**
	 * Looks up the PD in master data by its full name and copies that PD's module onto the given
	 * object. Lookup failures are passed to the caller.
	 */
	public void getModuleData(final PD pd) throws NoModule4pdException,Exception
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		SerFVPD siviewPD = mdsDataMgr.getPDData(pd.getNamePD());
		
		pd.setModule(siviewPD.getModule());
		
	}
	
	/**
	 * True only when every tool in the comma/newline list is a batch tool; the loop stops at the
	 * first tool that is not. An empty tool string yields no tools and therefore false.
	 */
	public boolean isBatchTool(String toolId)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		boolean res = false;
		
		String[] tools = separateTools(toolId);
		for (int i=0;i<tools.length;i++)
		{
			res = mdsDataMgr.isBatchTool(tools[i], "TOOLNAME");
			if (!res)
				return res;
		}
		return res;
	}
	
	/**
	 * Delegates the equipment lookup for the logical recipe directly to master data.
	 */
	public Vector<String> getEqps4Recipe(String logicalRecipeAndVersion)
	{
		ErfSqlMDSMainData mdsDataMgr = ErfSqlDataMgr.getInstance().getDBMDSMain();
		return mdsDataMgr.getEQPs4Recipe(logicalRecipeAndVersion);
	}

}
