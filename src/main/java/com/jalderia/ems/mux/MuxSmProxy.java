/*
 * Typed client interface to the SM transactions, obtained through Instance.create. txLogon and
 * txLogoff bound a session, and the other transactions take a BrUserInfo_struct as their last
 * argument. Most transactions work on lists of object identifiers, such as those made with MuxOI.
 * The check transactions return lists in the types that MuxResult takes, so a caller can turn
 * reported problems into exceptions.
 */
package com.jalderia.ems.mux;

import com.jalderia.ems.mux.impl.MuxSmProxyClient;
import com.jalderia.ems.mux.struct.MuxAllMainObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxAllObjectInfoResult;
import com.jalderia.ems.mux.struct.MuxLogonResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxObjectInfoForMainObjectConsistencyCheckResult;
import com.jalderia.ems.mux.struct.MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult;
import com.jalderia.ems.mux.struct.MuxSaveObjectForImportResult;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrAllRelatedReleaseReportInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrBatchReleaseRequestedObjectInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectId_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrClassObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrGISReleaseLogMainDIResultInfo;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrMainObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectConsistencyCheckResult_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrObjectInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrRelatedMainProcessDefinitionData_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrSearchCriteria_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.BrUserInfo_struct;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.util.List;

/**
 * The transactions of the SiView setup manager (SM) as offered by the M-UX facade. Every transaction but logon and
 * touch runs as the given SM user. Failures are thrown as unchecked exceptions.
 */
public interface MuxSmProxy {

	/** Creates the proxy to the M-UX facade at the configured proxy URL. */
	final class Instance {
		/**
		 * Holds only the static factory, so it is never instantiated.
		 */
		private Instance() {
		}

		public static MuxSmProxy create(MuxConfiguration configuration) {
			// Only the proxy URL is read here; the users, the password and the DI flag of the
			// configuration are not used by this call.
			return MuxSmProxyClient.create(configuration.getSmProxyUrl());
		}
	}

	// session

	void txTouchMe();

	/**
	 * Unlike the other transactions, it takes the user name and password as plain strings rather
	 * than a BrUserInfo_struct.
	 */
	MuxLogonResult txLogon(String user, String password);

	/**
	 * Takes the same BrUserInfo_struct type that the other transactions receive.
	 */
	void txLogoff(BrUserInfo_struct user);

	// queries

	MuxAllObjectInfoResult txGetAllObjectInfo(String classId, BrSearchCriteria_struct searchCriteria, BrUserInfo_struct user);

	/**
	 * Same arguments as txGetAllObjectInfo, but it returns the main object form of the result.
	 */
	MuxAllMainObjectInfoResult txGetAllObjectInfoForMainObject(String classId, BrSearchCriteria_struct searchCriteria, BrUserInfo_struct user);

	/**
	 * Returns bare identifiers, which fit the list-based transactions such as
	 * txGetObjectInfoForMainObject.
	 */
	List<ObjectIdentifier_struct> txGetObjectIds(String classId, BrSearchCriteria_struct searchCriteria, BrUserInfo_struct user);

	/**
	 * Takes identifiers, not search criteria, so a txGetObjectIds result can be passed in
	 * directly.
	 */
	List<BrMainObjectInfo_struct> txGetObjectInfoForMainObject(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Takes class/object pairs such as Mux.toClassObjectIdList builds. Its result fits
	 * MuxResult.checkBatchReleaseRequestedObjects, which throws when the list has any entry.
	 */
	List<BrBatchReleaseRequestedObjectInfo> txCheckBatchReleaseRequestedObjects(List<BrClassObjectId_struct> classObjectIds,
			boolean withStateCheckFlag, BrUserInfo_struct user);

	// delete

	List<BrObjectConsistencyCheckResult_struct> txDeleteProductionConsistencyCheck(List<ObjectIdentifier_struct> objectIds,
			boolean quickCheck, BrUserInfo_struct user);

	/**
	 * Returns the type MuxResult.checkObjectConsistencyCheckResultList takes, and so does the
	 * production variant above.
	 */
	List<BrObjectConsistencyCheckResult_struct> txDeleteBuildConsistencyCheck(List<ObjectIdentifier_struct> objectIds,
			boolean quickCheck, BrUserInfo_struct user);

	/**
	 * Takes and returns lists of the same kinds as txEditCheckOut.
	 */
	List<BrObjectInfo_struct> txDeleteCheckOut(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Returns nothing, so a call that ends without an exception is its only success signal.
	 */
	void txDeleteProduction(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	void txDeleteBuild(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	// edit, save and check-in

	List<BrObjectInfo_struct> txEditCheckOut(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Takes and returns lists of the same kinds as txEditCheckOut and txCheckIn.
	 */
	List<BrObjectInfo_struct> txRollback(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	List<BrObjectInfo_struct> txCheckIn(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Main object variant of txEditCheckOut, with an added noReturn flag.
	 */
	List<BrMainObjectInfo_struct> txEditCheckOutForMainObject(List<ObjectIdentifier_struct> objectIds, boolean noReturn,
			BrUserInfo_struct user);

	/**
	 * Saves main object infos for the given class and returns them in the same struct type.
	 */
	List<BrMainObjectInfo_struct> txSaveObjectForMainObject(String classId, List<BrMainObjectInfo_struct> mainObjectInfos,
			boolean noReturn, BrUserInfo_struct user);

	/**
	 * Carries the three steps its name states in a single transaction, over one identifier list.
	 */
	List<BrMainObjectInfo_struct> txRollbackAndEditCheckOutAndCheckInForMainObject(List<ObjectIdentifier_struct> objectIds,
			boolean noReturn, BrUserInfo_struct user);

	/**
	 * Main object counterpart of txEditCompleteAndCheckIn, with its own result type.
	 */
	MuxObjectInfoForMainObjectConsistencyCheckResult txEditCompleteAndCheckInForMainObject(List<ObjectIdentifier_struct> objectIds,
			boolean noReturn, BrUserInfo_struct user);

	/**
	 * Unlike the main object variant, it needs a classId and takes no noReturn flag.
	 */
	MuxObjectInfoConsistencyCheckResult txEditCompleteAndCheckIn(String classId, List<ObjectIdentifier_struct> objectIds,
			BrUserInfo_struct user);

	/**
	 * Takes object infos of one class, unlike txSaveObjectForImport, which takes class object
	 * infos.
	 */
	List<BrObjectInfo_struct> txSaveObject(String classId, List<BrObjectInfo_struct> objectInfos, BrUserInfo_struct user);

	/**
	 * Each BrClassObjectInfo_struct in the list holds its own class, so no classId argument is
	 * needed.
	 */
	MuxSaveObjectForImportResult txSaveObjectForImport(List<BrClassObjectInfo_struct> classObjectInfos, BrUserInfo_struct user);

	// dependency injection (DI) checks

	List<BrGISReleaseLogMainDIResultInfo> txMainDICheckConsistencyInfoForEditComp(String classId,
			List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Its results fit MuxResult.checkMainDIResultsList, which throws only for entries whose error
	 * flag is set; the edit-complete variant above returns the same type.
	 */
	List<BrGISReleaseLogMainDIResultInfo> txMainDICheckConsistencyInfoForRelease(String classId,
			List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Like the two DI checks below, it returns nothing, so a call that ends without an exception
	 * is its only success signal.
	 */
	void txEqpDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	void txMainDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	void txPDICheckForReleaseObjects(String classId, List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	// release

	void txMakeCheckForRelease(List<ObjectIdentifier_struct> objectIds, BrUserInfo_struct user);

	/**
	 * Takes class/object pairs, such as Mux.toClassObjectIdList builds, rather than bare
	 * identifiers.
	 */
	BrAllRelatedReleaseReportInfo_struct txGetAllRelatedReleaseReportWithoutChangeNotice(List<BrClassObjectId_struct> classObjectIds,
			boolean withObsoleteFlag, BrUserInfo_struct user);

	/**
	 * Same arguments and result type as the variant without change notice.
	 */
	BrAllRelatedReleaseReportInfo_struct txGetAllRelatedReleaseReportWithChangeNotice(List<BrClassObjectId_struct> classObjectIds,
			boolean withObsoleteFlag, BrUserInfo_struct user);

	/**
	 * The first list holds the objects to release. The related lists go along with them, which may
	 * be the contents of a release report from the call above.
	 */
	MuxObjectInfoConsistencyCheckResult txReleaseObjectsWithoutChangeNotice(List<ObjectIdentifier_struct> objectIds,
			List<ObjectIdentifier_struct> relatedObjectIds,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors, BrUserInfo_struct user);

	/**
	 * Takes change notice ids in place of the objects to release and adds withObsoleteFlag; the
	 * other lists match the variant without change notice.
	 */
	MuxObjectInfoConsistencyCheckResult txReleaseObjectsWithChangeNotice(List<ObjectIdentifier_struct> changeNoticeIds,
			List<ObjectIdentifier_struct> relatedObjectIds,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitions,
			List<BrRelatedMainProcessDefinitionData_struct> relatedMainProcessDefinitionMirrors, boolean withObsoleteFlag,
			BrUserInfo_struct user);

	/**
	 * Takes module process definition identifiers; the result type names the related main process
	 * definition ids.
	 */
	MuxRelatedMainProcessDefinitionIdsByModuleProcessDefinitionsResult txGetRelatedMainProcessDefinitionIdsByModuleProcessDefinitions(
			List<ObjectIdentifier_struct> modulePDIds, boolean withObsoleteFlag, BrUserInfo_struct user);
}
