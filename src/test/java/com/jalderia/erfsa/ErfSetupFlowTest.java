/*
 * Drives one ERF through the whole setup path of the running server, calling the server over RMI
 * as the client does. The class setup builds, saves, submits and approves a spec with one ODD
 * split branch. It then runs the setup wizard's compile, validate, execute and verify steps and
 * saves the SV setup sub-spec, process holds and branches. The static fields carry that ERF, its
 * branch name, the generated files, the setup context and the PSM errors into every test, so the
 * tests only read state that the class setup left behind. The teardown runs the full cleanup
 * wizard and checks that no object prefixed with the spec id remains in the MDS tables.
 */
package com.jalderia.erfsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.BytesMessage;
import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.ems.bl.mq.SoapOverMQMultiRequestExecutor;
import com.jalderia.ems.bl.mq.ril.RilMQEndpointServiceBean;
import com.jalderia.ems.bl.mq.ril.RilSoapOverMQMessageTranslator;
import com.jalderia.ems.bl.mq.rms.RmsConfigProvider;
import com.jalderia.ems.bl.mq.rms.RmsContextQuery;
import com.jalderia.ems.bl.mq.rms.RmsContextQueryResult;
import com.jalderia.ems.bl.mq.rms.RmsExperimentData;
import com.jalderia.ems.bl.mq.rms.RmsPDQuery;
import com.jalderia.ems.bl.mq.rms.RmsPDQueryResult;
import com.jalderia.ems.mux.MuxOI;
import com.jalderia.erfsa.bl.autocleanup.CleanupContext;
import com.jalderia.erfsa.bl.autosetup.SetupContext;
import com.jalderia.erfsa.bl.splitting.PD;
import com.jalderia.erfsa.bl.splitting.PDListSVMM;
import com.jalderia.erfsa.bl.splitting.PDListMgr;
import com.jalderia.erfsa.bl.splitting.SplitMerge;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.client.bl.ErfsaService;
import com.jalderia.erfsa.client.bl.SpecMgr;
import com.jalderia.erfsa.client.bl.svsetup.SVSetupMgr;
import com.jalderia.erfsa.database.ErfSqlDataMgr;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.SetupGroupResult;
import com.jalderia.erfsa.serializables.SessionUser;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;
import com.jalderia.erfsa.serializables.siview.setup.GeneratedSetup;
import com.jalderia.erfsa.serializables.siview.setupprep.SerLotAttachList;
import com.jalderia.erfsa.serializables.siview.setupprep.SerializableSiViewSetup;
import com.jalderia.erfsa.serializables.support.TextDocument;
import com.jalderia.erfsa.serializables.support.TextDocumentBundle;
import com.jalderia.erfsa.util.ModelHelper;
import com.jalderia.erfsa.util.ScriptProxy;
import com.jalderia.specsys.entities.SpecApprovalHistory;

import standin.host.EmsServerLauncher;

/**
 * The setup jobs and the outside-host jobs of the running server, called over RMI as the Swing
 * client calls them: setup preparation, lot attachment, recipe checks, LDAP, auto setup/cleanup.
 */
public class ErfSetupFlowTest
{
    /**
     * Offset added to the base registry port 15011: with ems.port.offset=3 the lookup goes to port
     * 15014. Integer.getInteger falls back to 0 when the property is absent or not a number.
     */
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);
    /**
     * Primary route of the ERF; its operation list also forms ERF area 0.
     */
    private static final String ROUTE = "RT-PRODA.01";

    /**
     * RMI stub looked up once in the class setup and shared by every test and by the teardown.
     */
    private static EMServiceInterface ems;
    /**
     * Data source that mds() queries to check the rows the server wrote.
     */
    private static DataSource mds1;
    /** the ERF all jobs work on: submitted and effective, branch 01 split off at LITHO-EXP */
    private static SerializableErfSpec erf;
    /** the branch's name in the ERF's SiView setup */
    private static String branchSV;
    /**
     * Files generated from the post-compiled setup; the CSV test searches them for the main PD
     * file.
     */
    private static TextDocumentBundle setupFiles;
    /**
     * Context after both execute and verify passes; the release test reads its created objects and
     * verification errors from it.
     */
    private static SetupContext setupContext;
    /**
     * Result of the PSM check, taken before process holds and branches are saved; the first test
     * asserts that it is empty.
     */
    private static List<String> psmErrors;

    @BeforeClass
    public static void startServerAndCreateErf() throws Exception
    {
        // An ems.work that is already configured is kept; only an unset one gets a new temp
        // directory for this run.
        if (System.getProperty("ems.work") == null)
        {
            // freshly seeded databases, whatever runs left behind
            System.setProperty("ems.work", Files.createTempDirectory("ems-setupflow").toString());
        }
        // The server has to be running before the registry lookup below can find ErfSaServer.
        EmsServerLauncher.start();
        ems = (EMServiceInterface) Naming.lookup("//localhost:" + (15011 + OFFSET) + "/ErfSaServer");
        mds1 = (DataSource) new InitialContext().lookup("java:/jdbc/mdsEmsDS");

        // The requestor id matches the user given to setToNew and to the SUBMIT action.
        ErfRequestor requestor = new ErfRequestor();
        requestor.userId = "req1";
        SerializableErfSpec spec = new SerializableErfSpec();
        spec.setToNew("FAB1", "req1", requestor, false);
        spec.getGeneral().setErfName("Gate CD split");
        spec.getGeneral().setErfProduct("PRODA.01");
        spec.getGeneral().setErfPrimaryRoute(ROUTE);
        spec.getGeneral().setPPCD("PCRB-0001");
        // Ninety days ahead: 90 * 24 * 3600 * 1000 = 7,776,000,000 ms. The 90L makes the product
        // long, because the int product would overflow past 2,147,483,647.
        spec.getGeneral().setExpirationDate(new Date(System.currentTimeMillis() + 90L * 24 * 3600 * 1000));
        // The client service's RMI supplier returns the same stub, so PD list operations reach the
        // server under test.
        ErfsaService client = new ErfsaService();
        client.setRMIServer(() -> ems);
        PDListMgr pds = spec.getPDListMgr();
        pds.setErfsaService(client);
        pds.addErfArea(ems.getOperationList(ROUTE));
        // The area's first PD is the split point for lot 01, with split type ODD.
        PD splitPD = pds.getErfArea(0).getPDList().getPD(0);
        pds.createSplitLot(splitPD, "01", PDListMgr.SPLITTYPES.ODD);
        // the metrology PD after the split measures one wafer only (APC sampling)
        pds.getErfArea(0).getPDList().getPD(1).getLotPDList().elements().nextElement().setSamplingCount(1);
        // and the branch's PD gets a process hold (process hold tab)
        PD hold = pds.getErfAreas().elementsSplitMerge().nextElement().getSplitMergeLot(0).getPDList().getPD(0);
        hold.setProcessHoldActive(true);
        // Operation number, reason code and memo together form the row that the first test expects
        // in the process hold table.
        hold.setProcessHoldReasonCode("PHEN");
        hold.setProcessHoldClaimMemo("measure before etch");
        // run on one exposure tool (recipe tab)
        hold.setToolId("ALC01");
        // The prepared spec returned by the server replaces the local one before it is saved.
        spec = ems.prepareNewErfForSaving(spec);
        ErfError err = ems.saveErf(spec);
        // A save error fails the class setup with the server's error text, so no test runs against
        // an unsaved ERF.
        assertFalse(String.valueOf(err.m_sErrTxt), err.hasError());

        // The spec is read back by the new id err.id and submitted as req1.
        erf = ems.wfActionErfSpec(WFActionsEnum.SUBMIT, ems.getSpec(err.id), "please approve", "req1");
        String specId = erf.getSpecSystem().getSPECID();
        // the workflow engine puts the new revision in review first; then it is taken as approved
        for (int i = 0; i < 100 && !"REVIEW".equals(ems.getSubmitSpecRev(specId, "A").getSpecRevState()); i++)
        {
            // At most 100 polls, 100 ms apart (about 10 seconds), for revision A to reach REVIEW;
            // after that the state update runs either way.
            Thread.sleep(100);
        }
        SpecApprovalHistory history = new SpecApprovalHistory();
        history.setUserId("admin1");
        history.setComment("approved for the setup tests");
        // Passes state value 10 for the current revision with the admin's history entry; the ERF
        // is then read back so it carries the new state.
        ems.updateSpecState(specId, erf.getSpecSystem().getSPECREV(), 10, history);
        erf = ems.getSpec(erf.getErfId());
        // The reloaded spec's PD list manager gets the client service again before the SV names
        // are generated from it.
        erf.getPDListMgr().setErfsaService(client);

        // branchSV is read from lot 0 of the first split/merge, the only branch created above.
        erf = SVSetupMgr.generateFromErfPDList(erf);
        branchSV = erf.getPDListMgr().getErfAreas().elementsSplitMerge().nextElement().getSplitMergeLot(0).getPDList().getNameMainPD_SV();

        // the setup wizard: setup files, SM import and release, the branch attached to the route and released
        GeneratedSetup setup = ems.compileSetup(erf);
        setup.adjustRouteData();
        // saveErfBranchType returns null on success; branch type S is stored before the
        // post-compile step.
        assertEquals(null, ems.saveErfBranchType(erf.getErfId(), "S"));
        // The setup is made non-dynamic before postCompileSetup, whose returned setup replaces the
        // compiled one.
        setup.setDynamic(false);
        setup = ems.postCompileSetup(setup);
        setupFiles = ems.generateSetupFiles(setup, true);
        // The setup user setup1 in FAB1 starts with an empty list of logical recipes; the teardown
        // cleans up as the same user.
        setupContext = new SetupContext.Builder().erfSpec(erf).sessionUser(new SessionUser("setup1", "FAB1"))
                .logicalRecipes(new ArrayList<>()).generatedSetup(setup).build();
        // Compile, then validate; any validation result fails the class setup before anything is
        // executed.
        setupContext = ems.autoSetupSMValidate(ems.autoSetupSMCompile(setupContext));
        assertEquals(List.of(), setupContext.getSetupValidationResults());
        // Both flags are set before execution: no change notice, and auto release on.
        setupContext.setWithChangeNotice(false);
        setupContext.setWithAutoRelease(true);
        // EnumSet.range takes every phase declared from LR through CN, inclusive and in
        // declaration order; Attachment then gets its own execute and verify pass.
        Set<SetupContext.SetupExecutionPhase> phases = EnumSet.range(SetupContext.SetupExecutionPhase.LR, SetupContext.SetupExecutionPhase.CN);
        setupContext = ems.autoSetupSMVerify(ems.autoSetupSMExecute(setupContext, phases), phases);
        phases = EnumSet.of(SetupContext.SetupExecutionPhase.Attachment);
        setupContext = ems.autoSetupSMVerify(ems.autoSetupSMExecute(setupContext, phases), phases);

        // setup1's SV setup task, Setup Done: ERF_SV sub-spec, PSM check, process holds to the MES, branches
        SerializableSiViewSetup svSetup = new SerializableSiViewSetup();
        // The SV setup carries the ERF's PD list manager, including the SV names generated above.
        svSetup.setPDListMgr(erf.getPDListMgr());
        // Saves the ERF_SV sub-spec under the spec's id and current revision as setup1; the first
        // test loads it back by that name.
        ems.saveErfSubSpec("ERF_SV", erf.getGeneral().getErfName(), "setup1", "setup1", erf.getGeneral().getSelectedPriorityValue(),
                "FAB1", null, specId, erf.getSpecSystem().getSPECREV(), svSetup, "", 4, true);
        // The PSM check runs before process holds and branches are written, and its list is kept
        // for the first test.
        psmErrors = ems.checkPSMList(erf);
        ems.updateProcessHolds(erf);
        ems.saveSVSetupBranches(specId, erf.getSpecSystem().getSPECREV(), svSetup);
    }

    /**
     * Runs a query with each parameter bound as a string, in order, and collects column 1 of every
     * row as a string. It returns an empty list when no row matches. Try-with-resources closes the
     * connection, statement and result set.
     */
    private static List<String> mds(String sql, String... params) throws Exception
    {
        List<String> result = new ArrayList<>();
        try (Connection con = mds1.getConnection(); PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
            {
                // JDBC parameter indexes start at 1, hence i + 1.
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    result.add(rs.getString(1));
                }
            }
        }
        return result;
    }

    /** Setup done on setup1's SV setup task: sub-spec saved and loaded back, PSM check, process holds, MM compare; setup report. */
    @Test
    public void setupPreparationSavesLoadsAndSetsProcessHolds() throws Exception
    {
        // The module determined for the stored spec must yield the SVSETUP setup group.
        assertTrue(ScriptProxy.getSetupGroups(ems.determineModule(ems.getSpec(erf.getErfId()))).contains(new SetupGroupResult("SVSETUP")));
        SerializableSiViewSetup generated = new SerializableSiViewSetup();
        // A newly generated SV setup is passed to loadApplySpec together with the ERF_SV name. The
        // returned setup must carry the same branch name that the class setup generated.
        generated.setPDListMgr(SVSetupMgr.generateFromErfPDList(ems.getSpec(erf.getErfId())).getPDListMgr());
        SerializableSiViewSetup loaded = (SerializableSiViewSetup) ems.loadApplySpec(erf.getSpecSystem().getSPECID(),
                erf.getSpecSystem().getSPECREV(), "ERF_SV", generated);
        SplitMerge split = loaded.getPDListMgr().getErfAreas().elementsSplitMerge().nextElement();
        assertEquals(branchSV, split.getSplitMergeLot(0).getPDList().getNameMainPD_SV());

        assertEquals(List.of(), psmErrors);
        // Joins operation number, reason code and memo with the SQL || operator, one string per
        // process hold row on the branch route.
        assertEquals(List.of("e1000.0100 PHEN measure before etch"), mds("select ope_no || ' ' || reason_code || ' ' || claim_memo"
                + " from frpd_processhold where route_id = ? and hold_type = 'ProcessHold'", branchSV));

        // MM data of lot 01 of the spec.
        PDListSVMM mm = ems.getMMDataForLot(erf.getSpecSystem().getSPECID(), "01");
        // The regex matches three literal dots and replaceFirst replaces only the first run, so a
        // name like A...B becomes ABRANCHB.
        assertEquals(branchSV.replaceFirst("\\.\\.\\.", "BRANCH"), mm.getNameMainPD_SV());
        assertEquals(erf.getSpecSystem().getSPECID() + "-LITHO-EXP-01.01", mm.getPD(0).getNamePD_SV());
        // the released PD's default logical recipe in the ERF's product context (its SV logical recipe is perSpec)
        assertEquals("LR-LITHO-EXP", mm.getPD(0).getLogicalRecipeId_SV());
        // The setup report stylesheet is appended to the view URL as a query parameter; the page
        // is read whole and decoded as UTF-8.
        String report = new String(new URL(ems.viewErfSpec(erf.getSpecSystem().getSPECID(), erf.getSpecSystem().getSPECREV())
                + "&stylesheet=" + SpecMgr.SETUPREP_XSL).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The report serves as the assertion message, so a failure shows the whole page.
        assertTrue(report, report.contains("<h1>Setup report Gate CD split</h1>") && report.contains("SiView route " + branchSV)
                && report.contains("spec " + erf.getSpecSystem().getSPECID() + "/" + erf.getSpecSystem().getSPECREV() + ","));
    }

    /** Lot attachment with PCRB interlock: refused for an unknown PCRB; for PCRB-0001 PSMs, APC sampling job, script parameters. */
    @Test
    public void lotAttachmentChecksPcrbSetsPsmsAndPostsApcJob() throws Exception
    {
        SerializableErfSpec spec = ems.getSpec(erf.getErfId());
        // The spec is read fresh from the server and an unknown PCRB is set on it; the attempt
        // must fail with the PCRB error and leave no PSM row.
        spec.getGeneral().setPPCD("PCRB-9999");
        SerLotAttachList lots = spec.getSpecAttachedLots();
        lots.addLotName("LA0002.000");
        lots = ems.attachLotList("setup1", "pw", "session-1", spec, lots, null);
        // getErrorList(0) is the error list of the one lot added.
        assertEquals(List.of("PCRB is not approved."), lots.getErrorList(0));
        assertTrue(mds("SELECT BRANCH_ID FROM V_EMS_PSM WHERE LOTFAMILY_ID = ?", "LA0002.000").isEmpty());

        // The spec is read again, so the second attempt uses the stored PCRB-0001 and not the
        // changed value.
        spec = ems.getSpec(erf.getErfId());
        lots = spec.getSpecAttachedLots();
        lots.addLotName("LA0002.000");
        lots = ems.attachLotList("setup1", "pw", "session-1", spec, lots, null);
        assertFalse(lots.getErrorList(0).toString(), lots.hasErrors());
        // no warning: the APC receiver took the sampling job, the PCRB system the lot
        assertFalse(lots.get(0).getWarnings() + lots.getLotWarnings(), lots.hasWarnings() || lots.get(0).hasWarnings());
        // After attachment, the lot family points at the branch route in the PSM view.
        assertEquals(List.of(branchSV), mds("SELECT BRANCH_ID FROM V_EMS_PSM WHERE LOTFAMILY_ID = ?", "LA0002.000"));
        assertEquals(List.of("ASSIGNED"), mds("SELECT VALUE FROM V_EMS_SCRIPT_PARAM WHERE LOT_ID = ? AND NAME = 'ERFID'", "LA0002.000"));
        assertEquals(List.of("LA0002.000"), Arrays.asList(ems.getAttachedLots(erf.getSpecSystem().getSPECID())));
        // The lot name goes where SUBMIT passed its comment.
        ems.wfActionErfSpec(WFActionsEnum.LOTATTACH, spec, "LA0002.000", "setup1");
    }

    /**
     * Builds the RMS PD queries for every subroute PD of the ERF. It generates SV names on the
     * module-determined spec, replaces the dots in its main PD names, and describes the experiment
     * by spec id, revision, product, product group and technology. Both RMS tests use it.
     */
    private List<RmsPDQuery> rmsPDQueriesOfTheBranch() throws Exception
    {
        SerializableErfSpec spec = SVSetupMgr.generateFromErfPDList(ems.determineModule(ems.getSpec(erf.getErfId())));
        ModelHelper.replaceDotsInSVMainPDNames(spec);
        RmsExperimentData experiment = new RmsExperimentData.Builder().specId(erf.getSpecSystem().getSPECID())
                .specRevision(erf.getSpecSystem().getSPECREV()).product("PRODA.01").productGroup(ems.getProductDetails("PRODA.01").getProductGroupID())
                .technology(ems.getProductDetails("PRODA.01").getTechnologyID()).build();
        return ems.createRmsPDQueries(ModelHelper.allSubroutePDs(spec), experiment);
    }

    /** RMS check of the ERF's branch PDs (RIL over MQ). */
    @Test
    public void rmsCheckOfBranchPDsAnswers() throws Exception
    {
        List<RmsPDQuery> queries = rmsPDQueriesOfTheBranch();
        List<RmsPDQueryResult> results = ems.executeRmsPDQueries(queries);
        // Exactly one query, for the one branch PD, with its logical recipe; its result must
        // report all recipes as returned and available.
        assertEquals(1, queries.size());
        assertEquals("LR-LITHO-EXP", queries.get(0).getLogicalRecipe());
        assertTrue(results.get(0).toString(), results.get(0).isAllRecipesReturned() && results.get(0).isAllRecipesAvailable());
    }

    /** RIL replies on a shared reply queue: a stale reply of an earlier batch there does not end the wait for this batch's replies. */
    @Test
    public void rilQueriesSkipAStaleReplyOnASharedReplyQueue() throws Exception
    {
        // Context queries of the single branch PD query.
        List<RmsContextQuery> queries = rmsPDQueriesOfTheBranch().get(0).getContextQueries();
        QueueConnectionFactory mq = (QueueConnectionFactory) new InitialContext().lookup("java:jboss/MQConnectionFactory");
        // The response queue is fixed to EMS.RIL.REPLY, so the stale message put there below
        // shares the queue with this batch's real replies.
        RilMQEndpointServiceBean ril = new RilMQEndpointServiceBean()
        {
            @Override
            public Queue createResponseQueue(Session session) throws JMSException
            {
                return session.createQueue("EMS.RIL.REPLY");
            }
        };
        // Wires the bean to the request queue named by the ems.mq.ril.queue.request property.
        ril.initMQTestConnectionFactory(mq, System.getProperty("ems.mq.ril.queue.request"), 5000, 60000);
        try (QueueConnection connection = mq.createQueueConnection())
        {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            BytesMessage stale = session.createBytesMessage();
            // A complete SOAP reply envelope, sent before the batch starts.
            stale.writeBytes(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><GetRecipePayloadResponse"
                    + " xmlns=\"http://jalderia.com/RIL/integration/\"><payload>eA==</payload></GetRecipePayloadResponse></s:Body></s:Envelope>")
                    .getBytes(StandardCharsets.UTF_8));
            // Its correlation id belongs to no request of this batch.
            stale.setJMSCorrelationID("ID:earlier-batch");
            // Sent before execute, so the message is already waiting on the reply queue;
            // try-with-resources closes the connection after sending.
            session.createProducer(session.createQueue("EMS.RIL.REPLY")).send(stale);
        }
        // Runs all context queries through the bean and the translator in Prod mode. Every query
        // must end with a non-null result, which fails if the stale reply ends the wait or takes a
        // query's place.
        Map<RmsContextQuery, RmsContextQueryResult> results = new SoapOverMQMultiRequestExecutor<>(ril,
                new RilSoapOverMQMessageTranslator(new RmsConfigProvider.Builder().rmsMode("Prod").build())).execute(queries);
        assertFalse(results.toString(), results.isEmpty() || results.containsValue(null));
    }

    /** Setup wizard: CSV files; SiView import into the SM, the branch attached to the route and released to the MES. */
    @Test
    public void autoSetupFilesAndSmSetupAndRelease() throws Exception
    {
        // Keeps the content of the last file whose name ends in _MainPD.csv; if there is none it
        // stays null and the next assertion throws.
        String mainPDFile = null;
        for (TextDocument doc : setupFiles.getTextDocuments())
        {
            if (doc.getFileName().endsWith("_MainPD.csv"))
            {
                mainPDFile = doc.getContent();
            }
        }
        // One CSV line starts with the branch name and then 01, separated by semicolons.
        assertTrue(mainPDFile, mainPDFile.contains("\n" + branchSV + ";01;"));
        // Exactly one created main PD and one created PD; the PD is named by the spec id plus
        // -LITHO-EXP-01.01.
        assertEquals(Set.of(MuxOI.forMainPD(branchSV)), setupContext.getSetupExecutionResult().getCreatedErfMainPDs());
        assertEquals(Set.of(MuxOI.forPD(erf.getSpecSystem().getSPECID() + "-LITHO-EXP-01.01")), setupContext.getSetupExecutionResult().getCreatedErfPDs());
        assertEquals(List.of(), setupContext.getSetupVerificationResult().getProductionMainPDErrors());
        // The MDS main database must report an SV setup for the spec; the teardown asserts the
        // opposite after cleanup.
        assertTrue(ErfSqlDataMgr.getInstance().getDBMDSMain().hasSiViewSetup(erf.getSpecSystem().getSPECID()));
    }

    /** The cleanup wizard, once the ERF's other jobs are done: the branch detached and the SM objects deleted. */
    @AfterClass
    public static void cleanupRemovesTheSmObjects() throws Exception
    {
        // Full cleanup as setup1, after all tests of the class, whether or not they passed.
        CleanupContext cleanup = new CleanupContext.Builder().erfSpec(erf).sessionUser(new SessionUser("setup1", "FAB1"))
                .cleanupMode(CleanupContext.CleanupMode.Full).build();
        cleanup = ems.autoCleanupSMValidate(ems.autoCleanupSMCompile(cleanup));
        // Compilation must find exactly the branch main PD and nothing else.
        assertEquals(List.of(MuxOI.forMainPD(branchSV)), cleanup.getCleanupCompilationResult().getErfMainPDs());
        assertEquals(List.of(), cleanup.getCleanupValidationResults());
        cleanup = ems.autoCleanupSMExecute(cleanup);
        assertTrue(cleanup.getCleanupExecutionResult().toString(), cleanup.getCleanupExecutionResult().isSuccess());
        // A second compile, on a new context, must find nothing left to clean.
        cleanup = ems.autoCleanupSMCompile(new CleanupContext.Builder().erfSpec(erf).sessionUser(new SessionUser("setup1", "FAB1"))
                .cleanupMode(CleanupContext.CleanupMode.Full).build());
        assertTrue(cleanup.getCleanupCompilationResult().toString(), cleanup.getCleanupCompilationResult().isEmpty());
        assertFalse(ErfSqlDataMgr.getInstance().getDBMDSMain().hasSiViewSetup(erf.getSpecSystem().getSPECID()));
        // LIKE pattern of spec id, hyphen and anything: an id X gives X-%, which matches
        // X-LITHO-EXP-01.01.
        String erfObjects = erf.getSpecSystem().getSPECID() + "-%";
        // Main PDs, PF/PO rows and PDs are checked with one pattern bound three times; UNION drops
        // duplicates, and an empty result means none remain.
        assertEquals(List.of(), mds("SELECT MAINPD_ID FROM FVMAINPD WHERE MAINPD_ID LIKE ? UNION SELECT MAINPD_ID FROM FVPF_PO"
                + " WHERE MAINPD_ID LIKE ? UNION SELECT PD_ID FROM V_PD WHERE PD_ID LIKE ?", erfObjects, erfObjects, erfObjects));
    }
}
