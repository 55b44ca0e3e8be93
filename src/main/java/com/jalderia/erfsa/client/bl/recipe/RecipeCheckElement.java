/*
 * Holds one recipe row of a request (process step, lot, requested and changed tools, logical and
 * machine recipe with versions, per-tool recipe parameters) and checks it against a list of recipe
 * elements handed in for comparison. The constructors fill the fields from a RecipeSetup according
 * to its recipe kind, parsing dotted name-and-version strings. evaluateCheck stores the comparison
 * list, then either reports a missing logical recipe or matches machine recipes per tool using
 * bit-flag match strengths, and finally lists candidates nobody claimed. checkParameter reads the
 * corresponding element set by that matching, so it must run afterwards. Findings pile up in
 * m_CheckEvaluation as one header plus indented lines, and an empty evaluation after a check means
 * success.
 */
package com.jalderia.erfsa.client.bl.recipe;

import com.jalderia.erfsa.bl.recipe.SrvRecipeSpecService;
import com.jalderia.erfsa.bl.splitting.ToolRecipeRelation;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.util.Helper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * The same type serves both as a request row and as a candidate inside a RecipeCheckList;
 * match2ResultList links the two through m_correspondingElement in both directions.
 */
public class RecipeCheckElement implements Serializable {

	/**
	 * Appended after "[TBD]" by evaluateCheck when the logical recipe is the placeholder "TBD" and
	 * the comparison list is empty.
	 */
	private static final String TBD_RESUBMIT = " recipe is only a placeholder.\n"
			+ "  Edit ERF and set the real Recipe.\n"
			+ "  Execute then 'SUBMIT REPAIR'.";
	private static final long serialVersionUID = -4549736507457554996L;
	/**
	 * Compared case-insensitively in hasPerSpecTool; the two "n/a" and "na" values below make the
	 * constructor skip recipe parsing.
	 */
	private static final String	PERSPEC			= "perSpec";
	private static final String PER_SPEC 		= "per Spec";
	private static final String NA_SLASH 		= "n/a";
	private static final String NA 				= "na";
	
	/**
	 * Stays null until createSubList is called, so addSubElement must not be called before it; the
	 * batch-tool queries fall back to m_batchTool while it is null or empty.
	 */
	private RecipeCheckList						m_subList							= null;
	private String									m_pdNumber							= "";
	private String									m_pdMultipleNumber					= "";
	/**
	 * Printed after a dot in the evaluation header of separated lines; getSeparateNumberInt parses
	 * it, so an empty or non-numeric value makes that call throw NumberFormatException.
	 */
	private String									m_separateNumber					= "";
	private String									m_PD								= "";
	private String									m_PDNameSV							= "";
	private String									m_Lot								= "";
	private String									m_recipeKind						= "";
	/**
	 * getToolId prefers m_changedToolId whenever it is non-empty; both fields hold the tools
	 * rejoined one per line by their setters.
	 */
	private String 									m_RequestedToolId					= "";
	private String									m_changedToolId						= "";
	private boolean									m_batchTool							= false;
	private String 									m_ToolGroup							= "";
	/**
	 * Only the keys are used, by getToolGroupStrfromTable; the copy constructor hands over this
	 * very table object, so two elements can share it.
	 */
	private Hashtable<String, String>				m_TG_Eqp_Grouping					= new Hashtable<String, String>();
	private String									m_logicalRecipe						= "";
	private String									m_logRecipeVersion					= "";
	// optional
	private String									m_RecipeNamespace					= "";
	private String									m_MachineRecipe						= "";
	private String									m_machineRecipeVersion				= "";
	//optional
	private Map<String, List<RecipeParameter>>		recipeParameterMap					= new HashMap<String, List<RecipeParameter>>();
	
	/**
	 * Set by evaluateCheck; being non-null is enough for isCheckDone to count the check as done.
	 */
	private RecipeCheckList							m_CheckList							= null;
	private RecipeCheckElement						m_correspondingElement				= null;
	/**
	 * Empty means no findings; initCheckEvaluation writes a header before the first finding line
	 * is added.
	 */
	private String									m_CheckEvaluation					= "";
	/**
	 * Set on candidates as a bitwise OR of the MATCH_ flags. The default -1 is below
	 * MATCH_RECIPENAME, so match2ResultList treats such an element as too weak.
	 */
	private int 									m_MatchStrongness					= -1;
	private String									errStr								= "";
	

	/**
	 * Sorts the stored list in place, then writes one "name: value (useCurrentValue)" line per
	 * parameter, for example "ERSRecipeName: R1 (true)". An unknown entity yields an empty string.
	 */
	public String getRecipeParameterAllString(String entity) {
		StringBuilder resBuild = new StringBuilder();
		
		List<RecipeParameter> paramList = recipeParameterMap.get(entity);
		
		if (paramList != null) {
			Collections.sort(paramList);
			
			for (RecipeParameter para : paramList) {	
				resBuild.append(para.getName());
				resBuild.append(":");
				resBuild.append(" ");
				resBuild.append(para.getValue());
				resBuild.append(" ");
				resBuild.append("(");
				resBuild.append(para.isUseCurrentValue());
				resBuild.append(")");
				resBuild.append("\n");
			}
		}
		
		// strip the trailing line break
		if (resBuild.length() > 0) {
			resBuild.delete(resBuild.length() - 1, resBuild.length());
		}
		
		return resBuild.toString();
	}
	public String getLogRecipeVersion() {
		return m_logRecipeVersion;
	}

	public void setLogRecipeVersion(String logRecipeVersion) {
		m_logRecipeVersion = logRecipeVersion;
	}

	public int getMatchStrongness() {
		return m_MatchStrongness;
	}

	public void setMatchStrongness(int matchStrongness) {
		m_MatchStrongness = matchStrongness;
	}

	/**
	 * Each flag is its own bit, so determineMatching can OR them together. The recipe-name bit (8)
	 * outweighs the other three combined (1+2+4=7), so any strength of 8 or more means the name
	 * matched.
	 */
	public final static int MATCH_EQP = 2;
	public final static int MATCH_NAMESPACE = 4;
	public final static int MATCH_RECIPENAME = 8;
	public final static int MATCH_VERSION = 1;

	private String									m_Comment							= "";
	

	public String getComment() {
		return m_Comment;
	}

	public void setComment(String comment) {
		this.m_Comment = comment;
	}
	
	public String getCheckEvaluation() {
		return m_CheckEvaluation;
	}

	public void setCheckEvaluation(String checkEvaluation) {
		this.m_CheckEvaluation = checkEvaluation;
	}
	
	private boolean									m_viewOnly							= false;
	private boolean 								m_separatedLine						= false;
	private boolean 								generateRecipeNameSpace 			= true;
	

	/**
	 * Passes true, which makes setMachineRecipeAndVersion drop the namespace part instead of
	 * storing it.
	 */
	public RecipeCheckElement(RecipeSetup oneSetup) {
		this(oneSetup, true);
	}
	
	public RecipeCheckElement(RecipeSetup oneSetup, boolean generateRecipeNameSpace) {
		// Must be set before any parsing below, because setMachineRecipeAndVersion reads it.
		this.generateRecipeNameSpace = generateRecipeNameSpace;			
		String eqpRecId = null;
		setPD(oneSetup.getPD());
		setPDNameSV(oneSetup.getPDNameSV());
		setPdMultipleNumber(oneSetup.getPdMultipleNumber());
		setRequestedToolId(oneSetup.getEntity());
		setLot(oneSetup.getLotName());
		
		// For NONSTANDARD_PROD, the machine and logical ids are parsed into name and version
		// unless they are "n/a" or "na", in any letter case.
		if ("NONSTANDARD_PROD".equals(oneSetup.getRecipeKind())) {
			eqpRecId = oneSetup.getEqpRecipeId();
			
			if (!(NA_SLASH.equalsIgnoreCase(eqpRecId) || NA.equalsIgnoreCase(eqpRecId))) {
				setMachineRecipeAndVersion(eqpRecId);
			}
			
			if (!(NA_SLASH.equalsIgnoreCase(oneSetup.getLogRecipeId()) || NA.equalsIgnoreCase(oneSetup.getLogRecipeId()))) {
				setLogicalRecipeAndVersion(oneSetup.getLogRecipeId());
			}
			
		} else if ("ENGRECIPESELECT".equals(oneSetup.getRecipeKind())){
			// For ENGRECIPESELECT, the values "EngRecipeSelect" and "TBD" become the placeholder
			// "TBD" with no version; any other non-empty id is parsed like a logical recipe.
			if (oneSetup.getLogRecipeId().equals("EngRecipeSelect") || oneSetup.getLogRecipeId().equals("TBD")){
				setLogicalRecipe("TBD");
				
			} else if (!Helper.isStrEmpty(oneSetup.getLogRecipeId())) {
				setLogicalRecipeAndVersion(oneSetup.getLogRecipeId());				
			}
			
		} else if ("ERS_AUTO".equals(oneSetup.getRecipeKind())) {
			String ersRecipe;
			String ersChamber;
			
			// For ERS_AUTO, each entity in the tool-recipe relations gets up to two parameters,
			// ERSRecipeName and ERSModuleList, added only when the relation holds a non-empty
			// value.
			for (String entity : oneSetup.getToolRecipeRelations().keySet()) {
				ersRecipe = oneSetup.getToolRecipeRelations().get(entity).getErsRecipe(); 
				
				if (!Helper.isStrEmpty(ersRecipe)) {
					this.addParameter(entity, "ERSRecipeName", ersRecipe);			
				}
				
				ersChamber = oneSetup.getToolRecipeRelations().get(entity).getErsChambers(); 
				
				if (!Helper.isStrEmpty(ersChamber)) {
					this.addParameter(entity, "ERSModuleList", ersChamber);				
				}
			}
		}
		// The recipe kind is stored last and taken over unchanged, so the kind-specific branches
		// above only decide which other fields get filled.
		setRecipeKind(oneSetup.getRecipeKind());
	}

	/**
	 * Builds the parameter with useCurrentValue set to TRUE, so checkParameterAtElement expects
	 * TRUE on the matched element too.
	 */
	public void addParameter(String entity, String name, String value) {
		
		this.addParameter(entity, new RecipeParameter.RecipeParameterBuilder()
				.setName(name)
				.setValue(value)
				.setUseCurrentValue(Boolean.TRUE)
				.createRecipeParameter());
	}
	
	/**
	 * The put re-registers the list under its entity; it is needed only when a new list was just
	 * created, and is harmless otherwise.
	 */
	public void addParameter(String entity, RecipeParameter para) {
		List<RecipeParameter> paramList = recipeParameterMap.get(entity);
		
		if (paramList == null) {
			 paramList = new ArrayList<RecipeParameter>();
		}
		
		paramList.add(para);
		recipeParameterMap.put(entity, paramList);
	}
	
	public void clearParameter() {
		recipeParameterMap.clear();
	}
	
	private void setTestCheck(RecipeSetup oneSetup) {
		if (oneSetup.getRecipeKind().equals("NONSTANDARD_PROD")) {
			m_CheckList = new RecipeCheckList("");
			m_CheckEvaluation = "Alles falsch";

		} else if (oneSetup.getRecipeKind().equals("ENGRECIPESELECT")) {
			m_correspondingElement = new RecipeCheckElement();
			m_CheckEvaluation = "";

		} else {
			m_correspondingElement = null;
		}
	}
	

	/**
	 * Leaves every field at its default, so isCheckDone is false until a check runs.
	 */
	public RecipeCheckElement() {
		super();
	}
	
	

	/**
	 * allInfo decides whether PD, PDNameSV and lot are taken over. The batch flag, comment, match
	 * strength, check list, sub-list and error are not copied. The parameter map gets the same
	 * list objects as the source, and the tool-group table is shared. setViewOnly runs after
	 * setToolGroup so that the source's flag overrides the one setToolGroup derives.
	 */
	public RecipeCheckElement(RecipeCheckElement other, boolean allInfo) {
		super();
		setPdNumber(other.getPdNumber());
		setPdMultipleNumber(other.getPdMultipleNumber());
		
		if (allInfo) {
			setPD(other.getPD());
			setPDNameSV(other.getPDNameSV());
			setLot(other.getLot());
		}
		
		setChangedToolId(other.getChangedToolId());
		setLogicalRecipe(other.getLogicalRecipe());
		setLogRecipeVersion(other.getLogRecipeVersion());
		setMachineRecipe(other.getMachineRecipe());
		setRecipeKind(other.getRecipeKind());
		setRecipeNamespace(other.getRecipeNamespace());
		setMachineRecipeVersion(other.getMachineRecipeVersion());
		recipeParameterMap.putAll(other.getRecipeParameterAll());
		setRequestedToolId(other.getRequestedToolId());
		setSeparateNumber(other.getSeparateNumber());
		setSeparatedLine(other.isSeparatedLine());
		setToolGroupTable(other.getToolgroupTable());
		setToolGroup(other.getToolGroup());
		setViewOnly(other.isViewOnly());
		setCheckEvaluation(other.getCheckEvaluation());
		m_correspondingElement = other.getCorrespondingElement();
	}

	/**
	 * Returns the live map, so changes made by callers affect this element.
	 */
	public Map<String, List<RecipeParameter>> getRecipeParameterAll() {
		return recipeParameterMap;
	}
	
	/**
	 * Returns null for an empty entity or name, an unknown entity, or no parameter with that name;
	 * otherwise the first one whose name matches.
	 */
	private RecipeParameter getRecipeParameter(String entity, String name){
		if (Helper.isStrEmpty(entity) || Helper.isStrEmpty(name)) {
			return null;
		}
		
		if (!recipeParameterMap.containsKey(entity)) {
			return null;
		}
		
		List<RecipeParameter> paramList = recipeParameterMap.get(entity);
		
		if (paramList == null) {
			return null;
		}
		
		for (RecipeParameter param : paramList) {	
			if (param != null && name.equals(param.getName())) {
				return param;
			}
		}
		
		return null;
	}
	
	public String getPdMultipleNumber() {
		return m_pdMultipleNumber;
	}

	public void setPdMultipleNumber(String pdMultipleNumber) {
		m_pdMultipleNumber = pdMultipleNumber;
	}
	/**
	 * Despite its name, writes the same field as setPdMultipleNumber, in decimal.
	 */
	public void setPdDoubleNumber(int pdMultipleNumber) {
		m_pdMultipleNumber = String.valueOf(pdMultipleNumber);
	}

	public String getMachineRecipeVersion() {
		return m_machineRecipeVersion;
	}

	public void setMachineRecipeVersion(String recipeVersion) {
		m_machineRecipeVersion = recipeVersion;
	}

	public boolean isBatchTool() {
		return m_batchTool;
	}

	public void setBatchTool(boolean batchTool) {
		m_batchTool = batchTool;
	}

	public String getSeparateNumber() {
		return m_separateNumber;
	}
	public int getSeparateNumberInt() {
		return Integer.valueOf(m_separateNumber);
	}

	public void setSeparateNumber(String separateNumber) {
		m_separateNumber = separateNumber;
	}

	public void setSeparateNumber(int separateNumber) {
		m_separateNumber = String.valueOf(separateNumber);
	}

	public boolean isViewOnly() {
		return m_viewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		m_viewOnly = viewOnly;
	}

	public String getPdNumber() {
		return m_pdNumber;
	}

	public void setPdNumber(String pdNumber) {
		m_pdNumber = pdNumber;
	}
	public void setPdNumber(int pdNumber) {
		m_pdNumber = String.valueOf(pdNumber);
	}

	public String getPD() {
		return m_PD;
	}

	public void setPD(String pd) {
		this.m_PD = pd;
	}

	public String getPDNameSV() {
		return m_PDNameSV;
	}
	public void setPDNameSV(String newVal) {
		m_PDNameSV = newVal;
	}

	public String getLot() {
		return m_Lot;
	}

	public void setLot(String lot) {
		this.m_Lot = lot;
	}
	

	/**
	 * The changed tool wins only when it is non-empty, so clearing it falls back to the requested
	 * tool.
	 */
	public String getToolId() {
		if (Helper.isStrEmpty(m_changedToolId)) {
			return m_RequestedToolId;
		} else {
			return m_changedToolId;
		}
	}
	public String getRequestedToolId() {
		return m_RequestedToolId;
	}
	public void setRequestedToolId(String requestedToolId) {
		// The tools returned by SrvRecipeSpecService.separateTools are rejoined one per line;
		// getNumberOfTools and match2ResultList split this form again.
		this.m_RequestedToolId = Helper.strArray2String(SrvRecipeSpecService.separateTools(requestedToolId), "\n");
	}
	public String getChangedToolId() {
		return m_changedToolId;
	}
	public void setChangedToolId(String changedToolId) {
		this.m_changedToolId = Helper.strArray2String(SrvRecipeSpecService.separateTools(changedToolId), "\n");
	}

	public String getToolGroup() {
		return m_ToolGroup;
	}

	/**
	 * With more than one group token the row becomes view-only. For example, "TG1, TG2" gives 2
	 * tokens, so viewOnly is set to true. A later setViewOnly call overrides this.
	 */
	public void setToolGroup(String toolGroup) {
		this.m_ToolGroup = toolGroup;
		setViewOnly(getNumberOfToolgroups() > 1);
	}

	public int getNumberOfToolgroups() {
		// Comma and space each count as separators, so "TG1, TG2" gives 2; an empty string gives
		// 0.
		return new StringTokenizer(m_ToolGroup, ", ").countTokens();
	}
	
	public int getNumberOfTools() {
		// The newline is a delimiter too, because tool ids are stored one per line.
		return new StringTokenizer(getToolId(), ", \n").countTokens();
	}
	
	public String getRecipeKind() {
		return m_recipeKind;
	}

	public void setRecipeKind(String recipeKind) {
		this.m_recipeKind = recipeKind;
	}
	public boolean isRecipeKindOFFLINE() {
		return "OFFLINE".equals(getRecipeKind());
	}
	public boolean isRecipeKindENGRECIPESELECT() {
		return "ENGRECIPESELECT".equals(getRecipeKind());
	}
	public boolean isRecipeKindNONSTANDARDPROD() {
		return "NONSTANDARD_PROD".equals(getRecipeKind());
	}
	public boolean isRecipeKindERSAUTO() {
		return "ERS_AUTO".equals(getRecipeKind());
	}
	public String getLogicalRecipe() {
		return m_logicalRecipe;
	}
	/**
	 * An empty name is returned unchanged; a missing version is shown as "01", so "LR1" with no
	 * version gives "LR1.01".
	 */
	public String getLogicalRecipeAndVersion() {
		if (Helper.isStrEmpty(m_logicalRecipe)) {
			return m_logicalRecipe;
		} else if (Helper.isStrEmpty(m_logRecipeVersion)) {
			return m_logicalRecipe + "." + "01" ;
		}
		return m_logicalRecipe + "." + m_logRecipeVersion;
	}
	public void setLogicalRecipe(String logicalRecipe) {
		this.m_logicalRecipe = logicalRecipe;
	}


	/**
	 * The first dot-separated part becomes the name. The second part is taken as the version only
	 * if it has exactly two characters, otherwise the version is "01", and any further parts are
	 * ignored. So "LR1.03" gives LR1/03, "LR1.3" gives LR1/01 and "LR1" gives LR1/01. An empty
	 * input changes nothing.
	 */
	public void setLogicalRecipeAndVersion(String namespaceNameAndVersion) {
				String actStr=null;
				String lastStr=null;
				Scanner s = new Scanner(namespaceNameAndVersion);
				s.useDelimiter("\\.");
				if( s.hasNext() ) {
					lastStr = s.next();
					if( s.hasNext() ) {
						actStr = s.next();
						if( actStr.length() == 2)
						{
							setLogicalRecipe(lastStr);
							setLogRecipeVersion(actStr);
						} else {
							setLogicalRecipe(lastStr);
							setLogRecipeVersion("01");
						}
					} else {
						setLogicalRecipe(lastStr);
						setLogRecipeVersion("01");
					}
				}
	}
	public String getMachineRecipe() {
		return m_MachineRecipe;
	}

	public void setMachineRecipe(String machineRecipe) {
		this.m_MachineRecipe = machineRecipe;
	}
	
	public String getRecipeNamespace() {
		return m_RecipeNamespace;
	}

	public void setRecipeNamespace(String recipeNamespace) {
		this.m_RecipeNamespace = recipeNamespace;
	}
	
	/**
	 * The PD, lot, tool and group fields are printed only when the PD is non-empty.
	 */
	@Override
	public String toString() {
		StringBuilder resBuf = new StringBuilder();
		resBuf.append("isViewOnly=").append(isViewOnly());
		resBuf.append(", isSeparatedLine=").append(isSeparatedLine());
		resBuf.append(", pdNumber=").append(m_pdNumber);
		resBuf.append(", separateNumber=").append(m_separateNumber);
		if (!Helper.isStrEmpty(m_PD)) {
			resBuf.append(", PD=").append(m_PD);
			resBuf.append(", PDNameSV=").append(m_PDNameSV);
			resBuf.append(", Lot=").append(m_Lot);
			resBuf.append(", RequestedToolId=").append(m_RequestedToolId);
			resBuf.append(", changedToolId=").append(m_changedToolId);
			resBuf.append(", ToolGroup=").append(m_ToolGroup);
			resBuf.append(", TG_Eqp_Grouping=").append(m_TG_Eqp_Grouping);
		}
		resBuf.append(",");
		resBuf.append(" ");
		resBuf.append(toStringRecipe());
		// The error text follows the recipe text directly, on its own line after "Error: ".
		if (! Helper.isStrBlank(getError())) {
			resBuf.append("Error: ");
			resBuf.append("\n");
			resBuf.append(this.getError());
		}
		return resBuf.toString();
	}
	/**
	 * The recipe-kind key and the logical recipe are printed only when a recipe kind is set; the
	 * machine part is always printed.
	 */
	public String toStringRecipe() {
		StringBuilder resBuf = new StringBuilder();
		if (existRecipeKey()) {
			resBuf.append(toStringRecipeKey());
			resBuf.append(":");
			resBuf.append(toStringRecipeValLogic());
			resBuf.append(" ");
		}
		resBuf.append(toStringRecipeValMachine());
		return resBuf.toString();
	}
	private boolean existRecipeKey() {
		return ! Helper.isStrEmpty(getRecipeKind());
	}
	public String toStringRecipeKey() {
		StringBuilder resBuf = new StringBuilder();
		resBuf.append("\n");
		resBuf.append(getRecipeKind());
		if (isBatchTool()) {
			resBuf.append(",");
			resBuf.append(" BatchTool");
		}
		
		if (!Helper.isStrEmpty(m_pdMultipleNumber)) {
			resBuf.append(",  PD-Multi.Nr.: ").append(m_pdMultipleNumber);
		}
		resBuf.append("\n");

		// Marks a NONSTANDARD_PROD row that has only a logical recipe, or an ENGRECIPESELECT row
		// that has a machine recipe; the machine recipe name is then appended for every kind
		// except OFFLINE.
		if (!Helper.isStrEmpty(m_logicalRecipe) && Helper.isStrEmpty(m_MachineRecipe) && isRecipeKindNONSTANDARDPROD()) {
			resBuf.append(",  logicalRecipe" );
		}
		else if (isRecipeKindENGRECIPESELECT() && !Helper.isStrEmpty(m_MachineRecipe) ) {
			resBuf.append(" TBD");
		}
		if (!Helper.isStrEmpty(m_MachineRecipe) &&  !"OFFLINE".equals(getRecipeKind())) {
			resBuf.append(",  ").append(m_MachineRecipe);}
		return resBuf.toString();
	}
	/**
	 * Unlike getLogicalRecipeAndVersion, applies no "01" default, so an empty version prints as
	 * "LR1.".
	 */
	public String toStringRecipeValLogic() {
		StringBuilder resBuf = new StringBuilder();
		resBuf.append(m_logicalRecipe);
		resBuf.append(".");
		resBuf.append(m_logRecipeVersion);
		return resBuf.toString();
	}
	/**
	 * Without a namespace this prints descriptive text instead of a recipe ("not supported" for
	 * the TBD placeholder); with one it prints "namespace.name.version".
	 */
	public String toStringRecipeValMachine() {
		StringBuilder resBuf = new StringBuilder();
		if (Helper.isStrEmpty(m_RecipeNamespace)) {
			/* Machine Recipe and Machine Recipe Version have the Values out of log recipe (from SM)*/
			if (m_logicalRecipe.equals("TBD") ) {
				resBuf.append("not supported");
			} else {
				resBuf.append("(all attached Machine-Recipes from SiView)");
			}
		} else if (!Helper.isStrEmpty(m_RecipeNamespace)) {
			resBuf.append(m_RecipeNamespace);
			resBuf.append(".");
			resBuf.append(m_MachineRecipe);
			resBuf.append(".");
			resBuf.append(m_machineRecipeVersion);
		}
		return resBuf.toString();
	}
	
	/**
	 * True only when both the PD and the lot are equal, compared exactly.
	 */
	public boolean isSamePDOnSubroute(RecipeCheckElement other) {
		return this.m_PD.equals(other.getPD()) && this.m_Lot.equals(other.getLot());
	}

	public Hashtable<String, String> getToolgroupTable() {
		return m_TG_Eqp_Grouping;
	}

	public void setToolGroupTable(Hashtable<String, String> allToolgroupsTable) {
		this.m_TG_Eqp_Grouping = allToolgroupsTable;
	}
	
	/**
	 * Joins only the table's keys with commas; Hashtable gives no defined order.
	 */
	public String getToolGroupStrfromTable() {
		Set<String> tgSet = m_TG_Eqp_Grouping.keySet();
		String[] toolGroupArr = tgSet.toArray(new String[tgSet.size()]);
		return Helper.strArray2String(toolGroupArr, ",");
	}

	public void setSeparatedLine(boolean b) {
		m_separatedLine = b;
	}
	
	public boolean isSeparatedLine() {
		return m_separatedLine;
	}
	
	/**
	 * An empty requested tool also counts as per-spec.
	 */
	public boolean hasPerSpecTool() {
		return PERSPEC.equalsIgnoreCase(m_RequestedToolId) 
				|| PER_SPEC.equalsIgnoreCase(m_RequestedToolId)
				|| Helper.isStrEmpty(m_RequestedToolId);
	}

	/**
	 * A two-character numeric second part is the version: "MR1.02" gives name MR1, version 02.
	 * Otherwise the first part is the namespace (stored only when generateRecipeNameSpace is
	 * false), the second is the name and the third, if present, the version: "NS.MR1.03" gives
	 * MR1/03. "NS.MR1" leaves the version unchanged, "MR1" gets "01", and "MR1.AB" makes "AB" the
	 * name.
	 */
	public void setMachineRecipeAndVersion(String namespaceNameAndVersion) {
		String actStr=null;
		String lastStr=null;
		Scanner s = new Scanner(namespaceNameAndVersion);
		s.useDelimiter("\\.");
		if( s.hasNext() ) {
			lastStr = s.next();
			if( s.hasNext() ) {
				actStr = s.next();
				boolean isNumber = false;
				if( actStr.length() == 2)
				{
					try{
						Integer.parseInt(actStr);
						isNumber=true;
					} catch (Exception e) {
						isNumber=false;
					}
				}
				if( isNumber ) {
					setMachineRecipe(lastStr);
					setMachineRecipeVersion(actStr);
				} else {
					if (!generateRecipeNameSpace){
						setRecipeNamespace(lastStr);
					} 
					setMachineRecipe(actStr); 
					if( s.hasNext() ) {
						actStr = s.next();
						setMachineRecipeVersion(actStr);
					}
				}
			}
			else {
				setMachineRecipe(lastStr);
				setMachineRecipeVersion("01");
			}
		}
	}

	/**
	 * Cuts at the first dot only if it sits at index 2 or later, so "AB.01" gives "AB", while
	 * "A.1" and ".1" are returned whole.
	 */
	public String getPDNoVersion() {
		int begPosVersion = m_PD.indexOf(".");
		if (begPosVersion > 1) {
			return m_PD.substring(0, begPosVersion);
		}
		return m_PD;
	}

	public void createSubList(String module) {
		m_subList = new RecipeCheckList(module);
	}

	public void addSubElement(RecipeCheckElement newElem) {
		 m_subList.addElement(newElem);
	}

	public RecipeCheckList getSubList() {
		return m_subList;
	}
	/**
	 * Without sub-elements this returns the row's own flag; otherwise it is true only if every
	 * sub-element is a batch tool.
	 */
	public boolean allSubsBatchTool() {
		if (m_subList == null || m_subList.size() == 0) {
			return m_batchTool;
		}
		for (RecipeCheckElement subElem : m_subList.getRecipeCheckElements()) {
			if (subElem.isBatchTool()==false) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Without sub-elements this returns the row's own flag; otherwise it is true as soon as one
	 * sub-element is a batch tool.
	 */
	public boolean oneSubBatchTool() {
		if (m_subList == null || m_subList.size() == 0) {
			return m_batchTool;
		}
		for (RecipeCheckElement subElem : m_subList.getRecipeCheckElements()) {
			if (subElem.isBatchTool()) {
				return true;
			}
		}
		return false;
	}

	

	public RecipeCheckElement getCorrespondingElement() {
		return m_correspondingElement;
	}

	public RecipeCheckList getCheckList() {
		return m_CheckList;
	}

	/**
	 * A null or empty list means the logical recipe was not found: only that finding is written
	 * and no machine matching happens. Otherwise matching runs first, because
	 * complainWrongAttachedRecipes relies on the back-references it sets.
	 */
	public void evaluateCheck(RecipeCheckList mesRecipes, String erfSpecId) {
		m_CheckList = mesRecipes;
		
		
		if (!checkExistLogicalRecipe()) {
			initCheckEvaluation();
			if ("TBD".equals(m_logicalRecipe)) {
				addNewCheckEvalLine("[TBD]"+ TBD_RESUBMIT);
			}
			else{
				
				
			// The version is added only when present, for example "Logical Recipe [LR1.03] don't
			// exist".
			addNewCheckEvalLine("Logical Recipe [" + m_logicalRecipe 
					+ (Helper.isStrEmpty(m_logRecipeVersion) ? "" : "." + m_logRecipeVersion) 
					+ "] don't exist");
			}
			return;
		}
		
		checkMachineRecipeAtLogRec(erfSpecId);
		complainWrongAttachedRecipes(m_CheckList);
	}
	
	
	/**
	 * Writes the header even when the map is empty, then one line per parameter of every non-null
	 * entity.
	 */
	public void claimNoParameter() {
		initCheckEvaluation();
	
		for (String entity : recipeParameterMap.keySet()) {
			
			if (entity == null) {
				continue;
			}
			
			List<RecipeParameter> paramList = recipeParameterMap.get(entity);
			
			if (paramList == null || paramList.isEmpty()) {
				continue;
			}
					
			for (RecipeParameter param : paramList) {
				StringBuilder evalLine = new StringBuilder();
				evalLine.append("Parameter '").append(param.getName()).append("' ")
						.append("for tool '").append(entity).append("' does not exist.");
				addNewCheckEvalLine(evalLine.toString());
			}
		}
	}

	public void claimERSRecipeWrong() {
		initCheckEvaluation();
		
		addNewCheckEvalLine(
				"Logical Recipe [" + m_logicalRecipe 
				+ (Helper.isStrEmpty(m_logRecipeVersion) ? "" : "." + m_logRecipeVersion) 
				+ "] contains for " + "toolId=" + getToolId() + "\n MachineRecipe with ERSAuto parameter (ERSRecipeName)");
	}
	
	/**
	 * Ensures the header exists, then adds each finding on a new line indented by two spaces.
	 */
	private void addNewCheckEvalLine(String string2) {
		initCheckEvaluation();
		
		this.m_CheckEvaluation += "\n  "+string2;
	}
	
	/**
	 * Runs only while the evaluation is empty. A normal row gets "\nNr.PD 5  (log.Recipe=LR1.03):"
	 * and a separated row gets "Nr.PD 5.2:", without the leading newline.
	 */
	private void initCheckEvaluation() {
		if (!Helper.isStrEmpty(this.m_CheckEvaluation)) {
			return;
		}
   
		if (!isSeparatedLine()) {
			this.m_CheckEvaluation = "\n";
		}
		
		this.m_CheckEvaluation += "Nr.PD "+this.m_pdNumber;
		
		if (isSeparatedLine()) {
			this.m_CheckEvaluation += "."+this.m_separateNumber;
		} else {
			this.m_CheckEvaluation += "  (log.Recipe="+this.getLogicalRecipeAndVersion()+")";
		}
				
		this.m_CheckEvaluation += ":";
	}
	/**
	 * View-only rows are matched through their sub-elements and skip matching entirely when no
	 * sub-list exists; other rows are matched directly unless they are separated lines.
	 */
	private void checkMachineRecipeAtLogRec(String erfSpecId) {
		if (isViewOnly()) {
			if (m_subList == null){
				return;
			}
			match2ResultList_Sublist();
			// The equipment occurrence check runs only for NONSTANDARD_PROD rows without a machine
			// recipe, or for ENGRECIPESELECT rows.
			if ((isRecipeKindNONSTANDARDPROD() && Helper.isStrEmpty(m_MachineRecipe)) || isRecipeKindENGRECIPESELECT()) {
				checkEqpOccurrance();
			}
		} else {
			if (isRecipeKindERSAUTO()) {
			}
			if (!isSeparatedLine()) {
				match2ResultList(m_CheckList);
			}
		}
	}
	/**
	 * For each own tool, the first sub-element with exactly that tool id is marked matched, with
	 * strength 15, which is all four flags (8+4+2+1); tools without such a sub-element are
	 * reported.
	 */
	private void checkEqpOccurrance() {
		String[] myTools = SrvRecipeSpecService.separateTools(getToolId());
		boolean found = false;
		for (int i = 0; i < myTools.length; i++) {
			found = false;
			for (RecipeCheckElement subElem : m_subList.getRecipeCheckElements()) {
				if (subElem.getToolId().equals(myTools[i])){
                    subElem.setCorrespondingElement(subElem);
					subElem.setMatchStrongness(15);
					found = true;
					break;
				}
			}
			if (!found) {
				addNewCheckEvalLine( "Equipment ["+myTools[i]+"] has no Machine Recipe");
			}
		}
		
	}
	private void setCorrespondingElement(RecipeCheckElement elem) {
		m_correspondingElement = elem;
	}

	/**
	 * Sub-elements receive this row's list as an argument and their own m_CheckList stays unset,
	 * so each counts as done through the back-reference or findings that matching gives it.
	 */
	private void match2ResultList_Sublist() {
		for (RecipeCheckElement subElem : m_subList.getRecipeCheckElements()) {
			subElem.match2ResultList(m_CheckList);
		}
		complainWrongSubElements();
	}

	/**
	 * Adds at most one summary line, however many sub-elements failed.
	 */
	private void complainWrongSubElements() {
		for (RecipeCheckElement subElem : m_subList.getRecipeCheckElements()) {
			if (subElem.isCheckFailed()) {
				addNewCheckEvalLine("RecipeCheck in Sub-Elements failed");
				break;
			}
		}
	}
	/**
	 * Candidates that no row claimed are listed unless their machine recipe equals this row's, or
	 * a sub-element's when a sub-list exists. The HashSet drops identical descriptions, and its
	 * output order is undefined.
	 */
	private void complainWrongAttachedRecipes(RecipeCheckList checkList) {
		HashSet<String> set = new HashSet<String>();
		boolean onlyAddEqp = false;
		for (RecipeCheckElement element : checkList.getRecipeCheckElements()) {
			if (element.getCorrespondingElement() == null) {
				onlyAddEqp = false;
				if (m_subList != null){
					for (RecipeCheckElement ownElem : m_subList.getRecipeCheckElements()) {
						if (ownElem.isSameMachineRecipe(element)){
							onlyAddEqp = true;
							break;
						}
					}
				} else {
					onlyAddEqp = isSameMachineRecipe(element);
				}
				if (!onlyAddEqp){
					set.add("  - "+element.toStringRecipe());
				}
			}
		}
		if (set.size()>0) {
			addNewCheckEvalLine("  Logical Recipe contains other Machine Recipes:");
		}
		for (String string : set) {
			addNewCheckEvalLine(string);
		}
	}
	/**
	 * Looks up the best candidate for each tool and drops those below MATCH_RECIPENAME. A name
	 * match without the equipment bit is reported, and the strongest candidate wins, ties keeping
	 * the earlier one: strength 15 beats 14. With no tools, an empty-tool search is used, its
	 * result is kept only if the name matched, and it gets no back-reference.
	 */
	private void match2ResultList(RecipeCheckList resultList) {
		String[] myTools = SrvRecipeSpecService.separateTools(getToolId());
		boolean atLeastOneEqpNotFound = false;
		RecipeCheckElement resElem = null;
		
		if (myTools.length==0) {
			resElem = resultList.getBestMatchingElement("", getRecipeNamespace(), getMachineRecipe(), getMachineRecipeVersion());
			atLeastOneEqpNotFound = true;
			if (resElem != null && resElem.getMatchStrongness()<MATCH_RECIPENAME) {
				resElem=null;
			}
		}
		for (int i = 0; i < myTools.length; i++) {
			RecipeCheckElement aktElem = resultList.getBestMatchingElement(myTools[i], getRecipeNamespace(), getMachineRecipe(), getMachineRecipeVersion());
			if (aktElem != null) {
				if (aktElem.getMatchStrongness()>=MATCH_RECIPENAME && (aktElem.getMatchStrongness()&MATCH_EQP)==0) {
					addNewCheckEvalLine( "Equipment ["+myTools[i]+"] not in MachineRecipe ["+getMachineRecipe()+"]");
					atLeastOneEqpNotFound=true;
				} else if (aktElem.getMatchStrongness()<MATCH_RECIPENAME) {
					aktElem = null;
					continue;
				}
				if (resElem == null) {
					// A candidate that is later replaced keeps its back-reference to this row.
					aktElem.setCorrespondingElement(this);
					resElem = aktElem;
				} else {
					if (resElem.getMatchStrongness() < aktElem.getMatchStrongness() ) {
						aktElem.setCorrespondingElement(this);
						resElem = aktElem;
					}
				}
			}
		}
		m_correspondingElement = resElem;
		if (m_correspondingElement != null && !atLeastOneEqpNotFound) {
			// Runs only when every tool was found; it rewrites the candidate's requested tools,
			// which determineMatching compares in later searches.
			m_correspondingElement.setRequestedToolId(getToolId());
		}
		buildEvaluationString();
	}
	
	
	/**
	 * Requires matching first, because each checked element's corresponding element is read.
	 */
	public void checkParameter() {
		if (m_subList != null) {
			for (RecipeCheckElement elem : m_subList.getRecipeCheckElements()) {
				checkParameterAtElement(elem);
			}
			complainWrongSubElements();
		} else  {
			checkParameterAtElement(this);
		}
		
	}
	/**
	 * Compares each expected parameter with the same-named one under the same entity on the
	 * corresponding element. Only the first failing aspect is reported (missing, null value,
	 * different value, then the useCurrentValue flag), for example "Parameter 'X' should have
	 * value='1', but has: '2'".
	 */
	private void checkParameterAtElement(RecipeCheckElement elem) {
		RecipeParameter corrParam = null;
		
		for (String entity : elem.recipeParameterMap.keySet()) {
			List<RecipeParameter> paramList = elem.recipeParameterMap.get(entity);
			
			if (paramList == null) {
				continue;
			}
			
			for (RecipeParameter param : paramList) {								
				corrParam = elem.getCorrespondingElement().getRecipeParameter(entity, param.getName());
				
				if (corrParam == null) {
					elem.addNewCheckEvalLine("Parameter '" + param.getName() + "' don't exist.");
					continue;
				} 
				
				if (corrParam.getValue() == null) {
					elem.addNewCheckEvalLine("Parameter '" + param.getName() + "' has no value.");
					continue;
				} 
				
				if (!corrParam.getValue().equals(param.getValue())) {
					elem.addNewCheckEvalLine("Parameter '" + param.getName() + "' should have value='" 
							+ param.getValue() + "', but has: '" + corrParam.getValue() + "'");
					continue;
				}
				
				if (corrParam.isUseCurrentValue() != param.isUseCurrentValue()) {
					elem.addNewCheckEvalLine("Parameter '" + param.getName() + "' should have " 
								+ "UseCurrentValue='" + param.isUseCurrentValue() + "', "
										+ "but has: '" + corrParam.isUseCurrentValue() + "'");
				}
			}
		}
	}

	/**
	 * With no match, one line is written. Otherwise every zero flag bit of the candidate is
	 * reported: strength 10 (8+2) gives the namespace and version lines. The equipment bit is left
	 * to match2ResultList.
	 */
	private void buildEvaluationString() {
		if (m_correspondingElement == null) {
			initCheckEvaluation();
			addNewCheckEvalLine("MachineRecipe not attached to logical Recipe");
			return;
		}
		if ((m_correspondingElement.getMatchStrongness()&MATCH_NAMESPACE) == 0) {
			addNewCheckEvalLine( "Namespace ["+getRecipeNamespace()+"] differs from SM ["+m_correspondingElement.getRecipeNamespace()+"]");
		}
		if ((m_correspondingElement.getMatchStrongness()&MATCH_RECIPENAME) == 0) {
			addNewCheckEvalLine( "M.RecipeName ["+getMachineRecipe()+"] differs from SM ["+m_correspondingElement.getMachineRecipe()+"]");
		}
		if ((m_correspondingElement.getMatchStrongness()&MATCH_VERSION) == 0) {
			addNewCheckEvalLine( "M.RecipeVersion ["+getMachineRecipeVersion()+"] differs from SM ["+m_correspondingElement.getMachineRecipeVersion()+"]");
		}
		
	}

	/**
	 * Uses exact, case-sensitive equality. A candidate holding several newline-joined tools
	 * matches no single tool id. Same tool and name only gives 2+8=10.
	 */
	public int determineMatching(String toolId, String recipeNamespace, String machineRecipe, String machineRecipeVersion) {
		int res = 0;
		if (this.getRequestedToolId().equals(toolId)){
			res |= MATCH_EQP;
		}
		if (this.getRecipeNamespace().equals(recipeNamespace)){
			res |= MATCH_NAMESPACE;
		}
		if (this.getMachineRecipe().equals(machineRecipe)){
			res |= MATCH_RECIPENAME;
		}
		
		if (this.getMachineRecipeVersion().equals(machineRecipeVersion)){
			res |= MATCH_VERSION;
		}
		
		return res;
	}

	private boolean checkExistLogicalRecipe() {
		if (m_CheckList == null || m_CheckList.size() == 0) {
			return false;
		}		
		return true;
	}
	
	/**
	 * A check is done once a list, a back-reference or finding text exists; it is OK when done
	 * with no text and failed when done with text, so a fresh element is neither.
	 */
	public boolean isCheckOk() {
		return isCheckDone() && Helper.isStrEmpty(getCheckEvaluation());
	}
	
	public boolean isCheckFailed() {
		return isCheckDone() && !Helper.isStrEmpty(getCheckEvaluation());
	}
	
	public boolean isCheckDone() {
		return !(m_CheckList==null && m_correspondingElement == null && Helper.isStrEmpty(this.m_CheckEvaluation));
	}
	
	/**
	 * Leaves the sub-list and match strength untouched, so sub-elements keep their own results.
	 */
	public void resetEvaluation() {
		m_correspondingElement = null;
		m_CheckList = null;
		m_CheckEvaluation = "";
	}

	/**
	 * Separation applies to NONSTANDARD_PROD rows with a logical recipe and to ENGRECIPESELECT
	 * rows whose logical recipe is not the TBD placeholder.
	 */
	public boolean isToolGroupSeparationNeeded() {
		return 	(isRecipeKindNONSTANDARDPROD() && ! Helper.isStrEmpty(getLogicalRecipe())) 
				|| (isRecipeKindENGRECIPESELECT() && !"TBD".equals(getLogicalRecipe()));
	}

	/**
	 * Compares name, version and namespace exactly and ignores tools; complainWrongAttachedRecipes
	 * uses it to skip candidates already covered.
	 */
	public boolean isSameMachineRecipe(RecipeCheckElement elem) {
		return  getMachineRecipe().equals(elem.getMachineRecipe())
				&& getMachineRecipeVersion().equals(elem.getMachineRecipeVersion())
				&& getRecipeNamespace().equals(elem.getRecipeNamespace());
	}
	
	/**
	 * True when any entity key exists, even if its list is empty.
	 */
	public boolean hasRecipeParameter() {
		return getRecipeParameterAll() != null && getRecipeParameterAll().size() > 0;
	}

	/**
	 * The message is printed by toString on its own line after "Error: ".
	 */
	public void setError(String message) {
		this.errStr = message;
		
	}
	public String getError(){return errStr;}
}
