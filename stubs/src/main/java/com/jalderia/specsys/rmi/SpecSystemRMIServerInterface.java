// Stand-in for the spec system's RMI interface (maker's SpecSys, not available): the spec store
// that keeps every spec, its revisions, their states and their approval history. Served by
// standin.specsys.SpecSysServer.
package com.jalderia.specsys.rmi;

import com.jalderia.specsys.bl.SpecSysException;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.entities.SpecRevState;
import com.jalderia.specsys.entities.SpecUser;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;
import com.jalderia.specsys.serializables.SpecListEntity;
import com.jalderia.specsys.serializables.SpecRevContent;
import com.jalderia.specsys.serializables.SubmitSpecRev;
import com.jalderia.specsys.serializables.VecSpecApprovalHistory;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;
import java.util.Vector;

public interface SpecSystemRMIServerInterface extends Remote {

	/** Known spec types. */
	Vector<String> getSpecTypes() throws RemoteException;

	/** Spec priorities to choose from. */
	Vector<String> getSpecPriorities() throws RemoteException, SpecSysException;

	/** All revision states with the application owning each. */
	List<SpecRevState> getSpecRevStates() throws RemoteException, SpecSysException;

	/** Sub lot types that lots may be attached with by holders of the given roles. */
	Vector<String> getLotAttachOfRoles(Vector<String> roles) throws RemoteException, SpecSysException;

	SpecUser addOrGetSpecUser(String userId) throws RemoteException, SpecSysException;

	/**
	 * Saves a new spec (spec id null) or a new revision of it; the initial approval state gives
	 * the revision's first state. With reuseSpec a sub-spec continues the parent's existing
	 * sub-spec of its type unless that one is in one of the states srStatesNotReuse. The rows of
	 * historyNoReapprovalNeeded are carried over to the new revision.
	 * @return sr with spec id, revision and states filled in
	 */
	SubmitSpecRev saveSpec(SubmitSpecRev sr, boolean reuseSpec, int[] srStatesNotReuse,
			Vector<SpecApprovalHistory> historyNoReapprovalNeeded) throws RemoteException, SpecSysException;

	void addChildSpecToParent(String specId, String specRev, String parentSpecId, String parentSpecRev)
			throws RemoteException, SpecSysException;

	/** @return the revision, or null if there is none */
	SubmitSpecRev loadSpec(String specId, String specRev) throws RemoteException;

	/** @return the newest sub-spec of the type linked to the parent revision, or null */
	SubmitSpecRev loadSpec(String parentSpecId, String parentSpecRev, String subSpecType) throws RemoteException;

	/** @return the revisions of the spec, newest first */
	Vector<String> getSpecRevList(String specId) throws RemoteException;

	/** @return the sub-spec revisions linked to the parent revision (of the type, or all if null) */
	SpecListEntity getSpecSubSpecList(String parentSpecId, String parentSpecRev, String subSpecType)
			throws RemoteException;

	SpecListEntity getSpecParentSpecList(String specId, String specRev) throws RemoteException;

	/** @return all revisions of the spec type (of the facility, if given) */
	SpecListEntity getSpecList(String specType, String facility, Object filter3, Object filter4, Object filter5,
			Object filter6, Object filter7, Object filter8, Object filter9) throws RemoteException, SpecSysException;

	/** @return the URL of a rendering of the revision with its sub-specs */
	String viewSpec(String specId, String specRev, String styleSheet) throws RemoteException, SpecSysException;

	/** @return the URL of a rendering of the unsaved content */
	String previewSpec(SpecRevContent content, String styleSheet) throws RemoteException;

	void checkAndExecMigrationTo354(String specId, String specRev) throws RemoteException, SpecSysException;

	/** Sets the revision state by name and stores sah as history row. @return the stored row */
	SpecApprovalHistory updateSpecState(String specId, String specRev, String specRevState, SpecApprovalHistory sah)
			throws RemoteException, SpecSysException;

	/** Sets the revision state by id and stores sah as history row. @return the stored row */
	SpecApprovalHistory updateSpecState(String specId, String specRev, int specRevStateId, SpecApprovalHistory sah)
			throws RemoteException, SpecSysException;

	/** @return the stored row */
	SpecApprovalHistory addSpecApprovalHistory(SpecApprovalHistory sah) throws RemoteException, SpecSysException;

	/** Adds a comment row (task name approvalState, "COMMENT" if null). @return null, or why it failed */
	String addSpecApprovalComment(String specId, String specRev, String comment, String userId, String approvalState)
			throws RemoteException;

	VecSpecApprovalHistory getSpecApprovalHistory(String specId, String specRev, boolean inclSubSpecHist)
			throws RemoteException, SpecSysException;

	/** @return the revision's rows after its latest row in approval state approvalStateId1 or approvalStateId2 */
	Vector<SpecApprovalHistory> getSpecApprovalHistorySinceLastApprovalState(String specId, String specRev,
			long approvalStateId1, long approvalStateId2) throws RemoteException, SpecSysException;

	/** @return the rows that moved a revision of the spec (any if specRev is null) into the state */
	Vector<SpecApprovalHistory> getSpecApprovalRevstateChanges(String specId, String specRev, long specRevStateId)
			throws RemoteException, SpecSysException;

	/** @return how often a revision of the spec was canceled */
	int getSpecApprovalHistoryCancel(String specId) throws RemoteException, SpecSysException;

	/** @return the latest revision of the spec, or null */
	ErfSpecItem findErfSpecBySpecId(String specId) throws RemoteException;

	/** @return the latest effective revision of the spec, or null */
	ErfSpecItem findLatestEffectiveErfSpec(String specId) throws RemoteException;

	/** @return up to limit ERF specs whose latest revision is in the state, without the requestors listed */
	List<ErfSpecItem> findErfSpecsByRevisionState(int limit, String specRevState, String requestorIdBlacklist)
			throws RemoteException;

	/** @return the history of the revision and of its sub-specs, in order */
	List<ErfSpecHistoryItem> getErfSpecHistory(String specId, String specRev) throws RemoteException;

	String getInfo() throws RemoteException, SpecSysException;
}
