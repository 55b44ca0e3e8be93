package com.jalderia.erfsa.bl.autotermination.strategy;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.ems.api.EMService;
import com.jalderia.ems.api.EMServiceBRMS;
import com.jalderia.ems.api.EMServiceBRMSConst;
import com.jalderia.ems.api.EMServiceBRMSExternalInterface;
import com.jalderia.erfsa.bl.approval.SpecSysMgr;
import com.jalderia.erfsa.bl.autocleanup.CleanupCompilationResult;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autocleanup.CleanupExecutionResult;
import com.jalderia.erfsa.bl.autocleanup.CleanupRecoveryResult;
import com.jalderia.erfsa.bl.autocleanup.ResultItem;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationExpiration;
import com.jalderia.erfsa.bl.brms.BRMSMgr;
import com.jalderia.erfsa.bl.brms.BRMSMgrConfig;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.notification.NotificationException;
import com.jalderia.erfsa.notification.NotificationMgr;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;
import com.jalderia.erfsa.util.DateUtils;
import com.jalderia.erfsa.util.EMServiceUtils;
import com.jalderia.erfsa.util.ValidationResultUtils;
import com.jalderia.specsys.entities.SpecApprovalHistory;
import com.jalderia.specsys.serializables.ErfSpecHistoryItem;
import com.jalderia.specsys.serializables.ErfSpecItem;
import com.ibm.siview.workflow.connector.siviewproxy.client.ObjectIdentifier_struct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for auto-termination strategies. It holds the shared steps (load, validate, save as new
 * revision, workflow moves, SM cleanup, history comments) and per-run counters. Every step that
 * writes checks dryRun first, so a dry run reads and logs but changes nothing. Instances keep
 * mutable counters and are not synchronized.
 */
public abstract class AbstractAutoTerminationStrategy {

    protected static final String REV_STATE_ABORTED = "ABORTED";
    protected static final String REV_STATE_CANCELED = "CANCELED";
    protected static final String REV_STATE_IN_TERMINATION = "IN TERMINATION";
    protected static final String TASK_AUTOTERMINATION_NOTIFICATION = "AUTOTERMINATION NOTIFICATION";

    private Logger logger = LoggerFactory.getLogger(AbstractAutoTerminationStrategy.class);

    private boolean dryRun = false;

    private int runCounter;
    private int successCounter;
    private int failureCounter;
    private int errorCounter;

    /**
     * Process the {@link ErfSpecItem} at the given expiration
     * {@link AutoTerminationExpiration}.
     *
     * @param erfSpec
     *            The spec to be processed
     * @param grace
     *            The expiration
     */
    public abstract void process(ErfSpecItem erfSpec, AutoTerminationExpiration grace);

    public boolean isDryRun() {
        return dryRun;
    }

    public void setDryRun(boolean value) {
        this.dryRun = value;
    }

    public void increaseRunCounter() {
        this.runCounter++;
    }

    /**
     * One call counts as either a success or a failure, never both.
     */
    public void increaseSuccessCounter(boolean success) {
        if (success) {
            successCounter++;
        } else {
            failureCounter++;
        }
    }

    public void increaseErrorCounter() {
        errorCounter++;
    }

    public int getRunCounter() {
        return this.runCounter;
    }

    public int getSuccessCounter() {
        return successCounter;
    }

    public int getFailureCounter() {
        return failureCounter;
    }

    public int getErrorCounter() {
        return errorCounter;
    }

    /**
     * Derived, not stored. A run that called none of the success, failure or error increments
     * counts as skipped. For example, 10 runs with 6 successes, 1 failure and 1 error give 2
     * skipped. The value goes negative if a run increments more than one of them.
     */
    public int getSkipCounter() {
        return runCounter - successCounter - failureCounter - errorCounter;
    }

    /**
     * @see SpecSysMgr#getErfSpecHistory
     */
    protected final Map<String, List<ErfSpecHistoryItem>> getErfSpecHistory(ErfSpecItem erfSpec) {
        SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
        return specSysMgr.getErfSpecHistory(erfSpec.getSpecId(), erfSpec.getSpecRevision());
    }

    /**
     * @param erfSpec
     *            Any {@link ErfSpecItem} in the spec family.
     * @return Returns the latest effective spec revision in the spec family.
     */
    protected ErfSpecItem findLatestEffectiveSpec(ErfSpecItem erfSpec) {
        SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
        return specSysMgr.findLatestEffectiveErfSpec(erfSpec.getSpecId());
    }

    /**
     * Reloads the spec with the spec id of the given {@link ErfSpecItem}.
     */
    protected final ErfSpecItem findSpecBySpecId(ErfSpecItem erfSpec) {
        SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
        return specSysMgr.findSpecBySpecId(erfSpec.getSpecId());
    }

    /**
     * Determines the age of the last revision state in days.
     *
     * @param erfSpec
     *            The {@link ErfSpecItem}
     * @param revisionState
     *            The revision state
     * @return Returns the number of days since this state was last updated.
     */
    protected final int calculateStateAgeDays(ErfSpecItem erfSpec, String revisionState,
            Map<String, List<ErfSpecHistoryItem>> specHistory) {

        // Only the "ERF" entry of the history map is used. A missing entry is treated as corrupt
        // data and throws, not as age zero.
        List<ErfSpecHistoryItem> specHistoryItems = specHistory.get("ERF");
        if (specHistoryItems == null) {
            throw new IllegalStateException("Main spec history not available for " + erfSpec);
        }

        ErfSpecHistoryItem historyItem = findLastHistoryItem(specHistoryItems, revisionState);
        logger.debug("Last history item " + historyItem);

        if (historyItem == null) {
            throw new IllegalStateException("History item not found for " + erfSpec + " and revision state "
                    + revisionState);
        }

        // The distance is cast to int days. For example, a state entered 36 hours ago counts as 1
        // day, provided DateUtils truncates toward zero.
        return (int) DateUtils.distance(historyItem.getTimestamp(), new Date(), TimeUnit.DAYS);
    }

    /**
     * Loads the full {@link SerializableErfSpec} for the given
     * {@link ErfSpecItem}.
     *
     * @param erfSpec
     *            The erf spec
     * @return Returns the full erf spec
     */
    protected final SerializableErfSpec getErfSpec(ErfSpecItem erfSpec) {
        try {
            EMService emService = EMService.getInstance();
            SerializableErfSpec erf = emService.getSpec(erfSpec.getErfId());

            // A spec without a general section is rejected here, so callers may use getGeneral()
            // without a null check.
            if (erf == null || erf.getGeneral() == null) {
                throw new IllegalStateException("Unable to load ERF spec for " + erfSpec);
            }

            return erf;

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Unable to load ERF spec for " + erfSpec, e);
        }
    }

    /**
     * Write a comment to the approval history.
     *
     * @param erfSpec
     *            The erf spec
     * @param taskName
     *            Any approval task name
     * @param comment
     *            The comment
     */
    protected final void addApprovalHistoryComment(ErfSpecItem erfSpec, String taskName, String comment,
            String userId) {

        // In a dry run neither the history entry nor the notification is written.
        if (dryRun) {
            logger.info("AddApprovalHistoryComment dry-run, no action was taken");
            return;
        }

        SpecSysMgr specSysMgr = SpecSysMgr.getInstance();
        logger.debug(String.format("Writing approval history comment to %s: %s", erfSpec, comment));

        // The entry records the revision state as carried by erfSpec, which may be stale if the
        // spec moved after it was loaded.
        SpecApprovalHistory historyEntry = new SpecApprovalHistory();
        historyEntry.setSpecId(erfSpec.getSpecId());
        historyEntry.setSpecRev(erfSpec.getSpecRevision());
        historyEntry.setSpecrevstate(erfSpec.getSpecRevisionState());
        historyEntry.setApprovalstate(taskName);
        historyEntry.setComment(comment);
        historyEntry.setTimestamp(new Date());
        historyEntry.setUserId(userId);

        try {
            specSysMgr.addSpecApprovalHistory(historyEntry);
        } catch (Exception e) {
            // A failed history write stops the method, and no notification is sent.
            throw new IllegalArgumentException(String.format("Setting comment '%s' to %s failed", comment, erfSpec), e);
        }

        // Notify user

        try {
            SerializableErfSpec erf = getErfSpec(erfSpec);
            NotificationMgr.getInstance().notifyComment(userId, comment, erf);

        } catch (NotificationException e) {
            logger.warn("Error sending notification to " + userId, e);
        }
    }

    /**
     * Validates the complete ERF spec for termination.
     *
     * @param erf
     *            The erf spec
     * @return Returns a list of {@link ValidationResultItem}s
     */
    protected final List<ValidationResultItem> validateErfSpecOnTermination(SerializableErfSpec erf) {
        try {
            EMService emService = EMService.getInstance();
            return emService.validateErfSpecOnForTermination(erf);

        } catch (Exception e) {
            throw new IllegalStateException("Unable to validate ERF spec for " + erf, e);
        }
    }

    /**
     * Saves the given erf spec as a new revision, keeping owner and requester.
     *
     * @param erf
     *            The erf spec
     * @return Returns the new erf spec, which is also attached to the given
     *         parameter.
     */
    protected final SerializableErfSpec saveErfSpecAsNewRev(SerializableErfSpec erf) {

        // In a dry run the input is returned unchanged, with no new revision and no new id.
        if (dryRun) {
            logger.info("SaveErfSpecAsNewRev dry-run, no action was taken");
            return erf;
        }

        try {
            EMService emService = EMService.getInstance();

            // Keep requestor and owner of the ERF

            ErfRequestor requester = erf.getGeneral().getRequester();
            // Owner and requester are read before setToNewRev so the new revision keeps them.
            String owner = erf.getGeneral().getOwnerId();

            // Bump rev and set owner+requester

            erf.setToNewRev(owner, requester);

            // Prepare ERF for save

            erf = emService.prepareNewErfForSaving(erf);
            ErfError err = emService.saveErf(erf);

            // err is dereferenced without a null check.
            if (err.hasError()) {
                throw new IllegalStateException("Error saving ERF as new rev: " + err.getErrTxt());
            }

            // Set the new ID:

            erf.setErfId(err.id);

            return erf;

        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("Error saving ERF as new rev: " + erf, e);
        }
    }

    /**
     * @param erfSpec
     *            The erf spec
     * @return Returns true if the erf spec family has a SiView setup.
     */
    protected final boolean hasSiViewSetup(ErfSpecItem erfSpec) {
        return ErfSqlDataMgr.getInstance().getDBMDSMain().hasSiViewSetup(erfSpec.getSpecId());
    }

    /**
     * Runs the given work-flow action on the given erf and waits for the
     * expected revision state.
     *
     * @param wfAction
     *            The action (Cancel, ToTerminate)
     * @param erfSpec
     *            The erf spec item
     * @param erf
     *            The erf spec
     * @param comment
     *            The optional comment
     */
    protected final void startWorkflow(WFActionsEnum wfAction, ErfSpecItem erfSpec, SerializableErfSpec erf,
            String comment) {

        logger.info(String.format("StartWorkflow(%s, %d, '%s')", wfAction, erf.getErfId(), comment));

        // The start is logged before the dry-run check, so a dry run still shows the requested
        // action.
        if (dryRun) {
            logger.info("Start workflow dry-run, no action was taken");
            return;
        }

        try {
            EMService emService = EMService.getInstance();
            emService.wfActionErfSpec(wfAction, erf, comment, "USERAUTO");

            // The WF move should have been executed by now, i.e. we need to
            // wait until the spec entity got updated in the DB.

            String expectedNextState = null;

            // Only CANCEL and TOTERMINATE map to a state to wait for. Any other action has already
            // been sent to the workflow before this throws.
            switch (wfAction) {
            case CANCEL:
                expectedNextState = REV_STATE_CANCELED;
                break;
            case TOTERMINATE:
                expectedNextState = REV_STATE_IN_TERMINATION;
                break;
            default:
                throw new IllegalArgumentException("Unexpected workflow action: " + wfAction);
            }

            // A timeout only logs false. The method still returns normally, so callers cannot tell
            // whether the state change was seen.
            boolean success = waitForStateChange(erfSpec, expectedNextState);
            logger.debug(String.format("StartWorkflow with next state '%s': %s", expectedNextState, success));

        } catch (Exception e) {
            logger.warn("StartWorkflow failed: " + e);
            throw new IllegalStateException("Error performing work-flow action: " + wfAction, e);
        }
    }

    /**
     * Aborts the running workflow instance for the given {@link ErfSpecItem}.
     * If we do not have the workflow instance id, e.g. historically, nothing to
     * be done (success).
     *
     * @param erfSpecItem
     *            The erf spec item
     * @return Returns true if the work-flow instance was aborted or didn't run
     *         to begin with.
     */
    protected boolean abortWorkflow(ErfSpecItem erfSpecItem) {

        SerializableErfSpec erfSpec = getErfSpec(erfSpecItem);
        // getErfSpec already throws in this case, so the check is defensive.
        if (erfSpec == null || erfSpec.getGeneral() == null) {
            throw new IllegalStateException("Error getting ERF spec for " + erfSpecItem);
        }

        // With no process instance there is nothing to abort, and this counts as success. The spec
        // is still loaded first, so a missing spec throws even here.
        if (erfSpecItem.getProcessInstance() == null) {
            logger.info("Aborting workflow impossible, no process instance id available.");
            return true;
        }

        SerializableGeneral g = erfSpec.getGeneral();
        BRMSMgr brmsMgr = new BRMSMgr(BRMSMgrConfig.config);

        try {
            // The dry-run check comes after the process-instance check, so both paths report
            // success without acting.
            if (dryRun) {
                logger.info("Abort workflow dry-run, no action was taken. Assuming success.");
                return true;
            }

            logger.debug("Aborting workflow for " + g.getRequester());

            brmsMgr.abortProcess(erfSpecItem.getSpecId(), erfSpecItem.getSpecRevision(),
                    erfSpecItem.getProcessInstance(), "USERAUTO", "Aborting due to Auto-Termination");

            // The WF abort should be executed by now, i.e. we need to wait until
            // the spec entity got updated in the DB.

            boolean success = waitForStateChange(erfSpecItem, REV_STATE_ABORTED);
            logger.debug(String.format("AbortWorkflow with next state '%s': %s", REV_STATE_ABORTED, success));

            // Unlike startWorkflow, this method returns the polling result to the caller.
            return success;

        } catch (Exception e) {
            logger.warn("AbortWorkflow failed: " + e);
            throw new IllegalStateException("Error aborting workflow for " + erfSpecItem, e);
        }
    }

    /**
     * Returns the active human tasks for the given erf spec.
     *
     * @param erfSpecItem
     *            The erf spec
     * @return Returns the human task list result.
     */
    protected HumanTaskListResult getHumanTaskList(ErfSpecItem erfSpecItem) {

        EMService emService = EMService.getInstance();
        logger.info(String.format("GetHumanTaskList(%s, %s)", erfSpecItem.getSpecId(), erfSpecItem.getSpecRevision()));

        try {
            return emService.getErfTaskListByErf(erfSpecItem.getSpecId(), erfSpecItem.getSpecRevision(), false);
        } catch (Exception e) {
            throw new IllegalStateException("Error getting human task list: " + erfSpecItem, e);
        }
    }

    /**
     * Sets the request state of the given spec to terminated in the BRMS.
     *
     * @param erfSpecItem
     *            The erf spec item
     * @param comment
     *            The comment
     */
    protected void terminateErfHistory(ErfSpecItem erfSpecItem, String comment) {

        logger.info(String.format("TerminateErfHistory(%s, %s)", erfSpecItem.getSpecId(), comment));

        EMServiceBRMSExternalInterface brmsService = EMServiceBRMS.getInstance();

        // The timestamp is ISO style with a numeric zone offset, for example
        // 2000-01-01T12:00:00+0100. A new formatter is made on each call because SimpleDateFormat
        // is not thread-safe.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");

        String msgType = EMServiceBRMSConst.MSGTYPE_UpdateRequestState;
        Map<String, Object> variables = new HashMap<String, Object>();

        variables.put(EMServiceBRMSConst.SPECID, erfSpecItem.getSpecId());
        variables.put(EMServiceBRMSConst.SPECREV, erfSpecItem.getSpecRevision());
        variables.put(EMServiceBRMSConst.STATE, "TERMINATED");
        variables.put(EMServiceBRMSConst.COMMENT, comment);
        variables.put(EMServiceBRMSConst.TIMESTAMP, df.format(new Date()));
        // A missing process instance is sent as "0", not as null.
        variables.put(EMServiceBRMSConst.PROCESSINSTANCEID,
                erfSpecItem.getProcessInstance() == null ? "0" : String.valueOf(erfSpecItem.getProcessInstance()));

        // The payload is built before the dry-run check so a dry run can log exactly what would be
        // sent.
        if (dryRun) {
            logger.info(String.format("Terminate ERF history dry-run, data: %s, no action was taken", variables));
            return;
        }

        try {
            logger.info(String.format("Terminate ERF history with: %s", variables));

            brmsService.updateRequestState(msgType, variables);
            logger.debug(String.format("Terminate ERF history succeeded"));

        } catch (Exception e) {
            throw new IllegalStateException("Error terminating ERF history", e);
        }
    }

    /**
     * @return Returns true if the SM Auto-Cleanup is enabled.
     */
    protected boolean mayAutoCleanup() {
        EMService emService = EMService.getInstance();
        return emService.autoCleanupSMEnabled();
    }

    /**
     * Performs the Auto-Cleanup for the given {@link ErfSpecItem}. This method
     * will fail if any validation error occurs; otherwise the whole cleanup
     * compile-validate-execute work-flow is executed.
     *
     * @param erfSpecItem
     *            The {@link ErfSpecItem}
     * @param useLatestSVSubspec
     *            Whether the latest SV sub-spec is used
     * @return Returns true in case of success, false otherwise
     */
    protected boolean performSMAutoCleanup(ErfSpecItem erfSpecItem, boolean useLatestSVSubspec) {

        logger.info(String.format("PerformSMAutoCleanup(%s)", erfSpecItem.getSpecId()));

        EMService emService = EMService.getInstance();
        // The cleanup runs as the configured SM default user with an empty second argument, not as
        // the auto-termination user.
        String smUser = emService.getMuxSmDefaultUser();

        SerializableErfSpec erfSpec = getErfSpec(erfSpecItem);

        // enrich erfSpec with Module and SVSubSpec

        erfSpec = EMServiceUtils.determineModule(emService, erfSpec);
        erfSpec = EMServiceUtils.enrichWithSVSubSpec(emService, erfSpec, useLatestSVSubspec);

        // Build cleanup context

        CleanupContext context = new CleanupContext.Builder().erfSpec(erfSpec).sessionUser(new SessionUser(smUser, ""))
                .build();

        // Compile - validate - execute

        context = emService.autoCleanupSMCompile(context);

        if (context == null) {
            throw new IllegalStateException("AutoCleanupSMCompile failed");
        }

        CleanupCompilationResult compilationResult = context.getCleanupCompilationResult();
        logger.info("SM Auto-Cleanup compilation result:\n" + toStringReport(compilationResult));

        // Validation and execution are skipped when compilation finds nothing, and this counts as
        // success.
        if (compilationResult.isEmpty()) {
            // Success request accepted if no SM elements found
            logger.debug("No SM Auto-Cleanup objects found");
            return true;
        }

        context = emService.autoCleanupSMValidate(context);
        if (context == null) {
            throw new IllegalStateException("AutoCleanupSMValidate failed unexpectedly");
        }

        List<ValidationResultItem> validationResults = context.getCleanupValidationResults();
        logger.info("SM Auto-Cleanup validation result:\n" + toStringReport(validationResults));

        // Warnings and infos do not block. Only errors or fatals stop before execution, so nothing
        // is executed on a spec that failed validation.
        if (ValidationResultUtils.hasErrors(validationResults) || ValidationResultUtils.hasFatals(validationResults)) {
            throw new IllegalStateException("Validation error(s) during SM cleanup: "
                    + ValidationResultUtils.toErrorString(validationResults));
        }

        // we did not collect errors so far, now execute

        if (dryRun) {
            // no action taken but we assume success
            logger.info("Perfom SM Auto-Cleanup dry-run, no action was taken");
            return true;
        }

        context = emService.autoCleanupSMExecute(context);
        if (context == null) {
            throw new IllegalStateException("AutoCleanupSMExecute failed unexpectedly");
        }

        CleanupExecutionResult executionResult = context.getCleanupExecutionResult();
        logger.info("SM Auto-Cleanup execution result:\n" + toStringReport(executionResult));

        if (needRecoveryAfterAutoCleanup(executionResult)) {

            context = emService.autoCleanupSMRecover(context);
            if (context == null) {
                throw new IllegalStateException("AutoCleanupSMRecover failed unexpectedly");
            }

            CleanupRecoveryResult recoveryResult = context.getCleanupRecoveryResult();
            logger.info("SM Auto-Cleanup recovery result:\n" + toStringReport(recoveryResult));

            // A failed recovery only triggers a notification. The return value still depends only
            // on the execution result.
            if (!recoveryResult.isSuccess()) {

                // Send notification for recovery failure:

                try {
                    logger.info("Sending notification due to CleanupRecoveryFailed");
                    NotificationMgr.getInstance().notifyCleanupRecoveryFailed(context);
                } catch (NotificationException e) {
                    logger.error("Error sending notification for CleanupRecoveryFailed", e);
                }
            }
        }

        // The execution result decides success even when recovery ran and succeeded.
        return executionResult.isSuccess();
    }

    /**
     * Returns a list of all human tasks. If the list of human tasks turns out
     * to be null, we will return an empty list instead.
     *
     * @param humanTaskList
     *            The result of {@link #getHumanTaskList(ErfSpecItem)}.
     * @return Returns the human tasks, which can be empty.
     */
    protected List<HumanTaskInfo> getHumanTasks(HumanTaskListResult humanTaskList) {
        // Null and empty lists both give an immutable empty list. Callers must copy it before
        // changing it, as getClaimedHumanTasks does.
        if (humanTaskList == null || humanTaskList.getHumanTaskInfo() == null || humanTaskList.getHumanTaskInfo().isEmpty()) {
            return Collections.emptyList();
        }
        return humanTaskList.getHumanTaskInfo();
    }

    /**
     * Returns the human tasks that have claim info.
     *
     * @param humanTaskList
     *            The result of {@link #getHumanTaskList(ErfSpecItem)}.
     * @return Returns the claimed human tasks, which can be empty.
     */
    protected List<HumanTaskInfo> getClaimedHumanTasks(HumanTaskListResult humanTaskList) {
        // Copied so that removing items never changes the list in the caller's result.
        List<HumanTaskInfo> humanTasks = new ArrayList<>(getHumanTasks(humanTaskList));

        Iterator<HumanTaskInfo> i = humanTasks.iterator();
        while (i.hasNext()) {
            HumanTaskInfo humanTaskInfo = i.next();

            // Null entries are dropped, as are tasks without claim info.
            if (humanTaskInfo == null) {
                i.remove();
                continue;
            }

            if (humanTaskInfo.getClaimInfo() == null) {
                i.remove();
            }
        }

        return humanTasks;
    }

    /**
     * Adds the grace-period comment only once per stay in revisionState. A notification entry
     * found in the trailing run of that state suppresses another. After the state changes and
     * comes back, it is sent again.
     */
    protected void notifyGracePeriodReached(ErfSpecItem erfSpecItem, String revisionState, String comment,
            Map<String, List<ErfSpecHistoryItem>> specHistory) {

        boolean hasNotificationTaskInHistory = containsTask(TASK_AUTOTERMINATION_NOTIFICATION, revisionState,
                specHistory);

        if (!hasNotificationTaskInHistory) {
            logger.info("Sending notification that grace period was reached for " + erfSpecItem);
            addApprovalHistoryComment(erfSpecItem, TASK_AUTOTERMINATION_NOTIFICATION, comment, "USERAUTO");
        }
    }

    protected boolean containsTask(final String taskName, String revisionState,
            Map<String, List<ErfSpecHistoryItem>> specHistory) {

        // With no history, or no "ERF" entry, the answer is no, so a notification would be sent.
        if (specHistory != null && specHistory.containsKey("ERF")) {

            List<ErfSpecHistoryItem> erfHistory = specHistory.get("ERF");
            return findLastHistoryItem(erfHistory, revisionState, taskName) != null;
        }

        return false; // no history no default case
    }

    /**
     * Polls the database until the spec reaches expectedState. It checks at most 5 times, with
     * sleeps of 1, 2, 4, 8 and 16 s between them, so it gives up after about 31 s. It returns
     * false on timeout or interrupt and never throws for either.
     */
    private boolean waitForStateChange(ErfSpecItem erfSpec, String expectedState) {

        // The WF move should have been executed by now, i.e. we need to wait
        // until the spec entity got updated in the DB.

        int pause = 1;
        int count = 0;
        do {
            // The parameter is reassigned to the reloaded item. A reload that returns null would
            // throw NullPointerException on the next line.
            erfSpec = findSpecBySpecId(erfSpec);
            if (expectedState.equals(erfSpec.getSpecRevisionState())) {
                // all good
                return true;
            }

            try {
                logger.debug("waitForStateChange seconds: " + pause);
                // On interrupt the method returns false without restoring the thread's interrupt
                // flag.
                Thread.sleep(pause * 1000);

            } catch (InterruptedException e) {
                logger.error("Interrupt while waiting for state change", e);
                return false;
            }

            // exponential back-off:
            pause = pause * 2;

        } while (++count < 5);

        // eventually fail...
        return false;
    }

    /**
     * Returns the oldest item of the newest unbroken run of revisionState at the end of the
     * history, skipping blank-state entries. For states [A, B, B, "", B] and revisionState B, the
     * walk goes back over the three Bs and returns the first B. If the newest non-blank entry is
     * not revisionState, it returns null. The result is only right if the list is in ascending id
     * order.
     */
    private ErfSpecHistoryItem findLastHistoryItem(List<ErfSpecHistoryItem> specHistory, String revisionState) {

        // The spec history, as it comes from DB, is ordered by history item id
        // which is incremented for each update. Therefore the items in the list
        // should be ordered by time.

        ListIterator<ErfSpecHistoryItem> iterator = specHistory.listIterator(specHistory.size());
        ErfSpecHistoryItem item = null;

        // Go backwards through the list of items:

        while (iterator.hasPrevious()) {
            ErfSpecHistoryItem currentItem = iterator.previous();
            String currentRevisionState = currentItem.getSpecRevisionState();

            if (StringUtils.isBlank(currentRevisionState)) {
                continue; // we ignore entries without a revision state
            }
            // Breaking here, not continuing, limits the search to the current stay in this state.
            // An earlier stay in the same state, separated by another state, is never reached.
            if (!revisionState.equals(currentRevisionState)) {
                break; // stop, we reached the end of the desired rev-state list
            }

            // Overwriting on each step backwards leaves item at the earliest entry of the run,
            // which marks when the state was entered.
            item = currentItem;
        }

        return item;
    }

    /**
     * Like the two-argument form, but among the trailing run of revisionState it keeps the
     * earliest item whose approval state equals approvalState. Items in the run with another
     * approval state are skipped and do not stop the walk. The result is null if there is no match
     * within the run.
     */
    private ErfSpecHistoryItem findLastHistoryItem(List<ErfSpecHistoryItem> specHistory, String revisionState,
            String approvalState) {

        // The spec history, as it comes from DB, is ordered by history item id
        // which is incremented for each update. Therefore the items in the list
        // should be ordered by time.

        ListIterator<ErfSpecHistoryItem> iterator = specHistory.listIterator(specHistory.size());
        ErfSpecHistoryItem item = null;

        // Go backwards through the list of items:

        while (iterator.hasPrevious()) {
            ErfSpecHistoryItem currentItem = iterator.previous();
            String currentRevisionState = currentItem.getSpecRevisionState();

            if (StringUtils.isBlank(currentRevisionState)) {
                continue; // we ignore entries without a revision state
            }

            if (!revisionState.equals(currentRevisionState)) {
                break; // stop, we reached the end of the desired rev-state list
            }

            // approvalState is the receiver, so a null approval state on an item gives false and
            // not an exception. A null approvalState argument would throw.
            if (approvalState.equals(currentItem.getSpecApprovalState())) {
                item = currentItem;
            }
        }

        return item;
    }

    /**
     * Only production main PDs are checked. Any result on them other than Info severity, including
     * a warning, triggers recovery. Results on ERF PDs and LRs never do.
     */
    private boolean needRecoveryAfterAutoCleanup(CleanupExecutionResult er) {

        // if any production PD result has other than info severity, we recover...

        for (ResultItem item : er.getProductionMainPDs().values()) {
            if (item.getSeverity() != ResultItem.Severity.Info) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each group is listed only if it is not empty. If isEmpty() is true while a list still has
     * items, both "(empty)" and that list appear.
     */
    static String toStringReport(CleanupCompilationResult compilationResult) {
        StringBuilder sb = new StringBuilder();

        // This is what is collected during compilation step:

        if (compilationResult.isEmpty()) {
            sb.append("(empty)");
        }
        if (!compilationResult.getProductionMainPDs().isEmpty()) {
            sb.append("- ProductionMainPDs (detach):\n");
            for (ObjectIdentifier_struct id : compilationResult.getProductionMainPDs()) {
                sb.append(String.format("\t- %s%n", id.getIdentifier()));
            }
        }
        if (!compilationResult.getErfMainPDs().isEmpty()) {
            sb.append("- ErfMainPDs (delete):\n");
            for (ObjectIdentifier_struct id : compilationResult.getErfMainPDs()) {
                sb.append(String.format("\t- %s%n", id.getIdentifier()));
            }
        }
        if (!compilationResult.getErfModulePDs().isEmpty()) {
            sb.append("- ErfModulePDs (delete):\n");
            for (ObjectIdentifier_struct id : compilationResult.getErfModulePDs()) {
                sb.append(String.format("\t- %s%n", id.getIdentifier()));
            }
        }
        if (!compilationResult.getErfPDs().isEmpty()) {
            sb.append("- ErfPDs (delete):\n");
            for (ObjectIdentifier_struct id : compilationResult.getErfPDs()) {
                sb.append(String.format("\t- %s%n", id.getIdentifier()));
            }
        }
        if (!compilationResult.getErfLRs().isEmpty()) {
            sb.append("- ErfLRs (delete):\n");
            for (ObjectIdentifier_struct id : compilationResult.getErfLRs()) {
                sb.append(String.format("\t- %s%n", id.getIdentifier()));
            }
        }

        return sb.toString();
    }

    /**
     * Each item is written as "- SEVERITY: message" on its own line.
     */
    static String toStringReport(List<ValidationResultItem> validationResults) {
        StringBuilder sb = new StringBuilder();

        // This is what is collected during validation step:
        if (validationResults.isEmpty()) {
            sb.append("(empty)");
        } else {
            for (ValidationResultItem item : validationResults) {
                sb.append(String.format("- %s: %s%n", item.getSeverity(), item.getMessage()));
            }
        }

        return sb.toString();
    }

    static String toStringReport(CleanupExecutionResult executionResult) {
        StringBuilder sb = new StringBuilder();

        if (executionResult.isEmpty()) {
            sb.append("(empty)");
        }
        if (!executionResult.getProductionMainPDs().isEmpty()) {
            sb.append("- ProductionMainPDs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : executionResult.getProductionMainPDs()
                    .entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }
        if (!executionResult.getErfMainPDs().isEmpty()) {
            sb.append("- ErfMainPDs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : executionResult.getErfMainPDs().entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }
        if (!executionResult.getErfModulePDs().isEmpty()) {
            sb.append("- ErfModulePDs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : executionResult.getErfModulePDs().entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }
        if (!executionResult.getErfPDs().isEmpty()) {
            sb.append("- ErfPDs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : executionResult.getErfPDs().entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }
        if (!executionResult.getErfLRs().isEmpty()) {
            sb.append("- ErfLRs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : executionResult.getErfLRs().entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }

        return sb.toString();
    }

    /**
     * Only production main PDs are listed, matching the part checked for recovery.
     */
    static String toStringReport(CleanupRecoveryResult recoveryResult) {
        StringBuilder sb = new StringBuilder();

        if (recoveryResult.isEmpty()) {
            sb.append("(empty)");
        }
        if (!recoveryResult.getProductionMainPDs().isEmpty()) {
            sb.append("- ProductionMainPDs:\n");
            for (Map.Entry<ObjectIdentifier_struct, ResultItem> entry : recoveryResult.getProductionMainPDs()
                    .entrySet()) {
                sb.append(String.format("\t- %s: %s: %s%n", entry.getKey().getIdentifier(), entry.getValue()
                        .getSeverity(), entry.getValue().getMessage()));
            }
        }

        return sb.toString();
    }
}
