/*
 * Declares the operations that clients call on a remote server through Java RMI. They cover
 * lookups of reference data (facilities, routes, lots, tools, recipes, queue times), saving and
 * reading specifications, workflow actions, validation, report updates, setup and cleanup
 * generation, and configuration setters. Every method declares RemoteException or the wider
 * Exception. Unless a type is itself remote, its arguments and results travel as serialized
 * copies. Several groups chain one method's return type into the next one's argument, for example
 * compileSetup, postCompileSetup and generateSetupFiles, the SetupContext and CleanupContext
 * steps, and createRmsPDQueries and executeRmsPDQueries.
 */
package com.jalderia.ems.api;

import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;
import com.jalderia.erfsa.bl.SoftwareVersion;
import com.jalderia.erfsa.bl.approval.SubmitDataException;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationErfFilter;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.brms.BRMSException;
import com.jalderia.erfsa.bl.ct.CTDefParam;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListSVMM_Splits;
import com.jalderia.erfsa.bl.splitting.RecipeRelationLogEqpParList;
import com.jalderia.erfsa.bl.splitting.SplitMergeLot;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.bl.workflow.WFException;
import com.jalderia.erfsa.client.bl.recipe.RecipeCheckList;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.contaminationctrl.ContaminationCtrl;
import com.jalderia.erfsa.client.gui.panelspecedit.masterdata.rework.ReworkDataResult;
import com.jalderia.erfsa.client.gui.util.Notifyable;
import com.jalderia.erfsa.ldap.LDAPException;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.Checklist;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.ErfListFilter;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfSpecTaskShort;
import com.jalderia.erfsa.serializables.ErfSpecWFActionsAllowed;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.LogicalAndEquipmentRecipe;
import com.jalderia.erfsa.serializables.PDMatcher;
import com.jalderia.erfsa.serializables.SerializableOperList;
import com.jalderia.erfsa.serializables.ei.EIRecipeList;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableSpecSystem;
import com.jalderia.erfsa.serializables.mds.LotAtPositionList;
import com.jalderia.erfsa.serializables.mds.QueueTime;
import com.jalderia.erfsa.serializables.mds.RouteOperation;
import com.jalderia.erfsa.serializables.mds.RouteVersionInfo;
import com.jalderia.erfsa.serializables.mds.SerFVPD;
import com.jalderia.erfsa.serializables.notification.NotificationResult;
import com.jalderia.erfsa.serializables.pcrb.PCRBDetails;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.serializables.siview.setup.MainPD;
import com.jalderia.erfsa.serializables.siview.setup.MainPDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.MainPDModule;
import com.jalderia.erfsa.serializables.siview.setup.MainPDOperation;
import com.jalderia.erfsa.serializables.siview.setup.ModulePDOperation;
import com.jalderia.erfsa.serializables.siview.setup.PDAttributes;
import com.jalderia.erfsa.serializables.siview.setup.PDLogicalRecipes;
import com.jalderia.erfsa.serializables.siview.setup.PDUserData;
import com.jalderia.erfsa.serializables.siview.setup.ProductDetails;
import com.jalderia.erfsa.serializables.siview.setup.RecipeParameter;
import com.jalderia.erfsa.serializables.siview.setup.RepairErfResult;
import com.jalderia.erfsa.serializables.siview.setup.RouteOperUserData;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;
import com.jalderia.erfsa.util.VersionedID;
import com.jalderia.fabgui.servletx.audit.RuntimeAuditInterface;
import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecRevState;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Both supertypes are interfaces, so a concrete implementation must supply every method declared
 * here and in RuntimeAuditInterface. Clients hold a stub typed by this interface, and each call
 * crosses the network.
 */
public interface EMServiceInterface extends Remote, RuntimeAuditInterface {

	/**
	 * A result comes back only if the stub reaches the server and marshalling works in both
	 * directions. A returned value therefore shows that the connection is live, whatever its
	 * content.
	 */
	public boolean test(boolean b) throws RemoteException;

	/**
	 * Neither facility method takes an argument, so both results depend only on what the server
	 * holds. The default arrives as one String and the sorted list as a List.
	 */
	public String getFacilityDefault() throws RemoteException;
	public List<String> getFacilityListSorted() throws RemoteException;

	public List<String> getTypeList() throws RemoteException;

	public List<String> getModuleList() throws RemoteException;

	public List<String> getProductList() throws RemoteException;

	/**
	 * Each inner Vector is one row of strings, so callers index twice, as in
	 * getLottypeList().get(0).get(0). The lot type passed to getSubLottypeList is a single String,
	 * not a row.
	 */
	public Vector<Vector<String>> getLottypeList() throws RemoteException;
	public Vector<String> getSubLottypeList(String lottype) throws RemoteException;

	/**
	 * Exception is declared alongside RemoteException, so callers must catch Exception. Naming
	 * RemoteException as well only documents the remote path, since it is a subclass of Exception.
	 */
	public Vector<String> getSublotTypeHierarchy() throws RemoteException, Exception;
	public List<String> getFRLotFamilyIdsForLot(String lotId) throws RemoteException;

	public SerializableOperList getOperationList(String routeName) throws RemoteException;
	public List<String> getCarrierCategoryList() throws RemoteException;
	public List<String> getPhotoLayerList() throws RemoteException;
	public boolean isRouteMigrated(String routeName) throws RemoteException;
	public boolean existRoute(String routeName, String type) throws RemoteException;
	public boolean existPhotoLayer(String photoLayer) throws RemoteException;

	/**
	 * Returns the same SerializableOperList type as getOperationList, so both results can feed the
	 * same consumer. The request adds a direction string and a start and end operation.
	 */
	public SerializableOperList getOperationListWithQTime(String routeName, String direction,
														String startOper, String endOper) throws RemoteException;

	public Vector<String> getRouteList() throws RemoteException;

	public Vector<String> getLotNames() throws RemoteException;

	public Vector<String> getRoutesForSelectedProduct(String productName) throws RemoteException;

	/**
	 * Also declares Exception, unlike most neighbouring lookups, so a caller moving from
	 * getOperationList to this method must widen its catch block.
	 */
	public RouteVersionInfo getRouteVersionsForMainPD(String routeVersion, String mainPd) throws RemoteException, Exception;

	public String getExpIdForLot(String lotName) throws RemoteException;

	/**
	 * All nine filters are Strings in a fixed order: facility, type, module, product, lot type,
	 * sublot type, status, requestor, creator. Swapping any two arguments still compiles.
	 */
	public Vector<ErfSpecShort> getSpecList(String facility, String type, String module, String product,
			String lottype, String sublottype, String status,
			String requestor, String createPerson) throws RemoteException;

	/**
	 * If SerializableErfSpec is not itself remote, the argument reaches the server as a copy.
	 * Anything the server fills in is then visible to the caller only through the returned object,
	 * which callers should keep instead of the one they passed in.
	 */
	public SerializableErfSpec prepareNewErfForSaving(SerializableErfSpec specRequest)
			throws RemoteException;

	/**
	 * RemoteException is the only checked exception declared. Any other checked failure on the
	 * server must therefore reach the caller through the returned ErfError or as an unchecked
	 * exception, so callers need to inspect the result.
	 */
	public ErfError saveErf(SerializableErfSpec specRequest) throws RemoteException;

	public ErfError saveErfBranchType(int parentId, String branchtype) throws RemoteException;

    public SerializableErfSpec getSpec(int specId) throws RemoteException;

	public ErfSpecShort getErfShort(int specId) throws RemoteException;

	/**
	 * The int array lets several ids travel in one remote call, and one boolean comes back for the
	 * whole batch rather than one per id. An empty or null array is marshalled as it is.
	 */
	public boolean deleteErfSpec(int[] specId) throws RemoteException;

	/**
	 * The parameter is typed Object, so the compiler accepts anything. At runtime RMI can marshal
	 * only serializable or remote objects; any other argument fails with a marshalling exception,
	 * a RemoteException subtype, before reaching the server.
	 */
	public int getNewId(Object o) throws RemoteException, Exception;

	public ErfError setLastChangeToNow(int id) throws RemoteException;

	/**
	 * Has the same signature as setSpecTypeErf below and differs only in name, so a mix-up between
	 * the two compiles silently.
	 */
	public boolean setSpecTypeErfDel(int[] specIdTab)  throws RemoteException;

	public boolean setSpecTypeErf(int[] specIdTab)  throws RemoteException;

	/**
	 * put takes a spec and returns an int. get takes an int named erfSpecID and returns a spec,
	 * and remove takes the same kind of int and returns nothing. A spec obtained from get is a
	 * copy, so editing it locally changes nothing on the server.
	 */
	public int putSnapshotErfSpec(SerializableErfSpec erfSpec) throws RemoteException;

	public SerializableErfSpec getSnapshotErfSpec(int erfSpecID) throws RemoteException;

	public void removeSnapshotErfSpec(int erfSpecID) throws RemoteException ;

	/**
	 * The Notifyable argument is marshalled like the others. It can call back into the client only
	 * if the object passed is an exported remote object; otherwise the server works on a copy and
	 * its notifications stay on the server side.
	 */
	public SerLotAttachList attachLotList(String fab, String lottype, String sublot_type, SerializableErfSpec erfSpec,
            SerLotAttachList serLotAttachList, Notifyable notifyable)
			throws RemoteException, Exception;
	public Vector<String> checkPSMList(SerializableErfSpec erfSpec)
			throws RemoteException, Exception;

	/**
	 * Takes an attach list and returns one of the same type, so the caller should continue with
	 * the returned list. The boolean named o is passed through as it stands.
	 */
	public SerLotAttachList
	checkLotList(SerializableErfSpec erfSpec, SerLotAttachList attachList, boolean o)
			throws RemoteException, Exception;

    public Vector<String> getRequestorList() throws RemoteException;
    public String[] rmiaudit() throws RemoteException;
    public String getInfo() throws RemoteException;
    /**
     * These setters take plain Strings and return nothing, so nothing at the interface level
     * checks the value. Each declares only RemoteException.
     */
    public void setDBService(String property) throws RemoteException;
    
	public void setSpectypesTransformLocation(String value) throws RemoteException;
    public void setScriptsLocation(String value) throws RemoteException;
    public String getRelativeReportURL() throws RemoteException;
    public String getSplitSheetURL(int erfId) throws RemoteException;
    public void setRelativeReportURL(String value) throws RemoteException;
    public void setMESMgr(String value) throws RemoteException;
    public void setSpecSysService(String value) throws RemoteException;
	public void setSpecType(String specType) throws RemoteException;

    public SerFVPD getPDData(String pdId) throws RemoteException, Exception;

    /**
     * Declares Exception, while determineModuleForRMS below declares only RemoteException. A
     * caller switching between the two must adjust its catch blocks.
     */
    public SerializableErfSpec determineModule(SerializableErfSpec erfSpec) throws RemoteException, Exception;

	public SerializableErfSpec determineModuleForRMS(SerializableErfSpec erfSpec) throws RemoteException;

	public ErfError saveSpecSpecSystem(SerializableSpecSystem erfSpec)  throws RemoteException;
	public ErfError delSpecSpecSystem(SerializableSpecSystem erfSpec) throws RemoteException;
    /**
     * getSpecSpecSystem looks up by numeric id and getSpec_SpecSystem by name and label. The two
     * names differ only by an underscore, so check which lookup a call site means.
     */
    public SerializableSpecSystem getSpecSpecSystem(int specId) throws RemoteException;
    public SerializableSpecSystem getSpec_SpecSystem(String specName, String specLabel)
            throws RemoteException;
    /**
     * Carries no modifier, but interface methods are implicitly public, so it is as reachable
     * through the stub as the methods marked public.
     */
    List<SerializableSpecSystem> getSpecGetAllHavingPI() throws RemoteException;

    /**
     * Returns nothing, so it can signal a wrong state only by throwing. WFException and
     * LDAPException are the declared checked outcomes besides RemoteException.
     */
    public void checkErfBeeingInRightSRState(SerializableErfSpec erfSpec, WFActionsEnum newState, String userName)
                            throws RemoteException, WFException, LDAPException;

    /**
     * Declares five checked exceptions besides RemoteException, each of which callers must catch
     * or declare. Unless the spec type is remote, the argument is not updated in place across RMI,
     * so the returned spec is the one that reflects the action.
     */
    public SerializableErfSpec wfActionErfSpec(WFActionsEnum action, SerializableErfSpec erfSpec, String comment,
                                               String approverLogin)
            throws RemoteException, WFException, LDAPException, BRMSException, NotificationException, SpecSysException;

	/**
	 * The erf is identified by an int id here rather than by a full spec, and the user name is
	 * passed so the result can differ per user.
	 */
	ErfSpecWFActionsAllowed getAllowedWFActionsForErf(int erfId, String userName)  throws RemoteException, WFException, LDAPException;

    /**
     * Takes thirteen parameters, ten of them Strings in fixed order, so misordered arguments
     * compile without warning. uploadfile is typed Serializable, so any serializable payload
     * compiles. srId is a boxed Integer and can be null, unlike a primitive, and the final flag is
     * a primitive boolean.
     */
    public SerializableSpecSystem saveErfSubSpec(String version, String templateRevision, String routeFacility,
            String specType, String module, String processType, String prodid,
            String cust, String customSpec, Serializable uploadfile,
            String username, Integer srId,boolean save)
					throws RemoteException, SubmitDataException, Exception;

    /**
     * The two-argument form names no format, while the overload below adds formatName. Both return
     * raw bytes that the caller must interpret.
     */
    public byte[] getErfSpecContent(String erfSpecId, String erfSpecRev)
    										throws RemoteException, Exception;
    public byte[] getErfSpecContent(String erfSpecId, String erfSpecRev, String formatName)
    										throws RemoteException, Exception;
	public String viewErfSpec(String specName, String specRev)
										throws RemoteException, Exception;
    public String viewErfSpec(String specName, String specRev, String vimFileHandler)
			throws RemoteException, Exception;
	/**
	 * userMap is a Hashtable, which rejects null keys and values, so it cannot carry null entries.
	 * Its values must be Serializable to cross RMI.
	 */
	public String previewErfSpec(
    		SerializableErfSpec serializableErfSpec,
    		Hashtable<String, Serializable> userMap,
    		String erfSpecRevisionTemplateStr)
     		throws RemoteException, Exception;

    /**
     * The value is fetched remotely, so it reflects what the server reports rather than the
     * client's own File.separator.
     */
    public String getServerFileSeparator()
    		throws RemoteException;


	/**
	 * Declares only Exception, which still meets the RMI rule because RemoteException is a
	 * subclass of it. oldContents goes in and a Serializable comes out, so callers cast the result
	 * to the type they expect.
	 */
	public Serializable loadApplySpec(
			String specName,
			String prod,
			String specType,
			Serializable oldContents
			)
     		throws Exception;

	public String[] getAttachedErfIdForLot(String lotName) throws RemoteException, Exception;

	public void setAPCReceiverURL(String url) throws RemoteException;

	public void submitAPCJob(String job) throws RemoteException;

	public void submitAPCJobFile(String file) throws RemoteException;
	/**
	 * Handles one lot and returns PDListSVMM, while getMMData takes a list of lot names and
	 * returns PDListSVMM_Splits.
	 */
	public PDListSVMM getMMDataForLot(String lotname, String operation) throws RemoteException;


	PDListSVMM_Splits getMMData(String operation, List<String> lotNames)
			throws RemoteException;

	public Map<String, String> getMMDataCarrierCategory(String operation)
			throws RemoteException;
	public List<ValidationResultItem> checkMM4DynamicBranch(String sample, boolean showToolGroups) throws RemoteException;
	/**
	 * completeToolIdsAllSplits and completeToolIds1Split take and return the same types that
	 * getMMData and getMMDataForLot produce. Either result can be passed straight through, and the
	 * caller should keep the returned object.
	 */
	public PDListSVMM_Splits completeToolIdsAllSplits(PDListSVMM_Splits mm) throws RemoteException;
	public PDListSVMM completeToolIds1Split(PDListSVMM mm) throws RemoteException;
	public ProductDetails getProductDetails(String lotid) throws RemoteException;

	public Vector<String> getTool4PDAll(String mainPDName) throws RemoteException;
	public Vector<String> getTool4PD(String mainPDName, String toolGroup)
			throws RemoteException;
	public Vector<String> getToolsAll() throws RemoteException;
	public Vector<String> getToolsNonScheduled() throws RemoteException;

	public boolean isContaminationDataReq(int srId, String mainPDName)
			throws RemoteException;
	public boolean isSpecHasGrandChildBranch(String specName, String specRevision)
			throws RemoteException;
	public void saveSVSetupBranches(String specName, String specRevision, SerializableSiViewSetup siViewSetup)
			throws RemoteException, Exception;
    /**
     * Unlike saveSVSetupBranches, takes only the spec name and no revision.
     */
    public void delSVSetupBranches(String specName) throws RemoteException, Exception;
    public SerializableErfSpec checkErfInternalIDs(SerializableErfSpec serializableErfSpec)
            throws RemoteException, Exception;

	/**
	 * recipeCheckGenerate declares Exception, while recipeCheckExecute below declares only
	 * RemoteException. Both take a RecipeCheckList with a recipe name and return a
	 * RecipeCheckList, so the result of one can be handed to the other.
	 */
	RecipeCheckList recipeCheckGenerate(RecipeCheckList recipeCheckList, String recipeName)
			throws RemoteException, Exception;
	RecipeCheckList recipeCheckExecute(RecipeCheckList recipeCheckList,
			String recipeName) throws RemoteException;
	RecipeCheckList listGenerateRecipeCheck(String logical) throws RemoteException;
	PDListMgr generateLogicalRecipe(PDListMgr pdlistmgr, String jobId)
			throws RemoteException;
	List<String> getLogicalRecipesERS(String[] listeqpid, String recipeName)
			throws RemoteException;
	public boolean existLogicalRecipe(String logrec)throws RemoteException;

	/**
	 * The two overloads differ only by the equipment name. Java picks by argument count, so a call
	 * with a single String always reaches the one-parameter form.
	 */
	boolean existMachineRecipe(String machineRecipe, String eqpName)
			throws RemoteException;
	boolean existMachineRecipe(String machineRecipe) throws RemoteException;

	List<String> getEqpsByMachineRecipe(String machineRecipe) throws RemoteException;
	/**
	 * Overloaded further down with a second String parameter. The fully qualified java.util.Map
	 * here is the same type as the imported Map.
	 */
	public java.util.Map<String, PD> getPerSpecToolsCC4PDs(String mainPDName) throws RemoteException;
    public Vector<String> getPerSpecEqps(String pt, String toolGroup) throws RemoteException;
    /**
     * Takes an array of equipment names and returns a boolean array, both marshalled as copies.
     */
    public boolean[] existEqps(String[] localEqps) throws RemoteException;
    /**
     * The lot list parameter is named RequestLots as it stands. Results come back in an ErfError,
     * with RemoteException the only declared checked exception.
     */
    public ErfError saveRequestedLots(int srId, List<String> RequestLots)
			throws RemoteException;

	public String[] getAttachedLots(String specName)
			throws RemoteException, Exception;

	public void exportErfReport(String specName, String specRev)
			throws RemoteException, Exception;

	public void checkAndExecMigrationTo354(SerializableErfSpec ersSpec)
			throws RemoteException, Exception;

	/**
	 * Besides spec name, revision and creating user, takes an int counter. It is a primitive, so
	 * it cannot be null.
	 */
	public void updateErfReport(String specName, String specRev, String creationUser, int counter)
			throws RemoteException, Exception;

	public void updateAttachedLotsErfReport(String specName, String specRev)
			throws RemoteException, Exception;

	public void updateNextAprovalsErfReport(String specName, String specRev, String lastCreateUser)
			throws RemoteException, Exception;

	public void updateTimestampErfReport(String specName, String specRev)
			throws RemoteException, Exception;

	public List<SerializableSpecSystem> getChangedERFReports()
			throws RemoteException, Exception;

	public List<CTDefParam> loadCTDefParamList()
			throws RemoteException, Exception;

	/**
	 * Takes a spec and a CTParamList and returns a CTParamList. The caller should use the returned
	 * list, since a non-remote argument is only a copy on the server.
	 */
	public CTParamList calculateCycleTimeAdder(SerializableErfSpec serErfSpec, CTParamList ctParamList)
			throws RemoteException, Exception;

	/**
	 * Two ways to request the same kind of update: by an int erf id here, or by spec name and
	 * revision in the next method.
	 */
	public void updateCycleTimeAdderPerErfId(int srId)
			throws RemoteException, Exception;

	public void updateCycleTimeAdderPerSpecId(String specName, String specRevision)
			throws RemoteException, Exception;

	/**
	 * compileSetup turns a spec into a GeneratedSetup. postCompileSetup takes and returns a
	 * GeneratedSetup, and generateSetupFiles turns a GeneratedSetup into a TextDocumentBundle, so
	 * each step's output is the next one's input.
	 */
	public GeneratedSetup compileSetup(
			SerializableErfSpec erfSpec
			)
			throws RemoteException;

	public GeneratedSetup postCompileSetup(
			GeneratedSetup erfSpecSetup)
			throws RemoteException;

	/**
	 * createFiles is a primitive flag passed with the setup. Both values of it still return a
	 * TextDocumentBundle.
	 */
	public TextDocumentBundle generateSetupFiles(
			GeneratedSetup erfCompiledSetup, boolean createFiles)
     		throws RemoteException;

	/**
	 * Parallels the setup chain: this returns a list of LogicalRecipe that
	 * generateRecipeSetupFiles takes along with the same spec and a progError flag.
	 */
	public List<LogicalRecipe> compileRecipeSetup(
			SerializableErfSpec erfSpec)
	        throws RemoteException;

	public TextDocumentBundle generateRecipeSetupFiles(
			SerializableErfSpec erfSpec, List<LogicalRecipe> recipes,
			boolean progError)
     		throws RemoteException;

	public RepairErfResult repairErf(SerializableErfSpec erfSpec) throws RemoteException;

	public Vector<String> getSpecPriorities() throws RemoteException;

	/**
	 * Returns a Hashtable, so the map holds no null keys or values.
	 */
	public Hashtable<String, String> getProcessHoldReasonCodes() throws RemoteException;

	public MainPDAttributes getMainPDAttributes(String mainPd) throws RemoteException;

	public List<PDUserData> getMainPDUserData(String mainPd) throws RemoteException;

	public List<String> getMainPDsForProgramIdPattern(String pattern) throws RemoteException;

	String getModulePDDescription(String operation) throws RemoteException;
	public PDAttributes getPDAttributes(String operation) throws RemoteException;
	public List<PDUserData> getPDUserData(String operation) throws RemoteException;
	/**
	 * Overload choice goes by static type: a List<String> argument reaches this form and a String
	 * the one above. The results differ in shape, a Map of lists here and a single list there.
	 */
	public Map<String, List<PDUserData>> getPDUserData(List<String> operations) throws RemoteException;

	/**
	 * Overloaded below with the ProductDetails first. Calling the method with (null, null) does
	 * not compile: neither overload is more specific, because String is final and cannot be a
	 * ProductDetails.
	 */
	public String getDefaultLogicalRecipeByContext(
			String def_of_operation,
			ProductDetails context
	) throws RemoteException;

	public String getDefaultLogicalRecipeByContext(
			ProductDetails context,
			PDLogicalRecipes logicalRecipeList
			) throws RemoteException;

	/**
	 * getModulePDOperation and getMainPDModule take the same three Strings in the same order, so
	 * one argument triple serves both.
	 */
	public ModulePDOperation getModulePDOperation(String operation, String start_oper, String route_id)
			throws RemoteException;

	public MainPDModule getMainPDModule(String operation, String start_oper, String route_id)
			throws RemoteException;

	public MainPDOperation getMainPDOperation(String operation,
				String operationVersion, String pdVersion, String start_oper)
					throws RemoteException;

	public List<String> getMainRouteOperationUDataVirtualRandomize(String operation)
			throws RemoteException;

	/**
	 * erfSpecID is a String here and in the next method, while many other methods take the spec id
	 * as an int.
	 */
	public Map<String, String> getCarrierCategoryOfToolsSelected(String erfSpecID)
			throws RemoteException;

	public Map<String, String> getCarrierCategoryOfPDSelected(String operation, String erfSpecID)
			throws RemoteException;

	public void updateProcessHolds(SerializableErfSpec erfSpec)
			throws RemoteException;

	public  Map<String, String> getEqpAndRecipeByLogRecipe(String localval)
			throws RemoteException;

	public Vector<String> getEqps4Recipe(String machineRecipe)
			throws RemoteException;

	public String[] getChamber(String machineRecipe)
			throws RemoteException;

	/**
	 * One overload takes name, an int revision, an extended name and the XML text directly; the
	 * other takes only a numeric id. The revision here is an int, where most methods take
	 * revisions as Strings.
	 */
	public void insertErfXml(String specName, int specRev, String specNameExt, String specXml)
			throws RemoteException, Exception;

	public void insertErfXml(int specId) throws RemoteException, Exception;

	/**
	 * LDAPException is listed before RemoteException. Order in a throws clause has no effect on
	 * behaviour.
	 */
	public List<String> getRolesOfUserIds(String role, String filter)
			throws LDAPException, RemoteException;

	public Map<String, Checklist> getModuleChecklists() throws RemoteException;
	public Map<String, Checklist> getModuleChecklists(List<String> modules) throws RemoteException;

	public List<String> getAllowedRecipeParameters(String eqpName) throws RemoteException;

	public EIRecipeList listRecipes(String EqpNo) throws RemoteException, Exception;

	public RecipeRelationLogEqpParList getERSAutoRecipes(String erfId, String setupId) throws RemoteException, Exception;

	public RecipeRelationLogEqpParList getERSAutoRecipes(String erfId) throws RemoteException, Exception;

    /**
     * IllegalArgumentException is unchecked, so listing it documents the failure without forcing
     * callers to catch it. Under RMI an unchecked exception thrown on the server is rethrown at
     * the client as the same type.
     */
    public List<String> filterEQPsERSAuto(List<String> iNewList) throws RemoteException, IllegalArgumentException;

	public boolean hasRecipeERSParams(List<String> iNewList, List<String> iEQPsList)
			throws RemoteException;

	/**
	 * Declares only Exception, so callers must catch Exception even for a remote failure.
	 */
	public String getLotScriptParamPPCD(String lotName)
			throws Exception;

	public String getSubLotTypeForLot(String lotName)
			throws Exception;

	public Vector<String> getLotAttachOfRoles(Vector<String> roles)
			throws RemoteException;

	/**
	 * Identifies the erf by a String number and a String revision and returns a primitive int
	 * count.
	 */
	public int getAttachedLotCount(String erfNumber, String erfRevision)
			throws RemoteException, Exception;

	public Vector<String> getRoutesByType(String type) throws RemoteException;

	public LotAtPositionList getLotInfoAtBranch(String operatoS, List<String> alllots)
			throws RemoteException, Exception;

	/**
	 * Each validation method returns a list of ValidationResultItem and declares only
	 * RemoteException, so findings come back as items to inspect rather than as checked
	 * exceptions.
	 */
	List<ValidationResultItem> validateErfSpecOnSubmit(SerializableErfSpec erfSpec)
			throws RemoteException;

	List<ValidationResultItem> validateErfSpecOnApprove(SerializableErfSpec erfSpec,
			String userName) throws RemoteException;

	/**
	 * Has the same parameter list as validateErfSpecOnLotAttachGeneral below. Only the method name
	 * chooses between them, so a swapped call still compiles.
	 */
	List<ValidationResultItem> validateErfSpecOnLotAttachForLots(
			SerializableErfSpec erfSpec, SerLotAttachList attachList)
			throws RemoteException;

	List<ValidationResultItem> validateErfSpecOnLotAttachGeneral(
			SerializableErfSpec erfSpec, SerLotAttachList attachList)
			throws RemoteException;

	List<ValidationResultItem> validateErfSpecOnForTermination(
			SerializableErfSpec erfSpec) throws RemoteException;

	/**
	 * Returns the same RecipeRelationLogEqpParList type as getERSAutoRecipes, so both results can
	 * be handled by the same code.
	 */
	public RecipeRelationLogEqpParList getRecipeParameterList(String localval)
			throws RemoteException;

	public Map<String, List<String>> getSublotTypes()
			throws RemoteException;

 	public List<QueueTime> getAllQueueTimes(String recipeName)
			throws RemoteException;

	/**
	 * Overloaded below with a main PD id and a ProductDetails. Four Strings in this order select
	 * this form.
	 */
	public List<QueueTime> getQueueTimesByContext(String route_id,
			String operation_id, String curoper, String startoper)
					throws RemoteException;

	public List<QueueTime> getQueueTimesByContext(String mainPdId, ProductDetails pd)
			throws RemoteException;
	
	public void writeWarningToServerLog(String message, String location, String prettyPrinted)
			throws RemoteException;

	/**
	 * createRmsPDQueries builds a list of RmsPDQuery from PDs and experiment data.
	 * executeRmsPDQueries takes such a list and returns one RmsPDQueryResult list.
	 */
	public List<RmsPDQuery> createRmsPDQueries(
			List<PD> pds, RmsExperimentData experiment)
			throws RemoteException;
	
	public List<RmsPDQueryResult> executeRmsPDQueries(List<RmsPDQuery> queries)
			throws RemoteException;

	public boolean isPcrbInterlockEnabled()
			throws RemoteException;

	public List<RouteOperation> findRouteOperationsByPDID(String operation)
			throws RemoteException;

	public Map<String, List<RouteOperUserData>> getRouteOperUserData(String mainPdId, List<String> operations)
			throws RemoteException;

	public Map<String, ContaminationCtrl> getContaminationControlUserData(String operation)
			throws RemoteException;

	public void flushCaches()
			throws RemoteException;

	public int getApprovalHistoryCancelCount(String mainSpecId)
			throws RemoteException, Exception;

	SubmitSpecRev getSubmitSpecRev(String specName, String specRevision) throws RemoteException, Exception;

	/**
	 * Returns a map keyed by String. performAutoTermination takes a filter and returns nothing, so
	 * any outcome must be observed some other way.
	 */
	public Map<String, AutoTerminationExpiration> getAutoTerminationExpirationMap() throws RemoteException;
	public void performAutoTermination(AutoTerminationErfFilter filter) throws RemoteException;

	/**
	 * The four setup steps each take and return a SetupContext, so each step continues from the
	 * previous step's returned context rather than from the caller's copy.
	 */
	public SetupContext autoSetupSMCompile(SetupContext context)
			throws RemoteException;

	public SetupContext autoSetupSMValidate(SetupContext context)
			throws RemoteException;

	/**
	 * phases is a Set, so a phase listed twice counts once, and its order depends on the Set
	 * implementation the caller passes.
	 */
	public SetupContext autoSetupSMExecute(
			SetupContext          context,	  
			Set<SetupContext.SetupExecutionPhase> phases)
			throws RemoteException;

	public SetupContext autoSetupSMVerify(
			SetupContext          context, 
			Set<SetupContext.SetupExecutionPhase> phases)
			throws RemoteException;

	/**
	 * The cleanup steps follow the same pattern with CleanupContext. They are compile, validate,
	 * execute and recover, and none of them takes a phase set.
	 */
	public CleanupContext autoCleanupSMCompile(CleanupContext context)
			throws RemoteException;

	public CleanupContext autoCleanupSMValidate(CleanupContext context)
			throws RemoteException;

	public CleanupContext autoCleanupSMExecute(CleanupContext context)
			throws RemoteException;

	public CleanupContext autoCleanupSMRecover(CleanupContext context)
			throws RemoteException; 

	public LogicalRecipe getLogicalRecipe(String recipeName)
			throws RemoteException;

	public SoftwareVersion getSoftwareVersionOfSpec(String specName,
			String specRevision) throws RemoteException;

	/**
	 * Takes an extra parameter map beyond the arguments of getPrefillPhotoLayers, which shares the
	 * SplitMergeLot, fab and product arguments.
	 */
	public List<String> getPrefillCarrierCategory(SplitMergeLot obj, String fab, String erfSpecProd,
			Map<String, String> params)
			throws RemoteException;

	/**
	 * The one-argument overload declares only RemoteException. The three-argument form adds a row
	 * limit and a full-info flag and also declares Exception.
	 */
	public List<ErfSpecShort> getERFList(ErfListFilter filter)
			throws RemoteException;

	public List<ErfSpecShort> getERFList(ErfListFilter iFilter, int iMaxRows, boolean iFullInfo)
			throws RemoteException, Exception;

	public List<ErfSpecShort> getERFRevs(String iSpecName, boolean iFullInfo)
			throws RemoteException, Exception;

	public List<ErfSpecTaskShort> getERFTaskList(ErfTaskListFilter iFilter, int iMaxRows, boolean iFullInfo)
			throws RemoteException, Exception;

	public void setEHCacheConfig(String iString) throws RemoteException;

	public List<SpecRevState> getSpecRevStates() throws RemoteException, Exception;
	public VecSpecApprovalHistory getSpecApprovalHistory(String iSpecName, String iSpecRev, boolean iConsiderOwnership)
			throws RemoteException, Exception;
	/**
	 * No modifier, so implicitly public. The name says it either adds or gets a SpecUser from one
	 * login name, and it declares SpecSysException.
	 */
	SpecUser addOrGetSpecUser(String iLoginName)
			throws RemoteException, SpecSysException;
    /**
     * Claim, release and complete all take a user id and a long task id and return a String. Only
     * completeHumanTask also carries a map of results.
     */
    public String claimHumanTask(String iUserID, long iTaskID) throws RemoteException;
    public String releaseHumanTask(String iUserID, long iTaskID) throws RemoteException;
    public String completeHumanTask(String iUserID, long iTaskID, Map<String, String> iResults)
            throws RemoteException;
    public HumanTaskListResult getErfTaskListByErf(String iErf, String iWorkgroup, boolean iClaim)
            throws RemoteException, Exception;
    public String getLDAPGroupPrefix() throws RemoteException;
	public List<Map<String, String>> getLDAPGroupMember(String group, String[] attributes,
			String baseDn)
			throws RemoteException, LDAPException;
	public Map<String, List<Object>> getLDAPUserAttributes(String user,
			String[] attributes)
			throws RemoteException, LDAPException;
	public void setLDAPMgrConfig(Map<String, String> config)
			throws RemoteException, LDAPException;
	/**
	 * WF and BRMS configuration each have a setter and a getter, while LDAP and notification
	 * configuration have setters only, so those settings cannot be read back through this
	 * interface.
	 */
	public void setWFMgrConfig(Map<String, String> config) throws RemoteException;
	public Map<String, String> getWFMgrConfig() throws RemoteException;
	public void setBRMSMgrConfig(Map<String, String> config) throws RemoteException;
	public Map<String, String> getBRMSMgrConfig() throws RemoteException;
	public void setNotificationMgrConfig(Map<String, String> config) throws RemoteException;
    /**
     * Declares only Exception. The erf is named by a String id and a String revision.
     */
    public String addErfComment(String userId, String iComment, String iErfName, String iErfRev) throws Exception;
    /**
     * The Class<T> token carries the expected type across the call, since T itself is erased at
     * runtime.
     */
    public <T> T getUserSetting(Class<T> iinplyClass, String iUserId, String iKey)
            throws RemoteException;
    /**
     * T is erased, so any value compiles, but it must be serializable when the call is made or
     * marshalling fails.
     */
    public <T> void saveUserSetting(String iUserId, String iKey, T iVal) throws RemoteException;
    public void deleteUserSetting(String iUserId, String iKey) throws RemoteException;
    /**
     * Returns plain revision Strings for one id, while getERFRevs returns ErfSpecShort entries and
     * takes a full-info flag.
     */
    public List<String> getERFRevisions(String iERFId) throws RemoteException;
	public Map<String, String> getPhotoLayer(String idKey) throws RemoteException;
	public boolean isPhotoLayerInReticleSet(String photolayer,
			String reticleSetname) throws RemoteException;
	public List<String> getPrefillPhotoLayers(SplitMergeLot obj, String fab,
			String erfSpecProd) throws RemoteException;
	public boolean isReticleRequired(String idKey)
			throws RemoteException;
    /**
     * Process ids and instance ids here are primitive longs, while the erf id in
     * getBRMSProcessInstanceList is a String.
     */
    public DefinitionList getBRMSProcessDefinitions() throws RemoteException, Exception;
    public DefinitionInstanceList getBRMSProcessInstanceList(String iErfId) throws RemoteException, Exception;
    public void deleteBRMSProcess(long iProcId) throws RemoteException, Exception;
    public String getBRMSProcessInstanceDataset(long iInstanceId) throws RemoteException, Exception;
    public HumanTaskListResult getHumanTaskList(long iProcessId, boolean iMine) throws RemoteException, Exception;
    /**
     * The overload is chosen by the first argument: a long reaches the process-id form and a
     * String this user form. A null literal can only mean this one, since a long cannot be null.
     */
    public HumanTaskListResult getHumanTaskList(String user, boolean iMine)throws RemoteException, Exception;
    public NotificationResult performNotificationAction(NotificationMgr.NotificationAction iAction,
            Map<String, String> iParams) throws RemoteException;
	public List<PCRBDetails> getPCRBList(String pdId, String facility)
			throws RemoteException;
	public Map<String, PD> getPerSpecToolsCC4PDs(String pdId, String part) throws RemoteException;
	/**
	 * setupParams values are typed Object, so each must be serializable at call time. The
	 * validated setup comes back as a GeneratedSetup.
	 */
	public GeneratedSetup validateSetup(Map<String, Object> setupParams, GeneratedSetup generatedSetup)
			throws RemoteException;
	/**
	 * PDMatcher is the map key, so lookups in a returned hash-based map depend on its equals and
	 * hashCode after deserialization.
	 */
	public Map<PDMatcher, ReworkDataResult> getPORReworkData(String routeTo)
			throws RemoteException;
	public Map<PDMatcher, ReworkDataResult> getPrefillRework(String route_to)
			throws RemoteException;
	public Set<VersionedID> getStandardProcessingPDs() throws RemoteException, Exception;
	public List<RecipeParameter> getLithoRecipeParameters() throws RemoteException;

	/**
	 * Takes a list of reticle ids and returns a list of Strings. The returned list need not match
	 * the input list in length.
	 */
	public List<String> existReticleIDs(List<String> retID)
			throws RemoteException;

	public boolean existReticleInReticleSet(String localRetId,
			String idKey, String localFab) throws RemoteException;

	public List<ValidationResultItem> validateSVSetup(SerializableErfSpec erfSpec, List<String> listOfSetupLots)
			throws RemoteException;

	List<PDUserData> getProdGrpUserDataForProduct(String product)
			throws RemoteException;

    String getProdGrpUdataValueForProductAndUdataName(String prod, String udata)
			throws RemoteException;
    
    LogicalAndEquipmentRecipe getDefaultRecipe(String eqpId, String pdId)
    		throws RemoteException;
    
    /**
     * Takes an include string and an exclude string and returns MainPD entries.
     */
    public List<MainPD> getMainPDIDs(String pIncludeString, String pExcludeString)
            throws RemoteException;
    
	/**
	 * The new status is a primitive int. The method returns a SpecApprovalHistory after taking one
	 * as its last argument.
	 */
	SpecApprovalHistory updateSpecState(String iSpecName, String iSpecRevision,
                             int inewStatus, SpecApprovalHistory iSrah)
			throws RemoteException, Exception;
}
