/*
 * Integration tests that run ConsoleClient modules in separate JVMs against a server started once
 * for the class, checking exit codes, standard output, standard error and written files. The class
 * setup saves and submits one ERF, and later tests expect its ERF id and spec id in module output.
 * client builds and runs the java command and returns its result; module additionally requires
 * exit code 0. All tests share the server and the submitted ERF, so state one test changes, such
 * as a runtime parameter, stays visible to the others.
 */
package com.jalderia.ems.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalderia.brms.client.interfaces.messaging.data.HumanTaskListResult;
import com.jalderia.ems.api.EMServiceInterface;
import com.jalderia.erfsa.bl.workflow.WFActionsEnum;
import com.jalderia.erfsa.serializables.ErfError;
import com.jalderia.erfsa.serializables.erfspec.ErfRequestor;
import com.jalderia.erfsa.serializables.erfspec.SerializableErfSpec;

import standin.host.EmsServerLauncher;

/**
 * Each module runs as the console client runs it: ConsoleClient.main in its own JVM with the
 * client's policy (main installs a security manager and ends with System.exit on errors, and
 * BRMSMaintenance always exits), against the server started here.
 */
public class ConsoleClientTest
{
    /**
     * Every RMI port is shifted by the ems.port.offset system property, default 0; for example,
     * offset 100 gives //localhost:15111/.
     */
    private static final int OFFSET = Integer.getInteger("ems.port.offset", 0);
    private static final String RMI = "//localhost:" + (15011 + OFFSET) + "/";

    /**
     * A class rule, so one folder serves all tests and is deleted after the last one; roles.sql
     * and the other outputs are written there.
     */
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static EMServiceInterface ems;
    /** the submitted ERF and its spec in the spec system */
    private static int erfId;
    private static String specId;

    @BeforeClass
    public static void startServerAndSubmitAnErf() throws Exception
    {
        EmsServerLauncher.start();
        ems = (EMServiceInterface) Naming.lookup(RMI + "ErfSaServer");

        ErfRequestor requestor = new ErfRequestor();
        requestor.userId = "req1";
        SerializableErfSpec spec = new SerializableErfSpec();
        // The expiration date is 30 days ahead: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. This
        // exceeds the int range, which is why the product starts with the long 30L.
        spec.setToNew("FAB1", "req1", requestor, false);
        spec.getGeneral().setErfName("Console ERF");
        spec.getGeneral().setErfProduct("PRODA.01");
        spec.getGeneral().setErfPrimaryRoute("RT-PRODA.01");
        spec.getGeneral().setExpirationDate(new java.util.Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000));
        // The server derives the PD list, route operations and CTAdder entries for the new ERF.
        // They are copied into the local spec, with the CTAdder list cleared before refilling, so
        // saveErf stores them.
        SerializableErfSpec prepared = ems.prepareNewErfForSaving(spec);
        spec.setPDList(prepared.getPDListMgr());
        spec.setRouteOperation(prepared.getRouteOperations());
        spec.getCTAdder().clear();
        spec.getCTAdder().addAll(prepared.getCTAdder());
        ErfError err = ems.saveErf(spec);
        // saveErf reports failure through ErfError instead of throwing, so its error text becomes
        // the assertion message; on success, id holds the new ERF id.
        assertTrue(err.m_sErrTxt, !err.hasError());
        erfId = err.id;
        // The spec id comes from the submitted spec's spec system part; later tests expect it
        // together with revision A.
        SerializableErfSpec submitted = ems.wfActionErfSpec(WFActionsEnum.SUBMIT, ems.getSpec(erfId), "console test", "req1");
        specId = submitted.getSpecSystem().getSPECID();
    }

    /** exit code, stdout, stderr of one run of the console client */
    private static final class Run
    {
        int code;
        String out;
        String err;
    }

    private static Run client(String... args) throws Exception
    {
        // Runs ConsoleClient in a new JVM taken from the current java.home. It uses the console
        // policy file, resolved against the working directory, and this test's class path, with -e
        // and -s pointing at the two servers; the test's own arguments follow.
        List<String> cmd = new ArrayList<>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.security.policy=" + new File("console/console.policy").getAbsolutePath(),
                "-cp", System.getProperty("java.class.path"), ConsoleClient.class.getName(),
                "-e", RMI + "ErfSaServer", "-s", RMI + "SpecSysERFServer"));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).start();
        // Standard error is drained on another thread while standard output is read here, so
        // neither pipe can fill up and block the child process.
        CompletableFuture<byte[]> err = CompletableFuture.supplyAsync(() -> {
            try {
                return p.getErrorStream().readAllBytes();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        Run run = new Run();
        run.out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        run.err = new String(err.get(), StandardCharsets.UTF_8);
        // waitFor runs only after both streams have reached their end, so the code is the exit
        // code of the finished process.
        run.code = p.waitFor();
        return run;
    }

    private static Run module(String... args) throws Exception
    {
        Run run = client(args);
        // When the module exits with a non-zero code, both streams together form the failure
        // message.
        assertEquals(run.out + run.err, 0, run.code);
        return run;
    }

    @Test
    public void argumentMistakesAreRefusedWithExitCode3() throws Exception
    {
        // Module arguments sit between { and }. Exit code 3 marks an argument error: a missing
        // mandatory -f, an option the module does not support, or an unknown option placed before
        // -m.
        Run run = client("-m", "ProgramApprovalRoleAssociator", "{", "-ui", "console", "}");
        assertEquals(3, run.code);
        assertTrue(run.err, run.err.contains(
                "Missing argument: -f | --file is a mandatory argument of module 'ProgramApprovalRoleAssociator'!"));

        run = client("-m", "Chuck", "{", "-x", "}");
        assertEquals(3, run.code);
        assertTrue(run.err, run.err.contains("Unsupported argument: The argument '-x' of module 'Chuck' is not supported."));

        run = client("--bogus", "-m", "Chuck");
        assertEquals(3, run.code);
        assertTrue(run.err, run.err.contains("Unsupported argument: The argument '--bogus' is not supported."));
    }

    @Test
    public void serviceInfoWritesBothInfos() throws Exception
    {
        File file = new File(tmp.getRoot(), "info.txt");
        // -e and -s request the information of both servers, and -o also writes it to a file,
        // which must contain both parts.
        Run run = module("-m", "ServiceInfo", "{", "-e", "-s", "-o", file.getPath(), "}");
        assertTrue(run.out, run.out.contains("* ErfSaServer INFORMATION"));
        assertTrue(run.out, run.out.contains("SpecSys stand-in at " + RMI + "SpecSysERFServer"));
        String written = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(written, written.contains("ErfSaServer INFORMATION") && written.contains("SpecSys stand-in"));
    }

    @Test
    public void autoTerminationIsHandedToTheServer() throws Exception
    {
        // The printed filter shows how the options are read: -s spec id, -b batch size 5, -d dry
        // run. No revision state was given, so it prints <null>.
        Run run = module("-m", "AutoTermination", "{", "-s", specId, "-b", "5", "-d", "}");
        assertTrue(run.out, run.out.contains("Running AutoTermination with AutoTerminationErfFilter[specId=" + specId
                + ",revisionState=<null>,batchSize=5,dryRun=true]"));
        assertTrue(run.out, run.out.contains("Completing AutoTermination as a server background task."));
    }

    @Test
    public void configSetsAndListsARuntimeValue() throws Exception
    {
        // -s sets the parameter named by -p to the value of -v. The later run without module
        // arguments must list the new value.
        Run run = module("-m", "Config", "{", "-s", "-p", "REPORTING_UPDATE_INTERVAL", "-v", "301", "}");
        assertTrue(run.out, run.out.contains("Runtime parameter REPORTING_UPDATE_INTERVAL set to 301."));
        run = module("-m", "Config");
        assertTrue(run.out, run.out.contains("REPORTING_UPDATE_INTERVAL=301"));
    }

    @Test
    public void listRecipesOfATool() throws Exception
    {
        Run run = module("-m", "ListRecipes", "{", "-v", "-eq", "ETC01", "}");
        // The expected text includes the newlines, so GATE_ETCH must be the only recipe listed and
        // must be followed directly by DONE!.
        assertTrue(run.out, run.out.contains("result recipeList contains 1 recipes.\nGATE_ETCH\nDONE!"));
    }

    @Test
    public void notificationMaintenanceSendsMailRegistersAndSendsAnEvent() throws Exception
    {
        // The recipients are passed to -m with spaces after the commas; the output shows them
        // joined without spaces.
        Run run = module("-m", "NotificationMaintenance", "{", "-m", "a@example.com, b@example.com", "-r", "-e", "console", "}");
        assertTrue(run.out, run.out.contains("Put recipients to map: a@example.com,b@example.com"));
        assertTrue(run.out, run.out.contains("Unregister ErrorCode: EC_NO_ERROR"));
        assertTrue(run.out, run.out.contains("Register ErrorCode: EC_NO_ERROR"));
        assertTrue(run.out, run.out.contains("Event ErrorCode: EC_NO_ERROR"));
        assertTrue(run.out, run.out.contains("finished."));
    }

    @Test
    public void chuckPrintsAllFacts() throws Exception
    {
        Run run = module("-m", "Chuck", "{", "-a", "}");
        assertTrue(run.out, run.out.contains("1: Chuck Norris counted to infinity - twice!"));
        assertTrue(run.out, run.out.contains("200: Chuck Norris is what Chuck Norris does."));
    }

    @Test
    public void cycleTimeAdderUpdaterUpdatesTheSubmittedSpec() throws Exception
    {
        // The arguments name no spec, yet the printed call must name the submitted spec with
        // revision A.
        Run run = module("-m", "CycleTimeAdderUpdater", "{", "-st", "1", "}");
        assertTrue(run.out + run.err, run.out.contains("Calling updateCTAdder(" + specId + ", A)"));
    }

    @Test
    public void exportErfReportExportsTheSubmittedSpec() throws Exception
    {
        Run run = module("-m", "ExportErfReport", "{", "-v", "}");
        assertTrue(run.out + run.err, run.out.contains("Exporting report of " + specId + "/A...\nDONE!"));
    }

    @Test
    public void checkErfWaferSettingChecksEveryErf() throws Exception
    {
        Run run = module("-m", "CheckErfWaferSetting", "{", "-a", "-s", "}");
        // The output is CSV with a header row, and the submitted ERF must appear with its name,
        // spec id, revision A and PASSED.
        assertTrue(run.out, run.out.startsWith("\"ERF_ID\",\"ERF_NAME\",\"SPEC_ID\",\"SPEC_REV\",\"CHECK_RESULT\""));
        assertTrue(run.out, run.out.contains("\"" + erfId + "\",\"Console ERF\",\"" + specId + "\",\"A\",\"PASSED\""));
    }

    @Test
    public void xmlSpecWritesTheSpecOfTheErf() throws Exception
    {
        File dir = tmp.newFolder("xml");
        module("-m", "XmlSpec", "{", "-o", dir.getPath(), "}");
        // The file name is ERF_, the ERF id padded with zeros to six digits, the spec id and
        // _REV_A; for example, id 42 and spec E100 give ERF_000042_E100_REV_A.xml.
        File xml = new File(dir, String.format("ERF_%06d_%s_REV_A.xml", erfId, specId));
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("ERFID=\"" + erfId + "\"") && text.contains("SPECID=\"" + specId + "\""));
    }

    @Test
    public void brmsMaintenanceListsTheWorkflowOfTheSubmittedErf() throws Exception
    {
        Run run = module("-m", "BRMSMaintenance", "{", "-lpi", "ErfApprove", "}");
        assertTrue(run.out, run.out.contains("Result of -lpi: [ErfApprove:"));
        assertTrue(run.out, run.out.contains("finished"));
    }

    @Test
    public void brmsMaintenanceClaimsAndReleasesTheReviewTask() throws Exception
    {
        HumanTaskListResult tasks = ems.getErfTaskListByErf(specId, "A", false);
        // The review task may appear only some time after submission, so the list is polled up to
        // 100 times at 200 ms, about 20 seconds, before the first task is taken.
        for (int i = 0; i < 100 && (tasks == null || tasks.getHumanTaskInfo().isEmpty()); i++)
        {
            Thread.sleep(200);
            tasks = ems.getErfTaskListByErf(specId, "A", false);
        }
        long taskId = tasks.getHumanTaskInfo().get(0).getTaskId();
        Run run = module("-m", "BRMSMaintenance", "{", "-cr", String.valueOf(taskId), "-u", "admin1@example.com", "}");
        // -cr claims and then releases the task for the user given with -u, and both steps must be
        // reported.
        assertTrue(run.out, run.out.contains("INFO: claimed task " + taskId + ".") && run.out.contains("INFO: released task " + taskId + "."));
    }

    @Test
    public void programApprovalRoleAssociatorWritesTheSqlOfTheCsv() throws Exception
    {
        File csv = new File(tmp.getRoot(), "roles.csv");
        // The quoted Roles field spans a line break, so both roles belong to the first user; the
        // space in "read only" is removed and each role gets the MODULEINT- prefix.
        Files.write(csv.toPath(), "UserID,Roles\nalice,\"admin\nread only\"\n,nobody\n".getBytes(StandardCharsets.UTF_8));
        Run run = module("-m", "ProgramApprovalRoleAssociator", "{", "-f", csv.getPath(), "}");
        String entry = "mynames := namearray('alice');\nmyroles := namearray('MODULEINT-admin','MODULEINT-readonly');\n";
        assertTrue(run.out, run.out.contains(entry));
        String sql = new String(Files.readAllBytes(new File(tmp.getRoot(), "roles.sql").toPath()), StandardCharsets.UTF_8);
        // The SQL file takes the CSV's name with .sql. It starts with a blank line, a line
        // printing the CSV path and another blank line, followed by the same entry as standard
        // output.
        assertTrue(sql, sql.startsWith("\ndbms_output.put_line('origFile='||'" + csv.getPath() + "');\n\n" + entry));
    }

    @Test
    public void programApprovalRoleAssociatorSkipsRowsWithoutARoleColumn() throws Exception
    {
        File csv = new File(tmp.getRoot(), "short.csv");
        // The first data row has no Roles column; the run must still succeed and print the entry
        // of the next row.
        Files.write(csv.toPath(), "UserID,Roles\ncarol\nalice,admin\n".getBytes(StandardCharsets.UTF_8));
        Run run = module("-m", "ProgramApprovalRoleAssociator", "{", "-f", csv.getPath(), "}");
        assertTrue(run.out + run.err, run.out.contains("mynames := namearray('alice');\nmyroles := namearray('MODULEINT-admin');\n"));
    }
}
