package com.jalderia.erfsa.bl.brms;

import com.jalderia.brms.client.interfaces.messaging.data.DefinitionInstanceList;
import com.jalderia.brms.client.interfaces.messaging.data.DefinitionList;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.erfsa.serializables.ApproverGroupResult;
import com.jalderia.erfsa.serializables.ReviewGroupResult;
import com.jalderia.erfsa.serializables.SetupGroupResult;

import java.util.Collection;
import java.util.Map;

/**
 * Common interface for the BRMS operations.
 * 
 */
public interface IBRMSMgr {

    /**
     * Sets the configuration for the BRMS manager.
     * 
     * @param config
     *            The configuration.
     */
    public void setConfig(final Map<String, String> config);

    /**
     * Gets the configuration for the BRMS manager.
     * 
     * @return The configuration.
     */
    public Map<String, String> getConfig();

    /**
     * Starts an BRMS workflow.
     * 
     * @param processToInitiate
     *            The process to initiate.
     * 
     * @param erfSpecId
     *            The corresponding ERF specification
     * @param specRevisionId
     *            The affected ERF specification revision
     * @param erfSpecTitle
     *            The affected ERF document title
     * @param comment
     *            The workflow comment
     * 
     * @param erfSpecReviewers
     *            The reviewers of the ERF specification
     * @param erfSpecApprovers
     *            The approvers of the ERF specification
     * @param erfSDWUserGroups
     *            The setup groups of the ERF specification.
     * 
     * @throws BRMSException
     *             Thrown if the BRMS manager encounters an exception.
     */
    public void startWorkflow(
            final String processToInitiate,
            final String erfSpecId,
            final String specRevisionId,
            final String erfSpecTitle,
            final String comment,
            final Collection<ReviewGroupResult> erfSpecReviewers,
            final Collection<ApproverGroupResult> erfSpecApprovers,
            final Collection<SetupGroupResult> erfSDWUserGroups) throws BRMSException;

    /**
     * Aborts a process instance.
     * 
     * @param userName
     *            The user name.
     * 
     * @param credentials
     *            The credentials.
     * 
     * @param processInstId
     *            The process ID to finish.
     * 
     * @param reason
     *            The reason code to be added to the Abort Process
     * 
     * @param comment
     *            The comment to be added to the Abort Process.
     * @throws BRMSException
     *             Thrown if the BRMS manager encounters an exception.
     */
    public void abortProcess(
            final String userName,
            final String credentials,
            final long processInstId,
            final String reason,
            final String comment) throws BRMSException;

    /**
     * Deletes the specified process instance.
     * 
     * @param processInstId
     *            The process instance ID.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public void deleteProcess(final long processInstId) throws BrmsManagerException;

    /**
     * Retrieves the dataset from a process instance.
     * 
     * @param processInstId
     *            The process instance ID.
     * 
     * @return The dataset string.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public String getProcessInstanceDataset(final long processInstId) throws BrmsManagerException;

    /**
     * Retrieves the human task list.
     * 
     * @param userString
     *            The user name.
     * 
     * @param isCompletedTasksRequested
     *            Flag for determining if completed tasks have to be returned.
     * 
     * @return The list of human tasks.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public HumanTaskListResult getHumanTaskList(final String userString, final boolean isCompletedTasksRequested) throws BrmsManagerException;

    /**
     * Retrieves the human task list.
     * 
     * @param processInstId
     *            The process instance ID.
     * 
     * @param isCompletedTasksRequested
     *            Flag for determining if completed tasks have to be returned.
     * 
     * @return The list of human tasks.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public HumanTaskListResult getHumanTaskList(final long processInstId, final boolean isCompletedTasksRequested)
            throws BrmsManagerException;

    /**
     * Claims a task by some user.
     * 
     * @param userString
     *            The user name.
     * 
     * @param taskId
     *            The task ID.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public void claimHumanTask(final String userString, final long taskId) throws BrmsManagerException;

    /**
     * Releases a claimed task by some user.
     * 
     * @param userString
     *            The user name.
     * 
     * @param taskId
     *            The task ID.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public void releaseHumanTask(final String userString, final long taskId) throws BrmsManagerException;

    /**
     * Completes a task by some user.
     * 
     * @param userString
     *            The user name.
     * 
     * @param taskId
     *            The task ID.
     * 
     * @param taskData
     *            The task data.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public void completeHumanTask(
            final String userString,
            final long taskId,
            final Map<String, String> taskData) throws BrmsManagerException;

    /**
     * Retrieves all process definitions.
     * 
     * @return All available process definitions.
     * 
     * @throws BrmsManagerException
     *             Thrown if something goes wrong.
     */
    public DefinitionList getProcessDefinitions() throws BrmsManagerException;

    /**
     * Retrieves the available process instances.
     * 
     * @param definitionName
     *            The process definition name.
     * 
     * @return The list of process instances.
     * 
     * @throws BrmsManagerException
     *             Thrown, if something goes wrong.
     */
    public DefinitionInstanceList getProcessInstanceList(final String definitionName) throws BrmsManagerException;

}
