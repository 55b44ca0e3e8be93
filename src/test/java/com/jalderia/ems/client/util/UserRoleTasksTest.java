/*
 * Runs the role wizard's three worker tasks in order on one shared binding map. The CSV task turns
 * a role CSV into SQL entry text under ENTRIES. The next two tasks are expected to leave RESULT
 * equal to the template text with its REPLACE marker swapped for those entries. Each task runs
 * asynchronously and is polled until finished, so a later task only starts after the earlier one
 * has written its keys.
 */
package com.jalderia.ems.client.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.jalderia.ems.client.gui.ApprovalRoleAssociator;
import com.jalderia.ems.client.gui.UserRoleConstants;
import com.jalderia.erfsa.client.gui.workerwizard.CancelableTask;

/** The worker tasks of the role wizard, in the wizard's order, on the shipped template. */
public class UserRoleTasksTest implements UserRoleConstants
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Starts the task, then polls isFinished every 10 ms, at most 500 times (about 5 seconds). It
     * fails if the task still has not finished, so the next task never reads a half-filled
     * binding.
     */
    private static void run(CancelableTask task, Map<String, Object> binding) throws Exception
    {
        task.execute(binding);
        for (int i = 0; i < 500 && !task.isFinished(); i++)
            Thread.sleep(10);
        assertTrue(task.isFinished());
    }

    @Test
    public void csvEntriesReplaceTheMarkerOfTheTemplate() throws Exception
    {
        File csv = tmp.newFile("roles.csv");
        // Only alice reaches the expected entries. "APC Platform" loses its space and gains the
        // MODULE prefix, and O'Neil has its quote doubled for SQL. The userX and bob rows add
        // nothing.
        Files.write(csv.toPath(), "UserId,Role A,Role B\nalice,APC Platform,O'Neil\nuserX,skipped,\nbob,,\n"
                .getBytes(StandardCharsets.UTF_8));
        // Turning the resource URL into a File needs the template to sit on the file system, not
        // inside a jar.
        File template = new File(ApprovalRoleAssociator.class.getResource("template_erf_user_role.sql").toURI());
        Map<String, Object> binding = new HashMap<>();
        binding.put(CSVFILENAME, csv.getPath());
        binding.put(CSVSEPARATOR, ',');
        binding.put(TEMPLATEFILENAME, template.getPath());

        run(new PerformUserRoleCSVTask(), binding);
        run(new ReadTemplateTask(), binding);
        run(new ReplaceTask(), binding);

        String entries = "mynames := namearray('alice');\n"
                + "myroles := namearray('MODULEAPCPlatform','MODULEO''Neil');\n"
                + "addUserRoles( mynames, myroles );\n"
                + "dbms_output.put_line('-------2 roles to add --------------');\n";
        assertEquals(entries, binding.get(ENTRIES).toString());
        String text = new String(Files.readAllBytes(template.toPath()), StandardCharsets.UTF_8);
        // The expected result is built from the template's own text, so the check holds whatever
        // else the template contains.
        assertEquals(text.replace(REPLACE, entries), binding.get(RESULT));
    }

    @Test
    public void rowsShorterThanTheRoleColumnsAreSkipped() throws Exception
    {
        File csv = tmp.newFile("short.csv");
        // The carol row has fewer fields than the header's role columns and is dropped. alice has
        // only one role, so the count line says 1.
        Files.write(csv.toPath(), "UserId,Role A,Role B\ncarol\nalice,APC Platform\n".getBytes(StandardCharsets.UTF_8));
        Map<String, Object> binding = new HashMap<>();
        binding.put(CSVFILENAME, csv.getPath());
        binding.put(CSVSEPARATOR, ',');

        run(new PerformUserRoleCSVTask(), binding);

        assertEquals("mynames := namearray('alice');\n"
                + "myroles := namearray('MODULEAPCPlatform');\n"
                + "addUserRoles( mynames, myroles );\n"
                + "dbms_output.put_line('-------1 roles to add --------------');\n", binding.get(ENTRIES).toString());
    }
}
