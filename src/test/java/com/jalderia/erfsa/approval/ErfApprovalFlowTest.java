/*
 * Runs the approval side of ERFs against the running server over RMI, using the client's own
 * managers, panels and editors where the client would. Each test that needs an ERF saves a new one
 * through newErf, then validates, lists, submits, completes human tasks, reads mail or HTML pages,
 * or computes cycle time adders. The workflow answers asynchronously, so checks poll with await
 * until a state, task or mail appears or 20 seconds pass. The complete helpers claim and complete
 * tasks under the user's principal with a result and comment. expire moves the approval history
 * back in the database so that the auto termination task treats the ERF as expired.
 */
package com.jalderia.erfsa.approval;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javax.mail.internet.MimeMessage;
import javax.naming.InitialContext;
import javax.sql.DataSource;
import javax.swing.JButton;

import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskInfo;
import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationErfFilter;
import com.jalderia.erfsa.bl.autotermination.AutoTerminationTask;
import com.jalderia.erfsa.bl.ct.CTParam;
import com.jalderia.erfsa.bl.ct.CTParamList;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDList;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.validation.ValidationResultItem;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.settings.ErfFilterMgr;
import com.jalderia.erfsa.client.bl.tasks.AbstractTaskAction;
import com.jalderia.erfsa.client.gui.lists.ErfListMode;
import com.jalderia.erfsa.client.gui.panelspecedit.ct.PanelCycleTime;
import com.jalderia.erfsa.client.gui.tasks.ErfTaskCellEditor;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.ErfSpecShort;
import com.jalderia.erfsa.serializables.ErfTaskListFilter;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableContact;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.erfspec.SerializableGeneral;

import standin.host.EmsServerLauncher;
import standin.host.LauncherMail;

/**
 * The approval jobs end to end through the running server, called over RMI as the Swing client
 * calls it: create and save an ERF, validate, submit into the workflow, approve, mail, split sheet
 * and cycle time adder.
 */
public class ErfApprovalFlowTest
{
    /**
     * Offset added to the base registry port 15011; 0 when ems.port.offset is unset or not a
     * number.
     */
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);

    /**
     * Stub set once in startServer and shared by every test and helper.
     */
    private static EMServiceInterface ems;
    /**
     * Its RMI supplier returns the same stub; newErf, the spec manager and the main data manager
     * go through it.
     */
    private static ErfsaService client;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // The server must be running before the registry lookup can find ErfSaServer.
        EmsServerLauncher.start();
        ems = (EMServiceInterface) Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaServer");
        client = new ErfsaService();
        client.setRMIServer(() -> ems);
    }

    @Test
    public void newErfIsSavedListedAndLoaded() throws Exception
    {
        SerializableErfSpec erf = newErf("Gate dose split");

        // as the list panel asks: its record limit plus one
        List<ErfSpecShort> mine = ems.getERFList(new ErfFilterMgr(ErfListMode.MY_ERFS, new SessionUser("req1", "FAB1")).getFilter(), 101, false);
        // Matching both id and name, so another ERF with the same name does not satisfy the check.
        assertTrue(mine.stream().anyMatch(s -> s.getID() == erf.getErfId() && "Gate dose split".equals(s.getNAME())));

        SerializableErfSpec loaded = ems.getSpec(erf.getErfId());
        assertEquals("PRODA.01", loaded.getGeneral().getErfProduct());
        // Contact 0 is the one added in newErf.
        assertEquals("Liam Litho", loaded.getContacts().getContact(0).m_sContactName);
        assertEquals("Dose window", loaded.getDetails().getErfReason());
        assertEquals(Arrays.asList("LA0002.000"), loaded.getRequest().getRequestLotnames());
        // One split/merge in area 0: the lot 01 split created in newErf.
        assertEquals(1, loaded.getPDListMgr().getErfArea(0).getPDList().getListPSMs().getSplitMergeCount());
    }

    @Test
    public void validationOnSubmitReportsTheMissingLotCount() throws Exception
    {
        SerializableErfSpec erf = newErf("Lot count check");
        // A complete ERF from newErf passes submit validation with no result.
        assertEquals(0, ems.validateErfSpecOnSubmit(erf).size());

        // Lot count 0 alone brings exactly one result, ERF-001.
        erf.getRequest().setRequestLotCount(0);
        List<ValidationResultItem> result = ems.validateErfSpecOnSubmit(erf);
        assertEquals(1, result.size());
        assertEquals("ERF-001", result.get(0).getErrorCode());
        assertTrue(result.get(0).getMessage(), result.get(0).getMessage().contains("number of requested lots"));
    }

    @Test
    public void submittedErfIsReviewedByTheAdminAndMovesToModuleApproval() throws Exception
    {
        // submit returns the spec with its spec id; id and revision key every later task and
        // history lookup.
        SerializableErfSpec erf = submit(newErf("Reviewed split"));
        String specId = erf.getSpecSystem().getSPECID();
        String rev = erf.getSpecSystem().getSPECREV();

        // Task filter of the client's My Tasks mode for admin1.
        ErfTaskListFilter adminTasks = new ErfFilterMgr(ErfListMode.MY_TASKS, new SessionUser("admin1", "FAB1")).getErfTaskListFilter();
        // Waits until the admin's task list shows a Review task for this spec in state REVIEW.
        await(() -> ems.getERFTaskList(adminTasks, 0, false).stream().anyMatch(t -> specId.equals(t.getSPECID())
                && "Review".equals(t.getTASKNAME()) && "REVIEW".equals(t.getERFSTATE())));

        // This overload asserts a single open task, of group ERF_ADMIN, before completing it.
        complete(specId, rev, "admin1", "APPROVED");

        await(() -> states(specId, rev).contains("IN APPROVAL BY MOD"));
        // the approver groups of the Groovy rule: one per module of the ERF's PDs
        assertEquals(Arrays.asList("MODULEETCH", "MODULELITHO", "MODULEMTR"), taskGroups(specId, rev));

        // the list panel's "My ERFs" and "All ERFs" still show the ERF under its spec id and new state
        for (ErfListMode mode : Arrays.asList(ErfListMode.MY_ERFS, ErfListMode.ALL_ERFS))
        {
            List<ErfSpecShort> list = ems.getERFList(new ErfFilterMgr(mode, new SessionUser("req1", "FAB1")).getFilter(), 101, false);
            assertTrue(mode + ": " + list, list.stream().anyMatch(s -> s.getID() == erf.getErfId() && specId.equals(s.getSPECID())
                    && "IN APPROVAL BY MOD".equals(s.getERFSTATE())));
        }

        // each module approves its own task; then the ERF waits for setup
        complete(specId, rev, "etch1", "MODULEETCH", "APPROVED");
        complete(specId, rev, "litho1", "MODULELITHO", "APPROVED");
        complete(specId, rev, "mtr1", "MODULEMTR", "APPROVED");
        // IN APPROVAL BY SETUP is awaited only after all three module tasks are approved.
        await(() -> states(specId, rev).contains("IN APPROVAL BY SETUP"));
    }

    @Test
    public void taskActionButtonOfAnEarlierEditNoLongerFollowsItsAction() throws Exception
    {
        // An action whose execution does nothing; only its name matters, as the button text.
        AbstractTaskAction action = new AbstractTaskAction(null, null)
        {
            @Override
            protected void executeAction(ActionEvent e)
            {
            }
        };
        action.setName("Claim");
        // as the task table does: one editor, a new button on each click into the cell
        ErfTaskCellEditor editor = new ErfTaskCellEditor();
        // Two calls on the same editor with the same action, each taken as one click into the
        // cell.
        JButton first = (JButton) editor.getTableCellEditorComponent(null, action, false, 0, 3);
        JButton second = (JButton) editor.getTableCellEditorComponent(null, action, false, 0, 3);
        // Renamed after both buttons exist: the newest button follows the rename, while the
        // earlier one keeps the text Claim.
        action.setName("Release");
        assertEquals("Claim", first.getText());
        assertEquals("Release", second.getText());
    }

    @Test
    public void stateChangeSendsItsMailToTheRequestor() throws Exception
    {
        // The DISAPPROVED review result is what triggers the mail checked below.
        SerializableErfSpec erf = submit(newErf("Rejected split"));
        String specId = erf.getSpecSystem().getSPECID();

        complete(specId, erf.getSpecSystem().getSPECREV(), "admin1", "DISAPPROVED");

        // Polls the received messages until a subject contains state, name and spec id;
        // orElse(null) keeps await polling while none matches.
        MimeMessage mail = await(() -> Arrays.stream(LauncherMail.get().getReceivedMessages())
                .filter(m -> subject(m).contains("ERF DISAPPROVED: Rejected split (" + specId)).findFirst().orElse(null));
        // The first recipient must be the requestor's address.
        assertEquals("rick.requester@example.com", mail.getAllRecipients()[0].toString());
        // String.valueOf turns whatever getContent returns into text for the checks.
        String body = String.valueOf(mail.getContent());
        assertTrue(body, body.contains("Rejected split") && body.contains("DISAPPROVED"));
    }

    @Test
    public void splitSheetAndSetupReportAreServedAsHtml() throws Exception
    {
        SerializableErfSpec erf = newErf("Dose sheet");
        // putSnapshot returns the key that the split sheet URL is built from.
        int key = client.getSpecManager().putSnapshot(erf);
        String url = ems.getSplitSheetURL(key);

        String sheet = get(url);
        assertTrue(sheet, sheet.contains("<html") && sheet.contains("Dose sheet"));
        // (?s) lets . span lines, so the pattern finds a cell 01 followed, after whitespace only,
        // by a cell 13 anywhere in the page.
        assertTrue(sheet, sheet.matches("(?s).*<td>01</td>\\s*<td>13</td>.*")); // lot 01 with its 13 wafers
        // Same URL with the method parameter switched to SetupReport.
        String report = get(url.replace("method=splitsheet", "method=SetupReport"));
        assertTrue(report, report.contains("<html") && report.contains("Dose sheet"));

        // without the snapshot the key of a saved ERF reads it from the database; the servlet adds the PD modules
        ems.removeSnapshotErfSpec(key);
        // Expects the PD LITHO-EXP.01 in one cell, followed by its module LITHO in the next.
        assertTrue(get(url).matches("(?s).*<td>LITHO-EXP.01</td>\\s*<td>LITHO</td>.*"));
    }

    @Test
    public void cycleTimeAdderCountsTheSplits() throws Exception
    {
        // The module-determined spec is the one handed to the calculation.
        SerializableErfSpec erf = ems.determineModule(newErf("Cycle time"));

        CTParamList adders = ems.calculateCycleTimeAdder(erf, erf.getCTAdder());
        CTParam splitMerge = adders.get(0);
        // The first adder comes from the SplitMergeCount script. With one split its count is 1 and
        // its value 0.5; the sum over all adders is also 0.5, so the other adders add nothing
        // here.
        assertEquals("SplitMergeCount.groovy", splitMerge.getAutoCalc());
        assertEquals(1, splitMerge.getCount());
        assertEquals(0.5, splitMerge.getActualValue(), 1e-9);
        assertEquals(0.5, adders.calculateSum(), 1e-9);
    }

    @Test
    public void cycleTimeAddersStayWhenTheFormIsShownAgain() throws Exception
    {
        SerializableErfSpec erf = newErf("Cycle time kept");
        // newErf merged the default CT parameters, so the list is not empty.
        int count = erf.getCTAdder().size();
        assertTrue(count > 0);
        PanelCycleTime panel = new PanelCycleTime(client, erf);
        panel.set(erf);

        // as the splitsheet button does: the form is read into the spec, then the CT panel gets it again
        erf.setCTAdder((CTParamList) panel.get());
        panel.set(erf);
        // Both panel and spec must still hold the original number of adders after the second set.
        assertEquals(count, ((CTParamList) panel.get()).size());
        assertEquals(count, erf.getCTAdder().size());
    }

    @Test
    public void autoTerminationCancelsAnExpiredDisapprovedErfThenSendsItToTermination() throws Exception
    {
        // Revision A is disapproved, and the test waits until the history shows it.
        SerializableErfSpec erf = submit(newErf("Expired split"));
        String specId = erf.getSpecSystem().getSPECID();
        complete(specId, "A", "admin1", "DISAPPROVED");
        await(() -> states(specId, "A").contains("DISAPPROVED"));

        // expire runs before each termination run so the state's time to live has passed.
        expire(specId);
        // The filter holds only this spec id; run() executes in the test thread, so its effect can
        // be checked right after.
        new AutoTerminationTask(new AutoTerminationErfFilter.Builder().specId(specId).build()).run();
        // First run: the disapproved revision A becomes CANCELED.
        assertTrue(states(specId, "A").toString(), states(specId, "A").contains("CANCELED"));

        // the new revision waits in IN TERMINATION, where the task looks for it
        expire(specId);
        new AutoTerminationTask(new AutoTerminationErfFilter.Builder().specId(specId).build()).run();
        // Revision B's history shows PRE TERMINATION, then IN TERMINATION.
        assertEquals(Arrays.asList("PRE TERMINATION", "IN TERMINATION"), states(specId, "B"));
    }

    /** Dates the spec's approval history back 100 days, past the time to live of its state. */
    private static void expire(String specId) throws Exception
    {
        // Spec database data source, separate from the MDS one used in the setup test.
        DataSource erf1 = (DataSource) new InitialContext().lookup("java:/jdbc/iqsysEmsDS");
        try (Connection con = erf1.getConnection();
                PreparedStatement ps = con.prepareStatement("UPDATE T_SPEC_APPROVALHISTORY SET TS = TS - 100 WHERE SPECID = ?"))
        {
            ps.setString(1, specId);
            // Updates every history row of the spec, whatever its revision.
            ps.executeUpdate();
        }
    }

    /** A new ERF as the client's edit panel fills it (one ERF area over the main route, lot 01 split at the first PD), saved by SpecMgr. */
    private static SerializableErfSpec newErf(String name) throws Exception
    {
        ErfRequestor requestor = new ErfRequestor();
        requestor.userId = "req1";
        requestor.userName = "Rick Requester";
        requestor.module = "LITHO";
        SerializableErfSpec erf = new SerializableErfSpec();
        erf.setToNew("FAB1", "req1", requestor, false);
        SerializableGeneral general = erf.getGeneral();
        general.setErfName(name);
        general.setErfVersion("1");
        general.setErfType("Experiment");
        general.setErfProduct("PRODA.01");
        general.setErfPrimaryRoute("RT-PRODA.01");
        general.setLottype("Production");
        general.setSubLottype("PROD");
        general.setErfPriorityValue("NORMAL");
        general.setErfSummary("Gate exposure dose split");
        // The latest expiration date that auto termination allows, taken from the client's main
        // data.
        general.setExpirationDate(client.getMainDataMgr().getAutoTerminationMaxExpirationDate());
        erf.getContacts().addContact(new SerializableContact(1, "LITHO", "Liam Litho", true));
        erf.getDetails().setErfReason("Dose window");
        erf.getDetails().setErfDescription("Split the gate exposure dose");
        erf.getRequest().setRequestLotCount(1);
        // A mutable list holding the one lot, matching the lot count of 1 set above.
        erf.getRequest().setRequestLotnames(new ArrayList<>(Arrays.asList("LA0002.000")));

        PDListMgr pds = erf.getPDListMgr();
        pds.setErfsaService(client);
        // The main PD is set before the area is added from the route's operations.
        pds.setMainPD("RT-PRODA.01");
        pds.addErfArea(ems.getOperationList("RT-PRODA.01"));
        PDList area = pds.getErfArea(0).getPDList();
        pds.createSplitLot(area.getPD(0), "01", PDListMgr.SPLITTYPES.ODD);
        // Default CT parameters are merged into the spec's adders; the cycle time tests rely on
        // them.
        erf.getCTAdder().merge(client.getMainDataMgr().getCTDefParams());

        // Saved through the client's spec manager; tests read the ERF id from this same object
        // afterwards.
        ErfError err = client.getSpecManager().save(erf);
        assertFalse(err.getErrTxt(), err.hasError());
        return erf;
    }

    @Test
    public void recipeGenerationReportsABranchPDWithoutModule() throws Exception
    {
        // A PD list manager of its own, built like newErf's but never saved.
        PDListMgr pds = new PDListMgr();
        pds.setErfsaService(client);
        pds.setMainPD("RT-PRODA.01");
        pds.addErfArea(ems.getOperationList("RT-PRODA.01"));
        pds.createSplitLot(pds.getErfArea(0).getPDList().getPD(0), "01", PDListMgr.SPLITTYPES.ODD);
        // a PD of the branch that MDS1 has no module for, with a recipe of its own
        PD branchPD = pds.getErfAreas().elementsSplitMerge().nextElement().getSplitMergeLot(0).getPDList().getPD(0);
        branchPD.setNamePD("NOMODULE.01");
        branchPD.setKindOfRecipe("NONSTANDARD_NEW");

        String err = ems.generateLogicalRecipe(pds, "ERF-100099").getErrString();
        // The error string must name the PD that has no module.
        assertTrue(err, err.contains("NOMODULE.01"));
    }

    /** Submit as the edit panel does: state check, then the workflow action through SpecMgr. */
    private static SerializableErfSpec submit(SerializableErfSpec erf) throws Exception
    {
        // The state check must allow SUBMIT for req1 before the action is sent.
        assertTrue(client.getSpecManager().checkErfStateForAction(erf, WFActionsEnum.SUBMIT, "req1"));
        SerializableErfSpec submitted = client.getSpecManager().submitWFAction(WFActionsEnum.SUBMIT, erf, "", "req1");
        // The submit must have assigned a spec id.
        assertTrue(submitted.getSpecSystem().hasSpecId());
        return submitted;
    }

    /** Claim and perform the ERF's one open task as the user (userPrincipalName, as the client sends it). */
    private static void complete(String specId, String rev, String user, String result) throws Exception
    {
        // the ERF knows its process once the workflow has called back
        List<HumanTaskInfo> tasks = await(() -> ems.getErfTaskListByErf(specId, rev, true)).getHumanTaskInfo();
        // Exactly one open task, of the admin group; the group-filtered overload handles the
        // parallel module tasks.
        assertEquals(1, tasks.size());
        assertEquals(Arrays.asList("ERF_ADMIN"), tasks.get(0).getGroups());
        complete(tasks.get(0).getTaskId(), user, result);
    }

    /** Claim and perform the ERF's open task of the group as the user. */
    private static void complete(String specId, String rev, String user, String group, String result) throws Exception
    {
        // Takes the first open task whose groups contain the group, and throws an AssertionError
        // naming the group when there is none.
        complete(ems.getErfTaskListByErf(specId, rev, true).getHumanTaskInfo().stream().filter(t -> t.getGroups().contains(group))
                .findFirst().orElseThrow(() -> new AssertionError("no task of " + group)).getTaskId(), user, result);
    }

    /**
     * Claims, then completes, the task under a principal made of the user name and a fixed mail
     * domain. Both calls return null on success, and anything else fails the test. The task
     * variables are the result and a comment naming the user.
     */
    private static void complete(long taskId, String user, String result) throws Exception
    {
        String principal = user + "@example.com";
        assertEquals(null, ems.claimHumanTask(principal, taskId));
        Map<String, String> variables = new HashMap<>();
        variables.put("result", result);
        variables.put("comment", "checked by " + user);
        assertEquals(null, ems.completeHumanTask(principal, taskId, variables));
    }

    private static List<String> states(String specId, String rev) throws Exception
    {
        // Takes column 2 of each history row of the revision, in the order returned;
        // String.valueOf turns a null into "null".
        return ems.getSpecApprovalHistory(specId, rev, false).stream().map(row -> String.valueOf(row.get(2))).collect(Collectors.toList());
    }

    private static List<String> taskGroups(String specId, String rev) throws Exception
    {
        // Groups of all open tasks, flattened and sorted, so the order in which tasks are listed
        // does not matter.
        return ems.getErfTaskListByErf(specId, rev, true).getHumanTaskInfo().stream().flatMap(t -> t.getGroups().stream())
                .sorted().collect(Collectors.toList());
    }

    private static String subject(MimeMessage m)
    {
        try
        {
            // Wraps the checked exception so the method fits a stream filter; a null subject
            // becomes "null", which matches no searched text.
            return String.valueOf(m.getSubject());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String get(String url) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        // Fails with the URL as message unless the status is 200, then reads the whole body as
        // UTF-8.
        assertEquals(url, 200, con.getResponseCode());
        try (InputStream in = con.getInputStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The workflow reports back asynchronously (BRMS callback over RMI): wait for its effect. */
    private static <T> T await(Callable<T> condition) throws Exception
    {
        // Deadline 20 seconds after the first call.
        long end = System.currentTimeMillis() + 20000;
        while (true)
        {
            T value = condition.call();
            // Null and Boolean.FALSE keep polling; any other value, such as true or a found
            // object, ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value))
            {
                return value;
            }
            // Checked after each unsuccessful poll, with 200 ms between polls, so the last poll
            // can fall just past the deadline.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
