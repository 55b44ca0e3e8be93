/*
 * Drives the SiView M-UX facade through MuxSmProxy to open sessions and to import, attach, detach,
 * release, recover and delete objects for ERF setups. createMuxService builds the MuxService from
 * which every other public method reads its proxy, its acting user and its dependency-injection
 * flag. Each write workflow starts with a batch-release-request check and then runs a fixed order
 * of proxy transactions (check-out, edit, save, consistency check, check-in, release), passing
 * results to MuxResult checks. Main-route edits change the checked-out BrMainObjectInfo_struct in
 * memory before it is saved. Imports turn export objects into BrClassObjectInfo_struct entries,
 * stamp setup properties and a change notice on them, save them in one transaction, and sort the
 * outcome into per-state identifier lists.
 */
package com.jalderia.erfsa.bl.mux;

import com.jalderia.ems.mux.Mux;
import com.jalderia.ems.mux.MuxConfiguration;
import com.jalderia.ems.mux.MuxConsistencyCheckException;
import com.jalderia.ems.mux.MuxOI;
import com.jalderia.ems.mux.MuxResult;
import com.jalderia.ems.mux.MuxSmProxy;
import com.jalderia.ems.mux.impl.MuxHelper;
import com.jalderia.ems.mux.struct.MuxAllMainObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxAllObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxLogonResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoForMainObjectConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult;
import com.jalderia.ems.mux.struct.MuxSaveObjectForImportResult;
import com.jalderia.erfsa.EFSAConstants2;
import com.jalderia.erfsa.bl.autosetup.SetupContext.SetupImportState;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.ExportMainPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportModulePD;
import com.jalderia.erfsa.serializables.siview.setup.ExportObject;
import com.jalderia.erfsa.serializables.siview.setup.ExportPD;
import com.jalderia.erfsa.serializables.siview.setup.ExportSubProcess;
import com.jalderia.erfsa.serializables.siview.setup.LogicalRecipe;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.erfsa.util.SetupConstants;
import com.jalderia.erfsa.util.VersionedID;
import com.jalderia.erfsa.util.sort.DirectedGraph;
import com.jalderia.erfsa.util.sort.TopologicalSort;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrAllRelatedReleaseReportInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrBatchReleaseRequestedObjectInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrChangeNoticeInfo__110;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectId_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrDocumentEntityInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrFieldSearchCriterias_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrGISReleaseLogMainDIResultInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrLogicalRecipeInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrModuleProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPOSData__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrProcessDefinitionInfo__140;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrPropertyInfo__090;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrRelatedMainProcessDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSearchCriteria_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSubFlowData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All members are static. The only non-final static is the logger reference, so calls share
 * nothing except the MuxService passed in.
 */
public final class MuxUtils {

	private static Logger logger = LoggerFactory.getLogger(MuxUtils.class);
	
	/**
	 * Used twice: as the result cap of the change-notice search and as the upper bound of the
	 * candidate loop in generateChangeNoticeId.
	 */
	private static final int MAX_RESULTS_CHANGE_NOTICE = 10000;
	
	/**
	 * Longest change-notice identifier generateChangeNoticeId may return. Once a specId-N
	 * candidate grows past this length, generation stops with an exception.
	 */
	private static final int MAX_LENGTH_CHANGE_NOTICE_IDENTIFER = 12;
	
	/**
	 * Private so the class cannot be instantiated.
	 */
	private MuxUtils() {
	}

	/**
	 * Uses the configured default SM user as the session user. Only its user ID is read by the
	 * overload below; the empty second constructor argument is not used in that flow.
	 */
	public static MuxService createMuxService(MuxConfiguration muxConfiguration) {
		SessionUser sessionUser = new SessionUser(muxConfiguration.getSmDefaultUser(), "");
		return createMuxService(muxConfiguration, sessionUser);
	}
	
	/**
	 * Probes the facade, logs on as admin, and resolves the BrUserInfo_struct of the session user.
	 * The admin's own info is used when the IDs match; otherwise the user is found by an admin-run
	 * search and the admin is logged off. The proxy, resolved user and DI flag are packed into a
	 * new MuxService. Lookup failures throw IllegalArgumentException; an unreachable facade throws
	 * IllegalStateException.
	 */
	public static MuxService createMuxService(MuxConfiguration muxConfiguration, SessionUser sessionUser) {
		
		MuxSmProxy muxSiViewProxy = MuxSmProxy.Instance.create(muxConfiguration);
		
		// test if the M-UX facade is reachable...
		try {
			// A cheap reachability probe before logon. Any failure is logged and rethrown as
			// IllegalStateException whose message carries the original exception text; the
			// original exception is not chained as the cause.
			muxSiViewProxy.txTouchMe();
		} catch (Exception e) {
			logger.error("Error reaching M-UX facade", e);
			throw new IllegalStateException("Cannot reach M-UX facade: " + e);
		}
		
		// context mapping
		String fabGuiUserId = sessionUser.getUserId();
		
		BrUserInfo_struct adminUserInfo = null;
		BrUserInfo_struct fabguiUserInfo = null;

		// login as admin to retrieve the fabgui user information from SiView
		MuxLogonResult logonResult = muxSiViewProxy.txLogon(muxConfiguration.getSmAdminUser(), muxConfiguration.getSmAdminPassword());
		// The admin logon is needed in both branches: its user info either becomes the session
		// user or authorises the user search below.
		adminUserInfo = logonResult.getUserInfo();
		
		// When the admin is the session user, no search and no logoff happen, and the admin logon
		// stays in use for the returned service.
		if (adminUserInfo.getIdentifier().equals(fabGuiUserId)) {
			// the admin user equals the fabgui user ...
			fabguiUserInfo = adminUserInfo;
		} else {
			// impersonate the fabgui user
			logger.info("M-UX impersonating: " + fabGuiUserId);
			
			// search for the user in SiView based on the identifier/id
			BrSearchCriteria_struct searchCriteria = Mux.searchCriteria(new BrFieldSearchCriterias_struct[] {
					Mux.fieldSearchCriteria("BR_FIELD_ENTITY_IDENTIFIER", new String[] { fabGuiUserId }) });
			// SC01 objects are searched by exact entity identifier under the admin's user info.
			// The result must hold exactly one entry: zero matches and more than one match each
			// throw IllegalArgumentException.
			MuxAllObjectInfoResult userObjectInfo = muxSiViewProxy.txGetAllObjectInfo("SC01", searchCriteria, adminUserInfo);
			
			// check user search result
			if (userObjectInfo.getObjectInfoSequence().isEmpty()) throw new IllegalArgumentException("User not found in SiView SM: " + fabGuiUserId);
			if (userObjectInfo.getObjectInfoSequence().size() > 1) throw new IllegalArgumentException("Too many users found in SiView SM: " + fabGuiUserId);
			
			// Mux.get converts the single search hit into user info, and its identifier is
			// compared again. A mismatch throws instead of producing a service that acts as a
			// different user.
			fabguiUserInfo = Mux.get(BrUserInfo_struct.class, userObjectInfo.getObjectInfoSequence().get(0));
			if (!fabGuiUserId.equals(fabguiUserInfo.getIdentifier())) {
				throw new IllegalArgumentException("User ID mismatch: " + fabGuiUserId);
			}
			
			// logoff the admin user ...
			muxSiViewProxy.txLogoff(adminUserInfo);
		}

		// create mux session service
		MuxService result = new MuxService();
		// The returned service carries the proxy, the resolved user, and the DI flag that later
		// workflows test before running their DI checks.
		result.setMuxSmProxy(muxSiViewProxy);
		result.setMuxSmUser(fabguiUserInfo);
		result.setDependencyInjectionEnabled(muxConfiguration.isDependencyInjectionEnabled());
		return result;
	}
	
	/**
	 * Sorts a list of branches based on other dependent branches.
	 */
	public static List<ObjectIdentifier_struct> sortDependentBranches(MuxService muxService, List<ObjectIdentifier_struct> branches, 
							String subprocessPrefix) {
		// Nodes are the given branches plus each subprocess main PD whose identifier starts with
		// subprocessPrefix. Each edge runs from a branch to such a subprocess, so TopologicalSort
		// orders every branch relative to the prefixed subprocesses it references.
		DirectedGraph<ObjectIdentifier_struct> graph = new DirectedGraph<>();

		// read current main route information
		List<BrMainObjectInfo_struct> objectList = muxService.getMuxSmProxy()
				.txGetObjectInfoForMainObject("PC03", branches, muxService.getMuxSmUser());
		// All branches are read as PC03 main objects in one call. A branch with no operations, or
		// operations without subprocesses, still becomes a node with no edges, so it takes part in
		// the sort.
		for (BrMainObjectInfo_struct object : objectList) {
			graph.addNode(object.getObjectId());

			BrMainProcessDefinitionInfo__140 mainProcessDefinitionInfo = object.getClassInfo();
			BrPOSData__140[] mainProcessOperations = mainProcessDefinitionInfo.getMainProcessOperations();

			if (ArrayUtils.isEmpty(mainProcessOperations)) {
				continue;
			}

			for (BrPOSData__140 posData : mainProcessOperations) {
				BrSubFlowData_struct[] subProcessDefinitions = posData.getSubProcessDefinitions();

				if (ArrayUtils.isEmpty(subProcessDefinitions)) {
					continue;
				}

				for (BrSubFlowData_struct subprocess : subProcessDefinitions) {
					// Only prefix matches create nodes and edges. For example, with prefix e, a
					// subprocess eA attached to branch eB adds edge eB -> eA, while a subprocess
					// without the prefix adds nothing.
					if (subprocess.getMainProcessDefinition().getIdentifier().startsWith(subprocessPrefix)) {
						graph.addNode(subprocess.getMainProcessDefinition());
						graph.addEdge(object.getObjectId(), subprocess.getMainProcessDefinition());
					}
				}
			}
		}

		// The graph also holds nodes added only as subprocesses. The order of each connected pair
		// follows the convention of TopologicalSort.sort.
		List<ObjectIdentifier_struct> sortedIdentifier = TopologicalSort.sort(graph);
		return sortedIdentifier;
	}

	/**
	 * Deletes an ERF object from the site. 
	 * This method accepts a class ID. The IDs must start with prefix "e" to avoid messing around with existing production objects.
	 */
	public static void deleteErfObjects(MuxService muxService, String classId, List<ObjectIdentifier_struct> objectIdentifiers) {
		
		// context mapping
		for (ObjectIdentifier_struct objectIdentifier : objectIdentifiers) {
			// Every identifier is validated before any transaction runs. A single identifier not
			// starting with e aborts the whole batch with nothing sent to the facade.
			if (!objectIdentifier.getIdentifier().startsWith("e"))
				throw new IllegalArgumentException("The object is not ERF related: " + objectIdentifier);
		}
		
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList(classId, objectIdentifiers);
		// Batch-release check without state check. MuxResult.checkBatchReleaseRequestedObjects
		// decides whether pending release requests block the delete.
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);

		// tx production consistency check before delete
		boolean quickCheck = false;
		// A full production delete consistency check (quickCheck false) must pass before the
		// check-out, which is the first step here that changes object state.
		List<BrObjectConsistencyCheckResult_struct> deleteProductionConsistencyCheck = muxSiViewProxy
				.txDeleteProductionConsistencyCheck(objectIdentifiers, quickCheck, muxUser);
		MuxResult.checkObjectConsistencyCheckResultList(deleteProductionConsistencyCheck);

		// tx delete check out
		List<BrObjectInfo_struct> deleteCheckOutResult = muxSiViewProxy.txDeleteCheckOut(objectIdentifiers, muxUser);
		// A count mismatch after the delete check-out is only logged at debug level. The delete
		// still proceeds with the original identifier list.
		if (deleteCheckOutResult.size() != objectIdentifiers.size()) {
			logger.debug("TxDeleteCheckOut returned inexpected count of objects");
		}

		// tx delete production
		muxSiViewProxy.txDeleteProduction(objectIdentifiers, muxUser);
	}
	
	/**
	 * Varargs form. Arrays.asList wraps the array, so the list-based guard and all transactions
	 * see the same identifiers in the same order.
	 */
	public static void deleteErfObjects(MuxService muxService, String classId, ObjectIdentifier_struct... identifiers) {
		deleteErfObjects(muxService, classId, Arrays.asList(identifiers));
	}
	
	/**
	 * Deletes an ERF object from the site. 
	 * This method accepts a class ID. The IDs must start with prefix "e" to avoid messing around with existing build objects.
	 */
	public static void deleteErfObjectsFromBuild(MuxService muxService, String classId,
			List<ObjectIdentifier_struct> objectIdentifiers) {

		// context mapping
		for (ObjectIdentifier_struct objectIdentifier : objectIdentifiers) {
			// Same e-prefix guard and step order as deleteErfObjects, but the consistency check
			// and the final delete target the build side instead of production.
			if (!objectIdentifier.getIdentifier().startsWith("e"))
				throw new IllegalArgumentException("The object is not ERF related: " + objectIdentifier);
		}

		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList(classId, objectIdentifiers);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);

		// tx build consistency check before delete
		boolean quickCheck = false;
		// The build delete consistency check runs in full mode and must pass before the check-out
		// and the build delete.
		List<BrObjectConsistencyCheckResult_struct> deleteBuildConsistencyCheck = muxSiViewProxy
				.txDeleteBuildConsistencyCheck(objectIdentifiers, quickCheck, muxUser);
		MuxResult.checkObjectConsistencyCheckResultList(deleteBuildConsistencyCheck);

		// tx delete checkout
		List<BrObjectInfo_struct> deleteCheckOutResult = muxSiViewProxy.txDeleteCheckOut(objectIdentifiers, muxUser);
		// As in the production variant, a count mismatch is only logged and does not stop
		// txDeleteBuild.
		if (deleteCheckOutResult.size() != objectIdentifiers.size()) {
			logger.debug("TxDeleteCheckOut returned inexpected count of objects");
		}

		// tx delete build
		muxSiViewProxy.txDeleteBuild(objectIdentifiers, muxUser);
	}
	
	/**
	 * Varargs form of the build delete. The identifiers are wrapped unchanged.
	 */
	public static void deleteErfObjectsFromBuild(MuxService muxService, String classId, ObjectIdentifier_struct... identifiers) {
		deleteErfObjectsFromBuild(muxService, classId, Arrays.asList(identifiers));
	}
	
	/**
	 * Detaches ERF branches from a main route.
	 */
	public static void detachErfFromMainPD(MuxService muxService, ObjectIdentifier_struct objectIdentifier, 
			List<String> erfMainPDs) {
		
		// context mapping
		if (erfMainPDs.isEmpty()) {
			// An empty list returns before any transaction, so no check-out is opened and nothing
			// is released.
			return;
		}
		
		for (String erfMainPDID : erfMainPDs) {
			// Each branch ID must start with e. This is checked before the main PD is touched, so
			// a bad ID leaves the site unchanged.
			if (!erfMainPDID.startsWith("e")) {
				throw new IllegalArgumentException("The subprocess is not an ERF branch: " + erfMainPDID);
			}
		}

		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		List<ObjectIdentifier_struct> objectIdentifierList = Arrays.asList(objectIdentifier);
		// The main PD is handled under class PC03 here. The same class-object list is reused for
		// both batch-release checks and for the release report.
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList("PC03", objectIdentifierList);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);

		// tx edit checkout for main object
		boolean noReturn = false;
		// The main object is checked out for editing. Null, empty or multiple results abort before
		// any edit, because the code below works on exactly one object.
		List<BrMainObjectInfo_struct> mainObjectInfoList = muxSiViewProxy.txEditCheckOutForMainObject(objectIdentifierList,
				noReturn, muxUser);
		if (mainObjectInfoList == null || mainObjectInfoList.isEmpty() || mainObjectInfoList.size() > 1) {
			throw new IllegalStateException("The checkout of " + objectIdentifier.getIdentifier() + " failed unexpectedly");
		}
		
		// read current main route information
		logger.info("detachFromMainRoute: " + Mux.toString(objectIdentifier));
		// This element is the same object held in mainObjectInfoList, so the in-place removal
		// below is what txSaveObjectForMainObject receives.
		BrMainObjectInfo_struct productionMainPD = mainObjectInfoList.get(0);
		
		// remove the subroutes
		removeSubprocesses(productionMainPD, erfMainPDs);
		
		// tx save object for main object (for editing main route)
		noReturn = false;
		// Saves the edited main route. The list is replaced by the save result, which must again
		// hold exactly one entry.
		mainObjectInfoList = muxSiViewProxy.txSaveObjectForMainObject("PC03", 
				mainObjectInfoList, noReturn, muxUser);
		if (mainObjectInfoList == null || mainObjectInfoList.isEmpty() || mainObjectInfoList.size() > 1) {
			throw new IllegalStateException("Saving " + objectIdentifier.getIdentifier() + " failed");
		}
		
		// tx maindi check consistency info (Enables MES user to check the main DI related consistency information)
		if (muxService.isDependencyInjectionEnabled()) {
			// Only with DI enabled: main-DI consistency for edit completion is checked before the
			// check-in.
			List<BrGISReleaseLogMainDIResultInfo> gisReleaseLogMainDIResultList = muxSiViewProxy
					.txMainDICheckConsistencyInfoForEditComp("PC03", objectIdentifierList, muxUser);
			MuxResult.checkMainDIResultsList(gisReleaseLogMainDIResultList);
		}
		
		// tx edit complete and check in for main object (for editing main route)
		noReturn = false;
		// Edit complete and check-in. Any consistency failure in the returned sequence is raised
		// by MuxResult, which stops the workflow before release.
		MuxObjectInfoForMainObjectConsistencyCheckResult consistencyCheckResult = muxSiViewProxy
				.txEditCompleteAndCheckInForMainObject(objectIdentifierList, noReturn, muxUser);
		MuxResult.checkObjectConsistencyCheckResultList(consistencyCheckResult.getConsistencyCheckSequence());

		// tx check batch release requested object information
		withStateCheckFlag = false;
		// The batch-release check is repeated after the check-in, just before the release steps,
		// with the same PC03 class-object list.
		batchReleaseRequestedObjects = muxSiViewProxy.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag,
				muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);

		// tx equipment DI check for release objects
		// tx main DI check for release objects
		// tx pd DI check for release objects
		// tx maindi check consistency info for release (Enables MES user to check the main DI related consistency information)
		if (muxService.isDependencyInjectionEnabled()) {
			// The three DI release checks run in a fixed order. Their return values are not
			// inspected here; only the main-DI consistency list is checked.
			muxSiViewProxy.txEqpDICheckForReleaseObjects("PC03", objectIdentifierList, muxUser);
			muxSiViewProxy.txMainDICheckForReleaseObjects("PC03", objectIdentifierList, muxUser);
			muxSiViewProxy.txPDICheckForReleaseObjects("PC03", objectIdentifierList, muxUser);
			List<BrGISReleaseLogMainDIResultInfo> gisReleaseLogMainDIResultList = muxSiViewProxy
					.txMainDICheckConsistencyInfoForRelease("PC03", objectIdentifierList, muxUser);
			MuxResult.checkMainDIResultsList(gisReleaseLogMainDIResultList);
		}

		// tx make check for release
		muxSiViewProxy.txMakeCheckForRelease(objectIdentifierList, muxUser);

		// tx get all related release report information without change notice
		// tx release objects without change notice
		boolean withObsoleteFlag = false;
		// Related object IDs from the report go straight into the release. The related main-PD
		// lists stay empty for this main-PD release.
		BrAllRelatedReleaseReportInfo_struct releaseReport = muxSiViewProxy
				.txGetAllRelatedReleaseReportWithoutChangeNotice(classObjectIdList, withObsoleteFlag, muxUser);
		List<ObjectIdentifier_struct> relatedObjectIds = Arrays.asList(releaseReport.getRelatedObjectIds());
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions = Collections.emptyList();
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors = Collections.emptyList();
		
		logger.info("detachFromMainRoute release " + objectIdentifier);
		// The release runs without a change notice, and its consistency sequence is checked last;
		// a failure surfaces as the MuxResult exception.
		MuxObjectInfoConsistencyCheckResult objectInfoConsistencyCheckResult = muxSiViewProxy.txReleaseObjectsWithoutChangeNotice(
				objectIdentifierList, relatedObjectIds, relatedMainProcessDefinitions, relatedMainProcessDefinitionMirrors, muxUser);
		MuxResult.checkObjectConsistencyCheckResultList(objectInfoConsistencyCheckResult.getConsistencyCheckSequence());
	}
	
	/**
	 * Cancels any edit operations against the main PD and re-checks-out the main PD again.
	 */
	public static List<BrMainObjectInfo_struct> recoverMainPDs(MuxService muxService, 
			List<ObjectIdentifier_struct> objectIdentifiers) {
		// The proxy and acting user come from the service built by createMuxService.
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();
		
		// tx check batch release requested object information
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList("PC03", objectIdentifiers);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		// The batch-release check must pass before the combined recovery transaction.
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);
		
		// tx rollback and edit checkout and check in for main object
		boolean noReturn = false;
		// A single combined transaction covers rollback, edit check-out and check-in for all given
		// PC03 objects. Its result list is returned unchanged.
		List<BrMainObjectInfo_struct> mainObjectInfoList = muxSiViewProxy.
				txRollbackAndEditCheckOutAndCheckInForMainObject(objectIdentifiers, noReturn, muxUser);
		return mainObjectInfoList;
	}
	
	/**
	 * Varargs form of recoverMainPDs.
	 */
	public static List<BrMainObjectInfo_struct> recoverMainPDs(MuxService muxService, ObjectIdentifier_struct... objectIdentifiers) {
		return recoverMainPDs(muxService, Arrays.asList(objectIdentifiers));
	}
	
	/**
	 * Cancels any edit operations against the ERF objects, if applicable, and re-checks-out the objects again.
	 */
	public static List<BrObjectInfo_struct> recoverErfObjects(MuxService muxService, String classId, 
			List<ObjectIdentifier_struct> objectIdentifiers) { 
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();
		
		// tx check batch release requested object information
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList(classId, objectIdentifiers);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		// Batch-release check for the given class, as in the other workflows.
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);
		
		// edit checkout, rollback and check in
		List<BrObjectInfo_struct> objectInfoList = muxSiViewProxy.txEditCheckOut(objectIdentifiers, muxUser);
		objectInfoList = muxSiViewProxy.txRollback(objectIdentifiers, muxUser);
		objectInfoList = muxSiViewProxy.txCheckIn(objectIdentifiers, muxUser);
		
		return objectInfoList;
	}
	
	public static List<BrObjectInfo_struct> recoverErfObjects(MuxService muxService, String classId, 
			ObjectIdentifier_struct... objectIdentifiers) {
		// Varargs form of recoverErfObjects.
		return recoverErfObjects(muxService, classId, Arrays.asList(objectIdentifiers));
	}

	/**
	 * Converts mixed export objects, saves them in one import transaction, and returns per-state
	 * identifiers together with any consistency failure, instead of throwing that failure.
	 */
	public static <T extends ExportObject> MuxImportResult importErfObjects(MuxService muxService, 
			List<T> exportObjects, ObjectIdentifier_struct changeNoticeOI) {
		
		// Null or empty input yields an empty result without contacting the facade.
		if (exportObjects == null || exportObjects.isEmpty()) {
			return new MuxImportResult.Builder().build();
		}
		
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// convert the ERF objects for import
		List<BrClassObjectInfo_struct> classObjectInfos = new ArrayList<BrClassObjectInfo_struct>();

		// The first matching instanceof branch picks the converter and class ID. Any other
		// ExportObject subtype throws before the save, so a mixed list is saved whole or not at
		// all.
		for (ExportObject exportObject : exportObjects) {
			BrClassObjectInfo_struct importObject;
			
			if (exportObject instanceof LogicalRecipe) {
				importObject = getLogicalRecipeForImport(muxService, (LogicalRecipe) exportObject);
			} else if (exportObject instanceof ExportPD) {
				importObject = getProcessDefinitionForImport(muxService, (ExportPD) exportObject);
			} else if (exportObject instanceof ExportModulePD) {
				importObject = getModulePDForImport(muxService, (ExportModulePD) exportObject);
			} else if (exportObject instanceof ExportMainPD) {
				// Main PDs imported through this method get an empty module-PD set.
				// importErfMainObjects is the variant that passes module PD identifiers.
				Set<ObjectIdentifier_struct> modulePDOIs = Collections.emptySet();
				importObject = getMainPDForImport(muxService, (ExportMainPD) exportObject, modulePDOIs);
			} else {
				throw new IllegalArgumentException("Unsupported type: " + exportObject.getClass().getName());
			}
			classObjectInfos.add(importObject);
		}
		
		// assign change notice ...
		for (BrClassObjectInfo_struct classObjectInfo : classObjectInfos) {
			// Non-PC03 entries carry no main-object info, so each side gets the change notice only
			// when it is present.
			if (classObjectInfo.getObjectInfo() != null) {
				classObjectInfo.getObjectInfo().getPropertyInfo().setChangeNotice(changeNoticeOI);
			}
			if (classObjectInfo.getMainObjectInfo() != null) {
				classObjectInfo.getMainObjectInfo().getPropertyInfo().setChangeNotice(changeNoticeOI);
			}
		}
		
		// The JSON dumps are built only when debug logging is enabled.
		if (logger.isDebugEnabled()) {
			for (BrClassObjectInfo_struct classObjectInfo : classObjectInfos) {
				logger.debug("Importing {}", MuxHelper.toJSONString(classObjectInfo));
			}
		}

		// save everything in one TX
		MuxSaveObjectForImportResult importResult = muxSiViewProxy
				.txSaveObjectForImport(classObjectInfos, muxUser);
		
		// States are extracted before the consistency check so that they are available even when
		// that check fails.
		Map<SetupImportState, List<ObjectIdentifier_struct>> importMap = extractSetupImportState(importResult);
		
		// no exception will be thrown here, so that we can process the object import states...
		MuxConsistencyCheckException consistencyException = null;
		
		try {
			// A consistency failure is captured instead of thrown, so the caller receives both the
			// import map and the exception.
			MuxResult.checkClassObjectConsistencyCheckResultList(importResult.getClassObjectConsistencyCheckResultSequence());
		} catch (MuxConsistencyCheckException e) {
			consistencyException = e;
		}
		
		// With no failure, the consistency exception stays null in the built result.
		MuxImportResult result = new MuxImportResult.Builder()
				.importMap(importMap)
				.consistencyCheckException(consistencyException)
				.build();
		return result;
	}
	
	/**
	 * Import limited to main PDs. The given module PD identifiers are passed to each main-PD
	 * conversion.
	 */
	public static <T extends ExportObject> MuxImportResult importErfMainObjects(MuxService muxService, 
			List<T> exportObjects, Collection<ObjectIdentifier_struct> modulePDOIs, ObjectIdentifier_struct changeNoticeOI) {
		
		if (exportObjects == null || exportObjects.isEmpty()) {
			return new MuxImportResult.Builder().build();
		}
		
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// convert the ERF objects for import
		List<BrClassObjectInfo_struct> classObjectInfos = new ArrayList<BrClassObjectInfo_struct>();

		// Any element other than ExportMainPD throws before the save transaction.
		for (ExportObject exportObject : exportObjects) {
			if (exportObject instanceof ExportMainPD) {
				BrClassObjectInfo_struct importObject = getMainPDForImport(muxService, (ExportMainPD) exportObject, modulePDOIs);
				classObjectInfos.add(importObject);
			} else {
				throw new IllegalArgumentException("Unsupported type: " + exportObject.getClass().getName());
			}
		}
		
		// assign change notice ...
		for (BrClassObjectInfo_struct classObjectInfo : classObjectInfos) {
			// Both sides are stamped without null checks, because getOrCreateClassObjectInfo sets
			// both objectInfo and mainObjectInfo for PC03.
			classObjectInfo.getObjectInfo().getPropertyInfo().setChangeNotice(changeNoticeOI);
			classObjectInfo.getMainObjectInfo().getPropertyInfo().setChangeNotice(changeNoticeOI);
		}

		// save everything in one TX
		MuxSaveObjectForImportResult importResult = muxSiViewProxy
				.txSaveObjectForImport(classObjectInfos, muxUser);
		
		// The state map is built before the consistency check, as in importErfObjects.
		Map<SetupImportState, List<ObjectIdentifier_struct>> importMap = extractSetupImportState(importResult);
		
		// no exception will be thrown here, so that we can process the object import states...
		MuxConsistencyCheckException consistencyException = null;
		
		try {
			// The failure is captured so that the import states can still be returned.
			MuxResult.checkClassObjectConsistencyCheckResultList(importResult.getClassObjectConsistencyCheckResultSequence());
		} catch (MuxConsistencyCheckException e) {
			consistencyException = e;
		}
		
		MuxImportResult result = new MuxImportResult.Builder()
				.importMap(importMap)
				.consistencyCheckException(consistencyException)
				.build();
		return result;
	}
	
	/**
	 * Removes the subprocesses from a main PD BrMainObjectInfo_struct object.
	 */
	public static void removeSubprocesses(BrMainObjectInfo_struct mainPD, List<String> subroutes) {
		// Edits the struct in place and sends nothing to the facade. Callers save the changed main
		// PD themselves.
		BrPOSData__140[] mainProcessOperations = mainPD.getClassInfo().getMainProcessOperations();

		// A main PD without operations has nothing to remove.
		if (ArrayUtils.isEmpty(mainProcessOperations)) {
			return;
		}

		for (BrPOSData__140 posData : mainProcessOperations) {
			BrSubFlowData_struct[] subProcessDefinitions = posData.getSubProcessDefinitions();

			if (ArrayUtils.isEmpty(subProcessDefinitions)) {
				continue;
			}

			// The array is copied into an ArrayList because Arrays.asList is fixed-size and would
			// reject the iterator remove below.
			List<BrSubFlowData_struct> subProcessDefinitionList = new ArrayList<>(Arrays.asList(subProcessDefinitions));
			Iterator<BrSubFlowData_struct> i = subProcessDefinitionList.iterator();
			while (i.hasNext()) {
				BrSubFlowData_struct subFlowData = i.next();
				String subProcessMainPDID = subFlowData.getMainProcessDefinition().getIdentifier();
				// Matching is by exact identifier. For example, subroutes [e1] removes subprocess
				// e1 but keeps e10.
				if (subroutes.contains(subProcessMainPDID)) {
					logger.info("removeSubprocess: " + String.format("%s:%s:%s:%s", 
							posData.getOperationNumber(), 
							posData.getProcessDefinition().getIdentifier(),
							subProcessMainPDID,
							subFlowData.getJoiningOperationNumber()));
					// Removing through the iterator avoids ConcurrentModificationException during
					// the loop.
					i.remove();
				}
			}
			// The array is written back for each operation that had subprocesses, even when
			// nothing matched.
			posData.setSubProcessDefinitions(subProcessDefinitionList.toArray(new BrSubFlowData_struct[subProcessDefinitionList.size()]));
		}
	}
	
	/**
	 * Generates a new change notice ID for the given specification ID.
	 */
	public static String generateChangeNoticeId(MuxService muxService, String specId) {
		MuxSmProxy proxy = muxService.getMuxSmProxy();
		// Searches CN objects whose change-notice number matches specId-*, up to
		// MAX_RESULTS_CHANGE_NOTICE hits. Their identifiers form the taken set.
		BrSearchCriteria_struct searchCriteria = Mux.searchCriteria(MAX_RESULTS_CHANGE_NOTICE, new BrFieldSearchCriterias_struct[] {
				Mux.fieldSearchCriteria("BR_FIELD_CHANGENOTICE_CHANGENOTICENUMBER", new String[] { specId + "-*" }) });
		List<ObjectIdentifier_struct> cnOIDs = proxy.txGetObjectIds("CN", searchCriteria, muxService.getMuxSmUser());
		Set<String> takenIds = new HashSet<>();
		for (ObjectIdentifier_struct oid : cnOIDs) {
			takenIds.add(oid.getIdentifier());
		}
		// Returns the lowest free suffix. For example, if ABC-1 and ABC-2 are taken, the result is
		// ABC-3.
		for (int i = 1; i <= MAX_RESULTS_CHANGE_NOTICE; i++) {
			String newId = String.format("%s-%d", specId, i);
			// Lengths grow with i, so the first oversize candidate ends the search. A 10-character
			// specId allows suffixes 1 to 9 (length 12); the 10th candidate (length 13) throws. An
			// 11-character specId throws at once.
			if (newId.length() > MAX_LENGTH_CHANGE_NOTICE_IDENTIFER) {
				throw new IllegalStateException("Cannot generate a new change notice id for " + specId);
			}
			if (!takenIds.contains(newId)) {
				return newId;
			}
		}
		// Reached only when all candidates up to MAX_RESULTS_CHANGE_NOTICE are taken and still fit
		// the length limit.
		throw new IllegalStateException("Cannot generate a new change notice id for " + specId);
	}
	
	/**
	 * Creates and saves a new change notice.
	 */
	public static ObjectIdentifier_struct createAndSaveChangeNotice(MuxService muxService, String changeNoticeId, 
			SerializableErfSpec erfSpec) {
		BrChangeNoticeInfo__110 changeNoticeInfo = new BrChangeNoticeInfo__110();
		changeNoticeInfo.setIdentifier(changeNoticeId);
		
		// The reference documents are the formatted spec ID, the ERF name and the ERF summary, in
		// that order. The description combines the first two as ERF <spec> (<name>).
		String[] referenceDocs = { erfSpec.getSpecSystem().getSpecIdFormatted(), erfSpec.getGeneral().getErfName(), 
				erfSpec.getGeneral().getErfSummary() };
		changeNoticeInfo.setReferenceDocs(referenceDocs);
		changeNoticeInfo.setDescription(String.format("ERF %s (%s)", erfSpec.getSpecSystem().getSpecIdFormatted(), 
				erfSpec.getGeneral().getErfName()));

		// Built as a new object via MuxOI.forNew with empty property and document info. The
		// change-notice data is wrapped as class info.
		BrObjectInfo_struct objectInfo = new BrObjectInfo_struct(
				MuxOI.forNew(changeNoticeId), 
				new BrPropertyInfo__090(), 
				new BrDocumentEntityInfo_struct(), 
				Mux.wrap(changeNoticeInfo));
		
		// Setup permissions, groups, owner and last comment are applied before the save, as for
		// imported objects.
		applyCommonProperties(objectInfo.getPropertyInfo());
		
		List<BrObjectInfo_struct> saveObjectResult = muxService.getMuxSmProxy()
				.txSaveObject("CN", Arrays.asList(objectInfo), muxService.getMuxSmUser());
		// Returns the identifier of the first saved entry. An empty save result makes get(0) throw
		// IndexOutOfBoundsException.
		ObjectIdentifier_struct changeNoticeOI = saveObjectResult.get(0).getObjectId();
		return changeNoticeOI;
	}
	
	/**
	 * Checks out the given objects and immediately completes and checks them in, which runs the
	 * consistency check for their current state.
	 */
	public static void editCompleteObjects(MuxService muxService, String classId, List<ObjectIdentifier_struct> objectIds) {
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();
		List<BrObjectInfo_struct> checkOutResult = muxService.getMuxSmProxy().txEditCheckOut(objectIds, muxUser);
		// Unlike the delete workflows, a count mismatch after check-out throws here, before the
		// check-in.
		if (checkOutResult.size() != objectIds.size()) {
			throw new IllegalStateException("TxEditCheckOut failed, incorrect count of objects returned");
		}
		
		MuxObjectInfoConsistencyCheckResult checkInResult = muxService.getMuxSmProxy().txEditCompleteAndCheckIn(classId, objectIds, muxUser);
		List<BrObjectConsistencyCheckResult_struct> consistencyCheckSequence = checkInResult.getConsistencyCheckSequence();
		// Consistency failures are raised by MuxResult.
		MuxResult.checkObjectConsistencyCheckResultList(consistencyCheckSequence);
	}
	
	/**
	 * Main-object counterpart of editCompleteObjects. Both transactions pass noReturn false.
	 */
	public static void editCompleteMainObjects(MuxService muxService, List<ObjectIdentifier_struct> objectIds) {
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();
		List<BrMainObjectInfo_struct> checkOutResult = muxService.getMuxSmProxy().txEditCheckOutForMainObject(objectIds, false, muxUser);
		// A check-out count different from the input count aborts before the check-in.
		if (checkOutResult.size() != objectIds.size()) {
			throw new IllegalStateException("TxEditCheckOutForMainObject failed, incorrect count of objects returned");
		}
		
		MuxObjectInfoForMainObjectConsistencyCheckResult checkInResult = muxService.getMuxSmProxy().txEditCompleteAndCheckInForMainObject(objectIds, false, muxUser);
		List<BrObjectConsistencyCheckResult_struct> consistencyCheckSequence = checkInResult.getConsistencyCheckSequence();
		MuxResult.checkObjectConsistencyCheckResultList(consistencyCheckSequence);
	}
	
	/**
	 * Releases a change notice in the site.
	 */
	public static void releaseChangeNotice(MuxService muxService, ObjectIdentifier_struct changeNoticeOI) { 

		// context mapping
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		List<ObjectIdentifier_struct> changeNoticeOIList = Arrays.asList(changeNoticeOI);
		// The change notice is handled under class CN for the batch check, the DI checks and the
		// release report.
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList("CN", changeNoticeOIList);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);
		
		// Only with DI enabled. The three DI release checks are not inspected; the main-DI
		// consistency list is checked.
		if (muxService.isDependencyInjectionEnabled()) {
			// tx equipment DI check for release objects
			// tx main DI check for release objects
			// tx pd DI check for release objects
			// tx maindi check consistency info for release (Enables MES user to check the main DI related consistency information)
			muxSiViewProxy.txEqpDICheckForReleaseObjects("CN", changeNoticeOIList, muxUser);
			muxSiViewProxy.txMainDICheckForReleaseObjects("CN", changeNoticeOIList, muxUser);
			muxSiViewProxy.txPDICheckForReleaseObjects("CN", changeNoticeOIList, muxUser);
			List<BrGISReleaseLogMainDIResultInfo> gisReleaseLogMainDIResultList = muxSiViewProxy
					.txMainDICheckConsistencyInfoForRelease("CN", changeNoticeOIList, muxUser);
			MuxResult.checkMainDIResultsList(gisReleaseLogMainDIResultList);
		}

		// tx make check for release
		muxSiViewProxy.txMakeCheckForRelease(changeNoticeOIList, muxUser);

		// tx get all related release report information with change notice
		boolean withObsoleteFlag = false;
		// The report is requested with change notice, and its related object IDs are released
		// together with the notice.
		BrAllRelatedReleaseReportInfo_struct releaseReport = muxSiViewProxy
				.txGetAllRelatedReleaseReportWithChangeNotice(classObjectIdList, withObsoleteFlag, muxUser);
		List<ObjectIdentifier_struct> relatedObjectIds = Arrays.asList(releaseReport.getRelatedObjectIds());
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions = Collections.emptyList();
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors = Collections.emptyList();

		// tx release objects with change notice
		logger.info("ChangeNotice release " + Mux.toString(changeNoticeOI));
		withObsoleteFlag = false;
		// Releases with change notice. The related main-PD lists stay empty here.
		MuxObjectInfoConsistencyCheckResult objectInfoConsistencyCheckResult = muxSiViewProxy.txReleaseObjectsWithChangeNotice(
				changeNoticeOIList, relatedObjectIds, relatedMainProcessDefinitions, relatedMainProcessDefinitionMirrors,
				withObsoleteFlag, muxUser);
		MuxResult.checkObjectConsistencyCheckResultList(objectInfoConsistencyCheckResult.getConsistencyCheckSequence());
	}
	
	/**
	 * Releases a list of objects in the site. 
	 * This method accepts a class ID.
	 */
	public static void releaseObjects(MuxService muxService, String classId, List<ObjectIdentifier_struct> objectIdentiferList) { 

		// context mapping
		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList(classId, objectIdentiferList);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);
		
		// DI checks run only when the service has dependency injection enabled.
		if (muxService.isDependencyInjectionEnabled()) {
			// tx equipment DI check for release objects
			// tx main DI check for release objects
			// tx pd DI check for release objects
			// tx maindi check consistency info for release (Enables MES user to check the main DI related consistency information)
			muxSiViewProxy.txEqpDICheckForReleaseObjects(classId, objectIdentiferList, muxUser);
			muxSiViewProxy.txMainDICheckForReleaseObjects(classId, objectIdentiferList, muxUser);
			muxSiViewProxy.txPDICheckForReleaseObjects(classId, objectIdentiferList, muxUser);
			// Only PC03 gets the main-DI consistency check. Other classes stop after the three DI
			// release checks.
			if ("PC03".equals(classId)) {
				List<BrGISReleaseLogMainDIResultInfo> mainDICheckConsistencyInfoForRelease = muxSiViewProxy
					.txMainDICheckConsistencyInfoForRelease(classId, objectIdentiferList, muxUser);
				MuxResult.checkMainDIResultsList(mainDICheckConsistencyInfoForRelease);
			}
		}

		// tx make check for release
		muxSiViewProxy.txMakeCheckForRelease(objectIdentiferList, muxUser);

		// tx get all related release report information without change notice
		// tx release objects without change notice
		boolean withObsoleteFlag = false;
		// Related object IDs for the release come from this report, requested without change
		// notice.
		BrAllRelatedReleaseReportInfo_struct releaseReport = muxSiViewProxy
				.txGetAllRelatedReleaseReportWithoutChangeNotice(classObjectIdList, withObsoleteFlag, muxUser);
		List<ObjectIdentifier_struct> relatedObjectIds = Arrays.asList(releaseReport.getRelatedObjectIds());
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions = Collections.emptyList();
		List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors = Collections.emptyList();
		
		logger.info("Object release " + Mux.toString(objectIdentiferList));
		
		// tx get related main process definition ids by module process definitions
		if ("PC02".equals(classId)) {
			withObsoleteFlag = false;
			MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult relatedMainProcessDefinitionIdsByModuleProcessDefinitions = muxSiViewProxy
					.txGetRelatedMainProcessDefinitionIdsByModuleProcessDefinitions(objectIdentiferList, withObsoleteFlag, muxUser);
			relatedMainProcessDefinitions = relatedMainProcessDefinitionIdsByModuleProcessDefinitions.getRelatedMainProcessDefinitions();
			relatedMainProcessDefinitionMirrors = relatedMainProcessDefinitionIdsByModuleProcessDefinitions.getRelatedMainProcessDefinitionMirrors();
		}

		// tx release objects without change notice
		MuxObjectInfoConsistencyCheckResult objectInfoConsistencyCheckResult = muxSiViewProxy.txReleaseObjectsWithoutChangeNotice(
				objectIdentiferList, relatedObjectIds, relatedMainProcessDefinitions, relatedMainProcessDefinitionMirrors, muxUser);
		// Consistency failures from the release surface through MuxResult.
		MuxResult.checkObjectConsistencyCheckResultList(objectInfoConsistencyCheckResult.getConsistencyCheckSequence());
	}

	/**
	 * Attaches an ERF branch to the main route.
	 */
	public static ObjectIdentifier_struct reattachErfToMainPD(MuxService muxService, String mainPDID, 
			String erfPrefix, Map<String, List<ExportSubProcess>> subprocessesByOpeNo) {
		
		// context mapping
		if (StringUtils.isBlank(mainPDID)) {
			// A blank main PD ID is rejected before any transaction.
			throw new IllegalArgumentException("The MainPDID must not be null");
		}
		
		// An empty prefix would match every subprocess, so it is rejected; the prefix must also
		// start with e.
		if (StringUtils.isEmpty(erfPrefix)) {
			throw new IllegalArgumentException("The erfPrefix must not be null");
		} 
		
		if (!erfPrefix.startsWith("e")) {
			throw new IllegalArgumentException("The erfPrefix is incorrect: " + erfPrefix);
		}

		MuxSmProxy muxSiViewProxy = muxService.getMuxSmProxy();
		BrUserInfo_struct muxUser = muxService.getMuxSmUser();

		// tx check batch release requested object information
		ObjectIdentifier_struct objectIdentifier = MuxOI.forMainPD(mainPDID);
		List<ObjectIdentifier_struct> objectIdentifierList = Arrays.asList(objectIdentifier);
		List<BrClassObjectId_struct> classObjectIdList = Mux.toClassObjectIdList("PC03", objectIdentifierList);
		boolean withStateCheckFlag = false;
		List<BrBatchReleaseRequestedObjectInfo> batchReleaseRequestedObjects = muxSiViewProxy
				.txCheckBatchReleaseRequestedObjects(classObjectIdList, withStateCheckFlag, muxUser);
		MuxResult.checkBatchReleaseRequestedObjects(batchReleaseRequestedObjects);

		// tx edit checkout for main object
		boolean noReturn = false;
		// The main PD is checked out for editing. Exactly one result is required before it is
		// edited.
		List<BrMainObjectInfo_struct> mainObjectInfoList = muxSiViewProxy.txEditCheckOutForMainObject(objectIdentifierList,
				noReturn, muxUser);
		if (mainObjectInfoList == null || mainObjectInfoList.isEmpty() || mainObjectInfoList.size() > 1) {
			throw new IllegalStateException("The checkout of " + objectIdentifier.getIdentifier() + " failed unexpectedly");
		}
		
		// read current main route information
		BrMainObjectInfo_struct productionMainPD = mainObjectInfoList.get(0);
		
		// the checkout keeps the old change notice reference, clean it also at this point
		productionMainPD.getPropertyInfo().setChangeNotice(new ObjectIdentifier_struct());
		
		// remove existing ERF subroutes
		List<String> subroutesToRemove = getErfSubprocesses(productionMainPD, erfPrefix);
		// Every subprocess whose ID starts with erfPrefix is removed first, so the attach step
		// replaces the ERF branches instead of adding copies. For example, prefix e12 removes
		// e12A, e12B and also e123X.
		logger.info("detachFromMainRoute {}: {}", mainPDID, subroutesToRemove);
		removeSubprocesses(productionMainPD, subroutesToRemove);
		
		// attach the given subprocesses
		logger.info("reattachToMainRoute {}: {}", mainPDID, subprocessesByOpeNo);
		// The new subprocesses are appended per operation number on the same in-memory struct that
		// is saved below.
		attachSubprocesses(productionMainPD, subprocessesByOpeNo);
		if (logger.isDebugEnabled()) {
			logger.debug("Attaching subprocesses {}", MuxHelper.toJSONString(productionMainPD));
		}
		
		// tx save object for main object (for editing main route)
		noReturn = false;
		// The save result must hold exactly one entry. No edit complete, check-in or release
		// happens in this method.
		mainObjectInfoList = muxSiViewProxy.txSaveObjectForMainObject("PC03", 
				mainObjectInfoList, noReturn, muxUser);
		if (mainObjectInfoList == null || mainObjectInfoList.isEmpty() || mainObjectInfoList.size() > 1) {
			throw new IllegalStateException("Saving " + objectIdentifier.getIdentifier() + " failed");
		}
		
		// leave main PD checked-out...
		
		// return the main PD identifier
		return objectIdentifier;
	}
	
	/**
	 * Adds sub flows to the in-place main PD. Keys are operation numbers and values are the
	 * subprocesses to add at that operation.
	 */
	private static void attachSubprocesses(BrMainObjectInfo_struct mainPD, Map<String, List<ExportSubProcess>> subprocessesByOpeNo) {
		BrPOSData__140[] mainProcessOperations = mainPD.getClassInfo().getMainProcessOperations();

		// An empty map changes nothing.
		if (subprocessesByOpeNo.isEmpty()) {
			return;
		}

		if (ArrayUtils.isEmpty(mainProcessOperations)) {
			return;
		}

		for (BrPOSData__140 posData : mainProcessOperations) {
			BrSubFlowData_struct[] subProcessDefinitions = posData.getSubProcessDefinitions();
			String operationNumber = posData.getOperationNumber();
			
			// Operations without a map entry stay untouched. Map keys that match no operation
			// number are ignored without error.
			List<ExportSubProcess> subprocesses = subprocessesByOpeNo.get(operationNumber);
			if (subprocesses != null) {
				// A null subprocess array starts an empty list, so operations without branches can
				// receive new ones.
				List<BrSubFlowData_struct> subProcessDefinitionList = subProcessDefinitions == null ? 
					new ArrayList<BrSubFlowData_struct>() : new ArrayList<>(Arrays.asList(subProcessDefinitions));
				// New entries are appended after the existing ones, in list order. Each points to
				// the export's main PD ID and rejoins at its join operation number.
				for (ExportSubProcess exportSubProcess : subprocesses) {
					BrSubFlowData_struct subProcessDefinition = new BrSubFlowData_struct(MuxOI.forMainPD(
							exportSubProcess.getMainPDID().getIdentifier()), exportSubProcess.getJoinOpeNo());
					subProcessDefinitionList.add(subProcessDefinition);
				}
				posData.setSubProcessDefinitions(subProcessDefinitionList.toArray(new BrSubFlowData_struct[subProcessDefinitionList.size()]));
			}
		}
	}
	
	/**
	 * Collects the IDs of subprocesses starting with erfPrefix across all operations. An ID
	 * attached at two operations appears twice, which removeSubprocesses' contains test handles
	 * without harm.
	 */
	private static List<String> getErfSubprocesses(BrMainObjectInfo_struct mainPD, String erfPrefix) {
		List<String> result = new ArrayList<>();
		BrPOSData__140[] mainProcessOperations = mainPD.getClassInfo().getMainProcessOperations();

		if (ArrayUtils.isEmpty(mainProcessOperations)) {
			return result;
		}

		for (BrPOSData__140 posData : mainProcessOperations) {
			BrSubFlowData_struct[] subProcessDefinitions = posData.getSubProcessDefinitions();

			if (ArrayUtils.isEmpty(subProcessDefinitions)) {
				continue;
			}

			for (BrSubFlowData_struct subFlowData : subProcessDefinitions) {
				String subProcessMainPDID = subFlowData.getMainProcessDefinition().getIdentifier();
				// This is a plain prefix test, so any subprocess sharing the leading characters of
				// erfPrefix is included.
				if (subProcessMainPDID.startsWith(erfPrefix)) {
					result.add(subProcessMainPDID);
				}
			}
		}
		return result;
	}
	
	/*
	 * Gets a BrClassObjectInfo_struct object for logical recipe import by searching for it in the site (or creating a new one)
	 */
	private static BrClassObjectInfo_struct getLogicalRecipeForImport(MuxService muxService, LogicalRecipe logicalRecipe) {
		// Converts the recipe, then finds or creates the EQ10 object and sets the wrapped recipe
		// as its class info.
		BrLogicalRecipeInfo__140 logicalRecipeInfo = MuxConversionHelper.convert(logicalRecipe);
		
		BrClassObjectInfo_struct result = getOrCreateClassObjectInfo(muxService, logicalRecipe.getId(), "EQ10");
		result.getObjectInfo().setClassInfo(Mux.wrap(logicalRecipeInfo));
		return result;
	}

	/*
	 * Gets a BrClassObjectInfo_struct object for process definition import by searching for it in the site (or creating a new one)
	 */
	private static BrClassObjectInfo_struct getProcessDefinitionForImport(MuxService muxService, ExportPD processDefinition) {
		// Converts the PD, then finds or creates the PC01 object and sets the wrapped PD data as
		// its class info.
		BrProcessDefinitionInfo__140 processDefinitionInfo = MuxConversionHelper.convert(processDefinition);
		
		BrClassObjectInfo_struct result = getOrCreateClassObjectInfo(muxService, processDefinition.getId(), "PC01");
		result.getObjectInfo().setClassInfo(Mux.wrap(processDefinitionInfo));
		return result;
	}

	/*
	 * Gets a BrClassObjectInfo_struct object for module PD import by searching for it in the site (or creating a new one)
	 */
	private static BrClassObjectInfo_struct getModulePDForImport(MuxService muxService, ExportModulePD modulePD) {
		// Converts the module PD, then finds or creates the PC02 object and sets the wrapped
		// module data as its class info.
		BrModuleProcessDefinitionInfo__140 modulePDInfo = MuxConversionHelper.convert(modulePD);
		
		BrClassObjectInfo_struct result = getOrCreateClassObjectInfo(muxService, modulePD.getId(), "PC02");
		result.getObjectInfo().setClassInfo(Mux.wrap(modulePDInfo));
		return result;
	}

	/*
	 * Gets a BrClassObjectInfo_struct object for main PD import by searching for it in the site (or creating a new one)
	 */
	private static BrClassObjectInfo_struct getMainPDForImport(MuxService muxService, ExportMainPD mainPD, Collection<ObjectIdentifier_struct> modulePDOIs) {
		// Unlike the three converters above, the main PD info is set unwrapped on the main-object
		// side, and the module PD identifiers take part in the conversion.
		BrMainProcessDefinitionInfo__140 mainPDInfo = MuxConversionHelper.convert(mainPD, modulePDOIs);
		
		BrClassObjectInfo_struct result = getOrCreateClassObjectInfo(muxService, mainPD.getId(), "PC03");
		result.getMainObjectInfo().setClassInfo(mainPDInfo);
		return result;
	}
	
	/**
	 * Helper method that gets a BrClassObjectInfo_struct object by searching for it in the site (or creating a new one).
	 */
	private static BrClassObjectInfo_struct getOrCreateClassObjectInfo(MuxService muxService, VersionedID id, String classId) {
		// Searches by the exact identifier of the versioned ID. More than one match throws
		// IllegalStateException; no match creates a new object.
		BrSearchCriteria_struct searchCriteria = Mux.searchCriteria(new BrFieldSearchCriterias_struct[] {
				Mux.fieldSearchCriteria("BR_FIELD_ENTITY_IDENTIFIER", new String[] { id.getIdentifier() }) });
		BrObjectInfo_struct objectInfo = null;
		BrMainObjectInfo_struct mainObjectInfo = null;
		
		// PC03 objects are looked up through the main-object transaction. All other class IDs use
		// the plain object search.
		if ("PC03".equals(classId)) {
			MuxAllMainObjectInfoResult allMainObjectInfo = muxService.getMuxSmProxy()
					.txGetAllObjectInfoForMainObject(classId, searchCriteria, muxService.getMuxSmUser());
			if (allMainObjectInfo.getObjectInfoSequence().size() > 1) {
				throw new IllegalStateException("Too many matches while searching for " + id);
			}
			if (allMainObjectInfo.getObjectInfoSequence().isEmpty()) {
				// A new object gets a fresh identifier from MuxOI.forNew, empty property info, and
				// the unversioned ID as its document specification.
				ObjectIdentifier_struct objectId = MuxOI.forNew(id.getIdentifier());
				BrPropertyInfo__090 propertyInfo = new BrPropertyInfo__090();
				BrDocumentEntityInfo_struct documentEntityInfo = new BrDocumentEntityInfo_struct();
				documentEntityInfo.setDocumentSpecification(id.getUnversionedId());
				mainObjectInfo = new BrMainObjectInfo_struct(objectId, propertyInfo, documentEntityInfo, null);
			} else {
				mainObjectInfo = allMainObjectInfo.getObjectInfoSequence().get(0);
			}
			
			// The object info is assembled from the main object's identifier, property and
			// document info, with null class info; the class info is set on the main side by the
			// caller.
			objectInfo = new BrObjectInfo_struct(mainObjectInfo.getObjectId(), mainObjectInfo.getPropertyInfo(),
					mainObjectInfo.getDocumentEntityInfo(), null);
			
			// Setup properties are applied to found objects too, so existing permissions, groups
			// and owner are overwritten on import.
			applyCommonProperties(mainObjectInfo.getPropertyInfo());
		} else {
			MuxAllObjectInfoResult allObjectInfo = muxService.getMuxSmProxy()
					.txGetAllObjectInfo(classId, searchCriteria, muxService.getMuxSmUser());
			if (allObjectInfo.getObjectInfoSequence().size() > 1) {
				throw new IllegalStateException("Too many matches while searching for " + id);
			}
			if (allObjectInfo.getObjectInfoSequence().isEmpty()) {
				ObjectIdentifier_struct objectId = MuxOI.forNew(id.getIdentifier());
				BrPropertyInfo__090 propertyInfo = new BrPropertyInfo__090();
				BrDocumentEntityInfo_struct documentEntityInfo = new BrDocumentEntityInfo_struct();
				documentEntityInfo.setDocumentSpecification(id.getUnversionedId());
				objectInfo = new BrObjectInfo_struct(objectId, propertyInfo, documentEntityInfo, null);
			} else {
				objectInfo = allObjectInfo.getObjectInfoSequence().get(0);
			}

			// Same property stamping for the non-main branch, whether the object was found or
			// newly built.
			applyCommonProperties(objectInfo.getPropertyInfo());
		}
		
		// For classes other than PC03, mainObjectInfo stays null, which is why importErfObjects
		// null-checks both sides.
		BrClassObjectInfo_struct result = new BrClassObjectInfo_struct(classId, objectInfo, mainObjectInfo);
		return result;
	}
	
	/**
	 * Applies common properties to entities of the site ...
	 */
	private static void applyCommonProperties(BrPropertyInfo__090 propertyInfo) {
		SetupConstants setupConstants = ScriptProxy.getSetupConstants();
		// The configured last-comment pattern is filled via MessageFormat with ERFSA_VERSION as
		// argument {0}; for example, pattern Setup {0} becomes Setup followed by the version.
		String lastComment = MessageFormat.format(setupConstants.getSetupLastComment(), EFSAConstants2.ERFSA_VERSION);
		propertyInfo.setLastComment(lastComment);
		propertyInfo.setPermission(setupConstants.getSetupPermission());
		propertyInfo.setPermissionRead(setupConstants.getSetupPermissionRead());
		propertyInfo.setPermissionReleaseDelete(setupConstants.getSetupPermissionReleaseDelete());
		
		// user group
		String setupUserGroupId = setupConstants.getSetupUserGroupId();
		// A blank configured group ID sets an empty identifier struct, clearing the group instead
		// of keeping an existing one.
		if (StringUtils.isNotBlank(setupUserGroupId)) {
			propertyInfo.setUserGroup(MuxOI.forUserGroup(setupUserGroupId));
		} else {
			propertyInfo.setUserGroup(new ObjectIdentifier_struct());
		}
		
		// user group read
		String setupUserGroupReadId = setupConstants.getSetupUserGroupReadId();
		// The read group follows the same rule: a blank setting clears it.
		if (StringUtils.isNotBlank(setupUserGroupReadId)) {
			propertyInfo.setUserGroupRead(MuxOI.forUserGroup(setupUserGroupReadId));
		} else {
			propertyInfo.setUserGroupRead(new ObjectIdentifier_struct());
		}
		
		// user group release delete
		String setupUserGroupReleaseDeleteId = setupConstants.getSetupUserGroupReleaseDeleteId();
		// The release/delete group follows the same rule.
		if (StringUtils.isNotBlank(setupUserGroupReleaseDeleteId)) {
			propertyInfo.setUserGroupReleaseDelete(MuxOI.forUserGroup(setupUserGroupReleaseDeleteId));
		} else {
			propertyInfo.setUserGroupReleaseDelete(new ObjectIdentifier_struct());
		}
		
		// owner
		String setupOwnerId = setupConstants.getSetupOwnerId();
		// The owner is built with MuxOI.forUser instead of forUserGroup. A blank setting clears
		// the owner.
		if (StringUtils.isNotBlank(setupOwnerId)) {
			propertyInfo.setOwner(MuxOI.forUser(setupOwnerId));
		} else {
			propertyInfo.setOwner(new ObjectIdentifier_struct());
		}
		
	}

	/**
	 * Extracts the import states from an MuxSaveObjectForImportResult instance and returns it as a map.
	 */
	private static Map<SetupImportState, List<ObjectIdentifier_struct>> extractSetupImportState(MuxSaveObjectForImportResult importResult) {
		// use a LinkedHashMap to keep the SetupImportState insertion order ...
		Map<SetupImportState, List<ObjectIdentifier_struct>> result = new LinkedHashMap<>();
		
		// Each state gets an empty list up front, so every key is present and callers can read any
		// state without a null check. The LinkedHashMap keeps the enum declaration order.
		for (SetupImportState state : SetupImportState.values()) {
			result.put(state, new ArrayList<ObjectIdentifier_struct>());
		}
		
		// Created objects:
		for (BrClassObjectId_struct classObjectId : importResult.getCreateClassObjectIds()) {
			// Each identifier is filed under exactly one state by the result list it came from.
			// The five source lists map one-to-one onto the five states filled here.
			result.get(SetupImportState.Created).add(classObjectId.getObjectId());
		}
		
		// Updated objects:
		for (BrClassObjectId_struct classObjectId : importResult.getUpdateClassObjectIds()) {
			result.get(SetupImportState.Updated).add(classObjectId.getObjectId());
		}
		
		// Objects created with warning:
		for (BrClassObjectId_struct classObjectId : importResult.getCreateWarningClassObjectIds()) {
			result.get(SetupImportState.CreatedWithWarning).add(classObjectId.getObjectId());
		}
		
		// Objects updated with warning:
		for (BrClassObjectId_struct classObjectId : importResult.getUpdateWarningClassObjectIds()) {
			result.get(SetupImportState.UpdatedWithWarning).add(classObjectId.getObjectId());
		}
		
		// Objects rejected:
		for (BrClassObjectId_struct classObjectId : importResult.getRejectClassObjectIds()) {
			// Rejected identifiers are reported here, next to the consistency exception that the
			// import methods capture separately.
			result.get(SetupImportState.Rejected).add(classObjectId.getObjectId());
		}
		
		// States not filled above keep their empty lists.
		return result;
	}
	
}
